/*
 * Keeps a ring of MAX_BUFFER_COUNT frame buffers with separate write and read cursors, and each
 * buffer's ready flag decides whether it is free or filled. takeFree and takeFilled each scan at
 * most one full lap from their cursor and leave the cursor on the buffer they return. The caller
 * then flips that buffer's flag to move it between producer and consumer.
 */
package com.pridefen.sdk.media;

final class FrameQueue {

    private FrameBuffer[] frames = null;
    private int writeIndex = 0;
    private int readIndex  = 0;

    public FrameQueue(int frameSize) {
        frames = new FrameBuffer[VideoNative.MAX_BUFFER_COUNT];
        for(int i = 0; i<  VideoNative.MAX_BUFFER_COUNT;i++) {
            frames[i] = new FrameBuffer(frameSize);
        }
    }

    private static int nextIndex(int index) {
        int newIndex = index + 1;
        if(newIndex == VideoNative.MAX_BUFFER_COUNT)
            newIndex = 0;
        return newIndex;
    }

    // reset
    public void reset() {
        writeIndex = readIndex = 0;
        for(int i = 0 ; i<VideoNative.MAX_BUFFER_COUNT; i++) {
            frames[i].setReady(false);
        }
    }

    // take data to fill
    public FrameBuffer takeFree() {
        int count = 0;
        FrameBuffer fb = null;
        // With all 10 buffers filled, the loop ends after 10 steps back at its starting index, and
        // the method returns null.
        while(count ++<VideoNative.MAX_BUFFER_COUNT) {
            fb = frames[writeIndex];
            if(!fb.isReady())
                break;
            writeIndex = nextIndex(writeIndex);
        }
        if(fb != null && !fb.isReady()) {
            return fb;
        }
        return null;
    }

    // take filled data to render
    public FrameBuffer takeFilled() {
        int count = 0;
        FrameBuffer fb = null;
        while(count ++ < VideoNative.MAX_BUFFER_COUNT) {
            fb = frames[readIndex];
            if(fb.isReady())
                break;
            readIndex = nextIndex(readIndex);
        }

        if(fb != null && fb.isReady() ) {
            return fb;
        }
        return null;
    }
}
