/*
 * setAdapter is the only way tags get in: it drops every current child and asks the adapter for a
 * new view at each position. Nothing is updated in place, so a data change needs setAdapter to be
 * called again.
 */
package com.tortarel.mobile.stalls.view.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 由 TagAdapter 填充标签的流式布局；每次 setAdapter 都按适配器重新生成全部标签。
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // Old tags are removed first, so calling setAdapter again never doubles them.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            // A view with no layout params gets wrap_content margin params from FlowLayout, and a
            // view with plain params has them converted.
            addView(tagView);
        }
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }
}
