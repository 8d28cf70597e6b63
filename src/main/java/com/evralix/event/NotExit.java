/*
 * Carries two independent flags, isNoExit and isUpLoad, both fixed at construction and read
 * through getIsNotExit and getIsUpLoad.
 */
package com.evralix.event;

public class NotExit {

    private boolean isNoExit;
    private boolean isUpLoad;

    public NotExit(boolean isNoExit,boolean isUpLoad ){
        this.isNoExit = isNoExit;
        this.isUpLoad = isUpLoad;
    }

    public boolean getIsNotExit(){
        return isNoExit;
    }

    public boolean getIsUpLoad(){
        return isUpLoad;
    }

}
