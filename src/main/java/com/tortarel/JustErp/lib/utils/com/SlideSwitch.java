/*
 * A custom toggle view drawn as a rounded track with a round thumb, whose state lives in isOpen. A
 * tap goes through the normal click path into performClick, which flips isOpen, redraws, then
 * calls SlideSwitchListener and then SlideListener, each only if set. setState changes only what
 * is drawn. slideable and the enabled flag block both touch handling and the toggle.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑块开关。点击切换状态并通知监听器；setState 只改变显示，不通知监听器
 */
public class SlideSwitch extends View {

    /**
     * Track colors for the open and closed states, chosen in onDraw.
     */
    private static final int COLOR_ON = 0xFF0C9AF8;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private boolean isOpen;
    private boolean slideable = true;
    private SlideSwitchListener slideSwitchListener;
    private SlideListener slideListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface SlideSwitchListener {
        void open(SlideSwitch slideView);

        void close(SlideSwitch slideView);
    }

    public interface SlideListener {
        void open();

        void close();
    }

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so super.onTouchEvent turns a tap into a performClick call.
        setClickable(true);
    }

    public boolean getState() {
        return isOpen;
    }

    public void setState(boolean open) {
        isOpen = open;
        invalidate();
    }

    /** false 时不响应点击 */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void setSlideSwitchListener(SlideSwitchListener listener) {
        this.slideSwitchListener = listener;
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the gesture is ignored completely: no click is produced and the event
        // goes back to the parent.
        if (!slideable || !isEnabled()) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Any OnClickListener set with setOnClickListener runs here, before the toggle, so it sees
        // the old state.
        boolean handled = super.performClick();
        // Checked again because performClick can be called directly, for example by accessibility
        // services, without going through onTouchEvent.
        if (!slideable || !isEnabled()) return handled;
        isOpen = !isOpen;
        invalidate();
        if (isOpen) {
            if (slideSwitchListener != null) slideSwitchListener.open(this);
            if (slideListener != null) slideListener.open();
        } else {
            if (slideSwitchListener != null) slideSwitchListener.close(this);
            if (slideListener != null) slideListener.close();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Wants 48x26dp, for example 96x52px at density 2. resolveSize gives way to exact or
        // at-most specs from the parent.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes the track ends semicircles. gap insets the thumb: with
        // h=52, r=26, gap≈4.33 and the thumb radius is about 21.67.
        float w = getWidth(), h = getHeight(), r = h / 2, gap = h / 12;
        paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre sits r from the right edge when open and r from the left when closed.
        // It jumps between the two positions with no animation.
        canvas.drawCircle(isOpen ? w - r : r, r, r - gap, paint);
    }
}
