/*
 * Binds each StockOrderModel to a row that reuses the item_diaobo_list layout, filling only the
 * number, warehouse, creator and date views. No status or link warehouse is shown. The adapter
 * keeps the context so that the inner Holder can read the number prefix from string resources.
 */
package com.tortarel.mobile.stalls.modules.stock.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.stock.model.StockOrderModel;

public class PandianListAdapter extends BaseQuickAdapter<StockOrderModel,PandianListAdapter.Holder> {

    private Context context;

    /**
     * The context is stored here because bindView needs it for getString; rows bound before this
     * assignment would not exist yet.
     */
    public PandianListAdapter(Context context) {
        super(R.layout.item_diaobo_list);
        this.context = context;
    }

    @Override
    protected void convert(Holder helper, StockOrderModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {

        public TextView tvNum;
        public TextView tvWarehouse;
        public TextView tv1;
        public TextView tvCreater;
        public TextView tvDate;

        public Holder(View view) {
            super(view);
            tvNum= (TextView) view.findViewById(R.id.tv_num);
            tvWarehouse= (TextView) view.findViewById(R.id.tv_warehouse);
            tv1= (TextView) view.findViewById(R.id.tv_1);
            tvCreater= (TextView) view.findViewById(R.id.tv_creater);
            tvDate= (TextView) view.findViewById(R.id.tv_date);
        }


        /**
         * The number text is the pandiandanhao string resource, then a colon, then io_id; the
         * warehouse shows only the source warehouse, without an arrow.
         */
        public void bindView(StockOrderModel item) {
            tvNum.setText(context.getString(R.string.pandiandanhao)+":" + item.io_id);
            tvWarehouse.setText(item.warehouse);
            tvCreater.setText(item.creator_name);
            tvDate.setText(item.created);
        }
    }

}
