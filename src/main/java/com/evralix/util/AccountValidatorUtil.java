/*
 * Checks real-name registration fields with regular expressions through the private matches
 * helper. Every public method returns the negated match, so true means the input is invalid.
 * isIDCard also checks the check digit of 18-digit numbers.
 */
package com.evralix.util;

import java.util.regex.Pattern;

/**
 * 无人机实名登记的信息校验。
 * 每个方法在输入不符合规则（非法）时返回 true，符合规则时返回 false
 * （与 ToolManager.checkMessageContainIllegal 相同；RegisterRealInfoActivity 按此使用）。
 */
public class AccountValidatorUtil {

    /** 用户名/姓名：中文、字母、数字、下划线、空格、点、间隔号，2-30 个字符 */
    public static final String REGEX_USERNAME = "^[\\u4e00-\\u9fa5a-zA-Z0-9_ .\\u00b7]{2,30}$";
    /** 邮箱 */
    public static final String REGEX_EMAIL = "^[a-zA-Z0-9_.+\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,}$";
    /** 居民身份证：15 位数字，或 17 位数字加校验位（数字或 X） */
    public static final String REGEX_ID_CARD = "^(\\d{15}|\\d{17}[0-9Xx])$";
    /** 港澳台居民往来内地通行证：H/M 加 8 或 10 位数字；台胞证 8 或 10 位数字 */
    public static final String REGEX_ID_HK_M_T = "^([HMhm]\\d{8}(\\d{2})?|\\d{8}(\\d{2})?)$";
    /** 护照：5-17 位字母或数字 */
    public static final String REGEX_PASSPORT = "^[a-zA-Z0-9]{5,17}$";
    /** 军官证：X字第XXXXXXXX号 */
    public static final String REGEX_OFFICER = "^[\\u4e00-\\u9fa5]字第[0-9a-zA-Z]{4,10}号?$";

    /** 18 位身份证前 17 位的加权因子 */
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和对 11 取余后对应的校验位 */
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 用户名/姓名含有非法字符或长度不对时返回 true
     */
    public static boolean checkUsername(String username) {
        // A null name fails matches, so this returns true.
        return !matches(REGEX_USERNAME, username);
    }

    /**
     * 不是邮箱时返回 true
     */
    public static boolean isEmail(String email) {
        return !matches(REGEX_EMAIL, email);
    }

    /**
     * 不是有效的居民身份证号时返回 true；18 位号码还要通过最后一位校验位
     */
    public static boolean isIDCard(String idCard) {
        // The regex accepts a lowercase x; the upper-casing below lets it be compared with 'X'.
        if (!matches(REGEX_ID_CARD, idCard)) {
            return true;
        }
        String id = idCard.trim().toUpperCase();
        // 15-digit numbers have no check digit, so passing the regex is enough.
        if (id.length() == 15) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by its weight; a leading 1 adds 7.
            sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
        }
        // sum % 11 indexes ID_CHECK: remainder 0 expects '1' and remainder 2 expects 'X'.
        return id.charAt(17) != ID_CHECK[sum % 11];
    }

    /**
     * 不是港澳台通行证号码时返回 true
     */
    public static boolean isIDhk_m_t(String id) {
        return !matches(REGEX_ID_HK_M_T, id);
    }

    /**
     * 不是护照号码时返回 true
     */
    public static boolean isIDpassport(String id) {
        return !matches(REGEX_PASSPORT, id);
    }

    /**
     * 不是军官证号码时返回 true
     */
    public static boolean isIDcertificateOfofficers(String id) {
        return !matches(REGEX_OFFICER, id);
    }

    private static boolean matches(String regex, String text) {
        // Pattern.matches must match the whole string and compiles the regex on every call.
        // Because of the trim, leading or trailing spaces do not make an input invalid.
        return text != null && Pattern.matches(regex, text.trim());
    }
}
