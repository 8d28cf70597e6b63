package com.evralix.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The README's start command: runs the app from its launcher under Robolectric and reads typed lines
 * from standard input: screen, click ID, type ID TEXT, back, wait MS, quit. It prints what the screen
 * shows after each. Not a test (its name keeps it out of the test run); tools/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneShell {
    @Test
    public void run() throws Exception {
        AppDriver phone = new AppDriver();
        phone.surroundings(System.getProperty("phone.ssid", "GDU_O2_A_0001"), 22.5431, 113.9480);
        phone.launch();
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "":
                    case "screen":
                        break;
                    case "click":
                        phone.click(w[1]);
                        break;
                    case "type":
                        phone.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.idle(Long.parseLong(w[1]));
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("commands: screen | click ID | type ID TEXT | back | wait MS | quit");
                        continue;
                }
                System.out.print(phone.screen());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            System.out.print("> ");
            System.out.flush();
        }
    }
}
