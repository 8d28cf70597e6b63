/*
 * Checks SignalQuality.levelOf at the bar boundaries, where 20 gives 1 bar and 21 gives 2, and
 * that values below 0 or above 100 clamp to 0 and 5 bars.
 */
package com.evralix.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Link quality 0..100 is shown as up to five bars, one per started 20.
 */
public class SignalQualityTest {

    @Test
    public void qualityMapsToBars() {
        assertEquals(0, SignalQuality.levelOf(0));
        assertEquals(0, SignalQuality.levelOf(-3));
        assertEquals(1, SignalQuality.levelOf(1));
        assertEquals(1, SignalQuality.levelOf(20));
        assertEquals(2, SignalQuality.levelOf(21));
        assertEquals(3, SignalQuality.levelOf(55));
        assertEquals(5, SignalQuality.levelOf(100));
        assertEquals(5, SignalQuality.levelOf(255));
    }
}
