/*
 * Shows a date wheel in a popup window and reports the chosen date as a yyyy-MM-dd string. The
 * constructor styles the picker and moves it to the current day. onClick handles both buttons,
 * calls the listener only for commit, and then dismisses the window. The listener must be set
 * before commit is pressed, or the chosen date is dropped.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.mobile.stalls.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DatePickerWindow extends MPopWindow implements View.OnClickListener {


    OnDateSelectedListener onDateSelectedListener;

    private WheelDatePicker picker;

    public DatePickerWindow(View view, Activity activity) {
        super(view, activity);

        picker = view.findViewById(R.id.picker);
        picker.setCurved(true);
        picker.setCurtain(true);
        picker.setAtmospheric(true);
        picker.setIndicatorColor(Color.parseColor("#999999"));
        picker.setCurtainColor(Color.parseColor("#10ffffff"));
        picker.setSelectedItemTextColor(Color.parseColor("#ff000000"));
        picker.setCyclic(true);
        picker.setSelectedYear(Calendar.getInstance().get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so adding 1 turns January's 0 into the picker's month 1.
        picker.setSelectedMonth(Calendar.getInstance().get(Calendar.MONTH)+1);
        picker.setSelectedDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        picker.getWheelMonthPicker().setMinimumWidth(300);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    /**
     * Passes the given list as it is to the picker's setData.
     */
    public void setDataList(List dataList) {
        picker.setData(dataList);

    }

    @Override
    public void onClick(View v) {
        // Cancel, or commit with no listener set, only dismisses the window.
        if (v.getId() == R.id.btn_commit && onDateSelectedListener != null) {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            String time=sdf.format(picker.getCurrentDate());
            onDateSelectedListener.onDateSelected(time);
        }
        dismiss();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }
}
