/*
 * A Button that sizes itself, its padding and optionally its text from fractions of the screen
 * read from the JST attributes. init turns the weights into pixel sizes once, at construction.
 * onMeasure then forces those sizes as exact specs. onTouchEvent tints the background and text
 * while pressed, but only when the button has click listeners.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.tortarel.JustErp.lib.style.R;

/**
 * Description : 用于适配不同手机分辨率的button,根据给出的宽高比例计算按钮的高度和宽度,既适配了按钮大小,又适配了按钮的字体大小
 * Weight: 0~1  例 0.5f
 */
public class MButton extends AppCompatButton {

    /**
     * Color filters applied on press and cleared on release, on cancel, or when a move reaches the
     * bounds.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);
    private final ColorFilter PRESSED_TEXT = new PorterDuffColorFilter(0xa0000000, PorterDuff.Mode.MULTIPLY);
    /**
     * Pixel sizes computed in init. A value of 0 means the incoming measure spec is used
     * unchanged.
     */
    private int mWidth;
    private int mHeight;
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;
    /**
     * Read from the needChangeBg attribute, default true. False turns off the press tint.
     */
    private boolean needChangeBg = true;

    public MButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MButton(Context context) {
        this(context, null);
    }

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
        // Bounds are dimensions in pixels, with 0 meaning unset.
        float maxHeight = a.getDimension(R.styleable.JST_maxHeight, 0);
        float minHeight = a.getDimension(R.styleable.JST_minHeight, 0);
        float maxWidth = a.getDimension(R.styleable.JST_maxWidth, 0);
        float minWidth = a.getDimension(R.styleable.JST_minWidth, 0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode, false);
        boolean isAllHeightMode = a.getBoolean(R.styleable.JST_isAllHeightMode, false);
        needChangeBg = a.getBoolean(R.styleable.JST_needChangeBg, true);
        a.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        float sr = dm.widthPixels;
        float sh = dm.heightPixels;
        // By default both bases are the screen width. isHeightMode takes the height base from the
        // screen height. isAllHeightMode takes the width base from it too, so padding and text
        // size then also scale with screen height.
        sh = isHeightMode || isAllHeightMode ? sh : sr;
        sr = isAllHeightMode ? sh : sr;
        // Example: on a 1080 px wide screen, widthWeight 0.5 gives 540 px.
        mWidth = (int) (sr * widthWeight);
        mHeight = (int) (sh * heightWeight);
        // A max below its min is dropped, so the min alone applies.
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
        // A non-zero side weight overrides the shared paddingWeight for that side only.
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
        // Only a non-zero textSizeWeight changes the text size, set in raw pixels: 1080 * 0.04
        // gives 43 px.
        int textSize = (int) (14 * dm.density);
        if (textSizeWeight != 0) {
            textSize = (int) (sr * textSizeWeight);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // When every padding is 0, the padding from XML or style is kept.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // hasOnClickListeners needs API 15, so older devices and buttons without click listeners
        // get no tint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && hasOnClickListeners()){
            if(needChangeBg){
                Drawable background = getBackground();
                if(background != null && isEnabled()){
                    // mutate keeps the filter from reaching other views that share this drawable's
                    // state.
                    background = background.mutate();
                    float x = event.getX();
                    float y = event.getY();
                    final int action = event.getAction();
                    TextPaint paint = getPaint();
                    if(action == MotionEvent.ACTION_DOWN){
                        background.setColorFilter(PRESSED);
                        paint.setColorFilter(PRESSED_TEXT);
                    }else if(action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())){
                        background.setColorFilter(null);
                        paint.setColorFilter(null);
                    }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                        background.setColorFilter(null);
                        paint.setColorFilter(null);
                    }
                    // The background is set back and the view redrawn so the filter change shows
                    // at once.
                    setBackgroundDrawable(background);
                    invalidate();
                }
            }
        }
        // The event always reaches the superclass, so click handling itself is unchanged.
        return super.onTouchEvent(event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A computed size becomes an EXACTLY spec that overrides layout params and parent limits.
        widthMeasureSpec = mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec;
        heightMeasureSpec = mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
