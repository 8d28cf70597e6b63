/*
 * Static helpers for the SDK: reading app identifiers from manifest meta-data, storing and reading
 * tokens in the private "douyusdk" shared preferences, building an MD5 request signature, and
 * getting the device id and the current time in seconds. The save methods and the getters share
 * the same preference keys, so values written by saveSDKInfo or saveOpenToken are what the getters
 * return, with "" when absent. The signature path runs getParams to build a query string ending
 * with the manifest open id, then getMD5Str to hash it.
 */
package tv.douyu.uavsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import tv.douyu.uavsdk.bean.AccessTokenBean;

/**
 * 存储授权信息
 */

public class DYUtil {
    /**
     * Manifest meta-data keys read by getAppMetaData.
     */
    static final String TAG_APP_ID = "DOUYU_APP_ID";
    static final String TAG_APP_SECRET = "DOUYU_APP_SECRET";
    static final String TAG_OPEN_ID = "DOUYU_OPEN_ID";
    static final String TAG_OPEN_AID = "DOUYU_OPEN_AID";
    /**
     * Shared-preference keys used by both the save methods and the getters.
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_OPEN_ID = "openid";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_OPEN_TOKEN = "open_token";
    private static final String SDK_PREFERENCE = "douyusdk";

    /**
     * Returns "" when the context, package manager or meta-data is unavailable, but a key missing
     * from present meta-data yields the null from Bundle.getString.
     */
    private static String getAppMetaData(Context context, String tag) {
        if (context == null) {
            return "";
        }
        PackageManager pkgManager = context.getPackageManager();
        if (pkgManager == null) {
            return "";
        }
        ApplicationInfo info = null;
        try {
            info = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        if (info == null || info.metaData == null) {
            return "";
        }
        return info.metaData.getString(tag);
    }

    public static String getAppSecret(Context context) {
        return getAppMetaData(context, TAG_APP_SECRET);
    }

    public static String getAppID(Context context) {
        return getAppMetaData(context, TAG_APP_ID);
    }

    public static String getDouYuOpenId(Context context) {
        return getAppMetaData(context, TAG_OPEN_ID);
    }

    public static String getDouYuOpenAId(Context context) {
        return getAppMetaData(context, TAG_OPEN_AID);
    }

    private static String getString(Context context, String key, String defVal) {
        if (context == null) return defVal;
        SharedPreferences sp = context.getSharedPreferences(SDK_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(key, defVal);
    }

    private static void putString(Context context, String key, String value) {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(SDK_PREFERENCE, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, while the in-memory preferences already hold the
        // value for later reads.
        sp.edit().putString(key, value).apply();
    }

    public static void saveSDKInfo(Context context, AccessTokenBean bean) {
        putString(context, KEY_ACCESS_TOKEN, bean.getAccess_token());
        putString(context, KEY_OPEN_ID, bean.getOpenid());
        putString(context, KEY_REFRESH_TOKEN, bean.getRefresh_token());
    }

    public static void saveOpenToken(Context context, String open_token) {
        putString(context, KEY_OPEN_TOKEN, open_token);
    }

    public static String getOpenToken(Context context) {
        return getString(context, KEY_OPEN_TOKEN, "");
    }

    public static String getAccessToken(Context context) {
        return getString(context, KEY_ACCESS_TOKEN, "");
    }

    public static String getOpenId(Context context) {
        return getString(context, KEY_OPEN_ID, "");
    }

    public static String getRefreshToken(Context context) {
        return getString(context, KEY_REFRESH_TOKEN, "");
    }

    /**
     * <p>字符串MD5加密
     *
     * @param str 字符串
     * @return String
     */
    private static String getMD5Str(String str) {
        // Empty or null input returns "" without hashing.
        if (TextUtils.isEmpty(str)) return "";
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuilder md5StrBuff = new StringBuilder();

        // Each byte becomes two lowercase hex digits; 0x0A gives "a", padded to "0a", so the
        // 16-byte digest yields 32 characters.
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }

    private static String getParams(Context context, String url, Map<String, String> params) {
        Set<String> keys = params.keySet();
        String str = "";
        String param = url + "?";
        // Keys follow the map's iteration order, so the signature changes with that order. For url
        // "u" and {a=1, b=2} iterated in that order, this builds "u?a=1&b=2"; with an empty map
        // str stays "" and the url is left out.
        for (String name : keys) {
            if (str.equals("")) {
                // Values enter the string by concatenation, so a null value appears as "null".
                str += param + name + "=" + params.get(name);
            } else {
                str += "&" + name + "=" + params.get(name);
            }
        }

        // The open id is appended with no separator, e.g. "u?a=1&b=2" directly followed by the id.
        return str + getDouYuOpenId(context);
    }

    /**
     * <p>按请求地址和参数生成MD5签名
     *
     * @param url
     * @param params
     * @return String
     */
    public static String getOpenPlatformMD5(Context context, String url, Map params) {
        return getMD5Str(getParams(context, url, params));
    }

    /**
     * 当前设备的id
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * <p>当前系统时间（秒）
     *
     * @return long
     */
    public static long getCurrentTime() {
        // Integer division truncates, e.g. 1500 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }
}
