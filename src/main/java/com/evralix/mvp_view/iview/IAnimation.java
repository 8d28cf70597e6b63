/*
 * Declares two callbacks, loadAnimation and cancelAnimation, for a loading animation.
 */
package com.evralix.mvp_view.iview;

public interface IAnimation {
    /**开始加载动画*/
    void loadAnimation();
    void cancelAnimation();
}
