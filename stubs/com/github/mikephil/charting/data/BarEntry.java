/* Stand-in for the MPAndroidChart v3.0 BarEntry (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
