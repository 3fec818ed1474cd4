/*
 * Formats a millisecond duration as two-digit minutes and seconds. For example, 125000 ms gives
 * 02:05; minutes past 99 print with more digits.
 */
package com.melranex.removemark.util;

import java.util.Locale;

public class TimeUtils {

    // 毫秒转为 mm:ss
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
