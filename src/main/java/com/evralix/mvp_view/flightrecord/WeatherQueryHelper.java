/*
 * Maps weather codes to drawable ids for two views. getWeatherPic_id takes a numeric code and
 * picks a large icon, and getFlightRecordWeather_PicId takes a code string and picks a small icon.
 * Both store their pick in a static field and return it, and both fall back to the extreme-weather
 * icon for codes they do not list.
 */
package com.evralix.mvp_view.flightrecord;

import com.evralix.pro2.R;

public class WeatherQueryHelper {
    /**
     * Hold the last result of each method; they are shared by all callers, so only the returned
     * value should be relied on.
     */
    private static int weathericon_Id,flightRecordWeather_icon;
    public static int getWeatherPic_id(int weatherCode) {
        // Groups codes by their leading decimal digits, tested in this order, e.g. 501 becomes
        // "501", starts with 5 and maps to 500. Codes starting with 8 pass through untouched, so
        // 800 to 804 keep their own icons, while 805 or a negative code reaches the default.
        String weatherCode_str = weatherCode + "";
        if(weatherCode_str.startsWith("7")){
            weatherCode = 700;
        }else if(weatherCode_str.startsWith("3")){
            weatherCode = 300;
        }else if(weatherCode_str.startsWith("5")){
            weatherCode = 500;
        }else if(weatherCode_str.startsWith("2")){
            weatherCode = 200;
        }else if(weatherCode_str.startsWith("6")){
            weatherCode = 600;
        }else if(weatherCode_str.startsWith("90")){
            // Reached only for codes beginning 90, so 900 to 909 collapse to 900, while other
            // codes starting with 9, such as 951, stay as they are and reach the default.
            weatherCode = 900;
        }
        switch (weatherCode) {
            case 200://雷暴
                weathericon_Id = R.drawable.icons_big_leibao_weather;
                break;
            case 300://毛毛雨
                weathericon_Id = R.drawable.icons_big_xiaoyu_weather;
                break;
            case 500://500 小雨，501中雨，502 大雨，511 冻雨等
                weathericon_Id = R.drawable.icons_big_dayu_weather;
                break;
            case 600://雪，不管下多大
                weathericon_Id = R.drawable.icons_big_daxue_weather;
                break;
            case 700://雾霾
                weathericon_Id = R.drawable.icons_big_wumai_weather;
                break;
            case 800://晴天
                weathericon_Id = R.drawable.icons_big_qingtian_weather;
                break;
            case 801://少云
                weathericon_Id = R.drawable.icons_big_duoyun_weather;
                break;
            case 802://多云转晴
                weathericon_Id = R.drawable.icons_big_duoyunzhuanqing_weather;
                break;
            case 803://多云
                weathericon_Id = R.drawable.icons_big_duoyun_weather;
                break;
            case 804://阴天
                weathericon_Id = R.drawable.icons_big_yintian_weather;
                break;
            case 900://龙卷风
                weathericon_Id = R.drawable.icons_big_jiduantianqi_weather;
                break;
            default:
                weathericon_Id = R.drawable.icons_big_jiduantianqi_weather;
                break;
        }
        return weathericon_Id;
    }

    /**
     * Exact string match only, so " 1" or "01" fall to the default; a null argument throws
     * NullPointerException from the string switch.
     */
    public static int getFlightRecordWeather_PicId(String weathercode){
        switch(weathercode){
            case "1":
                flightRecordWeather_icon=R.drawable.icons_small_qingtian; // 晴
                break ;
            case "2":
                flightRecordWeather_icon=R.drawable.icons_small_duoyun; //晴间多云
                break ;
            case "3":
                flightRecordWeather_icon=R.drawable.icons_small_duoyunzhuanqing; //多云转晴
                break ;
            // Codes 2, 4 and 5 share one icon.
            case "4":
                flightRecordWeather_icon=R.drawable.icons_small_duoyun; //阴转多云
                break ;
            case "5":
                flightRecordWeather_icon=R.drawable.icons_small_duoyun; //阴
                break ;
            case "6":
                flightRecordWeather_icon=R.drawable.icons_small_wutian; //雾
                break ;
            case "7":
                flightRecordWeather_icon=R.drawable.icons_small_xiaoyu; //毛毛雨
                break ;
            case "8":
                flightRecordWeather_icon=R.drawable.icons_small_dayu; //大雨
                break ;
            case "9":
                flightRecordWeather_icon=R.drawable.icons_small_leibao; //雷暴
                break ;
            case "10":
                flightRecordWeather_icon=R.drawable.icons_small_daxue; //大雪
                break ;
            case "11":
                flightRecordWeather_icon=R.drawable.icons_small_jiduantianqi; //极端天气
                break ;
            default:
                flightRecordWeather_icon=R.drawable.icons_small_jiduantianqi;
                break ;
        }
        return flightRecordWeather_icon;
    }
}
