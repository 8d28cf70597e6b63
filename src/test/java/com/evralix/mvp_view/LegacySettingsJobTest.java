package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.pro2.R;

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

        // the Byrd model's return height: more digits than a height can have leave it as it was
        main.startActivity(new Intent(main, DroneSetActivity.class).putExtra(DroneSetActivity.TAG, 1));
        d.idle(300);
        String height = d.text("tv_backHeight");
        d.click("ll_backHeight");
        d.type(height.replaceAll("[^0-9]", ""), "99999999999");
        d.click(main.getString(R.string.Label_Sure));
        assertTrue(d.current() instanceof DroneSetActivity);
        assertEquals(height, d.text("tv_backHeight"));
    }
}
