/*
 * Formats doubles to a fixed number of decimals and compares numbers after rounding them to two
 * decimals half-up.
 */
package com.evralix.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * <p/>
 * 保留几位小数，传入double
 */
public class FormatDigitalUtil {

    public static final int MINUS_ONE = -1;
    public static final int ZERO = 0;
    public static final int ONE = 1;


    /**
     * 保留小数
     *
     * @param digital      初始小数
     * @param decimal_Bits 需要保留的小数位
     * @return
     */
    public static String formatDigital(double digital, int decimal_Bits) {
        DecimalFormat decimalFormat = null;
        switch (decimal_Bits) {
            case 0:
                decimalFormat = new DecimalFormat("0");
                break;
            case 1:
                decimalFormat = new DecimalFormat("###0.0");
                break;
            case 2:
                decimalFormat = new DecimalFormat("###0.00");
                break;
            case 3:
                decimalFormat = new DecimalFormat("###0.000");
                break;
            case 7:
                decimalFormat = new DecimalFormat("###0.0000000");
                break;
        }
        if (decimalFormat != null) {
            return decimalFormat.format(digital);
        }
        return null;
    }

    /**
     * 比较两个double类型的数
     */
    public static int compareDoubleNum(double oneDouble, double twoDouble) {
        // Both values are rounded to 2 places before comparing, so 1.004 and 1.0 both become 1.00
        // and the result is 0.
        return new BigDecimal(oneDouble).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(new BigDecimal(twoDouble).setScale(2, BigDecimal.ROUND_HALF_UP));
    }


    /**
     * 比较两个string类型的数
     */
    public static int compareDoubleStr(String oneStr, String twoStr) {
        // An empty first string returns -1 even when the second is also empty, and an empty second
        // returns 1. Non-numeric text makes BigDecimal throw NumberFormatException.
        if (TextUtils.isEmpty(oneStr)) {
            return MINUS_ONE;
        } else if (TextUtils.isEmpty(twoStr)) {
            return ONE;
        }
        return new BigDecimal(oneStr).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(new BigDecimal(twoStr).setScale(2, BigDecimal.ROUND_HALF_UP));
    }


    /**
     * 判断两个数是否只相差步进 0.01
     */
    public static boolean judge2DoubleNumIsStep(String oneDouble, String twoDouble) {
        // Returns true when the first number equals the second plus 0.01 after both are rounded.
        // For example, "1.01" and "1.00" give true.
        return new BigDecimal(oneDouble).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(new BigDecimal(Double.parseDouble(twoDouble) + 0.01).setScale(2, BigDecimal.ROUND_HALF_UP)) == ZERO;
    }

}
