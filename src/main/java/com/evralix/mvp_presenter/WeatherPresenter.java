/*
 * Loads weather data in the background for a given input string and reports the result code plus a
 * filled WeatherBeans to the view. A new task is made for each request, and cancalTask cancels
 * only the latest one.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.beans.WeatherBeans;
import com.evralix.mvp_biz.WeatherBiz;
import com.evralix.mvp_view.iview.IWeatherView;

public class WeatherPresenter {
    private WeatherBiz weatherBiz;
    private IWeatherView iWeatherView;
    /**
     * A single bean is created once and reused by every request, so each fetch fills the same
     * object that the view receives.
     */
    private final WeatherBeans weatherBeans;
    private AsyncTask<String, Integer, Integer> asyncTask;

    public WeatherPresenter(IWeatherView iWeatherView) {
        this.iWeatherView = iWeatherView;
        this.weatherBiz = new WeatherBiz();
        this.weatherBeans = new WeatherBeans();

    }

    public void getWeatherInfor(String cn) {
        asyncTask = new MyAsyn();
        asyncTask.execute(cn);
    }

    public void cancalTask(){
        if(asyncTask != null){
            asyncTask.cancel(true);
        }
    }

    private class MyAsyn extends AsyncTask<String,Integer,Integer>{
        @Override
        protected Integer doInBackground(String... params) {
            // The biz fills weatherBeans in place and returns a status code; the bean itself is
            // not returned.
            return weatherBiz.getWeatherBean(params[0],weatherBeans);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Not called if the task was cancelled, so the view gets no callback for a cancelled
            // request.
            iWeatherView.getWeather(integer,weatherBeans);
        }
    }
}
