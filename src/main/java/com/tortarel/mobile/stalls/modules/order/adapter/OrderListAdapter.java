/*
 * Turns a list of order summaries into rows through BaseQuickAdapter. The constructor passes
 * adapter_order_list_item_layout to the base class as the row layout. convert hands each item to
 * the inner ViewHolder's bindData, which fills in the order number, creation time, distributor
 * name, formatted amount and status. bindData also picks a status color from the status text and
 * uses the item's isChoice flag to style the row. setDataList swaps in a whole new data set
 * through setNewData.
 */
package com.tortarel.mobile.stalls.modules.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListItemModel;

public class OrderListAdapter extends BaseQuickAdapter<OrderListItemModel,OrderListAdapter.ViewHolder> {
    Context context;
    public OrderListAdapter(Context context){
        super(R.layout.adapter_order_list_item_layout);
        this.context=context;

    }

    @Override
    protected void convert(ViewHolder helper, OrderListItemModel item) {
        helper.bindData(item);
    }

    public class ViewHolder extends BaseViewHolder {
        public TextView tvOrderNo;
        public TextView tvOrderCreateTime;
        public TextView tvDrpName;
        public TextView tvAmount;
        public TextView tvOrderStatus;
        public View arrowView;
        public View rightLine;
        View view;

        /**
         * Looks up every child view once, when the row is created, so bindData only has to set
         * values on recycled rows.
         */
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvOrderNo=(TextView) view.findViewById(R.id.tv_orderNo);
            tvOrderCreateTime=(TextView) view.findViewById(R.id.tv_orderCreateTime);
            tvDrpName=(TextView) view.findViewById(R.id.tv_drpName);
            tvAmount=(TextView) view.findViewById(R.id.tv_amount);
            tvOrderStatus=(TextView) view.findViewById(R.id.tv_orderStatus);
            arrowView=view.findViewById(R.id.iv_arrow);
            rightLine=view.findViewById(R.id.rightline);
        }

        public void bindData(OrderListItemModel item) {
            tvOrderNo.setText("订单号："+item.o_id);
            tvOrderCreateTime.setText(item.order_date);
            tvDrpName.setText("分销商："+item.drp_co_name);
            tvAmount.setText(CurrencyUtil.getCurrencyFormat(item.amount));
            tvOrderStatus.setText(item.status_text);
            // The status text picks the color: 取消 or 异常 get the first color, the four shipping,
            // merged and split states get the second, and any other text gets the third;
            // status_text must be non-null because equals is called on it.
            if (item.status_text.equals("取消") || item.status_text.equals("异常")) {
                tvOrderStatus.setTextColor(0xfff56868);
            } else if (item.status_text.equals("发货中") || item.status_text.equals("已发货")||item.status_text.equals("被合并")||item.status_text.equals("被拆分")) {
                tvOrderStatus.setTextColor(0xff1dbac3);
            } else {
                tvOrderStatus.setTextColor(0xffff6400);
            }

            // isChoice marks the selected row with the color_24 background, a visible arrow and no
            // right divider, and other rows get white, no arrow and the divider; all three are set
            // in both cases so a recycled row never keeps an earlier row's look.
            view.setBackgroundColor(item.isChoice?mContext.getResources().getColor(R.color.color_24):mContext.getResources().getColor(R.color.white));
            arrowView.setVisibility(item.isChoice?View.VISIBLE:View.GONE);
            rightLine.setVisibility(item.isChoice?View.GONE:View.VISIBLE);

        }
    }

    /**
     * Replaces the adapter's data with the given list rather than appending to it.
     */
    public void setDataList(java.util.List<OrderListItemModel> list) {
        setNewData(list);
    }
}
