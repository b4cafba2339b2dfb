/*
 * Lists stock order headers, one StockOrderModel per item_stock_list row, and each Holder fills
 * the supplier name, order number, type, creator and date. The isIn flag picks the caption of the
 * number label. That flag is read only in the Holder constructor, so setIn affects rows created
 * afterwards, and rows that were already inflated keep their old caption when recycled.
 */
package com.tortarel.mobile.stalls.modules.stock.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.stock.model.StockOrderModel;

public class RukuListAdapter extends BaseQuickAdapter<StockOrderModel, RukuListAdapter.Holder> {

    /**
     * Defaults to true. It is public, so callers can also set it directly without setIn.
     */
    public boolean isIn = true;

    public RukuListAdapter(Context context) {
        super(R.layout.item_stock_list);
    }

    @Override
    protected void convert(Holder helper, StockOrderModel item) {
        helper.bindView(item);
    }

    public void setIn(boolean in) {
        isIn = in;
    }

    public class Holder extends BaseViewHolder {

        public TextView tvSupplerName;
        public LinearLayout layoutLeft;
        public TextView tvOrderNum;
        public TextView tvOrderType;
        public TextView tvCreater;
        public TextView tvDate;
        public TextView typeText;

        public Holder(View view) {
            super(view);
            tvSupplerName = (TextView) view.findViewById(R.id.tv_suppler_name);
            layoutLeft = (LinearLayout) view.findViewById(R.id.layout_left);
            tvOrderNum = (TextView) view.findViewById(R.id.tv_order_num);
            tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);
            tvCreater = (TextView) view.findViewById(R.id.tv_creater);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            typeText = (TextView) view.findViewById(R.id.tv_type);

            // The caption is fixed once per view holder rather than on each bind, which is why it
            // depends on the value isIn had when the holder was created.
            typeText.setText(isIn ? "入库单号" : "退货单号");
        }


        public void bindView(StockOrderModel item) {
            // The supplier column shows receiver_name_en, and the type column shows the raw type
            // string.
            tvSupplerName.setText(item.receiver_name_en);
            tvOrderNum.setText(item.io_id);
            tvOrderType.setText(item.type);
            tvCreater.setText(item.creator_name);
            tvDate.setText(item.created);
        }
    }

}
