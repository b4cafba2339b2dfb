/*
 * Binds each StockOrderModel to a row of item_diaobo_list. BaseQuickAdapter calls convert for
 * every visible row, and convert passes the item to that row's Holder. The Holder looks up its
 * views once, when it is created, and fills them on each bind. That includes a status label whose
 * text color is chosen from the status string.
 */
package com.tortarel.mobile.stalls.modules.stock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.stock.model.StockOrderModel;

public class DiaoboListAdapter extends BaseQuickAdapter<StockOrderModel,DiaoboListAdapter.Holder> {


    /**
     * The context argument is not kept; only the row layout is passed to the base adapter.
     */
    public DiaoboListAdapter(Context context) {
        super(R.layout.item_diaobo_list);

    }

    @Override
    protected void convert(Holder helper, StockOrderModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {

        public TextView tvNum;
        public TextView tvStatu;
        public TextView tvWarehouse;
        public TextView tv1;
        public TextView tvCreater;
        public TextView tvDate;

        public Holder(View view) {
            super(view);
            tvNum= (TextView) view.findViewById(R.id.tv_num);
            tvStatu= (TextView) view.findViewById(R.id.tv_statu);
            tvWarehouse= (TextView) view.findViewById(R.id.tv_warehouse);
            tv1= (TextView) view.findViewById(R.id.tv_1);
            tvCreater= (TextView) view.findViewById(R.id.tv_creater);
            tvDate= (TextView) view.findViewById(R.id.tv_date);
        }


        /**
         * Shows the order number after a fixed prefix and joins the two warehouses with an arrow,
         * so warehouse "A" and link_warehouse "B" give "A -> B".
         */
        public void bindView(StockOrderModel item) {
            tvNum.setText("调拨单号:" + item.io_id);
            tvWarehouse.setText(item.warehouse+" -> "+item.link_warehouse);
            tvCreater.setText(item.creator_name);
            tvDate.setText(item.created);

            // This is the default color, kept when the status matches none of the branches below.
            // Matching ignores case, and the "Intransit" and "Delete" branches assign nothing, so
            // those statuses keep this default too.
            String color="#FFACD373";
            if(item.status.equalsIgnoreCase("草拟")){
                color="#FF333333";
            }else if(item.status.equalsIgnoreCase("待发货")){
                color="#FF6DBE7B";
            }else if(item.status.equalsIgnoreCase("Intransit")){
            }else if(item.status.equalsIgnoreCase("完成")){
                color="#FF1DBAC3";
            }else if(item.status.equalsIgnoreCase("取消")){
                color="#FFFF0000";
            }else if(item.status.equalsIgnoreCase("Delete")){
            }
            // The status is wrapped in parentheses, so "Delete" is shown as "(Delete)".
            tvStatu.setText("("+item.status+")");
            tvStatu.setTextColor(Color.parseColor(color));
        }
    }

}
