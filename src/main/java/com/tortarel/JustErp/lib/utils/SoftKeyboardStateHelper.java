/*
 * Watches layout passes of a root view and turns changes in its visible window height into
 * keyboard opened and closed events for the registered listeners. The constructor registers the
 * helper with the view tree observer right away, so onGlobalLayout runs from then on.
 * isSoftKeyboardOpened holds the last reported state, so each change is reported once rather than
 * on every layout pass.
 */
package com.tortarel.JustErp.lib.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘弹出/收起：根视图可见高度比整屏少出 100dp 以上即视为键盘已弹出
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<SoftKeyboardStateListener>();
    private final View activityRootView;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // The root view height minus the visible frame height. For example, a root of 1920px and a
        // visible frame of 1100px give 820px, which is passed to listeners as the keyboard height.
        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // 100dp converted to px, for example 300px at density 3.0.
        int threshold = (int) (100 * activityRootView.getResources().getDisplayMetrics().density);
        if (!isSoftKeyboardOpened && heightDiff > threshold) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener l : listeners) l.onSoftKeyboardOpened(heightDiff);
        } else if (isSoftKeyboardOpened && heightDiff < threshold) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener l : listeners) l.onSoftKeyboardClosed();
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
