// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: plain stand-in for the microphone capture and AAC encoder (a device): it captures
// nothing, so no frame reaches the collector and no volume is reported.
package me.lake.librestreaming.client;

import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.RESCoreParameters;
import me.lake.librestreaming.rtmp.RESFlvDataCollecter;

public class RESAudioClient {

    public interface OnAudioListener {
        /** Loudness of the captured sound in dB. */
        void onVolume(double db);
    }

    private final RESCoreParameters coreParameters;
    private OnAudioListener onAudioListener;

    public RESAudioClient(RESCoreParameters parameters) {
        this.coreParameters = parameters;
    }

    public boolean prepare(RESConfig config) {
        // Returns true without preparing anything, unlike librestreaming's RESAudioClient, whose
        // prepare sets up the software audio core and recorder and can return false.
        return true;
    }

    /** @return false: this stand-in has no microphone to capture from */
    public boolean start(RESFlvDataCollecter collecter) {
        return false;
    }

    public boolean stop() {
        return true;
    }

    public boolean destroy() {
        onAudioListener = null;
        return true;
    }

    public void setOnAudioListener(OnAudioListener listener) {
        this.onAudioListener = listener;
    }
}
