/*
 * Drives the app settings screen the way a user reaches it: a fresh launch, the My tab, then the
 * settings icon, using AppDriver and the WebApiRule server. One test signs in and puts a 200 KB
 * file in the cache directory. It checks the size label before and after clearing the cache, then
 * logs out and checks that the My tab shows the signed-out name. The other puts a newer APK and
 * updates.json in the server's folder and makes sure the manifest meta-data names the expected
 * channel. It then follows the update offer to the download and opens the installer screen from
 * the notification.
 */
package com.evralix.mvp_view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.TextView;
import android.os.Environment;
import android.view.View;

import com.evralix._enum.GduChannel;
import com.evralix.config.GduConfig;
import com.evralix.host.AppDriver;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_biz.LoginBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.mvp_view.UpgradeAppActivity;
import com.evralix.util.MD5Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import webapi.WebApiRule;

/**
 * App settings (cache clear, logout) and the app's self-update (check, download), reached
 * as a user does: launcher, My tab, the settings icon.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSetJobTest {

    @Rule
    public WebApiRule web = new WebApiRule();

    private AppDriver openSettings() {
        FreshStart.reset();
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2200);
        // an update offered at the start covers the tab: not now
        if (d.windows().size() > 1) d.click("general_negative");
        d.click("ll_mainBottom_My");
        d.click("iv_my_head_set");
        d.idle(300);
        assertTrue(d.current() instanceof AppSetActivity);
        return d;
    }

    /**
     * Dialog buttons live in the dialog's own view tree, not the activity's, so they are looked up
     * in the latest dialog. The idle afterwards lets the click's effects run.
     */
    private static void clickInLatestDialog(AppDriver d, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View v = dialog.findViewById(id);
        assertNotNull("no button in the dialog", v);
        v.performClick();
        d.idle(300);
    }

    @Test
    public void clearTheCacheThenLogOut() throws Exception {
        // The account is created directly on the server, and LoginBiz then signs in so the
        // settings screen starts with a token.
        web.post("/api/user/register", "email", "pilot@example.com", "password", MD5Util.encrypt("secret1"));
        assertEquals(0, new LoginBiz().login("pilot@example.com", MD5Util.encrypt("secret1"), "1.0", "test-device"));
        File cached = new File(GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName, "manual.pdf");
        cached.getParentFile().mkdirs();
        // 200 * 1024 = 204800 bytes, about 0.195 of 1048576, which the label shows as 0.2M.
        Files.write(cached.toPath(), new byte[200 * 1024]);

        AppDriver d = openSettings();
        assertEquals("0.2M", d.text("tv_cacheSize"));
        d.click("ll_appset_clearCache");
        clickInLatestDialog(d, R.id.dialog_btn_sure);
        assertFalse(cached.exists());
        assertEquals("0.0M", d.text("tv_cacheSize"));

        d.click("tv_loginOut");
        clickInLatestDialog(d, R.id.dialog_btn_sure);
        // Logging out returns to MainActivity with an empty token, and the My tab header shows the
        // no-login label.
        assertTrue(d.current() instanceof MainActivity);
        assertEquals("", GduApplication.getSingleApp().getToken());
        assertEquals(d.current().getString(R.string.Label_noLogin), d.text("tv_my_head_name"));
    }

    @Test
    public void aNewerAppIsOfferedAndDownloaded() throws Exception {
        byte[] apk = "a newer app".getBytes(StandardCharsets.UTF_8);
        // The name matches the "file" field of updates.json. Version 9.0 with code 90 is expected
        // to be newer than the app under test.
        Files.write(new File(web.dir(), "app-9.0.apk").toPath(), apk);
        Files.write(new File(web.dir(), "updates.json").toPath(), ("{\"app\":[{\"project\":\"6\",\"type\":\"1\","
                + "\"version\":\"9.0\",\"version_code\":\"90\",\"file\":\"app-9.0.apk\",\"version_log\":\"Faster maps\"}]}")
                .getBytes(StandardCharsets.UTF_8));

        // the update check runs only for the channel the manifest's GDU_API_KEY names (GduChannelCheck)
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // The package may come without meta-data. The key is added only when missing, so a value
        // from the manifest is kept.
        if (info.metaData == null) info.metaData = new Bundle();
        if (!info.metaData.containsKey("GDU_API_KEY")) info.metaData.putString("GDU_API_KEY", GduChannel.GDU_FLIGHT_GDU.getValue());

        AppDriver d = openSettings();
        d.idle(500);
        // The marker next to the update entry is visible only once the check has found the newer
        // version.
        assertEquals(View.VISIBLE, d.find("iv_updataApp_point").getVisibility());
        d.click("ll_updata_app_layout");
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.general_center_content);
        assertNotNull("no update offered", offer);
        assertTrue(offer.getText().toString().contains("V9.0"));
        clickInLatestDialog(d, R.id.general_positive);

        // the phone runs DownloadAppServer; its notification, tapped when done, opens the installer screen
        File got = new File(Environment.getExternalStorageDirectory() + "/gdu/", "app-9.0.apk");
        // Polls up to 40 times, idling 50 ms each, until the file has the full length; its bytes
        // must then match the ones the server holds.
        for (int i = 0; i < 40 && !(got.isFile() && got.length() == apk.length); i++) d.idle(50);
        assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
        d.idle(300);
        // The download's notification is taken as the first one, and tapping it must open
        // UpgradeAppActivity showing the new version.
        d.tapNotification(0);
        assertTrue(d.current() instanceof UpgradeAppActivity);
        assertEquals("V9.0", d.text("tv_NewVersion"));
    }
}
