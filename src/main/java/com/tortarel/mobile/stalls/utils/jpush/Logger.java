/*
 * Thin wrappers over android.util.Log, all gated by one static flag. The flag is read on every
 * call, so changing it takes effect right away for all callers.
 */
package com.tortarel.mobile.stalls.utils.jpush;

import android.util.Log;

/**
 * 推送相关日志，isShow 为 false 时不输出。
 */
public class Logger {
    /**
     * The flag is public and mutable, and it is on by default.
     */
    public static boolean isShow = true;

    public static void d(String tag, String msg) {
        if (isShow) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isShow) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isShow) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isShow) Log.e(tag, msg);
    }
}
