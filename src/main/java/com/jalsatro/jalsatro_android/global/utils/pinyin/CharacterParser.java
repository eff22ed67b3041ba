package com.jalsatro.jalsatro_android.global.utils.pinyin;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Gives the contact index of a name: the upper-case first pinyin letter for a Chinese first
 * character, the upper-case letter for a Latin one, and "#" for anything else or no name.
 */
public class CharacterParser {
    private static CharacterParser sInstance;

    public static CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    public String getSpellingFirstChar(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        char first = name.charAt(0);
        // Null for characters that are not Chinese; a Chinese one gives its readings, e.g. "zhang1".
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first);
        String letter = pinyins != null && pinyins.length > 0
                ? pinyins[0].substring(0, 1) : String.valueOf(first);
        letter = letter.toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
