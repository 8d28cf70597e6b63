/*
 * Presets the static fields with values unlike those init() writes, calls init() once and checks
 * each field, so every assertion tells a reset field from a kept one. The fields are static, so
 * the values set here remain for later code in the same JVM.
 */
package com.evralix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.AlgorithmMark;

import org.junit.Test;

/**
 * init() runs when the link goes up or down: the drone's readings go back to "not known" (-1
 * where the screens test for it) while its last reported position and the local ports stay.
 */
public class GlobalVariableInitTest {

    @Test
    public void initForgetsTheDroneButKeepsLastPositionAndPorts() {
        GlobalVariable.GPS_Lat = 22.5;
        GlobalVariable.GPS_Lon = 113.9;
        GlobalVariable.GPS_Lat_valid = 22.5;
        GlobalVariable.GPS_Lon_valid = 113.9;
        GlobalVariable.satellite_drone = 14;
        GlobalVariable.power_drone = 80;
        GlobalVariable.flyDistance = 300;
        GlobalVariable.ppsspsIndex = 2;
        // Set to false here, so the true checked after init() shows that init() set it.
        GlobalVariable.planeHadLock = false;
        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_GPS;
        // A port value set beforehand, so the check below shows that init() did not overwrite it.
        GlobalVariable.UDPSOCKETPORT = 3001;

        GlobalVariable.init();

        assertEquals("the reporting-zone check reads it on connect", 22.5, GlobalVariable.GPS_Lat, 0);
        assertEquals(113.9, GlobalVariable.GPS_Lon, 0);
        assertEquals("written again only when the count changes", 14, GlobalVariable.satellite_drone);
        assertEquals(-1, GlobalVariable.power_drone);
        assertEquals(-1, GlobalVariable.flyDistance);
        assertEquals(-1, GlobalVariable.ppsspsIndex);
        assertTrue(GlobalVariable.planeHadLock);
        assertEquals(AlgorithmMark.AlgorithmType.NONE, GlobalVariable.algorithmType);
        assertEquals(22.5, GlobalVariable.GPS_Lat_valid, 0);
        assertEquals(113.9, GlobalVariable.GPS_Lon_valid, 0);
        assertEquals(3001, GlobalVariable.UDPSOCKETPORT);
    }
}
