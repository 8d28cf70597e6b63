/*
 * Draws planar YUV 4:2:0 frames (a full-size Y plane followed by quarter-size U and V planes) onto
 * a GLSurfaceView with OpenGL ES 2.0. The producer side calls update(width, height), then
 * update(...), updateData or writeSample to copy planes into three heap ByteBuffers. The GL
 * thread's onDrawFrame uploads those planes as three luminance textures and converts them to RGB
 * in a fragment shader. Both sides lock on this object, so a frame is never uploaded while it is
 * half copied. onSurfaceCreated must run first, since it creates the textures, shaders and vertex
 * arrays that draw uses.
 */
package com.evralix.mvp_view.reader;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {

  private int mScreenHeight;
  private int mScreenWidth;
  /**
   * Luma byte count, set only by update(width, height); updateData uses it to find where the U and
   * V planes start.
   */
  private  int yDataLength;
  /**
   * Frame size in pixels; zero means no frame has been sized yet, and onDrawFrame then draws
   * nothing.
   */
  int mHeight = 0;
  int mWidth = 0;
  /**
   * Plane copies shared between the producer thread and the GL thread, guarded by this object's
   * monitor; U and V each hold width*height/4 bytes.
   */
  ByteBuffer mUByteBuffer = null;
  ByteBuffer mVByteBuffer = null;
  ByteBuffer mYByteBuffer = null;

  FloatBuffer	  positionBuffer = null ;

  private GLProgram prog = new GLProgram(0);

  int positionSlot = 0;
  int programHandle = 0;
  int texRangeSlot = 0;

  /**
   * Texture names from glGenTextures: index 0 holds Y, 1 holds U and 2 holds V, matching texture
   * units 0 to 2 in draw.
   */
  int[] texture = new int[3];
  /**
   * Sampler uniform locations for Ytex, Utex and Vtex, in the same index order as texture.
   */
  int[] textureSlot = new int[3];

  int vertexShader = 0;
  int yuvFragmentShader = 0;

  byte[] yuvData = null;
  FloatBuffer textCoodBuffer = null;

  boolean bNeedSleep = true;

  /**
   * Four floats (s, t, 0, 1) per vertex, in the same vertex order as positionBufferData. Vertex 0
   * at the top-left corner samples (0,0), the first uploaded row, so the image is drawn upright.
   */
  final float[] textCoodBufferData = {
    0.0f, 0.0f,     0.0f, 1.0f,
    0.0f, 1.0f,     0.0f, 1.0f,
    1.0f, 0.0f,     0.0f, 1.0f,
    1.0f, 1.0f,     0.0f, 1.0f
  };

  /**
   * Four floats (x, y, z, w) per vertex: top-left, bottom-left, top-right, bottom-right, which is
   * strip order. setPositionScale rewrites the x and y values.
   */
  final float[] positionBufferData = {
    -1.0f,  1.0f,    0.0f,  1.0f,
    -1.0f, -1.0f,    0.0f,  1.0f,
    1.0f,  1.0f,    0.0f,  1.0f,
    1.0f, -1.0f,    0.0f,  1.0f
  };

  private GLSurfaceView mTargetSurface;

  /**
   * Requests an ES 2.0 context; GLSurfaceView requires this before setRenderer is called with this
   * renderer.
   */
  public MyRender(GLSurfaceView glSurfaceView) {
    mTargetSurface = glSurfaceView;
    mTargetSurface.setEGLContextClientVersion(2);
  }


  /**
   * Returns the shader handle, or 0 if creation or compilation fails. A shader that fails to
   * compile is deleted here so it does not leak.
   */
  public static int compileShader(String source, int shaderType) {
    //(1) 创建
    int shader = GLES20.glCreateShader(shaderType);
    if (shader != 0) {
      int [] success = new int[1];
      //(2) 加载
      GLES20.glShaderSource(shader, source);
      //(3) 编译
      GLES20.glCompileShader(shader);
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, success, 0);
      if (success[0] == 0) {
        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }
    return shader;
  }


  /**
   * Returns 0 on every path. Both shaders are also stored in fields so destroyShaders can detach
   * and delete them later.
   */
  public long createShaders()
  {
    long ret = 0;
    String fragmentShader = "";
    fragmentShader += "uniform sampler2D Ytex;\n";
    fragmentShader += "uniform sampler2D Utex;\n";
    fragmentShader += "uniform sampler2D Vtex;\n";
    fragmentShader += "precision mediump float;  \n";
    fragmentShader += "varying vec4 VaryingTexCoord0; \n";
    fragmentShader += "vec4 color;\n";
    fragmentShader += "void main()\n";
    fragmentShader += "{\n";
    fragmentShader += "float yuv0 = (texture2D(Ytex,VaryingTexCoord0.xy)).r;\n";
    fragmentShader += "float yuv1 = (texture2D(Utex,VaryingTexCoord0.xy)).r;\n";
    fragmentShader += "float yuv2 = (texture2D(Vtex,VaryingTexCoord0.xy)).r;\n";
    fragmentShader += "\n";
    // Each chroma sample is centred at 0.5, so the constants fold in that offset: 0.7011 is
    // 1.4022*0.5. A mid-grey input Y=U=V=0.5 gives r=0.5, g=0.5-0.1728-0.35725+0.53005=0.5 and
    // b=0.5, so grey stays grey. Every channel is clamped to [0,1].
    fragmentShader += "color.r = yuv0 + 1.4022 * yuv2 - 0.7011;\n";
    fragmentShader += "color.r = (color.r < 0.0) ? 0.0 : ((color.r > 1.0) ? 1.0 : color.r);\n";
    fragmentShader += "color.g = yuv0 - 0.3456 * yuv1 - 0.7145 * yuv2 + 0.53005;\n";
    fragmentShader += "color.g = (color.g < 0.0) ? 0.0 : ((color.g > 1.0) ? 1.0 : color.g);\n";
    fragmentShader += "color.b = yuv0 + 1.771 * yuv1 - 0.8855;\n";
    fragmentShader += "color.b = (color.b < 0.0) ? 0.0 : ((color.b > 1.0) ? 1.0 : color.b);\n";
    fragmentShader += "gl_FragColor = color;\n";
    fragmentShader += "}\n";

    //vertext shader
    //define varying to transfer data between vertex shader and fragement shader
    String vertexShader = "";
    vertexShader += "uniform mat4 uMVPMatrix;   \n";
    vertexShader += "attribute vec4 vPosition;  \n";
    vertexShader += "attribute vec4 myTexCoord; \n";
    vertexShader += "varying vec4 VaryingTexCoord0; \n";
    vertexShader += "void main(){               \n";
    vertexShader += "VaryingTexCoord0 = myTexCoord; \n";
    vertexShader += "gl_Position = vPosition; \n";
    vertexShader += "}  \n";

    int[] success = new int[1];
    //(1) 创建Shader
    int vs = this.vertexShader = compileShader(vertexShader , GLES20.GL_VERTEX_SHADER);
    int fs = this.yuvFragmentShader = compileShader(fragmentShader , GLES20.GL_FRAGMENT_SHADER);

    //(2) 创建一个Program
    programHandle = GLES20.glCreateProgram();

    //(3) 绑定Shader，一个Program包含多个Shader
    GLES20.glAttachShader(programHandle , vs);
    GLES20.glAttachShader(programHandle , fs);

    //  Link the two shaders together into a program.
    GLES20.glLinkProgram(programHandle);

    //Get the link status.
    GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, success, 0);

    //If the link failed, delete the program.
    if (success[0] == 0) {
      // Deletes the program and shaders and resets programHandle to 0.
      destroyShaders();

    }

    //(4) 分别保存代码中用到的变量
    texRangeSlot = GLES20.glGetAttribLocation(programHandle, "myTexCoord");
    textureSlot[0] = GLES20.glGetUniformLocation(programHandle, "Ytex");
    textureSlot[1] = GLES20.glGetUniformLocation(programHandle, "Utex");
    textureSlot[2] = GLES20.glGetUniformLocation(programHandle, "Vtex");

    positionSlot = GLES20.glGetAttribLocation(programHandle, "vPosition");

    return  ret;
  }

  /**
   * Each handle is zeroed after deletion, so a second call does nothing. Shaders are detached
   * before the program is deleted.
   */
  public long destroyShaders()
  {
    if (0 != programHandle) {
      GLES20.glDetachShader(programHandle, yuvFragmentShader);
      GLES20.glDetachShader(programHandle, vertexShader);
      GLES20.glDeleteProgram(programHandle);
      programHandle = 0;
    }

    if (0 != yuvFragmentShader) {
      GLES20.glDeleteShader(yuvFragmentShader);
      yuvFragmentShader = 0;
    }

    if (0 != vertexShader) {
      GLES20.glDeleteShader(vertexShader);
      vertexShader = 0;
    }
    return 0;
  }

  /**
   * Binds to whichever texture unit is active, so the caller must call glActiveTexture first.
   * Every call re-specifies the full texture storage with one byte per texel, which the shader
   * reads through .r. Always returns 0.
   */
  public int loadTexture(int textureHandle, int width, int height, Buffer buffer)
  {
    int ret = 0;
    //(1)绑定一个纹理
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
    //(2)各种参数
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
    //(3)加载纹理
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);


    return ret;
  }

  /**
   * Builds client-side vertex arrays, not GL buffer objects. They must be direct and in native
   * byte order because GL reads them from native memory. Each float takes 4 bytes, so 16 floats
   * need 64 bytes. Each buffer is rewound after put so GL reads from the first vertex.
   */
  public int loadVBOs()
  {
    int ret = 0;

    textCoodBuffer = ByteBuffer.allocateDirect(textCoodBufferData.length * 4).
      order(ByteOrder.nativeOrder()).
      asFloatBuffer();
    textCoodBuffer.put(textCoodBufferData).position(0);


    positionBuffer = ByteBuffer.allocateDirect(positionBufferData.length * 4).
      order(ByteOrder.nativeOrder()).
      asFloatBuffer();
    positionBuffer.put(positionBufferData).position(0);

    return ret;
  }


  @Override
  public void onDrawFrame(GL10 gl) {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    // Holding the lock keeps the producer from replacing or refilling the buffers during upload.
    synchronized (this) {
      if (mWidth == 0 || mHeight == 0 || mYByteBuffer == null || mUByteBuffer == null || mVByteBuffer == null) {
        return;
      }

      // An all-zero frame is skipped, so the black clear colour shows instead.
      if (!checkBufferNull()) {
        draw(mYByteBuffer, mUByteBuffer, mVByteBuffer,mWidth , mHeight , gl);
      }
    }

  }

  /**
   * Chroma textures use half the frame size via >>1; for a 641x481 frame U and V are 320x240.
   * Buffers are rewound before each upload because glTexImage2D reads from the current position.
   */
  public int draw(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int ptsWidth, int ptsHeight , GL10 gl) {
    int ret = 0;
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

    //using shader
    GLES20.glUseProgram(programHandle);

    //激活Y纹理单元，并绑定纹理，调用自己定义的函数loadTexture，将数据加载到相应的纹理Texture
    yBuffer.position(0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    loadTexture(texture[0], ptsWidth, ptsHeight,
      yBuffer);

    //U的宽高只有一半
    uBuffer.position(0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    loadTexture(texture[1], ptsWidth >> 1, ptsHeight >> 1,
      uBuffer);

    //各自为一半
    vBuffer.position(0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
    loadTexture(texture[2], ptsWidth >> 1, ptsHeight >> 1,
      vBuffer);

    //将纹理单元与片断着色器相关联
    GLES20.glUniform1i(textureSlot[0], 0);
    GLES20.glUniform1i(textureSlot[1], 1);
    GLES20.glUniform1i(textureSlot[2], 2);

    positionBuffer.position(0);
    GLES20.glEnableVertexAttribArray(positionSlot);
    GLES20.glVertexAttribPointer(positionSlot, 4, GLES20.GL_FLOAT, false, 0, positionBuffer);

    textCoodBuffer.position(0);
    GLES20.glEnableVertexAttribArray(texRangeSlot);
    GLES20.glVertexAttribPointer(texRangeSlot, 4, GLES20.GL_FLOAT, false, 0, textCoodBuffer);



    // Four vertices in strip order form the quad as two triangles; position and
    // texture arrays must keep the same vertex order.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    // disable vertex attribute arrays
    GLES20.glDisableVertexAttribArray(positionSlot);
    // Returns 0 whether or not drawing succeeded.
    GLES20.glDisableVertexAttribArray(texRangeSlot);
    return ret;
  }
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    GLES20.glViewport(0, 0, width, height);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    // The texture names must exist before draw binds them, and createShaders and loadVBOs need the
    // live context this callback provides.
    GLES20.glGenTextures(3, texture, 0);
    createShaders();
    loadVBOs();
  }


  // Samples the planes sparsely; true when every sampled byte is zero
  private boolean checkBufferNull() {
    // Uses width*height/4, the size of a chroma plane, for all three planes, so no read goes past
    // a buffer's capacity. With a 20001-byte stride, a 640x480 frame checks indices 0, 20001,
    // 40002, 60003 in each plane.
    int length = mWidth * mHeight / 4;
    int i;
    for (i = 0; i < length; i += 20001) {
      if (mYByteBuffer.get(i) != 0) {
        return false;
      }
    }
    for (i = 0; i < length; i += 20001) {
      if (mUByteBuffer.get(i) != 0) {
        return false;
      }
    }
    for (i = 0; i < length; i += 20001) {
      if (mVByteBuffer.get(i) != 0) {
        return false;
      }
    }
    return true;
  }
  /**
   * Drops only the position array; textCoodBuffer is kept.
   */
  public int unloadVBOs()
  {
    if(positionBuffer != null) {
      positionBuffer = null;
    }

    return 0;
  }

  /**
   * buf must hold Y, then U, then V. For 640x480, Y is 307200 bytes at offset 0, U is 76800 at
   * 307200 and V is 76800 at 384000, for 460800 bytes in all. New buffers are allocated only when
   * the size changes. Returns 0 for a zero dimension and 1 otherwise. Unlike the update methods,
   * it does not call requestRender.
   */
  int writeSample(byte[] buf , int width , int height) {
    synchronized (this) {
      if (width == 0 || height == 0) {
        return 0;
      }
      if (width != mWidth || height != mHeight) {
        mWidth = width;
        mHeight = height;
        mYByteBuffer = ByteBuffer.allocate(mWidth * mHeight);
        mUByteBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
        mVByteBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
      }
      if (mYByteBuffer != null) {
        mYByteBuffer.position(0);
        mYByteBuffer.put(buf, 0, mWidth * mHeight);
        mYByteBuffer.position(0);
      }

      if (mUByteBuffer != null) {
        mUByteBuffer.position(0);
        mUByteBuffer.put(buf, mWidth * mHeight, mWidth * mHeight / 4);
        mUByteBuffer.position(0);
      }

      if (mVByteBuffer != null) {
        mVByteBuffer.position(0);
        mVByteBuffer.put(buf, mWidth * mHeight * 5 / 4, mWidth * mHeight / 4);
        mVByteBuffer.position(0);
      }
      bNeedSleep = false;
    }
    return 1;
  }

  /**
   * Vertex k keeps x at index 4k and y at 4k+1; the signs keep the strip order left/right and
   * top/bottom. The lock guards the array because the GL thread reads positionBuffer.
   */
  private void setPositionScale(float sx, float sy) {
    synchronized (this) {
      positionBufferData[0] = -sx; positionBufferData[1] = sy;
      positionBufferData[4] = -sx; positionBufferData[5] = -sy;
      positionBufferData[8] = sx; positionBufferData[9] = sy;
      positionBufferData[12] = sx; positionBufferData[13] = -sy;
      if (positionBuffer != null) {
        positionBuffer.position(0);
        positionBuffer.put(positionBufferData).position(0);
      }
    }
  }

  /**
   * Must be called with nonzero values before update(width, height), or that method skips aspect
   * fitting.
   */
  public void setShowRect(int width, int height) {
    mScreenWidth = width;
    mScreenHeight = height;
  }
  //重建变化VBO
  public void update(int width, int height) {
    if (width <= 0 || height <= 0) {
      return;
    }
    // Ratios are height over width. On a 1080x1920 screen (1.778) a 640x480 frame (0.75) takes the
    // last branch: gapRatio is 0.75/1.778 ≈ 0.422, so the quad spans full width and ±0.422 in
    // height (letterbox). The middle branch narrows the width in the same way (pillarbox). The
    // first branch needs exact float equality.
    yDataLength = width * height;
    if(mScreenWidth > 0 && mScreenHeight > 0) {
      float screenRatio = mScreenHeight *1.0f/ mScreenWidth;
      float textureRatio = height * 1.0f / width;
      if (screenRatio == textureRatio) {
        // 用来确定使用哪个定点数据
        prog.createBuffers(GLProgram.squareVertices);
        setPositionScale(1.0f, 1.0f);
      } else if (screenRatio < textureRatio) {
        float gapRatio = screenRatio / textureRatio;
        // Corner list handed to prog, in the order bottom-left, bottom-right, top-left, top-right.
        prog.createBuffers(new float[]{
          -gapRatio, -1.0f, //0 bottom left
          gapRatio, -1.0f, //1 bottom right
          -gapRatio, 1.0f, //2 top left
          gapRatio, 1.0f, //3  top right

        });
        setPositionScale(gapRatio, 1.0f);
      } else {
        float gapRatio = textureRatio / screenRatio;
        prog.createBuffers(new float[]{
          -1.0f, -gapRatio, //0 bottom left
          1.0f, -gapRatio, //1 bottom right
          -1.0f, gapRatio, //2 top left
          1.0f, gapRatio, //3  top right

        });
        setPositionScale(1.0f, gapRatio);
      }
    }

    // Buffers are reallocated only when the frame size changes. The new buffers are zero-filled,
    // so onDrawFrame skips them until data arrives.
    if (width != mWidth || height != mHeight) {
      mWidth = width;
      mHeight = height;
      int yarraySize = width * height;
      int uvarraySize = yarraySize / 4;
      synchronized (this) {
        mYByteBuffer = ByteBuffer.allocate(yarraySize);
        mUByteBuffer = ByteBuffer.allocate(uvarraySize);
        mVByteBuffer = ByteBuffer.allocate(uvarraySize);
      }
    }
  }

  /**
   * Each array is copied whole, so it must fit its plane: width*height bytes for Y, a quarter of
   * that for U and V. If update(width, height) has not run yet, the buffers are null, the
   * NullPointerException is caught and the frame is dropped. requestRender is called outside the
   * lock.
   */
  public void update(byte[] ydata, byte[] udata, byte[] vdata) {
    try {
      synchronized (this) {
        mYByteBuffer.position(0);
        mYByteBuffer.put(ydata, 0, ydata.length);
        mYByteBuffer.position(0);

        mUByteBuffer.position(0);
        mUByteBuffer.put(udata, 0, udata.length);
        mUByteBuffer.position(0);

        mVByteBuffer.position(0);
        mVByteBuffer.put(vdata, 0, vdata.length);
        mVByteBuffer.position(0);
      }
      mTargetSurface.requestRender();
    } catch (NullPointerException e) {
    }
  }


  /**
   * Needs update(width, height) first so that yDataLength matches the frame. The U plane starts at
   * yDataLength and the V plane at yDataLength*5/4. With null buffers the frame is dropped
   * silently, as in update(...).
   */
  public void updateData(byte[] yuv_data) {
    try {
      synchronized (this) {
        mYByteBuffer.position(0);
        mYByteBuffer.put(yuv_data, 0, yDataLength);
        mYByteBuffer.position(0);

        mUByteBuffer.position(0);
        mUByteBuffer.put(yuv_data, yDataLength, yDataLength / 4);
        mUByteBuffer.position(0);

        mVByteBuffer.position(0);
        mVByteBuffer.put(yuv_data, yDataLength + yDataLength / 4, yDataLength / 4);
        mVByteBuffer.position(0);
      }
      mTargetSurface.requestRender();
    } catch (NullPointerException e) {
    }
  }
}
