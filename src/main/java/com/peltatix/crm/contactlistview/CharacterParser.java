/*
 * Converts text to lowercase pinyin without tones through a singleton created on first use. The
 * singleton owns one pinyin4j output format, set up once in the constructor and reused for every
 * character.
 */
package com.peltatix.crm.contactlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j)。
 */
public class CharacterParser {
    private static CharacterParser instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Being synchronized means the instance is created only once, even when the first calls come
     * from several threads.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 把一句话转成小写拼音, 不带声调, 汉字之间不加空格 (多音字取第一个读音);
     * 其他字符原样保留, 字母转成小写。
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // Null input gives an empty string instead of an exception.
        if (chs == null) {
            return "";
        }
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If pinyin4j rejects the format, pinyin stays null and the character falls
                // through to the branch that keeps it as it is.
                e.printStackTrace();
            }
            // pinyin4j returns null for characters that have no Chinese reading, so those
            // characters are kept as they are. For example, "李a1" becomes "lia1".
            if (pinyin != null && pinyin.length > 0) {
                buffer.append(pinyin[0]);
            } else {
                buffer.append(Character.toLowerCase(c));
            }
        }
        return buffer.toString();
    }
}
