/*
 * Holds a rectangle as four public edge coordinates, built from a left/top corner plus width and
 * height, and derives width, height, centre coordinates and diagonal length from those edges on
 * each call.
 */
package com.evralix.util.misson_planner;

//矩形
public class GdsRect {

    public double Left;
    public double Top;
    public double Right;
    public double Bottom;


    //get width
    public double Width() {
        return Right - Left;
    }

    //get height
    public double Height() {
        return Top - Bottom;
    }

    //middle width
    public double MidWidth() {
        return Left + (Right - Left) / 2;
    }

    //middle height
    public double MidHeight() {
        return Bottom + (Top - Bottom) / 2;
    }

    public GdsRect(double Left, double Top, double Width, double Height) {
        this.Left = Left;
        this.Top = Top;
        this.Right = Left + Width;
        this.Bottom = Top + Height;
    }

    /**
     * Squaring each extent discards its sign, so the result is never negative; for example, a
     * width of 3 and a height of -4 give 5.
     */
    public double DiagDistance() {
        return Math.sqrt(Math.pow(this.Width(), 2) + Math.pow(this.Height(), 2));
    }

}
