/*
 * Registers a new account by phone the way a user does: from the My tab to login, then register
 * and the phone page. The code the server records for the number is read back through
 * WebApiRule.lastSmsCode and typed in with a password, and the test expects MainActivity with a
 * token and the new user's name. page and type work inside one fragment's view, because these
 * pages share ids with the login screen.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.evralix.host.AppDriver;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webapi.WebApiRule;

/**
 * Registration by phone, as a user does it: My tab, login, "register", "by phone"; the code the
 * server texts (here: writes to its log) is typed in, and the new user comes back signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Rule
    public WebApiRule web = new WebApiRule();

    /**
     * Returns the view of the first fragment of the given type in the current FragmentActivity; it
     * fails the test when there is none, for example if the previous click did not switch pages.
     */
    private static View page(AppDriver d, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) d.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Sets the text on the field found inside the given page, so an id such as
     * Rl_Login2Register_Background resolves to this page, then idles 50 ms.
     */
    private static void type(AppDriver d, View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        d.idle(50);
    }

    @Test
    public void aNewUserRegistersWithTheTextedCode() throws Exception {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2200);
        d.click("ll_mainBottom_My");
        d.click("tv_my_head_name");
        d.click("tv_login_register");
        page(d, RegisterMainFragment.class).findViewById(R.id.phone_register_button).performClick();
        d.idle(200);

        View phone = page(d, PhoneRegisterFragment.class);
        type(d, phone, R.id.et_register2forget_phone_number, "13600136000");
        phone.findViewById(R.id.bt_register2forget_phone_psd_send_verification_code).performClick();
        d.idle(500);
        // The server is asked for the last code recorded for the number in its stored form; null
        // means the send key did not reach it.
        String code = WebApiRule.lastSmsCode("008613600136000");
        assertNotNull("no code was texted", code);
        type(d, phone, R.id.et_register2forget_phone_psd_receive_verification_code, code);
        type(d, phone, R.id.et_input_phone_pwd, "secret1");
        // This is the phone page's own submit area, found within the page's view rather than on
        // the login screen.
        phone.findViewById(R.id.Rl_Login2Register_Background).performClick();
        d.idle(800);

        assertTrue(d.current() instanceof MainActivity);
        assertTrue(GduApplication.getSingleApp().getToken().length() > 0);
        d.idle(300);
        // The name on the My tab is the one the server gave the new account.
        assertEquals("user6000", d.text("tv_my_head_name"));
    }
}
