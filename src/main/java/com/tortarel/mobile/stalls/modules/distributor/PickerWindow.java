/*
 * Wraps a styled wheel picker in a pop-up window with commit and cancel buttons, and hands the
 * committed item to a single listener.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.mobile.stalls.R;

import java.util.List;

public class PickerWindow extends MPopWindow implements View.OnClickListener{
    private WheelPicker picker;
    /**
     * Optional; when it is null, commit just closes the window.
     */
    WheelPicker.OnItemSelectedListener onItemSelectedListener;

    public PickerWindow(View view,  Activity ctt) {
        super(view, ctt);
        this.picker = (WheelPicker)view.findViewById(R.id.picker);
        this.picker.setCurved(true);
        this.picker.setCurtain(true);
        this.picker.setAtmospheric(true);
        this.picker.setIndicator(true);
        this.picker.setIndicatorSize(1);
        this.picker.setIndicatorColor(Color.parseColor("#0c9af8"));
        this.picker.setCurtainColor(Color.parseColor("#10ffffff"));
        this.picker.setSelectedItemTextColor(ctt.getResources().getColor(R.color.black));
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    /**
     * Must be called before the window is used, because onClick reads the item at the current
     * position from this data.
     */
    public void setDataList(List data) {
        this.picker.setData(data);
    }

    @Override
    public void onClick(View view) {
        // Commit reports the item at the wheel's current position together with that index. Cancel
        // reports nothing, and either button dismisses the window.
        if(view.getId() == R.id.btn_commit){
            if(onItemSelectedListener!= null){
                onItemSelectedListener.onItemSelected(this.picker,picker.getData().get(picker.getCurrentItemPosition()),picker.getCurrentItemPosition());
            }
        }
        this.dismiss();
    }


    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
