/*
 * A data holder for the weather answer that nests a wind bean, a main bean and a list of condition
 * beans, each with plain getters and setters. Any part the answer does not carry stays null for
 * objects and 0 for numbers, so callers must null-check getWind, getMain and getWeather before
 * reading.
 */
package com.evralix.beans;

import java.util.List;

/**
 * The weather at the phone's position as WeatherBiz reads it: wind speed, temperature in degrees
 * Celsius, and the weather condition ids.
 */
public class WeatherBeans {

    private WindBean wind;
    private MainBean main;
    /**
     * This is a list because one answer can give several conditions; a caller wanting a single
     * icon must handle an empty or null list.
     */
    private List<WeatherBean> weather;

    public WindBean getWind() {
        return wind;
    }

    public void setWind(WindBean wind) {
        this.wind = wind;
    }

    public MainBean getMain() {
        return main;
    }

    public void setMain(MainBean main) {
        this.main = main;
    }

    public List<WeatherBean> getWeather() {
        return weather;
    }

    public void setWeather(List<WeatherBean> weather) {
        this.weather = weather;
    }

    public static class WindBean {
        /** Metres per second. */
        private float speed;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }

    public static class MainBean {
        /**
         * When the answer carries no temperature this stays 0.0, which cannot be told apart from a
         * real reading of zero.
         */
        private double temp;

        public double getTemp() {
            return temp;
        }

        public void setTemp(double temp) {
            this.temp = temp;
        }
    }

    public static class WeatherBean {
        /** Weather condition id (WeatherQueryHelper turns it into an icon). */
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
