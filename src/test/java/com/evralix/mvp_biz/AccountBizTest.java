package com.evralix.mvp_biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evralix.beans.UserInfoBean;
import com.evralix.dao.UserInfoDao;
import com.evralix.mini.GduUser;
import com.evralix.mvp_biz.login2register.BindEmailBiz;
import com.evralix.mvp_biz.login2register.EmailResetBiz;
import com.evralix.mvp_biz.login2register.PhoneLoginBiz;
import com.evralix.mvp_biz.login2register.PhoneResetBiz;
import com.evralix.mvp_biz.login2register.Replace2BindMobileBiz;
import com.evralix.mvp_biz.login2register.PhoneRegisterBiz;
import com.evralix.mvp_biz.login2register.PhoneSecurityCodeBiz;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webapi.WebApiRule;
import webapi.WebApiServer;

/**
 * The account jobs through the app's own biz classes, with the web API stand-in as the server:
 * the app reaches it as the JVM's HTTP proxy, so the requests go to the address the code names
 * and never leave the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBizTest {

    @Rule
    public WebApiRule web = new WebApiRule();

    @Before
    public void signOut() {
        // Resets the app's token before each test, so a session held by an earlier test does not
        // carry into the next.
        GduApplication.getSingleApp().setToken("");
    }

    /** Runs the main looper until the async biz call has answered. */
    private static int await(AtomicInteger result) throws InterruptedException {
        // Integer.MIN_VALUE is the value each caller seeds its AtomicInteger with, so it stands
        // for no answer yet; a listener that reported it would be read as a timeout.
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            // The listeners run when the main looper is idled, so without this the result would
            // never change and the loop would run out its 15 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotEquals("no answer", Integer.MIN_VALUE, result.get());
        return result.get();
    }

    @Test
    public void registerSignInAndChangeTheProfile() throws Exception {
        // Seeded with MIN_VALUE so await can tell the listener has not yet been called.
        final AtomicInteger registered = new AtomicInteger(Integer.MIN_VALUE);
        GduUser newUser = new GduUser();
        newUser.setEmail("pilot@example.com");
        newUser.setPassword(MD5Util.encrypt("secret1"));
        newUser.setProject("3");
        newUser.setOs("1");
        newUser.setLang("en");
        newUser.setVersion("1.0");
        newUser.setInstallation_id("test-device");
        new RegisterBiz().register(newUser, new RegisterBiz.OnRegisterListener() {
            @Override
            public void onRegisterFinished(int errorCode) {
                registered.set(errorCode);
            }

            @Override
            public void onCheckEmailFinished(int errorCode) {
            }

            @Override
            public void onGetUserInfoFinished(int errorCode) {
            }
        });
        assertEquals(0, await(registered));
        // Dropped so the sign-in below has to earn a token of its own.
        GduApplication.getSingleApp().setToken("");

        // a wrong password is refused, the right one signs in and loads the profile
        assertEquals(100007, new LoginBiz().login("pilot@example.com", MD5Util.encrypt("secret2"), "1.0", "test-device"));
        final AtomicInteger signedIn = new AtomicInteger(Integer.MIN_VALUE);
        GduUser user = new GduUser();
        user.setEmail("pilot@example.com");
        // This listener overload is given the plain password, while the four-argument login calls
        // in this class are given MD5Util.encrypt of it.
        user.setPassword("secret1");
        user.setVersion("1.0");
        user.setInstallation_id("test-device");
        new LoginBiz().login(user, new LoginBiz.OnLoginListener() {
            @Override
            public void onLogin(int errorCode) {
                signedIn.set(errorCode);
            }
        });
        assertEquals(0, await(signedIn));
        String token = GduApplication.getSingleApp().getToken();
        assertTrue(token.length() > 0);
        // After sign-in the profile is also readable through the local UserInfoDao.
        assertEquals("pilot@example.com", new UserInfoDao().getUserInfoproperty("email"));

        assertEquals(0, new ChangeNickNameBiz().changeNickName("SkyPilot"));
        UserInfoBean profile = new UserInfoBean();
        // Fills the passed bean from the server, so the nickname check reads what the server
        // holds; the Dao check after it reads what the app stored.
        assertEquals(0, new MyFragBiz().getUserInfoBean(token, profile));
        assertEquals("SkyPilot", profile.nickname);
        assertEquals("pilot@example.com", profile.email);
        assertEquals("SkyPilot", new UserInfoDao().getUserInfoproperty("nickname"));
    }

    @Test
    public void phoneCodeFromTheLogRegistersAndAnOlderTokenIsRefused() throws Exception {
        String phone = "13800138000";
        assertEquals(0, new PhoneSecurityCodeBiz().sendPhoneSecurityCode("0086" + phone, "0086" + phone + "YOUR_SMS_SIGN_SALT"));
        String code = null;
        Pattern p = Pattern.compile("SMS to 0086" + phone + ": verification code (\\d{6})");
        // Every matching line overwrites code, so the last code sent to this number wins.
        for (String line : WebApiServer.recentLog()) {
            Matcher m = p.matcher(line);
            if (m.find()) code = m.group(1);
        }
        assertNotNull("code not in the log", code);
        // Any code other than the real one will do: a code of 000000 gives 111111, any other gives
        // 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // The wrong code is answered with 100003 and the right one, on the next line, with 0.
        assertEquals(100003, new PhoneRegisterBiz().register(phone, wrong, "secret1"));
        assertEquals(0, new PhoneRegisterBiz().register(phone, code, "secret1"));
        String firstToken = GduApplication.getSingleApp().getToken();

        // signing in again (another device) ends the first session: the app is sent back to login
        assertEquals(0, new PhoneLoginBiz().mobilelogin(phone, "secret1"));
        String secondToken = GduApplication.getSingleApp().getToken();
        assertNotEquals(firstToken, secondToken);
        assertEquals(100001, new MyFragBiz().getUserInfoBean(firstToken, new UserInfoBean()));
        assertEquals(0, new MyFragBiz().getUserInfoBean(secondToken, new UserInfoBean()));
    }

    /**
     * Returns the last code texted to this number, so after a second sendCode the newer code is
     * returned; mobile must carry the 0086 prefix as the log writes it.
     */
    private static String smsCode(String mobile) {
        String code = null;
        Pattern p = Pattern.compile("SMS to " + mobile + ": verification code (\\d{6})");
        for (String line : WebApiServer.recentLog()) {
            Matcher m = p.matcher(line);
            if (m.find()) code = m.group(1);
        }
        assertNotNull("code not in the log", code);
        return code;
    }

    private static void sendCode(String phone) throws Exception {
        assertEquals(0, new PhoneSecurityCodeBiz().sendPhoneSecurityCode("0086" + phone, "0086" + phone + "YOUR_SMS_SIGN_SALT"));
    }

    /** A password forgotten is reset by phone (with a texted code) or by e-mail (a new one is mailed). */
    @Test
    public void forgottenPasswordsAreResetByPhoneAndByEmail() throws Exception {
        String phone = "13900139000";
        sendCode(phone);
        // smsCode takes the prefixed number while register takes the bare one.
        assertEquals(0, new PhoneRegisterBiz().register(phone, smsCode("0086" + phone), "secret1"));

        // A fresh code for the reset, since the loop in smsCode then returns this one rather than
        // the registration's.
        sendCode(phone);
        assertEquals(100003, new PhoneResetBiz().resetMobilePsw(phone, "000000".equals(smsCode("0086" + phone)) ? "111111" : "000000", "newpass1"));
        assertEquals(0, new PhoneResetBiz().resetMobilePsw(phone, smsCode("0086" + phone), "newpass1"));
        // The old password is now refused with 100007, the new one accepted.
        assertEquals(100007, new PhoneLoginBiz().mobilelogin(phone, "secret1"));
        assertEquals(0, new PhoneLoginBiz().mobilelogin(phone, "newpass1"));

        // An address with no account is answered with 100005.
        assertEquals(100005, new EmailResetBiz().resetEmailPsw("nobody@example.com"));
        // Binds the e-mail to the phone account signed in just above, so the e-mail reset has an
        // account to find.
        assertEquals(0, new BindEmailBiz().bindEmail("pilot@example.com"));
        assertEquals(0, new EmailResetBiz().resetEmailPsw("pilot@example.com"));
        String mailed = null;
        // Captures the new password as the run of non-space characters after the text before it.
        Pattern p = Pattern.compile("mail to pilot@example.com: .*new password is (\\S+)");
        for (String line : WebApiServer.recentLog()) {
            Matcher m = p.matcher(line);
            if (m.find()) mailed = m.group(1);
        }
        assertNotNull("no mail with the new password", mailed);
        assertEquals(100007, new LoginBiz().login("pilot@example.com", MD5Util.encrypt("newpass1"), "1.0", "test-device"));
        // The mailed password signs in once passed through MD5Util.encrypt, like every other
        // four-argument login here.
        assertEquals(0, new LoginBiz().login("pilot@example.com", MD5Util.encrypt(mailed), "1.0", "test-device"));
    }

    /** The signed-in user changes the password (the old one must be right) and binds a phone with a texted code. */
    @Test
    public void changeThePasswordAndBindAPhone() throws Exception {
        // Only e-mail and password are set here; the registration still answers 0 without the
        // other fields the first test sets.
        GduUser newUser = new GduUser();
        newUser.setEmail("pilot@example.com");
        newUser.setPassword(MD5Util.encrypt("secret1"));
        final AtomicInteger registered = new AtomicInteger(Integer.MIN_VALUE);
        new RegisterBiz().register(newUser, new RegisterBiz.OnRegisterListener() {
            @Override
            public void onRegisterFinished(int errorCode) {
                registered.set(errorCode);
            }

            @Override
            public void onCheckEmailFinished(int errorCode) {
            }

            @Override
            public void onGetUserInfoFinished(int errorCode) {
            }
        });
        assertEquals(0, await(registered));

        // A wrong old password is answered with 100013 and the password stays unchanged.
        assertEquals(100013, new ChangePwdBiz().changePWD("secret9", "secret2"));
        assertEquals(0, new ChangePwdBiz().changePWD("secret1", "secret2"));
        String token = GduApplication.getSingleApp().getToken();
        // The session's token still works after the change.
        assertEquals(0, new MyFragBiz().getUserInfoBean(token, new UserInfoBean()));
        assertEquals(100007, new LoginBiz().login("pilot@example.com", MD5Util.encrypt("secret1"), "1.0", "test-device"));
        assertEquals(0, new LoginBiz().login("pilot@example.com", MD5Util.encrypt("secret2"), "1.0", "test-device"));

        // Kept with its prefix, as the bind and the profile's mobile field both use it that way.
        String phone = "0086" + "13700137000";
        assertEquals(0, new PhoneSecurityCodeBiz().sendPhoneSecurityCode(phone, phone + "YOUR_SMS_SIGN_SALT"));
        String code = smsCode(phone);
        assertEquals(100003, new Replace2BindMobileBiz().bindMobile(phone, "000000".equals(code) ? "111111" : "000000"));
        assertEquals(0, new Replace2BindMobileBiz().bindMobile(phone, code));
        UserInfoBean profile = new UserInfoBean();
        assertEquals(0, new MyFragBiz().getUserInfoBean(GduApplication.getSingleApp().getToken(), profile));
        assertEquals(phone, profile.mobile);
        // The bound number signs in without the prefix and with the changed password.
        assertEquals(0, new PhoneLoginBiz().mobilelogin("13700137000", "secret2"));
    }
}
