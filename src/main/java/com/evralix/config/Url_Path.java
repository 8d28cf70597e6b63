/*
 * Exposes four public constants that all equal one private Android resource URI prefix, with no
 * resource name appended to any of them.
 */
package com.evralix.config;

public class Url_Path {
    private static final String rawPath = "android.resource://com.evralix.phonedrone/";

    public static final String Plan_Novice_Video_Open_Plan = rawPath;
    public static final String Plan_Novice_Video_Conn_Wifi = rawPath;
    public static final String Plan_Novice_Video_Conn_Remote = rawPath;
    public static final String Plan_NoConn_Video_Path = rawPath;
}
