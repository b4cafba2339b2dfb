/*
 * Lays out a RelativeLayout whose size and padding are screen-size fractions read from JST
 * attributes, with optional pixel min/max bounds on width and height. The constructor computes
 * mWidth, mHeight and the paddings once, and onMeasure forces the exact size wherever a computed
 * value is non-zero. bringChildToFront records a child to be drawn last without moving it in the
 * child list, getChildDrawingOrder applies that record, and onViewRemoved keeps the recorded index
 * in step. When the layout has a click listener, its background is darkened while pressed.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.style.R;

/**
 * 自适应
 * 宽高及边距都可设置占比
 */
public class MRelativeLayout extends RelativeLayout {
    /**
     * 0 means no override, and the parent's measure spec is used unchanged.
     */
    public int mWidth;
    public int mHeight;
    public int mPadding;
   public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;
    /**
     * Index of the child drawn last; -1 means normal order.
     */
    private int mFrontIndex = -1;
    private View mFrontChild;
    /**
     * A MULTIPLY filter scales each colour channel of the background by 0xe8/0xff, about 0.91,
     * giving a slightly darker pressed look.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);

    public MRelativeLayout(Context context) {
        this(context, null);
    }

    public MRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With null attrs, as from the one-argument constructor, every weight reads 0 and nothing
        // below changes the size or padding.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float wight = ta.getFloat(R.styleable.JST_widthWeight, 0f);
        float hight = ta.getFloat(R.styleable.JST_heightWeight, 0f);
        float left = ta.getFloat(R.styleable.JST_paddingLeftWeight, 0f);
        float top = ta.getFloat(R.styleable.JST_paddingTopWeight, 0f);
        float right = ta.getFloat(R.styleable.JST_paddingRightWeight, 0f);
        float bottom = ta.getFloat(R.styleable.JST_paddingBottomWeight, 0f);
        float padding = ta.getFloat(R.styleable.JST_paddingWeight, 0f);
        float maxHeight = ta.getDimension(R.styleable.JST_maxHeight, 0f);
        float minHeight = ta.getDimension(R.styleable.JST_minHeight, 0f);
        float maxWidth = ta.getDimension(R.styleable.JST_maxWidth, 0f);
        float minWidth = ta.getDimension(R.styleable.JST_minWidth, 0f);
        boolean isHeightMode = ta.getBoolean(R.styleable.JST_isHeightMode, false);
        boolean isAllHeightMode = ta.getBoolean(R.styleable.JST_isAllHeightMode, false);
        ta.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float simpleW = dm.widthPixels;
        float simpleH = dm.heightPixels;
        // By default both bases are the screen width. isHeightMode bases the height on the screen
        // height, and isAllHeightMode bases width, height and padding on it. For 1080x1920 px with
        // widthWeight 0.5 and heightWeight 0.25, the default gives 540x270 and isHeightMode gives
        // 540x480.
        simpleH = (isHeightMode || isAllHeightMode) ? simpleH : simpleW;
        simpleW = isAllHeightMode ? simpleH : simpleW;
        mWidth = (int) (simpleW * wight);
        mHeight = (int) (simpleH * hight);
        // When max is below min the max bound is dropped, so min wins; for example max 100 with
        // min 200 ignores the max.
        if (maxHeight != 0 && minHeight != 0 && maxHeight < minHeight) {
            maxHeight = 0;
        }

        if (maxWidth != 0 && minWidth != 0 && maxWidth < minWidth) {
            maxWidth = 0;
        }

        //限制最大高度
        if (maxHeight != 0 && maxHeight < mHeight) {
            mHeight = (int) maxHeight;
        }

        //限制最小高度
        if (minHeight != 0 && minHeight > mHeight) {
            mHeight = (int) minHeight;
        }


        //限制最大宽度
        if (maxWidth != 0 && maxWidth < mWidth) {
            mWidth = (int) maxWidth;
        }

        //限制最小宽度
        if (minWidth != 0 && minWidth > mWidth) {
            mWidth = (int) minWidth;
        }
        // paddingWeight sets all four sides and a non-zero side weight overrides one side; each is
        // a fraction of the width base. For a width of 1080, paddingWeight 0.02 gives 21 (21.6
        // truncated) and paddingLeftWeight 0.05 gives a left padding of 54.
        mPadding = (int) (simpleW * padding);
        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;

        if (left != 0) {
            mPaddingLeft = (int) (simpleW * left);
        }
        if (top != 0) {
            mPaddingTop = (int) (simpleW * top);
        }
        if (right != 0) {
            mPaddingRight = (int) (simpleW * right);
        }
        if (bottom != 0) {
            mPaddingBottom = (int) (simpleW * bottom);
        }

        // When all weights are 0, setPadding is skipped so padding from XML stays.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
        // Children may draw beyond the layout and its padding, which keeps a raised child or a
        // translated child from being cut off.
        setClipChildren(false);
        setClipToPadding(false);

        // Required for getChildDrawingOrder to be consulted at all.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void bringChildToFront(View child) {
        int childCOunt = getChildCount();
        for (int i = 0; i < childCOunt; i++) {
            View tempChild = getChildAt(i);
            if (tempChild == child) {
                mFrontIndex = i;
                mFrontChild = child;
                break;
            }
        }
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mFrontIndex >= 0 && mFrontIndex < childCount) {
            if (i == childCount - 1) {
                return mFrontIndex;
            } else if (i >= mFrontIndex) {
                return i + 1;
            }
        }
        return i;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Removing a child shifts the ones after it. A child removed by removeViews is still in
        // the list here, so its own index tells whether the front index moves down by one.
        int index = indexOfChild(child);
        if (child == mFrontChild) {
            mFrontIndex = -1;
        } else if (index < 0) {
            mFrontIndex = indexOfChild(mFrontChild);
        } else if (index < mFrontIndex) {
            mFrontIndex--;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero computed size becomes an EXACTLY spec, so it overrides layout_width/height
        // from the parent.
        super.onMeasure(
                mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec
        );
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean onTouchEvent(MotionEvent event) {
        //兼容api15以下
        if (Build.VERSION.SDK_INT >= 15)
        {
            if (!hasOnClickListeners()) {
                return super.onTouchEvent(event);
            }
            // 按下时给背景加深色滤镜
            Drawable drawable = getBackground();
            if (drawable == null) return super.onTouchEvent(event);
            if (!isEnabled()) return super.onTouchEvent(event);
            // mutate gives this view its own drawable state, so the filter does not tint other
            // views that share the same background resource.
            drawable = drawable.mutate();

            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    drawable.setColorFilter(PRESSED);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Leaving the bounds while dragging removes the filter, and moving back inside
                    // does not put it back until the next ACTION_DOWN.
                    if (x > 0 && x < getWidth()
                            && y > 0 && y < getHeight()) {
                    } else {
                        drawable.setColorFilter(null);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    drawable.setColorFilter(null);
                    break;
            }
            setBackgroundDrawable(drawable);

            invalidate();
        }
        // The filter is only visual; click and press handling stay with the superclass, whose
        // result is returned.
        return super.onTouchEvent(event);

    }
}
