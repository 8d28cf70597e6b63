// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in.
package com.iflytek.cloud;

import android.os.Bundle;

public interface WakeuperListener {
    void onResult(WakeuperResult result);

    void onError(SpeechError error);

    void onBeginOfSpeech();

    void onEvent(int eventType, int isLast, int arg2, Bundle obj);

    void onVolumeChanged(int volume);
}
