// Stands in for a missing class of the pridefen media SDK (com.pridefen.sdk.media), whose other
// files are in the tree.
// Kind: renderer stand-in: instead of drawing YUV planes with OpenGL it keeps the last frame it
// was given and counts the draws.
package com.pridefen.sdk.media;

import java.nio.ByteBuffer;

public class YuvRenderer {

    public static final int DEFAULT_MODE = 0;

    private int mode = DEFAULT_MODE;
    private boolean initialized;
    private ByteBuffer yPlane;
    private ByteBuffer uPlane;
    private ByteBuffer vPlane;
    private int frameWidth;
    private int frameHeight;
    private long drawCount;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Would compile the shaders on the GL thread. */
    public void initialize() {
        initialized = true;
    }

    /** Keeps the planes of the frame to draw next. */
    public void updateFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        yPlane = y;
        uPlane = u;
        vPlane = v;
        frameWidth = width;
        frameHeight = height;
    }

    /** Would draw the kept frame; counts the draw. */
    public void draw() {
        if (initialized && yPlane != null) {
            drawCount++;
        }
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public long getDrawCount() {
        return drawCount;
    }
}
