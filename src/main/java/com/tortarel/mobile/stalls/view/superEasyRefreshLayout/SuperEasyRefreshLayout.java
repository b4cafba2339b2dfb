/*
 * Adds a header view above one content child. A downward drag, allowed only while the content
 * cannot scroll up, translates both by half the finger distance. A release with the offset at or
 * past mTriggerDistance enters refreshing, holds the header fully shown and calls onRefresh.
 * setRefreshing(false) from the caller snaps everything back. mRefreshing blocks interception and
 * dragging in between.
 */
package com.tortarel.mobile.stalls.view.superEasyRefreshLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新布局：在 XML 中包住一个内容控件（列表等），内容滚到顶部后继续下拉露出顶部的 mRefreshView，
 * 超过触发距离松手即进入刷新并回调 onRefresh，刷新结束由调用方 setRefreshing(false)。
 */
public class SuperEasyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 顶部刷新头 */
    public RefreshView mRefreshView;
    /**
     * First child other than the header, looked up once and cached.
     */
    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing, mDragging;
    private float mDownY;
    private int mOffset;
    private final int mTouchSlop;
    /**
     * 60 dp in pixels; it is the header height, the release threshold and the offset held while
     * refreshing.
     */
    private final int mTriggerDistance;

    public SuperEasyRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperEasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mRefreshView = new RefreshView(context);
        addView(mRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, Gravity.TOP));
        // The header starts hidden just above the top edge.
        mRefreshView.setTranslationY(-mTriggerDistance);
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mRefreshView) {
                    mTarget = getChildAt(i);
                    break;
                }
            }
        }
        return mTarget;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // Interception only happens while the content is at its top; otherwise the content scrolls
        // itself.
        if (!isEnabled() || mRefreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel beyond the slop counts; upward moves never intercept.
                mDragging = ev.getY() - mDownY > mTouchSlop;
                break;
            default:
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Continues a drag, or starts one when children ignored the gesture: downward past
                // the slop with the content at its top.
                if (!mRefreshing && getTarget() != null && (mDragging || (dy > mTouchSlop && !mTarget.canScrollVertically(-1)))) {
                    mDragging = true;
                    // Half the finger distance, never negative; a 200 px pull with a 180 px
                    // trigger gives 100, too little to refresh.
                    moveTo((int) Math.max(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The finger must travel at least twice the trigger distance.
                    if (mOffset >= mTriggerDistance) {
                        // Called before the listener so that isRefreshing is already true inside
                        // onRefresh.
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        moveTo(0);
                    }
                }
                break;
        }
        return true;
    }

    private void moveTo(int offset) {
        mOffset = offset;
        if (getTarget() != null) {
            mTarget.setTranslationY(offset);
        }
        // The header rides directly above the content; an offset equal to the trigger shows it
        // fully.
        mRefreshView.setTranslationY(offset - mTriggerDistance);
        mRefreshView.update(mRefreshing, offset >= mTriggerDistance);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Jumps straight to the target offset, without animation.
        moveTo(refreshing ? mTriggerDistance : 0);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 刷新头只显示进度圈，不显示文字 */
    public void setTextViewGone() {
        mRefreshView.mTextView.setVisibility(GONE);
    }

    public static class RefreshView extends LinearLayout {
        private final ProgressBar mProgressBar;
        private final TextView mTextView;
        /**
         * Once set by showProgressBar it stays set, so update keeps the progress circle visible
         * while pulling.
         */
        private boolean mAlwaysProgress;

        public RefreshView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            mProgressBar = new ProgressBar(context);
            mProgressBar.setVisibility(GONE);
            addView(mProgressBar, new LayoutParams(size, size));
            mTextView = new TextView(context);
            mTextView.setTextColor(Color.GRAY);
            mTextView.setPadding(size / 2, 0, 0, 0);
            mTextView.setText("下拉刷新");
            addView(mTextView);
        }

        /** 下拉过程中也一直显示进度圈 */
        public void showProgressBar() {
            mAlwaysProgress = true;
            mProgressBar.setVisibility(VISIBLE);
        }

        void update(boolean refreshing, boolean ready) {
            mProgressBar.setVisibility(refreshing || mAlwaysProgress ? VISIBLE : GONE);
            // Refreshing text wins over the ready prompt, which wins over the idle prompt.
            mTextView.setText(refreshing ? "正在刷新..." : ready ? "松开刷新" : "下拉刷新");
        }
    }
}
