/*
 * Bundles a LandMediaFragment and a LandMediaFragmentDownloadHelper given at construction and
 * hands each back through its getter, together with a DownloadListener field read through
 * getDownloadListener.
 */
package com.evralix.event;

import com.evralix.mvp_view.cloudmedia.LandMediaFragment;
import com.evralix.mvp_view.helper.LandMediaFragmentDownloadHelper;
import com.yolanda.nohttp.download.DownloadListener;

/**
 * 无人机下载事件(从无人机下载文件)
 *
 */
public class DronDownloadEvent {
    private LandMediaFragmentDownloadHelper helper;
    private LandMediaFragment currentFrag;
    private DownloadListener downloadListener;

    /**
     * Both arguments are stored without checks, so a null fragment or helper reaches the getters
     * unchanged.
     */
    public DronDownloadEvent(LandMediaFragment currentFrag,LandMediaFragmentDownloadHelper helper){
        super();
        this.currentFrag=currentFrag;
        this.helper=helper;
    }

    public LandMediaFragment getCurrentFrag(){
        return currentFrag;
    }

    public LandMediaFragmentDownloadHelper getHelper(){
        return helper;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

}
