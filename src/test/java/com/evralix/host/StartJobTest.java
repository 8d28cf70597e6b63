/*
 * Drives a fresh launch through AppDriver and checks the boot path and the main tab bar. The
 * launch first lands on SplashActivity in normal-boot mode. After 2.5 s of idle time the app has
 * moved on to MainActivity with the Wi-Fi connection server created, and the Device tab shows the
 * disconnected state. Clicking the three bottom-bar entries then swaps which fragment is visible
 * in the main container.
 */
package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.SplashActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.mvp_view.mainActivity.MultiMediaFragment;
import com.evralix.mvp_view.mainActivity.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boot and the main shell: the launcher start reaches MainActivity's Device tab; the tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /** The tab fragment the user sees: added to the main container and not hidden. */
    private static Fragment shown(FragmentActivity a) {
        // Walks every fragment the support manager holds and keeps the one that is visible in the
        // main container. Hidden fragments and those in other containers are skipped, and null
        // comes back if none is shown.
        Fragment seen = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == com.evralix.pro2.R.id.fragment_main) {
                // A second visible fragment in the container would mean a tab was shown without
                // the previous one being hidden, so that fails here instead of quietly returning
                // the last match.
                assertTrue("one tab at a time", seen == null);
                seen = f;
            }
        }
        return seen;
    }

    @Test
    public void launcherReachesTheDeviceTabAndTheTabsSwitch() {
        AppDriver phone = new AppDriver();
        phone.surroundings("HomeNetwork", 22.5431, 113.9480);
        assertTrue(phone.launch() instanceof SplashActivity);
        assertTrue(GlobalVariable.isNormalBoot);
        phone.idle(2500);

        assertTrue(phone.current() instanceof MainActivity);
        assertNotNull("SplashActivity.init ran", GduApplication.getSingleApp().getWifiConnServer());
        MainActivity main = (MainActivity) phone.current();
        assertTrue(shown(main) instanceof DeviceFragment);
        // The label is read right after boot with no drone reachable, so the disconnected text is
        // expected.
        assertEquals("Not connected", phone.text("tv_deviceFrag_connState"));

        phone.click("ll_mainBottom_Media");
        assertTrue(shown(main) instanceof MultiMediaFragment);
        phone.click("ll_mainBottom_My");
        assertTrue(shown(main) instanceof MyFragment);
        phone.click("ll_mainBottom_Device");
        assertTrue(shown(main) instanceof DeviceFragment);
    }
}
