/*
 * Wraps the MultiMediaItemBean list handed to the constructor; getDownList returns that same
 * reference, so changes made by either holder are shared, and a null list is stored as is.
 */
package com.evralix.event;

import com.evralix.multimedia.MultiMediaItemBean;

import java.util.ArrayList;

public class DownloadListEvent {

    private ArrayList<MultiMediaItemBean> downList;

    public DownloadListEvent(ArrayList<MultiMediaItemBean> downList) {
        this.downList = downList;
    }

    public ArrayList<MultiMediaItemBean> getDownList() {
        return downList;
    }
}
