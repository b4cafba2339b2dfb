/*
 * Lays out the two extras as gray time text over a larger, selectable body, inside a scroll view
 * that fills the sheet under the title bar.
 */
package com.tortarel.mobile.stalls.base;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows one text message from the inbox: its time (extra "time") above its body (extra "txt").
 */
public class JstMessageTextActivity extends HalfActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Used as the default when the intent has no "isHalfTran". It must be set before
        // super.onCreate, which reads it and builds an opaque full-height sheet.
        isHalfTran = false;
        super.onCreate(savedInstanceState);
        setTitleText("消息详情");
        // 15 dp converted to pixels, used as the page padding and as the gap above the body.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView timeText = new TextView(this);
        timeText.setTextColor(Color.GRAY);
        timeText.setText(getIntent().getStringExtra("time"));
        layout.addView(timeText);
        TextView bodyText = new TextView(this);
        bodyText.setTextColor(Color.parseColor("#333333"));
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bodyText.setPadding(0, pad, 0, 0);
        // Lets the user select and copy the message text.
        bodyText.setTextIsSelectable(true);
        bodyText.setText(getIntent().getStringExtra("txt"));
        layout.addView(bodyText);
        // Long messages scroll, and addContent(View) makes the scroll view fill the space left
        // below the title bar.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        addContent(scrollView);
    }
}
