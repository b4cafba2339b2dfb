/* Stand-in for the MPAndroidChart v3.0 BarData (data sets, bar width, value formatter) (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;
    private IValueFormatter valueFormatter;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
