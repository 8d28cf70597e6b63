package com.evralix.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 取得国家代码（ISO 3166 两位大写字母，例如 "CN"）
 */
public class CountryCodeUtil {

    /**
     * 从 SIM 卡（没有时从当前网络）取得国家代码，取不到时返回 null
     */
    public static String getCountryCodeByTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        String code = tm.getSimCountryIso();
        if (TextUtils.isEmpty(code)) {
            code = tm.getNetworkCountryIso();
        }
        return TextUtils.isEmpty(code) ? null : code.toUpperCase(Locale.US);
    }

    /**
     * 从系统语言设置取得国家代码，取不到时返回 null
     */
    public static String getCountryCodeByLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String code = locale == null ? null : locale.getCountry();
        return TextUtils.isEmpty(code) ? null : code.toUpperCase(Locale.US);
    }
}
