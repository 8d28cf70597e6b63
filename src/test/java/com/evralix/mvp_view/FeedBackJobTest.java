/*
 * Drives the app from a fresh launch through the My tab to the About screen and checks two of its
 * rows: feedback typed there and sent with the header's right key reaches the server, and a
 * confirm dialog then leads back, while the contact screen's e-mail list shows a label and a value
 * per row. Each test calls FreshStart.reset before building an AppDriver, sets its surroundings
 * before launch, and idles past the splash before its first click.
 */
package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.pro2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import webapi.WebApiRule;

/**
 * About and feedback: My tab, About, the feedback row; what the user sends is stored by the server.
 * The contact row lists the vendor's phones and e-mails, each a label and a value.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackJobTest {

    /**
     * JUnit builds a new rule for each test; its feedback() list is what the assertions below read
     * back from the server.
     */
    @Rule
    public WebApiRule web = new WebApiRule();

    @Test
    public void feedbackSentFromAboutIsStored() throws Exception {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        // 2200 ms lets the splash timer hand over to MainActivity before the bottom bar is
        // clicked.
        d.idle(2200);
        d.click("ll_mainBottom_My");
        d.click("ll_my_AboutMe");
        assertTrue(d.current() instanceof AboutMeActivity);
        ViewGroup list = (ViewGroup) d.find("listview_aboutMe");
        // Child 1 of the laid-out About list is the feedback row, and the click goes to its
        // ll_ItemMenu view.
        list.getChildAt(1).findViewById(R.id.ll_ItemMenu).performClick();
        d.idle(200);
        assertTrue(d.current() instanceof FeedBackActivity);

        d.type("edit_email", "pilot@example.com");
        d.type("edit_feedback", "The map is slow");
        d.click("tv_head_right");
        d.idle(600);
        // The server keeps each submission as a map whose email and suggestion keys hold the two
        // fields typed above.
        List<Map<String, Object>> stored = web.feedback();
        assertEquals(1, stored.size());
        assertEquals("pilot@example.com", stored.get(0).get("email"));
        assertEquals("The map is slow", stored.get(0).get("suggestion"));

        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull(done);
        // Confirming the dialog closes the feedback screen, so AboutMeActivity is on top again.
        done.findViewById(R.id.dialog_btn_sure).performClick();
        d.idle(200);
        assertTrue(d.current() instanceof AboutMeActivity);
    }

    @Test
    public void contactUsListsLabelAndValue() {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2200);
        d.click("ll_mainBottom_My");
        d.click("ll_my_AboutMe");
        ListView list = (ListView) d.find("listview_aboutMe");
        // This row is built through the adapter at position 2 rather than taken from the laid-out
        // children; its ll_ItemMenu opens the contact screen.
        list.getAdapter().getView(2, null, list).findViewById(R.id.ll_ItemMenu).performClick();
        d.idle(200);
        assertTrue(d.current() instanceof ConnectUsActivity);
        ListView emails = (ListView) d.find("listView_emals");
        // Two e-mail entries are expected, and row 0 must pair the Support label with its address.
        assertEquals(2, emails.getCount());
        View row = emails.getAdapter().getView(0, null, emails);
        assertEquals("Support", ((TextView) row.findViewById(R.id.tv_ItemMenu_Label)).getText().toString());
        assertEquals("support@vendor.example", ((TextView) row.findViewById(R.id.tv_ItemMenu_Value)).getText().toString());
    }
}
