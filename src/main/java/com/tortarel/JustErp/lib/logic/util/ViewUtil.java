/*
 * Helpers for sizing compound drawables, suppressing the soft keyboard, finding the focused view
 * and hit-testing input fields. Sizes are given in dp, and dp converts them to pixels using the
 * screen density, rounded to the nearest pixel.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 控件辅助方法，尺寸参数均为 dp
 */
public class ViewUtil {

    /** 左侧图片设为 size x size */
    public static void setLeftBtnImg(CompoundButton btn, int size) {
        // A CompoundButton is a Button, so this is setBtnImg with position 0.
        setBtnImg(btn, size, 0);
    }

    /**
     * 按钮 position 位置（0 左，1 上，2 右，3 下）的图片设为 size x size
     */
    public static void setBtnImg(Button btn, int size, int position) {
        // getCompoundDrawables returns the drawables in the order left, top, right, bottom; a
        // position outside 0 to 3 throws.
        Drawable[] ds = btn.getCompoundDrawables();
        Drawable d = ds[position];
        // Nothing is drawn on that side, so there is nothing to resize.
        if (d == null) return;
        int px = dp(btn, size);
        d.setBounds(0, 0, px, px);
        ds[position] = d;
        // setCompoundDrawables uses each drawable's current bounds, which is why setBounds must
        // run first; the other three drawables keep their bounds.
        btn.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
    }

    /**
     * 右侧图片的边界设为 (left, top, right, bottom)
     */
    public static void setRightBtnImg(TextView view, int left, int top, int right, int bottom) {
        Drawable[] ds = view.getCompoundDrawables();
        Drawable d = ds[2];
        if (d == null) return;
        // right and bottom are edge coordinates, not width and height: (0, 0, 24, 24) gives a 24
        // dp square.
        d.setBounds(dp(view, left), dp(view, top), dp(view, right), dp(view, bottom));
        view.setCompoundDrawables(ds[0], ds[1], d, ds[3]);
    }

    /** 当前获得焦点的控件，context 不是 Activity 时为 null */
    public static View getFocusView(Context context) {
        return context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
    }

    /** 输入框获得焦点时不弹出系统软键盘 */
    public static void forbidSoft(EditText edit, Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The window mode keeps the keyboard hidden when the screen opens, and this flag stops
        // focus from showing it later.
        edit.setShowSoftInputOnFocus(false);
    }

    /** 屏幕坐标 (x, y) 是否落在任一输入框内 */
    public static boolean isConatinTouchPointInView(ArrayList<EditText> views, int x, int y) {
        if (views == null) return false;
        int[] loc = new int[2];
        for (EditText v : views) {
            // Null and hidden views are skipped, so a field that is not shown cannot claim the
            // touch.
            if (v == null || !v.isShown()) continue;
            v.getLocationOnScreen(loc);
            // Edges count as inside: a field 100 pixels wide at screen x 20 accepts x from 20 to
            // 120.
            if (x >= loc[0] && x <= loc[0] + v.getWidth() && y >= loc[1] && y <= loc[1] + v.getHeight()) {
                return true;
            }
        }
        return false;
    }

    private static int dp(View v, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // and adding 0.5 gives 23.
        return (int) (dp * v.getResources().getDisplayMetrics().density + 0.5f);
    }
}
