/* Stand-in for the MPAndroidChart v3.0 MarkerView (the library is not served by any registry): a RelativeLayout holding
 * the given layout; refreshContent measures and lays it out again, as the chart would before drawing it. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private BarChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        layoutContent();
    }

    public void setChartView(BarChart chart) {
        this.chartView = chart;
    }

    public void refreshContent(Entry e, Highlight highlight) {
        layoutContent();
    }

    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    private void layoutContent() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
