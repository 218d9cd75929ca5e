/*
 * Formats epoch milliseconds with the given pattern, the Chinese locale and the device's default
 * time zone.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
