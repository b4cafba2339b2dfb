/* Stand-in for the MPAndroidChart v3.0 Highlight (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
