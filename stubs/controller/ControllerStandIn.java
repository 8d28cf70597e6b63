/*
 * Stands in for the remote controller the app reaches on the phone's USB port (a device that is not
 * rebuilt): a plain stand-in, written from what the app's Saga code (com.evralix.usb_lib.saga)
 * writes and reads. No android.* classes, so it runs with plain Java:
 *
 *   java -cp target/classes controller.ControllerStandIn --port 7090 --drone-port 7088
 *
 * The USB cable is a TCP connection to --port (one at a time; the phone shell's "usb attach" makes
 * it and hands its other end to the app as the accessory's file). Frames both ways are the app's
 * accessory frames: 0xFF 0x5A, command and length (16 bits, low byte first), reliable and address
 * bytes, the payload's 16-bit sum, the payload, padded to a multiple of 4 bytes. What it answers:
 * 0 its version; 130 the link status (linked while the drone answered in the last 3 s); 133 the
 * drone's datagrams received since the last query; 25 the sky module's state (1: its flight
 * software runs; 0 would be its upgrade mode, waiting for a firmware, which the app then resends). 132 carries a datagram to the drone (UDP, --drone-port on 127.0.0.1), as 0x90 does
 * the file packets UsbUpdateFile_Saga pushes; 103 keeps the pairing (frequency) code and 111 the
 * video flip the app sets.
 *
 * Its web pages (/goform/*, the gduclient.wifi actions) on --http-port (8002, where the app reaches
 * them through the USB link): WifiScan lists the drone while it answers (its SSID, --drone-ssid),
 * Wifiwlan pairs with the one named (wlanssid) when the scan lists it, WifiDisconnect unpairs,
 * WifiChannel reads or sets (channel) the channel, Wifissid gives the controller's own name,
 * WifiCountry keeps the country, WifiRestart restarts its Wi-Fi. Each answers {"result": ...}, and
 * each request and its answer are logged to standard output.
 */
package controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ControllerStandIn {
    public static final String VERSION = "AR8020 SAGA.V1.3";
    /** The most drone bytes one answer to 133 carries (the app reassembles them in 1 KB). */
    private static final int USER_DATA_MAX = 512;

    private final InetSocketAddress drone;
    private final ServerSocket server;
    private DatagramSocket udp;
    private volatile boolean running;
    private volatile long droneHeard;
    /** Drone datagrams not yet handed to the app. */
    private final ByteArrayOutputStream fromDrone = new ByteArrayOutputStream();
    private volatile byte[] frequencyId;
    private volatile boolean reversed;
    private final String droneSsid;
    private volatile String pairedWith, country = "CN";
    private volatile int channel = 157;
    private com.sun.net.httpserver.HttpServer web;

    public ControllerStandIn(int port, InetSocketAddress drone) throws IOException {
        this(port, drone, "GDU_O2_A_0001");
    }

    public ControllerStandIn(int port, InetSocketAddress drone, String droneSsid) throws IOException {
        this.drone = drone;
        this.droneSsid = droneSsid;
        this.server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
    }

    /** Serves the controller's web pages on that port (0: a free one); returns the port. */
    public int serveWeb(int port) throws IOException {
        web = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        web.createContext("/goform/", ex -> {
            String page = ex.getRequestURI().getPath().substring("/goform/".length());
            java.util.Map<String, String> q = new java.util.HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            String result = goform(page, q);
            System.out.println("web: " + page + (q.isEmpty() ? "" : " " + q) + " -> " + (result == null ? "404" : result));
            byte[] body = ("{\"result\":" + (result == null ? "\"\"" : quote(result)) + "}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(result == null ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        return web.getAddress().getPort();
    }

    private String goform(String page, java.util.Map<String, String> q) {
        boolean seen = System.currentTimeMillis() - droneHeard < 3000;
        switch (page) {
            case "WifiScan":
                return seen ? "{\"wifi\":[" + quote(droneSsid) + "],\"signal\":[\"-45\"]}" : "{\"wifi\":[],\"signal\":[]}";
            case "Wifiwlan":
                if (!seen || !droneSsid.equals(q.get("wlanssid"))) return "fail";
                pairedWith = droneSsid;
                return "ok";
            case "WifiDisconnect":
                pairedWith = null;
                return "ok";
            case "WifiChannel":
                if (q.containsKey("channel")) channel = Integer.parseInt(q.get("channel"));
                return String.valueOf(channel);
            case "Wifissid":
                return "GDU_RC_" + getPort();
            case "WifiCountry":
                if (q.containsKey("country")) country = q.get("country");
                return country;
            case "WifiRestart":
                return "ok";
            default:
                return null;
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public byte[] getFrequencyId() {
        return frequencyId;
    }

    public static void main(String[] args) throws Exception {
        int port = 7090, dronePort = 7088, httpPort = 0;
        String ssid = "GDU_O2_A_0001";
        for (int k = 0; k < args.length; k++) {
            if (args[k].equals("--port")) port = Integer.parseInt(args[++k]);
            else if (args[k].equals("--drone-port")) dronePort = Integer.parseInt(args[++k]);
            else if (args[k].equals("--http-port")) httpPort = Integer.parseInt(args[++k]);
            else if (args[k].equals("--drone-ssid")) ssid = args[++k];
            else {
                System.err.println("usage: controller.ControllerStandIn [--port 7090] [--drone-port 7088] [--http-port 8002] [--drone-ssid S]");
                System.exit(2);
            }
        }
        ControllerStandIn rc = new ControllerStandIn(port, new InetSocketAddress(InetAddress.getLoopbackAddress(), dronePort), ssid);
        rc.start();
        if (httpPort > 0) rc.serveWeb(httpPort);
        System.out.println("controller stand-in: USB cable on TCP 127.0.0.1:" + rc.getPort() + ", drone on UDP " + dronePort
                + (httpPort > 0 ? ", web pages on HTTP " + httpPort : ""));
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        running = true;
        Thread fromAir = new Thread(this::droneLoop, "controller-air");
        fromAir.setDaemon(true);
        fromAir.start();
        Thread cable = new Thread(this::cableLoop, "controller-usb");
        cable.setDaemon(true);
        cable.start();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (udp != null) udp.close();
        if (web != null) web.stop(0);
    }

    private void droneLoop() {
        byte[] buf = new byte[4096];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                udp.receive(dp);
            } catch (IOException e) {
                break;
            }
            droneHeard = System.currentTimeMillis();
            synchronized (fromDrone) {
                // a phone that stopped asking does not make it keep the air's data forever
                if (fromDrone.size() > 64 * 1024) fromDrone.reset();
                fromDrone.write(dp.getData(), dp.getOffset(), dp.getLength());
            }
        }
    }

    private void cableLoop() {
        while (running) {
            try (Socket cable = server.accept()) {
                System.out.println("USB: phone attached");
                synchronized (fromDrone) {
                    fromDrone.reset();
                }
                serve(cable.getInputStream(), cable.getOutputStream());
                System.out.println("USB: phone detached");
            } catch (IOException e) {
                if (running) System.out.println("USB: " + e);
            }
        }
    }

    /** Reads the app's frames until the cable goes, answering each. */
    private void serve(InputStream in, OutputStream out) throws IOException {
        byte[] head = new byte[10];
        while (true) {
            // find 0xFF 0x5A
            int b, prev = 0;
            while ((b = in.read()) != -1 && !(prev == 0xFF && b == 0x5A)) prev = b;
            if (b == -1) return;
            head[0] = (byte) 0xFF;
            head[1] = 0x5A;
            if (!readFully(in, head, 2, 8)) return;
            int cmd = le16(head, 2), len = le16(head, 6);
            byte[] payload = new byte[len];
            if (!readFully(in, payload, 0, len)) return;
            if (sum(payload) != le16(head, 8)) continue;
            int pad = 4 - (len + 10) % 4;
            if (!readFully(in, new byte[pad], 0, pad)) return;
            answer(cmd, payload, out);
        }
    }

    private void answer(int cmd, byte[] payload, OutputStream out) throws IOException {
        switch (cmd) {
            case 0:
                write(out, 0, VERSION.getBytes(StandardCharsets.US_ASCII));
                break;
            case 130: {
                boolean linked = System.currentTimeMillis() - droneHeard < 3000;
                byte q = (byte) (linked ? 5 : 0);
                // valid, link, image, ground and sky signal quality, ground A/B and sky A/B energy
                write(out, 130, new byte[]{1, (byte) (linked ? 1 : 0), (byte) (linked ? 1 : 0), q, q, 80, 80, 80, 80});
                break;
            }
            case 133: {
                byte[] data;
                synchronized (fromDrone) {
                    byte[] all = fromDrone.toByteArray();
                    data = Arrays.copyOf(all, Math.min(all.length, USER_DATA_MAX));
                    fromDrone.reset();
                    fromDrone.write(all, data.length, all.length - data.length);
                }
                if (data.length > 0) write(out, 133, data);
                break;
            }
            case 25:
                write(out, 25, new byte[]{1});
                break;
            case 132:
            case 0x90:
                udp.send(new DatagramPacket(payload, payload.length, drone));
                break;
            case 103:
                frequencyId = payload;
                System.out.println("USB: paired with code " + hex(payload));
                break;
            case 111:
                reversed = !reversed;
                break;
            default:
                break;
        }
    }

    /** Writes one frame as the app builds them (SagaUsbSendDataDispose). */
    static void write(OutputStream out, int cmd, byte[] payload) throws IOException {
        int len = payload.length;
        byte[] b = new byte[10 + len + (4 - (len + 10) % 4)];
        b[0] = (byte) 0xFF;
        b[1] = 0x5A;
        b[2] = (byte) cmd;
        b[3] = (byte) (cmd >> 8);
        b[4] = 1;
        b[6] = (byte) len;
        b[7] = (byte) (len >> 8);
        int s = sum(payload);
        b[8] = (byte) s;
        b[9] = (byte) (s >> 8);
        System.arraycopy(payload, 0, b, 10, len);
        synchronized (out) {
            out.write(b);
            out.flush();
        }
    }

    private static boolean readFully(InputStream in, byte[] b, int off, int n) throws IOException {
        while (n > 0) {
            int r = in.read(b, off, n);
            if (r < 0) return false;
            off += r;
            n -= r;
        }
        return true;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static int sum(byte[] b) {
        int s = 0;
        for (byte x : b) s += x & 0xFF;
        return s & 0xFFFF;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
