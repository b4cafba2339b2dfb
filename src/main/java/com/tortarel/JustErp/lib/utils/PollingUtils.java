/*
 * Reports whether a service with a given full class name appears among those ActivityManager lists
 * as running.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 后台服务检查
 */
public class PollingUtils {

    /**
     * className 为服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // On recent Android versions this lists only the calling app's own services.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list == null) return false;
        for (ActivityManager.RunningServiceInfo info : list) {
            // An exact string match on the full class name is required; a null className never
            // matches.
            if (info.service.getClassName().equals(className)) return true;
        }
        return false;
    }
}
