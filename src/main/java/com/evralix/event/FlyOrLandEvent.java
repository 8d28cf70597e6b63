/*
 * Carries one flag fixed at construction and read through isFly; it has no setter.
 */
package com.evralix.event;

/**
 * @Description:起飞降落状态改变事件
 *
 */

public class FlyOrLandEvent {

    private boolean fly;

    public FlyOrLandEvent(boolean fly){
        this.fly = fly;
    }

    public boolean isFly(){
        return fly;
    }

}
