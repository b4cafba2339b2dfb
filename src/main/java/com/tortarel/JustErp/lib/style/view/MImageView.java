/*
 * Lets an ImageView take its width, height and padding as fractions of the screen size, clamped to
 * optional pixel limits, all worked out once in the constructor. onMeasure forces any non-zero
 * stored size as an exact size. When the view has a click listener, is enabled and has a
 * background, touches tint that background while the finger is down inside the view and clear the
 * tint when it leaves, lifts or is cancelled.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.tortarel.JustErp.lib.style.R;

/**
 * <p/>
 * <p>    支持宽高、内边距 依据百分比设置
 * <p/>
 * <p>    依据图片设计将最小、最大宽高限定，防止在在大屏幕上拉伸走样
 */
public class MImageView extends AppCompatImageView {

    /**
     * Multiply filter laid over the background while pressed; one instance is shared by every
     * press on this view.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(-1513240, PorterDuff.Mode.MULTIPLY);

    public int mWidth;
    public int mHeight;
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    public MImageView(Context context) {
        this(context, null);
    }

    public MImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors pass null attributes and a 0 style to this one, so all sizing
     * happens here. Weights left at 0 leave the matching size unset.
     */
    public MImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        float w = dm.widthPixels;
        float h = dm.heightPixels;

        if (!isHeightMode && !isAllHeightMode) {    //如果不是高度模式，用宽度来设置
            h = w;
        }

        if (isAllHeightMode) {      // 全部依据高度来设置，宽度也用高度计算
            w = h;
        }

        mWidth = (int) (w * widthWeight);
        mHeight = (int) (h * heightWeight);

        // When max is below min the max is dropped, so the min check alone decides: maxHeight 100,
        // minHeight 150 and a height of 120 end as 150.
        if (maxHeight != 0 && minHeight != 0 && maxHeight < minHeight) {
            maxHeight = 0;
        }

        if (maxWidth != 0 && minWidth != 0 && maxWidth < minWidth) {
            maxWidth = 0;
        }
        // On a 1080 px screen with heightWeight 0.2 the height starts at 216 and a maxHeight of
        // 180 cuts it to 180.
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

        // The shared padding is a fraction of w. Per-side weights below replace it only on the
        // sides where they are non-zero.
        mPadding = (int) (w * paddingWeight);

        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;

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

        // When all four paddings are 0 the padding from XML is left in place.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }


    }

    /**
     * Non-zero stored sizes become EXACTLY specs; a size of 0 passes the parent's spec through.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tint is applied only when a click listener is set, so views that are not clickable
        // never change colour.
        if (Build.VERSION.SDK_INT >= 15 //容错，API大于等于 15 才能用
                && hasOnClickListeners()) { //如果设置了点击事件，才设置背景色
            //处理背景颜色变灰
            Drawable bd = getBackground();
            if (bd != null && isEnabled()) {
                // mutate gives this view its own drawable state, so the color filter does not
                // spread to other views sharing the same drawable.
                bd = bd.mutate();
                float x = event.getX();
                float y = event.getY();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    bd.setColorFilter(PRESSED);
                } else if (action == MotionEvent.ACTION_MOVE
                        && (x <= 0.0F || x >= getWidth() || y <= 0.0F || y >= getHeight())) {
                    bd.setColorFilter(null);
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    bd.setColorFilter(null);
                }
                // Sets the changed drawable back as the background and redraws so the tint shows
                // at once.
                setBackgroundDrawable(bd);
                invalidate();
            }
        }

        // The tint is only visual; the base class still handles the event, so clicks and the
        // return value are unchanged.
        return super.onTouchEvent(event);
    }
}
