/*
 * Converts Chinese text to Hanyu Pinyin with pinyin4j, using one shared static format: uppercase
 * letters, no tone marks and 'v' for ü. getFullPinYin joins the readings of every character.
 * getFirstPinYin gives a reading for the first character only.
 */
package com.evralix.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class spellUtil {
	
    static HanyuPinyinOutputFormat outputFormat;

    static {
        try {
            outputFormat = new HanyuPinyinOutputFormat();
            outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取中文汉字的全拼
     */
    public static String getFullPinYin(String ChineseName) {
        StringBuilder pinyin = new StringBuilder();

        if (ChineseName.length() > 0) {
            for (int j = 0; j < ChineseName.length(); j++) {

                char word = ChineseName.charAt(j);
                String[] pinYinArr;
                try {
                    // pinyin4j returns null for characters that are not Chinese, so those are
                    // dropped: "A北京" gives "BEIJING". A character with several readings
                    // contributes only its first.
                    pinYinArr = PinyinHelper.toHanyuPinyinStringArray(word, outputFormat);
                    if (pinYinArr != null && pinYinArr.length > 0) {
                        pinyin.append(pinYinArr[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }

            }
        }
        return pinyin.toString();
    }

    /**
     * 获取中文汉字的首字母拼音
     */
    public static String getFirstPinYin(String ChineseName) {
        // Returns the whole syllable of the first character, not a single letter: "北京" gives
        // "BEI". An empty string, or a first character that is neither a Latin letter nor Chinese
        // (such as a digit), gives "#".
        if (ChineseName.length() > 0) {
            String[] pinYinArr;
            // A Latin first letter is returned unchanged in its own case, so "abc" gives "a".
            if (isEnglish(ChineseName))
                return String.valueOf(ChineseName.charAt(0));

            try {
                pinYinArr = PinyinHelper.toHanyuPinyinStringArray(ChineseName.charAt(0), outputFormat);
                if (pinYinArr != null && pinYinArr.length > 0) {
                    return pinYinArr[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }

        }
        return "#";
    }

    public static boolean isEnglish(String ChineseName) {
        // Only the first character is tested, and an empty string throws, so callers must check
        // the length first, as getFirstPinYin does.
        char name = ChineseName.charAt(0);
        return (name >= 'A' && name <= 'Z') || (name >= 'a' && name <= 'z');
    }
}
