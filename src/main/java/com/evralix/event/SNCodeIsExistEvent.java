/*
 * Carries one boolean fixed at construction and read through isExist; it cannot change afterwards.
 */
package com.evralix.event;

public class SNCodeIsExistEvent {

    private boolean isExist;

    public SNCodeIsExistEvent(boolean isExist){
        this.isExist = isExist;
    }

    public boolean isExist() {
        return isExist;
    }
}
