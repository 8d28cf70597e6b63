/*
 * Launches the app on the Device tab and checks the weather it shows against a direct query of the
 * same API for the position the app recorded. The index test builds a bare panel holding only the
 * five index views, so WeatherIndexUtils can be driven without a screen. The query test writes
 * each position into the GduApplication statics before calling WeatherBiz. It then breaks the HTTP
 * proxy to get the failure code.
 */
package com.evralix.mvp_view.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.evralix.beans.WeatherBeans;
import com.evralix.host.AppDriver;
import com.evralix.mvp_biz.WeatherBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.WeatherIndexUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import webapi.WebApiRule;

/**
 * Weather and can-fly on the Device tab: the phone's position and city (from MainActivity's AMap
 * location client) lead to the weather API, the answer is shown as temperature and wind, and
 * WeatherIndexUtils lights the can-fly level.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {

    @Rule
    public WebApiRule web = new WebApiRule();

    /** What the weather API answers for a position (through the same proxy the app uses). */
    private static JSONObject weatherAt(double lat, double lon) throws Exception {
        // The query uses only the coordinates passed in, so callers pass the app's recorded fix or
        // the chosen place and both sides ask about the same spot.
        URL url = new URL("http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&APPID=x");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void deviceTabShowsTheWeatherAtThePhonesPosition() throws Exception {
        // Zeroing the stored fix means the position assertion below can only pass on a fix
        // produced by this launch, not one left by an earlier test.
        FreshStart.reset();
        GduApplication.gpsLat = 0;
        GduApplication.gpsLon = 0;
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.5431, 113.9480);
        d.launch();
        d.idle(2300);
        // Idles in 100 ms steps for up to 8 s of wall time until tv_temp has text. If it never
        // fills, the assertions below fail instead of the test hanging.
        long end = System.currentTimeMillis() + 8000;
        while ("".equals(d.text("tv_temp")) && System.currentTimeMillis() < end) d.idle(100);

        // the phone's fix, on the map's datum, and the city its Geocoder names
        assertEquals("position from the location fix", 22.54, GduApplication.gpsLat, 0.05);
        // The seeded fix is 22.5431/113.9480. The 0.05 degree slack allows for the shift the
        // conversion to the map's datum brings.
        assertEquals(113.95, GduApplication.gpsLon, 0.05);
        assertEquals("Shenzhen", d.text("tv_location"));
        JSONObject w = weatherAt(GduApplication.gpsLat, GduApplication.gpsLon);
        // Repeats the screen's conversion. A temp of 300.6 gives 27.6, which the cast truncates to
        // 27. A wind speed of 3.5 rounds to 4.
        int celsius = (int) (w.getJSONObject("main").getDouble("temp") - 273);
        long wind = Math.round(w.getJSONObject("wind").getDouble("speed"));
        assertEquals(String.valueOf(celsius), d.text("tv_temp"));
        assertEquals(String.valueOf(wind), d.text("tv_wind"));
        assertNotEquals("can-fly level lit", 0, level(d.current().getWindow().getDecorView()));
    }

    /**
     * The can-fly level is the count of selected views among the five index ids, so 0 means none
     * lit and 5 means all.
     */
    private static int level(View device) {
        int lit = 0;
        for (int id : new int[]{R.id.iv_index1, R.id.iv_index2, R.id.iv_index3, R.id.iv_index4, R.id.iv_index5}) {
            if (device.findViewById(id).isSelected()) lit++;
        }
        return lit;
    }

    @Test
    public void canFlyLevelFallsWithWindAndBadSky() {
        LinearLayout panel = new LinearLayout(RuntimeEnvironment.getApplication());
        for (int id : new int[]{R.id.iv_index1, R.id.iv_index2, R.id.iv_index3, R.id.iv_index4, R.id.iv_index5}) {
            View v = new View(RuntimeEnvironment.getApplication());
            v.setId(id);
            panel.addView(v);
        }
        // The counts fall from one call to the next, so each setFlyLevel call replaces the earlier
        // selection rather than adding to it.
        WeatherIndexUtils index = new WeatherIndexUtils(panel);
        index.setFlyLevel(800, 2f);   // clear, calm
        assertEquals(5, level(panel));
        index.setFlyLevel(804, 2f);   // overcast, calm
        assertEquals(4, level(panel));
        index.setFlyLevel(301, 2f);   // drizzle, light wind
        assertEquals(3, level(panel));
        index.setFlyLevel(501, 2f);   // rain
        assertEquals(2, level(panel));
        index.setFlyLevel(800, 12f);  // clear but a gale
        assertEquals(1, level(panel));
        index.setFlyLevel(211, 1f);   // thunderstorm
        assertEquals(1, level(panel));
        index.defalutFlyLevel();
        assertEquals(0, level(panel));
    }

    @Test
    public void eachQueryGivesThatPlacesSkyAndAFailedQueryReportsIt() throws Exception {
        WeatherBiz biz = new WeatherBiz();
        // two places the API gives different skies
        double[][] places = {{22.54, 113.95}, {22.55, 113.95}};
        // Guards the loop below. If both places had the same sky id, a matching id would not prove
        // that each query used the position set just before it.
        assertNotEquals(weatherAt(22.54, 113.95).getJSONArray("weather").getJSONObject(0).getInt("id"),
                weatherAt(22.55, 113.95).getJSONArray("weather").getJSONObject(0).getInt("id"));
        for (double[] p : places) {
            GduApplication.gpsLat = p[0];
            GduApplication.gpsLon = p[1];
            WeatherBeans beans = new WeatherBeans();
            // A return of 0 means success with the beans filled. The first argument is empty, and
            // the position comes from the statics set just above, as the per-place ids show.
            assertEquals(0, biz.getWeatherBean("", beans));
            JSONObject w = weatherAt(p[0], p[1]);
            assertEquals(w.getJSONArray("weather").getJSONObject(0).getInt("id"), beans.getWeather().get(0).getId());
            assertEquals(w.getJSONObject("wind").getDouble("speed"), beans.getWind().getSpeed(), 0.01);
        }
        // no answer from the weather service: the screen is told it failed
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            // Binding port 0 and closing the socket leaves a port nothing listens on. With the
            // HTTP proxy pointed there, the next request cannot connect, and getWeatherBean
            // reports that as -1.
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        assertEquals(-1, biz.getWeatherBean("", new WeatherBeans()));
    }
}
