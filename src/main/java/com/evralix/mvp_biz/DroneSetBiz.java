/*
 * Declares a class holding one private boolean and nothing else.
 */
package com.evralix.mvp_biz;

public class DroneSetBiz {
    private boolean result;
}
