/*
 * Holds one immutable x, y pair of float pixels on the login/register animation path; both values
 * are fixed at construction.
 */
package com.evralix.mvp_view.helper.login2register;

/**
 * A point of the login/register animation path, in pixels (float, unlike android.graphics.Point).
 */
public class Point {

    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
