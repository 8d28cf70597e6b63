package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.PlaneSetActivity;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.live.view.LiveBackMusicView;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * Live video, the platform and its sign-in, then the stream: on the flight screen with the drone connected, the
 * settings' camera tab opens the live chooser. A custom RTMP address typed there comes back to the
 * flight screen (main_jump_type 5), which starts the live through LiveHelper and the RTMP sender;
 * the RTMP client here cannot connect, so the live panel shows the connection failure and offers
 * to reconnect; a background music track chosen in the live settings plays. The Tencent push goes through TxLiveHelper and fails the same way. A platform (Weibo) goes through its sign-in, which the SDK refuses here: the login
 * panel stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private AppDriver phone;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn(WifiConnConfig.port_drone, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        FreshStart.reset();
        phone = new AppDriver();
        phone.surroundings("GDU_O2_A_0001", 22.5431, 113.9480);
        UavStaticVar.isOpenVideoLive = false;
    }

    @After
    public void tearDown() {
        GduApplication app = GduApplication.getSingleApp();
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    /** Launcher → Start flight → settings → camera tab → live: the chooser is up. */
    private ViewGroup openLiveChooser() {
        phone.launch();
        phone.idle(2500);
        assertTrue(phone.current() instanceof MainActivity);
        Activity main = phone.current();
        until("drone connected", () -> main.getString(R.string.BirdTConn).equals(phone.text("tv_deviceFrag_connState"))
                || main.getString(R.string.DeviceConn_WIFI).equals(phone.text("tv_deviceFrag_connState")));
        phone.click("btn_device_begin");
        assertTrue(phone.current() instanceof ZorroRealControlActivity);
        phone.click("iv_zorroRealcontrol_set");
        assertTrue(phone.current() instanceof PlaneSetActivity);
        phone.click("rl_set_camera");
        phone.click("video_live_layout");
        View chooser = phone.find("live_choose_view");
        assertEquals(View.VISIBLE, chooser.getVisibility());
        return (ViewGroup) chooser;
    }

    @Test
    public void customRtmpAddressStartsTheLiveAndTheFailedConnectionIsShown() throws Exception {
        ViewGroup chooser = openLiveChooser();
        ViewGroup choose = (ViewGroup) chooser.getChildAt(0);
        phone.click("RTMP");
        ViewGroup urlRow = (ViewGroup) choose.getChildAt(3);
        assertEquals(View.VISIBLE, urlRow.getVisibility());
        EditText url = (EditText) urlRow.getChildAt(0);
        url.setText("http://example.invalid/live");
        urlRow.getChildAt(1).performClick();
        phone.idle(100);
        assertTrue("not an rtmp:// address: stays", phone.current() instanceof PlaneSetActivity);

        url.setText("rtmp://127.0.0.1:1935/live/drone");
        urlRow.getChildAt(1).performClick();
        phone.idle(300);
        assertConnectionFailureShown();

        // the live settings: the first track chosen plays (its list is past the screen's edge here)
        phone.click("live_signal_imageview");
        AdapterView<?> tracks = (AdapterView<?>) ((ViewGroup) phone.find("live_back_music_name")).getChildAt(0);
        tracks.performItemClick(tracks.getChildAt(1), 1, 1);
        phone.idle(300);
        Field playing = LiveBackMusicView.class.getDeclaredField("mIsPlaying");
        playing.setAccessible(true);
        assertTrue("the track plays", playing.getBoolean(phone.find("live_back_music_view")));
    }

    /** The Tencent push (screen capture) takes a typed address too; its pusher cannot connect here. */
    @Test
    public void tencentPushStartsTheLiveAndTheFailedConnectionIsShown() {
        openLiveChooser();
        // the Tencent choice shows the page title's text: the tap goes to the one a finger can tap
        phone.click(phone.app().getString(R.string.Label_Live_Tx_VideoLive));
        // no address: the field's error popup repeats its hint; the typing still goes to the field
        phone.click("OK");
        phone.type("rtmp://", "rtmp://127.0.0.1:1935/live/screen");
        phone.click("OK");
        phone.idle(300);
        assertConnectionFailureShown();
        assertEquals("the Tencent push has no music/microphone meter", View.GONE, phone.find("live_audio_view").getVisibility());
    }

    private void assertConnectionFailureShown() {
        assertTrue(phone.current() instanceof ZorroRealControlActivity);
        Activity zrc = phone.current();
        assertEquals(View.VISIBLE, phone.find("live_info_layout").getVisibility());
        until("connection failure shown", () -> zrc.getString(R.string.Label_Connect_Failed).equals(phone.text("live_status_textview")));
        assertEquals(zrc.getString(R.string.Label_Reconnect), phone.text("live_operate_textview"));
    }

    @Test
    public void weiboSignInIsRefusedAndTheLoginPanelStays() {
        ViewGroup chooser = openLiveChooser();
        ViewGroup choose = (ViewGroup) chooser.getChildAt(0);
        phone.click(phone.app().getString(R.string.login_weibo));
        phone.idle(100);
        assertEquals(View.GONE, choose.getVisibility());
        assertEquals(View.VISIBLE, phone.find("login_layout").getVisibility());
        phone.click("obtain_token_via_signature");
        phone.idle(300);
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) refused |= item.msg.contains("onAuthFailed");
        assertTrue("the sign-in answered with a failure", refused);
        assertEquals(View.VISIBLE, phone.find("login_layout").getVisibility());
        assertEquals(View.GONE, phone.find("start_live_layout").getVisibility());
        assertTrue(phone.current() instanceof PlaneSetActivity);
    }

    private void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 6000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + phone.screen());
            }
            phone.idle(100);
        }
    }
}
