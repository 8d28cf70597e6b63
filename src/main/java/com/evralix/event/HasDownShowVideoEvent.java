/*
 * Stores a MultiMediaItemBean list reference and an int index exactly as passed, with no bounds or
 * null check, and exposes both through getters.
 */
package com.evralix.event;

import com.evralix.multimedia.MultiMediaItemBean;

import java.util.List;

public class HasDownShowVideoEvent {
    private List<MultiMediaItemBean> data;
    private int index;
    public HasDownShowVideoEvent(List<MultiMediaItemBean> data, int index){
        this.data = data;
        this.index = index;
    }


    public List<MultiMediaItemBean> getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }


}
