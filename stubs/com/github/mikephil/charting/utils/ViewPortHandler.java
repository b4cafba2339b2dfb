/* Stand-in for the MPAndroidChart v3.0 ViewPortHandler (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
