/*
 * Stands in for the drone (a device that is not rebuilt): plain stand-in, part of the drone
 * stand-in program (see DroneStandIn). This class is the drone's HTTP file interface, served from
 * the folder given with --dir:
 *
 *   GET  /uav.cgi?op=select&type=pic|video&startPos=PAGE   {"data":[{path,size,thumb,title,created}]}
 *                                                          (pages of 20, PAGE counts from 1)
 *   GET  /uav.cgi?op=delete&type=pic|video&name=NAME       {"Result":"OK"} or {"Result":"Fail"}
 *   POST /uav.cgi?fileName=NAME[&path=...]                 body saved as DIR/upload/NAME, 200
 *   GET  /internal/data/gdulog.tar.gz                      DIR/internal/data/gdulog.tar.gz (made by
 *                                                          the clearUpLogs command)
 *   GET  /media/pic/NAME, /media/video/NAME                the files the lists point to
 *                                                          (Range: bytes=N- is honoured)
 *
 * Photos are DIR/pic/P_yyyyMMdd_HHmmssSSS.jpg, videos DIR/video/V_yyyyMMdd_HHmmssSSS.mp4: the
 * names the app's list parser expects. Taking a photo or recording a video adds one.
 */
package drone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class DroneHttp {

    public static final String PIC_DIR = "pic";
    public static final String VIDEO_DIR = "video";
    public static final String UPLOAD_DIR = "upload";
    public static final String LOG_ARCHIVE = "internal/data/gdulog.tar.gz";
    private static final int PAGE = 20;

    private final int port;
    private final File dir;
    private final DroneStandIn drone;
    private HttpServer server;

    public DroneHttp(int port, File dir, DroneStandIn drone) {
        this.port = port;
        this.dir = dir;
        this.drone = drone;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "drone-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            drone.note("http " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.equals("/uav.cgi")) {
                if (q.containsKey("fileName")) {
                    upload(ex, q.get("fileName"));
                } else if ("select".equals(q.get("op"))) {
                    select(ex, q.get("type"), q.get("startPos"));
                } else if ("delete".equals(q.get("op"))) {
                    delete(ex, q.get("type"), q.get("name"));
                } else {
                    text(ex, 400, "{\"Result\":\"Fail\"}");
                }
            } else if (path.equals("/" + LOG_ARCHIVE)) {
                file(ex, new File(dir, LOG_ARCHIVE));
            } else if (path.startsWith("/media/" + PIC_DIR + "/") || path.startsWith("/media/" + VIDEO_DIR + "/")) {
                String rest = path.substring("/media/".length());
                File f = new File(dir, rest);
                if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    text(ex, 404, "");
                } else {
                    file(ex, f);
                }
            } else {
                text(ex, 404, "");
            }
        } finally {
            ex.close();
        }
    }

    private void select(HttpExchange ex, String type, String startPos) throws IOException {
        String sub = "video".equals(type) ? VIDEO_DIR : PIC_DIR;
        List<File> files = mediaFiles(sub);
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(startPos));
        } catch (RuntimeException e) {
            // no or bad page: the first one
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + port;
        SimpleDateFormat created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("{\"data\":[");
        int from = (page - 1) * PAGE;
        for (int k = from; k < files.size() && k < from + PAGE; k++) {
            File f = files.get(k);
            String url = "http://" + host + "/media/" + sub + "/" + f.getName();
            if (k > from) sb.append(',');
            sb.append("{\"path\":\"").append(url)
                    .append("\",\"size\":\"").append(f.length())
                    .append("\",\"thumb\":\"").append(url)
                    .append("\",\"title\":\"").append(f.getName())
                    .append("\",\"created\":\"").append(created.format(new Date(takenAt(f))))
                    .append("\"}");
        }
        sb.append("]}");
        text(ex, 200, sb.toString());
    }

    private void delete(HttpExchange ex, String type, String name) throws IOException {
        String sub = "video".equals(type) ? VIDEO_DIR : PIC_DIR;
        boolean ok = name != null && !name.contains("/") && !name.contains("\\")
                && new File(new File(dir, sub), name).delete();
        text(ex, 200, ok ? "{\"Result\":\"OK\"}" : "{\"Result\":\"Fail\"}");
    }

    private void upload(HttpExchange ex, String fileName) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) && !"PUT".equals(ex.getRequestMethod())) {
            text(ex, 405, "{\"Result\":\"Fail\"}");
            return;
        }
        String name = new File(fileName).getName();
        File up = new File(dir, UPLOAD_DIR);
        up.mkdirs();
        try (InputStream in = ex.getRequestBody(); OutputStream out = new FileOutputStream(new File(up, name))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        text(ex, 200, "{\"Result\":\"OK\"}");
    }

    private void file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            text(ex, 404, "");
            return;
        }
        long len = f.length();
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            try {
                start = Long.parseLong(range.substring(6, range.indexOf('-')));
            } catch (RuntimeException e) {
                start = 0;
            }
        }
        if (start > 0 && start < len) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (len - 1) + "/" + len);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            sendBody(ex, 206, f, start, len - start);
        } else {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            sendBody(ex, 200, f, 0, len);
        }
    }

    private static void sendBody(HttpExchange ex, int code, File f, long start, long count) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(start);
            byte[] buf = new byte[8192];
            long left = count;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    /** Media files of one folder, newest first. */
    private List<File> mediaFiles(String sub) {
        File[] fs = new File(dir, sub).listFiles(File::isFile);
        List<File> list = new ArrayList<>(fs == null ? new ArrayList<File>() : Arrays.asList(fs));
        list.sort(Comparator.comparingLong(DroneHttp::takenAt).reversed());
        return list;
    }

    /** The time in the file name (X_yyyyMMdd_HHmmssSSS.ext), else the file's own time. */
    static long takenAt(File f) {
        String[] parts = f.getName().split("_");
        if (parts.length >= 3) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(parts[1] + parts[2].split("\\.")[0]).getTime();
            } catch (Exception e) {
                // not a camera name
            }
        }
        return f.lastModified();
    }

    private static String stamp(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date(time));
    }

    /** A small grey JPEG as the photo taken at that time. */
    static File writePhoto(File dir, long time) {
        File f = new File(new File(dir, PIC_DIR), "P_" + stamp(time) + ".jpg");
        f.getParentFile().mkdirs();
        // The picture is a flat 160 by 90 blue-grey image with its time stamp drawn on it, not a
        // frame from a camera as on the real drone.
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x60, 0x80, 0xA0));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.drawString(stamp(time), 10, 50);
        g.dispose();
        try {
            ImageIO.write(img, "jpg", f);
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    /** A placeholder file as the video recorded from that time (no real stream). */
    static File writeVideo(File dir, long startTime) {
        File f = new File(new File(dir, VIDEO_DIR), "V_" + stamp(startTime) + ".mp4");
        f.getParentFile().mkdirs();
        // The file holds only the 24-byte ftyp box and no video track, unlike a recording from the
        // real drone's camera.
        try (OutputStream out = new FileOutputStream(f)) {
            // an empty ISO media file: just an 'ftyp' box
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    /** Packs the stand-in's command log as DIR/internal/data/gdulog.tar.gz (one file, gdulog.txt). */
    static void writeLogArchive(File dir, List<String> lines) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) sb.append(l).append('\n');
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        File f = new File(dir, LOG_ARCHIVE);
        f.getParentFile().mkdirs();
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(f))) {
            byte[] h = new byte[512];
            putAscii(h, 0, "gdulog.txt");
            putAscii(h, 100, "0000644");
            putAscii(h, 108, "0000000");
            putAscii(h, 116, "0000000");
            putAscii(h, 124, String.format("%011o", data.length));
            putAscii(h, 136, String.format("%011o", System.currentTimeMillis() / 1000));
            Arrays.fill(h, 148, 156, (byte) ' ');
            h[156] = '0';
            putAscii(h, 257, "ustar");
            putAscii(h, 263, "00");
            int sum = 0;
            for (byte x : h) sum += x & 0xFF;
            putAscii(h, 148, String.format("%06o", sum));
            h[154] = 0;
            h[155] = ' ';
            out.write(h);
            out.write(data);
            out.write(new byte[(512 - data.length % 512) % 512]);
            out.write(new byte[1024]);
        }
    }

    private static void putAscii(byte[] b, int off, String s) {
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, off, t.length);
    }
}
