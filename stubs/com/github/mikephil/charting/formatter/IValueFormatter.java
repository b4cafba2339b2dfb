/* Stand-in for the MPAndroidChart v3.0 IValueFormatter (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
