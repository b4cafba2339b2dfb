/*
 * Child (level 1) row of the expandable goods list. It carries either an SKU payload in o or, when
 * isAll is set, a select-all row, together with its selection state (isChecked, checkQty) and a
 * link back to its owning GroupItem.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChildItem extends AbstractExpandableItem implements MultiItemEntity {
    public Object o;
    public String sku_id;
    public String i_id;
    public boolean isChecked = false;
    public int checkQty = 0;
    public boolean isAll = false;
    private GroupItem parent;

    public void setParent(GroupItem parent) {
        this.parent = parent;
    }

    public GroupItem getParent() {
        return parent;
    }

    @Override
    public int getItemType() {
        // This type makes GoodsExpandListAdapter bind the row with ChildHolder and the
        // item_child_goods layout.
        return GoodsExpandListAdapter.TYPE_LEVEL_1;
    }

    @Override
    public Object getData() {
        return o;
    }

    @Override
    public void setData(Object o) {
        this.o = o;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
