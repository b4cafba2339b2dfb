/* Stand-in for the MPAndroidChart v3.0 ComponentBase (enabled flag and text colour of axes and legend) (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = 0xff000000;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
