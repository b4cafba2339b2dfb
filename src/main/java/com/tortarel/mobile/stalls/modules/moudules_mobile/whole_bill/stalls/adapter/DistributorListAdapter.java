/*
 * Shows one flat list that mixes group header rows and distributor rows. The constructor registers
 * one layout per view type, keyed by the ViewType enum ordinal. convert picks the binding from the
 * item's view type, and setDataList passes a whole new list to the base adapter.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorListMultipleItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;

public class DistributorListAdapter extends BaseMultiItemQuickAdapter<DistributorListMultipleItem, BaseViewHolder> {
    public Context context;

    public DistributorListAdapter(Context context) {
        // The adapter starts with no data, and rows arrive only through setDataList.
        super(null);
        addItemType(DistributorListMultipleItem.ViewType.GROUP.ordinal(), R.layout.adapter_item_distributor_group_layout, BaseViewHolder.class);
        addItemType(DistributorListMultipleItem.ViewType.DISTRIBUTOR.ordinal(), R.layout.adapter_item_distributor_chlid_layout, BaseViewHolder.class);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DistributorListMultipleItem item) {
        switch (item.getViewType()) {
            case GROUP:
                TextView tvGroup = helper.getView(R.id.tv_group);
                // A group row shows the toString of its data, so the header text depends on what
                // object the group item holds.
                tvGroup.setText(item.getData().toString());
                break;

            case DISTRIBUTOR:
                // Distributor rows assume their data is a DistributorModel, and the cast throws
                // for any other type.
                DistributorModel distributorModel = (DistributorModel) item.getData();
                //加载普通
                TextView tvChild = helper.getView(R.id.tv_child);
                tvChild.setText(distributorModel.name);
                break;

            default:
                break;
        }
    }

    public void setDataList(java.util.List<DistributorListMultipleItem> list) {
        setNewData(list);
    }
}
