/*
 * Exercises sign-in, a rejected token and avatar upload against the WebApiRule server, each
 * account being registered by direct posts before the app runs. A token taken from the register
 * answer can be set on GduApplication to start the app signed in. The avatar test picks the camera
 * from the profile's dialog and then feeds the capture and crop results back through Robolectric's
 * ShadowActivity. askedFor finds each of those requests in the queue of activities started for a
 * result, and the avatar check polls the profile endpoint until the uploaded name appears.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.ImageShowerActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.mvp_view.personal.PersonalDetailActivity;
import com.evralix.pro2.R;
import com.evralix.util.MD5Util;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import webapi.WebApiRule;

/**
 * Login and the profile on the My tab, as a user does it: launcher, My tab, the "not signed in"
 * header opens login; a wrong password is refused there, the right one signs in and the My tab
 * shows the profile the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public WebApiRule web = new WebApiRule();

    @Test
    public void signInFromTheMyTabShowsTheProfile() throws Exception {
        // The account exists on the server before the app starts; the password is passed through
        // MD5Util.encrypt.
        web.post("/api/user/register", "email", "pilot@example.com", "password", MD5Util.encrypt("secret1"));

        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2200);
        d.click("ll_mainBottom_My");
        d.click("tv_my_head_name");
        assertTrue(d.current() instanceof LoginAndRegisterActivity);

        d.type("et_login_email", "pilot@example.com");
        // secret2 is not the registered password, so the first attempt must be refused.
        d.type("et_login_pwd", "secret2");
        d.click("Rl_Login2Register_Background");
        d.idle(600);
        assertTrue("a wrong password stays on login", d.current() instanceof LoginAndRegisterActivity);
        // A refused login leaves the token as the empty string, not null.
        assertEquals("", GduApplication.getSingleApp().getToken());
        // the server's code is told to the user with its own message (RonStringUtils.getErrorCodeStrRes)
        assertEquals(d.current().getString(R.string.Error_100007), ShadowToast.getTextOfLatestToast());

        // Only the password field is retyped; the e-mail typed above stays in place.
        d.type("et_login_pwd", "secret1");
        d.click("Rl_Login2Register_Background");
        d.idle(600);
        assertTrue(d.current() instanceof MainActivity);
        assertTrue(GduApplication.getSingleApp().getToken().length() > 0);
        // The extra idle gives the My tab time to fetch and show the profile after the switch to
        // MainActivity.
        d.idle(400);
        assertEquals("pilot", d.text("tv_my_head_name"));
    }

    /**
     * The server answers 100001 once the user signed in elsewhere (or the token expired): the My tab's
     * profile refresh then clears the token and opens login (BaseFragment.visitHttpResult).
     */
    @Test
    public void aTokenTheServerNoLongerKnowsSendsTheUserToLogin() throws Exception {
        String answer = web.post("/api/user/register", "email", "pilot@example.com", "password", MD5Util.encrypt("secret1"));
        // The register answer's data.access_token is stored as the app's token, so the app
        // launches signed in.
        GduApplication.getSingleApp().setToken(new JSONObject(answer).getJSONObject("data").getString("access_token"));
        // the same account signs in on another phone: the first token ends
        web.post("/api/user/login", "email", "pilot@example.com", "password", MD5Util.encrypt("secret1"));

        // The reset comes after setToken, and the test relies on the token surviving it; otherwise
        // the My tab would not ask the server and login would not open with the extra checked
        // below.
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2200);
        d.click("ll_mainBottom_My");
        d.idle(500);
        assertTrue(d.current() instanceof LoginAndRegisterActivity);
        // LoginAndRegisterActivity is opened with LoginAnotherDevice true, and the token has been
        // cleared to "".
        assertTrue(d.current().getIntent().getBooleanExtra("LoginAnotherDevice", false));
        assertEquals("", GduApplication.getSingleApp().getToken());
    }

    /**
     * The avatar: the profile's head row, the camera, the crop; the picture is uploaded to the cloud
     * storage (whose zone the SDK asks over HTTPS), the profile's avatar names the stored file, and a tap on
     * the avatar shows it.
     */
    @Test
    public void aNewAvatarFromTheCameraIsStoredAndSetOnTheProfile() throws Exception {
        String answer = web.post("/api/user/register", "email", "pilot@example.com", "password", MD5Util.encrypt("secret1"));
        String token = new JSONObject(answer).getJSONObject("data").getString("access_token");
        GduApplication.getSingleApp().setToken(token);
        // External storage reports mounted for the rest of this test, before the camera is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2200);
        d.click("ll_mainBottom_My");
        d.idle(500);
        d.click("tv_my_head_name");
        Activity profile = d.current();
        assertTrue(profile instanceof PersonalDetailActivity);

        d.find("ll_persenlDetail_head").performClick();
        // The choice dialog's content view holds a layout whose first child is the ListView of
        // options.
        ViewGroup choices = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ListView list = (ListView) ((ViewGroup) choices.getChildAt(0)).getChildAt(0);
        // Position 1 is the camera entry; position 0 is used later to view the picture.
        list.performItemClick(null, 1, 1);
        // The capture result carries no data; the picture arrives only with the crop result below.
        shadowOf(profile).receiveResult(askedFor(profile, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        // The crop result hands back a 300 by 300 bitmap under the "data" extra.
        shadowOf(profile).receiveResult(askedFor(profile, "com.android.camera.action.CROP"), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        String avatar = "";
        // Polls up to 100 times, 100 ms apart, so roughly 10 s, asking the server for the profile
        // until its avatar field is non-empty.
        for (int i = 0; i < 100 && avatar.isEmpty(); i++) {
            d.idle(100);
            avatar = new JSONObject(web.post("/api/user/profile", "access_token", token))
                    .getJSONObject("data").getJSONObject("user").getString("avatar");
        }
        // The avatar name must be a file under the server's uploads folder; the assertion message
        // shows the name when it is not.
        assertTrue(avatar, new File(web.dir(), "uploads/" + avatar).isFile());

        // the avatar row now shows the new picture instead of taking another
        d.idle(300);
        d.find("ll_persenlDetail_head").performClick();
        choices = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ((ListView) ((ViewGroup) choices.getChildAt(0)).getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals(new ComponentName(profile, ImageShowerActivity.class), shadowOf(profile).getNextStartedActivityForResult().intent.getComponent());
    }

    /** The next intent started for a result with this action (the screens before asked for theirs too). */
    private static Intent askedFor(Activity a, String action) {
        // Consumes intents from the queue until one has the wanted action, discarding the rest, so
        // a later call only sees what was started after the match.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(r.intent.getAction())) return r.intent;
        }
        throw new AssertionError("nothing asked for " + action);
    }
}
