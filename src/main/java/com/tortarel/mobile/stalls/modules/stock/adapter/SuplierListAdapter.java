/*
 * Lists suppliers by name in item_supplier_list_2 rows; convert passes each SupplierModel to its
 * Holder, which sets the name view.
 */
package com.tortarel.mobile.stalls.modules.stock.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SupplierModel;

public class SuplierListAdapter extends BaseQuickAdapter<SupplierModel, SuplierListAdapter.Holder> {

    /**
     * The context argument is ignored, and only the layout goes to the base adapter.
     */
    public SuplierListAdapter(Context context) {
        super(R.layout.item_supplier_list_2);
    }

    @Override
    protected void convert(Holder helper, SupplierModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {

        public TextView nameText;

        public Holder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.tv_name);
        }


        /**
         * Only the name is shown; no other SupplierModel field is bound.
         */
        public void bindView(SupplierModel item) {
            nameText.setText(item.name);
        }
    }

}
