/*
 * A process-wide list of Activity objects behind one eagerly created instance, with add and remove
 * synchronized on that instance.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局 Activity 列表（单例）
 */
public class ActivityManagerTool {

    private static final ActivityManagerTool instance = new ActivityManagerTool();
    private final List<Activity> activityList = new ArrayList<Activity>();

    private ActivityManagerTool() {
    }

    public static ActivityManagerTool getActivityManager() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        // The contains check keeps each Activity in the list at most once.
        if (!activityList.contains(activity)) activityList.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // Removing an Activity that is not in the list does nothing.
        activityList.remove(activity);
    }
}
