/*
 * A Button that, on start(), disables itself and counts down once per second using CountDownTimer,
 * showing the remaining seconds, then restores its original text and enables itself again.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：start 后禁用并显示剩余秒数，倒计时结束恢复原文字并可再次点击
 */
public class CountDownButton extends Button {

    /**
     * Default length 60 000 ms, changed with setTotalTime.
     */
    private long totalTime = 60000;
    private CountDownTimer timer;
    private CharSequence normalText;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 倒计时总时长，毫秒 */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void start() {
        // A running countdown is cancelled, so two timers never write to the button at once.
        if (timer != null) timer.cancel();
        // The original text is saved only once; a restart mid-countdown would otherwise save a
        // text such as "42s" as the normal one.
        if (normalText == null) normalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Milliseconds are rounded up to whole seconds: 59 400 ms gives (59 400 + 999) /
                // 1000 = 60, so "60s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        timer.start();
    }

    private void reset() {
        if (normalText != null) setText(normalText);
        setEnabled(true);
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is stopped when the view leaves the window, so no tick or finish runs on a
        // detached button.
        if (timer != null) timer.cancel();
    }
}
