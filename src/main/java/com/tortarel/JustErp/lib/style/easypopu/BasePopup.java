/*
 * Builds and shows a PopupWindow through chained setters that only record fields, returning the
 * subclass type via self(). apply() builds the window once: it calls initAttributes, inflates or
 * takes the content view, copies sizes and flags into the PopupWindow, registers itself as dismiss
 * listener, then calls initViews. The show methods call apply() and then showDim() before showing,
 * so the popup can be used without an explicit apply(). Dimming adds a ColorDrawable to the
 * target's ViewGroupOverlay and removes it in onDismiss through clearDim(). Window settings are
 * read only on the first apply(), but the dim settings are read on every show.
 */
package com.tortarel.JustErp.lib.style.easypopu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

/**
 * PopupWindow 的链式构建基类。setXxx 只记录属性，apply() 时创建 PopupWindow：
 * 先调用 initAttributes()，再建内容视图，最后调用 initViews()。
 * 背景变暗是在 dimView（默认整个 Activity）上盖一层半透明颜色，弹窗关闭时移除。
 */
public abstract class BasePopup<T extends BasePopup<T>> implements PopupWindow.OnDismissListener {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private int mLayoutId;
    /**
     * WRAP_CONTENT doubles as "not set": apply() replaces it with the content view's own layout
     * width or height when they exist.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mAnimationStyle;
    /**
     * Also gates outside touch: apply() enables outside touch only when this is true as well as
     * mOutsideTouchable.
     */
    private boolean mFocusAndOutsideEnable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDimEnable;
    private float mDimValue = 0.7f;
    private int mDimColor = Color.BLACK;
    /**
     * Overlay host chosen by the caller; when null, showDim falls back to the Activity's decor
     * root or the anchor's root view.
     */
    private ViewGroup mDimView;
    /**
     * The overlay drawable and the ViewGroup it was added to, kept together so clearDim removes
     * exactly what showDim added.
     */
    private Drawable mDimDrawable;
    private ViewGroup mDimTarget;

    /** apply() 开始时调用，子类在此设置属性 */
    protected abstract void initAttributes();

    /** 内容视图建好后调用，子类在此查找控件 */
    protected abstract void initViews(View view, T popup);

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T apply() {
        // The null check makes apply() idempotent: later calls return at once, so setters called
        // after the first apply() do not change the window.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
            initAttributes();
            // Inflation happens only when no View was given and both a layout ID and a context are
            // known; otherwise the content view stays null.
            if (mContentView == null && mLayoutId != 0 && mContext != null) {
                mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            }
            if (mContentView != null && mContentView.getLayoutParams() != null) {
                ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
                // A view inflated with a null parent normally has no layout params, so this copy
                // mostly affects a view passed in with params already set.
                if (mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) mWidth = lp.width;
                if (mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) mHeight = lp.height;
            }
            mPopupWindow.setContentView(mContentView);
            mPopupWindow.setWidth(mWidth);
            mPopupWindow.setHeight(mHeight);
            if (mAnimationStyle != 0) mPopupWindow.setAnimationStyle(mAnimationStyle);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setFocusable(mFocusAndOutsideEnable);
            mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable && mOutsideTouchable);
            mPopupWindow.setOnDismissListener(this);
            // Runs last, so a subclass can look up children in a content view that is already
            // attached to the window.
            initViews(mContentView, self());
        }
        return self();
    }

    public T setContext(Context context) {
        mContext = context;
        return self();
    }

    public T setContentView(View contentView) {
        mContentView = contentView;
        mLayoutId = 0;
        // Borrowing the view's context lets dimming work even when setContext was never called.
        if (mContext == null && contentView != null) mContext = contentView.getContext();
        return self();
    }

    public T setContentView(int layoutId) {
        mContentView = null;
        mLayoutId = layoutId;
        return self();
    }

    public T setContentView(Context context, int layoutId) {
        mContext = context;
        return setContentView(layoutId);
    }

    /**
     * Sizes are stored before the layout ID, so apply() keeps them unless WRAP_CONTENT is passed,
     * which is treated as unset.
     */
    public T setContentView(int layoutId, int width, int height) {
        mWidth = width;
        mHeight = height;
        return setContentView(layoutId);
    }

    public T setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        return self();
    }

    /** 可获得焦点且点击外部关闭（默认 true） */
    public T setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        return self();
    }

    public T setOutsideTouchable(boolean touchable) {
        mOutsideTouchable = touchable;
        return self();
    }

    public T setBackgroundDimEnable(boolean enable) {
        mBackgroundDimEnable = enable;
        return self();
    }

    /** 变暗程度 0..1 */
    public T setDimValue(float dimValue) {
        mDimValue = dimValue;
        return self();
    }

    public T setDimColor(int color) {
        mDimColor = color;
        return self();
    }

    public T setDimView(ViewGroup dimView) {
        mDimView = dimView;
        return self();
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getContentView() {
        // Before apply() this returns only a view given directly; with just a layout ID it is null
        // until inflation.
        return mPopupWindow == null ? mContentView : mPopupWindow.getContentView();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        View content = getContentView();
        return content == null ? null : (V) content.findViewById(id);
    }

    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        apply();
        // showDim must run before the window is shown, because it skips when isShowing() is
        // already true; calling show again on a visible popup adds no second layer.
        showDim(anchor);
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        apply();
        showDim(parent);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) mPopupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        clearDim();
    }

    private void showDim(View anchor) {
        // Dimming off, or popup already visible, means nothing to add.
        if (!mBackgroundDimEnable || isShowing()) return;
        ViewGroup target = mDimView;
        if (target == null) {
            Context ctx = mContext != null ? mContext : anchor.getContext();
            if (ctx instanceof Activity) {
                target = (ViewGroup) ((Activity) ctx).getWindow().getDecorView().getRootView();
            } else if (anchor.getRootView() instanceof ViewGroup) {
                target = (ViewGroup) anchor.getRootView();
            }
        }
        if (target == null) return;
        // Removes any previous layer first, so repeated shows never stack overlays.
        clearDim();
        mDimDrawable = new ColorDrawable(mDimColor);
        // Bounds use the target's current size; a later resize of the target does not resize the
        // layer.
        mDimDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        // The 0..1 value is scaled to 0..255 and truncated: the default 0.7 gives (int) 178.5 =
        // 178.
        mDimDrawable.setAlpha((int) (255 * mDimValue));
        ViewGroupOverlay overlay = target.getOverlay();
        overlay.add(mDimDrawable);
        mDimTarget = target;
    }

    private void clearDim() {
        if (mDimTarget != null && mDimDrawable != null) {
            mDimTarget.getOverlay().remove(mDimDrawable);
        }
        mDimTarget = null;
        mDimDrawable = null;
    }
}
