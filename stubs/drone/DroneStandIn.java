/*
 * Stands in for the drone (a device that is not rebuilt): plain stand-in, a program the app's code
 * can talk to on the host. No android.* classes, so it runs with plain Java:
 *
 *   java -cp target/classes drone.DroneStandIn --udp-port 7088 --http-port 8080 --dir /tmp/drone
 *
 * UDP: listens where WifiConnConfig points the direct Wi-Fi link (127.0.0.1, port 7088). Every
 * command frame (0x55, length, serial, target, command, content, XOR, 0xF0; the format of
 * GduFrame/GduUDPSocket) is answered with a frame of the same command byte and serial whose
 * first content byte is the result (0 = done), followed by the data the app's callbacks read.
 * What a command sets is kept (DroneState) and reported by later gets and by the state frames.
 * The state frames GduUDPSocket/GetDroneInfoHelper read (25 self-check/heartbeat, 0xBC attitude,
 * satellites, height, distance, battery and versions, 0xBD and 0x8C flight state and GPS, 0x81
 * gimbal and SD card, 0x91 link quality; with a 10x or 30x gimbal 0xA2, the zoom camera's zoom and
 * the 30x camera's settings) go every 250 ms to the address the app's frames come
 * from. Repeating reports (photo 0x24, video 0x26, format 0x2E, gimbal check 0x1C, upgrade 0x63,
 * AGPS 0x69, compass calibration 0x11, target tracking 0x32) follow the commands that start them;
 * the low-battery return countdown 0x5B (seconds left) goes once a second while the battery is low
 * in flight, and the self-check word in 0xBD says the battery is low or critically low. A USB disk put in (insertUsbDisk) gets the
 * drone's photos and videos, with a 0x94 report per file, until done or the app's 0x93.
 *
 * HTTP (DroneHttp): the drone's file interface /uav.cgi and /internal/data/gdulog.tar.gz, served
 * from the folder given with --dir.
 */
package drone;

