/*
 * Agreement screen that only inflates its layout; back_tv takes a View, as a layout click handler
 * does, and finishes the activity.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evralix.pro2.R;

/**
 * 协议页面
 */
public class AreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areement);
	}



	public void back_tv(View view){
		finish();
	}


}
