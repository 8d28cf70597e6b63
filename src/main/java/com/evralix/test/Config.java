/*
 * Holds constants: a resource directory path, one supported device number and a default integer.
 */
package com.evralix.test;

public class Config {
    public static final String path = "D:\\gdu\\project\\GDUPro2\\app\\src\\main\\res\\values";
    public static final int[] supportDevices = new int[]{480};

    public static final int defaultValue = 360;

}
