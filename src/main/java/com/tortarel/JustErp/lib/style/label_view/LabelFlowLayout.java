/*
 * Flow layout that shows every LabelView from a BaseChoiceLabelAdapter as a child. setAdapter must
 * come after the adapter has its items, and clearChecked must come after setAdapter.
 */
package com.tortarel.JustErp.lib.style.label_view;

import android.content.Context;
import android.util.AttributeSet;

import com.tortarel.JustErp.lib.style.view.FlowLinearLayout;

/**
 *
 *标签选择Layout
 */
public class LabelFlowLayout extends FlowLinearLayout {

    BaseChoiceLabelAdapter adapter;

    public LabelFlowLayout(Context context) {
        super(context);
    }

    public LabelFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseChoiceLabelAdapter adapter) {
        this.adapter = adapter;
        // Views are added once, at this point; items set on the adapter later are not shown until
        // setAdapter is called again.
        initChildView();
    }

    private void initChildView() {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }

    public void clearChecked() {
        adapter.clearChecked();
    }

}
