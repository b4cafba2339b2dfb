/* Stand-in for the WheelPicker widget (the library is not served by any registry): a plain View that holds its item
 * list and the current position (the first item until the data says otherwise) and keeps the look settings it is
 * given; it draws nothing. Only the members the app calls. */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List data = new ArrayList();
    private int currentItemPosition;
    private boolean curved, curtain, atmospheric, indicator, cyclic;
    private int indicatorSize, indicatorColor, curtainColor, selectedItemTextColor;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 新数据放不下当前位置时停在最后一项 */
    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        if (currentItemPosition > this.data.size() - 1) currentItemPosition = Math.max(0, this.data.size() - 1);
        invalidate();
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    /** 滚到第 position 项（超出范围时停在两端） */
    public void setSelectedItemPosition(int position) {
        currentItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setCurtainColor(int curtainColor) {
        this.curtainColor = curtainColor;
    }

    public void setSelectedItemTextColor(int selectedItemTextColor) {
        this.selectedItemTextColor = selectedItemTextColor;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }
}
