/*
 * Carries one int distance fixed at construction; no range check is applied.
 */
package com.evralix.event;

public class PfMostDisEvent {
    private int distance;

    public PfMostDisEvent(int distance){
        this.distance = distance;
    }

    public int getDistance(){
        return distance;
    }

}
