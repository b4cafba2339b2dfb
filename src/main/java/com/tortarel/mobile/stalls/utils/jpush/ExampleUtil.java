/*
 * Provides one string check that trims the text before measuring it, so "  " counts as empty just
 * like null.
 */
package com.tortarel.mobile.stalls.utils.jpush;

/**
 * 推送消息处理的小工具。
 */
public class ExampleUtil {
    /** null、空串或只有空白都算空 */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
