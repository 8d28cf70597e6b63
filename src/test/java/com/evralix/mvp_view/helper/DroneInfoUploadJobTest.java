/*
 * Runs DroneInfoUploadHelper against the local WebApiServer that WebApiRule provides. Each check
 * writes one reporting zone into the server's updates.json, calls initAndCheck and waits until the
 * server logs a new check_mps_send call. The test then reads the reports the server received. The
 * drone's identity, height and position come from GlobalVariable and the sender's details from
 * UserInfoDao, all set before the checks.
 */
package com.evralix.mvp_view.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.dao.UserInfoDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import webapi.WebApiRule;
import webapi.WebApiServer;

/**
 * On connect the app asks the server for the active reporting zones; a drone inside one reports
 * its position (/api/other/mps_send), a drone outside reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneInfoUploadJobTest {

    @Rule
    public WebApiRule web = new WebApiRule();

    @After
    public void disconnect() {
        // The connection state is static and the test sets it to Conn_Sucess, so it is put back
        // after each run.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
    }

    /** The zones the server knows, then the check the app makes on connect; waits for the server's answer. */
    private void checkWithZoneAt(double lat, double lon) throws Exception {
        // One zone with an 800 m radius and start_at 0 is written as JSON. The file is replaced on
        // every call, so only the latest zone exists.
        Files.write(new File(web.dir(), "updates.json").toPath(), ("{\"report_zones\":[{\"latitude\":" + lat
                + ",\"longitude\":" + lon + ",\"radius\":800,\"start_at\":0}]}").getBytes(StandardCharsets.UTF_8));
        // Counting the check calls beforehand lets the loop below tell a new check from earlier
        // ones.
        int before = checks();
        DroneInfoUploadHelper.getInstance().initAndCheck(RuntimeEnvironment.getApplication());
        // Waits up to 250 × 20 ms = 5 s for a new check in the server log. The extra 300 ms gives
        // a following report time to arrive before the caller counts reports.
        for (int i = 0; i < 250 && checks() == before; i++) Thread.sleep(20);
        Thread.sleep(300);
    }

    /**
     * Counts the lines in the server's recent log that name the check endpoint.
     */
    private static int checks() {
        int n = 0;
        for (String line : WebApiServer.recentLog()) if (line.contains("/api/other/check_mps_send")) n++;
        return n;
    }

    @Test
    public void aDroneInsideAReportingZoneReportsItsPosition() throws Exception {
        new UserInfoDao().saveUserInfo_property("email", "pilot@example.com");
        new UserInfoDao().saveUserInfo_property("nickname", "SkyPilot");
        // Connection state, serial number, height and position are all read from GlobalVariable,
        // so they are set before either check.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
        GlobalVariable.SN = "SN0001";
        GlobalVariable.height_drone = 35;

        GlobalVariable.GPS_Lat = 22.5430;
        GlobalVariable.GPS_Lon = 113.9510;

        // Worked: the zone's centre is 0.057 degrees of latitude north of the drone, over 6 km,
        // far beyond the 800 m radius.
        checkWithZoneAt(22.60, 113.95); // the zone is about 6.5 km north: the drone is outside
        assertEquals(0, web.server().reports().size());

        // Worked: 0.003 degrees of latitude is about 330 m and 0.001 degrees of longitude here
        // about 100 m, about 350 m in all, within 800 m.
        checkWithZoneAt(22.54, 113.95); // a few hundred metres from the zone's centre: inside
        // The report may come after the check's 300 ms grace, so the test waits up to 2 s more.
        for (int i = 0; i < 100 && web.server().reports().isEmpty(); i++) Thread.sleep(20);
        List<Map<String, Object>> reports = web.server().reports();
        assertEquals(1, reports.size());
        Map<String, Object> r = reports.get(0);
        assertEquals("SN0001", r.get("drone_id"));
        // The latitude 22.5430 arrives as the text "22.543", trailing zero dropped.
        assertEquals("22.543", r.get("lat"));
        assertEquals("pilot@example.com", r.get("contact"));
        assertEquals("SkyPilot", r.get("username"));
        // The height only has to start with 35, so both "35" and a decimal form such as "35.0"
        // pass.
        assertTrue(String.valueOf(r.get("height")).startsWith("35"));
    }
}
