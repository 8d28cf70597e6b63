/*
 * Holds one fixed-size frame array and a ready flag that marks it as filled and waiting to render,
 * rather than free to write.
 */
package com.pridefen.sdk.media;

/**
 * decode buffer
 */
final class FrameBuffer {
    private byte[] data =null;
    private boolean ready = false;

    public FrameBuffer(int dataSize) {
        data = new byte[dataSize];
    }

    public void setReady(boolean state) {
        ready = state;
    }

    public boolean isReady() {
        return ready;
    }

    public byte[] getData() {
        return data;
    }
}
