/*
 * Turns a height or speed into display text in the unit stored under "Label_Unit" (1 = feet, 2 =
 * metres, default 2), reading SettingDao lazily on each call. Heights get 20 added before
 * conversion, speeds do not, and -1 becomes "∞". showUnit splits the text with two text styles,
 * one for the number and one for the suffix.
 */
package com.evralix.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.evralix.dao.SettingDao;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;

public class UnitChnageUtils {
	
	private SettingDao settingDao;
	public void showUnit(int height,TextView view){
		if(settingDao == null)
			settingDao = SettingDao.getSingle(); 
		int getUnit = settingDao.getIntValue("Label_Unit", 2);//设置高度值单位为M
		String unitHeight = null;
		//英尺/ft 0.3048 米
		int index = 0;
		if(getUnit == 1){
			// Adds the 20 offset, converts by 0.3048 m per foot and truncates, e.g. height 10
			// gives 30/0.3048 = 98.4, shown as "98ft".
			unitHeight = String.valueOf((int)((float)(height+20)/0.3048f))+"ft";
			index = unitHeight.indexOf("f");
			
		}else if(getUnit == 2){
			unitHeight = String.valueOf(height+20)+"m";
			index = unitHeight.indexOf("m");
		}
		// Checked after the unit branch, so -1 always yields "∞"; index 1 gives style1 the symbol
		// and style2 an empty range.
		if(height == -1){
			unitHeight = "∞";
			index = 1;
		}
		SpannableString spanString = new SpannableString(unitHeight);
		TextAppearanceSpan style1 = new TextAppearanceSpan(GduApplication.context,R.style.tv_style1);
		TextAppearanceSpan style2 = new TextAppearanceSpan(GduApplication.context,R.style.tv_style2);
		// style1 covers the digits before index and style2 the unit suffix from index to the end.
		spanString.setSpan(style1, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(style2, index,unitHeight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanString, TextView.BufferType.SPANNABLE);
	}
	
	public String getUnitString(int height){
		if(settingDao == null)
			settingDao = SettingDao.getSingle();
		int getUnit = settingDao.getIntValue("Label_Unit", 2);
		String unitHeight = null;
		if(getUnit == 1){
			unitHeight = String.valueOf((int)((float)(height+20)/0.3048f))+"ft";
		}else if(getUnit == 2){
			unitHeight = String.valueOf(height+20)+"m";
		}
		if(height == -1){
			unitHeight = "∞";
		}
		return unitHeight;
	}
	
	public String getUnitSpeedString(int height){
		if(settingDao == null)
			settingDao = SettingDao.getSingle();
		int getUnit = settingDao.getIntValue("Label_Unit", 2);
		String unitHeight = null;
		if(getUnit == 1){
			// No offset here, e.g. 5 gives 5/0.3048 = 16.4, shown as "16ft/s".
			unitHeight = String.valueOf((int)((float)(height)/0.3048f))+"ft/s";
		}else if(getUnit == 2){
			unitHeight = String.valueOf(height)+"m/s";
		}
		if(height == -1){
			unitHeight = "∞";
		}
		return unitHeight;
	}
}
