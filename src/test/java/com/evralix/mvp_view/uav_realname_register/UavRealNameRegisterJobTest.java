package com.evralix.mvp_view.uav_realname_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CAAC real-name registration. The device screen's helper decides whether to ask the CAAC
 * service about the connected drone's SN (only in China, outdoors, with GPS and network, not on the
 * drone's own Wi-Fi link); the service is HTTPS and out of reach here, so the query fails as without
 * network and no prompt follows. From the prompt the user goes through the UAV page to phone
 * verification (SMS code, read from the log) and the real-name form, whose local rules
 * (AccountValidatorUtil, the province/city picker from assets/city/province.json) hold before the
 * CAAC submit starts.
 */
@RunWith(RobolectricTestRunner.class)
public class UavRealNameRegisterJobTest {

    private final AppDriver phone = new AppDriver();

    @Before
    public void setUp() {
        ShadowLog.clear();
        phone.surroundings("HOME", 39.9042, 116.4074);
        phone.launch();
        phone.idle(2600);
        assertTrue(phone.current() instanceof MainActivity);
        GlobalVariable.SN = "SN0012345678";
        GlobalVariable.droneIsIndoor = false;
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_NONE;
        UavStaticVar.SN_IS_REGISTER = false;
        UavStaticVar.isCN = false;
        UavStaticVar.UASID = null;
    }

    @Test
    public void theSnQueryRunsOnlyInChinaOffTheDroneWifiAndFailsWithoutTheService() {
        DeviceFragmentUAVRegisterHelper helper = new DeviceFragmentUAVRegisterHelper(phone.current());
        assertFalse("outside China", helper.isQueryUAVCode());
        assertFalse(helper.isBeginRegistered);

        UavStaticVar.isCN = true;
        GlobalVariable.droneIsIndoor = true;
        assertFalse("indoors", helper.isQueryUAVCode());
        GlobalVariable.droneIsIndoor = false;
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
        assertFalse("on the drone's Wi-Fi", helper.isQueryUAVCode());
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_NONE;
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        UavStaticVar.SN_IS_REGISTER = true;
        assertFalse("already registered", helper.isQueryUAVCode());
        UavStaticVar.SN_IS_REGISTER = false;

        assertTrue(helper.isQueryUAVCode());
        assertTrue(helper.isBeginRegistered);
        // the CAAC query fails (HTTPS, no network here): the loading dialog closes, no UAS id, no prompt
        phone.idle(1500);
        assertNull(UavStaticVar.UASID);
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last == null || !last.isShowing());
    }

    @Test
    public void promptLeadsThroughPhoneVerificationToTheRealNameForm() {
        DeviceFragmentUAVRegisterHelper helper = new DeviceFragmentUAVRegisterHelper(phone.current());
        helper.uavRealNameRegisterDialog();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.general_positive).performClick();
        phone.idle(200);
        assertTrue(phone.current() instanceof RegisterUavInfoActivity);
        assertFalse("no phone yet: nothing to send to", phone.find("tv_register_realname_send_verifyCode").isEnabled());
        // a purpose, a phone and its code complete the drone's form
        phone.click("Rb_register_drone_01");
        phone.type("et_register_realname_input_phone", "13800138000");
        phone.type("et_register_realname_receive_verifyCode", "1234");
        assertTrue(phone.find("tv_drone_register_confirm").isEnabled());

        // already registered with CAAC as a person: verify the phone first
        phone.click("tv_is_caac_register_realname");
        assertTrue(phone.current() instanceof PhoneVerifyActivity);
        phone.type("et_register_realname_input_phone", "1234567");
        assertFalse(phone.find("tv_register_realname_send_verifyCode").isEnabled());
        phone.type("et_register_realname_input_phone", "13800138000");
        assertTrue(phone.find("tv_register_realname_send_verifyCode").isEnabled());
        phone.click("tv_register_realname_send_verifyCode");
        until("code sent", () -> smsCode("13800138000") != null);
        phone.type("et_register_realname_receive_verifyCode", "0000".equals(smsCode("13800138000")) ? "1111" : "0000");
        phone.click("tv_confirm_verify_phone_nunmber");
        phone.idle(300);
        assertTrue("a wrong code stays", phone.current() instanceof PhoneVerifyActivity);
        String wrong = phone.current().getString(R.string.Error_100003);
        until("the user is told", () -> ShadowToast.showedToast(wrong));
        assertFalse("the send key counts down", phone.find("tv_register_realname_send_verifyCode").isEnabled());
        String code = smsCode("13800138000");
        phone.type("et_register_realname_receive_verifyCode", code);
        phone.click("tv_confirm_verify_phone_nunmber");
        until("real-name form", () -> phone.current() instanceof RegisterRealInfoActivity);
        Activity form = phone.current();
        assertEquals("13800138000", phone.text("et_register_realname_input_02"));

        // the form's rules
        phone.type("et_register_realname_input_01", "pilot_01");
        phone.type("et_register_realname_input_03", "Li Lei");
        pick("ll_select_user_sex", 0);
        assertEquals(form.getString(R.string.Sex_boy), phone.text("tv_register_realname_input_04"));
        pick("ll_select_user_ID_type", 0);
        phone.type("et_register_realname_input_06", "11010519491231002Y");
        phone.type("et_register_realname_input_07", "pilot@example.com");
        phone.type("et_register_realname_input_09", "1 Main Street");
        phone.click("tv_confirm_register_personinfo");
        assertEquals("empty address", form.getString(R.string.Toast_Uav_register_userinfo), ShadowToast.getTextOfLatestToast());

        // the address from the province/city picker: first province, city and district
        phone.click("ll_select_user_address");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        confirmOf(picker).performClick();
        phone.idle(100);
        assertEquals("北京市/北京市/东城区", phone.text("tv_register_realname_input_08"));

        phone.click("tv_confirm_register_personinfo");
        assertEquals("a bad ID check digit", form.getString(R.string.Lable_Uav_register_userinfo_error_IDCard),
                ShadowToast.getTextOfLatestToast());
        phone.type("et_register_realname_input_06", "11010519491231002X");
        phone.type("et_register_realname_input_07", "pilot@example");
        phone.click("tv_confirm_register_personinfo");
        assertEquals(form.getString(R.string.Error_100002), ShadowToast.getTextOfLatestToast());

        phone.type("et_register_realname_input_07", "pilot@example.com");
        // all rules pass: the CAAC submit starts (its loading dialog shows). It then fails without
        // the service and toasts the server's message, which is null then (an empty toast on a
        // phone; Robolectric's toast shadow cannot take null), so the test stops here.
        int toasts = ShadowToast.shownToastCount();
        phone.find("tv_confirm_register_personinfo").performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(phone.current() instanceof RegisterRealInfoActivity);
        // the loading dialog is a static of DialogUtils: leave none for the next test
        DialogUtils.cancelLoadDialog();
    }

    /** Taps the row and picks an entry in the list dialog it opens. */
    private void pick(String row, int position) {
        phone.click(row);
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull(list);
        list.performItemClick(list.getChildAt(position), position, position);
        phone.idle(100);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static View confirmOf(Dialog picker) {
        View root = picker.findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) ((ViewGroup) root).getChildAt(0);
        return content.getChildAt(0);
    }

    private static String smsCode(String number) {
        String code = null;
        Pattern p = Pattern.compile("verification code for \\+86 " + number + ": (\\d{4})");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            Matcher m = p.matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        return code;
    }

    private void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + phone.screen());
            }
            phone.idle(100);
        }
    }
}
