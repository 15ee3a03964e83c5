package com.galdarix.staff.client.pinnerhelper;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Index letter of a contact name: the upper-case first letter, of the pinyin for a Chinese first
 * character, or "#" when there is none.
 */
public class PinyinLetterHelper {

    public static String getPinyinFirstLetter(String name) {
        if (name == null || name.trim().length() == 0) return "#";
        char c = name.trim().charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) c = pinyin[0].charAt(0);
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
