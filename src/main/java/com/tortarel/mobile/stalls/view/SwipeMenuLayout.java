/*
 * Lays out the first child at its measured width and the remaining visible children in a row to
 * its right, then reveals that row by scrolling the whole layout horizontally between 0 and the
 * summed menu width. onInterceptTouchEvent decides when a horizontal drag begins. onTouchEvent
 * follows the finger and, on release, hands the rest of the motion to the Scroller, which
 * computeScroll steps frame by frame. mMenuWidth, set in onMeasure, bounds every scroll and
 * animation.
 */
package com.tortarel.mobile.stalls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单行：第一个子控件是内容（占满宽度），其后的子控件依次排在右侧作为菜单按钮。
 * 向左滑动露出菜单，松手过半则展开，否则收起；展开时点内容区收起。
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * startScroll only records start and delta; the scrolling itself happens in computeScroll.
     */
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * Maximum scrollX, recomputed on every measure; two visible 80 px buttons give 160.
     */
    private int mMenuWidth;
    /**
     * mDownX/mDownY are the press point for slop tests; mLastX is the previous move point, so each
     * move scrolls by its increment only.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * Shared by intercept and touch handling, so a drag started in either one continues in
     * onTouchEvent.
     */
    private boolean mDragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // Reset before summing so that repeated measure passes do not add up.
        mMenuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            // Each menu child may be as wide as it needs, up to the available width, but is
            // exactly as tall as the content.
            menu.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mMenuWidth += menu.getMeasuredWidth();
        }
        // Only the content's width counts toward this view's width; menus lie past the right edge
        // and are reached by scrolling.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Each child starts where the previous one ended, so at scrollX 0 only the content is
            // visible.
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Worked case for the DOWN check: width 400 and scrollX 160 leave the content visible
            // at x < 240, so a press at x 100 is taken here; mDragging stays false and the
            // matching UP in onTouchEvent calls smoothClose.
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // A new press stops any running animation so the finger takes over from the
                // current position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // 菜单展开时点在内容区：拦截下来用于收起
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag needs horizontal travel beyond the slop and larger than the vertical
                // travel, so vertical scrolling stays with the parent.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // Resets the reference point so the slop distance already travelled does not
                    // make the menu jump.
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left (mLastX greater than the new x) raises scrollX and
                    // reveals more menu.
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    // Clamped to [0, mMenuWidth]: scrollX 150 plus a 30 px move with a 160 px menu
                    // gives 180, clamped to 160.
                    scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 160 px menu, release at scrollX 81 expands and 80 closes; a tap without a
                // drag always closes.
                if (mDragging && getScrollX() > mMenuWidth / 2) {
                    smoothExpand();
                } else {
                    smoothClose();
                }
                mDragging = false;
                break;
        }
        return true;
    }

    /**
     * Runs from the current scroll to mMenuWidth over 250 ms; invalidate leads to computeScroll.
     */
    public void smoothExpand() {
        mScroller.startScroll(getScrollX(), 0, mMenuWidth - getScrollX(), 0, 250);
        invalidate();
    }

    /** 收起菜单（带动画） */
    public void smoothClose() {
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Asks for another frame so this method runs again until computeScrollOffset returns
            // false.
            postInvalidate();
        }
    }
}
