/*
 * Runs one whole flight log through GetFlightData. starttime saves a timestamp in SpUtils, the
 * test writes the maxima as a flight would, and lastFlightTime turns them and the track into a
 * database row keyed by that timestamp. The row is then read back through FlightRecordDBManage.
 * The test checks its fields, the hand-over of the track and the reset of the maxima.
 */
package com.evralix.mvp_view.flightrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.config.UavStaticVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Automatic flight logging, the way MainActivity drives it: take-off calls
 * GetFlightData.starttime, the LocationEvents collect "lat;lon" points and the maxima go to the
 * record preferences, landing calls lastFlightTime, which stores one row in flightRecord.db.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightLoggingJobTest {

    @Test
    public void landingStoresTheFlightWithItsTrackAndMaxima() {
        GetFlightData flight = new GetFlightData(RuntimeEnvironment.getApplication());
        flight.starttime();
        // The timestamp starttime stored is the key queryDetailedData later uses to find this
        // flight's row.
        int timestamp = SpUtils.getInstance().getInt("fr_timestamp", 0);
        assertTrue(timestamp > 0);
        // MainActivity.hei2disSave: height as height_drone (cm), distance in metres
        SpUtils.getInstance().putInt("fr_Maxhight", 3800);
        SpUtils.getInstance().putInt("fr_Maxdistance", 240);
        // MaxHeight is set as well, so the test can see lastFlightTime clear it along with the
        // preference.
        UavStaticVar.MaxHeight = 3800;
        List<String> track = new ArrayList<>();
        track.add("22.5431;113.947");
        track.add("22.5441;113.948");

        flight.lastFlightTime(track);

        assertTrue("points handed over once", track.isEmpty());
        List<PlanRecordBean> rows = FlightRecordDBManage.getInstance(RuntimeEnvironment.getApplication())
                .queryDetailedData(timestamp);
        assertEquals(1, rows.size());
        PlanRecordBean row = rows.get(0);
        // The start place is the first track point, stored as written.
        assertEquals("22.5431;113.947", row.getStartPlace());
        // Worked: 3800 stored as fr_Maxhight comes back as 38, while the 240 stored for distance
        // comes back unchanged.
        assertEquals(38, row.getMaxHeight(), 0);
        assertEquals(240, row.getMaxDistense(), 0);
        // The row's JSON holds both track points; ListSpinJson decodes it back into a list.
        assertEquals(2, new ListSpinJson().AmapjsonOrlist(row.getJson()).size());
        // A new row starts with isupload 0.
        assertEquals(0, row.getIsupload());
        // the next flight starts its maxima from 0
        assertEquals(0, UavStaticVar.MaxHeight);
        // The -1 default makes the check fail if the key were removed rather than set to 0.
        assertEquals(0, SpUtils.getInstance().getInt("fr_Maxhight", -1));
    }
}
