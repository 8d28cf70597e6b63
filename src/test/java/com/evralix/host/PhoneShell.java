package com.evralix.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The README's start command: runs the app from its launcher under Robolectric and reads typed lines
 * from standard input (see USAGE). It prints the toasts shown meanwhile and what the screen shows
 * after each. Not a test (its name keeps it out of the test run); tools/start.sh runs it.
 * System properties: phone.ssid (the Wi-Fi joined), phone.permissions=refused (the app's
 * permissions refused at start), phone.files (a folder copied onto the phone's storage first),
 * drone.control (the drone stand-in's control port, for "drone ..."), controller.port (the
 * controller stand-in's USB cable port, for "usb attach").
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneShell {
    static final String USAGE = "commands: screen | click ID [N] | click TEXT [N] | hold ID | type ID TEXT"
            + " | touch ID X Y | drag ID X1 Y1 X2 Y2 [MS] | back | answer [FILE] | allow | deny"
            + " | notification N | drone usb [FREE_MB] | drone battery PERCENT | drone off | drone on"
            + " | drone gimbal 4k|10x|30x|ir|o2 | drone model byrdt|5.8g|plus|gek|5.8g-binocular"
            + " | usb attach | usb detach"
            + " | wait MS | quit";

    /** "ID N" or "TEXT N" (where no view shows the whole argument): an id or text and a row; otherwise the whole argument, quotes dropped. */
    private static final Pattern ID_AND_ROW = Pattern.compile("(.+?)\\s+(\\d+)");
    /** The target of type: a quoted text, or one word; then the text to type. */
    private static final Pattern TARGET_AND_TEXT = Pattern.compile("(?:\"([^\"]*)\"|(\\S+))\\s?(.*)");

    /**
     * Strips one pair of surrounding double quotes. A lone quote character, or a string not quoted
     * at both ends, comes back as is.
     */
    private static String unquoted(String s) {
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /** Sends a line to the drone stand-in's control input and returns its answer. */
    private static String drone(String line) throws Exception {
        int port = Integer.parseInt(System.getProperty("drone.control", "7089"));
        // One datagram goes to the loopback address and one answer is awaited. After 3 seconds
        // without one, receive throws, and the command loop prints that as an error. An answer
        // longer than 256 bytes is cut to that length.
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] b = line.getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
            s.setSoTimeout(3000);
            DatagramPacket reply = new DatagramPacket(new byte[256], 256);
            s.receive(reply);
            return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
        }
    }

    /** The app's line where the exception arose, as " (at Class.method:line)", or "". */
    private static String appFrame(Throwable e) {
        // Walks the trace outwards from the throwing frame and reports the first frame in the
        // app's own packages. The host package is skipped, so the driver's frames never count.
        for (StackTraceElement f : e.getStackTrace()) {
            if (f.getClassName().startsWith("com.evralix.") && !f.getClassName().startsWith("com.evralix.host.")) {
                return " (at " + f.getClassName() + "." + f.getMethodName() + ":" + f.getLineNumber() + ")";
            }
        }
        return "";
    }

    /** Where the app called System.exit, as " (in Class.method:line)", or "" when not found. */
    private static String exitCaller() {
        // Searches every live thread for a frame in System.exit; the next frame in that trace is
        // the code that called it. This runs from the shutdown hook, while the exiting thread is
        // still inside exit.
        for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < st.length - 1; i++) {
                if (st[i].getClassName().equals("java.lang.System") && st[i].getMethodName().equals("exit")) {
                    StackTraceElement c = st[i + 1];
                    return " (System.exit in " + c.getClassName() + "." + c.getMethodName() + ":" + c.getLineNumber() + ")";
                }
            }
        }
        return "";
    }

    @Test
    public void run() throws Exception {
        AppDriver phone = new AppDriver();
        // A one-element array so the hook's lambda sees it change. It is set on quit and at end of
        // input, so the hook speaks only when the process ends some other way.
        boolean[] quit = {false};
        // the app may end its process (System.exit), as on a phone where it closes
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!quit[0]) System.out.println("\n== the app ended its process" + exitCaller());
        }));
        // Surroundings, refused permissions and copied files are all set before launch, so the app
        // meets them at its first start.
        phone.surroundings(System.getProperty("phone.ssid", "GDU_O2_A_0001"), 22.5431, 113.9480);
        if ("refused".equals(System.getProperty("phone.permissions"))) phone.refusePermissions();
        if (!System.getProperty("phone.files", "").isEmpty()) phone.putFiles(new File(System.getProperty("phone.files")));
        phone.launch();
        System.out.print(phone.toasts() + phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            // The first word is the command and the rest stays one argument. An empty line gives
            // the empty command, which only prints the screen again.
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            // The argument split into words, used by touch and drag for their id and numbers.
            String[] n = arg.split("\\s+");
            try {
                switch (w[0]) {
                    case "":
                    case "screen":
                        break;
                    case "click": {
                        Matcher m = ID_AND_ROW.matcher(arg);
                        // For example, "click lv_flight_task 0" clicks row 0 of that id. "click
                        // Save 2" clicks the text "Save 2" when a view shows it and Save is not an
                        // id.
                        if (m.matches() && (phone.isId(m.group(1)) || !phone.shows(unquoted(arg)))) phone.click(unquoted(m.group(1)), Integer.parseInt(m.group(2)));
                        else phone.click(unquoted(arg));
                        break;
                    }
                    case "hold":
                        phone.hold(unquoted(arg));
                        break;
                    case "type": {
                        // For example, type "Search box" hello world fills the view shown as
                        // Search box with "hello world". type et_name hi fills et_name with "hi".
                        // Only one space after the target is dropped.
                        Matcher m = TARGET_AND_TEXT.matcher(arg);
                        if (!m.matches()) throw new IllegalArgumentException("type ID TEXT");
                        phone.type(m.group(1) != null ? m.group(1) : m.group(2), m.group(3));
                        break;
                    }
                    case "touch":
                        // A touch is a drag that starts and ends at the same point and takes no
                        // time.
                        phone.touch(n[0], Float.parseFloat(n[1]), Float.parseFloat(n[2]),
                                Float.parseFloat(n[1]), Float.parseFloat(n[2]), 0);
                        break;
                    case "drag":
                        // The drag's duration is optional and defaults to 0.
                        phone.touch(n[0], Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3]),
                                Float.parseFloat(n[4]), n.length > 5 ? Long.parseLong(n[5]) : 0);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "answer":
                        // Without an argument, answer passes null rather than a file.
                        phone.answer(arg.isEmpty() ? null : new File(unquoted(arg)));
                        break;
                    case "allow":
                    case "deny":
                        phone.allow(w[0].equals("allow"));
                        break;
                    case "notification":
                        phone.tapNotification(Integer.parseInt(arg));
                        break;
                    case "drone":
                        System.out.println(drone(arg));
                        phone.idle(500);
                        break;
                    case "usb":
                        if (arg.equals("attach")) phone.usbAttach(Integer.parseInt(System.getProperty("controller.port", "7090")));
                        else if (arg.equals("detach")) phone.usbDetach();
                        else throw new IllegalArgumentException("usb attach | usb detach");
                        // The app gets 1.5 seconds to notice the cable before the screen is
                        // printed.
                        phone.idle(1500);
                        break;
                    case "wait":
                        phone.idle(Long.parseLong(arg));
                        break;
                    case "quit":
                        // Setting the flag before returning keeps the shutdown hook from reporting
                        // this exit as the app's.
                        quit[0] = true;
                        return;
                    default:
                        System.out.println(USAGE);
                        System.out.print("> ");
                        System.out.flush();
                        // Skips the screen print and the later prompt, since the prompt was just
                        // printed.
                        continue;
                }
                System.out.print(phone.toasts() + phone.screen());
            } catch (Exception e) {
                // the shell's own refusals say why; anything else is the app's
                boolean ours = e.getStackTrace().length > 0
                        && e.getStackTrace()[0].getClassName().startsWith(AppDriver.class.getName());
                // Toasts shown before the failure still print. A refusal counts as the shell's own
                // only when its top frame is in AppDriver, and then only its message prints; any
                // other exception prints with its class and the app's frame.
                System.out.println(phone.toasts() + "! " + (ours ? e.getMessage() : e + appFrame(e)));
            }
            System.out.print("> ");
            System.out.flush();
        }
        // End of input counts as a normal quit too.
        quit[0] = true;
    }
}
