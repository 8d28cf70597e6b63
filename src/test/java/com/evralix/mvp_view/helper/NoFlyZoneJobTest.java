package com.evralix.mvp_view.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.evralix.beans.NoFlyZoneBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * J32 no-fly zones: NoFlyZoneHelper reads the zone file shipped as raw/nfz (no newer one on the
 * card, the vendor's update check unreachable) and gives the map (GuideMapFragment.forbidZero)
 * the zones in force within 100 km of the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneJobTest {

    @Test
    public void mapGetsTheZonesInForceNearThePhone() throws Exception {
        // GduApplication.onCreate has started the helper: the built-in zone file is being parsed
        NoFlyZoneHelper helper = NoFlyZoneHelper.getInstance();

        // near Shenzhen (GCJ-02 map position, as the map passes it): the zone file's airport zone
        // 22.6393, 113.8107 is about 20 km away; Beijing, Shanghai, London and Chengdu are not near
        BlockingQueue<List<NoFlyZoneBean>> answer = new ArrayBlockingQueue<>(1);
        long end = System.currentTimeMillis() + 5000;
        List<NoFlyZoneBean> zones = null;
        while (System.currentTimeMillis() < end) {
            helper.loadNoFlyZones(new LatLng(22.5403, 113.9520), new NoFlyZoneHelper.OnNFZListener() {
                @Override
                public void loadSuccess(List<NoFlyZoneBean> noFlyZoneBeans) {
                    answer.offer(noFlyZoneBeans);
                }

                @Override
                public void loadFailed() {
                }
            });
            zones = answer.poll(2, TimeUnit.SECONDS);
            assertNotNull(zones);
            if (!zones.isEmpty()) break; // the file is parsed on init's own thread
            Thread.sleep(100);
        }
        assertEquals(1, zones.size());
        NoFlyZoneBean zone = zones.get(0);
        assertEquals(22.6393, zone.getLatitude(), 1e-7);
        assertEquals(113.8107, zone.getLongitude(), 1e-7);
        assertEquals(5000, zone.getRadius(), 0);
        assertTrue(zone.getEndTime() > System.currentTimeMillis() / 1000);
    }
}
