/*
 * Turns a millisecond count into the minutes:seconds label of the lyric timer; minutes never fold
 * into hours, so 6,000,000 ms gives "100:00".
 */
package com.fenvatix.patiread.utils;

import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒转为 "分:秒"，如 83500 得 "01:23"；负数（倒计时已过）记为 "00:00"
     */
    public static String getLrcTime(int time) {
        int seconds = Math.max(0, time) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
