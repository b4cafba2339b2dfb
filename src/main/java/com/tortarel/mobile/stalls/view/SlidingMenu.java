/*
 * Turns a horizontal scroll view into a side drawer: its LinearLayout child holds a menu pane and
 * a content pane, and scroll x 0 shows the menu (open) while scroll x equal to the menu width
 * hides it (closed). Measuring sets pane widths once, layout jumps to the position matching
 * isOpen, and touch release decides whether to snap open or closed through toggle. onScrollChanged
 * maps the current scroll to scale, alpha and translation of both panes and reports the fully open
 * state to the listeners. isOpen is the shared state every path reads and flips.
 */
package com.tortarel.mobile.stalls.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.style.view.Animator;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.utils.ScreenUtils;
import com.nineoldandroids.view.ViewHelper;

public class SlidingMenu extends HorizontalScrollView {
    private ViewGroup mMenu;

    private ViewGroup mContent;
    private int mScreenWidth;
    private int mMenuWidth;
    private int mMenuRightPadding;
    private Context context;
    private boolean once;
    private boolean isOpen;
    /**
     * Fraction of the menu width used as the snap threshold on release.
     */
    private float mScrolPercentage = 0.4f;
    boolean needScacled = false;

    private VelocityTracker velocityTracker;

    private OnContentDismissListener contentDismissListener;

    public SlidingMenu(Context context) {
        this(context, null, 0);
    }
    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setmScrolPercentage(float percentage) {
        this.mScrolPercentage = percentage;
    }

    public SlidingMenu(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        mScreenWidth = ScreenUtils.getScreenWidth(context);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.JST);
        // Fraction of the screen width left uncovered to the right of the menu
        float rightPaddingWeight = a.getFloat(14, 0);

        // With a 1080-pixel screen and weight 0.2 the padding is 216 pixels, leaving an 864-pixel
        // menu.
        mMenuRightPadding = (int) (mScreenWidth * rightPaddingWeight);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only until the first changed layout sets once, so widths are assigned a single
        // time.
        if (!once) {
            LinearLayout wrapper = (LinearLayout) this.getChildAt(0);
            if (wrapper.getChildCount() != 2) {
                // With other than two children an empty RelativeLayout is inserted first so that
                // index 0 is always treated as the menu.
                wrapper.addView(new RelativeLayout(context), 0);
            }

            mMenu = (ViewGroup) wrapper.getChildAt(0);

            mContent = (ViewGroup) wrapper.getChildAt(1);
            mMenuWidth = mScreenWidth - mMenuRightPadding;
            mMenu.getLayoutParams().width = mMenuWidth;
            mContent.getLayoutParams().width = mScreenWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Every changed layout scrolls to the position that matches isOpen.
            this.scrollTo(isOpen ? 0 : mMenuWidth, 0);
            once = true;
        }
    }

    /**
     * Only ACTION_UP is handled here and consumed without the parent's fling, so the final
     * position comes solely from the snap logic below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = true;
        int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Units of 1000 make the velocity pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int xVelocity = (int) velocityTracker.getXVelocity();

                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                int scrollX = getScrollX();
                // Releasing while fully open on the visible content strip, to the right of the
                // menu, closes the menu.
                if (scrollX == 0 && isOpen) {
                    if (ev.getRawX() > mMenuWidth) {
                        smoothScrollTo(mMenuWidth, 0);
                        isOpen = false;
                        break;
                    }
                }
                if (!isOpen) {
                    // isOpen is first set to the opposite of the target so toggle lands there:
                    // with an 864 menu and 0.4 the threshold is 345.6, so a closed drawer dragged
                    // less than that at under 2000 px/s snaps back closed, otherwise it opens.
                    if (mMenuWidth - scrollX < mMenuWidth * mScrolPercentage
                            && xVelocity < 2000) {
                        isOpen = true;
                    }
                    toggle();
                } else if (isOpen) {
                    // When open, no velocity check applies: scrolled under 345.6 it stays open,
                    // further it closes.
                    if (scrollX < mMenuWidth * mScrolPercentage) {
                        isOpen = false;
                    }
                    toggle();
                }
                break;
            default:
                consumed = super.onTouchEvent(ev);
                break;
        }
        return consumed;
    }

    float downX;
    float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = true;
        // Asks every ancestor to leave all touch streams to this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (isOpen) {
                    // While open, only touches on the right 30% of the screen are taken, e.g.
                    // beyond 756 on a 1080-pixel screen.
                    if (downX > mScreenWidth * 0.7) {
                        intercept = true;
                    } else {
                        intercept = false;
                    }
                } else {
                    intercept = super.onInterceptTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float gapX = Math.abs(moveX - downX);
                float gapY = Math.abs(moveY - downY);
                // Only intercept clearly horizontal drags
                if ((gapX / gapY) > 3) {
                    intercept = true;
                } else {
                    intercept = false;
                }
                break;
            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercept;
    }

    public void openMenu() {
        if (!isOpen) {
            smoothScrollTo(0, 0);
            isOpen = true;
        }
    }

    public void closeMenu() {
        if (isOpen) {
            smoothScrollTo(mMenuWidth, 0);
            isOpen = false;
        }
    }

    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void setOnContentDismissListener(OnContentDismissListener listener) {
        contentDismissListener = listener;
    }

    public void setNeedScacled(boolean needScacled) {
        this.needScacled = needScacled;
    }

    /**
     * Unless l equals the closed position, passes the content's left edge minus a third of l as
     * both horizontal values to Animator.translate.
     */
    public void sc(final int l) {
        if (l != mMenuWidth) {
            Animator.translate(mContent, mContent.getLeft() - l / 3, mContent.getLeft()
                    - l / 3, 0.0f, 0.0f, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scale runs from 0 when open to 1 when closed; at 432 of 864 it is 0.5, giving menu scale
        // 0.85, alpha 0.8, translation 302.4 and content scale 0.9.
        float scale = l * 1.0f / mMenuWidth;
        float leftScale = 1 - 0.3f * scale;
        float rightScale = 0.8f + 0.2f * scale;
        // 调用属性动画，设置TranslationX
        ViewHelper.setScaleX(mMenu, leftScale);
        ViewHelper.setScaleY(mMenu, leftScale);
        ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
        // Shifting the menu right as it closes makes it trail the content instead of sliding out
        // at full speed.
        ViewHelper.setTranslationX(mMenu, mMenuWidth * scale * 0.7f);
        // 调整主页面的属性，主要是缩放
        ViewHelper.setPivotX(mContent, 0);
        ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);
        if (needScacled) {
            ViewHelper.setScaleX(mContent, rightScale);
            ViewHelper.setScaleY(mContent, rightScale);
        }
        // Fires every time a scroll change arrives at 0, the fully open position.
        if (l == 0) {
            if (contentDismissListener != null) {
                contentDismissListener.OnContentDismiss();
            }
        }
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    SlidingMenu.OnScrollChangeListener onScrollChangeListener;

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public interface OnScrollChangeListener {

        public void onScrollChange(int l, int t, int oldl, int oldt);
    }

    public interface OnContentDismissListener {
        void OnContentDismiss();
    }
}
