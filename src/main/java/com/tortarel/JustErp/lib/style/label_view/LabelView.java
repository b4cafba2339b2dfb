/*
 * A centred text label with padding that redraws its rounded background and text colour between a
 * selected and an unselected look through updateChoice.
 */
package com.tortarel.JustErp.lib.style.label_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 可选中的标签：选中时蓝底白字，未选中时灰边深色字
 */
public class LabelView extends TextView {

    private static final int COLOR_CHOICE = 0xFF0C9AF8;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        // Padding is given in dp and scaled by density: at density 2, 12 dp and 5 dp become 24 px
        // and 10 px.
        setPadding((int) (12 * d), (int) (5 * d), (int) (12 * d), (int) (5 * d));
        updateChoice(false);
    }

    public void updateChoice(boolean isChoice) {
        // The View selected state is kept equal to the visual state, so isSelected() reports the
        // same choice.
        setSelected(isChoice);
        float d = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(3 * d);
        bg.setColor(isChoice ? COLOR_CHOICE : Color.WHITE);
        // The stroke is at least 1 px: density 0.75 gives 1 px, density 3 gives 3 px.
        bg.setStroke((int) Math.max(1, d), isChoice ? COLOR_CHOICE : 0xFFCCCCCC);
        setBackground(bg);
        setTextColor(isChoice ? Color.WHITE : 0xFF333333);
    }
}
