/*
 * A ScrollView that, after normal measurement, resizes its height from its first child's layout.
 * In single-line mode it shrinks to the height of that child's first item; otherwise it caps the
 * height at weight times the screen height. setSingleLine requests a new layout so the change
 * shows.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Description :ScrollView 高度适配,可自定义两种类型高度:不允许超过屏幕的一定百分比/只允许一行item的高度
 * Weight: 0~1  例 0.4f
 */
public class FixHeightScrollView extends ScrollView {
    private float weight = 0.4f;
    public boolean singleLine = false;

    public FixHeightScrollView(Context context) {
        super(context);
    }

    public FixHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() != 0) {
            int childHeight = getChildAt(0).getMeasuredHeight();
            // The first child must be a ViewGroup. The height is left alone when it has no items.
            if (((ViewGroup) getChildAt(0)).getChildCount() != 0) {
                int singleHeigt = ((ViewGroup) getChildAt(0)).getChildAt(0).getMeasuredHeight();

                if (singleLine) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), singleHeigt);
                } else {
                    if (childHeight > getMaxHeight()) {
                        // Example: weight 0.4 on a 2000 px tall screen caps the height at 800 px;
                        // shorter content keeps its measured height.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) getMaxHeight());
                    }
                }

            }
        }
    }

    public void setWeight(float weight) {
        // No layout is requested here, so the new weight is used from the next measure pass.
        this.weight = weight;
    }

    private float getMaxHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = dm.heightPixels * weight;
        return maxHeight;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        // 由于onMeasure只会在layout阶段执行,所以需要在改变显示样式后请求View树绘制,也就是调用requestLayout()
        requestLayout();
    }
}
