/*
 * Maps a numeric weather condition id to a drawable weather icon. It does this by first collapsing
 * most ids to the hundred of their leading digit, then looking the result up in a table.
 */
package com.evralix.mvp_view.helper;

import com.evralix.pro2.R;

/**
 * The type Weather query helper.
 */
public class WeatherQueryHelper {




    /**
     * Shared by all calls and overwritten on each one; it only carries the result out of
     * getWeather.
     */
    private static int weatherId;


    /**
     * Gets weather.
     *
     * @param weather_id the weather id
     * @return the weather
     */
    public static int getWeather(int weather_id) {
        // The prefix test works on the decimal text of the id. For example, 701 becomes 700 (fog
        // icon), 951 matches none of the prefixes and stays 951, and 8xx ids are left unchanged
        // for the exact cases below.
        String startWith = weather_id + "";
        if (startWith.startsWith("7")) {
            weather_id = 700;
        } else if (startWith.startsWith("3")) {
            weather_id = 300;
        } else if (startWith.startsWith("5")) {
            weather_id = 500;
        } else if (startWith.startsWith("2")) {
            weather_id = 200;
        } else if (startWith.startsWith("6")) {
            weather_id = 600;
        } else if (startWith.startsWith("90")) {
            weather_id = 900;
        }


        // Any value with no case of its own, such as 951 or a negative id, falls through to the
        // thunderstorm icon.
        switch (weather_id) {
            case 200://雷暴
                weatherId =
                        R.drawable.icons_leibao_weather;
                break;
            case 300://阵雨
                weatherId =
                        R.drawable.icons_rain_weather;
                break;
            case 500://暴雨
                weatherId =
                        R.drawable.icons_baoyu_weather;
                break;
            case 600://下雪
                weatherId =
                        R.drawable.icons_baoxue_weather;
                break;
            case 700://雾
                weatherId =
                        R.drawable.icons_wumai_weather;
                break;
            case 800://晴天
                weatherId =
                        R.drawable.icons_qingtian_weather;
                break;
            case 801://局部多云
                weatherId =
                        R.drawable.icons_duoyun_weather;
                break;
            case 802://多云转晴
                weatherId =
                        R.drawable.icons_duoyunzhuanqing_weather;
                break;
            case 803:
                weatherId =
                        R.drawable.icons_duoyun_weather;
                break;
            case 804://阴天
                weatherId =
                        R.drawable.icons_yintian_weather;
                break;
            case 900:
                weatherId =
                        R.drawable.icons_leibao_weather;
                break;
            default:
                weatherId =
                        R.drawable.icons_leibao_weather;
                break;
        }
        return weatherId;
    }


}
