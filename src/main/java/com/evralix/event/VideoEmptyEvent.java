/*
 * Carries one boolean fixed by the constructor and read through getIsEmpty; it has no setter.
 */
package com.evralix.event;

/**
 * view 为空事件
 *
 */
public class VideoEmptyEvent {
    private boolean isEmpty;

    public VideoEmptyEvent(boolean isEmpty){
        this.isEmpty = isEmpty;
    }

    public boolean getIsEmpty(){
        return isEmpty;
    }
}
