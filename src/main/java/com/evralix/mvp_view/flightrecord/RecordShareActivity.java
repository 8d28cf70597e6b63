/*
 * Shows a share card for one flight record and sends a snapshot of it to a social platform.
 * onCreate binds the views, sets fixed visibility and the platform list, then reads a
 * ShareDataBean and a total distance from the launching intent. It fills the labels, a clamped
 * circular progress and one 1.5-second counting animation, picked by the share type: time, height
 * or distance. Tapping a platform hides the info panel and quit button and grabs the record
 * layout's drawing cache into the shared shareBitmap field. That bitmap is written as a PNG whose
 * path, kept in savePath, goes to Share2PlatformHelper; onResume shows the hidden views again.
 */
package com.evralix.mvp_view.flightrecord;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.views.HorizontalListView.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class RecordShareActivity extends Activity implements AdapterView.OnItemClickListener {
	
	public final static int RequestCode_RecordShare = 0x4011;
	
	private LinearLayout ll_item;
	private HorizontalListView horizontalListView;
	private CircleProgressView circleProgressView;
	private Share2PlatformHelper share2PlatformHelper;
	private ShareAdapter shareAdapter;
	private ImageView mIv_surfaceBackground;
	private LinearLayout mll_default_bg;
	private LinearLayout mll_newrecord_layout;
	private LinearLayout mll_fly;
	private TextView mTv_flyType;
	private View recordLayout;
	//头像
	private ImageView headerIv;
	private TextView tv_fly_diatance;
	
	private ImageView mIv_Quit;//退出按钮
	
	//视图分享信息
	private View shareInfoView;
	//fly
	private TextView mTv_fly_thd;
	private TextView mTv_fly_thd_unit;
	//newRecord
	private TextView mTv_newrecord_text;
	private TextView mTv_newrecord_context;

	private TextView mTv_sharetime;
	private TextView mTv_descript01;
	private TextView mTv_descript03;
	// 飞行任务描述
	private TextView mTv_flightTask;
	
	private TextView mTv_flightduration;
	private TextView mTv_flightduration_color;
	private TextView mTv_maxheight;
	private TextView mTv_maxheight_color;
	private TextView mTv_maxdistance;
	private TextView mTv_maxdistance_color;
	private TextView mTv_username;
	private TextView mTv_location;
	
	
	
	/**
	 * Created in initEvent and used by initData and the animation listeners to turn raw numbers
	 * into display text, so it must exist before initData runs.
	 */
	private FlightTimeHelper flightTimeHelper;// 数据的解析
	private UserInfoBean userinfobean; // 用户信息bean
	
	
	/**
	 * Set in each of the three share-type branches of initData and read afterwards to choose
	 * between the new-record label and the record-threshold text.
	 */
	private boolean isNewRecord;
	/***上一个页面传递的实例****/
	private ShareDataBean shareDataBean;
	private float totalDistance;
	/**
	 * Intent extra key read in initData; a missing extra leaves totalDistance at 0.
	 */
	public final String TOTALDISTANCE = "totaldistance";
	// 分享的bitmap
	private Bitmap shareBitmap;
	// 分享的路径
	private String savePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_share);
		// Order matters: views must be bound before initEvent configures them, and initEvent
		// creates flightTimeHelper, which initData needs for formatting.
		initViews();
		initEvent();
		initData();
		initListener();
	}

	protected void initViews() {
		
		
		this.recordLayout = findViewById(R.id.record_share_layout);
		mIv_Quit = (ImageView) findViewById(R.id.iv_flight_share_quit);
		this.horizontalListView = (HorizontalListView) findViewById(R.id.record_share_listview);// 分享平台列表
		this.shareInfoView = findViewById(R.id.record_share_info);
		this.mIv_surfaceBackground = (ImageView) findViewById(R.id.record_fragment_bg);
		this.circleProgressView = (CircleProgressView) findViewById(R.id.record_fragment_item_circle_progress);
		this.mll_default_bg = (LinearLayout) findViewById(R.id.ll_record_default_background);
		this.mll_newrecord_layout = (LinearLayout) findViewById(R.id.ll_recordText_layout);
		this.mll_fly = (LinearLayout) findViewById(R.id.ll_record_fragment_progress_fly);
		this.headerIv = (ImageView) findViewById(R.id.record_share_head);
		this.mTv_fly_thd = (TextView) findViewById(R.id.record_fragment_progress_fly_time);
		this.mTv_fly_thd_unit = (TextView) findViewById(R.id.record_fragment_progress_fly_unit);
		this.mTv_flyType = (TextView) findViewById(R.id.record_fragment_progress_record_decript);
		this.mTv_sharetime = (TextView) findViewById(R.id.record_fragment_record_share_time);
		this.mTv_newrecord_text = (TextView) findViewById(R.id.tv_record_fragment_share_new);
		this.mTv_newrecord_context = (TextView) findViewById(R.id.record_fragment_progress_record);
		LinearLayout mll_flightPlanLayout = (LinearLayout) findViewById(R.id.ll_share_flightplan);
		mll_flightPlanLayout.setVisibility(View.GONE);
		this.mTv_descript01 = (TextView) findViewById(R.id.record_fragment_record_share_descript01);
		this.mTv_flightTask = (TextView) findViewById(R.id.record_fragment_record_share_descript02);
		this.mTv_descript03 = (TextView) findViewById(R.id.record_fragment_record_share_descript03);
		this.mTv_flightduration = (TextView) findViewById(R.id.record_fragment_fly_time);
		this.mTv_maxheight = (TextView) findViewById(R.id.record_fragment_max_height);
		this.mTv_maxdistance = (TextView) findViewById(R.id.record_fragment_max_distance);
		
		this.mTv_username = (TextView) findViewById(R.id.record_share_username);
		this.mTv_location = (TextView) findViewById(R.id.record_share_location);
		
		this.mTv_flightduration_color = (TextView) findViewById(R.id.record_fragment_fly_time_tv);
		this.mTv_maxheight_color = (TextView) findViewById(R.id.record_fragment_fly_height_tv);
		this.mTv_maxdistance_color = (TextView) findViewById(R.id.record_fragment_fly_distance_tv);
		this.share2PlatformHelper = new Share2PlatformHelper(this);
		
		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		ll_item.setVisibility(View.GONE);
		tv_fly_diatance = (TextView) findViewById(R.id.tv_fly_diatance);
		
	}

	// 全屏显示
	private void initStateBar() {
		// Hides the status bar so the card fills the screen; the decor view is invalidated so the
		// change is redrawn at once.
		RecordShareActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		RecordShareActivity.this.getWindow().getDecorView().invalidate();
	}

	private void initEvent() {
		initStateBar();
		this.flightTimeHelper = new FlightTimeHelper();
		// The adapter fills the horizontal platform list; the list position of a tapped item is
		// what onItemClick passes to the share helper.
		this.shareAdapter = new ShareAdapter(this, false);
		this.horizontalListView.setAdapter(shareAdapter);
		this.horizontalListView.setOnItemClickListener(this);
		this.circleProgressView.setVisibility(View.VISIBLE);
		this.mll_default_bg.setVisibility(View.GONE);
		this.mll_newrecord_layout.setVisibility(View.VISIBLE);
		this.mTv_flyType.setVisibility(View.VISIBLE);
		this.mll_fly.setVisibility(View.VISIBLE);
		this.mIv_surfaceBackground.setVisibility(View.VISIBLE);
		initFontType();
	}

	private void initData() {
		// When the "shareEvent" extra is missing, shareDataBean is null and the whole filling
		// block below is skipped, so the views keep their layout defaults.
		this.shareDataBean = (ShareDataBean) getIntent().getSerializableExtra("shareEvent");
		this.totalDistance = getIntent().getFloatExtra(TOTALDISTANCE, 0);
		// 用户名和图片
		userinfobean = new UserInfoDao().getUserInfo();
	
		// The avatar is loaded and the name shown only when both avatar and nickname are present;
		// if either is null, the no-data label is shown and the avatar image is left unchanged.
		if (userinfobean.avatar != null && userinfobean.nickname != null) {
			ImageLoader.getInstance().displayImage(userinfobean.avatar, headerIv,
					GduApplication.getSingleApp().getOptionsHead());
			mTv_username.setText(userinfobean.nickname);

		} else {
			mTv_username.setText(getString(R.string.Label_Record_Detail_noData_Text));
		}

		if (this.shareDataBean != null) {
			mTv_location.setText(shareDataBean.getStartplace());
			
			int isSharedType = shareDataBean.getShareType();
			
			// The unit follows the global inch setting: "ft" when showAsInch is set, otherwise
			// "m", and it is appended to every height and distance label below.
			String unit = GlobalVariable.showAsInch ? "ft" : "m";
			mTv_fly_thd_unit.setText(GlobalVariable.showAsInch ? "ft" : "m");
			tv_fly_diatance.setText(flightTimeHelper.getfloatMaxDistenseValue(totalDistance, 0) + unit);

			String flytype = null;
			/********新纪录的 绘制图像进度********/
			float maxRecord;
			// Share type 0 means flight time and 1 means height; any other value, including
			// unexpected ones, falls through to the distance branch.
			if(isSharedType == 0) // 时间类型 飞行时间 （新纪录，历史纪录）TextView 动画
			{
				mTv_flightduration_color.setSelected(true);
				mTv_fly_thd.setText(getString(R.string.Label_Record_Detail_flightTime));
				mTv_fly_thd_unit.setVisibility(View.GONE);
				isNewRecord = shareDataBean.isNewRecord(); // 新纪录
				// The threshold is split into quotient and remainder by 60 for the minutes and
				// seconds arguments, e.g. 125 gives (2, 5).
				flytype = flightTimeHelper.getflightTime(RecordFragment.Max_Duration / 60, RecordFragment.Max_Duration % 60);
				maxRecord = shareDataBean.getTime_progress(); // 进度，最大 98.3
				setDurationText(shareDataBean.getMin(), shareDataBean.getSeconds());
			}
			else if(isSharedType == 1) // 高度类型 飞行高度（新纪录，历史纪录） TextView 动画
			{		
				mTv_maxheight_color.setSelected(true);
				mTv_fly_thd.setText(getString(R.string.Label_Record_Detail_maxHeight));
				mTv_fly_thd_unit.setVisibility(View.VISIBLE);
				isNewRecord = shareDataBean.isNewRecord(); // 新纪录
				flytype = flightTimeHelper.getfloatMaxHeightValue(RecordFragment.Max_Height) + unit;
				maxRecord = shareDataBean.getHeight_progress(); // 进度，最大 98.3
				setHeightText(shareDataBean.getMaxHeight());
			}
			else  // 飞行距离 TextView 动画
			{
				mTv_maxdistance_color.setSelected(true);
				mTv_fly_thd.setText(getString(R.string.Label_Record_Detail_maxDistance));
				mTv_fly_thd_unit.setVisibility(View.VISIBLE);
				isNewRecord = shareDataBean.isNewRecord(); // 新纪录
				flytype = flightTimeHelper.getfloatMaxDistenseValue(RecordFragment.Max_Distance,1) + unit;
				maxRecord = shareDataBean.getDistance_progress(); // 进度，最大 98.3
				setDistanceText(shareDataBean.getMaxDistance());
			}
			
			// Caps the ring's progress, e.g. 120 becomes 98.3 while 50 is kept as is.
			if(maxRecord >= 98.3f)
				maxRecord = 98.3f;
			float time_distense = maxRecord;//进度百分比 
			// Word order of the share-date line depends on the locale: Chinese puts the date first
			// and also shows descript03, other languages put the label first and hide it.
			if (Locale.getDefault().getLanguage().equals("zh")) {
				mTv_descript03.setVisibility(View.VISIBLE);
				mTv_sharetime.setText(shareDataBean.getFlightdata() + " " + getString(R.string.Label_Record_Share_FlightData));
			} else {
				mTv_descript03.setVisibility(View.GONE);
				mTv_sharetime.setText(getString(R.string.Label_Record_Share_FlightData) + " " + shareDataBean.getFlightdata());
			}
			
				
			circleProgressView.setCurrentProgress(time_distense);
			
			
			mTv_newrecord_text.setText(getString(isNewRecord ? R.string.Label_Record_Share_NewRecord : R.string.Label_Record_Detail_record));
			// A new record shows an empty context line; otherwise it shows the threshold text
			// built in the chosen branch.
			mTv_newrecord_context.setText(isNewRecord ? "" : flytype);
			mTv_flightduration.setText(shareDataBean.getFlightduration_string());
			mTv_maxheight.setText(shareDataBean.getMaxHeight() + unit);
			mTv_maxdistance.setText(shareDataBean.getMaxDistance() + unit);
			mTv_flightTask.setText(setFlightTaskCopywriting());
		}
	}
	
	/*************************************************************************
	 * 功能描述： 按最大飞行高度选择描述文本
	 * 返回值：String 分享界面进行描述的文本
	 *************************************************************************/
	private String setFlightTaskCopywriting()
	{
		String descripText = null;
		// Chooses one of twelve texts by max height, each band including its upper bound, so 30
		// gives the 10–30 text and 30.5 the 30–60 text.
		float flightmaxHeight = shareDataBean.getMaxHeight();
		// The leading description line is hidden only in the lowest band, 0 to 10 inclusive.
		mTv_descript01.setVisibility( 0 <= flightmaxHeight && flightmaxHeight <= 10 ? View.GONE : View.VISIBLE);
		if(0 <= flightmaxHeight && flightmaxHeight <= 10 )
		{
			descripText = getString(R.string.Text_Record_Share_flight_0H10);
		}
		else if(10 < flightmaxHeight && flightmaxHeight <= 30)
		{
			descripText = getString(R.string.Text_Record_Share_flight_10H30);
		} else if(30 < flightmaxHeight && flightmaxHeight <= 60)
		{
			descripText = getString(R.string.Text_Record_Share_flight_30H60);
		} else if(60 < flightmaxHeight && flightmaxHeight <= 90)
		{
			descripText = getString(R.string.Text_Record_Share_flight_60H90);
		}
		else if(90 < flightmaxHeight && flightmaxHeight <= 120)
		{
			descripText = getString(R.string.Text_Record_Share_flight_90H120);
		}
		else if(120 < flightmaxHeight && flightmaxHeight <= 150)
		{
			descripText = getString(R.string.Text_Record_Share_flight_120H150);
		} else if(150 < flightmaxHeight && flightmaxHeight <= 220)
		{
			descripText = getString(R.string.Text_Record_Share_flight_150H220);
		} else if(220 < flightmaxHeight && flightmaxHeight <= 330)
		{
			descripText = getString(R.string.Text_Record_Share_flight_220H330);
		}else if(330 < flightmaxHeight && flightmaxHeight <= 450)
		{
			descripText = getString(R.string.Text_Record_Share_flight_330H450);
		}else if(450 < flightmaxHeight && flightmaxHeight <= 550)
		{
			descripText = getString(R.string.Text_Record_Share_flight_450H550);
		}else if(550 < flightmaxHeight && flightmaxHeight <= 800)
		{
			descripText = getString(R.string.Text_Record_Share_flight_550H800);
		}else if(800 < flightmaxHeight)
		{
			// A negative height matches no branch, so the method returns null in that case.
			descripText = getString(R.string.Text_Record_Share_flight_800H);
		}
		
		return  descripText;
	}
	
	
	
	public void setDurationText(int mins, int seconds) {

		// Minutes and seconds both count up from 0 to their targets together over 1500 ms with
		// linear timing; each frame reads both values by name and reformats the big label.
		PropertyValuesHolder minPvh = PropertyValuesHolder.ofInt("min", 0, mins);
		PropertyValuesHolder secondPvh = PropertyValuesHolder.ofInt("seconds", 0, seconds);

		ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(minPvh, secondPvh);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration((long) 1500);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				int mins = (Integer) animation.getAnimatedValue("min");
				int seconds = (Integer) animation.getAnimatedValue("seconds");
				mTv_fly_thd.setText(flightTimeHelper.getflightTime(mins,seconds));
			}

		});
		anim.start();
	}

	public void setHeightText(float height) {
		// 小数点前后的值
		int pref_h = Integer.parseInt(flightTimeHelper.getflightTime(height)[0]);
		int later_h = Integer.parseInt(flightTimeHelper.getflightTime(height)[1]);
		// Shrinks the font before the animation starts, so the widest final value already fits.
		setTextViewSize(pref_h, later_h);
		PropertyValuesHolder pvh = PropertyValuesHolder.ofInt("h_meter", 0, pref_h);
		PropertyValuesHolder pvh1 = PropertyValuesHolder.ofInt("h_cm", 0, later_h);
		ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(pvh, pvh1);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration((long) 1500);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int m = (Integer) animation.getAnimatedValue("h_meter");
				int cm = (Integer) animation.getAnimatedValue("h_cm");
				// The fraction is not zero-padded, so targets 12 and 5 end as "12.5", and an
				// intermediate frame may show e.g. "6.2".
				mTv_fly_thd.setText("" + m + "." + cm);
			}

		});
		anim.start();
	}

	public void setDistanceText(float distance) {
		// 小数点前后的值
		int pref_h = Integer.parseInt(flightTimeHelper.getflightTime(distance)[0]);
		int later_h = Integer.parseInt(flightTimeHelper.getflightTime(distance)[1]);
		setTextViewSize(pref_h, later_h);
		PropertyValuesHolder pvh = PropertyValuesHolder.ofInt("d_meter", 0, pref_h);
		PropertyValuesHolder pvh1 = PropertyValuesHolder.ofInt("d_cm", 0, later_h);
		ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(pvh, pvh1);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration((long) 1500);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int m = (Integer) animation.getAnimatedValue("d_meter");
				int cm = (Integer) animation.getAnimatedValue("d_cm");
				mTv_fly_thd.setText("" + m + "." + cm);
			}

		});
		anim.start();
	}

	private void setTextViewSize(int pref_h, int later_h) {
		// Shrinks only for a four-digit integer part with a one-digit fraction, e.g. (1234, 7)
		// switches to pf_text_size_68 while (1234, 12) or (999, 7) keep the layout size; nothing
		// here restores the larger size.
		if ((pref_h >= 1000 && pref_h < 10000 && later_h < 10))// 整数部分为4位数时
			mTv_fly_thd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pf_text_size_68));

	}

	protected void initListener() {
		mIv_Quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports RESULT_OK to a caller that started this screen for a result before
				// closing.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	/******************** 分享相关的事件 ********************************************/

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The info panel and quit button are hidden so they are left out of the captured image;
		// onResume makes them visible again.
		shareInfoView.setVisibility(View.GONE);
		mIv_Quit.setVisibility(View.GONE);
		// The drawing cache must be enabled before getDrawingCache is called, or no cached bitmap
		// is built.
		recordLayout.setDrawingCacheEnabled(true);// 开启绘图缓存
		recordLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);// 设置缓存方式
		shareBitmap = createViewBitmap(recordLayout);
		shareBitmap = this.recordLayout.getDrawingCache();
		saveBitmapPath(savePath);

		// The position of the tapped list item selects the platform; the listener's callbacks are
		// empty, so success, error and cancel all produce no reaction here.
		share2PlatformHelper.shared2PlatForm(position, savePath, "", platformActionListener, "");
		shareAdapter.setCurSelectPosition(position);
	}

	
	/**************************************************************************************************** 
	 * 将view转化为bitmap
	 * 
	 * @param view
	 * @return Bitmap
	 */
	public Bitmap createViewBitmap(View view) {
		// The view must already be laid out: a zero width or height makes Bitmap.createBitmap
		// throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	public void saveBitmapPath(String filePath)
	{
		if (shareBitmap == null)
			return;
		try {
			// The incoming argument is discarded and the path is rebuilt from GduConfig, so every
			// share overwrites the same test.png file.
			filePath = null;
			String fileName = "/test.png";
			// If external storage is not mounted, the thrown exception is caught below and
			// savePath keeps its earlier value, which is null on the first share.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				filePath = GduConfig.BaseDirectory + "/" + GduConfig.TempFileName + fileName;
			} else
				throw new Exception("创建文件失败!");
			savePath = filePath;
			File file = new File(filePath);
			FileOutputStream fout = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			shareBitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the write succeeded, releasing the layout's cache after each
		// capture.
		recordLayout.destroyDrawingCache();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		shareInfoView.setVisibility(View.VISIBLE);
		mIv_Quit.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		// Guards against recycling twice or touching a null bitmap when no share happened.
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
			shareBitmap = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Passed to every share request; all three callbacks are left empty.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			
		}
		
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		}
		
		@Override
		public void onCancel(Platform plat, int action) {
			
		}
	};

	public  void initFontType()
	{

	}

}
