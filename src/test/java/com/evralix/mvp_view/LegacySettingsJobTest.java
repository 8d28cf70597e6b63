package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The legacy settings (an orphan: nothing in the app starts RealControlActivity, so the test starts
 * what it would): DroneSetActivity for the aloha model opens, and its advanced settings
 * (SeniorSetActivity) keep the photo delay the user chose when they are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacySettingsJobTest {

    @Test
    public void droneSettingsOpenAndTheAdvancedSettingsKeepTheChosenPhotoDelay() {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.5431, 113.9480);
        d.launch();
        d.idle(2300);
        Activity main = d.current();
        main.startActivity(new Intent(main, DroneSetActivity.class).putExtra(DroneSetActivity.TAG, 2));
        d.idle(300);
        assertTrue(d.current() instanceof DroneSetActivity);

        d.click("ll_droneSet_seniorSet");
        assertTrue(d.current() instanceof SeniorSetActivity);
        assertEquals("2", d.text("tv_delayTime"));
        d.click("ll_seniorSet_delayTime");
        d.click("5S");
        assertEquals("5", d.text("tv_delayTime"));
        d.back();
        assertTrue(d.current() instanceof DroneSetActivity);
        d.click("ll_droneSet_seniorSet");
        assertEquals("5", d.text("tv_delayTime"));
    }
}
