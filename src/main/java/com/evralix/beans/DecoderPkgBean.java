/*
 * A plain carrier with public fields; position can be less than data.length, so readers must stop
 * at position rather than at the end of the array.
 */
package com.evralix.beans;

/**
 * One H.264 packet waiting for the decoder: the first position bytes of data are the packet, and
 * isI marks an IDR (key) frame. A bean with no data tells the decoding thread to stop waiting.
 */
public class DecoderPkgBean {
    public byte[] data;
    public boolean isI;
    public int position;
}
