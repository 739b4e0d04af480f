package com.prinevia.zips.ui.util;

/**
 * String helpers for the subscription's activation link.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Rotates the letters a-z and A-Z by {@code shift} places; other characters stay.
     */
    public static String rotate(String text, int shift) {
        StringBuilder sb = new StringBuilder(text.length());
        int n = ((shift % 26) + 26) % 26;
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                c = (char) ('a' + (c - 'a' + n) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + n) % 26);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The activation link's hidden encoding is not reproduced in this build: nothing is decoded and
     * the result is always "", so no activation token is ever taken from a link.
     */
    public static String decode(String text) {
        return "";
    }
}
