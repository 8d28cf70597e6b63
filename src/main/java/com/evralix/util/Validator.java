/*
 * Checks account strings. isEmail and isMobile test the trimmed value against full regular
 * expressions, while isEmailOrPhone only sorts input by its shape into the TYPE_ constants. Null
 * or empty input gives false or TYPE_NONE everywhere.
 */
package com.evralix.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 账号格式校验：邮箱、手机号
 */
public class Validator {

    /** 输入的账号是邮箱 */
    public static final int TYPE_EMAIL = 2;
    /** 输入的账号是手机号（全是数字） */
    public static final int TYPE_PHONE = 1;
    /** 都不是 */
    public static final int TYPE_NONE = 0;

    /** 邮箱：用户名@域名.后缀 */
    public static final String REGEX_EMAIL = "^[a-zA-Z0-9_.+\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,}$";
    /** 手机号：1 开头，第二位 3-9，共 11 位 */
    public static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Pattern.matches(REGEX_EMAIL, email.trim());
    }

    public static boolean isMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && Pattern.matches(REGEX_MOBILE, mobile.trim());
    }

    /**
     * 判断输入的账号类型（只看形式，不校验格式）：含有 @ 为邮箱(2)，全是数字为手机号(1)，否则为 0
     */
    public static int isEmailOrPhone(String account) {
        if (TextUtils.isEmpty(account)) {
            return TYPE_NONE;
        }
        String text = account.trim();
        // Any @ wins over digits, so "123@" counts as TYPE_EMAIL even though isEmail rejects it.
        if (text.contains("@")) {
            return TYPE_EMAIL;
        }
        if (Pattern.matches("^\\d+$", text)) {
            return TYPE_PHONE;
        }
        return TYPE_NONE;
    }
}
