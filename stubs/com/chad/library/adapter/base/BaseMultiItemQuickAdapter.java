/* Stand-in for the quick-adapter (BRVAH 2.x, project variant) BaseMultiItemQuickAdapter (the library is not served by
 * any registry): one layout and one holder class per item type (addItemType(type, layout, holderClass)). */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<Class<? extends K>> holderClasses = new SparseArray<Class<? extends K>>();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId, Class<? extends K> holderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        return item != null ? item.getItemType() : -0xff;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    @Override
    protected K createBaseViewHolder(int viewType, View view) {
        Class<? extends K> z = holderClasses.get(viewType);
        return z != null ? newHolder(z, view) : super.createBaseViewHolder(viewType, view);
    }
}
