/*
 * Runs the app's HTTP actions against a com.sun HttpServer on a free loopback port. Every handler
 * records the raw query and the form fields decoded from the request body, then answers with a
 * fixed JSON body. A Result adapter collects the start, response, raw-data and end callbacks. The
 * tests read it right after execute(false, r), so that call is expected to finish its request
 * first. POST actions reach the server through the static BasePostAction.sServerUrl set in
 * startServer, while the remote controller's action uses the host and port set through ActionUtil.
 */
package com.evralix.gduclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evralix.gduclient.action.GetUserInfoBeanAction;
import com.evralix.gduclient.action.LoginAction;
import com.evralix.gduclient.base.BasePostAction;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.util.ActionUtil;
import com.evralix.gduclient.wifi.GetWifiInfoAction;
import com.evralix.mini.GduUser;
import com.evralix.mini.InnerLoginResult;
import com.evralix.mini.UserInfoBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP actions against a local server: vendor POST actions (form fields out, the vendor's
 * JSON parsed into the mini beans) and the remote controller's /goform GET actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    private HttpServer server;
    /**
     * Cleared and refilled by every request, so it holds only the last request's fields.
     */
    private final Map<String, String> lastForm = new HashMap<>();
    private String lastQuery;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The uid comes as the JSON string "42", which the login result reads as the int 42.
        reply("/api/user/login", "{\"error\":0,\"data\":{\"access_token\":\"tok123\",\"uid\":\"42\"}}");
        reply("/api/user/profile", "{\"error\":0,\"data\":{\"user\":{\"email\":\"a@b.c\",\"mobile\":\"1\","
                + "\"avatar\":\"http://img/x.png\",\"sex\":\"1\",\"nickname\":\"Nick\",\"country\":\"CN\","
                + "\"published_num\":\"3\",\"collect_num\":\"5\",\"is_validate_email\":\"2\"}}}");
        // The result value is itself JSON held in a string, so its quotes are escaped twice: once
        // for Java and once for the outer JSON.
        reply("/goform/WifiScan", "{\"result\":\"{\\\"wifi\\\":[\\\"RC_1\\\"],\\\"signal\\\":[\\\"-40\\\"]}\"}");
        server.start();
        // Set after start(), once the picked port is known; the field is static, so every action
        // in the JVM uses this server.
        BasePostAction.sServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void reply(String path, final String body) {
        server.createContext(path, exchange -> {
            // The raw query, still URL-encoded; GET actions carry their parameters there.
            lastQuery = exchange.getRequestURI().getRawQuery();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) buf.write(b, 0, n);
            lastForm.clear();
            // Parsed as a form body: split on &, then on the first = only, so a value may contain
            // =; a field with no = maps to "". For example "email=a%40b&x" gives email → a@b and x
            // → "".
            for (String kv : buf.toString("UTF-8").split("&")) {
                if (kv.isEmpty()) continue;
                String[] p = kv.split("=", 2);
                lastForm.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent before the body, so the client gets a Content-Length.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            // Closing the response body ends the exchange.
            os.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Result extends ActionHandler.ActionAdapter {
        /**
         * MIN_VALUE stays when no response callback ran, and cannot be mistaken for 0 or a likely
         * failure code.
         */
        int code = Integer.MIN_VALUE;
        Serializable data;
        Serializable raw;
        boolean started, ended;

        @Override
        public void doActionStart() {
            started = true;
        }

        @Override
        public void doActionResponse(int succeedCode, Serializable serializable) {
            code = succeedCode;
            data = serializable;
        }

        @Override
        public void doActionRawData(Serializable serializable) {
            raw = serializable;
        }

        @Override
        public void doActionEnd() {
            ended = true;
        }
    }

    @Test
    public void loginPostsTheUserAndReturnsTokenAndUid() {
        GduUser user = new GduUser();
        user.setEmail("a@b.c");
        user.setPassword("md5pw");
        // Project, OS, version and installation id are sent with the login; the test checks only
        // email, password and installation_id in the form.
        user.setProject("3");
        user.setOs("1");
        user.setVersion("1.0");
        user.setInstallation_id("dev");
        Result r = new Result();
        new LoginAction("/api/user/login", user).execute(false, r);

        assertTrue(r.started && r.ended);
        assertEquals(0, r.code);
        InnerLoginResult login = (InnerLoginResult) r.data;
        assertEquals("tok123", login.getAccess_token());
        // The string uid from the JSON reads back as the int 42.
        assertEquals(42, login.getUid());
        assertEquals("a@b.c", lastForm.get("email"));
        assertEquals("md5pw", lastForm.get("password"));
        assertEquals("dev", lastForm.get("installation_id"));
    }

    @Test
    public void profileIsReadIntoTheUserBean() {
        Result r = new Result();
        new GetUserInfoBeanAction("/api/user/profile", "tok123").execute(false, r);

        assertEquals(0, r.code);
        assertEquals("tok123", lastForm.get("access_token"));
        UserInfoBean user = (UserInfoBean) r.data;
        assertEquals("a@b.c", user.getEmail());
        assertEquals("Nick", user.getNickname());
        // The getters do not follow the JSON names: country is read by getCodeCountry, and
        // published_num, "3", by both getProductNum and getMyProductNum.
        assertEquals("CN", user.getCodeCountry());
        assertEquals("3", user.getProductNum());
        assertEquals("3", user.getMyProductNum());
        assertEquals("5", user.getCollectNum());
        // The JSON string "2" reads back as the int 2.
        assertEquals(2, user.getIs_validate_email());
    }

    @Test
    public void remoteControllerActionGoesToTheAddressSetAndReturnsTheRawJson() {
        // The controller's actions take their address from ActionUtil, not from sServerUrl, so the
        // test points that at this server too.
        ActionUtil.setUrlAndPort("127.0.0.1", server.getAddress().getPort());
        Result r = new Result();
        new GetWifiInfoAction().execute(false, r);

        assertEquals(0, r.code);
        assertNotNull(r.data);
        // The raw JSON string is passed on as the response data, so its network name is found
        // inside it.
        assertTrue(r.data.toString().contains("RC_1"));
    }

    @Test
    public void unreachableServerGivesAFailureCode() {
        // With the server stopped the connection cannot succeed; the action must still report a
        // non-zero code and call doActionEnd.
        server.stop(0);
        Result r = new Result();
        new GetUserInfoBeanAction("/api/user/profile", "tok").execute(false, r);
        assertTrue(r.code != 0);
        assertTrue(r.ended);
    }
}
