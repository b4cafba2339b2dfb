/*
 * Keeps the application Context in a static field during onCreate so code without a Context can
 * get it; getContext returns null before that.
 */
package stall.tortarel.com.lib_core;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局 Context
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
