/*
 * Writes and reads values in the private "config" SharedPreferences file. put picks the typed
 * setter from the value's runtime class, getString reads strings back, and a null Context makes
 * either call do nothing.
 */
package com.evralix.gdulive;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 说明：保存数据
 */

public class CacheUtil {

    public static void put(Context ctx, String key, Object object) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Bytes are stored as ints and Doubles are narrowed to floats; any other type, including
        // null, writes nothing, though the editor is still committed.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Byte) {
            editor.putInt(key, (Byte) object);
        } else if (object instanceof Double) {
            editor.putFloat(key, ((Double) object).floatValue());
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously, so the value is persisted before put returns.
        editor.commit();
    }

    public static String getString(Context ctx, String key) {
        if (ctx == null) {
            return null;
        }
        SharedPreferences sp = ctx.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // A missing key gives an empty string, whereas a null Context gives null.
        return sp.getString(key, "");
    }
}
