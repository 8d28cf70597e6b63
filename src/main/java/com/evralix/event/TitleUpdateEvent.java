/*
 * Carries one byte fixed by the constructor; any byte value is accepted unchecked.
 */
package com.evralix.event;

public class TitleUpdateEvent {

    private byte isFly;

    public TitleUpdateEvent (byte isFly) {

        this.isFly = isFly;
    }

    public byte getIsFly (){
        return isFly;
    }

}
