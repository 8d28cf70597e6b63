/*
 * Static typed access to one private SharedPreferences file. put picks the editor method from the
 * runtime type of the value. The getters read the raw map through getAll and convert whatever type
 * was stored, so a value written as one type can be read as another. Missing keys give fixed
 * defaults ("", 0, false or true) rather than exceptions.
 */
package com.evralix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类说明：对SharedPreferences的静态封装，所有数据保存在同一个文件中。
 * put 按值的类型保存（String/Integer/Boolean/Float/Long，其它类型保存为 toString()）；
 * get 读取时兼容保存的类型（例如用字符串保存的数字也能按 int 读出）。
 */
public class SPUtils {

    /** 保存的文件名 */
    public static final String FILE_NAME = "share_data";

    /** 控制模式：智能模式(true) / 经典模式(false) */
    public static final String CONTROLMODEL = "control_model";
    /** 是否记住智能/经典模式的选择 */
    public static final String REMANDMODEL = "remand_model";
    /** 地图类型 */
    public static final String MAPTYPE = "map_type";
    /** 屏幕旋转180度是否打开 */
    public static final String ScreenOrientationIsOpen = "screen_orientation_is_open";
    /** 是否使用测试服务器 */
    public static final String TestServerMode = "test_server_mode";
    /** 测试环境 */
    public static final String TEXT_MODE = "text_mode";
    /** Zorro 延时拍照 */
    public static final String ZORRO_DELAY = "zorro_delay";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按 object 的类型选择保存方法；object 为 null 时删除该 key
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // A null value removes the key, so a later getString returns "" and getInt returns 0.
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Short || object instanceof Byte) {
            // Short and Byte have no editor method of their own and are widened to int, e.g.
            // (short) 7 is stored as int 7.
            editor.putInt(key, ((Number) object).intValue());
        } else {
            // Other types become text: a Double 2.5 is stored as "2.5", which getInt cannot parse,
            // so it reads back as 0.
            editor.putString(key, object.toString());
        }
        // apply writes to disk in the background; the getters see the new value at once.
        editor.apply();
    }

    /**
     * 读取字符串，没有时返回 ""
     */
    public static String getString(Context context, String key) {
        Object value = getSp(context).getAll().get(key);
        // Any stored type is converted with toString, e.g. int 3 reads as "3" and true as "true".
        return value == null ? "" : value.toString();
    }

    /**
     * 读取 int，没有时返回 0
     */
    public static int getInt(Context context, String key) {
        // The cast keeps only the low 32 bits: a stored long 4294967297 reads as 1.
        return (int) getLongValue(context, key, 0);
    }

    /**
     * 读取 long，没有时返回 0
     */
    public static long getLong(Context context, String key) {
        return getLongValue(context, key, 0);
    }

    /**
     * 读取 boolean，没有时返回 false
     */
    public static boolean getBoolean(Context context, String key) {
        return getCustomBoolean(context, key, false);
    }

    /**
     * 读取 boolean，没有时返回 true
     */
    public static boolean getTrueBoolean(Context context, String key) {
        return getCustomBoolean(context, key, true);
    }

    /**
     * 读取 boolean，没有时返回 false
     */
    public static boolean getFalseBoolean(Context context, String key) {
        return getCustomBoolean(context, key, false);
    }

    /**
     * 读取 boolean，没有时返回 defaultValue
     */
    public static boolean getCustomBoolean(Context context, String key, boolean defaultValue) {
        Object value = getSp(context).getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // "true" in any letter case gives true; any other text, including "1", gives false
            // rather than defaultValue.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    private static long getLongValue(Context context, String key, long defaultValue) {
        Object value = getSp(context).getAll().get(key);
        if (value instanceof Number) {
            // Number covers stored Integer, Long and Float values; a Float 3.7 is truncated to 3.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Text is trimmed before parsing, so " 42 " gives 42, while unparsable text falls
                // back to defaultValue.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
