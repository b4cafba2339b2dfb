/*
 * Logs at debug, info or error level with a tag built from the caller's class, method and line,
 * found from a fresh stack trace.
 */
package com.tortarel.JustErp.lib.utils;

import android.util.Log;

/**
 * 调试日志，tag 为调用处的 类名.方法名(行号)
 */
public class DebugLog {

    public static void d(String msg) {
        // String.valueOf turns a null message into "null".
        Log.d(tag(), String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(tag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    private static String tag() {
        // Index 0 is tag() itself and index 1 is d, i or e, so index 2 is the caller; calling
        // tag() through any other path would shift this.
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 3) return "DebugLog";
        StackTraceElement el = st[2];
        String cls = el.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + el.getMethodName() + "(" + el.getLineNumber() + ")";
    }
}
