/*
 * Displays text in an AppCompatTextView whose size, padding and text size can be screen-size
 * fractions read from JST attributes; unlike the layout version, it has no min/max bounds. init
 * computes these values once at construction, and onMeasure forces the exact size wherever a
 * computed value is non-zero. After each measure pass, the line count is compared with the last
 * one reported, and a registered listener hears about changes. The background darkens while
 * pressed when a click listener is set.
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
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.tortarel.JustErp.lib.style.R;

/**
 * 自适应
 * 宽高及边距都可设置占比
 */
public class MTextView extends AppCompatTextView {

    /**
     * Last count passed to the listener. Starting at 0 means the first measure that yields any
     * lines reports them.
     */
    private int mLineCount = 0;

    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;
    /**
     * 0 means the parent's measure spec is used for that dimension.
     */
    private int mWidth;
    private int mHeight;

    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);
    private OnLineChangedListener mOnLineChangedListener;

    public MTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float wight = ta.getFloat(R.styleable.JST_widthWeight, 0f);
        float hight = ta.getFloat(R.styleable.JST_heightWeight, 0f);
        float left = ta.getFloat(R.styleable.JST_paddingLeftWeight, 0f);
        float top = ta.getFloat(R.styleable.JST_paddingTopWeight, 0f);
        float right = ta.getFloat(R.styleable.JST_paddingRightWeight, 0f);
        float bottom = ta.getFloat(R.styleable.JST_paddingBottomWeight, 0f);
        float textSize = ta.getFloat(R.styleable.JST_textSizeWeight, 0f);
        float padding = ta.getFloat(R.styleable.JST_paddingWeight, 0f);
        boolean isHeightMode = ta.getBoolean(R.styleable.JST_isHeightMode, false);
        ta.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float simpleW = dm.widthPixels;
        float simpleH = dm.heightPixels;
        // Width always uses the screen width. Height uses the screen height only with
        // isHeightMode, otherwise the width as well, so heightWeight 0.1 on a 1080 px wide screen
        // gives 108.
        simpleH = isHeightMode ? simpleH : simpleW;
        mWidth = (int) (simpleW * wight);
        mHeight = (int) (simpleH * hight);

        mPadding = (int) (simpleW * padding);
        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;

        // A non-zero side weight overrides paddingWeight for that side; all four are fractions of
        // the screen width.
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

        int su = (int) (14 * dm.density);
        // Only a non-zero textSizeWeight changes the text size, set in pixels; otherwise the XML
        // or theme size stays. A width of 1080 with weight 0.04 gives 43 px (43.2 truncated).
        if (textSize != 0) {
            su = (int) (simpleW * textSize);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, su);
        }

        // All-zero weights skip setPadding, keeping any padding from XML.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        mOnLineChangedListener = onLineChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec
        );
        // The count is read after super.onMeasure, so it reflects the new layout. Repeated
        // measures with the same count stay silent, and mLineCount does not advance while no
        // listener is set.
        if (mOnLineChangedListener != null) {
            int lc = getLineCount();
            if (lc != mLineCount) {
                mLineCount = lc;
                mOnLineChangedListener.onLineChanged(lc);
            }
        }
    }

    /**
     * 换行回调
     * 换行之后
     */
    public interface OnLineChangedListener {
        void onLineChanged(int count);
    }

    /**
     * Same pressed-background filter as MRelativeLayout: applied on down, removed on up, cancel or
     * leaving the bounds, and only with a click listener, a background and the view enabled.
     */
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
            // mutate keeps the filter from reaching other views that share this background's
            // drawable state.
            drawable = drawable.mutate();

            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    drawable.setColorFilter(PRESSED);
                    break;
                case MotionEvent.ACTION_MOVE:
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
        return super.onTouchEvent(event);

    }

}
