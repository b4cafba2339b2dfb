/* Stand-in for the MPAndroidChart v3.0 IAxisValueFormatter (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
