/*
 * Wraps one content child between two tip TextViews that it adds itself. A vertical drag
 * translates the content by half the finger distance, and the head and foot tips follow it, one
 * mTrigger above and one mTrigger below. Releasing at or beyond mTrigger pins the offset at
 * ±mTrigger, sets mLoading and calls the listener. While mLoading is set, new drags are ignored
 * until refreshFinish or loadmoreFinish shows a result and resets the offset 500 ms later.
 */
package com.tortarel.mobile.stalls.view.pulltoRefleshView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局：XML 中包住一个内容控件。内容到顶再下拉、到底再上拉，超过触发距离松手即回调
 * onRefresh / onLoadMore；调用方在请求结束后用 refreshFinish / loadmoreFinish(SUCCEED|FAIL) 收起。
 * 内容实现 Pullable 时按它判断能否拉动，否则按能否继续滚动判断。
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * Result codes for refreshFinish and loadmoreFinish; any value other than SUCCEED shows the
     * failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final TextView mHeadView, mFootView;
    private View mTarget;
    private OnRefreshListener mListener;
    /** >0 下拉，<0 上拉 */
    private int mOffset;
    /**
     * mDragDown keeps the direction chosen when the drag started; mLoading runs from a release
     * past the trigger until the delayed reset in finish.
     */
    private boolean mDragging, mDragDown, mLoading;
    private float mDownY;
    private final int mTouchSlop, mTrigger;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels (180 at density 3); it must be set before newTip, which uses it as the
        // tip height.
        mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
        mHeadView = newTip(context, Gravity.TOP);
        mFootView = newTip(context, Gravity.BOTTOM);
        // Moves the tips outside the visible area (head at -mTrigger, foot at +mTrigger) and sets
        // their idle texts.
        moveTo(0);
    }

    private TextView newTip(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, mTrigger, gravity));
        return tv;
    }

    private View getTarget() {
        // Cached: the loop runs only while mTarget is null, so the first child that is not a tip
        // becomes the target.
        for (int i = 0; mTarget == null && i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != mHeadView && v != mFootView) mTarget = v;
        }
        return mTarget;
    }

    private boolean canPullDown() {
        // A Pullable target decides for itself; any other view allows a downward pull only when it
        // cannot scroll further up.
        return getTarget() instanceof Pullable ? ((Pullable) mTarget).canPullDown() : !mTarget.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return getTarget() instanceof Pullable ? ((Pullable) mTarget).canPullUp() : !mTarget.canScrollVertically(1);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLoading || getTarget() == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            // Example: dy 30 with slop 24 and the content at its top intercepts the gesture as a
            // downward pull.
            mDragging = (dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp());
            mDragDown = dy > 0;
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
                if (mLoading || getTarget() == null) break;
                float dy = ev.getY() - mDownY;
                // Reached when no child took the gesture; the same start test as in interception
                // applies.
                if (!mDragging) {
                    mDragging = (dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp());
                    mDragDown = dy > 0;
                }
                if (mDragging) {
                    // 方向以起拉时为准，反向拖回时停在 0
                    int off = (int) (dy / 2);
                    moveTo(mDragDown ? Math.max(0, off) : Math.min(0, off));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) break;
                mDragging = false;
                // With mTrigger 180, an offset of 180 refreshes, -180 loads more, and 120 springs
                // back to 0.
                if (mOffset >= mTrigger) {
                    startLoading(true);
                } else if (mOffset <= -mTrigger) {
                    startLoading(false);
                } else {
                    moveTo(0);
                }
                break;
        }
        return true;
    }

    private void startLoading(boolean refresh) {
        // Set before moveTo so the prompt texts do not overwrite the loading text.
        mLoading = true;
        moveTo(refresh ? mTrigger : -mTrigger);
        if (refresh) {
            mHeadView.setText("正在刷新...");
            // Without a listener the layout still stays in loading until a finish method is
            // called.
            if (mListener != null) mListener.onRefresh(this);
        } else {
            mFootView.setText("正在加载...");
            if (mListener != null) mListener.onLoadMore(this);
        }
    }

    private void moveTo(int offset) {
        mOffset = offset;
        if (getTarget() != null) mTarget.setTranslationY(offset);
        mHeadView.setTranslationY(offset - mTrigger);
        mFootView.setTranslationY(mTrigger + offset);
        // While loading, texts set by startLoading and finish stay in place.
        if (!mLoading) {
            mHeadView.setText(offset >= mTrigger ? "释放立即刷新" : "下拉刷新");
            mFootView.setText(offset <= -mTrigger ? "释放立即加载" : "上拉加载更多");
        }
    }

    /** 刷新结束，显示结果后收起 */
    public void refreshFinish(int refreshResult) {
        finish(mHeadView, refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
    }

    /** 加载结束，显示结果后收起 */
    public void loadmoreFinish(int refreshResult) {
        finish(mFootView, refreshResult == SUCCEED ? "加载成功" : "加载失败");
    }

    /**
     * The result text shows at once; after 500 ms mLoading is cleared before moveTo, so the idle
     * prompts come back.
     */
    private void finish(TextView tip, String text) {
        tip.setText(text);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                moveTo(0);
            }
        }, 500);
    }
}
