/* Stand-in for the MPAndroidChart v3.0 BarChart (the library is not served by any registry): a plain View that keeps
 * the data, description, axes, legend, marker and settings it is given; it draws nothing. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * BarChart keeps whatever data, description, axes, legend, marker and flags it is given, and in
 * this stub it draws nothing and ignores touch. In MPAndroidChart the chart renders the bars and
 * applies these settings.
 */
public class BarChart extends View {
    private BarData data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private MarkerView marker;
    private boolean drawBorders, drawGridBackground, touchEnabled = true, dragEnabled = true, scaleEnabled = true,
            pinchZoom, drawBarShadow;
    private int gridBackgroundColor;
    private int animateXMillis;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    /** 不做动画，只记下时长 */
    public void animateX(int durationMillis) {
        this.animateXMillis = durationMillis;
    }
}
