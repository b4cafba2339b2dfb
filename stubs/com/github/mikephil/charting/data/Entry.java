/* Stand-in for the MPAndroidChart v3.0 Entry (an x/y value) (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
