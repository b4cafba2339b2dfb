/*
 * Offers two status bar treatments for activities. setColor tints the bar on API 21 and above with
 * the colour darkened by the alpha value. setTranslucentForImageView lets content draw under the
 * bar and pushes one view down by the bar's height. Both use only the translucent flag on API 19
 * and 20 and do nothing below that.
 */
package com.tortarel.mobile.stalls.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 状态栏着色 / 图片沉浸式。API 21 起直接设置状态栏颜色，19-20 用半透明状态栏，更低版本不处理。
 */
public class StatusBarUtil {

    /**
     * @param alpha 0-255，叠在 color 上的黑色透明度，0 为原色
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor has no effect unless the window draws the system bar backgrounds.
            // The translucent flag is cleared because it would override the colour.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(calculateColor(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 the colour and alpha are ignored; the bar only becomes translucent.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 内容延伸到状态栏下（图片顶到最上方），needOffsetView 向下让出状态栏高度。
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the insets from shifting when bars show or hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // The bar becomes black at the given alpha, so an alpha of 0 leaves it fully
            // transparent over the image.
            activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (needOffsetView != null
                && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            // The height is added to the existing top margin, so calling this twice on the same
            // view pushes it down twice.
            lp.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the system dimension cannot be found, the result is 0 and the view is not offset.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int calculateColor(int color, int alpha) {
        // Each channel is scaled toward black. For example, colour (200, 100, 50) with alpha 51
        // gives a = 0.8 and the result (160, 80, 40). The result is always fully opaque.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }
}
