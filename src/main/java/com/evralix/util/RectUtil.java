/*
 * Maps rectangles between pixel coordinates of the FPV video frame and the phone screen, always
 * treating the screen as landscape: its long side is the width and its short side the height, both
 * read from GlobalVariable. Each conversion reads GlobalVariable.FPVType to pick the video frame
 * size. The static getPointAtScreen scales by height, shifts horizontally by getCutW and rounds
 * through getInt. The instance methods scale each axis on its own with getVideoScaleW and
 * getVideoScaleH. No state is kept between calls.
 */
package com.evralix.util;

import com.evralix.config.GlobalVariable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RectUtil {

    protected static final String TAG = "RectUtil";

    /**
     * 把视频中的矩形换算为屏幕上的左、右、上、下坐标
     */
    public static List<Integer> getPointAtScreen(int x, int y, int width, int height){
        // Same long/short-side choice as getScreenHeight and getScreenWidth, computed inline since
        // this static method cannot call those instance methods.
        int screenHeight = GlobalVariable.screenWidth>GlobalVariable.screenHeight?GlobalVariable.screenHeight:GlobalVariable.screenWidth;
        int screenWidth = GlobalVariable.screenWidth<GlobalVariable.screenHeight?GlobalVariable.screenHeight:GlobalVariable.screenWidth;
        int fpvWidth = 1280;
        int fpvHeight = 720;
        // FPVType 1, 2 and 3 select 640x480, 1280x720 and 1920x1080. Any other value falls back
        // to 1280x720, as in getFPVWH.
        switch (GlobalVariable.FPVType) {
            case 1:
                fpvWidth = 640;
                fpvHeight = 480;
                break;
            case 2:
                fpvWidth = 1280;
                fpvHeight = 720;
                break;
            case 3:
                fpvWidth = 1920;
                fpvHeight = 1080;
                break;
        }
        List<Integer> pointList = new ArrayList<>();
        // The video is scaled so its height matches the screen's short side; Double.valueOf avoids
        // integer division, e.g. 1080 / 720 = 1.5.
        double videoScale = Double.valueOf(screenHeight)/Double.valueOf(fpvHeight);
        // Subtracting getCutW centres the scaled frame horizontally. Example: screen 2340x1080,
        // video 1280x720, scale 1.5 gives a scaled width of 1920 and a cut of (1920 - 2340) / 2 =
        // -210, so x = 100 maps to 150 + 210 = 360.
        int pointLeft = getInt(x*videoScale-getCutW(screenWidth,screenHeight,fpvWidth,fpvHeight));
        int pointRight = getInt(x*videoScale-getCutW(screenWidth,screenHeight,fpvWidth,fpvHeight)+width*videoScale);
        int pointTop = getInt(y*videoScale);
        int pointBottom = getInt(y*videoScale+height*videoScale);
        // The order is left, right, top, bottom, unlike videoPoint2ScreenArg's left, top, right,
        // bottom.
        pointList.add(pointLeft);
        pointList.add(pointRight);
        pointList.add(pointTop);
        pointList.add(pointBottom);
        return pointList;
    }

    /**
     * Stretches the frame over the whole screen by scaling each axis separately, with no
     * horizontal offset; e.g. FPVType 2 on 2340x1080 maps x = 100 to 100 * 1.828125 = 182.8,
     * stored as 182.
     */
    public  List<Short> videoPoint2ScreenArg(int x, int y, int width, int height) {

        int screenHeight = GlobalVariable.screenWidth>GlobalVariable.screenHeight?GlobalVariable.screenHeight:GlobalVariable.screenWidth;
        int screenWidth = GlobalVariable.screenWidth<GlobalVariable.screenHeight?GlobalVariable.screenHeight:GlobalVariable.screenWidth;

        int fpvWidth = 0;
        int fpvHeight = 0;
        switch (GlobalVariable.FPVType) {
            case 1:
                fpvWidth = 640;
                fpvHeight = 480;
                break;
            case 2:
                fpvWidth = 1280;
                fpvHeight = 720;
                break;
            case 3:
                fpvWidth = 1920;
                fpvHeight = 1080;
                break;
        }
        float phoneScaleH = getVideoScaleH(screenHeight, fpvHeight);
        float phoneScaleW = getVideoScaleW(screenWidth, fpvWidth);
        float pointLeft = x * phoneScaleW;
        float pointTop = y * phoneScaleH;
        float pointRight = pointLeft + width * phoneScaleW;
        float pointBottom = pointTop + height * phoneScaleH;
        List<Short> args = new ArrayList<>();
        // The int cast truncates toward zero, then the short cast narrows the value to 16 bits.
        args.add((short) (int) pointLeft);
        args.add((short) (int) pointTop);
        args.add((short) (int) pointRight);
        args.add((short) (int) pointBottom);
        return args;
    }


    /**
     * Accepts two screen corners in any order (parameters ordered x1, x2, y1, y2) and divides by
     * the same per-axis ratios that videoPoint2ScreenArg multiplies by.
     */
    public  List<Short> screenPoint2VideoArg(int x1, int x2, int y1, int y2) {
        int phoneHeight = getScreenHeight();
        int phoneWidth = getScreenWidth();
        int videoWidth = 0;
        int videoHeight = 0;
        switch (GlobalVariable.FPVType) {
            case 1:
                videoWidth = 640;
                videoHeight = 480;
                break;
            case 2:
                videoWidth = 1280;
                videoHeight = 720;
                break;
            case 3:
                videoWidth = 1920;
                videoHeight = 1080;
                break;
        }
        float videoScaleH = getVideoScaleH(phoneHeight, videoHeight);
        float videoScaleW = getVideoScaleW(phoneWidth, videoWidth);

        int pointLeft = x1;
        int pointTop = y1;
        if (x1 > x2) {
            pointLeft = x2;
        }
        if (y1 > y2) {
            pointTop = y2;
        }
        // These are the rectangle's width and height, so the result is left, top, width, height.
        // Example: FPVType 2 on 2340x1080 with x1 = 400, x2 = 100, y1 = 300, y2 = 150 gives 54,
        // 100, 164, 100.
        int pointRight = Math.abs(x2 - x1);
        int pointBottom = Math.abs(y1 - y2);
        List<Short> args = new ArrayList<>();
        args.add((short) (pointLeft / videoScaleW));
        args.add((short) (pointTop / videoScaleH));
        args.add((short) (pointRight / videoScaleW));
        args.add((short) (pointBottom / videoScaleH));
        return args;
    }

    // screenwidth为手机长边  screenheigh为手机短边
    // 这里统一屏幕宽为长边，高为短边
    public  int getScreenHeight() {
        return GlobalVariable.screenWidth > GlobalVariable.screenHeight ? GlobalVariable.screenHeight : GlobalVariable.screenWidth;
    }

    public  int getScreenWidth() {
        return GlobalVariable.screenWidth < GlobalVariable.screenHeight ? GlobalVariable.screenHeight : GlobalVariable.screenWidth;
    }

    /**
     * Returns [width, height]; case 2 needs no branch because 1280x720 is already the default.
     */
    private static List<Integer> getFPVWH() {
        int fpvWidth = 1280;
        int fpvHeight = 720;
        switch (GlobalVariable.FPVType) {
            case 1:
                fpvWidth = 640;
                fpvHeight = 480;
                break;
            case 3:
                fpvWidth = 1920;
                fpvHeight = 1080;
                break;
        }
        List<Integer> list = new ArrayList<>();
        list.add(fpvWidth);
        list.add(fpvHeight);
        return list;
    }

    private static double getCutW(int screenWidth, int screenHeight, int fpvWidth, int fpvHeight) {
        double scale = Double.valueOf(screenHeight) / Double.valueOf(fpvHeight);
        return (fpvWidth * scale - screenWidth) / 2;
    }

    /**
     * DecimalFormat with pattern "0" rounds half-even by default, so 2.5 becomes 2 and 3.5 becomes
     * 4; a minus sign survives the parse.
     */
    private static int getInt(Double ds) {
        DecimalFormat df = new DecimalFormat("0");
        return Integer.parseInt(df.format(ds));
    }

    /**
     * Returns the larger axis ratio, the factor that makes the video cover the screen in both
     * directions: max(1.828125, 1.5) for 2340x1080 over 1280x720.
     */
    public float getVideoScale(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        float scaleW = screenWidth * 1.0f / videoWidth;
        float scaleH = screenHeight * 1.0f / videoHeight;
        return scaleW > scaleH ? scaleW : scaleH;
    }

    public float getVideoScaleW(int screenWidth, int videoWidth) {
        return screenWidth * 1.0f / videoWidth;
    }

    public float getVideoScaleH(int screenHeight, int videoHeight) {
        return screenHeight * 1.0f / videoHeight;
    }
}
