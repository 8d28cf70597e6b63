package me.lake.librestreaming.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The speedometer and frame-rate meter, on a clock the test moves. */
public class MetersTest {

    private static class TestSpeedometer extends RESByteSpeedometer {
        long time;

        TestSpeedometer(int window) {
            super(window);
        }

        @Override
        protected long now() {
            return time;
        }
    }

    private static class TestFrameRateMeter extends RESFrameRateMeter {
        long time;

        @Override
        protected long now() {
            return time;
        }
    }

    @Test
    public void speedometerAveragesBytesOverItsWindow() {
        TestSpeedometer meter = new TestSpeedometer(3000);
        meter.gain(3000);
        meter.time = 1000;
        meter.gain(3000);
        assertEquals(2000, meter.getSpeed());   // 6000 bytes in a 3 s window
        meter.time = 3500;
        assertEquals(1000, meter.getSpeed());   // the bytes of t=0 left the window
        meter.time = 10000;
        assertEquals(0, meter.getSpeed());
    }

    @Test
    public void frameRateMeterCountsFramesPerSecond() {
        TestFrameRateMeter meter = new TestFrameRateMeter();
        for (int i = 0; i < 25; i++) {
            meter.time = i * 40;
            meter.count();
        }
        assertEquals(0f, meter.getFps(), 0f);   // the first second is not over yet
        meter.time = 1000;
        assertEquals(25f, meter.getFps(), 0.01f);
        meter.reSet();
        assertEquals(0f, meter.getFps(), 0f);
    }
}
