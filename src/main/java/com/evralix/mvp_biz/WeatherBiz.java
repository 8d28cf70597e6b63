/*
 * Fetches current weather for the application's stored GPS position from OpenWeatherMap and copies
 * wind speed, temperature and weather condition ids into the caller's WeatherBeans.
 */
package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.beans.WeatherBeans;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherBiz {
    private List<WeatherBeans.WeatherBean> weatherList = new ArrayList<>();

    /**
     * The result argument is overwritten only locally, so the caller's string is unchanged.
     * Returns 0 when every field was read and -1 on an empty reply or any exception, in which case
     * parts set before the failure stay in weatherBeans.
     */
    public int getWeatherBean(String result, WeatherBeans weatherBeans) {
        Map<String, String> map = new HashMap<>();
        try {
            String url = "http://api.openweathermap.org/data/2.5/weather?lat=" + GduApplication.gpsLat + "&lon=" + GduApplication.gpsLon + "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
            result = HttpUtil.sendPost(url, map);
            if (TextUtils.isEmpty(result))
                return -1;
            JSONObject jsonObject = new JSONObject(result);
//            风速
            double windSpeed = jsonObject.getJSONObject("wind").getDouble("speed");

            WeatherBeans.WindBean windBean = new WeatherBeans.WindBean();
            windBean.setSpeed((float) windSpeed);
            weatherBeans.setWind(windBean);
//            温度
            double temp = jsonObject.getJSONObject("main").getDouble("temp") - 273;

            WeatherBeans.MainBean mainBean = new WeatherBeans.MainBean();
            mainBean.setTemp(temp);
            weatherBeans.setMain(mainBean);
//            晴雨状态
            JSONArray weatherArray = jsonObject.getJSONArray("weather");
            // The same list instance is cleared and handed to every WeatherBeans, so a later call
            // changes the list an earlier one still holds.
            weatherList.clear();
            for (int i = 0; i < weatherArray.length(); i++) {
                WeatherBeans.WeatherBean weatherBean = new WeatherBeans.WeatherBean();

                int id = weatherArray.getJSONObject(i).getInt("id");
                weatherBean.setId(id);

                weatherList.add(weatherBean);
            }
            weatherBeans.setWeather(weatherList);

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
