/*
 * Full-screen image viewer that loads one picture into a single ImageView, choosing its source
 * from an integer "ID" extra, and closes on touch.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.RonStringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageShowerActivity extends Activity{
	
	public static final int ImageShowerActivity = 0x122;
	/**
	 * 展示大图的ImageView
	 */
	private ImageView showBigPic;
	private int ID = 0;
	public static final String HEADURL = "headurl";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		showBigPic = (ImageView) findViewById(R.id.iv_bigPic);
		
		UserInfoDao userInfoDao = new UserInfoDao();
		// ID stays 0 unless the intent carries it; for 0 or any value outside 1 to 3 no image is
		// requested.
		if(getIntent()!=null)ID = getIntent().getExtras().getInt("ID", 0);
		// IDs 1 and 3 both load the URL from the HEADURL extra, while ID 2 reads the stored
		// "avatar" property instead; each path goes through append2URl before loading.
		if(ID == 1) ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(getIntent().getStringExtra(HEADURL)), showBigPic, GduApplication.getSingleApp().getImageOption());
		if(ID == 2) ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(userInfoDao.getUserInfoproperty("avatar")), showBigPic, GduApplication.getSingleApp().getImageOption());
		if(ID == 3) ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(getIntent().getStringExtra(HEADURL)), showBigPic, GduApplication.getSingleApp().getImageOption());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it, and returning true consumes the event.
		finish();
		return true;
	}
	
}
