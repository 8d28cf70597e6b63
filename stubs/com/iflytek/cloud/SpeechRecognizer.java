// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in for the speech recogniser as on a device without the speech engine: init,
// grammar builds and listening all answer with error 21001 (component not installed), on the
// main thread; no speech is ever recognised.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechError.ERROR_COMPONENT_NOT_INSTALLED);
                }
            });
        }
        return recognizer;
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

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** @return 0: the request is taken; its (failed) result comes through the listener */
    public int buildGrammar(String grammarType, String grammarContent, final GrammarListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBuildFinish(null, SpeechError.engineMissing());
            }
        });
        return 0;
    }

    /** @return 0: the request is taken; its (failed) result comes through the listener */
    public int startListening(final RecognizerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(SpeechError.engineMissing());
            }
        });
        return 0;
    }

    /**
     * Empty, as no session ever runs here; the real calls end or abandon a running listen.
     */
    public void stopListening() {
    }

    public void cancel() {
    }

    /**
     * Always true, as no engine holds resources here.
     */
    public boolean destroy() {
        return true;
    }
}
