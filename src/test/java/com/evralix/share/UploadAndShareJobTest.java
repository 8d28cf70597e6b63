/*
 * Drives the app under Robolectric from the Media tab to the upload-and-share screen and checks
 * both outcomes against the web API served by WebApiRule. setUp resets app state and writes a
 * fresh JPEG into the image folder, so the media grid always has a photo to open. Each test signs
 * in or not, runs openShareScreen and then agreeToUseData in that order, taps upload, and waits
 * with until. until idles the phone between checks, and logged scans the server's recent log for
 * the token call's result.
 */
package com.evralix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evralix.config.GduConfig;
import com.evralix.host.AppDriver;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.AdapterMultiMediaRecycler;
import com.evralix.mvp_view.locaolmedia.PictureDetailActivity;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.mvp_view.mainActivity.MultiMediaFragment;
import com.evralix.pro2.R;
import com.evralix.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import webapi.WebApiRule;
import webapi.WebApiServer;

/**
 * Upload and share, as a user reaches it: Media tab → a photo → the viewer's share key →
 * UploadAndSharedActivity: the upload token from the web API (login-gated there), the cloud storage
 * upload, the share to a platform through ShareSDK (refused: no platform app here) or the chooser.
 */
@RunWith(RobolectricTestRunner.class)
// first the chooser's case: GduConfig.BaseDirectory keeps the first test's storage, FileProvider follows each test's
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadAndShareJobTest {

    /**
     * post returns the reply body as a string, which is parsed as JSON below; dir is the folder
     * whose uploads subfolder is checked for the stored photo.
     */
    @Rule
    public WebApiRule web = new WebApiRule();

    private final AppDriver phone = new AppDriver();
    /**
     * Set anew in setUp; its path must equal the grid item at adapter position 1 in
     * openShareScreen.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The reset runs before every test, so each launch starts from the same app state.
        FreshStart.reset();
        // mkdirs covers the first run, when the folder does not exist yet, and simply returns
        // false when it already does.
        File images = new File(GduConfig.BaseDirectory, GduConfig.ImageFileName);
        images.mkdirs();
        photo = new File(images, "P_20260305_101010000.jpg");
        // A black 64×36 image is enough, because only a readable JPEG at this path is needed, not
        // its content.
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    }

    /**
     * Both tests call this. It launches the app, opens the Media tab, taps the photo and then the
     * viewer's share key, asserting the screen after each step so a failure shows which step
     * broke.
     */
    private void openShareScreen() {
        phone.surroundings("HOME", 22.5431, 113.9480);
        phone.launch();
        // The 2600 ms idle lets the launch reach MainActivity before the first assertion.
        phone.idle(2600);
        assertTrue(phone.current() instanceof MainActivity);
        phone.click("ll_mainBottom_Media");
        phone.idle(500);
        // Goes through the first page of MultiMediaFragment because the grid is not reached
        // through the driver.
        RecyclerView grid = (RecyclerView) MultiMediaFragment.getInstance().fragments[0].getView()
                .findViewById(R.id.recycler_multimedia_frag);
        List<MultiMediaItemBean> data = ((AdapterMultiMediaRecycler) grid.getAdapter()).data;
        // The photo is expected at position 1, not 0; a change in the grid's item order fails here
        // first.
        assertEquals(photo.getPath(), data.get(1).path);
        // findViewHolderForAdapterPosition returns null for an unbound position, which would end
        // the test with a NullPointerException on this line.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        phone.idle(200);
        assertTrue(phone.current() instanceof PictureDetailActivity);
        phone.click("iv_head_right");
        assertTrue(phone.current() instanceof UploadAndSharedActivity);
    }

    /** The phone-data prompt comes first (the app has not been allowed to use mobile data yet). */
    private void agreeToUseData() {
        // Called right after the upload tap, so the latest dialog must be the mobile-data prompt.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Without this tap the upload never goes on, and until in both tests would time out.
        d.findViewById(R.id.dialog_btn_sure).performClick();
        phone.idle(100);
    }

    /**
     * Signed in: the web API hands out the upload token, the cloud storage's SDK asks its zone
     * server over HTTPS (through the stand-in) and uploads the photo there, and the post is
     * published. The direct share then goes to the first target (QQ), whose app is not on this
     * phone, and the more target opens the system chooser.
     */
    @Test
    public void uploadIsStoredAndPublishedThenDirectShareIsRefusedAndMoreOpensTheChooser() throws Exception {
        String reg = web.post("/api/user/register", "email", "pilot@example.com", "password", MD5Util.encrypt("secret1"));
        // The reply nests the token under data.access_token.
        String token = new JSONObject(reg).getJSONObject("data").getString("access_token");
        // Setting the token on the application signs the app in for every later request of this
        // test.
        GduApplication.getSingleApp().setToken(token);
        openShareScreen();
        Activity share = phone.current();
        // Before any upload the button reads Label_share; once the post is published it reads
        // SharedAgain, which is what until waits for next.
        assertEquals(share.getString(R.string.Label_share), phone.text("btn_upload_shared"));

        phone.type("et_shared_Declare", "Over the bay");
        phone.click("btn_upload_shared");
        agreeToUseData();
        // Publishing is not done when click returns, so the button text is polled for up to 6 s.
        until("post published", () -> share.getString(R.string.SharedAgain).equals(phone.text("btn_upload_shared")));
        // Error 0 in the server log shows the token call itself succeeded, apart from the visible
        // result.
        assertTrue(logged("generate_upload_token -> error 0"));
        JSONArray mine = new JSONObject(web.post("/api/topic/published_list", "access_token", token))
                .getJSONObject("data").getJSONArray("topics");
        assertEquals(1, mine.length());
        JSONObject topic = mine.getJSONObject(0);
        assertEquals("Over the bay", topic.getString("title"));
        String key = topic.getString("media_url").replaceFirst("^https?://[^/]+/", "");
        assertTrue(key, new File(web.dir(), "uploads/" + key).isFile());

        // a second tap within 4 s only asks the user to wait
        phone.click("direct_share_textview");
        assertEquals(share.getString(R.string.HintClickQuick), ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by CLICK_DELAY_TIME moves past the quick-tap window, so the
        // next tap is acted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UploadAndSharedActivity.CLICK_DELAY_TIME));
        phone.click("direct_share_textview");
        // The toast for a target app that is not installed, as none is in this environment.
        assertEquals(share.getString(R.string.ErrorPkgUnInstalled), ShadowToast.getTextOfLatestToast());

        RecyclerView targets = (RecyclerView) phone.find("recycler_shared_liste");
        // Position 4 in the target list is the more target.
        targets.findViewHolderForAdapterPosition(4).itemView.performClick();
        // getNextStartedActivity hands back the intent the activity started; the chooser wraps the
        // real ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Not signed in: the web API refuses the upload token; the app shows the error, nothing is stored. */
    @Test
    public void withoutSignInTheUploadTokenIsRefused() throws Exception {
        // Overwrites the token on the shared application, so a value left by the other test cannot
        // sign this run in.
        GduApplication.getSingleApp().setToken("");
        openShareScreen();
        Activity share = phone.current();
        phone.click("btn_upload_shared");
        agreeToUseData();
        // Waiting for the Error_ConnWeb toast, rather than a fixed time, ends the wait as soon as
        // the failure shows.
        until("upload error shown", () -> share.getString(R.string.Error_ConnWeb).equals(ShadowToast.getTextOfLatestToast()));
        // The token call must end in this error code, not 0.
        assertTrue(logged("generate_upload_token -> error 100001"));
        // The description field stays enabled after the failure, so the user can try again.
        assertTrue(phone.find("et_shared_Declare").isEnabled());
        File[] stored = new File(web.dir(), "uploads").listFiles();
        // listFiles returns null when uploads does not exist, so both null and an empty array mean
        // nothing was stored.
        assertTrue(stored == null || stored.length == 0);
    }

    /**
     * Substring match over every recent line: true on the first hit, false when none matches or
     * the log is empty.
     */
    private static boolean logged(String what) {
        for (String line : WebApiServer.recentLog()) {
            if (line.contains(what)) return true;
        }
        return false;
    }

    private void until(String what, BooleanSupplier cond) {
        // Up to 6 s of wall time; each pass idles the phone 100 ms so main-thread work runs before
        // the next check, and a timeout reports the screen dump.
        long end = System.currentTimeMillis() + 6000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + phone.screen());
            }
            phone.idle(100);
        }
    }
}
