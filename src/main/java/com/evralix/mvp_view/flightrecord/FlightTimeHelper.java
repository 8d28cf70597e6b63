/*
 * Formats flight times, timestamps, weather strings and measurement values for display. It holds
 * no state, so the lazily created shared instance from getInstance and instances made with the
 * public constructor behave alike. Timestamps are epoch seconds formatted in the default time
 * zone. Heights and distances are converted to feet when GlobalVariable.showAsInch is set, and
 * distances of 1000 or more are divided by 1000 before being returned as ints.
 */
package com.evralix.mvp_view.flightrecord;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FlightTimeHelper {
    private static FlightTimeHelper mFlightTimeData = null;

    public static synchronized FlightTimeHelper getInstance() {
        if (mFlightTimeData == null) {
            mFlightTimeData = new FlightTimeHelper();
        }
        return mFlightTimeData;
    }

    public FlightTimeHelper() {
    }


    /**
     * 按照标准格式将天气字符串分割
     */
    public String[] formatWeather(String weather) {
        // String.split drops trailing empty parts, so "a,b," yields two elements, not three.
        return weather.split(",");
    }

    /**
     * 获取进度
     *
     * @param flightData
     * @param maxMeter
     * @return
     */
    public float getProgress(float flightData, float maxMeter) {
        // Returns 0 unless both values are positive, which also keeps a zero maximum out of the
        // division; e.g. 1 of 3 gives 33.333..., rounded half-up to 33.33, and values above the
        // maximum give more than 100.
        float progress = 0;
        if (flightData > 0 && maxMeter > 0) {
            progress = new BigDecimal(flightData / maxMeter * 100f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return progress;
    }

    public int gettimestamp() {
        Calendar calendar=Calendar.getInstance();
        // Epoch milliseconds become seconds, truncated to an int.
        int  curTime=(int) (calendar.getTimeInMillis()/1000);
        calendar.getTimeZone().getID();
        return curTime;
    }
    public String SwitchTimestamp_ymdhms(String tsp){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int time = Integer.parseInt(tsp);
        // The cast to long binds before the multiplication, so seconds times 1000 is computed in
        // long and does not overflow an int; parseInt throws NumberFormatException on a
        // non-numeric string.
        return  dateFormat.format(new Date((long)time * 1000));
    }
    //把时间戳转换成 MM-dd HH:mm 格式的日期
    public String SwitchTimestamp_mdhm(String tsp){
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        int time = Integer.parseInt(tsp);
        return  dateFormat.format(new Date((long)time * 1000));
    }

    public int SwitchTimestamp_ymd(int tsp){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // The eight-digit result is ordered year, month, day, so a later day gives a larger
        // number.
        return Integer.parseInt(dateFormat.format(new Date ((long)tsp*1000)));
    }
    public String SwitchTimestamp_hm(int tsp){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(new Date((long)tsp*1000));
    }

    public String SwitchTimestamp_md(int tsp){
        String m = GduApplication.getSingleApp().getResources().getString(R.string.Label_Record_Share_Month);
        String d = GduApplication.getSingleApp().getResources().getString(R.string.Label_Record_Share_Day);
        // The localized month and day labels go into the pattern unquoted, so any ASCII letters in
        // them would be read as pattern letters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM"+ m + "dd" + d);
        return dateFormat.format(new Date((long)tsp * 1000));
    }


    /**
     * 把yyyyMMdd转换成yyyy-MM-dd
     * @param str
     * @return
     */
    public String DataTitle(String str){
        // Splitting on an empty pattern gives one character per element, with no leading empty
        // element.
        String[] time = str.split("");
        // Needs at least eight characters, or an ArrayIndexOutOfBoundsException is thrown;
        // characters past the eighth are dropped.
        return time[0]+time[1]+time[2]+time[3]+ "-" +time[4]+time[5]+"-"+time[6]+time[7];
    }


    public String getIrdayMd() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }


    public String getIrdaHms(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }


    /**
     * Gives only the minutes and seconds within the hour; GetFlightData subtracts two such values
     * to get a flight's length.
     */
    public String getms(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }


    public String getFlightTime01(int flightData) {
        String s = "";
        if (flightData < 60) {
            // Minutes and seconds with prime marks and no padding, e.g. 45 gives 0'45'' and 125
            // gives 2'5''.
            s = "0\'" + flightData + "\'\'";
        } else {
            s = flightData / 60 + "\'" + flightData % 60 + "\'\'";
        }
        return s;

    }

    public String[] getflightTime(float flightData){
        String [] stringTime;
        if (flightData!=0||flightData!=0.0) {
              // Splits the float's decimal text at the point, e.g. 12.5 gives "12" and "5"; zero
              // gives two "0" strings.
              stringTime=String.valueOf(flightData).split("\\.");
        }else {
            stringTime=new String[]{"0","0"};
        }
        return stringTime;
    }

    public String getflightTime(int flightDatamin,int flightDatasecond) {
        // Pads each part to two digits, e.g. (2, 5) gives "02:05"; minutes of 100 or more keep all
        // their digits.
        if (flightDatamin>=10&&flightDatasecond>=10){
            return flightDatamin+":"+flightDatasecond;
        }
        if (flightDatamin>=10&&flightDatasecond<10){
            return flightDatamin+":"+"0"+flightDatasecond;
        }
        if (flightDatamin<10&&flightDatasecond>=10){
           return "0"+flightDatamin+":"+flightDatasecond;
        }if (flightDatamin<10&&flightDatasecond<10){
            return "0"+flightDatamin+":"+"0"+flightDatasecond;
        }
        return null;
    }

    /**
     * 返回飞行时间的分钟和秒
     */
    public int[] getFlightTime03(int flightData) {
        int s[] = new int[2];
        //当飞行时间小于1分钟时
        if (flightData < 60) {
            s[0] = 0;
            s[1] = flightData;
        } else {
            s[0] = flightData / 60;
            s[1] = flightData % 60;
        }
        return s;
    }

  //最大高度
    public int getfloatMaxHeightValue(float flightData) {
        int MaxHeightValues;
        if (GlobalVariable.showAsInch) {
            // Metres to feet, rounded half-up, e.g. 100 m is 328.08 ft and gives 328; the metric
            // branch truncates instead, so 99.7 gives 99.
            MaxHeightValues=new BigDecimal(flightData/0.3048F).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
        } else {
            MaxHeightValues=(int)flightData;
        }
        return MaxHeightValues;
    }
   //最大距离
    public int getfloatMaxDistenseValue(float flightData,int num) {
        int MaxDistenseValues;
        if (GlobalVariable.showAsInch) {
            // Feet are rounded to two places and then truncated to a whole number before
            // getShowDistance applies the scaling by 1000.
            MaxDistenseValues=getShowDistance(new BigDecimal(flightData/0.3048F).setScale(2,BigDecimal.ROUND_HALF_UP).intValue(),num);
        } else {
            MaxDistenseValues=getShowDistance(flightData,num);
        }
        return MaxDistenseValues;
    }
    //获得显示的距离
    private int getShowDistance(float value, int num) {
    	// num sets the rounding place, but intValue then drops any fraction: below 1000, num 0
    	// rounds 850.6 to 851, while num 1 gives 850.6 and returns 850; from 1000 up, 1500 gives 2
    	// with num 0 and 1 with num 1. NaN fails both tests and returns 0.
    	int returnValue = 0;
        //设定显示的距离
        if (value < 1000) {
        	returnValue = new BigDecimal(value).setScale(num,BigDecimal.ROUND_HALF_UP).intValue();
        } else if (value >= 1000) {
            returnValue = new BigDecimal(value).divide(new BigDecimal(1000),num,BigDecimal.ROUND_HALF_UP).intValue();
        }
        return returnValue;
    }
}
