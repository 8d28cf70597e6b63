// Stands in for MobTech SMSSDK (cn.smssdk), which no registry serves.
// Kind: working replacement without the SMS service: getVerificationCode makes a random
// 4-digit code for that country and number and writes it to the log (android.util.Log, tag
// "SMSSDK"), where the user reads it instead of an SMS; submitVerificationCode checks it (a code
// works once). Results reach every registered EventHandler on a worker thread, as with the SDK.
package cn.smssdk;

import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new ArrayList<>();
    /** Code waiting to be submitted, by "country/phone". */
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SMSSDK");
            t.setDaemon(true);
            return t;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /** Makes a new code for the number (replacing an older one) and writes it to the log. */
    public static void getVerificationCode(final String country, final String phone) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(country) || TextUtils.isEmpty(phone)) {
                    post(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("country and phone number are required"));
                    return;
                }
                String code = String.format("%04d", random.nextInt(10000));
                synchronized (codes) {
                    codes.put(key(country, phone), code);
                }
                Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
                // false: the code was "sent" (logged), not verified by the operator on the spot.
                post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
            }
        });
    }

    /** Checks the code against the last one made for the number. */
    public static void submitVerificationCode(final String country, final String phone, final String code) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String expected;
                synchronized (codes) {
                    expected = codes.get(key(country, phone));
                    if (expected != null && expected.equals(code)) {
                        codes.remove(key(country, phone));
                    }
                }
                if (expected != null && expected.equals(code)) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("country", country);
                    data.put("phone", phone);
                    post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
                } else {
                    post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(
                            expected == null ? "no verification code was requested for this number"
                                    : "wrong verification code"));
                }
            }
        });
    }

    private static String key(String country, String phone) {
        return country + "/" + phone;
    }

    private static void post(int event, int result, Object data) {
        List<EventHandler> copy;
        synchronized (handlers) {
            copy = new ArrayList<>(handlers);
        }
        for (EventHandler h : copy) {
            h.afterEvent(event, result, data);
        }
    }
}
