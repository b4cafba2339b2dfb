/* Stand-in for the MPAndroidChart v3.0 AxisBase (axis settings and label formatter) (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float granularity = 1f;
    private boolean drawGridLines = true, drawAxisLine = true;
    private IAxisValueFormatter valueFormatter;
    private Float axisMinimum;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }
}
