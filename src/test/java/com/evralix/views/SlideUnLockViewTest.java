/*
 * Feeds synthetic touch sequences to SlideUnLockView and ZorrorSlideUnLockView, laid out at 400 by
 * 80, and records the listener calls. Only a release at the right end unlocks, and an unlocked bar
 * stays inert until initLocation resets it. The flight-screen bar reports press and release on
 * every slide.
 */
package com.evralix.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The slide-to-unlock bars unlock only when the knob is let go at the end of the track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideUnLockViewTest {

    private static void touch(android.view.View view, int action, float x) {
        // The arguments are down time, event time, action, x, y and meta state; y = 40 is the
        // middle of the 80-pixel-high view.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 40, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void slide(android.view.View view, float toX) {
        // Starts at x = 40, where the knob rests, then moves halfway and on to the target before
        // releasing there.
        touch(view, MotionEvent.ACTION_DOWN, 40);
        touch(view, MotionEvent.ACTION_MOVE, (40 + toX) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    @Test
    public void unlocksOnlyWhenSlidToTheEnd() {
        SlideUnLockView view = new SlideUnLockView(RuntimeEnvironment.getApplication());
        // Without a window the size comes only from this layout call; x = 399 is the last pixel of
        // the track, and 250 falls short of it.
        view.layout(0, 0, 400, 80);
        // An array lets the anonymous listener change the count.
        final int[] unlocked = {0};
        view.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onUnLocked() {
                unlocked[0]++;
            }
        });

        slide(view, 250);
        assertEquals(0, unlocked[0]);

        slide(view, 399);
        assertEquals(1, unlocked[0]);

        // Unlocked bars ignore further slides until initLocation puts the knob back.
        slide(view, 399);
        assertEquals(1, unlocked[0]);
        view.initLocation();
        slide(view, 399);
        assertEquals(2, unlocked[0]);
    }

    @Test
    public void flightScreenBarReportsPressReleaseAndUnlock() {
        ZorrorSlideUnLockView view = new ZorrorSlideUnLockView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 80);
        final List<String> calls = new ArrayList<>();
        view.setOnUnLockListener(new ZorrorSlideUnLockView.OnUnLockListener() {
            @Override
            public void onDown() {
                calls.add("down");
            }

            @Override
            public void onUnLocked() {
                calls.add("unlocked");
            }

            @Override
            public void onUp() {
                calls.add("up");
            }
        });

        slide(view, 100);
        slide(view, 399);

        // Each slide reports down and up. Unlocked follows the up of the slide that reached the
        // end, while the slide to 100 adds no unlock.
        assertEquals(java.util.Arrays.asList("down", "up", "down", "up", "unlocked"), calls);
    }
}
