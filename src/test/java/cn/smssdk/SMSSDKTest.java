package cn.smssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The code written to the log is the one submitVerificationCode accepts, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMSSDKTest {

    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    private Object[] next() throws InterruptedException {
        Object[] e = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no afterEvent", e);
        return e;
    }

    @Test
    public void loggedCodeVerifiesOnce() throws Exception {
        EventHandler handler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                events.add(new Object[]{event, result, data});
            }
        };
        SMSSDK.registerEventHandler(handler);
        try {
            SMSSDK.getVerificationCode("86", "13800138000");
            Object[] sent = next();
            assertEquals(SMSSDK.EVENT_GET_VERIFICATION_CODE, sent[0]);
            assertEquals(SMSSDK.RESULT_COMPLETE, sent[1]);

            String code = null;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
                Matcher m = Pattern.compile("\\+86 13800138000: (\\d{4})$").matcher(item.msg);
                if (m.find()) {
                    code = m.group(1);
                }
            }
            assertNotNull("code not in the log", code);

            String wrong = code.equals("0000") ? "1111" : "0000";
            SMSSDK.submitVerificationCode("86", "13800138000", wrong);
            Object[] rejected = next();
            assertEquals(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, rejected[0]);
            assertEquals(SMSSDK.RESULT_ERROR, rejected[1]);
            assertTrue(rejected[2] instanceof Throwable);

            SMSSDK.submitVerificationCode("86", "13900139000", code);
            assertEquals(SMSSDK.RESULT_ERROR, next()[1]);

            SMSSDK.submitVerificationCode("86", "13800138000", code);
            Object[] accepted = next();
            assertEquals(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, accepted[0]);
            assertEquals(SMSSDK.RESULT_COMPLETE, accepted[1]);

            SMSSDK.submitVerificationCode("86", "13800138000", code);
            assertEquals(SMSSDK.RESULT_ERROR, next()[1]);
        } finally {
            SMSSDK.unregisterEventHandler(handler);
        }
    }
}
