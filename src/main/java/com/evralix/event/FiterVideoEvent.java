/*
 * Carries a public byte type and a public path string, both reassignable.
 */
package com.evralix.event;

public class FiterVideoEvent {

    public byte type;
    public String path;

    public FiterVideoEvent(byte type,String path){
        this.type = type;
        this.path = path;
    }

}
