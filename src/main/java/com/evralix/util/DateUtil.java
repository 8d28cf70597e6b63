/*
 * Provides static helpers that report the default time zone's short name and turn a seconds-based
 * timestamp into "yyyyMMdd_HHmm" text in that zone.
 */
package com.evralix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	public static String getTimeZone(){
			
		TimeZone tz = TimeZone.getDefault();  
		return tz.getDisplayName(false, TimeZone.SHORT);
	}
	
	 public static String SwitchTimestamp_ymdhm( long l_Timestamp) {  
	        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyyMMdd_HHmm");  
	        // The argument is in seconds, while Date takes milliseconds.
	        long timestamp = l_Timestamp*1000;  
	        return formatter.format(new Date(timestamp));
	    } 
}
