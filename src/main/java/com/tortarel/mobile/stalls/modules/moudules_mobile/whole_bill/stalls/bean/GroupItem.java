/*
 * Product row of the expandable list; it holds its ProductModel as untyped data, owns its
 * ChildItem rows, and reports view type 0 and level 0.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {


    /**
     * 数据
     */
    private Object data;

    public int checkQty = 0;

    @Override
    public int getItemType() {
        return 0;
    }


    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
