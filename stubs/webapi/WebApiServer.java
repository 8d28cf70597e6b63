/*
 * Stand-in for the vendor's web API (working replacement): WebUrlConfig.BASEURL + /api/..., which
 * can't be had. A small HTTP server (the JDK's com.sun.net.httpserver) that does the work the app
 * asks of it, with its state in memory while it runs: accounts, sessions, phone codes, profile,
 * feedback (Accounts), flight logs and topics (Content), update checks, downloads, upload tokens
 * and the cloud storage's upload API (Files); and plain stand-ins for the weather API and the drone
 * registration service the app also calls (Outside).
 *
 * The app reaches it as an HTTP proxy: start the JVM with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=N. Requests then arrive with the absolute URI of the host the code names, and
 * are routed by path (and method, where the storage's upload API and the file hosts share "/").
 * It listens on 127.0.0.1 only. HTTPS passes too (https.proxyHost/Port): it answers CONNECT and
 * serves the tunnel over TLS with the key in the key store that javax.net.ssl.keyStore and
 * keyStorePassword name (made with keytool by tools/start.sh and the tests, whose JVM trusts it
 * through javax.net.ssl.trustStore); the requests inside are routed the same way.
 *
 * Usage: java [-Djavax.net.ssl.keyStore=FILE -Djavax.net.ssl.keyStorePassword=P] -cp CLASSES
 *        webapi.WebApiServer --port N --dir DIR [--token-ttl SECONDS] [--controller-web HOST:PORT]
 * --controller-web hands the remote controller's web pages (/goform/*) to its stand-in there.
 * DIR holds updates.json (see Files), the update files, and the uploads (DIR/uploads).
 * Every answer of /api/... is {"error":code,"msg":..,"data":..}; 0 is success, 100001 an unknown or
 * expired access_token (the app clears it and opens login).
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class WebApiServer {

    // result codes ("error"), as the app's messages for them read (RonStringUtils.getErrorCodeStrRes)
    static final int OK = 0;
    static final int TOKEN_INVALID = 100001;
    static final int BAD_EMAIL = 100002;
    static final int CODE_WRONG = 100003;
    static final int CODE_EXPIRED = 100004;
    static final int NO_ACCOUNT = 100005;
    static final int NO_ACCOUNT_NAME = 100006;
    static final int WRONG_PASSWORD = 100007;
    static final int EMAIL_TAKEN = 100008;
    static final int MOBILE_TAKEN = 100009;
    static final int BAD_MOBILE = 100010;
    static final int OLD_PASSWORD_WRONG = 100013;
    static final int CODE_TOO_OFTEN = 100015;
    static final int NICKNAME_TAKEN = 100016;
    static final int RECORD_MISSING = 100021;
    static final int DELETE_FAILED = 100023;
    static final int TOPIC_MISSING = 100024;
    static final int ALREADY_LIKED = 100027;
    static final int NO_UPDATE = 100035;
    static final int BAD_PARAMS = 100038;
    static final int BAD_SIGN = 100039;
    static final int EMAIL_NOT_BOUND = 100065;
    static final int EMAIL_BOUND_TO_OTHER = 100066;
    static final int MOBILE_BOUND_TO_OTHER = 100067;
    static final int TOO_MANY_TRIES = 100068;

    private static final long DEFAULT_TOKEN_TTL_S = 7L * 24 * 3600;
    private static final int LOG_KEEP = 500;
    private static final List<String> recentLog = new ArrayList<>();

    private final int port;
    private final File dir;
    private final Object lock = new Object();
    private final Accounts accounts;
    private final Content content;
    private final Files files;
    private final Outside outside = new Outside();
    /** host:port of the remote controller stand-in's web pages (/goform/*), null when none. */
    String controllerWeb;
    private HttpServer server;
    private ServerSocket proxy;
    private SSLContext tls;
    private ExecutorService executor;

    /**
     * @param port       port on 127.0.0.1; 0 picks a free one (see start)
     * @param dir        update files and index, uploads
     * @param tokenTtlMs how long an access_token stays valid
     */
    public WebApiServer(int port, File dir, long tokenTtlMs) {
        this.port = port;
        this.dir = dir;
        this.accounts = new Accounts(tokenTtlMs);
        this.content = new Content(accounts);
        this.accounts.content = content;
        this.files = new Files(dir, accounts);
    }

    public static void main(String[] args) throws IOException {
        int port = -1;
        String dir = null;
        long ttl = DEFAULT_TOKEN_TTL_S;
        String controller = null;
        for (int k = 0; k < args.length; k++) {
            String a = args[k];
            String v = k + 1 < args.length ? args[k + 1] : null;
            if (a.equals("--port") && v != null) {
                port = Integer.parseInt(v);
                k++;
            } else if (a.equals("--dir") && v != null) {
                dir = v;
                k++;
            } else if (a.equals("--token-ttl") && v != null) {
                ttl = Long.parseLong(v);
                k++;
            } else if (a.equals("--controller-web") && v != null) {
                controller = v;
                k++;
            } else {
                dir = null;
                break;
            }
        }
        if (port < 0 || dir == null) {
            System.err.println("usage: java -cp CLASSES webapi.WebApiServer --port N --dir DIR [--token-ttl SECONDS] [--controller-web HOST:PORT]");
            System.exit(2);
        }
        File d = new File(dir);
        if (!d.isDirectory() && !d.mkdirs()) {
            System.err.println("cannot make " + d);
            System.exit(2);
        }
        WebApiServer server = new WebApiServer(port, d, ttl * 1000);
        server.controllerWeb = controller;
        server.start();
    }

    /** Starts listening; returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        tls = tls();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    executor.execute(() -> connection(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        int p = proxy.getLocalPort();
        log("web API stand-in listening on 127.0.0.1:" + p + " (use it as the HTTP and HTTPS proxy), files in " + dir.getAbsolutePath());
        return p;
    }

    public void stop() {
        try {
            if (proxy != null) proxy.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The key store named by javax.net.ssl.keyStore for the tunnels' TLS; none without it. */
    private static SSLContext tls() throws IOException {
        String store = System.getProperty("javax.net.ssl.keyStore");
        if (store == null) return null;
        try {
            char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(store), password), password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * One connection to the proxy port, passed on to the HTTP server: a plain request as it is; a
     * CONNECT is answered, and the tunnel's TLS is ended here so that its requests pass in plain.
     */
    private void connection(Socket client) {
        try (Socket plain = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = plain.getInputStream();
            OutputStream out = plain.getOutputStream();
            String first = line(in);
            if (first.startsWith("CONNECT ")) {
                while (!line(in).isEmpty()) {
                    // the CONNECT's headers
                }
                if (tls == null) throw new IOException("no key store for " + first);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                tunnel.setUseClientMode(false);
                in = tunnel.getInputStream();
                out = tunnel.getOutputStream();
            } else {
                target.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            OutputStream back = out;
            executor.execute(() -> {
                try (plain) {
                    target.getInputStream().transferTo(back);
                } catch (IOException e) {
                    // either side closed
                }
            });
            in.transferTo(target.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** Feedback received so far: maps with email, suggestion, project, os, version, created_at. */
    public List<Map<String, Object>> feedback() {
        synchronized (lock) {
            return accounts.feedback();
        }
    }

    /** Position reports (/api/other/mps_send) received so far: the form fields the app sent. */
    public List<Map<String, Object>> reports() {
        synchronized (lock) {
            return files.reports();
        }
    }

    /** The last lines written to the log (stdout), oldest first. */
    public static List<String> recentLog() {
        synchronized (recentLog) {
            return new ArrayList<>(recentLog);
        }
    }

    static void log(String line) {
        String stamped = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date()) + " [webapi] " + line;
        synchronized (recentLog) {
            recentLog.add(stamped);
            if (recentLog.size() > LOG_KEEP) recentLog.remove(0);
        }
        System.out.println(stamped);
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = Json.obj("error", OK, "msg", "ok");
        m.put("data", data == null ? Json.obj() : data);
        return m;
    }

    static Map<String, Object> fail(int code) {
        return Json.obj("error", code, "msg", "error " + code);
    }

    private void exchange(HttpExchange ex) {
        try {
            Req r = Req.read(ex);
            synchronized (lock) {
                route(r);
            }
        } catch (Throwable t) {
            log("failed " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + t);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer was already started
            }
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/api/")) {
            if (path.equals("/api/user/confirm_email")) {
                String email = accounts.confirmEmail(r.param("code"));
                r.sendText(email == null ? 404 : 200, email == null ? "This link is not valid.\n" : "Your e-mail address " + email + " is confirmed.\n");
                return;
            }
            Map<String, Object> answer = accounts.handle(r);
            if (answer == null) answer = content.handle(r);
            if (answer == null) answer = files.handle(r);
            if (answer == null) {
                log(r.method + " " + r.host + path + " -> 404");
                r.sendJson(404, fail(BAD_PARAMS));
                return;
            }
            log(r.method + " " + r.host + path + " -> error " + answer.get("error"));
            r.sendJson(200, answer);
            return;
        }
        if (path.startsWith("/goform/") && controllerWeb != null) {
            // the remote controller's web pages, at the address the app names for them over its Wi-Fi
            log(r.method + " " + r.host + path + " (the controller)");
            String query = r.ex.getRequestURI().getRawQuery();
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + controllerWeb
                    + r.ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query)).openConnection(java.net.Proxy.NO_PROXY);
            int code = c.getResponseCode();
            byte[] body;
            try (java.io.InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                body = in == null ? new byte[0] : in.readAllBytes();
            }
            r.ex.getResponseHeaders().set("Content-Type", "application/json");
            r.ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) r.ex.getResponseBody().write(body);
            r.ex.close();
            return;
        }
        if (path.equals("/data/2.5/weather")) {
            log(r.method + " " + r.host + path + " (weather for " + r.param("lat") + "," + r.param("lon") + ")");
            outside.weather(r);
            return;
        }
        if (outside.aviation(r)) {
            log(r.method + " " + r.host + path);
            return;
        }
        if (path.equals("/v2/query")) {
            files.zoneQuery(r);
            return;
        }
        if ("POST".equals(r.method)) {
            if (path.equals("/")) {
                log("upload to " + r.host);
                files.formUpload(r);
                return;
            }
            if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) {
                files.blockUpload(r);
                return;
            }
        }
        if (("GET".equals(r.method) || "HEAD".equals(r.method)) && files.serveFile(r)) {
            log(r.method + " " + r.host + path);
            return;
        }
        log(r.method + " " + r.host + path + " -> 404");
        r.sendText(404, "Not found\n");
    }
}
