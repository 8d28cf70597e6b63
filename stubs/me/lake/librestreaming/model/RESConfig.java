// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: plain stand-in: the push settings handed to RESAudioClient.prepare; the app sets none.
package me.lake.librestreaming.model;

public class RESConfig {

    private RESConfig() {
    }

    public static RESConfig obtain() {
        return new RESConfig();
    }
}
