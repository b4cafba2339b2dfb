/*
 * Answers version checks: the Chinese one compares the app's package name, while the other always
 * returns true.
 */
package stall.tortarel.com.lib_core.utils;

import stall.tortarel.com.lib_core.BaseApplication;

/**
 * 特殊版本处理
 */
public class Versions {
    // 根据包名判断是否为中文版
    public static boolean isChineseVersion() {
        return BaseApplication.getContext().getPackageName().equals("com.tortarel.mobile.stall");
    }


    public static boolean is1688Version() {
        return true;
    }
}
