package vn.galvevik.utils;

import java.text.Normalizer;

/**
 * Text helpers for accent-insensitive search.
 */
public class MyTextUtils {

    public MyTextUtils() {

    }

    /**
     * Removes Vietnamese diacritics: "Đường Láng" becomes "Duong Lang". Case and spaces are kept.
     */
    public String convertString(String str) {
        String temp = Normalizer.normalize(str, Normalizer.Form.NFD);
        temp = temp.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // đ/Đ are letters of their own, not a d with a combining mark.
        return temp.replace('đ', 'd').replace('Đ', 'D');
    }
}
