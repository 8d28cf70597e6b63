/*
 * Holds a public, reassignable int type; the no-argument constructor sets it to 0.
 */
package com.evralix.event;

public class CheckMagneticEvent {

    public int type;
    public CheckMagneticEvent(){
        type = 0;
    }
    public CheckMagneticEvent(int type){
        this.type = type;
    }

}
