package com.evralix.mvp_view.reader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex data of the YUV video program of MyRender: the quad the picture is drawn on, in
 * normalised device coordinates (x, y per corner: bottom left, bottom right, top left, top right),
 * kept in a direct buffer in native byte order as GLES20 needs.
 */
public class GLProgram {

    /** The quad filling the whole view. */
    public static final float[] squareVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Which of the renderer's programs this is. */
    private final int mWhich;
    private FloatBuffer mVerticeBuffer;

    public GLProgram(int which) {
        mWhich = which;
    }

    /**
     * Replaces the quad (e.g. narrowed to keep the video's aspect ratio).
     */
    public void createBuffers(float[] vertices) {
        if (mVerticeBuffer == null || mVerticeBuffer.capacity() != vertices.length) {
            mVerticeBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        mVerticeBuffer.clear();
        mVerticeBuffer.put(vertices);
        mVerticeBuffer.position(0);
    }
}
