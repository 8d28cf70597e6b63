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
 * the flights stored by the automatic flight log with their count and start; a flight opens its
 * detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyRecordsJobTest {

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
        d.idle(2300);
        Activity main = d.current();
        assertTrue(main instanceof MainActivity);
        // 1.3 km flown in legs of 330 m, never more than 50 m from home, 1 m high
        logFlight(main, "22.5431;113.947", "22.5461;113.947", "22.5491;113.947", "22.5521;113.947", "22.5551;113.947");
        // the last place looked up is another flight's
        SpUtils.getInstance().putString(SpUtils.getInstance().START_PLACE_INFO, "Elsewhere");

        main.startActivity(new Intent(main, RecordActivity.class));
        d.idle(300);
        assertTrue(d.current() instanceof RecordActivity);
        d.click("record_fragment_list");
        assertTrue(d.current() instanceof FlightRecordActivity);
        long end = System.currentTimeMillis() + 5000;
        while (!"1".equals(d.text("tv_item1")) && System.currentTimeMillis() < end) d.idle(100);
        assertEquals("flights counted", "1", d.text("tv_item1"));
        assertEquals(View.VISIBLE, d.find("phe_flight_record_list").getVisibility());
        assertEquals(View.GONE, d.find("ll_empty_nodata").getVisibility());

        // a flight in the list opens its detail (from the local log when not signed in)
        ExpandableListView list = (ExpandableListView) d.find("phe_flight_record_list");
        list.expandGroup(0);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // the flight's own start is shown and kept until its own place is found
        d.idle(300);
        assertEquals("22.5431;113.947", d.text("record_list_item_location"));
        PlanRecordBean row = (PlanRecordBean) FlightRecordDBManage.getInstance(main).queryLimitData().get(0);
        assertEquals("22.5431;113.947", row.getStartPlace());
        list.performItemClick(null, flat, 0);
        d.idle(300);
        assertTrue(d.current() instanceof FlightRecordDetailActivity);
        // the height and the distance from home keep their metres beside the kilometres flown
        assertEquals("1km", d.text("tv_fly_diatance"));
        assertEquals("1.0m", d.text("record_fragment_max_height"));
        assertEquals("the height tile agrees", "1m", d.text("tv_item2"));
        assertEquals("50.0m", d.text("record_fragment_max_distance"));
    }
}
