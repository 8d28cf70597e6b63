/*
 * Part of the drone stand-in (a device, plain stand-in): the files the app pushes to the drone
 * through the remote controller (UsbUpdateFile_Saga on the controller's command 0x90,
 * UsbUpdateFile_Saga2 wrapped in 0x55, 16-bit length, 0x20, serial, ..., XOR, 0xF0, on 132).
 * Each packet is 0xFF, mode (0 the json header with name, MD5, length, path and id; 1 data; 2 the
 * end), id and index (16 and 32 bits, low byte first), length, then up to 278 bytes. The file is
 * kept in the drone's folder under upload/ once its length and MD5 match the header. Saga2's
 * sender waits for a 0x63 report after each packet: 6 header taken, 9 data taken, 7 file kept;
 * 5 when the MD5 does not match and 2 when data comes without a header. A firmware kept is
 * installed by the upgrade command that follows (DroneStandIn.applyPushed).
 */
package drone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DroneFiles {
    static final int PKG = 278;
    private static final Pattern FIELD = Pattern.compile("\"(name|MD5|length|path)\"\\s*:\\s*\"?([^\",}]*)");

    private final File dir;
    private String name, md5, path;
    private int length = -1;
    private byte[] data;
    /**
     * The last file kept, null before any; the last firmware kept (for the drone's ota_package
     * folder) and the last one an upgrade command installed.
     */
    volatile File kept, firmware, applied;

    DroneFiles(File dir) {
        this.dir = new File(dir, "upload");
    }

    /**
     * The file packet a datagram carries, or null when it carries none: Saga2's frame around it,
     * or the bare packet.
     */
    static byte[] packet(byte[] b, int off, int len) {
        if (len >= 17 && b[off] == 0x55 && b[off + 3] == 0x20
                && ((b[off + 1] & 0xFF) | (b[off + 2] & 0xFF) << 8) + 4 == len && b[off + len - 1] == (byte) 0xF0) {
            byte x = 0;
            for (int k = 1; k < len - 2; k++) x ^= b[off + k];
            return x == b[off + len - 2] && b[off + 5] == (byte) 0xFF ? java.util.Arrays.copyOfRange(b, off + 5, off + len - 2) : null;
        }
        return len == PKG + 10 && b[off] == (byte) 0xFF ? java.util.Arrays.copyOfRange(b, off, off + len) : null;
    }

    /** Takes one packet; returns the 0x63 status it earns. */
    synchronized byte take(byte[] p) throws IOException {
        int mode = p[1] & 0x0F;
        int index = (p[4] & 0xFF) | (p[5] & 0xFF) << 8 | (p[6] & 0xFF) << 16 | (p[7] & 0xFF) << 24;
        int n = Math.min((p[8] & 0xFF) | (p[9] & 0xFF) << 8, p.length - 10);
        if (mode == 0) {
            Matcher m = FIELD.matcher(new String(p, 10, n, StandardCharsets.UTF_8));
            name = null;
            md5 = null;
            path = "";
            length = -1;
            while (m.find()) {
                if (m.group(1).equals("name")) name = new File(m.group(2)).getName();
                else if (m.group(1).equals("MD5")) md5 = m.group(2);
                else if (m.group(1).equals("path")) path = m.group(2);
                else length = Integer.parseInt(m.group(2).trim());
            }
            if (name == null || length < 0) return 2;
            data = new byte[length];
            return 6;
        }
        if (data == null) return 2;
        if (mode == 1) {
            int at = (index - 1) * PKG;
            if (index < 1 || at + n > data.length) return 2;
            System.arraycopy(p, 10, data, at, n);
            return 9;
        }
        byte[] whole = data;
        data = null;
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5(whole))) return 5;
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), whole);
        kept = f;
        if (path.contains("ota_package")) firmware = f;
        return 7;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    File get(String fileName) {
        File f = new File(dir, new File(fileName).getName());
        return f.isFile() ? f : null;
    }
}
