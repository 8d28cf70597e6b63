package webapi;

import com.evralix.config.WebUrlConfig;
import com.evralix.gduclient.base.BasePostAction;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test rule: runs the web API stand-in on a free port with a fresh folder and makes it the JVM's
 * HTTP and HTTPS proxy for the test (the app's requests go to the addresses the code names and
 * reach it), then puts the proxy settings back. Its TLS key is the trust store that surefire's
 * argLine names, which the build makes (tools/android-prep.sh).
 */
public class WebApiRule extends ExternalResource {

    private WebApiServer server;
    private File dir;
    private int port;
    private final Map<String, String> saved = new HashMap<>();
    private final long tokenTtlMs;

    public WebApiRule() {
        this(3600 * 1000L);
    }

    public WebApiRule(long tokenTtlMs) {
        this.tokenTtlMs = tokenTtlMs;
    }

    @Override
    protected void before() throws Throwable {
        System.setProperty("javax.net.ssl.keyStore", System.getProperty("javax.net.ssl.trustStore"));
        System.setProperty("javax.net.ssl.keyStorePassword", System.getProperty("javax.net.ssl.trustStorePassword"));
        dir = Files.createTempDirectory("webapi").toFile();
        server = new WebApiServer(0, dir, tokenTtlMs);
        port = server.start();
        for (String scheme : new String[] {"http", "https"}) {
            set(scheme + ".proxyHost", "127.0.0.1");
            set(scheme + ".proxyPort", String.valueOf(port));
        }
        // the vendor actions post to this static; another test class may have pointed it elsewhere
        BasePostAction.sServerUrl = WebUrlConfig.BASEURL;
    }

    @Override
    protected void after() {
        server.stop();
        saved.forEach(WebApiRule::restore);
    }

    private void set(String key, String value) {
        saved.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    public WebApiServer server() {
        return server;
    }

    /** The stand-in's folder: updates.json and the update files go here. */
    public File dir() {
        return dir;
    }

    /** Posts a form straight to the stand-in (as a second client would) and returns the answer body. */
    public String post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The last verification code the stand-in "texted" to the number (written to its log). */
    public static String lastSmsCode(String mobile) {
        String code = null;
        Pattern p = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": verification code (\\d{6})");
        for (String line : WebApiServer.recentLog()) {
            Matcher m = p.matcher(line);
            if (m.find()) code = m.group(1);
        }
        return code;
    }

    public List<Map<String, Object>> feedback() {
        return server.feedback();
    }
}
