/*
 * Callback taking an integer message code and an arbitrary object payload.
 */
package com.evralix.beans;

public interface UICallBack {
    void cb(int msg, Object obj);
}
