/*
 * Hides the soft keyboard when a press lands outside the focused EditText. init wraps the content
 * view's first child in a HideLayout that only looks at touch events and never takes them.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 点击输入框以外的区域时收起软键盘。
 * init 须在 setContentView 之后调用：把页面根布局包进一层只观察按下事件的 FrameLayout。
 */
public class HideUtil {

    public static void init(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Returns without change when there is no content, no child, or the page is already
        // wrapped, so calling init again has no effect.
        if (content == null || content.getChildCount() == 0 || content.getChildAt(0) instanceof HideLayout) return;
        View root = content.getChildAt(0);
        // The root's layout params are kept and reused, so it keeps its size inside the wrapper.
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        content.removeView(root);
        HideLayout layout = new HideLayout(activity);
        layout.addView(root, lp);
        content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class HideLayout extends FrameLayout {

        HideLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Only the initial press of a gesture is checked, once per touch.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View focus = findFocus();
                if (focus instanceof EditText) {
                    Rect r = new Rect();
                    // The focused field's visible rectangle is compared with the raw touch point;
                    // only a press outside it hides the keyboard, and focus is left where it is.
                    focus.getGlobalVisibleRect(r);
                    if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
            // Returning false never intercepts, so child views still receive the whole gesture.
            return false;
        }
    }
}
