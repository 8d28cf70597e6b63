/*
 * Formats numbers for display: the unit suffix follows UavStaticVar.isMetric, doubles are rounded
 * half-up to a float, and seconds become "MM:SS".
 */
package com.evralix.util;

import com.evralix.config.UavStaticVar;

import java.math.BigDecimal;

public class StringUtils {
	public static String getUnit(){
		return UavStaticVar.isMetric?"m":"ft";
	}
	
	public static float BigDecimal(double num) {
		
		BigDecimal b=new BigDecimal(num);  
		// Half-up to one decimal, e.g. 1.25 becomes 1.3; the float result holds only the nearest
		// binary value.
		return b.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		
		
	}
	
	public static float BigDecimal(double num, int i) {
		
		BigDecimal b=new BigDecimal(num);  
		return b.setScale(i,BigDecimal.ROUND_HALF_UP).floatValue();
		
	}
	/**
	 * 秒数转化为分钟+秒
	 * */
	public static String time2MS(int time){
		StringBuilder sb = new StringBuilder("");
		// Minutes are not capped at 59, e.g. 125 gives "02:05" and 3600 gives "60:00".
		if((time/60) >=10){
			sb.append((time/60));
		}else {
			sb.append("0");
			sb.append((time/60));
		}
		
		sb.append(":");
		if((time%60) >=10){
			sb.append((time%60));
		}else {
			sb.append("0");
			sb.append((time%60));
		}
		
		return sb.toString();
	}
	
}
