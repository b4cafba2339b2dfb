/*
 * Converts dp to px using the screen density and reads the status bar height from the platform's
 * dimension resources.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;

/**
 * dp/px 换算与状态栏高度
 */
public class DisplayUtil {

    /** dp 转 px，四舍五入 */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values half up: 3 dp at density 1.5 is 4.5
        // + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 状态栏高度(px)，取不到时为 0 */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, which gives the 0 result.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
