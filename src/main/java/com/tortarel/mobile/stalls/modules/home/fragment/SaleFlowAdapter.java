/*
 * Binds per-shop sales flow figures, counts and amounts for both sales and returns, into rows of a
 * BaseQuickAdapter list. Each row is handed to its ViewHolder, which finds its text views once and
 * fills them on every bind.
 */
package com.tortarel.mobile.stalls.modules.home.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SaleFlowModel;

/**
 * 销售流水适配器
 */
public class SaleFlowAdapter extends BaseQuickAdapter<SaleFlowModel, SaleFlowAdapter.ViewHolder> {

    /**
     * The context is not stored; only the row layout id configures the base adapter.
     */
    public SaleFlowAdapter(Context context) {
        super(R.layout.item_home_report);
    }

    @Override
    protected void convert(ViewHolder helper, SaleFlowModel item) {
        helper.bindView(item);
    }

    /**
     * Declared as the adapter's holder type, so the base adapter builds this class for each row
     * and view lookups happen once here instead of on each bind.
     */
    public class ViewHolder extends BaseViewHolder {

        public View view;
        public TextView tvName;
        public TextView tvCountOrder;
        public TextView tvCountGoods;
        public TextView tvAmountSale;
        public TextView tvCountOrderReturn;
        public TextView tvCountGoodsReturn;
        public TextView tvAmountReturn;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvCountOrder = (TextView) view.findViewById(R.id.tv_count_order);
            tvCountGoods = (TextView) view.findViewById(R.id.tv_count_goods);
            tvAmountSale = (TextView) view.findViewById(R.id.tv_amount_sale);
            tvCountOrderReturn = (TextView) view.findViewById(R.id.tv_count_order_return);
            tvCountGoodsReturn = (TextView) view.findViewById(R.id.tv_count_goods_return);
            tvAmountReturn = (TextView) view.findViewById(R.id.tv_amount_return);
        }

        /**
         * Null figures show as 0, e.g. sale_num null gives "销售单数:0"; the sale amount is the only
         * value set without a label prefix.
         */
        public void bindView(final SaleFlowModel item) {
            tvName.setText(item.drp_co_id);
            tvCountOrder.setText("销售单数:" + (item.sale_num == null ? "0" : item.sale_num));
            tvCountGoods.setText("销售件数:" + (item.sale_qty == null ? "0" : item.sale_qty));
            tvAmountSale.setText((item.sale_amount == null ? "0" : item.sale_amount));
            tvCountOrderReturn.setText("退货单数:" + (item.refund_num == null ? "0" : item.refund_num));
            tvCountGoodsReturn.setText("退货件数:" + (item.refund_qty == null ? "0" : item.refund_qty));
            tvAmountReturn.setText("退款金额:" + (item.refund_amount == null ? "0" : item.refund_amount));
        }
    }
}
