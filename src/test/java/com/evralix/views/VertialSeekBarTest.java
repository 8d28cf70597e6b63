/*
 * Sends touches at chosen heights to RonVertialSeekBar and ZorroVertialSeekBar, each laid out 20
 * by 200, and compares the listener calls with the values expected from the thumb's track.
 */
package com.evralix.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical bars report the progress under the finger: top is the maximum, bottom the minimum;
 * the gimbal bar springs back to 0 and cancels on release.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VertialSeekBarTest {

    private static void touch(View view, int action, float y) {
        // x = 10 is the middle of the 20-pixel-wide bar.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void reportsProgressAlongTheHeight() {
        RonVertialSeekBar bar = new RonVertialSeekBar(RuntimeEnvironment.getApplication());
        // Thumb radius 10, so the track runs from y=10 (100) to y=190 (0).
        bar.layout(0, 0, 20, 200);
        final List<Integer> progress = new ArrayList<>();
        bar.setOnRonSeekBarChangeListener(new RonVertialSeekBar.OnRonSeekBarChangeListener() {
            @Override
            public void onProgressChange(int p) {
                progress.add(p);
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 10);
        // Progress is (190 - y) / 180 * 100, so y = 10 gives 100 and y = 100 gives 50; y = 250,
        // below the track, clamps to 0.
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        touch(bar, MotionEvent.ACTION_MOVE, 250);
        // The release at the same height adds no further entry, so exactly three values are
        // expected.
        touch(bar, MotionEvent.ACTION_UP, 250);

        assertEquals(java.util.Arrays.asList(100, 50, 0), progress);
    }

    @Test
    public void gimbalBarSpringsBackAndCancels() {
        ZorroVertialSeekBar bar = new ZorroVertialSeekBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 20, 200);
        final List<String> calls = new ArrayList<>();
        bar.setOnZorroSeekBarChangeListener(new ZorroVertialSeekBar.OnZorroSeekBarChangeListener() {
            @Override
            public void cancel() {
                calls.add("cancel");
            }

            @Override
            public void onProgressChange(int p) {
                calls.add(String.valueOf(p));
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 10);
        // On this bar the top gives 100 and the bottom -100, so the range is symmetric around 0 at
        // mid-height.
        touch(bar, MotionEvent.ACTION_MOVE, 190);
        touch(bar, MotionEvent.ACTION_UP, 190);
        // Back at rest, a touch in the middle is no change.
        touch(bar, MotionEvent.ACTION_DOWN, 100);

        // The release gives cancel rather than a progress of 0, and the later touch at y = 100
        // adds nothing because the bar already sits at 0.
        assertEquals(java.util.Arrays.asList("100", "-100", "cancel"), calls);
    }
}
