/*
 * Shows a settings panel for a thermal gimbal camera with three tabs: image parameters, gimbal
 * control and photo mode. It turns user input into commands on the shared gduCommunication link.
 * Each command takes a SocketCallBack, and every callback reports back by posting a message to the
 * handler field, which runs on that handler's looper and is the only place results reach widgets.
 * When the panel opens, init either reads the camera's current state and loads it into the
 * galleries, seek bars and photo-mode controls, or, with no connection, resets them. Gallery
 * selections send commands only after initItemSelectListener has run, which the status read
 * schedules. Flags in GlobalVariable are both read (recording, keep-photo taking) and written
 * (visible-light mode, keep-photo chosen).
 */
package com.evralix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.beans.IrImageModeChangeEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog2File;
import com.evralix.views.GalleryAdapter.ZorroCameraSettingAdapter;

import de.greenrobot.event.EventBus;

/**
 * Built by inflation: onFinishInflate calls initArray, findView and initClickListener in that
 * order. The adapters need the arrays, and the listeners need the found views.
 */
public class IrCameraSettingView extends CommonCameraSetting implements View.OnClickListener,AdapterView.OnItemSelectedListener {

	private ImageView  iv_parameter, iv_pattern;
	private LinearLayout ll_parameter, ll_pattern;

	private ImageView iv_gimbalControl;
	private LinearLayout ll_gimbalControl;

	private GduGallery mPictureModeGallery;
	private GduGallery mDigitalZoomGallery;
	private GduGallery mPseudoColorGallery;
	private GduGallery mLightingAlgorithmGallery;

	private RelativeLayout mPictureModeLayout;

	private String[] mPictureModeStrArray;
	private String[] mDigitalZoomStrArray;
	private String[] mPseudoColorStrArray;
	private String[] mLightingAlgorithmStrArray;

	private SeekBar mBrightnessSeek;
	private SeekBar mContrastSeek;
	private TextView mBrightnessTv;
	private TextView mContrastTv;
	
	/**
	 * Brightness seek value captured when a drag starts; handleMessage puts it back if the camera
	 * rejects the new value. mContrastPrevValue below does the same for contrast.
	 */
	private int mBrightnessPrevValue;
	private int mContrastPrevValue;

	private View mIrCameraSettingView; // 热成像相机互控容器
	private View mIrGimbalSettingView; // 云台控制容器
	private View mIrPhotoSettingView;  // 拍照模式容器

	private CameraSetListener cameraSetListener;

	private CursorView mCameraSetingCursor;

	private TextView  tv_reset;

	private TextView tv_holderBack;
	private TextView tv_oneKeyVertical;

	private TextView mPhotoModeConfirmTv;

	private TextView mPhotoModeName;       //拍照模式-单拍，连续，间隔拍摄
	
	private TextView mPhotoModeExplain;    //拍照模式介绍语句

	/**
	 * Message codes for the handler. The SET_*_FAILED codes show a failure toast. The plain SET_*
	 * codes carry a value in arg1 and move a widget to it. DEFAULT resets everything through
	 * initSelect.
	 */
	private final int DEFAULT = 99;
	private final int SET_OK = 100;
	private final int SET_BRIGHTNESS_FAILED = 101;
	private final int SET_CONTRAST_FAILED = 102;
	private final int SET_PSEUDO_FAILED = 103;
	private final int SET_PICTURE_MODE_FAILED = 104;
	private final int SET_DIGITAL_ZOOM_FAILED = 105;
	private final int SET_CONTRAST = 106;
	private final int SET_BRIGHTNESS = 107;
	private final int SET_PICTURE_MODE = 108;
	private final int SET_DIGITAL_ZOOM = 109;
	private final int SET_PSEUDO_COLOR = 110;
	private final int SET_LIGHTING_ALGORITHM = 111;
	private final int SET_LIGHTING_ALGORITHM_FAILED = 112;
	private final int SET_PHOTO_TAKE_MODE = 113;
	private final int GET_CAMERA_STATUS_FAILED = 114;

	private RelativeLayout mSinglePhotoSlide;      //单拍滑块
	private RelativeLayout mDelayPhotoSlide;       //间隔拍摄滑块
	private RelativeLayout mContinuePhotoSlide;    //连续拍摄滑块
	private RelativeLayout mKeepingPhotoSlide;     //无限保持滑块
	
	private SeekBar mTimeSeekBar;
	private SeekBar mNumSeekBar;
	
	private LinearLayout mPhotoTimeLl;
	private LinearLayout mPhotoNumLl;
	
	private TextView mPhotoTimeTv;
	private TextView mPhotoTimeProgressTv;
	private TextView mPhotoNumProgressTv;
	
	private TextView mShutterCompensationTv;
	private TextView mSceneCompensationTv;

