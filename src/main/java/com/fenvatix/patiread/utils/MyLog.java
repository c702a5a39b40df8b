/*
 * Offers calls shaped like android.util.Log's verbose, debug, info, warning and error methods, so
 * that FileUtil can log by tag and message. Filling in these bodies would enable that output for
 * every caller at once.
 */
package com.fenvatix.patiread.utils;

/**
 * 日志输出已关闭，所有方法均为空实现
 */
public class MyLog {

    public static void v(String tag, String msg) {
    }

    public static void v(String tag, String msg, Throwable tr) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
    }

    public static void i(String tag, String msg) {
    }

    public static void i(String tag, String msg, Throwable tr) {
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String msg, Throwable tr) {
    }

    public static void w(String tag, Throwable tr) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable tr) {
    }
}
