/*
 * Reads the app's version name and code through the package manager, and the OS release, brand and
 * manufacturer from Build. Both version getters go through packageInfo and turn its failure into
 * "" or 0.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 设备与应用版本信息
 */
public class SystemUtil {

    /** 应用版本名，取不到时为 "" */
    public static String getAPPVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 应用版本号，取不到时为 0 */
    public static int getAPPVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 also means the package info was unavailable, so it cannot be told apart from a real
        // version code of 0.
        return info == null ? 0 : info.versionCode;
    }

    /** 系统版本，如 "9" */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 手机品牌 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** 不是魅族手机 */
    public static boolean isNotMeizu() {
        // Brand and manufacturer are joined and lowercased, so a match in either field, in any
        // letter case, counts.
        String s = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase();
        return !s.contains("meizu");
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
