// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in for wake-word listening as on a device without the speech engine: listening
// answers with error 21001 (component not installed) on the main thread; no wake word is ever
// heard.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class VoiceWakeuper {

    private static VoiceWakeuper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private VoiceWakeuper() {
    }

    public static synchronized VoiceWakeuper createWakeuper(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new VoiceWakeuper();
        }
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechError.ERROR_COMPONENT_NOT_INSTALLED);
                }
            });
        }
        return instance;
    }

    /** The wakeuper made by createWakeuper, or null before that or after destroy. */
    public static synchronized VoiceWakeuper getWakeuper() {
        return instance;
    }

    /** Sets one parameter; the key "params" with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** @return 0: the request is taken; its (failed) result comes through the listener */
    public int startListening(final WakeuperListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(SpeechError.engineMissing());
            }
        });
        return 0;
    }

    /**
     * Empty here; in the iFlytek SDK this ends the running wake-listening session.
     */
    public void stopListening() {
    }

    public boolean destroy() {
        synchronized (VoiceWakeuper.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
