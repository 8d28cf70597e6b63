/*
 * Checks that the firmware check offers only packages newer than the versions stored as installed,
 * and that flight-controller firmware advances one step of its update_array rather than jumping to
 * the newest. The test writes a catalogue and its package files into the WebApiRule folder. It
 * then stores the plan type and the installed versions in SPUtils and clears the FirmwareUpgrade
 * singleton by reflection. Last, it starts the check and runs the main looper until the listener
 * answers. The steps must go in that order: the checker has to be built after the preferences
 * exist and with this test's context.
 */
package com.evralix.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.util.SPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import webapi.WebApiRule;

/**
 * The query of the server's firmware list (/api/other/file_update through FirmwareUpgrade): the
 * installed versions the drone reported are compared with the server's; flight-controller firmware
 * is offered one step at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckJobTest {

    /**
     * The catalogue and packages the check reads are written into web.dir(); the rule is set up
     * and torn down around each test.
     */
    @Rule
    public WebApiRule web = new WebApiRule();

    @Test
    public void newerFirmwareIsListedAndTheFlightControllerGoesOneStep() throws Exception {
        // Each package's content is just its own name; the files only need to exist for the
        // catalogue's "file" entries to point at.
        for (String f : new String[]{"fly-1.15.bin", "fly-1.16.bin", "ota-12.bin"}) {
            Files.write(new File(web.dir(), f).toPath(), f.getBytes(StandardCharsets.UTF_8));
        }
        // The first entry is at 1.16 and lists two steps in update_array, 1.15 then 1.16; the
        // second is a plain entry at 12 with no steps.
        Files.write(new File(web.dir(), "updates.json").toPath(), ("{\"files\":["
                + "{\"project\":\"6\",\"type\":\"1\",\"sub_type\":\"1\",\"version\":\"1.16\",\"version_code\":\"116\",\"file\":\"fly-1.16.bin\",\"version_log\":\"FC\","
                + "\"update_array\":[{\"version\":\"1.15\",\"version_code\":\"115\",\"file\":\"fly-1.15.bin\",\"version_log\":\"step 1\"},"
                + "{\"version\":\"1.16\",\"version_code\":\"116\",\"file\":\"fly-1.16.bin\",\"version_log\":\"step 2\"}]},"
                + "{\"project\":\"6\",\"type\":\"4\",\"version\":\"12\",\"version_code\":\"12\",\"file\":\"ota-12.bin\",\"version_log\":\"System\"}]}")
                .getBytes(StandardCharsets.UTF_8));

        Context context = RuntimeEnvironment.getApplication();
        // The same plan type key is stored as the last one used and built into both version keys,
        // so the installed versions below belong to that plan type.
        int byrdT = PlanType.O2Plan_ByrdT.getKey();
        SPUtils.put(context, "user_last_plantype", byrdT);
        // The installed versions 1.14 and 11 are each one below the catalogue's, so both firmware
        // types should be offered.
        SPUtils.put(context, UpgradeUtils.getVersionKey("fly_type", byrdT, FirmwareType.FLY_FIRMWARE.getEnValue()), "1.14");
        SPUtils.put(context, UpgradeUtils.getVersionKey("fly_type", byrdT, FirmwareType.OTA_FIRMWARE.getEnValue()), "11");

        // a new process has no checker yet: one made in an earlier test keeps that test's context
        Field single = FirmwareUpgrade.class.getDeclaredField("mFirmwareUpgrade");
        // setAccessible lets the test write the field whatever its declared access; null makes
        // getInstance build a new checker with this test's context.
        single.setAccessible(true);
        single.set(null, null);
        // Results arrive through the listener, so an AtomicReference and a one-element array carry
        // them out of the anonymous class, whose captured locals must be effectively final.
        final AtomicReference<List<FirmwareUpdateBean>> got = new AtomicReference<>();
        final int[] failed = {0};
        FirmwareUpgrade.getInstance(context).checkFirmwaresVersion(new IFirmwareUpgrade.OnFirmwareUpgradeListener() {
            @Override
            public void onFirmwareGetFailed(int errorType) {
                // A non-zero error type ends the polling loop below and fails the first assertion
                // with its own message.
                failed[0] = errorType;
            }

            @Override
            public void onFirmwareGetSucceed(List<FirmwareUpdateBean> results) {
                got.set(results);
            }
        });
        // Up to 200 rounds of 20 ms, about 4 s of real time. Each round runs the main looper so
        // callbacks posted to it are delivered, and the loop ends early on a result or a failure.
        for (int i = 0; i < 200 && got.get() == null && failed[0] == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the check failed", 0, failed[0]);
        Map<Integer, String> offered = new HashMap<>();
        // The map is keyed by firmware type, so a second bean of one type would replace the first;
        // the size check then confirms exactly two types were offered.
        for (FirmwareUpdateBean b : got.get()) offered.put(b.getType(), b.getVersion());
        // 1.15 is the first step after the installed 1.14, not the catalogue's final 1.16, which
        // is the one-step rule.
        assertEquals("1.15", offered.get(FirmwareType.FLY_FIRMWARE.getKey()));
        assertEquals("12", offered.get(FirmwareType.OTA_FIRMWARE.getKey()));
        assertEquals(2, offered.size());
    }
}
