// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: working replacement (one FLV payload: its bytes and how many of them count).
package me.lake.librestreaming.rtmp;

public class RESFlvData {

    public byte[] byteBuffer;
    public int size;
}
