/*
 * Follows a flight log from recording to sharing. The test puts hand-built 0xBC and 0xBD frames
 * into GlobalVariable, where OutPutDroneInfoFileHelper reads them. It runs the helper's record
 * thread for a little over two seconds and checks that exactly one log file was written. It then
 * opens FlightRecordActivity, polls until the expandable list has loaded, and checks the one
 * flight's points against the coordinates placed in the frames. Clicking the record, Play and
 * Share follow, and the shared Excel file is read back with jxl. tearDown clears the static state
 * the test changed.
 */
package com.evralix.flightrecord.list.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.flightrecord.R;
import com.evralix.flightrecord.list.model.FlightRecordLine;
import com.evralix.flightrecord.list.model.FlightRecordPoint;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The log browser: the VDR log the flight screen records while the drone is unlocked
 * (OutPutDroneInfoFileHelper, from the 0xBC/0xBD state frames GduUDPSocket keeps) is listed
 * by the My tab's flight records screen (FlightRecordActivity through FlightRecordBiz), opens
 * for playback and is shared as an Excel workbook.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightLogBrowserJobTest {

    /**
     * Kept as a field so tearDown can close the activity even when an assertion fails partway.
     */
    private ActivityController<FlightRecordActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        // The frames and flags are static, and other tests in the same JVM read them, so they are
        // cleared after each run.
        GlobalVariable.frame_contentBC = null;
        GlobalVariable.frame_contentBD = null;
        GlobalVariable.isNormalBoot = false;
        UavStaticVar.isAmap = false;
    }

    @Test
    public void recordedFlightIsListedPlayedAndShared() throws Exception {
        // state frames as GduUDPSocket stores them: 0xBC with satellites and the GPS time
        // (2026-12-14 02:30:00 UTC), 0xBD with the position (longitude at 79, latitude at 83)
        byte[] bc = new byte[94];
        bc[20] = 14;
        bc[21] = 26; bc[22] = 12; bc[23] = 14; bc[24] = 2; bc[25] = 30; bc[26] = 0;
        bc[71] = 1;
        byte[] bd = new byte[94];
        // Stored little-endian; the asserted 22.5431 and 113.947 are these integers divided by
        // 10^7 (225431000 / 10^7 = 22.5431).
        putLe32(bd, 79, 1139470000);
        putLe32(bd, 83, 225431000);
        GlobalVariable.frame_contentBC = bc;
        GlobalVariable.frame_contentBD = bd;
        GlobalVariable.SN = "GDU0001";

        OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread(); // unlocked
        Thread.sleep(2300); // a record each 500 ms: four or more, the last of which the parser leaves out
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();      // locked again
        // The extra 700 ms gives the writer time to finish after End_VDRLOG_Run before the folder
        // is listed.
        Thread.sleep(700);
        // listFiles returns null when the folder is missing, hence assertNotNull before the count.
        File[] logs = new File(OutPutDroneInfoFileHelper.VDR_FilePath).listFiles();
        assertNotNull(logs);
        // Exactly one file, which holds only if the folder held no log before the test.
        assertEquals(1, logs.length);

        GlobalVariable.isNormalBoot = true; // the app was started from its launcher (SplashActivity)
        UavStaticVar.isAmap = true; // MainActivity's choice on a phone without Play services
        screen = Robolectric.buildActivity(FlightRecordActivity.class).setup();
        ExpandableListView list = null;
        // Up to 40 rounds of 50 ms. The list is looked up again each round because the view or its
        // adapter may appear only after the records load.
        for (int i = 0; i < 40 && (list == null || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            list = find(screen.get().getWindow().getDecorView(), ExpandableListView.class);
        }
        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(1, days.getGroupCount());
        assertEquals(1, days.getChildrenCount(0));
        // The adapter hands back the model itself, so the child of group 0 is the flight's
        // FlightRecordLine.
        FlightRecordLine line = (FlightRecordLine) days.getChild(0, 0);
        List<FlightRecordPoint> points = line.getRecordPoints();
        // At least two points remain from four or more records once the parser leaves the last one
        // out.
        assertTrue(points.size() >= 2);
        // A tolerance of 1e-7 matches the 10^7 scale the coordinates were stored at.
        assertEquals(22.5431, points.get(0).getLat(), 1e-7);
        assertEquals(113.947, points.get(0).getLng(), 1e-7);

        // Calls the activity's record-click handler directly instead of tapping a list row.
        screen.get().onFlightRecordClick(line);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a record for playback hides the list.
        assertEquals(View.GONE, list.getVisibility());
        // Keys are found by their text or content description, not by id.
        View play = key(screen.get(), "Play");
        play.performClick();
        // The play key's content description switches to Pause once playback runs.
        assertEquals("Pause", play.getContentDescription());

        // shared as an Excel workbook: the header, a row per point, the map snapshot at column 6, row 18
        key(screen.get(), "Share").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share is started through a chooser: the started intent carries the real send intent
        // in EXTRA_INTENT, and that one carries the workbook's Uri in EXTRA_STREAM.
        Intent send = shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Sheet sheet = Workbook.getWorkbook(screen.get().getContentResolver().openInputStream(shared)).getSheet(0);
        // One header row plus one row per point.
        assertEquals(points.size() + 1, sheet.getRows());
        assertEquals(screen.get().getString(R.string.record_lat), sheet.getCell(1, 0).getContents());
        // Row 1 holds the latitude as the string of the double.
        assertEquals("" + points.get(0).getLat(), sheet.getCell(1, 1).getContents());
        assertEquals(1, sheet.getNumberOfImages());
        // The delta 0 makes the double comparison exact.
        assertEquals(6, sheet.getDrawing(0).getColumn(), 0);
        assertEquals(18, sheet.getDrawing(0).getRow(), 0);
    }

    /**
     * Returns the first visible view whose text or content description equals the word exactly.
     * findViewsWithText matches any text containing the word, ignoring case, so the exact check
     * drops views that only contain it.
     */
    private static View key(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, word,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (v.getVisibility() == View.VISIBLE && (word.equals(String.valueOf(v.getContentDescription()))
                    || v instanceof TextView && word.equals(((TextView) v).getText().toString()))) return v;
        }
        throw new AssertionError("no key " + word);
    }

    private static void putLe32(byte[] b, int at, int v) {
        // Byte i takes bits 8i to 8i+7, least significant first: 0x01020304 is stored as 04 03 02
        // 01.
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    /**
     * Depth-first in child order; returns the first view of the type, or null when none is in the
     * tree.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
