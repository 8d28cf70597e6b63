/*
 * Checks the splash screen two ways. Left alone, the rl_guide_new overlay stays GONE, no
 * tv_guide_next is on screen, and after 2200 ms the timer has moved on to MainActivity. Driven by
 * direct clicks on tv_guide_next, the page counter steps as pageAfterTap lists, and the final tap
 * leaves for the main screen.
 */
package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-run guide in SplashActivity: nothing in the code shows the overlay, so the splash shows
 * no guide and its timer goes on to the main screen; the guide's own page logic (Next through six
 * pages, Done or Skip leaves for the main screen) still works as written.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunGuideJobTest {

    @Test
    public void splashShowsNoGuideAndMovesOnToTheMainScreen() {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        assertTrue(d.launch() instanceof SplashActivity);
        assertEquals(View.GONE, d.find("rl_guide_new").getVisibility());
        // d.screen() is a text dump of the visible views, so a hidden next key does not appear in
        // it.
        assertFalse(d.screen().contains("tv_guide_next"));
        d.idle(2200);
        assertTrue(d.current() instanceof MainActivity);
    }

    @Test
    public void guidePagesRunToSixAndDoneLeavesForTheMainScreen() {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        SplashActivity splash = (SplashActivity) d.launch();
        // Expected counter after each of the twelve taps: the first four taps all leave "2", taps
        // 5 to 7 leave "3", and tap 12 first shows "6".
        String[] pageAfterTap = {"2", "2", "2", "2", "3", "3", "3", "4", "5", "5", "5", "6"};
        for (int tap = 1; tap <= 12; tap++) {
            d.find("tv_guide_next").performClick();
            // The message carries the tap number, so a failure names the step where the counter
            // went off.
            assertEquals("page after tap " + tap, pageAfterTap[tap - 1], d.text("tv_current_page"));
        }
        assertEquals(splash.getString(R.string.Label_App_control_fly), d.text("tv_guide_title"));
        assertEquals(splash.getString(R.string.LabelComplete), d.text("tv_guide_next"));
        // No time has been idled yet, so the splash is still the current screen after twelve taps.
        assertTrue(d.current() == splash);
        d.find("tv_guide_next").performClick();
        d.idle(50);
        assertTrue(d.current() instanceof MainActivity);
        // Either state counts, since finishing may or may not have completed within the 50 ms
        // idle.
        assertTrue(splash.isFinishing() || splash.isDestroyed());
    }
}
