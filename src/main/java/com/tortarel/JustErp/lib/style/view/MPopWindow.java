/*
 * Wraps a PopupWindow around a content view. While the popup is shown it dims the host Activity's
 * window to `alpha`, and it restores full opacity when the popup closes, then notifies an optional
 * MissListener. The view-taking constructors build the popup through initPop. With the
 * Activity-only constructor, `view` must be assigned and initPop called before any show, setter or
 * isShowing call touches `popupWindow`. The drop-down shows can also slide `contentLayout` in once
 * the popup content has been laid out.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.Animator;

/**
 * PopupWindow 封装
 */

public class MPopWindow {

    /**
     * Popup content. It is the anchor for showPop() with no arguments and gets the one-shot layout
     * listeners added by the drop-down shows.
     */
    public View view;
    /**
     * Activity whose window alpha is lowered on show and set back to 1 on dismissal; also the
     * Toast context.
     */
    public Activity ctt;
    private PopupWindow popupWindow;
    /**
     * Host window alpha used by showPop and the gravity-taking showAsDropDown variants. A change
     * through setAlpha only affects later shows, and showAsDropDown(View) always uses 1.
     */
    private float alpha = 0.6f;//透明度
    /**
     * Read only inside initPop, so it must be set before initPop runs, which is why the
     * three-argument constructor assigns it first.
     */
    protected boolean wrap=false;

    /**
     * Leaves `view` and `popupWindow` null; initPop has to be called after `view` is set.
     */
    public MPopWindow(Activity ctt) {
        this.ctt = ctt;
    }

    public MPopWindow(View view, Activity ctt) {
        this.view = view;
        this.ctt = ctt;
        initPop();
    }

    public MPopWindow(View view, Activity ctt,boolean wrap) {
        this.view = view;
        this.ctt = ctt;
        this.wrap=wrap;
        initPop();
    }

    /**
     * Looks inside the content view, so it needs `view` to be non-null.
     */
    public View findViewById(int id) {
        return this.view.findViewById(id);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Builds the popup with full width and content height. Being focusable with a non-null
     * background and outside touch enabled lets a touch outside it or the back key close it, which
     * then runs the dismiss listener below.
     */
    public void initPop() {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取焦点,点击屏幕时,popWindow消失
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Lets a soft keyboard open for inputs inside the popup and resizes the popup rather than
        // leaving it covered.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置为WRAP_CONTENT时
        if(wrap) {
            // (1 << 30) - 1 is the largest size a MeasureSpec's 30 size bits hold, so AT_MOST with
            // it lets the content measure to its natural size almost without bound.
            int w = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                    View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                    View.MeasureSpec.AT_MOST);
            view.measure(w, h);
            int height =view.getMeasuredWidth();
            int width = view.getMeasuredHeight();
            // The measured values replace the MATCH_PARENT / WRAP_CONTENT size given to the
            // constructor.
            popupWindow.setWidth(height);
            popupWindow.setHeight(width);
            System.out.println("Egos"+height+" ==="+width);
        }
        // The host window is not dimmed here; the show calls dim it.
        // Runs on every dismissal, whether by outside touch, back key or dismiss(). Opacity is
        // restored before missListener is told.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
                params.alpha = 1f;
                ctt.getWindow().setAttributes(params);
                if (missListener != null) {
                    missListener.onMiss();
                }
            }
        });
        dismiss();
    }

    public void setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
    }

    public void setAnimationStyle(int ani) {
        popupWindow.setAnimationStyle(ani);
    }

    /**
     * Does nothing when the popup is null or hidden. Closing it also fires the dismiss listener,
     * which restores opacity again and calls missListener.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();

            WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
            lp.alpha = 1f;
            ctt.getWindow().setAttributes(lp);

        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Replaces any animation set through setAnimationStyle with the bottom enter/exit style, then
     * shows the popup at the bottom of the window that holds `view`.
     */
    public void showPop() {
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit) {
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
        }
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * @param gravity
     * @param xoff    xOff > 0, yOff 分别是向右向下
     * @param yoff    xOff < 0, yOff 分别是向左向上
     */
    public void showPop(View parent, int gravity, int xoff, int yoff) {
        // As in showPop(), a custom animation style is overridden here.
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit) {
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
        }
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(parent, gravity, xoff, yoff);
    }

    /**
     * Passing 0 keeps the animation style already on the popup, for example one set through
     * setAnimationStyle.
     */
    public void showPop(View parent, int gravity, int xoff, int yoff,int ani) {
        if (ani!=0) {
            popupWindow.setAnimationStyle(ani);
        }
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(parent, gravity, xoff, yoff);
    }

    /**
     * @param gravity
     * @param xoff    xOff > 0, yOff 分别是向右向下
     * @param yoff    xOff < 0, yOff 分别是向左向上
     */
    public void showAsDropDown(View parent, int xoff, int yoff, int gravity) {
        // With overlap anchor set, the popup covers `parent` instead of opening below it, and
        // `gravity` aligns it to the anchor.
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow,parent,xoff,yoff,gravity);

        // The first layout pass of the popup content after showing slides contentLayout down
        // from one full height above to its place. For a height of 200 it starts at -200.
        // Nothing happens while contentLayout is null.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Each show adds a new listener. Removing it first makes the slide run once per
                // show instead of restarting on every later layout.
                v.removeOnLayoutChangeListener(this);
                if(contentLayout!=null){
                    Animator.translate(contentLayout,0,0,-contentLayout.getHeight(),0,300);
                }
            }
        });
    }

    /**
     * Same placement as the four-argument variant, but with no slide-in of contentLayout.
     */
    public void showAsDropDown(View parent, int xoff, int yoff, int gravity,int ani) {
        if (ani!=0) {
            popupWindow.setAnimationStyle(ani);
        }
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow,parent,xoff,yoff,gravity);

    }

    /**
     * Keeps the host at full opacity and uses PopupWindow's default drop-down placement. Overlap
     * anchor is not reset here, so it keeps whatever an earlier gravity-taking call set.
     */
    public void showAsDropDown(View v) {
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = 1;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(v);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                if(contentLayout!=null){
                    Animator.translate(contentLayout,0,0,-contentLayout.getHeight(),0,300);
                }
            }
        });
    }

    /**
     * Short toast centred on screen, shown through the Activity.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(ctt, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    //设置内容View
    View contentLayout;
    /**
     * Called from the dismiss listener for every dismissal; null means nobody is told.
     */
    MissListener missListener;

    public interface MissListener {
        void onMiss();
    }

    public void setMissListener(MissListener missListener) {
        this.missListener = missListener;
    }
}
