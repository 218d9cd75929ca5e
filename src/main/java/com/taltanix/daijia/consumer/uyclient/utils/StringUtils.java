/*
 * isBlank treats null and whitespace-only strings alike, so "  " counts as blank; trimToEmpty
 * turns null into "".
 */
package com.taltanix.daijia.consumer.uyclient.utils;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }
}
