/* Stand-in for the MPAndroidChart v3.0 BarDataSet (entries, label and colours) (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> values;
    private final String label;
    private int valueTextColor, color, highLightColor;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }
}
