/*
 * Reads asset files into a String or bytes and filters rapid repeat clicks through one shared
 * static timestamp.
 */
package com.evralix.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FucUtil {

    public static String readFile(Context context, String file, String code) {
        int len = 0;
        byte[] buf = null;
        String result = "";
        try {
            InputStream in = context.getAssets().open(file);
            // The buffer is sized from available(), and a single read fills it.
            len = in.available();
            buf = new byte[len];
            in.read(buf, 0, len);
            result = new String(buf, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" if opening, reading or decoding fails.
        return result;
    }

    /**
     * 读取asset目录下音频文件。
     *
     * @return 二进制文件数据
     */
    public static byte[] readAudioFile(Context context, String filename) {
        try {
            InputStream ins = context.getAssets().open(filename);
            byte[] data = new byte[ins.available()];

            ins.read(data);
            ins.close();

            return data;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Shared by every caller, so a click anywhere counts against all others.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A fast click does not update the time. With the last time at 1000 ms, a call at 1300
        // returns true, and a call at 1600 returns false and records 1600.
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


}
