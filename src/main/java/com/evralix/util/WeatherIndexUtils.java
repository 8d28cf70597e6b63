/*
 * Shows a five-step flight index by toggling the selected state of five views found in a supplied
 * layout. setFlyLevel picks how many views, counted from the first, are selected from a weather
 * condition code and a wind speed. defalutFlyLevel clears them all, and both work on the views
 * cached by the constructor.
 */
package com.evralix.util;

import android.view.View;

import com.evralix.pro2.R;

/**
 * 飞行指数控制
 * 0：非常不推荐飞行
 * 1：不推荐飞行
 * 2：推荐飞行
 * 3：建议飞行
 * 4：强烈推荐飞行
 */
public class WeatherIndexUtils {
	
	/**
	 * Marks from lowest to highest; selecting the first n of them shows a level of n.
	 */
	private View Level_01;
	private View Level_02;
	private View Level_03;
	private View Level_04;
	private View Level_05;
	
	/**
	 * The given view must contain all five index ids, because every later call uses these fields
	 * directly.
	 */
	public WeatherIndexUtils(View view) {
		Level_01 = view.findViewById(R.id.iv_index1);
		Level_02 = view.findViewById(R.id.iv_index2);
		Level_03 = view.findViewById(R.id.iv_index3);
		Level_04 = view.findViewById(R.id.iv_index4);
		Level_05 = view.findViewById(R.id.iv_index5);
	}
	
	public void defalutFlyLevel() {
		Level_01.setSelected(false);
		Level_02.setSelected(false);
		Level_03.setSelected(false);
		Level_04.setSelected(false);
		Level_05.setSelected(false);
	}
	
	//0：非常不推荐飞行 \n: 1：不推荐飞行 \n 2：推荐飞行 \n 3：建议飞行 \n 4：强烈推荐飞行
	public void setFlyLevel(int code, float windSpeed) {
		// Branches are tried in order and the first match wins, so wind ranges come before
		// code-only cases. Code 500 with wind 4 meets the third branch and gets three marks. With
		// wind 2 it reaches the 500–699 branch and gets two. Code 200 with wind 5.5 gets two from
		// the wind branch before the 200–299 check is reached.
		if ((code>=800&&code<804) && windSpeed <=3) {//包含风速
			Level_01.setSelected(true);
			Level_02.setSelected(true);
			Level_03.setSelected(true);
			Level_04.setSelected(true);
			Level_05.setSelected(true);
		}else if ((code == 804 ||(code>=700&&code<800)) && windSpeed <=3) {//阴 无风速
			Level_01.setSelected(true);
			Level_02.setSelected(true);
			Level_03.setSelected(true);
			Level_04.setSelected(true);
			Level_05.setSelected(false);
		}else if ((code>=300&&code<900)&&(windSpeed >3 && windSpeed<=5)) {//雨雪 无风
			Level_01.setSelected(true);
			Level_02.setSelected(true);
			Level_03.setSelected(true);
			Level_04.setSelected(false);
			Level_05.setSelected(false);
		}else if (((code>=300&&code<400)||(code>=700&&code<800))&&windSpeed<=5) {
			Level_01.setSelected(true);
			Level_02.setSelected(true);
			Level_03.setSelected(true);
			Level_04.setSelected(false);
			Level_05.setSelected(false);
		}else if (windSpeed >5 && windSpeed <=6) {//无code
			Level_01.setSelected(true);
			Level_02.setSelected(true);
			Level_03.setSelected(false);
			Level_04.setSelected(false);
			Level_05.setSelected(false);
		}else if ((code>=500&&code<700)&&windSpeed <=6) {
			Level_01.setSelected(true);
			Level_02.setSelected(true);
			Level_03.setSelected(false);
			Level_04.setSelected(false);
			Level_05.setSelected(false);
		}else if (windSpeed >6) {//无code  --> 7
			Level_01.setSelected(true);
			Level_02.setSelected(false);
			Level_03.setSelected(false);
			Level_04.setSelected(false);
			Level_05.setSelected(false);
		}else if ((code>=900&&code<910)||(code>=200&&code<300)) {//无风
			Level_01.setSelected(true);
			Level_02.setSelected(false);
			Level_03.setSelected(false);
			Level_04.setSelected(false);
			Level_05.setSelected(false);
		}else {
			Level_01.setSelected(false);
			Level_02.setSelected(false);
			Level_03.setSelected(false);
			Level_04.setSelected(false);
			Level_05.setSelected(false);
		}
	}
}
