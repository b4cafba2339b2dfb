/*
 * Lets an EditText take its width, height, padding and text size as fractions of the screen size,
 * read from the JST attributes when it is built. The constructors all run init, which turns each
 * weight into pixels, clamps width and height to optional min/max limits, and applies the padding
 * and text size at once. onMeasure then forces the stored width and height as exact sizes and,
 * after measuring, tells an optional listener when the line count changes. A second listener
 * receives the old and new text on every edit through one TextWatcher that is added only once.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * <p/>
 * <p>    支持宽高、内边距、字体大小 依据百分比设置
 * <p/>
 * <p>    依据图片设计将最小、最大宽高限定，防止在在大屏幕上拉伸走样
 * <p/>
 * <p>    支持行数改变、文字改变监听
 */
public class MEditText extends AppCompatEditText {

    public int mPaddingTop;
    public int mPaddingBottom;
    public int mPaddingLeft;
    public int mPaddingRight;
    public int mPadding;
    private int mWidth;
    private int mHeight;


    public MEditText(Context context) {
        super(context);
        init(context, null);
    }


    public MEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Reads every JST attribute, then recycles the TypedArray, and only after that does the math,
     * so nothing reads the array once it is released. Weights default to 0, and a size left at 0
     * means "not set": onMeasure keeps the parent's spec and the XML padding and text size stay as
     * they are.
     */
    private void init(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);

        float widthWeight = a.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float textSizeWeight = a.getFloat(R.styleable.JST_textSizeWeight, 0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight, 0);

        // getDimension returns pixels, so these limits compare directly with the pixel sizes
        // worked out below. A limit of 0 counts as no limit.
        float maxHeight = a.getDimension(R.styleable.JST_maxHeight, 0);
        float minHeight = a.getDimension(R.styleable.JST_minHeight, 0);
        float maxWidth = a.getDimension(R.styleable.JST_maxWidth, 0);
        float minWidth = a.getDimension(R.styleable.JST_minWidth, 0);

        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode, false);
        boolean isAllHeightMode = a.getBoolean(R.styleable.JST_isAllHeightMode, false);

        a.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels;
        float h = dm.heightPixels;

        // With neither flag both sizes come from screen width, with isHeightMode width uses screen
        // width and height uses screen height, and with isAllHeightMode both use screen height.
        if (!isHeightMode && !isAllHeightMode) { //如果不是高度模式，用宽度来设置
            h = w;
        }

        if (isAllHeightMode) {  // 全部依据高度来设置，宽度也用高度计算
            w = h;
        }

        // The cast drops the fraction: on a 1080 px wide screen a widthWeight of 0.3 gives (int)
        // 324.0 = 324 px.
        mWidth = (int) (w * widthWeight);
        mHeight = (int) (h * heightWeight);

        // If both limits are set but max is below min the max is dropped, so the min check below
        // decides alone: max 400, min 600 and width 540 end as 600.
        if (maxHeight != 0 && minHeight != 0 && maxHeight < minHeight) {
            maxHeight = 0;
        }

        if (maxWidth != 0 && minWidth != 0 && maxWidth < minWidth) {
            maxWidth = 0;
        }
        // The max is applied before the min, so a min that is still set always wins; with width
        // 540 and maxWidth 400 the width becomes 400.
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
        // Padding always scales from w, which in all-height mode has already been set to the
        // screen height.
        mPadding = (int) (w * paddingWeight);

        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;

        // A per-side weight replaces the shared padding only on that side; a side weight of 0
        // keeps the shared value.
        if (paddingLeftWeight != 0) {
            mPaddingLeft = (int) (w * paddingLeftWeight);
        }
        if (paddingTopWeight != 0) {
            mPaddingTop = (int) (w * paddingTopWeight);
        }
        if (paddingRightWeight != 0) {
            mPaddingRight = (int) (w * paddingRightWeight);
        }
        if (paddingBottomWeight != 0) {
            mPaddingBottom = (int) (w * paddingBottomWeight);
        }
        // The size is in raw pixels, not sp: a weight of 0.04 on a 1080 px screen gives (int) 43.2
        // = 43 px.
        if (textSizeWeight != 0) {
            int textSize = (int) (w * textSizeWeight);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Skipping setPadding when all four are 0 keeps any padding given in XML or by the style.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

    }

    private int mLineCount = 0;
    private OnLineChangedListener mOnLineChangedListener;

    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        mOnLineChangedListener = onLineChangedListener;
    }

    OnTextChangedListener listener;
    private boolean mTextWatcherAdded;

    /**
     * Each call replaces the target listener, but the TextWatcher is added only on the first call,
     * so later calls swap the receiver without stacking watchers.
     */
    public void setOnTextChangedListener(final OnTextChangedListener onTextChangedListener) {
        listener = onTextChangedListener;
        if (mTextWatcherAdded) {
            return;
        }
        mTextWatcherAdded = true;
        addTextChangedListener(new TextWatcher() {
            // Holds the text from just before the current edit, so afterTextChanged can report the
            // old and new strings as a pair.
            String befStr = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                befStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Called after each edit with the text captured in beforeTextChanged and the text
                // now shown.
                listener.onTextChanged(MEditText.this, befStr, s.toString());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        String beforeStr = getText().toString();
        if (!StringUtil.isEmpty(beforeStr)){
            isInit = false;
        }

        // A non-zero stored size is passed as an EXACTLY spec, which overrides what the parent
        // asked for. A size of 0 lets the parent's spec through unchanged.
        super.onMeasure(
                mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);

        // Checked after super.onMeasure so the count reflects the text laid out at the measured
        // width. The listener fires only when the count differs from the last reported one,
        // starting from 0.
        if (mOnLineChangedListener != null) {
            int lineCount = getLineCount();
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(mLineCount);
            }
        }
    }

    private boolean isInit = true;

    /**
     * Receives the new line count whenever measuring finds it has changed.
     */
    public interface OnLineChangedListener {
        public void onLineChanged(int lineCount);
    }

    /**
     * Receives the view, the text before the edit and the text after it.
     */
    public interface OnTextChangedListener {
        public void onTextChanged(EditText editText, String before, String text);
    }
}
