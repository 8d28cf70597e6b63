/*
 * Image-loader displayer that shows a bitmap clipped to a rounded shape inside an ImageView,
 * converting it to greyscale first when the flag is set. display checks that the target wraps an
 * ImageView, converts if needed, and wraps the result in RoundedDrawable. That drawable paints
 * through a BitmapShader stretched to its bounds, with a corner radius of half the bounds width.
 */
package com.evralix.gdulive;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
    private boolean convertToBlackWhite=false;//决定是否将Bitmap的RGB值改为黑白

    public  RoundedBitmapDisplayer(boolean convertToBlackWhite){

        this.convertToBlackWhite=convertToBlackWhite;

    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {


        // Any target that is not an ImageViewAware throws, before any conversion work is done.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }


        Bitmap output=convertToBlackWhite?convertToBlackWhite(bitmap):bitmap;//对Bitmap进行黑白化
        imageAware.setImageDrawable(new RoundedDrawable(output));

    }

    /**
     * Bitmap黑白化
     * @param bitmap Bitmap
     * @return  Bitmap
     */
    public  Bitmap convertToBlackWhite(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels=new int[width*height];
         //通过位图的bitmap.getPixes获取像素数组，有了像素数组就可以对每个像素值进行RGB转换
        bitmap.getPixels(pixels,0,width,0,0,width,height);
        int alpha=0xFF<<24;//首先保存alpha通道信息

        for (int i=0;i<height;i++){
            for (int j =0;j<width;j++){
                int grey = pixels[width*i+j];
                int red = ((grey &  0x00FF0000 )>> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);//计算灰度值
                // The source alpha is dropped: every pixel becomes fully opaque.
                grey = alpha | (grey << 16) | (grey << 8) | grey ;
                pixels[width * i + j] = grey;//对像素数组的每个值进行重新赋值
            }
        }

        // RGB_565 stores no alpha and keeps fewer bits per channel, so grey levels are quantized.
        Bitmap copyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        copyBitmap.setPixels(pixels, 0, width, 0, 0, width, height);//重新设置位图
        return  copyBitmap;
    }

    /**
     * 设置是否转换为黑白图片
     * @param convertToBlackWhite
     */
    public void setConvertToBlackWhite(boolean convertToBlackWhite) {
        this.convertToBlackWhite = convertToBlackWhite;
    }

    /**
     * 用于显示圆形图片的内部类
     */
    public static class RoundedDrawable extends Drawable {


        protected float cornerRadius;//圆角
        protected final int margin;

        protected final BitmapShader bitmapShader;
        protected final Paint paint;

        protected final RectF mRect = new RectF();
        protected final RectF mBitmapRect;

        /**
         * mRect stays empty until onBoundsChange runs, so drawing before bounds are set paints
         * nothing. The radius set here uses integer division (a width of 101 gives 50) and is
         * replaced once bounds arrive.
         */
        public RoundedDrawable(Bitmap bitmap) {
            cornerRadius = bitmap.getWidth()/2;//圆角设置为直径的一半，这样就能显示圆形图片
            margin=0;
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);//用Bitmap对象构造Shader对象
            mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            paint = new Paint();
            paint.setAntiAlias(true);//设置抗锯齿
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {//当图片大小被改变时该方法被调用
            super.onBoundsChange(bounds);
            // The rect starts at the drawable's own origin with the bounds' size. The radius comes
            // from the width only, so the shape is a circle only when the bounds are square.
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            cornerRadius = bounds.width() / 2;

            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis separately, so a bitmap whose aspect differs from the bounds
            // is stretched.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);//图片缩放或移动时，更新Shader的矩阵信息

        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT is reported because the area outside the rounded rect stays transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int i) {
            paint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }
    }
}