	private final Context context;
	/**
	 * Last confirmed interval for each timed photo mode. They start at 5, the value a time seek
	 * bar shows at progress 0. They change only when the camera accepts a confirm or reports its
	 * mode, so changeUI can put back the right value per mode.
	 */
	private int mCurrentDelayInterval=5;
	private int mCurrentContinueInterval=5;
	private int mCurrentKeepingInterval=5;
	/**
	 * Photo mode picked on the photo tab. confirmPhotoMode sends it, and the camera's status reply
	 * can overwrite it through setPhotoTakeMode and changeUI.
	 */
	private PhotoMode mCurMode=PhotoMode.SINGLE;

	private DialogUtils dialogUtils;
	
	/**
	 * Wire codes for these modes, used in both confirmPhotoMode and getGTIR800Setting: SINGLE 0,
	 * CONTINUOUS 1, KEEPING 2, DELAY 3. The declaration order here does not match them.
	 */
	private enum PhotoMode{
		SINGLE, DELAY,CONTINUOUS,KEEPING;
	}
	
	public void setCameraSetListener(CameraSetListener cameraSetListener) {
		this.cameraSetListener = cameraSetListener;
	}

	public IrCameraSettingView(Context context) {
		super(context);
		this.context = context;
	}

	public IrCameraSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public IrCameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initArray();
		findView();
		initClickListener();

	}

	private void findView() {
		dialogUtils = new DialogUtils(context);
	
		mCameraSetingCursor = (CursorView) findViewById(R.id.Camera_Setting_Tablayout_cursor);
		mCameraSetingCursor.setCursorView(View.inflate(context, R.layout.camera_cursor_tab, null),3);
		mIrCameraSettingView = findViewById(R.id.ll_irda_camera_setting);
		mIrGimbalSettingView = findViewById(R.id.gimbal_setting_container);
		mIrPhotoSettingView = findViewById(R.id.ll_photo_mode);

		ll_parameter = (LinearLayout) findViewById(R.id.ll_parameter);
		ll_pattern = (LinearLayout) findViewById(R.id.ll_pattern);
		ll_gimbalControl=(LinearLayout)findViewById(R.id.ll_gimbal_control);

		iv_parameter = (ImageView) findViewById(R.id.iv_parameter);
		iv_pattern = (ImageView) findViewById(R.id.iv_pattern);
		iv_gimbalControl=(ImageView)findViewById(R.id.iv_gimbal_control);

		mPictureModeLayout = (RelativeLayout) findViewById(R.id.picture_mode_layout);
		mPictureModeGallery = (GduGallery) findViewById(R.id.picture_mode_gallery);
		// Callbacks during a fling are turned off for all four galleries. The same setup (flag,
		// 0.5 unselected alpha, adapter) is repeated for each one.
		mPictureModeGallery.setCallbackDuringFling(false);
		mDigitalZoomGallery = (GduGallery) findViewById(R.id.digital_zoom_gallery);
		mDigitalZoomGallery.setCallbackDuringFling(false);
		mPseudoColorGallery = (GduGallery) findViewById(R.id.pseudo_color_gallery);
		mPseudoColorGallery.setCallbackDuringFling(false);
		mLightingAlgorithmGallery = (GduGallery) findViewById(R.id.lighting_algorithm_gallery);
		mLightingAlgorithmGallery.setCallbackDuringFling(false);

		mBrightnessSeek = (SeekBar) findViewById(R.id.SeekBar_irda_setting_brightness);
		mContrastSeek = (SeekBar) findViewById(R.id.SeekBar_irda_setting_contrast);

		mBrightnessTv = (TextView) findViewById(R.id.tv_irda_setting_brightness);
		mContrastTv = (TextView) findViewById(R.id.tv_irda_setting_contrast);
		
		mPhotoModeName=(TextView)findViewById(R.id.ir_photo_mode_name);
		mPhotoModeExplain=(TextView)findViewById(R.id.ir_photo_mode_explain);
		mSinglePhotoSlide=(RelativeLayout)findViewById(R.id.rl_single_photo_slide);
		mDelayPhotoSlide=(RelativeLayout)findViewById(R.id.rl_delay_photo_slide);
		mContinuePhotoSlide=(RelativeLayout)findViewById(R.id.rl_continue_photo_slide);
		mKeepingPhotoSlide=(RelativeLayout)findViewById(R.id.rl_keeping_photo_slide);
		mTimeSeekBar=(SeekBar)findViewById(R.id.SeekBar_ir_photo_mode_time_set);
		mNumSeekBar=(SeekBar)findViewById(R.id.SeekBar_ir_photo_mode_number_set);
		mPhotoTimeLl=(LinearLayout)findViewById(R.id.photo_time_ll);
		mPhotoNumLl=(LinearLayout)findViewById(R.id.photo_num_ll);
		mPhotoTimeTv=(TextView)findViewById(R.id.photo_time_tv);
		mPhotoTimeProgressTv=(TextView)findViewById(R.id.photo_time_progress_tv);
		mPhotoNumProgressTv=(TextView)findViewById(R.id.photo_num_progress_tv);
		mShutterCompensationTv=(TextView)findViewById(R.id.shutter_compensation);
		mSceneCompensationTv=(TextView)findViewById(R.id.scene_compensation);
		
		mPhotoModeConfirmTv=(TextView)findViewById(R.id.tv_zorro_camear_set_confirm);


		// At first the parameter tab icon uses the drawable set in the constructor path.
		// switchCameraTab swaps it to camera_setting_pattern for tabs 1 and 2.
		iv_parameter.setBackgroundResource(R.drawable.camera_setting_parameter_clixk);

		mPictureModeGallery.setUnselectedAlpha(0.5f);
		mDigitalZoomGallery.setUnselectedAlpha(0.5f);
		mPseudoColorGallery.setUnselectedAlpha(0.5f);
		mLightingAlgorithmGallery.setUnselectedAlpha(0.5f);


		// All four galleries use the same adapter class, each with its own string array. A gallery
		// position is therefore an index into that array, and the set* methods below send that
		// index as the camera value.
		ZorroCameraSettingAdapter pictureModeAdapter = new ZorroCameraSettingAdapter(context, mPictureModeStrArray, mPictureModeGallery, false, null);
		ZorroCameraSettingAdapter digitalZoomAdapter = new ZorroCameraSettingAdapter(context, mDigitalZoomStrArray, mDigitalZoomGallery, false, null);
		ZorroCameraSettingAdapter pseudoColorAdapter = new ZorroCameraSettingAdapter(context, mPseudoColorStrArray, mPseudoColorGallery, false, null);
		ZorroCameraSettingAdapter lightingAdapter = new ZorroCameraSettingAdapter(context, mLightingAlgorithmStrArray, mLightingAlgorithmGallery, false, null);
		mPictureModeGallery.setAdapter(pictureModeAdapter);
		mDigitalZoomGallery.setAdapter(digitalZoomAdapter);
		mPseudoColorGallery.setAdapter(pseudoColorAdapter);
		mLightingAlgorithmGallery.setAdapter(lightingAdapter);


		tv_reset  = (TextView) findViewById(R.id.tv_reset);
		tv_holderBack = (TextView) findViewById(R.id.tv_oneKeyBackHolder);
		tv_oneKeyVertical = (TextView) findViewById(R.id.tv_oneKeyVertical);
	}

	private void initClickListener() {

		tv_oneKeyVertical.setOnClickListener(this);
		tv_holderBack.setOnClickListener(this);
		ll_pattern.setOnClickListener(this);
		ll_parameter.setOnClickListener(this);
		mPhotoModeConfirmTv.setOnClickListener(this);
		ll_gimbalControl.setOnClickListener(this);
		mSinglePhotoSlide.setOnClickListener(this);
		mDelayPhotoSlide.setOnClickListener(this);
		mContinuePhotoSlide.setOnClickListener(this);
		mKeepingPhotoSlide.setOnClickListener(this);
		mShutterCompensationTv.setOnClickListener(this);
		mSceneCompensationTv.setOnClickListener(this);
		
		// One shared listener serves all four seek bars and tells them apart by reference.
		mBrightnessSeek.setOnSeekBarChangeListener(mSeekBarListener);
		mContrastSeek.setOnSeekBarChangeListener(mSeekBarListener);
		mTimeSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		mNumSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		tv_reset.setOnClickListener(this);
	}

	@Override
	public void setIsTouch() {
		YhLog2File.getSingle().saveData("红外设置打开");
		YhLog2File.getSingle().saveData("GlobalVariable.isRecording="+GlobalVariable.isRecording);
		if(GlobalVariable.isRecording){
			mPictureModeGallery.setIsTouch(false);
		}else{
			mPictureModeGallery.setIsTouch(true);
		}
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Labels follow the bar live, but nothing is sent from here. The time bar shows
			// progress + 5 and the count bar shows progress + 1: progress 10 reads as 15 and 11.
			if (seekBar == mBrightnessSeek) {
				mBrightnessTv.setText(progress + "");
			} else if (seekBar == mContrastSeek) {
				mContrastTv.setText(progress + "");
			}else if(seekBar==mTimeSeekBar){
				mPhotoTimeProgressTv.setText((progress+5)+"");
			}else if(seekBar==mNumSeekBar){
				mPhotoNumProgressTv.setText((progress+1)+"");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Records the value before the drag so a failed command can restore it. The time and
			// count bars are not tracked because they only send on confirm.
			if (seekBar == mBrightnessSeek) {
				mBrightnessPrevValue = seekBar.getProgress();
			} else if (seekBar == mContrastSeek) {
				mContrastPrevValue = seekBar.getProgress();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if (seekBar == mBrightnessSeek) {
				setBrightness(seekBar.getProgress());
			} else if (seekBar == mContrastSeek) {
				setContrast(seekBar.getProgress());
			}
		}
	};

	/**
	 * Sends the seek value cast to a byte. The reply is turned into SET_OK or
	 * SET_BRIGHTNESS_FAILED so the toast and rollback happen on the handler's thread, not inside
	 * the socket callback.
	 */
	private void setBrightness(int value) {

		GduApplication.getSingleApp().gduCommunication.setLuminosity(new SocketCallBack() {

			@Override
			public void callBack(byte code, GduFrame frame) {
				if (code == 0) {
					handler.obtainMessage(SET_OK).sendToTarget();
				} else {
					handler.sendEmptyMessage(SET_BRIGHTNESS_FAILED);
				}
			}
		}, (byte) value);

	}

	/**
	 * Same pattern as setBrightness. A failure restores mContrastPrevValue.
	 */
	private void setContrast(int value) {

		GduApplication.getSingleApp().gduCommunication.setContrast(new SocketCallBack() {

			@Override
			public void callBack(byte code, GduFrame frame) {

				if (code == 0) {
					handler.obtainMessage(SET_OK).sendToTarget();
				} else {
					handler.sendEmptyMessage(SET_CONTRAST_FAILED);
				}
			}
		}, (byte) value);

	}

	@Override
	public void init() {

		mIrCameraSettingView.setVisibility(View.VISIBLE);
		mIrGimbalSettingView.setVisibility(View.GONE);
		mIrPhotoSettingView.setVisibility(View.GONE);

		// Picture mode is hidden, gallery and its layout, while recording. This matches the touch
		// lock in setIsTouch and the recording check in the gallery listener.
		if (GlobalVariable.isRecording) {
			mPictureModeGallery.setVisibility(View.GONE);
			mPictureModeLayout.setVisibility(View.GONE);
		} else {
			mPictureModeGallery.setVisibility(View.VISIBLE);
			mPictureModeLayout.setVisibility(View.VISIBLE);
		}

		if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
			// 红外
			if (GlobalVariable.planType == PlanType.O2Plan_ByrdT
					&& GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
				getGTIR800Setting();
			}
		} else {
			initSelect();
		}

		switchCameraTab(1);
		mCameraSetingCursor.scrollToPosition(0);

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Digital zoom labels are fixed in code. Their three entries line up with the three values
	 * setDigitalZoom maps, positions 0 to 2.
	 */
	private void initArray() {
		mPictureModeStrArray = getResources().getStringArray(R.array.IrDA_Camera_setting_picture_mode);
		mDigitalZoomStrArray = new String[]{"x1","x2","x4"};
		mPseudoColorStrArray = getResources().getStringArray(R.array.IrDA_Camera_setting_Pseudo_Color);
		mLightingAlgorithmStrArray = getResources().getStringArray(R.array.IrDA_Camera_setting_Lighting_Algorithm);

	}

	private void initSelect() {
		// Gallery resets only move the selection. Brightness and contrast, however, are actively
		// sent as 50, so the tv_reset button and the DEFAULT message both push those two values to
		// the camera.
		mPictureModeGallery.setSelection(0);
		mDigitalZoomGallery.setSelection(0);
		mPseudoColorGallery.setSelection(0);
		mLightingAlgorithmGallery.setSelection(0);
		// setProgress here sends no command because only a finished drag does.
		setBrightness(50);
		setContrast(50);

		mBrightnessSeek.setProgress(50);
		mContrastSeek.setProgress(50);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ll_gimbal_control:
				switchCameraTab(2);
				mCameraSetingCursor.scrollToPosition(1);
				break;
			case R.id.ll_parameter:
				switchCameraTab(1);
				mCameraSetingCursor.scrollToPosition(0);
				break;
			// Leaving for the photo-mode tab is refused with a toast while a keep-photo run or a
			// recording is active, so the mode cannot change under a running capture.
			case R.id.ll_pattern:
				if (GlobalVariable.isIrKeepingPhotoTaking || GlobalVariable.isRecording) {
					dialogUtils.Toast(R.string.Label_stopTakePhotosAndSave);
					return;
				}
				switchCameraTab(3);
				mCameraSetingCursor.scrollToPosition(2);
				break;
			case R.id.tv_reset:
				initSelect();
				break;
			case R.id.tv_oneKeyBackHolder://一键回中
				RonLog.LogE("tv_oneKeyBackHolder");
				GduApplication.getSingleApp().gduCommunication.holderBack2Center(new SocketCallBack() {
					@Override
					public void callBack(byte code, GduFrame data) {
						RonLog.LogE("云台回中CD:"+code);
					}
				});
				break;
			case R.id.tv_oneKeyVertical://一键归位
				RonLog.LogE("tv_oneKeyVertical");
				// Sends a fixed angle of -90 with no callback, so success or failure is never
				// shown.
				GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-90, null);
				break;
			case R.id.rl_single_photo_slide:
				changeUI(PhotoMode.SINGLE);
				break;
			case R.id.rl_delay_photo_slide:
				changeUI(PhotoMode.DELAY);
				break;
			case R.id.rl_continue_photo_slide:
				changeUI(PhotoMode.CONTINUOUS);
				break;
			case R.id.rl_keeping_photo_slide:
				changeUI(PhotoMode.KEEPING);
				break;
			case R.id.tv_zorro_camear_set_confirm:
				confirmPhotoMode();
				break;
			case R.id.shutter_compensation:
				shutterCompensation();
				break;
			case R.id.scene_compensation:
				sceneCompensation();
				break;
		}
	}
	
	/**
	 * Updates only the screen and mCurMode; nothing is sent until confirm. Each mode restores its
	 * own stored interval into the shared time bar. DELAY caps the bar at 55, so 5 to 60, and the
	 * others at 175, so 5 to 180. For example, a stored continuous interval of 20 gives max 175
	 * and progress 15.
	 */
	private void changeUI(PhotoMode mode){
		mSinglePhotoSlide.setSelected(mode==PhotoMode.SINGLE);
		mDelayPhotoSlide.setSelected(mode==PhotoMode.DELAY);
		mContinuePhotoSlide.setSelected(mode==PhotoMode.CONTINUOUS);
		mKeepingPhotoSlide.setSelected(mode==PhotoMode.KEEPING);
        switch (mode){
			case SINGLE:
				mCurMode=PhotoMode.SINGLE;
				mPhotoModeName.setText(R.string.sgingle_photo);
				mPhotoModeExplain.setText(R.string.single_photo_explain);
				mPhotoTimeLl.setVisibility(View.GONE);
				mPhotoNumLl.setVisibility(View.GONE);
				break;
			case DELAY:
				mCurMode=PhotoMode.DELAY;
				mPhotoModeName.setText(R.string.delay_photo);
				mPhotoModeExplain.setText(R.string.delay_photo_explain);
				mPhotoNumLl.setVisibility(View.GONE);
				mPhotoTimeLl.setVisibility(View.VISIBLE);
				mTimeSeekBar.setMax(55);
				mPhotoTimeProgressTv.setText(mCurrentDelayInterval+"");
				mTimeSeekBar.setProgress(mCurrentDelayInterval-5);
				break;
			case CONTINUOUS:
				mCurMode=PhotoMode.CONTINUOUS;
				mPhotoModeName.setText(R.string.continue_takePhoto);
				mPhotoModeExplain.setText(R.string.continue_photo_explain);
				mPhotoTimeLl.setVisibility(View.VISIBLE);
				mPhotoNumLl.setVisibility(View.VISIBLE);
				mTimeSeekBar.setMax(175);
				mPhotoTimeProgressTv.setText(mCurrentContinueInterval+"");
				mTimeSeekBar.setProgress(mCurrentContinueInterval-5);
				break;
			case KEEPING:
				mCurMode=PhotoMode.KEEPING;
				mPhotoModeName.setText(R.string.keeping_photo);
				mPhotoModeExplain.setText(R.string.keeping_photo_explain);
				mPhotoTimeLl.setVisibility(View.VISIBLE);
				mPhotoNumLl.setVisibility(View.GONE);
				mTimeSeekBar.setMax(175);
				mPhotoTimeProgressTv.setText(mCurrentKeepingInterval+"");
				mTimeSeekBar.setProgress(mCurrentKeepingInterval-5);
				break;
        }
	}

	/**
	 * Tabs 1, 2 and 3 are parameters, gimbal and photo mode. Callers pair them with cursor
	 * positions 0, 1 and 2. Only tab 3 shows the confirm button, and any other number leaves the
	 * views as they are.
	 */
	private void switchCameraTab(int tab) {
		switch (tab) {
		case 1:
			mIrCameraSettingView.setVisibility(View.VISIBLE);
			mPhotoModeConfirmTv.setVisibility(View.GONE);
			mIrPhotoSettingView.setVisibility(View.GONE);
			mIrGimbalSettingView.setVisibility(View.GONE);
			iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
			break;
		case 2:
			mIrCameraSettingView.setVisibility(View.GONE);
			mIrPhotoSettingView.setVisibility(View.GONE);
			mPhotoModeConfirmTv.setVisibility(View.GONE);
			mIrGimbalSettingView.setVisibility(View.VISIBLE);
			iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
			break;
			case 3:
				mIrCameraSettingView.setVisibility(View.GONE);
				mIrPhotoSettingView.setVisibility(View.VISIBLE);
				mPhotoModeConfirmTv.setVisibility(View.VISIBLE);
				mIrGimbalSettingView.setVisibility(View.GONE);
				break;
		}
	}

	public interface CameraSetListener {
		void buttonShow(String btn_flag);
	}

	// 把处理结果显示在 UI
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEFAULT:
				initSelect();
				break;
			case SET_OK:
				dialogUtils.Toast(R.string.Label_SettingSuccess);
				break;
			case SET_BRIGHTNESS_FAILED:
				dialogUtils.Toast(R.string.Label_SettingFail);
				mBrightnessSeek.setProgress(mBrightnessPrevValue);
				break;
			case SET_CONTRAST_FAILED:
				dialogUtils.Toast(R.string.Label_SettingFail);
				mContrastSeek.setProgress(mContrastPrevValue);
				break;
			case SET_PSEUDO_FAILED:
				dialogUtils.Toast(R.string.Label_SettingFail);
				break;
			case SET_PICTURE_MODE_FAILED:
				dialogUtils.Toast(R.string.Label_SettingFail);
				break;
			case SET_DIGITAL_ZOOM_FAILED:
				dialogUtils.Toast(R.string.Label_SettingFail);
				break;
			case SET_CONTRAST:
				mContrastSeek.setProgress(msg.arg1);
				break;
			case SET_BRIGHTNESS:
				mBrightnessSeek.setProgress(msg.arg1);
				break;
			case SET_PICTURE_MODE:
				mPictureModeGallery.setSelection(msg.arg1);
				break;
			case SET_DIGITAL_ZOOM:
				mDigitalZoomGallery.setSelection(msg.arg1);
				break;
			case SET_PSEUDO_COLOR:
				mPseudoColorGallery.setSelection(msg.arg1);
				break;
			case SET_LIGHTING_ALGORITHM:
				mLightingAlgorithmGallery.setSelection(msg.arg1);
				break;
			case SET_LIGHTING_ALGORITHM_FAILED:
				dialogUtils.Toast(R.string.Label_SettingFail);
				break;
			case SET_PHOTO_TAKE_MODE:
				// arg1 carries the time, arg2 the count and obj the decoded PhotoMode, as packed
				// in getGTIR800Setting.
				setPhotoTakeMode(msg.arg1,msg.arg2,(PhotoMode)msg.obj);
				break;
			case GET_CAMERA_STATUS_FAILED:
				// A failed status read is shown only when the test-environment flag is on;
				// otherwise it is silent.
				if(UavStaticVar.isOpenTextEnvironment){
					dialogUtils.Toast("获取相机状态失败");
				}
				break;

			default:
				break;
			}
		}

	};

	// 获取GTIR800红外相机的配置
	private void getGTIR800Setting() {
		RonLog.LogD("irdev","getGTIR800Setting");
		// Decodes the status reply from fixed byte offsets. move is an offset that is currently 0.
		// Every value is handed to the handler as a message rather than applied here.
		GduApplication.getSingleApp().gduCommunication.getCameraInfo(new SocketCallBack() {
			@Override
			public void callBack(byte code, GduFrame data) {
				RonLog.LogD("irdev","code----->"+code);
				if (code == 0) {
					int move=0;
					// Bit fields: the high nibble of byte 2 is the pseudo color and its low two
					// bits the zoom. Bits 1 and 2 of byte 1 are the picture mode and bits 4 and 5
					// the lighting algorithm. For example, byte 2 = 0x35 gives color 3 and zoom 1,
					// and byte 1 = 0x16 gives picture mode 3 and lighting 1.
					int pseudoColor = (data.frame_content[2+move] & 0xf0)>>>4;
					int digitalZoom = data.frame_content[2+move] & 3;
					int pictureMode = (data.frame_content[1+move] & 6)>>>1;
					int lightingAlgorithm = (data.frame_content[1+move] & 0x30)>>>4;
					byte luminosity = data.frame_content[7+move];
					byte contrast = data.frame_content[8+move];

					int takePhotoMode = (data.frame_content[4+move] & 3);
					int time=data.frame_content[5+move];

					// Java bytes are signed, so a raw -56 becomes 200. Time and count then cover 0
					// to 255, which also reverses the (byte) cast used when confirmPhotoMode sends
					// values above 127.
					if(time<0){
						time+=256;
					}
					int num=data.frame_content[6+move];
					if(num<0){
						num+=256;
					}
					handler.obtainMessage(SET_PSEUDO_COLOR, pseudoColor, 0).sendToTarget();
					handler.obtainMessage(SET_DIGITAL_ZOOM, digitalZoom, 0).sendToTarget();
					handler.obtainMessage(SET_PICTURE_MODE, pictureMode, 0).sendToTarget();
					handler.obtainMessage(SET_LIGHTING_ALGORITHM, lightingAlgorithm, 0).sendToTarget();
					handler.obtainMessage(SET_BRIGHTNESS, luminosity, 0).sendToTarget();
					handler.obtainMessage(SET_CONTRAST, contrast, 0).sendToTarget();
					PhotoMode mode=PhotoMode.SINGLE;
					// Reverse of the wire codes in confirmPhotoMode. The switch masks to two bits,
					// so every code maps; the default branch is only a fallback to SINGLE.
					switch (takePhotoMode) {
						case 0:
							mode=PhotoMode.SINGLE;
							break;
						case 1:
							mode=PhotoMode.CONTINUOUS;
							break;
						case 2:
							mode=PhotoMode.KEEPING;
							break;
						case 3:
							mode=PhotoMode.DELAY;
							break;
						default:
							break;
					}

					// Set here as well as on confirm, so the global flag matches the camera's
					// actual mode even if the user never presses confirm.
					if(mode==PhotoMode.KEEPING||mode==PhotoMode.CONTINUOUS){
						GlobalVariable.isIrKeepingPhotoChosen=true;
					}else {
						GlobalVariable.isIrKeepingPhotoChosen=false;
					}

					handler.obtainMessage(SET_PHOTO_TAKE_MODE,time,num,mode).sendToTarget();
				} else {
					handler.obtainMessage(GET_CAMERA_STATUS_FAILED).sendToTarget();
				}
				// Runs after both success and failure. The selection messages queued above are
				// handled before these listeners are attached 500 ms later. After that, each user
				// change to a gallery sends a command.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initItemSelectListener();
					}
				},500);
			}
		});
	}

	/**
	 * Replaces any earlier listeners, so repeated status reads do not stack them. Only the
	 * picture-mode listener checks recording; the other three always send.
	 */
	private void initItemSelectListener(){
		mPictureModeGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener(){

			@Override
			public void onItemSelected(final int postion) {
				 if(!GlobalVariable.isRecording){
					 setPictureMode(postion);
				 }
			}
		});

		mDigitalZoomGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener(){

			@Override
			public void onItemSelected(final int postion) {
				setDigitalZoom(postion);
			}
		});

		mPseudoColorGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener(){

			@Override
			public void onItemSelected(final int position) {
				setPseudoColor(position);
			}
		});

		mLightingAlgorithmGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener(){

			@Override
			public void onItemSelected(final int position) {
				setLightingAlgorithm(position);
			}
		});
	}
	
	/**
	 * Shutter and scene compensation below show a toast only on success. A failure code produces
	 * no message.
	 */
	private void shutterCompensation(){
		GduApplication.getSingleApp().gduCommunication.setShutterMakeup(new SocketCallBack() {

			@Override
			public void callBack(byte code, GduFrame data) {
				if (code == 0) {
					handler.obtainMessage(SET_OK).sendToTarget();
				}
			}
		});
	}
	
	private void sceneCompensation(){
		GduApplication.getSingleApp().gduCommunication.setSceneMakeUp(new SocketCallBack() {

			@Override
			public void callBack(byte code, GduFrame data) {
				if (code == 0) {
					handler.obtainMessage(SET_OK).sendToTarget();
				}
			}
		});
	}

	/**
	 * Builds the wire triple from mCurMode and the bars. SINGLE sends time 5 and count 1. DELAY
	 * and KEEPING send count 1 with time = 5 + progress. CONTINUOUS also sends count = progress +
	 * 1, so progress 15 and 2 send time 20 and count 3.
	 */
	private void confirmPhotoMode(){
		int photoMode=0;
		int time=5;
		int num=1;
		switch (mCurMode) {
			case SINGLE:
				photoMode=0;
				break;
			case CONTINUOUS:
				photoMode=1;
				time=5+mTimeSeekBar.getProgress();
				num=mNumSeekBar.getProgress()+1;
				break;
			case KEEPING:
				photoMode=2;
				time=5+mTimeSeekBar.getProgress();
				break;
			case DELAY:
				photoMode=3;
				time=5+mTimeSeekBar.getProgress();
				break;
			default:
				time=5;
				num=1;
				photoMode=0;
				break;
		}
        // Copied so the callback stores the value that was actually sent, even if the bar moves
        // before the reply arrives.
        final int finalTime = time;
        GduApplication.getSingleApp().gduCommunication.setTakePhoto(new SocketCallBack() {
			@Override
			public void callBack(byte code, GduFrame data) {
				if(code==0){
					// Only an accepted mode updates the global flag and the stored interval per
					// mode, so changeUI later shows what the camera holds.
					if(mCurMode==PhotoMode.KEEPING||mCurMode==PhotoMode.CONTINUOUS){
						GlobalVariable.isIrKeepingPhotoChosen=true;
					}else {
						GlobalVariable.isIrKeepingPhotoChosen=false;
					}

					switch (mCurMode) {
						case CONTINUOUS:
							mCurrentContinueInterval = finalTime;
							break;
						case KEEPING:
							mCurrentKeepingInterval = finalTime;
							break;
						case DELAY:
							mCurrentDelayInterval = finalTime;
							break;
						default:
							break;
					}
					handler.obtainMessage(SET_OK).sendToTarget();
				}
			}
		},(byte)photoMode,(byte)time,(byte)num);
        // Cleared as soon as the command is sent, without waiting for the reply.
        GlobalVariable.isIrKeepingPhotoTaking=false;
		Log.d("irdev","confirmPhotoMode-->"+photoMode+" time-->"+time+" num-->"+num);
	}

	private void setPhotoTakeMode(int time,int num,PhotoMode mode){
		// A zero time or count from the reply skips the whole update, leaving the photo tab as it
		// was. Both decoded values are 0 to 255, so only zero is filtered.
		if(time>0&&num>0){
			switch (mode) {
				case SINGLE://单拍
					mTimeSeekBar.setProgress(time-5);
					mNumSeekBar.setProgress(num-1);
					break;
				case CONTINUOUS://连续拍摄
					mCurrentContinueInterval=time;
					mNumSeekBar.setProgress(num-1);
					break;
				case KEEPING://无限保持
                    mCurrentKeepingInterval=time;
					break;
				case DELAY://间隔拍摄
					mCurrentDelayInterval=time;
					break;
				default:
					break;
			}
			mPhotoTimeProgressTv.setText(mCurrentContinueInterval+"");
			mPhotoNumProgressTv.setText(num+"");
			// changeUI writes the stored interval for the mode into the time bar. For example,
			// CONTINUOUS with time 20 and count 3 ends with the count bar at 2 and the time bar at
			// 15.
			changeUI(mode);
		}
	}

	private void setPseudoColor(final int position) {
		int color=0;
		// Positions 1 to 9 pass through unchanged; position 0 or anything above 9 sends 0.
		switch (position) {
			case 1:
				color=1;
				break;
			case 2:
				color=2;
				break;
			case 3:
				color=3;
				break;
			case 4:
				color=4;
				break;
			case 5:
				color=5;
				break;
			case 6:
				color=6;
				break;
			case 7:
				color=7;
				break;
			case 8:
				color=8;
				break;
			case 9:
				color=9;
				break;

			default:
				break;
		}
		Log.e("irdev","---------->"+color);
		GduApplication.getSingleApp().gduCommunication.setColor(new SocketCallBack() {
			@Override
			public void callBack(byte code, GduFrame data) {
				Log.e("irdev","---------->"+code);
				if (code == 0) {
					// The position rides in arg1, but the SET_OK branch shows only the toast and
					// does not read it.
					handler.obtainMessage(SET_OK,position, 0).sendToTarget();
				} else {
					handler.sendEmptyMessage(SET_PSEUDO_FAILED);

				}

			}

		}, (byte) color);
	}

	private void setDigitalZoom(final int position) {
		int mode = 0;
		// Positions 0 to 2 are sent unchanged, matching the three zoom labels; any other position
		// sends 0.
		switch (position) {
		case 0:
			mode = 0;
			break;
		case 1:
			mode = 1;
			break;
		case 2:
			mode = 2;
			break;

		default:
			break;
		}

		GduApplication.getSingleApp().gduCommunication.setAmplification(new SocketCallBack() {

			@Override
			public void callBack(byte code, GduFrame data) {
				if (code == 0) {
					handler.obtainMessage(SET_OK).sendToTarget();
				} else {
					handler.sendEmptyMessage(SET_DIGITAL_ZOOM_FAILED);
				}
			}

		}, (byte) mode);
	}

	private void setLightingAlgorithm(final int position) {
		int algorithm = 0;
		// Positions 0 to 2 are sent unchanged; any other position sends 0.
		switch (position) {
		case 0:
			algorithm = 0;
			break;
		case 1:
			algorithm = 1;
			break;
		case 2:
			algorithm = 2;
			break;
		default:
			break;
		}

		GduApplication.getSingleApp().gduCommunication.setLightingAlgorithm(new SocketCallBack() {

			@Override
			public void callBack(byte code, GduFrame data) {
				if (code == 0) {
					handler.obtainMessage(SET_OK).sendToTarget();
				} else {
					handler.sendEmptyMessage(SET_LIGHTING_ALGORITHM_FAILED);
				}
			}

		}, (byte) algorithm);
	}

	private void setPictureMode(int position) {
		int pictureMode = 0;
		// Positions 0 to 3 are sent unchanged, matching the two-bit field decoded from the status
		// reply; any other position sends 0.
		switch (position) {
		case 0:
			pictureMode = 0;
			break;
		case 1:
			pictureMode = 1;
			break;
		case 2:
			pictureMode = 2;
			break;
		case 3:
			pictureMode = 3;
			break;
		}
		final int finalPictureMode = pictureMode;

		GduApplication.getSingleApp().gduCommunication.setImgMode((byte) pictureMode, new SocketCallBack() {

			@Override
			public void callBack(byte cd, GduFrame data) {
				if (cd == 0) {

					// Mode 2 is the one that sets the global visible-light flag. The event is
					// posted only after the camera accepts the mode, so subscribers read the
					// updated flag.
					if(finalPictureMode==2){
						GlobalVariable.isIrVisibleLight =true;
					}else{
						GlobalVariable.isIrVisibleLight =false;
					}
					EventBus.getDefault().post(new IrImageModeChangeEvent());
					handler.obtainMessage(SET_OK).sendToTarget();
				} else {
					handler.sendEmptyMessage(SET_PICTURE_MODE_FAILED);
				}

			}
		});

	}

}
