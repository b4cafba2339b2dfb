/*
 * Builds, in code, a dialog anchored to the bottom with a bar of cancel, title and confirm above
 * three NumberPicker columns for year, month and day. The earliest allowed date, taken from
 * startDate or from a fixed start year, sets the year minimum. updateDays recomputes the month
 * minimum and the day range whenever the year or month changes, so the columns cannot show a date
 * before the start or a day past the end of the month. show sets the selection and opens the
 * dialog. Confirm calls commit, which formats the picked values, passes them to ResultHandler,
 * then dismisses if the latest show asked for that.
 */
package com.tortarel.JustErp.lib.utils.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 底部弹出的日期选择框（年、月、日三列），点"确定"时以 yyyy-MM-dd 回调 ResultHandler。
 * show(date) 选定后自动关闭；show(date, false) 不自动关闭，由调用方 dismiss（可在回调里再次 show 选下一个日期）。
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    public static final String FORMAT = "yyyy-MM-dd";

    private final ResultHandler handler;
    private final Dialog dialog;
    private final TextView titleText;
    private final NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * Written by each show call and read by commit.
     */
    private boolean autoDismiss = true;
    /**
     * Month (1-12) and day of the earliest date. updateDays applies them only while the earliest
     * year is selected.
     */
    private final int minMonth, minDay;

    /**
     * startDate 为可选的最早日期（yyyy-MM-dd），为空时从 2000 年开始
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate) {
        this.handler = resultHandler;
        Date start = parse(startDate);
        Calendar min = Calendar.getInstance();
        if (start != null) min.setTime(start);
        else min.set(2000, 0, 1);
        // Calendar.MONTH starts at 0, so 1 is added to match the 1-12 month column.
        minMonth = min.get(Calendar.MONTH) + 1;
        minDay = min.get(Calendar.DAY_OF_MONTH);
        float d = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, "取消", d);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(16);
        TextView ok = button(context, "确定", d);
        bar.addView(cancel);
        // Zero width with weight 1 lets the title fill the space between the two buttons.
        bar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        yearPicker = picker(context, pickers);
        monthPicker = picker(context, pickers);
        dayPicker = picker(context, pickers);
        yearPicker.setMinValue(min.get(Calendar.YEAR));
        // The top year is ten years after the current year, but never below the minimum year. A
        // startDate beyond that limit leaves a single-year range.
        yearPicker.setMaxValue(Math.max(min.get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // One listener for both columns: any year or month change recomputes the month and day
        // bounds.
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);
        root.addView(pickers);

        dialog = new Dialog(context);
        // Must be called before setContentView, because a window feature cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // Starts the columns at today's date, clamped, so every range is valid before the first
        // show.
        setDate(null);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /** 年月日各列滚到头后是否循环 */
    public void setIsLoop(boolean isLoop) {
        yearPicker.setWrapSelectorWheel(isLoop);
        monthPicker.setWrapSelectorWheel(isLoop);
        dayPicker.setWrapSelectorWheel(isLoop);
    }

    /** 打开并选中 date（yyyy-MM-dd，为空或无法解析时为今天），选定后自动关闭 */
    public void show(String date) {
        show(date, true);
    }

    public void show(String date, boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        // An empty or unparseable date becomes null, which setDate treats as today.
        setDate(parse(date));
        // Calling show while the dialog is open only updates the selection, so a callback can move
        // on to the next date without stacking dialogs.
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** 当前选中的日期，yyyy-MM-dd */
    private String getSelectedDate() {
        // Locale.US keeps the digits ASCII whatever the device locale is. Zero padding gives
        // fixed-width month and day, for example 3 and 7 become "03" and "07".
        return String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }

    /** 即"确定"按钮 */
    void commit() {
        String time = getSelectedDate();
        // The flag is read before the handler runs, so whether the dialog closes is decided by the
        // show call that opened this selection, not by a show call the handler makes.
        boolean dismiss = autoDismiss;
        if (handler != null) handler.handle(time);
        if (dismiss) dialog.dismiss();
    }

    private void setDate(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        // The year is clamped into the column's range. A startDate later than today selects the
        // minimum year.
        int year = Math.max(yearPicker.getMinValue(), Math.min(c.get(Calendar.YEAR), yearPicker.getMaxValue()));
        yearPicker.setValue(year);
        // updateDays runs before the month is set, so the month minimum matches the chosen year.
        // It runs again before the day is set, so the day is clamped to the right month length and
        // not to the previous month's.
        updateDays();
        // Only the lower bound needs a check, because the month from Calendar is at most 12. If
        // the first year's minimum month is 6 and today's month is 3, the result is 6.
        monthPicker.setValue(Math.max(monthPicker.getMinValue(), c.get(Calendar.MONTH) + 1));
        updateDays();
        // Clamped on both sides. For example, 31 in a 30-day month becomes 30.
        dayPicker.setValue(Math.max(dayPicker.getMinValue(), Math.min(c.get(Calendar.DAY_OF_MONTH), dayPicker.getMaxValue())));
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear() resets all fields, so leftover time-of-day or other fields don't affect the
        // getActualMaximum result.
        c.clear();
        boolean atMinYear = yearPicker.getValue() == yearPicker.getMinValue();
        // NumberPicker raises the current value if it falls below a new minimum, so leaving the
        // first year for a later one drops the month floor back to 1.
        monthPicker.setMinValue(atMinYear ? minMonth : 1);
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // The day floor applies only in the earliest year and month. The month read here is the
        // value after it may have been raised at 909.
        dayPicker.setMinValue(atMinYear && monthPicker.getValue() == minMonth ? minDay : 1);
        // getActualMaximum accounts for leap years in February. NumberPicker lowers the current
        // day if it is above the new maximum.
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static Date parse(String date) {
        if (date == null || date.trim().length() == 0) return null;
        // The ParsePosition form returns null instead of throwing on failure. Trailing text after
        // a valid date is ignored. The formatter is lenient, so an out-of-range day rolls into the
        // next month.
        return new SimpleDateFormat(FORMAT, Locale.US).parse(date.trim(), new ParsePosition(0));
    }

    private static TextView button(Context context, String text, float d) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(15);
        tv.setTextColor(0xFF0C9AF8);
        tv.setPadding((int) (16 * d), (int) (12 * d), (int) (16 * d), (int) (12 * d));
        return tv;
    }

    private static NumberPicker picker(Context context, LinearLayout parent) {
        NumberPicker p = new NumberPicker(context);
        // Blocks focus for the picker's inner text field, so no keyboard opens and values change
        // only by scrolling.
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }
}
