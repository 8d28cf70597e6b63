/*
 * Reads a video's duration from VideoThemeBiz on the calling thread, turns it into an int and
 * passes it to the view.
 */
package com.evralix.mvp_presenter;

import com.evralix.mvp_biz.VideoThemeBiz;
import com.evralix.mvp_view.iview.VideoThemeView;

public class VideoThemePresenter {
    private VideoThemeBiz videoThemeBiz;
    private VideoThemeView videoThemeView;

    public VideoThemePresenter(VideoThemeView videoThemeView) {
        this.videoThemeView = videoThemeView;
        this.videoThemeBiz = new VideoThemeBiz();
    }

    public void getDuration(String filePath){
        int js =(int) videoThemeBiz.getDuration(filePath);
        videoThemeView.updateDuration(js);
    }
}
