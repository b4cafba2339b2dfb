/* Stand-in for the xUtils 2 LogUtils (the library is not served by any registry): logs under the tag "xUtils". */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String content) {
        Log.e("xUtils", content);
    }
}
