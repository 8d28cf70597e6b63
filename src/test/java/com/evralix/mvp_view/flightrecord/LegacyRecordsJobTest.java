/*
 * Launches the app through AppDriver and logs one flight with the same GetFlightData calls the
 * flight log uses. It then starts RecordActivity by hand and follows its list key to
 * FlightRecordActivity. The test checks the count and visibility of the list, and that tapping the
 * first child of the first group opens FlightRecordDetailActivity. Every click and start is
 * followed by idling before the current activity is checked.
 */
package com.evralix.mvp_view.flightrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.RecordActivity;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy records UI (an orphan: nothing in the app starts RecordActivity, so the test does):
 * RecordActivity shows RecordFragment, whose list button opens FlightRecordActivity, which lists
 * the flights stored by the automatic flight log with their count; a flight opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyRecordsJobTest {

    /**
     * Logs a flight with fixed maxima 100 and 50 and the given "lat;lon" points; the Activity
     * serves only as the context for GetFlightData.
     */
    private static void logFlight(Activity a, String... points) {
        GetFlightData flight = new GetFlightData(a);
        flight.starttime();
        SpUtils.getInstance().putInt("fr_Maxhight", 100);
        SpUtils.getInstance().putInt("fr_Maxdistance", 50);
        List<String> track = new ArrayList<>();
        for (String p : points) track.add(p);
        flight.lastFlightTime(track);
    }

    @Test
    public void recordListShowsTheLoggedFlights() {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.5431, 113.9480);
        d.launch();
        // After 2300 ms of idling the current activity must be MainActivity.
        d.idle(2300);
        Activity main = d.current();
        assertTrue(main instanceof MainActivity);
        // The flight is logged once MainActivity is up, so the records screen opened next should
        // count 1.
        logFlight(main, "22.5431;113.947", "22.5441;113.948");

        main.startActivity(new Intent(main, RecordActivity.class));
        d.idle(300);
        assertTrue(d.current() instanceof RecordActivity);
        d.click("record_fragment_list");
        assertTrue(d.current() instanceof FlightRecordActivity);
        long end = System.currentTimeMillis() + 5000;
        while (!"1".equals(d.text("tv_item1")) && System.currentTimeMillis() < end) d.idle(100);
        assertEquals("flights counted", "1", d.text("tv_item1"));
        // A filled list is visible and the empty-state view is gone.
        assertEquals(View.VISIBLE, d.find("phe_flight_record_list").getVisibility());
        assertEquals(View.GONE, d.find("ll_empty_nodata").getVisibility());

        // a flight in the list opens its detail (from the local log when not signed in)
        ExpandableListView list = (ExpandableListView) d.find("phe_flight_record_list");
        // The group must be expanded for its child to have a flat position.
        // getPackedPositionForChild(0, 0) picks the first flight of the first group, and
        // performItemClick with a null view and id 0 acts as a tap on it.
        list.expandGroup(0);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, flat, 0);
        d.idle(300);
        assertTrue(d.current() instanceof FlightRecordDetailActivity);
    }
}
