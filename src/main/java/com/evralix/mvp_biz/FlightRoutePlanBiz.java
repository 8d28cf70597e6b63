/*
 * Declares an empty class with no fields or methods.
 */
package com.evralix.mvp_biz;

public class FlightRoutePlanBiz {
}
