/*
 * View callbacks: taskBegin signals a start, and hadGetImageList delivers media items with a type.
 */
package com.evralix.mvp_view.iview.mainActivity;

import com.evralix.multimedia.MultiMediaItemBean;

import java.util.List;

public interface MediaPictureView {
    void hadGetImageList(List<MultiMediaItemBean> items, int type);

    void taskBegin();
}
