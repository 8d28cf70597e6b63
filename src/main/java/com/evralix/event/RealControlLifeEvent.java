/*
 * Carries no state, so an instance conveys nothing beyond its class.
 */
package com.evralix.event;

public class RealControlLifeEvent {


    public RealControlLifeEvent(){}

}
