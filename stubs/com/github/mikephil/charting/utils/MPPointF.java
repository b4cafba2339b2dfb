/* Stand-in for the MPAndroidChart v3.0 MPPointF (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
