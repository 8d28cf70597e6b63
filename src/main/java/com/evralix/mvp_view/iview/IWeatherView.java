/*
 * Declares one callback that delivers an int result together with a WeatherBeans.
 */
package com.evralix.mvp_view.iview;

import com.evralix.beans.WeatherBeans;

public interface IWeatherView {
    void getWeather(int result, WeatherBeans weatherBeans);
}
