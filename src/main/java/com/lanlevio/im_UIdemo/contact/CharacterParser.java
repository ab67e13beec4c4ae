/*
 * Turns text into lowercase, toneless pinyin through pinyin4j, with one shared instance whose
 * output format is set up once in its private constructor.
 */
package com.lanlevio.im_UIdemo.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in pinyin, to sort contacts by it.
 */
public class CharacterParser {

    private static final CharacterParser sInstance = new CharacterParser();
    /**
     * Set only in the constructor and only read afterwards, so every call of getSelling uses the
     * same format.
     */
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return sInstance;
    }

    /**
     * Each Chinese character becomes its (first) pinyin, without tone; other characters stay:
     * "张三" gives "zhangsan", "Tom1" stays "Tom1".
     */
    public String getSelling(String text) {
        StringBuilder spelling = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // Gives null for a character pinyin4j has no reading for, such as a Latin letter
                // or a digit.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On a format error readings stays null, so the character is kept as it is, as for
                // a non-Chinese one.
                e.printStackTrace();
            }
            // A character with several readings takes only the first.
            spelling.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
        }
        return spelling.toString();
    }
}
