/*
 * Checks DroneWallUtil.wallIsOk on fences given as parallel int arrays of degrees times 1e7, with
 * the drone position in slot 0 and the vertices after it. A position inside a simple fence gives
 * 0. A position in a concave notch gives 3, too few vertices or arrays of different lengths give
 * 1, and crossing edges give 2.
 */
package com.evralix.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The electronic-fence rule the map fragments ask the native CRtp library (judgeErState accepts
 * only 0): element 0 the position the fence must hold, then the vertices, degrees * 1e7.
 */
public class DroneWallUtilTest {

    private static byte check(double[]... latLon) {
        int[] lat = new int[latLon.length];
        int[] lon = new int[latLon.length];
        for (int i = 0; i < latLon.length; i++) {
            // Math.round before the int cast keeps a product such as 225430999.99... from being
            // truncated one unit low. Degrees up to 180 give at most 1.8e9, which still fits in an
            // int.
            lat[i] = (int) Math.round(latLon[i][0] * 1e7);
            lon[i] = (int) Math.round(latLon[i][1] * 1e7);
        }
        return new DroneWallUtil().wallIsOk(lat, lon);
    }

    private static final double[] DRONE = {22.5431, 113.9470};

    @Test
    public void positionInsideASimpleFenceIsAccepted() {
        assertEquals(0, check(DRONE, new double[]{22.540, 113.944}, new double[]{22.540, 113.950},
                new double[]{22.546, 113.950}, new double[]{22.546, 113.944}));
        // a concave fence whose notch holds the position leaves it outside
        assertEquals(3, check(DRONE, new double[]{22.540, 113.944}, new double[]{22.540, 113.950},
                new double[]{22.546, 113.950}, new double[]{22.542, 113.947}, new double[]{22.546, 113.944}));
    }

    @Test
    public void tooFewVerticesOrCrossingEdgesAreRefused() {
        assertEquals(1, check(DRONE, new double[]{22.540, 113.944}, new double[]{22.546, 113.950}));
        // Arrays of different lengths are refused with the same code as too few vertices.
        assertEquals(1, new DroneWallUtil().wallIsOk(new int[]{1, 2, 3, 4}, new int[]{1, 2, 3}));
        // drawn in the order of a bow tie: the first and third edges cross
        assertEquals(2, check(DRONE, new double[]{22.540, 113.944}, new double[]{22.546, 113.950},
                new double[]{22.540, 113.950}, new double[]{22.546, 113.944}));
    }
}
