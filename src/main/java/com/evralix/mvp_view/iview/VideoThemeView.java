/*
 * Declares one callback that reports the total time as an int.
 */
package com.evralix.mvp_view.iview;

public interface VideoThemeView {
    void updateDuration(int totalTime);
}
