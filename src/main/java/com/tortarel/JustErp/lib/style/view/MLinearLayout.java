/*
 * Lets a LinearLayout take its width, height and padding as fractions of the screen size with
 * optional pixel limits, worked out in the constructor, and forces any non-zero size in onMeasure.
 * It can show one chosen child on top without changing child order: bringChildToFront records that
 * child's index and getChildDrawingOrder draws it last, while onViewRemoved keeps the index valid
 * as children are removed. Child clipping is turned off so a raised child can draw past its
 * bounds. Clickable layouts with a background tint it while pressed, as MImageView does.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.R;

/**
 * <p/>
 * <p>    支持宽高、内边距 依据百分比设置
 * <p/>
 */
public class MLinearLayout extends LinearLayout {

    /**
     * Index of the child drawn last, or -1 when none is raised. Only bringChildToFront sets it;
     * onViewRemoved moves it or resets it.
     */
    private int mFrontIndex = -1;
    private View mFrontChild;


    public MLinearLayout(Context context) {
        this(context, null);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts the JST weights into pixel sizes and padding, then turns off clipping and turns on
     * custom drawing order, both of which the bring-to-front drawing needs.
     */
    public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight, 0);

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

        // As in the other views, both sizes use screen width by default, isHeightMode uses the
        // screen height for height only, and isAllHeightMode uses it for both.
        if (!isHeightMode && !isAllHeightMode) {    //如果不是高度模式，用宽度来设置
            h = w;
        }

        if (isAllHeightMode) {      // 全部依据高度来设置，宽度也用高度计算
            w = h;
        }

        mWidth = (int) (w * widthWeight);
        mHeight = (int) (h * heightWeight);

        if (maxHeight != 0 && minHeight != 0 && maxHeight < minHeight) {
            maxHeight = 0;
        }

        if (maxWidth != 0 && minWidth != 0 && maxWidth < minWidth) {
            maxWidth = 0;
        }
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

        // All-zero padding leaves the padding from XML untouched.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

        // 允许子控件绘制到边界和内边距之外
        setClipChildren(false);
        setClipToPadding(false);

        // 启用自定义的子控件绘制顺序
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 提到前在其父布局中
     * @param child
     */
    @Override
    public void bringChildToFront(View child) {
        // Records the child's index instead of calling the base method, so the child list and
        // layout stay in the same order and only drawing order changes. A view that is not a child
        // changes nothing but still triggers a redraw.
        int childCOunt = getChildCount();
        for (int i = 0; i < childCOunt; i++) {
            if (getChildAt(i) == child) {
                mFrontIndex = i;
                mFrontChild = child;
                break;
            }
        }
        invalidate();
    }

    /**
     * 重写此方法,使前置的子控件最后绘制
     *
     * @param childCount
     * @param i
     * @return
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With 4 children and front index 1, draw step i = 0,1,2,3 gives 0,2,3,1: children after
        // the front one move down a step and the front one fills the last step. Indexes out of
        // range fall back to normal order.
        if (mFrontIndex >= 0 && mFrontIndex < childCount) {
            if (i == childCount - 1) {
                return mFrontIndex;
            }

            if (i >= mFrontIndex) {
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
        // Removing the raised child clears the raise. A child no longer found gets the index
        // looked up again, and a removal before the raised child moves its index down by one.
        if (child == mFrontChild) {
            mFrontIndex = -1;
        } else if (index < 0) {
            mFrontIndex = indexOfChild(mFrontChild);
        } else if (index < mFrontIndex) {
            mFrontIndex--;
        }
    }

    public float minWidth;
    public float maxWidth;
    public float minHeight;
    public float maxHeight;
    /**
     * Sizes from the weights after clamping; 0 means the parent's spec is used.
     */
    public int mWidth;
    public int mHeight;


    /**
     * Non-zero sizes are passed as EXACTLY specs, so the layout and its children are measured
     * inside that fixed size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    public int mPaddingTop;
    public int mPaddingBottom;
    public int mPaddingLeft;
    public int mPaddingRight;
    public int mPadding;


    /**
     * Multiply filter laid over the background while the layout is pressed.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(-1513240, PorterDuff.Mode.MULTIPLY);

    /**
     * 按下时背景变暗
     *
     * @param event
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tinting happens only when a click listener is set and a background exists, so plain
        // container layouts are not affected.
        if (Build.VERSION.SDK_INT >= 15 //容错，API大于等于 15 才能用
                && hasOnClickListeners()) { //如果设置了点击事件，才设置背景色
            //处理背景颜色变灰
            Drawable bd = getBackground();
            if (bd != null && isEnabled()) {
                // mutate keeps the tint on this layout's own drawable state rather than on a
                // drawable shared with other views.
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
                // Sets the background again and redraws so the new tint state shows immediately.
                setBackgroundDrawable(bd);
                invalidate();
            }
        }

        // The base class still processes every event, so click handling and the return value are
        // the same as without the tint.
        return super.onTouchEvent(event);
    }
}
