/*
 * Sends error-level log messages, with an optional exception.
 */
package com.tortarel.JustErp.lib.utils;

import android.util.Log;

/**
 * 错误日志
 */
public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Exception ex) {
        // Passing the exception as the throwable argument also logs its stack trace.
        Log.e(tag, ex == null ? "null" : ex.toString(), ex);
    }
}
