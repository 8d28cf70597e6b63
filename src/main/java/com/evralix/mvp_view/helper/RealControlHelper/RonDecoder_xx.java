/*
 * Decodes H.264 packets with a MediaCodec on a background thread and, when asked, saves one
 * decoded frame as a JPEG. init configures and starts the codec from SPS/PPS data, and begin
 * starts the worker thread. addPkgBean copies each packet into a bounded queue. The worker loop
 * calls decodeData, which takes packets from that queue, drops them until the first IDR frame,
 * feeds them to the codec and drains the decoded images. Callers control the worker only through
 * shared flags: decoderIsStop, isPauseDecoder, DecoderHadInit and isDecoding. The codec itself is
 * torn down on the worker thread, after stopDecoder or stop.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.evralix.beans.DecoderPkgBean;
import com.evralix.config.GduConfig;
import com.evralix.util.logs.RonLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RonDecoder_xx {
    //线程来回传输西据 , 目的是让解码这块的逻辑更为独立,只需要传输数据给这个解码这 , 解码这自己就可以进行解码
    MediaCodec decoder=null;
    private MediaCodec.BufferInfo info;
    private int inIndex;
    private int outIndex;
    private boolean isDecoding;

    /**
     * Directory for saved JPEGs; savePicTransprint appends fileNamePic to it.
     */
    private final String OUTPATH = GduConfig.BaseDirectory + "/" + GduConfig.ImageTempFileName + "/" ;
    /**
     * One-shot request flag: savePicxx sets it, and savePicTransprint clears it after one attempt,
     * whether or not the attempt succeeded.
     */
    private  boolean isSavePic;
    private String fileNamePic;
    private int colorFormat;
    /**
     * Select the byte layout that getDataFromImage writes: planar I420 or interleaved NV21.
     */
    private final int COLOR_FormatI420 = 1;
    private final int COLOR_FormatNV21 = 2;



    public RonDecoder_xx(){
        info = new MediaCodec.BufferInfo();

    }


    /**
     * Does nothing if a codec already exists, so calling it again needs stopDecoder and a worker
     * pass in between. If createDecoderByType throws IOException, decoder stays null and the
     * worker keeps sleeping.
     */
    public void init(int videoW, int videoH, byte[] head_sps, byte[] head_pps) {
        if (null != decoder) {
            RonLog.LogE("decoder not null");
            return;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoW, videoH);
        // 视频格式需要自己解析出来传递进来,也可以写死
        format.setByteBuffer("csd-0", ByteBuffer.wrap(head_sps));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(head_pps));
        // Input buffer size equals the pixel count, for example 1280x720 gives 921600 bytes for
        // one compressed packet.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoH * videoW);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible); // 设置解码颜色格式
        try {
            decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            decoder.configure(format, null, null, 0); //解码器也配置好了
            decoder.start();//解码器要开始
            // Clearing a pending stop request keeps the worker from destroying the codec that was
            // just created.
            decoderIsStop = false;
            DecoderHadInit = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean changeDecoderConfig(int picW, int picH, byte[] csd0, byte[] csd1){
        if(decoder == null) {
            RonLog.LogE("decoder is null");
            return false;
        }
        // stop returns the codec to the uninitialized state, which configure requires before it
        // can take the new size and SPS/PPS.
        decoder.stop();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, picW, picH);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, picW * picH);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible); // 设置解码颜色格式
        decoder.configure(format, null, null, 0); //解码器也配置好了
        decoder.start();//解码器要开始
        DecoderHadInit = true;
        return true;
    }

    /**
     * Holds at most 100 packets; add throws IllegalStateException once it is full.
     */
    private BlockingQueue<DecoderPkgBean> waitQueue = new LinkedBlockingQueue<>(100);


    /**
     * Each call starts another thread running the same runnable, with nothing to guard against it.
     */
    public void begin(){
        isDecoding = true;
        thread = new Thread(runnable);
        thread.start();
    }


    /**
     * The first postion bytes are copied, so the caller can reuse its buffer. postion must not
     * exceed data.length.
     */
    public  void addPkgBean(byte[] data, int postion){
        DecoderPkgBean bean = new DecoderPkgBean();
        bean.data = new byte[postion];
        if (data != null) {
            System.arraycopy(data,0,bean.data,0,postion);
        }
        // Reads the fifth byte as the NAL header, which assumes a four-byte start code comes
        // first; NAL type 5 is an IDR slice.
        if((data[4] & 0x1F) == 5){
            //说明是IDR帧
            bean.isI = true;
        }else{
            bean.isI = false;
        }
        bean.position = postion;
        waitQueue.add(bean);
    }

    private Thread thread;
    public boolean decoderIsStop = false; //相当于外面对线程的控制
    public boolean isPauseDecoder = false;
    private boolean DecoderHadInit = false;

    /**
     * Worker loop. When a stop is requested it destroys the codec on this thread; while the codec
     * is null, paused or not yet configured, it sleeps 500 ms. An IllegalStateException from
     * decoding is printed and the loop goes on. Interruption or stop ends the loop, and the codec
     * is released on the way out.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (isDecoding) {
                    if (decoder != null) {
                        if (decoderIsStop) {
                            onDestoryDecoder();
                            continue;
                        }
                        if (DecoderHadInit && !isPauseDecoder) {
                            try {
                                decodeData();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    } else {
                        Thread.sleep(500);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onDestoryDecoder();
        }
    };

    /**
     * The empty bean wakes a worker blocked in poll so it reaches the stop check sooner; offer
     * returns false rather than throwing when the queue is full.
     */
    public void stopDecoder(){
        DecoderHadInit = false;
        decoderIsStop = true;
        DecoderPkgBean bean = new DecoderPkgBean();
        //防止队列阻塞
        waitQueue.offer(bean);
    }







    /**
     * The loop only ends after the current pass, which can take up to the 1000 ms poll or a 500 ms
     * sleep, and then releases the codec.
     */
    public void stop() {
        isDecoding = false;
    }

    /**
     * Reset on pause and resume so decoding restarts at an IDR frame; earlier packets would refer
     * to frames the codec never saw.
     */
    private boolean hadGetFirstFrame = false; //重进视频的时候,应该拿到第一帧的数据
    public void onResume(){
        isPauseDecoder = false;
        // Drops packets queued before the resume, so decoding continues from fresh data.
        waitQueue.clear();
        hadGetFirstFrame = false;
    }
    public void onPause(){
        hadGetFirstFrame = false;
        waitQueue.clear();
        isPauseDecoder = true;
    }
    /**
     * Tries stop and release up to three times, 100 ms apart. If every try throws, it falls back
     * to release alone. decoder ends up null either way, but decoderIsStop is cleared only when a
     * try succeeds.
     */
    private void onDestoryDecoder(){
        if(decoder==null)
            return;
        boolean end = false;
        int retiy = 3;
        while (!end && retiy > 0){
            //保守做法,如果 Decoder crash则会走catch
            try {
                decoder.stop();
                decoder.release();
                decoder = null;
                decoderIsStop = false;
                end = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                retiy--;
            }
        }
        if(!end && decoder!=null){
            decoder.release();
        }
        decoder = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void decodeData() throws InterruptedException ,IllegalStateException {
        // Waits up to one second for a packet, so the loop can recheck its flags at least that
        // often.
        DecoderPkgBean bean = waitQueue.poll(1000, TimeUnit.MILLISECONDS);
        if(null == bean || decoder == null)
            return;
        if(bean.data == null)
            return;
        //如果第一帧不是I帧的话,先丢掉
        if(!hadGetFirstFrame){
            if((bean.data[4] & 0x1F) != 5)
                return;
            hadGetFirstFrame = true;
        }

        // The timeout is in microseconds; if no input buffer frees up within 50 µs, this packet is
        // dropped.
        inIndex = decoder.dequeueInputBuffer(50);
        if (inIndex >= 0) {
            ByteBuffer in = null;
            in = decoder.getInputBuffer(inIndex);

            in.clear();
            in.put(bean.data, 0, bean.position);

            // Each packet is queued with a fixed presentation time of 10 µs and no flags.
            decoder.queueInputBuffer(inIndex, 0, bean.position, 10, 0);
            bean.data = null;

            outIndex = decoder.dequeueOutputBuffer(info, 10);
            // Drains every output buffer that is ready and stops at the first negative result; the
            // MediaCodec INFO_ codes are all negative.
            while (outIndex > -1){
                switch (outIndex){
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        Image image = decoder.getOutputImage(outIndex);
                        if (image == null) {
                            decoder.releaseOutputBuffer(outIndex, false);
                            break;
                        }
                        RonLog.LogE("==================" + image.getPlanes().length + "," + image.getFormat() + "," + image.getWidth() );


                        // At most one frame is written per savePicxx request, because
                        // savePicTransprint clears the flag.
                        savePicTransprint(image, image.getWidth(), image.getHeight());
                        decoder.releaseOutputBuffer(outIndex, false);
                }
                outIndex = decoder.dequeueOutputBuffer(info, 10);
                // Waits 20 ms between output polls, so draining several frames holds up the next
                // input.
                Thread.sleep(20);
            }


        }

    }


    /**
     * 要存储的图片文件名
     * @param fileNamePic
     */
    public void savePicxx(String fileNamePic){
        this.fileNamePic = fileNamePic;
        isSavePic = true;
    }
    /**
     * Converts the image to NV21 and compresses it to a JPEG at quality 100. Any exception is
     * printed and the request is still cleared, so a failed save is not retried.
     */
    private void savePicTransprint(Image image , int w ,int h) {
        FileOutputStream fos = null;
        if(isSavePic) {
            try {
                fos = new FileOutputStream(OUTPATH + fileNamePic);
                {
                    Rect rect = new Rect(0, 0, w, h);
                    byte[] data = getDataFromImage(image, COLOR_FormatNV21);
                    YuvImage yuvImg = new YuvImage(data, ImageFormat.NV21, rect.width(), rect.height(), null);
                    yuvImg.compressToJpeg(rect, 100, fos);
                }
                fos.close();
                image.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSavePic = false;
        }
    }

    /**
     * Packs the cropped image into a dense byte array: Y first, then chroma, either planar or
     * interleaved. Example for a 4x2 crop at 12 bits per pixel: 4*2*12/8 = 12 bytes, with Y at
     * 0..7. For NV21, plane 2 (V) goes to 8 and 10 and plane 1 (U) to 9 and 11. For I420, U fills
     * 8..9 and V starts at 4*2*1.25 = 10.
     */
    private byte[] getDataFromImage(Image image, int colorFormat) {
        if (colorFormat != COLOR_FormatI420 && colorFormat != COLOR_FormatNV21) {
            throw new IllegalArgumentException("only support COLOR_FormatI420 and COLOR_FormatNV21");
        }
        // 如果不支持当前图片格式则直接抛出异常
        if (!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
        }
        // 获得图片的裁剪矩形
        Rect crop = image.getCropRect();
        // 图片格式(比如YUV420，RGB之类的)
        int format = image.getFormat();
        //截取的矩形宽高
        int width = crop.width();
        int height = crop.height();
        // Image.Plane[] 的长度是根据 image format 决定的
        //  比如 YUV420 planes.length =3 ;  rgb planes.length =1
        final Image.Plane[] planes = image.getPlanes();
        //数据有效宽度，一般的，图片width <= rowStride，这也是导致byte[].length <= capacity的原因
        // 所以我们只取width部分
        int rowStride;
        //用来做右移
        int shift = 0;
        // 当plane.getPixelStride()==1时，每个byte就为一个颜色成分值
        //当 plane.getPixelStride()==2时，颜色成分在每个偶数位置的byte中
        int pixelStride;
        // 计算一下最终存储图像数据所需要的byte数组大小
        // YUV420中Y占宽*高,U和V各占1/4
        final int outputBufferSize = width * height * ImageFormat.getBitsPerPixel(format) / 8;
        byte[] data = new byte[outputBufferSize];
        // 用于暂存一行数据,按planes[0]的行宽分配
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int outputStride = 1;
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                case 0:
                    // 要存储到的起始位置
                    channelOffset = 0;
                    // 写入目标数组时的步长
                    outputStride = 1;
                    break;
                case 1:
                    if (colorFormat == COLOR_FormatI420) {
                        channelOffset = width * height;
                        outputStride = 1;
                    } else if (colorFormat == COLOR_FormatNV21) {
                        // NV21 存储格式一般是YYYYYYYY  VUVU  也就是UV数据互相交替排列
                        channelOffset = width * height + 1;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    if (colorFormat == COLOR_FormatI420) {
                        //  要存储的uv元素数组是挨着y元素数组存储的，这里就是计算v数组的起始偏移量
                        channelOffset = (int) (width * height * 1.25);
                        outputStride = 1;
                    } else if (colorFormat == COLOR_FormatNV21) {
                        channelOffset = width * height;
                        outputStride = 2;
                    }
                    break;
            }

            // 接着需要获取当前plane的ByteBuffer了以及ByteBuffer相关的参数了
            final ByteBuffer buffer = planes[i].getBuffer();
            // 当前plane每一行所占的字节数
            rowStride = planes[i].getRowStride();
            // 依然是每次读取像素的距离
            pixelStride = planes[i].getPixelStride();

            // getRowStride 为52 表示宽度为52,但是截图的宽度(不截图默认为整个宽度)只有50,那么我们写入bytes后,要跳过两个位置,写入下一行的时候

            //       plane.getPixelStride() == 1 : UUUUUU  position_1  __ UUUUUU position_2
            //       plane.getPixelStride() == 2 :  U V U V U(一个byte存储色彩成分 (比如U,或V) + 空出来一个byte)

            // planes[0]不缩放,色度通道的宽高各减半
            shift = (i == 0) ? 0 : 1;

            // 计算缩放后的宽高,如果是planes[0]通道,这里shift=0,所以w,h = crop的宽高,也就是图片的宽高
            int w = (i == 0) ? width : width / 2;
            int h = (i == 0) ? height : height / 2;

            //源数据的起始位置
            int srcOffset = (crop.top >> shift) * rowStride + (crop.left >> shift) * pixelStride;
            buffer.position(srcOffset);

            for (int row = 0; row < h; row++) { // 遍历一个plane中的data(形成一个二维矩阵图)
                int length;
                // Fast path: samples are already adjacent in both the source and the output, so a
                // whole row is copied with one get.
                if (pixelStride == 1 && outputStride == 1) {
                    //色彩彩度成分一个挨着一个:UUUU;VVVVV
                    length = w;
                    //将有效值写入byte[]
                    buffer.get(data, channelOffset, length); //每行存储的长度(原始图像数据,按顺序)
                    channelOffset += length;

                } else {
                    //色彩成分一个成分占着byte,另外的byte空余着: V_U_V_U_  (pixelStride == 2)
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w; col++) {
                        data[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }

                // Padding is skipped only between rows; moving past the last row could set the
                // position beyond the buffer's limit.
                if (row < h - 1) {
                    // 跳到下一行的起始位置
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }
        return data;
    }
    /**
     * Accepts NV21, YUV_420_888 and YV12 and records the matching layout in colorFormat as a side
     * effect. Any other format returns false, and getDataFromImage then throws.
     */
    private boolean isImageFormatSupported(Image image) {
        int format = image.getFormat();
        switch (format) {
            case ImageFormat.NV21:
                colorFormat = COLOR_FormatNV21;
                return true;
            case ImageFormat.YUV_420_888:
            case ImageFormat.YV12:
                colorFormat = COLOR_FormatI420;
                return true;
        }
        return false;
    }

}
