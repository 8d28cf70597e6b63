/*
 * Maps animation progress through a cubic Bezier whose ends are fixed at (0,0) and (1,1). The x
 * curve is inverted by bisection to find the curve parameter for the input, and the y curve at
 * that parameter gives the output.
 */
package com.evralix.views;

import android.view.animation.Interpolator;

/**
 * Cubic Bezier easing from (0,0) to (1,1) with the control points (x1,y1) and (x2,y2), as in CSS
 * cubic-bezier(x1, y1, x2, y2).
 */
public class MyAcceleratorDecelerator implements Interpolator {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public MyAcceleratorDecelerator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        // Bernstein form with P0 = 0 and P3 = 1, so the first term drops out and the last is t
        // cubed. The same function serves x with x1 and x2, and y with y1 and y2.
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs at or beyond either end return the end value exactly, so the curve is never
        // evaluated outside 0..1.
        if (input <= 0) {
            return 0;
        }
        if (input >= 1) {
            return 1;
        }
        // Finds the curve parameter whose x is the input (x grows with t for x1, x2 in 0..1).
        float low = 0;
        float high = 1;
        float t = input;
        // Thirty halvings narrow the interval to 2^-30, below a float's spacing near 1, so t ends
        // as close as a float allows.
        for (int i = 0; i < 30; i++) {
            t = (low + high) / 2;
            if (bezier(t, x1, x2) < input) {
                low = t;
            } else {
                high = t;
            }
        }
        // With control points (1/3,1/3) and (2/3,2/3), x(t) = t, so t converges to the input and
        // the output equals the input.
        return bezier(t, y1, y2);
    }
}
