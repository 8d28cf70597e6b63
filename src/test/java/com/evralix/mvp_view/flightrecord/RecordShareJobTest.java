/*
 * Builds the share card directly, with a ShareDataBean and a total distance in its Intent. Before
 * that, the app is launched through AppDriver with external storage marked mounted. The test first
 * reads the texts the card fills in, advancing the main looper for the height count-up. It then
 * deletes any old PNG, taps one share target and checks three things: a PNG the size of
 * record_share_layout is written, the activity keeps running, and the info block is hidden.
 */
package com.evralix.mvp_view.flightrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.host.AppDriver;
import com.evralix.pro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The record share card: the record detail's share key opens RecordShareActivity with the flight
 * (extras "shareEvent" and the total distance); the card shows the record, and tapping a share
 * target draws the card to BaseDirectory/Temp/test.png and hands it to ShareSDK (Weibo: no app on
 * this phone, the card ignores the answer and stays).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordShareJobTest {

    @Test
    public void tappingATargetSavesTheCardAsPngAndStays() {
        AppDriver phone = new AppDriver();
        phone.surroundings("HOME", 22.54, 113.95);
        // Storage is marked mounted before the launch, because the PNG is written under
        // BaseDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        phone.launch();
        phone.idle(2200);

        // Only start place, new-record flag and maximum height are checked against the card's
        // texts; the other fields fill out the bean the card reads.
        ShareDataBean flight = new ShareDataBean();
        flight.setStartplace("Shenzhen Bay");
        flight.setFlightdata("03-05");
        flight.setFlightduration_string("12:34");
        flight.setMaxHeight(45f);
        flight.setMaxDistance(320f);
        flight.setMin(12);
        flight.setSeconds(34);
        flight.setShareType(1);
        flight.setHeight_progress(120f);
        flight.setNewRecord(true);
        Intent intent = new Intent(phone.app(), RecordShareActivity.class);
        intent.putExtra(ShareDataBean.SHAREEVENT, flight);
        intent.putExtra("totaldistance", 1500f);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the first text is read.
        RecordShareActivity card = Robolectric.buildActivity(RecordShareActivity.class, intent).setup().get();

        assertEquals("Shenzhen Bay", text(card, R.id.record_share_location));
        assertEquals(card.getString(R.string.Label_Record_Share_NewRecord), text(card, R.id.tv_record_fragment_share_new));
        // the height card: the big figure counts up to the flight's maximum height
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // After 1600 ms of main-looper time the count-up shows 45.0, formatted with one decimal.
        assertEquals("45.0", text(card, R.id.record_fragment_progress_fly_time));
        assertEquals("m", text(card, R.id.record_fragment_progress_fly_unit));
        // 45 m: the 30-60 m line
        assertEquals(card.getString(R.string.Text_Record_Share_flight_30H60), text(card, R.id.record_fragment_record_share_descript02));
        // The same height with its unit attached, "45.0m".
        assertEquals("45.0m", text(card, R.id.record_fragment_max_height));

        // The path is BaseDirectory, then TempFileName, then test.png. Deleting it first means
        // isFile below proves a fresh write by this tap.
        File png = new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName + "/test.png");
        png.delete();
        // the share row: a horizontal strip around a grid of targets; 3 is Weibo
        ViewGroup strip = (ViewGroup) card.findViewById(R.id.record_share_listview);
        // The strip's first child is the grid of targets; performItemClick with a null view,
        // position 3 and id 3 acts as a tap on that target.
        AdapterView<?> targets = (AdapterView<?>) strip.getChildAt(0);
        targets.performItemClick(null, 3, 3);
        // 200 ms of idling lets the card be drawn and saved before the file is checked.
        phone.idle(200);

        assertTrue("card saved", png.isFile());
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        View layout = card.findViewById(R.id.record_share_layout);
        // Both the width and the height of the saved image equal the layout's, so the card is
        // saved at its on-screen size.
        assertEquals(layout.getWidth(), saved.getWidth());
        assertEquals(layout.getHeight(), saved.getHeight());
        assertFalse(card.isFinishing());
        // hidden while the card is drawn; back on the screen after the share app returns
        assertEquals(View.GONE, card.findViewById(R.id.record_share_info).getVisibility());
    }

    /**
     * Reads a TextView's text as a String; the cast throws if the id belongs to another kind of
     * view.
     */
    private static String text(RecordShareActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
