/*
 * Interpolates linearly between two Point values for an animator. Each coordinate is start +
 * fraction × (end − start), so fraction 0.25 from (0,0) to (100,40) gives (25,10).
 */
package com.evralix.mvp_view.helper.login2register;

import android.animation.TypeEvaluator;

public class PointEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Point start = (Point) startValue;
        Point end = (Point) endValue;
        float x = start.getX() + fraction * (end.getX() - start.getX());//估算某一点X函数
        float y = start.getY() + fraction * (end.getY() - start.getY());//估算某一点Y函数
        return new Point(x,y);
    }
}
