/* Stand-in for the MPAndroidChart v3.0 Description (the library is not served by any registry): it only keeps what it is given; nothing is drawn. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }
}
