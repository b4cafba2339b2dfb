package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the grouped distributor list: a GROUP header (data = the group label) or a
 * DISTRIBUTOR row (data = its DistributorModel). The item type is the ViewType ordinal.
 */
public class DistributorListMultipleItem implements MultiItemEntity {

    public enum ViewType {
        GROUP, DISTRIBUTOR
    }

    private ViewType viewType = ViewType.DISTRIBUTOR;
    private Object data;

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemType() {
        return viewType.ordinal();
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
