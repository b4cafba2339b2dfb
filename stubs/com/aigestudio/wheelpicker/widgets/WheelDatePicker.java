/* Stand-in for the WheelDatePicker widget (the library is not served by any registry): a plain View holding the
 * selected year/month/day (today at first; the day is kept within the month) and reporting it as a Date. Only the
 * members the app calls. */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePicker extends WheelPicker {
    private int year, month, day;
    private final WheelPicker monthPicker;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        monthPicker = new WheelPicker(context);
        List<Integer> months = new ArrayList<Integer>();
        for (int i = 1; i <= 12; i++) months.add(i);
        monthPicker.setData(months);
    }

    public void setSelectedYear(int year) {
        this.year = year;
        setSelectedDay(day);
    }

    /** month 从 1 开始 */
    public void setSelectedMonth(int month) {
        this.month = Math.max(1, Math.min(12, month));
        setSelectedDay(day);
    }

    public void setSelectedDay(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        this.day = Math.max(1, Math.min(c.getActualMaximum(Calendar.DAY_OF_MONTH), day));
    }

    public WheelPicker getWheelMonthPicker() {
        return monthPicker;
    }

    /** 选中日期的 0 点（本地时区） */
    public Date getCurrentDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }
}
