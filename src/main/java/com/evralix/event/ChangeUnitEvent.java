/*
 * getUnit returns the isMetric flag passed to the constructor, which cannot change afterwards.
 */
package com.evralix.event;

public class ChangeUnitEvent {

    private boolean isMetric;

    public ChangeUnitEvent(boolean isMetric){
        this.isMetric = isMetric;
    }

    public boolean getUnit(){
        return isMetric;
    }
}
