package com.evralix.mvp_view.LoginRegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.util.MD5Util;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiRule;

/**
 * J50 login and J53 profile on the My tab, as a user does it: launcher, My tab, the "not signed in"
 * header opens login; a wrong password is refused there, the right one signs in and the My tab
 * shows the profile the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public WebApiRule web = new WebApiRule();

    @Test
    public void signInFromTheMyTabShowsTheProfile() throws Exception {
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
        d.type("et_login_pwd", "secret2");
        d.click("Rl_Login2Register_Background");
        d.idle(600);
        assertTrue("a wrong password stays on login", d.current() instanceof LoginAndRegisterActivity);
        assertEquals("", GduApplication.getSingleApp().getToken());
        // the server's code is told to the user with its own message (RonStringUtils.getErrorCodeStrRes)
        assertEquals(d.current().getString(R.string.Error_100007), ShadowToast.getTextOfLatestToast());

        d.type("et_login_pwd", "secret1");
        d.click("Rl_Login2Register_Background");
        d.idle(600);
        assertTrue(d.current() instanceof MainActivity);
        assertTrue(GduApplication.getSingleApp().getToken().length() > 0);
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
        GduApplication.getSingleApp().setToken(new JSONObject(answer).getJSONObject("data").getString("access_token"));
        // the same account signs in on another phone: the first token ends
        web.post("/api/user/login", "email", "pilot@example.com", "password", MD5Util.encrypt("secret1"));

        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2200);
        d.click("ll_mainBottom_My");
        d.idle(500);
        assertTrue(d.current() instanceof LoginAndRegisterActivity);
        assertTrue(d.current().getIntent().getBooleanExtra("LoginAnotherDevice", false));
        assertEquals("", GduApplication.getSingleApp().getToken());
    }
}