import com.evralix.socket.GduCommunication;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DroneStandIn {

    /* Frames the drone sends on its own (read by GduUDPSocket.parseFrame). */
    public static final byte F_HEART = 25;
    public static final byte F_BC = (byte) 0xBC;
    public static final byte F_BD = (byte) 0xBD;
    public static final byte F_D = (byte) 0x8C;
    public static final byte F_GIMBAL = (byte) 0x81;
    public static final byte F_WIFI_QUALITY = (byte) 0x91;
    public static final byte F_WIFI_SCAN = 111;
    public static final byte F_ZOOM_CAMERA = (byte) 0xA2;
    /* Repeating reports (FrameParseUtil's cycle commands). */
    public static final byte R_CHECK_GIMBAL = 0x1C;
    public static final byte R_PHOTO = 0x24;
    public static final byte R_VIDEO = 0x26;
    public static final byte R_FORMAT = 0x2E;
    public static final byte R_UPGRADE = 0x63;
    public static final byte R_AGPS = 0x69;
    public static final byte R_GPS_TRACK = 0x3B;
    public static final byte R_USB_BACKUP = (byte) 0x94;
    public static final byte R_TRACK = 0x32;
    public static final byte R_COMPASS = 0x11;
    public static final byte R_LOW_BATTERY = 0x5B;

    private static final int TICK_MS = 250;

    private final int udpPort;
    private final int httpPort;
    private final File dir;
    private final DroneState state;
    private final boolean quiet;

    private DatagramSocket socket;
    private Thread readThread;
    private ScheduledExecutorService timer;
    private DroneHttp http;
    private volatile boolean running;
    private volatile SocketAddress app;
    private volatile long lastHeard;
    private int tickCount;
    private byte versionIndex;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Last answer per command byte: serial, time, frame. The app resends an unanswered frame with
     * the same serial (CacheCommUtils); such a resend gets the same answer, without doing the
     * command twice.
     */
    private final java.util.Map<Byte, Object[]> answers = new java.util.concurrent.ConcurrentHashMap<>();
    /** Files still to copy to the USB disk; null when no backup runs. */
    private volatile List<File> usbQueue;
    private int usbTotal;
    private short usbSizeMb;
    /** Smart modes that run, as the heartbeat reports them (AlgOpenType: 8 follow, 4 visual orbit). */
    private volatile byte algOpenType;
    /** Counts compass calibrations started or cancelled, so a cancelled one reports no more steps. */
    private volatile int compassRun;
    /** The home point is recorded once the drone has taken off with a GPS fix (0xBC byte 88). */
    private boolean homeRecorded;
    /** Files pushed through the remote controller, and the route started from one (0x48). */
    private final DroneFiles files;
    private volatile String route;

    public DroneStandIn(int udpPort, int httpPort, File dir, double lat, double lon, boolean quiet) {
        this.udpPort = udpPort;
        this.httpPort = httpPort;
        this.dir = dir;
        this.quiet = quiet;
        this.state = new DroneState(lat, lon);
        this.files = new DroneFiles(dir);
    }

    public static void main(String[] args) throws Exception {
        int udp = 7088;
        int httpPort = 8080;
        File dir = new File("drone-files");
        double lat = 22.5431, lon = 113.9470;
        boolean quiet = false;
        int control = 0;
        for (int k = 0; k < args.length; k++) {
            String a = args[k];
            if (a.equals("--udp-port")) udp = Integer.parseInt(args[++k]);
            else if (a.equals("--http-port")) httpPort = Integer.parseInt(args[++k]);
            else if (a.equals("--dir")) dir = new File(args[++k]);
            else if (a.equals("--lat")) lat = Double.parseDouble(args[++k]);
            else if (a.equals("--lon")) lon = Double.parseDouble(args[++k]);
            else if (a.equals("--quiet")) quiet = true;
            else if (a.equals("--control-port")) control = Integer.parseInt(args[++k]);
            else {
                System.err.println("usage: drone.DroneStandIn [--udp-port 7088] [--http-port N] [--dir DIR] [--lat D --lon D] [--quiet] [--control-port N]");
                System.exit(2);
            }
        }
        DroneStandIn drone = new DroneStandIn(udp, httpPort, dir, lat, lon, quiet);
        drone.start();
        if (control > 0) new DroneControl(drone, control).start();
        System.out.println("drone stand-in: UDP 127.0.0.1:" + udp + ", HTTP port " + httpPort + ", files in " + dir.getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(drone::stop));
        Thread.currentThread().join();
    }

    public DroneState getState() {
        return state;
    }

    public File getDir() {
        return dir;
    }

    public synchronized void start() throws IOException {
        if (running) return;
        dir.mkdirs();
        new File(dir, DroneHttp.PIC_DIR).mkdirs();
        new File(dir, DroneHttp.VIDEO_DIR).mkdirs();
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        running = true;
        readThread = new Thread(this::readLoop, "drone-udp");
        readThread.setDaemon(true);
        readThread.start();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "drone-state");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        if (httpPort > 0) {
            http = new DroneHttp(httpPort, dir, this);
            http.start();
        }
    }

    public synchronized void stop() {
        running = false;
        if (timer != null) timer.shutdownNow();
        if (socket != null) socket.close();
        // the port is freed only once the read thread has left receive()
        if (readThread != null && readThread != Thread.currentThread()) {
            try {
                readThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (http != null) http.stop();
        timer = null;
        http = null;
    }

    /* ------------------------------------ receiving -------------------------------------- */

    private void readLoop() {
        byte[] buf = new byte[1024];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                socket.receive(dp);
            } catch (IOException e) {
                break;
            }
            byte[] packet = DroneFiles.packet(dp.getData(), dp.getOffset(), dp.getLength());
            if (packet != null) {
                app = dp.getSocketAddress();
                takeFile(packet, dp.getData()[dp.getOffset()] == 0x55);
                continue;
            }
            byte[] frame = checkFrame(dp.getData(), dp.getOffset(), dp.getLength());
            if (frame == null) continue;
            app = dp.getSocketAddress();
            lastHeard = System.currentTimeMillis();
            Object[] last = answers.get(frame[4]);
            if (last != null && (Byte) last[0] == frame[2] && lastHeard - (Long) last[1] < 3000) {
                sendRaw((byte[]) last[2]);
                continue;
            }
            try {
                handle(frame[2], frame[4], java.util.Arrays.copyOfRange(frame, 5, frame.length - 2));
            } catch (RuntimeException e) {
                note("error handling command " + (frame[4] & 0xFF) + ": " + e);
            }
        }
    }

    /**
     * A file packet pushed through the controller: kept, and its 0x63 report sent (each data
     * packet's only to Saga2's sender, which waits for it).
     */
    private void takeFile(byte[] packet, boolean saga2) {
        try {
            byte status = files.take(packet);
            if (status == 7) note("file kept: " + files.kept);
            if (status != 9 || saga2) report(R_UPGRADE, status, packet[2]);
        } catch (IOException e) {
            note("file not kept: " + e);
            report(R_UPGRADE, (byte) 2, packet[2]);
        }
    }

    /**
     * An upgrade command after a firmware was pushed through the controller: the file whose MD5
     * the command names (the first 16 hex digits, where it gives one) is installed, the version
     * it upgrades goes up, and report 0x63 says 0 (done), or 5 when the MD5 is not the file's.
     */
    private boolean applyPushed(byte cmd, byte[] c) {
        File f = files.firmware;
        if (f == null || f.equals(files.applied)) return false;
        files.applied = f;
        try {
            String md5 = DroneFiles.md5(java.nio.file.Files.readAllBytes(f.toPath()));
            if (c.length >= 16 && !md5.substring(0, 16).equalsIgnoreCase(new String(c, c.length - 16, 16, StandardCharsets.US_ASCII))) {
                report(R_UPGRADE, (byte) 5, (byte) 0);
                return true;
            }
        } catch (IOException e) {
            report(R_UPGRADE, (byte) 2, (byte) 0);
            return true;
        }
        synchronized (state) {
            if (cmd == GduCommunication.CMD_UPDATE_FM) {
                state.flyMain = c[0];
                state.flySub = c[1];
            } else if (cmd == GduCommunication.CMD_UPDATE_BATTERY) {
                state.batteryVersion++;
            }
        }
        note("firmware installed: " + f.getName());
        schedule(() -> report(R_UPGRADE, (byte) 0, (byte) 0), 1000);
        return true;
    }

    /** The last file the app pushed through the controller, null before any. */
    public File lastFileKept() {
        return files.kept;
    }

    /** The route the drone flies (started with 0x48), null when none. */
    public String route() {
        return route;
    }

    /**
     * 0x48: order (1 begin, 2 pause, 3 go on, 4 end) and the task number, whose route file
     * (TASK.gz) must have been pushed before it begins. Report 0x49: 2 running, 3 paused, 5 ended
     * by the user, 6 failed; the route id (16 bits); 0.
     */
    private void routePlan(byte serial, byte[] c) {
        String task = c.length > 1 ? new String(c, 1, c.length - 1, StandardCharsets.US_ASCII).trim() : "";
        byte order = c.length > 0 ? c[0] : 0;
        boolean known = order == 1 ? files.get(task + ".gz") != null : task.equals(route);
        ack(serial, GduCommunication.CMD_ROUTE_PLAN, known);
        byte status = !known ? 6 : order == 1 || order == 3 ? (byte) 2 : order == 2 ? (byte) 3 : (byte) 5;
        if (known) route = status == 5 ? null : task;
        note("route " + task + ": " + (known ? "status " + status : "no such route"));
        report((byte) 0x49, status, (byte) 1, (byte) 0, (byte) 0);
    }

    /** Returns the frame's bytes when head, length, tail and XOR check are right. */
    static byte[] checkFrame(byte[] b, int off, int len) {
        if (len < 7 || b[off] != 0x55) return null;
        int n = (b[off + 1] & 0xFF) + 4;
        if (n > len || b[off + n - 1] != (byte) 0xF0) return null;
        byte x = 0;
        for (int k = 1; k <= n - 3; k++) x ^= b[off + k];
        if (x != b[off + n - 2]) return null;
        return java.util.Arrays.copyOfRange(b, off, off + n);
    }

    /** Builds a frame: 0x55, length (content + 3), serial, target, command, content, XOR, 0xF0. */
    static byte[] buildFrame(byte serial, byte cmd, byte[] content) {
        int n = content.length + 7;
        byte[] b = new byte[n];
        b[0] = 0x55;
        b[1] = (byte) (content.length + 3);
        b[2] = serial;
        b[3] = (byte) 0x71;
        b[4] = cmd;
        System.arraycopy(content, 0, b, 5, content.length);
        byte x = 0;
        for (int k = 1; k <= n - 3; k++) x ^= b[k];
        b[n - 2] = x;
        b[n - 1] = (byte) 0xF0;
        return b;
    }

    private void send(byte serial, byte cmd, byte... content) {
        byte[] b = buildFrame(serial, cmd, content);
        if (serial != -1 && Thread.currentThread() == readThread && cmd != F_HEART) {
            answers.put(cmd, new Object[]{serial, System.currentTimeMillis(), b});
        }
        sendRaw(b);
    }

    private void sendRaw(byte[] b) {
        SocketAddress to = app;
        DatagramSocket s = socket;
        if (to == null || s == null || s.isClosed()) return;
        try {
            s.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            // the app is gone; the next frame from it sets the address again
        }
    }

    private void ack(byte serial, byte cmd, boolean ok) {
        send(serial, cmd, ok ? (byte) 0 : (byte) 1);
    }

    private void report(byte cmd, byte... content) {
        send((byte) -1, cmd, content);
    }

    void note(String line) {
        String l = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line;
        log.add(l);
        if (log.size() > 5000) log.remove(0);
        if (!quiet) System.out.println(l);
    }

    List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /* ------------------------------------ commands --------------------------------------- */

    private void handle(byte serial, byte cmd, byte[] c) {
        DroneState st = state;
        if (cmd != F_HEART && cmd != GduCommunication.CMD_CONTROL_DRONE && cmd != 0x2D && cmd != 0x3A
                && cmd != GduCommunication.CMD_SURROND_IMG_ARGS && cmd != GduCommunication.CMD_IGNORE_HOLDER_KEY) {
            note("command 0x" + Integer.toHexString(cmd & 0xFF) + " serial " + serial + " content " + hex(c));
        }
        switch (cmd) {
            case F_HEART:
                send(serial, F_HEART, heartContent());
                break;
            // ---- flight
            case GduCommunication.CMD_ONE_KEY_FLY:
                ack(serial, cmd, st.takeOff());
                break;
            case GduCommunication.CMD_VERTICAL_LANDING:
                ack(serial, cmd, st.land());
                break;
            case GduCommunication.CMD_ONE_KEY_BACK:
                ack(serial, cmd, st.returnHome());
                break;
            case GduCommunication.CMD_LOW_BATTERY_BACK:
                synchronized (st) {
                    st.lowBatteryBack = c.length > 0 && c[0] == 1;
                }
                ack(serial, cmd, !st.lowBatteryBack || st.flyState == DroneState.FLY_GROUND || st.returnHome());
                break;
            case GduCommunication.CMD_BREAK_BACK:
                ack(serial, cmd, st.breakBack());
                break;
            case GduCommunication.CMD_LOCK_UNLOCK:
                ack(serial, cmd, st.lock(!(c.length > 0 && c[0] == 1)));
                break;
            case GduCommunication.CMD_ONE_KEY_LOCK:
                ack(serial, cmd, st.lock(true));
                break;
            case GduCommunication.CMD_CONTROL_DRONE:
                if (c.length >= 8) {
                    synchronized (st) {
                        st.throttle = le16(c, 0);
                        st.rotate = le16(c, 2);
                        st.stickX = le16(c, 4);
                        st.stickY = le16(c, 6);
                    }
                }
                break;
            case GduCommunication.CMD_GET_DRONE_LIMIT:
                synchronized (st) {
                    send(serial, cmd, join(new byte[]{0}, le32(st.heightLimit), le32(st.distanceLimit)));
                }
                break;
            case GduCommunication.CMD_SET_DRONE_LIMIT:
                if (c.length >= 8) {
                    synchronized (st) {
                        st.heightLimit = le32i(c, 0);
                        st.distanceLimit = le32i(c, 4);
                    }
                }
                ack(serial, cmd, c.length >= 8);
                break;
            case GduCommunication.CMD_SET_BACK_HEIGHT:
                if (c.length >= 2) st.backHeight = le16(c, 0);
                ack(serial, cmd, c.length >= 2);
                break;
            case GduCommunication.CMD_SET_SPEED_LIMIT:
                if (c.length >= 6) {
                    synchronized (st) {
                        st.speedH = le16(c, 0);
                        st.speedV = le16(c, 2);
                        st.speedYaw = le16(c, 4);
                    }
                }
                ack(serial, cmd, c.length >= 6);
                break;
            case GduCommunication.CMD_GET_UNIQUE: {
                // read whole by FrameParseUtil (case 0x03): the serial number, padded with zeros
                byte[] sn = new byte[20];
                byte[] t = st.serialNumber.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(t, 0, sn, 0, Math.min(t.length, sn.length));
                send(serial, cmd, sn);
                break;
            }
            // ---- camera
            case GduCommunication.CMD_GET_CAMERA_ARGS:
            case GduCommunication.CMD_GET_CAMERA_ARGS_4:
                send(serial, cmd, cameraArgs());
                break;
            case GduCommunication.CMD_GET_CAMERA_INFO:
                send(serial, cmd, cameraInfo());
                break;
            case GduCommunication.CMD_SWITCH_RECORD_MODEL:
                synchronized (st) {
                    if (st.recording) {
                        ack(serial, cmd, false);
                        break;
                    }
                    st.cameraMode = c.length > 0 ? c[0] : 0;
                }
                ack(serial, cmd, true);
                break;
            case GduCommunication.CMD_TAKE_PHOTO:
                takePhoto(serial, c);
                break;
            case GduCommunication.CMD_RECORD_VIDEO:
                recordVideo(serial, c);
                break;
            case GduCommunication.CMD_SET_RECORD_SIZE:
                if (c.length > 0) st.videoSize = c[0];
                ack(serial, cmd, c.length > 0);
                break;
            case GduCommunication.CMD_SET_PHOTO_SIZE:
                if (c.length > 0) st.photoSize = c[0];
                ack(serial, cmd, c.length > 0);
                break;
            case GduCommunication.CMD_SET_PRE_VIDEO_SIZE:
                if (c.length > 0) st.previewSize = c[0];
                ack(serial, cmd, c.length > 0);
                break;
            case GduCommunication.CMD_PREVIEW:
                st.previewPaused = c.length > 0 && c[0] == 1;
                ack(serial, cmd, true);
                break;
            case GduCommunication.CMD_CLEAR_MEDIA:
                clearMedia();
                ack(serial, cmd, true);
                report(R_FORMAT, (byte) 0);
                break;
            // ---- gimbal
            case GduCommunication.CMD_SET_HOLDER_ANGLE:
                if (c.length > 0) st.holderPitch = (short) (c[0] * 100);
                ack(serial, cmd, c.length > 0);
                break;
            case GduCommunication.CMD_HOLDER_BACK_CENTER:
                synchronized (st) {
                    st.holderPitch = 0;
                    st.holderRoll = 0;
                    st.holderYaw = 0;
                }
                ack(serial, cmd, true);
                break;
            case GduCommunication.CMD_HOLDER_ROLL:
                if (c.length > 0) st.holderRoll = (short) (c[0] * 100);
                break;
            case 0x2D: // gimbal sticks from HolderControl: 0, orientation, pitch (-128 = unchanged)
                if (c.length >= 3) {
                    synchronized (st) {
                        if (c[2] != -128) {
                            st.holderPitch = (short) Math.max(-9000, Math.min(3000, st.holderPitch + c[2] * 10));
                        }
                        if (c[1] != -128) st.holderYaw = (short) (st.holderYaw + c[1] * 10);
                    }
                } else {
                    ack(serial, cmd, true);
                }
                break;
            case GduCommunication.CMD_SET_CLOUND_CHECK:
                ack(serial, cmd, true);
                // a gimbal that calibrates: 1 (running) twice a second for 3 s, then 2 (done)
                for (int k = 0; k < 6; k++) schedule(() -> report(R_CHECK_GIMBAL, (byte) 1), k * 500);
                schedule(() -> report(R_CHECK_GIMBAL, (byte) 2), 3000);
                break;
            case R_COMPASS: { // compass calibration: 1 starts, 0 cancels; reports 1 turn level, 2 nose down, 3 done, 4 failed
                int run = ++compassRun;
                if (arg(c) == 1 && st.flyState != DroneState.FLY_GROUND) {
                    report(R_COMPASS, (byte) 4);
                } else if (arg(c) == 1) {
                    for (int k = 1; k <= 3; k++) {
                        byte step = (byte) k;
                        schedule(() -> {
                            if (run == compassRun) report(R_COMPASS, step);
                        }, (k - 1) * 2000);
                    }
                }
                break;
            }
            case GduCommunication.CMD_VIDEO_TRACK:
                st.lastSet.put(cmd, c);
                ack(serial, cmd, true);
                videoTrack(arg(c), c);
                break;
            case GduCommunication.CMD_GET_CLOUND_INFO:
                send(serial, cmd, (byte) 0, st.gimbalType, st.gimbalVersion);
                break;
            // ---- image link and remote controller
            case GduCommunication.CMD_GET_WIFI_SCAN: {
                byte[] scan = new byte[13];
                scan[1] = st.wifiChannel;
                for (int k = 0; k < 11; k++) scan[k + 2] = (byte) (k + 1 == st.wifiChannel ? 80 : 20 + (k * 7) % 30);
                send(serial, F_WIFI_SCAN, scan);
                break;
            }
            case GduCommunication.CMD_CHANGE_WIFI_CHANNEL:
                if (c.length > 0) st.wifiChannel = c[0] == 0 ? 6 : c[0];
                ack(serial, cmd, c.length > 0 && c[0] >= 0 && c[0] <= 11);
                break;
            case GduCommunication.CMD_CHANGE_WIFI_NAME:
                st.wifiName = new String(c, StandardCharsets.UTF_8);
                ack(serial, cmd, c.length > 0);
                break;
            case GduCommunication.CMD_GET_RC_SET:
                synchronized (st) {
                    send(serial, cmd, (byte) 0, st.rcHand, st.rcC1, st.rcC2);
                }
                break;
            case GduCommunication.CMD_SET_RC_C1C2:
                if (c.length >= 2) {
                    synchronized (st) {
                        st.rcC1 = c[0];
                        st.rcC2 = c[1];
                    }
                }
                ack(serial, cmd, c.length >= 2);
                break;
            case GduCommunication.CMD_SET_RC_HAND:
                if (c.length > 0) st.rcHand = c[0];
                ack(serial, cmd, c.length > 0 && c[0] >= 1 && c[0] <= 3);
                break;
            case GduCommunication.CMD_CANCEL_USB_BACKUP:
                ack(serial, cmd, usbQueue != null);
                usbQueue = null;
                break;
            case GduCommunication.CMD_CLEAR_UP_LOGS:
                try {
                    DroneHttp.writeLogArchive(dir, logLines());
                    ack(serial, cmd, true);
                } catch (IOException e) {
                    ack(serial, cmd, false);
                }
                break;
            // ---- versions and upgrades
            case GduCommunication.CMD_GET_VERSIONS:
                synchronized (st) {
                    send(serial, cmd, join(new byte[]{0}, le64(st.otaVersion), new byte[]{st.flyMain, st.flySub}));
                }
                break;
            case GduCommunication.CMD_GET_BATTER_INFO:
                synchronized (st) {
                    send(serial, cmd, join(new byte[]{0}, le32(st.batteryVersion), new byte[]{0, 0, 0, 0, st.factoryCode}));
                }
                break;
            case GduCommunication.CMD_UPDATE_FM:
            case GduCommunication.CMD_UPDATE_OTA:
            case GduCommunication.CMD_UPDATE_BATTERY:
            case GduCommunication.CMD_UPDATE_HOLDER:
            case GduCommunication.CMD_UPDATE_AP12:
                ack(serial, cmd, true);
                if (applyPushed(cmd, c)) break;
                // the upgrade reports: 6 started, then 7 done
                report(R_UPGRADE, (byte) 6);
                schedule(() -> report(R_UPGRADE, (byte) 7), 1000);
                break;
            case GduCommunication.CMD_ROUTE_PLAN:
                st.lastSet.put(cmd, c);
                routePlan(serial, c);
                break;
            case GduCommunication.CMD_UPDATE_AGPS:
                ack(serial, cmd, true);
                schedule(() -> report(R_AGPS, (byte) 0), 300);
                break;
            case 0x3A: // follow-me phone position (UploadClientGps): 1 stop, 2 follow
                report(R_GPS_TRACK, c.length > 0 && c[0] == 2 ? (byte) 0 : (byte) -2);
                break;
            case GduCommunication.CMD_SURROND_IMG_ARGS:
            case GduCommunication.CMD_IGNORE_HOLDER_KEY:
            case GduCommunication.CMD_CLOSE_ZOOM_CAMERA:
                st.lastSet.put(cmd, c);
                break;
            case GduCommunication.CMD_CHANGE_FLY_MODE: // 4 sport, 5 standard
                if (arg(c) == 4 || arg(c) == 5) st.gear = (byte) (arg(c) == 4 ? 3 : 2);
                ack(serial, cmd, arg(c) == 4 || arg(c) == 5);
                break;
            default:
                // every other setting or action: kept and acknowledged
                st.lastSet.put(cmd, c);
                st.keepCameraSetting(cmd, c);
                ack(serial, cmd, true);
                break;
        }
    }

    private void takePhoto(byte serial, byte[] c) {
        DroneState st = state;
        byte type = c.length > 0 ? c[0] : 0;
        if (type == -1) {
            ack(serial, GduCommunication.CMD_TAKE_PHOTO, true);
            return;
        }
        synchronized (st) {
            if (st.cameraMode != 0 || st.recording || st.sdRemain <= 0) {
                ack(serial, GduCommunication.CMD_TAKE_PHOTO, false);
                return;
            }
        }
        ack(serial, GduCommunication.CMD_TAKE_PHOTO, true);
        int count = type == 1 ? Math.max(1, c.length > 1 ? c[1] : 1) : 1;
        for (int k = 0; k < count; k++) {
            long now = System.currentTimeMillis() + k;
            DroneHttp.writePhoto(dir, now);
            synchronized (st) {
                st.sdRemain = (short) Math.max(0, st.sdRemain - 1);
            }
            report(R_PHOTO, join(new byte[]{0, type, 0}, le64(now)));
        }
    }

    private void recordVideo(byte serial, byte[] c) {
        DroneState st = state;
        byte action = c.length > 0 ? c[0] : 0;
        synchronized (st) {
            if (action != 1) { // 0 normal, 2 slow-motion, 3 time-lapse start; 1 stops
                if (st.recording || st.sdRemain <= 0) {
                    ack(serial, GduCommunication.CMD_RECORD_VIDEO, false);
                    return;
                }
                st.cameraMode = 1;
                st.recording = true;
                st.recordStart = System.currentTimeMillis();
            } else {
                if (!st.recording) {
                    ack(serial, GduCommunication.CMD_RECORD_VIDEO, true);
                    return;
                }
                st.recording = false;
                DroneHttp.writeVideo(dir, st.recordStart);
                st.sdRemain = (short) Math.max(0, st.sdRemain - 10);
            }
        }
        ack(serial, GduCommunication.CMD_RECORD_VIDEO, true);
        report(R_VIDEO, videoState());
    }

    private void clearMedia() {
        for (String sub : new String[]{DroneHttp.PIC_DIR, DroneHttp.VIDEO_DIR}) {
            File[] files = new File(dir, sub).listFiles();
            if (files == null) continue;
            for (File f : files) f.delete();
        }
        synchronized (state) {
            state.sdRemain = state.sdTotal;
        }
    }

    /**
     * A USB disk with freeMb free is put into the drone: it copies its photos and videos to
     * dir/usb, one file a second. Report 0x94: 0, photo?, percent, size MB, files done, files
     * (each 16 bits), speed in 0.1 MB/s; or 1 and an error: 2 too little room, 3 no media.
     */
    public void insertUsbDisk(int freeMb) {
        List<File> files = new ArrayList<>();
        long bytes = 0;
        for (String sub : new String[]{DroneHttp.PIC_DIR, DroneHttp.VIDEO_DIR}) {
            File[] fs = new File(dir, sub).listFiles();
            if (fs == null) continue;
            java.util.Arrays.sort(fs);
            for (File f : fs) {
                files.add(f);
                bytes += f.length();
            }
        }
        int sizeMb = (int) ((bytes + (1 << 20) - 1) >> 20);
        if (files.isEmpty()) {
            report(R_USB_BACKUP, (byte) 1, (byte) 3);
        } else if (sizeMb > freeMb) {
            report(R_USB_BACKUP, (byte) 1, (byte) 2);
        } else {
            usbTotal = files.size();
            usbSizeMb = (short) sizeMb;
            usbQueue = files;
        }
    }

    private void backUpNextFile() {
        List<File> queue = usbQueue;
        if (queue == null || queue.isEmpty()) return;
        File f = queue.remove(0);
        File to = new File(dir, "usb/" + f.getParentFile().getName() + "/" + f.getName());
        to.getParentFile().mkdirs();
        try {
            java.nio.file.Files.copy(f.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            usbQueue = null;
            report(R_USB_BACKUP, (byte) 1, (byte) 5);
            return;
        }
        if (queue.isEmpty()) usbQueue = null;
        short done = (short) (usbTotal - queue.size());
        byte speed = (byte) Math.min(255, f.length() * 10 >> 20);
        boolean pic = f.getParentFile().getName().equals(DroneHttp.PIC_DIR);
        report(R_USB_BACKUP, join(new byte[]{0, (byte) (pic ? 1 : 0), (byte) (done * 100 / usbTotal)},
                le16(usbSizeMb), le16(done), le16((short) usbTotal), new byte[]{speed}));
    }

    /**
     * Follow (1 open, 3 box, 4 stop, 2 close) and visual orbit (5, 7, 8, 6): the mode's bit in the
     * heartbeat, and the track report 0x32 (step, box x, y, w, h): a box is tracked at once (step 0),
     * closing ends the mode (step 7).
     */
    private void videoTrack(int type, byte[] c) {
        int bit = type <= 4 ? 8 : 4;
        if (type == 1 || type == 5) {
            algOpenType |= bit;
        } else if (type == 2 || type == 6) {
            algOpenType &= ~bit;
            report(R_TRACK, new byte[]{7, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if ((type == 3 || type == 7) && c.length >= 9) {
            report(R_TRACK, join(new byte[]{0}, java.util.Arrays.copyOfRange(c, 1, 9)));
        }
    }

    private void schedule(Runnable r, int delayMs) {
        ScheduledExecutorService t = timer;
        if (t != null && !t.isShutdown()) t.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    /* ------------------------------------ state frames ----------------------------------- */

    private void tick() {
        try {
            state.tick(TICK_MS);
            if (app == null || System.currentTimeMillis() - lastHeard > 5000) return;
            tickCount++;
            send((byte) tickCount, F_BC, bcContent());
            send((byte) tickCount, F_BD, bdContent());
            send((byte) tickCount, F_D, dContent());
            send((byte) tickCount, F_GIMBAL, gimbalContent());
            if (tickCount % 2 == 0) {
                send((byte) tickCount, F_HEART, heartContent());
                // The link quality goes out with the same three bytes on every second tick in this
                // stub, whatever the traffic, unlike a real radio link, whose quality report
                // changes with the signal.
                send((byte) tickCount, F_WIFI_QUALITY, (byte) 80, (byte) 20, (byte) 1);
                if (state.gimbalType == 0x0B) send((byte) tickCount, F_ZOOM_CAMERA, zoomCameraState());
            } else if (state.gimbalType == 0x0B || state.gimbalType == 0x06) {
                // on the other ticks: the app takes one frame of a command per serial
                send((byte) tickCount, F_ZOOM_CAMERA, zoomFrame());
            }
            if (tickCount % 4 == 0 && state.recording) {
                report(R_VIDEO, videoState());
            }
            int countdown = tickCount % 4 == 0 ? state.lowBatteryTick() : -1;
            if (countdown >= 0) report(R_LOW_BATTERY, (byte) countdown);
            if (tickCount % 4 == 0 && usbQueue != null) {
                backUpNextFile();
            }
        } catch (RuntimeException e) {
            note("tick error " + e);
        }
    }

    /** Self-check/heartbeat frame 25 (getDroneInfoC): all checks passed, smart modes that run, the model, protocol 1. */
    byte[] heartContent() {
        return new byte[]{0, 0, algOpenType, 0, 2, state.model, 1, 0, 0, 1};
    }

    /** The 30x camera's settings, 0xA2 report 0x0d (see DroneState.zoomBits1). */
    byte[] zoomCameraState() {
        DroneState st = state;
        synchronized (st) {
            return new byte[]{0x0d, st.zoomBits1, st.zoomBits2, st.exposureIntensity, 0, 0, 0, 0};
        }
    }

    /** The zoom camera's frame, 0xA2 report 0x0a: video size, photo size, zoom (30x: in 0.2x steps; 10x: whole x). */
    byte[] zoomFrame() {
        DroneState st = state;
        synchronized (st) {
            int zoom = st.gimbalType == 0x06 ? st.zoomSteps / 5 : st.zoomSteps;
            return new byte[]{0x0a, st.videoSize, st.photoSize, (byte) zoom, 0, 0, 0, 0};
        }
    }

    byte[] bcContent() {
        DroneState st = state;
        byte[] b = new byte[94];
        synchronized (st) {
            put(b, 16, be32(Float.floatToIntBits(st.yawRad)));
            b[20] = st.satellites;
            int idx = versionIndex;
            versionIndex = (byte) ((versionIndex + 1) % st.componentVersions.length);
            if (st.componentVersions[idx] == 0) idx = 0;
            b[40] = (byte) idx;
            b[82] = 0;
            b[42] = (byte) (st.distanceM >> 8);
            b[48] = (byte) st.distanceM;
            put(b, 44, le16(heightRaw(st.heightDm)));
            b[49] = st.power;
            b[51] = st.gear;        // gear: 2 GPS (standard), 3 sport
            // The temperature never changes in this stub, unlike a real drone's, which follows its
            // sensor.
            b[53] = 35;             // temperature
            put(b, 66, le16((short) (11.4f * 4096 / 20)));
            b[71] = 1;
            put(b, 92, le16(st.componentVersions[idx]));
            // GPS date and time, UTC: year - 2000, month, day, hour, minute, second
            java.time.ZonedDateTime t = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC);
            put(b, 21, new byte[]{(byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
                    (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()});
            homeRecorded |= st.flyState != DroneState.FLY_GROUND && st.satellites >= 6;
            b[88] = (byte) (homeRecorded ? 1 : 0);
        }
        return b;
    }

    byte[] bdContent() {
        DroneState st = state;
        byte[] b = new byte[94];
        synchronized (st) {
            b[0] = (byte) (st.locked ? 0 : 1);
            b[1] = st.flyState;
            // GPS location and readiness to fly are always reported here, whatever the satellite
            // count in byte 20, unlike a real drone, which reports a fix only while it has one.
            b[2] = 0x20 | 0x01;     // located by GPS, can fly
            b[3] = st.backState;
            put(b, 4, be32(Float.floatToIntBits((float) st.homeLat)));
            put(b, 8, be32(Float.floatToIntBits((float) st.homeLon)));
            put(b, 12, le16(st.backHeight));
            put(b, 22, le32(st.selfCheck()));
            put(b, 79, le32((int) Math.round(st.lon * 1e7)));
            put(b, 83, le32((int) Math.round(st.lat * 1e7)));
        }
        return b;
    }

    byte[] dContent() {
        DroneState st = state;
        byte[] b = new byte[15];
        synchronized (st) {
            put(b, 0, le32((int) Math.round(st.lon * 1e7)));
            put(b, 4, le32((int) Math.round(st.lat * 1e7)));
            b[8] = st.flyState;
            put(b, 9, le16(heightRaw(st.heightDm)));
            b[11] = (byte) (st.distanceM >> 8);
            b[12] = (byte) st.distanceM;
            b[13] = (byte) (st.locked ? 0 : 1);
            b[14] = st.backState;
        }
        return b;
    }

    /** Gimbal frame 0x81: yaw, roll, pitch (1/100 degree), SD card in (bit 7 of byte 6 clear), type, version, roll trim + 30. */
    byte[] gimbalContent() {
        DroneState st = state;
        byte[] b = new byte[10];
        synchronized (st) {
            put(b, 0, le16(st.holderYaw));
            put(b, 2, le16(st.holderRoll));
            put(b, 4, le16(st.holderPitch));
            b[6] = 0;
            b[7] = st.gimbalType;
            b[8] = st.gimbalVersion;
            b[9] = (byte) (st.holderRoll / 100 + 30);
        }
        return b;
    }

    /** Camera settings (12 bytes) as getCameraArgs' callers read them: result, EV, WB, ISO, sizes, card, mode. */
    byte[] cameraArgs() {
        DroneState st = state;
        byte[] b = new byte[12];
        synchronized (st) {
            b[1] = st.ev;
            b[2] = st.wb;
            b[3] = st.iso;
            b[4] = st.videoSize;
            b[5] = st.previewSize;
            put(b, 6, le16(st.sdTotal));
            put(b, 8, le16(st.sdRemain));
            b[10] = st.photoSize;
            b[11] = st.cameraMode;
        }
        return b;
    }

    /** Infrared camera settings (12 bytes) as getCameraInfo's callers read them (see DroneState). */
    byte[] cameraInfo() {
        DroneState st = state;
        synchronized (st) {
            return new byte[]{0, st.cameraBits1, st.irColorZoom, st.cameraBits3, st.cameraBits4,
                    st.irInterval, st.irCount, st.irLuminosity, st.irContrast, 0, 0, 0};
        }
    }

    /** Video report: state (3 recording, 0 stopped), seconds recorded, start time, 0. */
    byte[] videoState() {
        DroneState st = state;
        synchronized (st) {
            short secs = (short) (st.recording ? (System.currentTimeMillis() - st.recordStart) / 1000 : 0);
            return join(new byte[]{(byte) (st.recording ? 3 : 0)}, le16(secs), le64(st.recordStart), le16((short) 0));
        }
    }

    /**
     * Height as the barometer gives it, in 1/10 m (the parser makes cm of it: raw * 10). Raw values
     * above 20000 would be the ultrasonic reading in cm (raw - 20000).
     */
    private static short heightRaw(int dm) {
        return (short) Math.max(0, Math.min(20000, dm));
    }

    /* ------------------------------------ bytes ------------------------------------------ */

    private static int arg(byte[] c) {
        return c.length > 0 ? c[0] : 0;
    }

    static short le16(byte[] b, int off) {
        return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
    }

    static int le32i(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    static byte[] le16(short v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static byte[] be32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static byte[] le64(long v) {
        byte[] b = new byte[8];
        for (int k = 0; k < 8; k++) b[k] = (byte) (v >>> (8 * k));
        return b;
    }

    private static void put(byte[] dst, int off, byte[] src) {
        System.arraycopy(src, 0, dst, off, src.length);
    }

    static byte[] join(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int off = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, off, p.length);
            off += p.length;
        }
        return out;
    }

    private static String hex(byte[] c) {
        StringBuilder sb = new StringBuilder();
        for (byte x : c) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }
}
