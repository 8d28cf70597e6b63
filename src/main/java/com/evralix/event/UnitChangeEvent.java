/*
 * Carries one flag fixed at construction and read through isRefresh; no setter exists.
 */
package com.evralix.event;

public class UnitChangeEvent {

    private boolean isRefresh;

    public UnitChangeEvent(boolean isRefresh){
        this.isRefresh=isRefresh;
    }

    public boolean isRefresh(){
        return isRefresh;
    }
}
