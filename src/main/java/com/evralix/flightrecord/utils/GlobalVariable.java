/*
 * Shares the current flight record line through one static field.
 */
package com.evralix.flightrecord.utils;

import com.evralix.flightrecord.list.model.FlightRecordLine;

public class GlobalVariable {

    public static FlightRecordLine mCurrentFlightRecordLine;
}
