/*
 * Pairs a MultiMediaItemBean list with an int index, both stored as passed; the index is never
 * checked against the list's bounds, and a null list is accepted.
 */
package com.evralix.event;

import com.evralix.multimedia.MultiMediaItemBean;

import java.util.List;

public class HasDownShowEvent {
    private List<MultiMediaItemBean> data;
    private int index;
    public HasDownShowEvent(List<MultiMediaItemBean> data, int index){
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
