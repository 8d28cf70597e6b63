/*
 * Carries one boolean fixed by the constructor and returned by getIsEmpty; no setter exists.
 */
package com.evralix.event;

/**
 * view 为空事件
 *
 */
public class ImageEmptyEvent {
    private boolean isEmpty;

    public ImageEmptyEvent(boolean isEmpty){
        this.isEmpty = isEmpty;
    }

    public boolean getIsEmpty(){
        return isEmpty;
    }
}
