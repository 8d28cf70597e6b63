/*
 * Holds one MultiMediaItemBean given to the constructor and returns that same reference from
 * getItemBean, with no null check.
 */
package com.evralix.event;

import com.evralix.multimedia.MultiMediaItemBean;

public class DronDownloadSingleEvent {

    private MultiMediaItemBean itemBean;

    public DronDownloadSingleEvent(MultiMediaItemBean itemBean){
        super();
        this.itemBean = itemBean;
    }

    public MultiMediaItemBean getItemBean(){
        return itemBean;
    }
}
