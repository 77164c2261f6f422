/*
 * Turns Chinese text into pinyin initials one character at a time, using an ICU transliterator
 * created on first use.
 */
package hxkj.jgpt.util;

import android.icu.text.Transliterator;

/**
 * 拼音工具（用系统 ICU 的汉字转拉丁字母）
 */
public class PinYinUtils {

    private static Transliterator transliterator;

    /**
     * 取字符串中每个汉字拼音的首字母（小写），非汉字字符原样保留。
     * 例如 "北京ab1" 得到 "bjab1"。
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            // Characters above U+FFFF arrive as two surrogate chars whose script is not HAN, so
            // they are copied unchanged.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String pinyin = getTransliterator().transliterate(String.valueOf(c)).trim();
                // If transliteration leaves nothing after trimming, the original character is
                // kept.
                sb.append(pinyin.length() > 0 ? pinyin.charAt(0) : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * synchronized so that concurrent first calls create only one transliterator.
     */
    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            // 汉字转带声调的拼音，再去掉声调
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }
}
