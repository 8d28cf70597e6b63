// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: plain stand-in: the shared encoder parameters a RESAudioClient is made with; the app
// reads none.
package me.lake.librestreaming.model;

public class RESCoreParameters {

    public RESCoreParameters() {
    }
}
