/*
 * Abstract base whose subclasses must accept frames to be queued for retry.
 */
package com.evralix.socket;

public abstract class GduBaseUdp {



    public abstract void addRetryMsg(GduFrame frame);


}
