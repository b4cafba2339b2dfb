/*
 * A red rounded count badge that wraps a target view in a FrameLayout and sits in its top-end
 * corner. setTargetView places it, and setBadgeCount sets the text and visibility, capping the
 * shown number at maxCount.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：红底白字的数量，贴在目标控件右上角。数量为 0 时隐藏，超过上限显示 "上限+"
 */
public class BadgeView extends TextView {

    private int maxCount = 99;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * d));
        setPadding((int) (4 * d), 0, (int) (4 * d), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * d);
        setBackground(bg);
        // Starts hidden, so the badge shows nothing until setBadgeCount is called with a non-zero
        // count.
        setVisibility(GONE);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setBadgeCount(int count) {
        // Example with the default cap of 99: 150 shows "99+" and 99 shows "99"; only exactly 0
        // hides the badge, so a negative count is shown as it is.
        setText(count > maxCount ? maxCount + "+" : String.valueOf(count));
        setVisibility(count == 0 ? GONE : VISIBLE);
    }

    /**
     * 把目标控件替换为一个 FrameLayout（沿用其布局参数），目标控件和角标都放在其中
     */
    public void setTargetView(View target) {
        // The badge is first taken out of any previous parent, since a view can have only one; a
        // null or parentless target therefore just removes the badge.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (target == null || !(target.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target already wrapped by an earlier call is not wrapped again; the badge is added to
        // the existing container.
        if (parent instanceof BadgeContainer) {
            parent.addView(this, badgeParams());
            return;
        }
        // The index and layout params are read before removal, so the container takes the target's
        // exact slot and size in the old parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new BadgeContainer(getContext());
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this, badgeParams());
    }

    private FrameLayout.LayoutParams badgeParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
    }

    /**
     * A private type used only to recognise containers created by setTargetView.
     */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
