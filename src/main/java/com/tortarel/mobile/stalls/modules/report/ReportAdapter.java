/*
 * Binds SaleFlowModel rows into item_report views that show a name, a sale count and a formatted
 * sale amount. convert passes each row to the inner ViewHolder, whose bindView reads the adapter's
 * TYPE to choose the name. setTYPE does not refresh rows that are already bound, so call it before
 * data is shown or refresh the list afterwards.
 */
package com.tortarel.mobile.stalls.modules.report;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SaleFlowModel;

/**
 * 报表Adapter
 * 做了多种类型复用
 */

public class ReportAdapter extends BaseQuickAdapter<SaleFlowModel,ReportAdapter.ViewHolder> {


    public static final int SELLER = 1;
    public static final int DISTRBUTOR = 0;

    /**
     * Any value other than DISTRBUTOR, not only SELLER, makes rows show creator_name.
     */
    public int TYPE = DISTRBUTOR;

    public ReportAdapter(Context context) {
        super(R.layout.item_report);
    }

    @Override
    protected void convert(ViewHolder helper, SaleFlowModel item) {
        helper.bindView(item);
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;

    }

    public class ViewHolder extends BaseViewHolder {

        public TextView  drpText   ;
        public TextView  saleAmountText  ;
        public TextView  saleCountText;




        public ViewHolder(View view) {
            super(view);

            drpText        = (TextView) view.findViewById(R.id.tv_drp);
            saleCountText      = (TextView) view.findViewById(R.id.tv_count_sale);
            saleAmountText      = (TextView) view.findViewById(R.id.tv_amount_sale);

        }

        public void bindView( SaleFlowModel item){

            // When the name is empty, drp_co_id is written into the model, so the fallback stays
            // after binding. For example, an empty name with id "1024" shows "1024".
            if(StringUtil.isEmpty(item.drp_co_name)){
                item.drp_co_name = item.drp_co_id;
            }
            drpText.setText(TYPE ==DISTRBUTOR ? item.drp_co_name:item.creator_name);
            saleCountText.setText(StringUtil.toInt(item.sale_qty)+"");
            // An empty amount is replaced in the model by "0" before it is formatted.
            if(StringUtil.isEmpty(item.sale_amount)){
                item.sale_amount = "0";
            }
            saleAmountText.setText(CurrencyUtil.getCurrencyFormat(item.sale_amount));
        }
    }
}
