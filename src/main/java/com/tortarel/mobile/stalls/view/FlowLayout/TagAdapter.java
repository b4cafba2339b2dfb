/*
 * Keeps the list reference it was given, treats a null list as empty when counting, and leaves
 * building each tag view to the subclass.
 */
package com.tortarel.mobile.stalls.view.FlowLayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器：每条数据生成一个标签控件。
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
