/*
 * A CheckBox that sizes itself and its padding from fractions of the screen read from the JST
 * attributes. It follows the same rules as MButton, but without text sizing or the press tint. The
 * constructor computes the pixel sizes once, and onMeasure forces any non-zero size as an exact
 * spec.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tortarel.JustErp.lib.style.R;

/**
 * Description : 用于适配不同手机分辨率的CheckBox,根据给出的宽高比例计算CheckBox的高度和宽度
 * Weight: 0~1  例 0.5f
 */
public class MCheckBox extends AppCompatCheckBox {

    /**
     * Public, so callers can read the computed sizes. A value of 0 means the incoming measure spec
     * is used.
     */
    public int mWidth ;
    public int mHeight ;
    public int mPadding ;
    public int mPaddingLeft ;
    public int mPaddingTop ;
    public int mPaddingRight ;
    public int mPaddingBottom ;

    public MCheckBox(Context context) {
        this(context, null);
    }

    public MCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);

        float widthWeight = a.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight, 0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight, 0);

        float maxHeight = a.getDimension(R.styleable.JST_maxHeight, 0);
        float minHeight = a.getDimension(R.styleable.JST_minHeight, 0);
        float maxWidth = a.getDimension(R.styleable.JST_maxWidth, 0);
        float minWidth = a.getDimension(R.styleable.JST_minWidth, 0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode, false);
        boolean isAllHeightMode = a.getBoolean(R.styleable.JST_isAllHeightMode, false);
        a.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        float sr = dm.widthPixels;
        float sh = dm.heightPixels;
        // Both bases default to the screen width. isHeightMode uses the screen height for the
        // height base, and isAllHeightMode uses it for the width base and padding too.
        sh = isHeightMode || isAllHeightMode ? sh : sr;
        sr = isAllHeightMode ? sh : sr;
        mWidth = (int) (sr * widthWeight);
        mHeight = (int) (sh * heightWeight);
        // An inverted pair drops the max. Example: maxWidth 300 with minWidth 400 keeps only the
        // min.
        if (maxHeight != 0 && minHeight != 0 && maxHeight < minHeight) {
            maxHeight = 0;
        }
        if (maxWidth != 0 && minWidth != 0 && maxWidth < minWidth) {
            maxWidth = 0;
        }
        // Example: mHeight 540 with maxHeight 400 becomes 400, and mHeight 30 with minHeight 48
        // becomes 48.
        if (maxHeight != 0 && maxHeight < mHeight) {
            mHeight = (int) maxHeight;
        }
        if (minHeight != 0 && minHeight > mHeight) {
            mHeight = (int) minHeight;
        }
        if (maxWidth != 0 && maxWidth < mWidth) {
            mWidth = (int) maxWidth;
        }
        if (minWidth != 0 && minWidth > mWidth) {
            mWidth = (int) minWidth;
        }
        // Side weights override paddingWeight per side. Example: 1080 * 0.02 gives 21 px.
        mPadding = (int) (sr * paddingWeight);
        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;
        if (paddingLeftWeight != 0) {
            mPaddingLeft = (int) (sr * paddingLeftWeight);
        }
        if (paddingTopWeight != 0) {
            mPaddingTop = (int) (sr * paddingTopWeight);
        }
        if (paddingRightWeight != 0) {
            mPaddingRight = (int) (sr * paddingRightWeight);
        }
        if (paddingBottomWeight != 0) {
            mPaddingBottom = (int) (sr * paddingBottomWeight);
        }
        // When all paddings are zero, the XML padding stays in place.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A zero size keeps the parent's spec, so wrap_content and match_parent still apply.
        widthMeasureSpec = mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec;
        heightMeasureSpec = mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
