/*
 * Exposes one native CRtp-library check taking two int arrays.
 */
package com.evralix.library;

public class DroneWallUtil {

    public native byte wallIsOk(int[] srcLatlon, int[] tagLatlon);

    static{
        System.loadLibrary("CRtp");
    }

}
