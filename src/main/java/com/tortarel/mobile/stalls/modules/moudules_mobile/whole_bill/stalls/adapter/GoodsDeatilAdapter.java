/*
 * Lists the SKUs of a goods item, each with editable sale price, cost price and stock. Each
 * ViewHolder adds its three text watchers once, when it is created. bindView then points the
 * holder's model field at the SKU being shown, so edits are written straight back into that SKU
 * object. setDataList replaces the whole list.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;

public class GoodsDeatilAdapter extends BaseQuickAdapter<SkuModel,GoodsDeatilAdapter.ViewHolder>{
    public Context context;

    public GoodsDeatilAdapter( Context context) {
        super(R.layout.item_goods_child);
        this.context=context;
    }
    @Override
    protected void convert(ViewHolder helper, SkuModel item) {
        helper.bindView(item);
    }

    public class ViewHolder extends BaseViewHolder {

        public View view;
        public TextView tvSpec;
        public TextView tvSku;
        public EditText edSalePrice;
        public EditText edCostPrice;
        public EditText edStock;
        /**
         * Assigned by bindView and written by the watchers, so it must point at the current SKU
         * before any field text changes.
         */
        public SkuModel model;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvSpec =  view.findViewById(R.id.tv_spec);
            tvSku =  view.findViewById(R.id.tv_sku);
            edSalePrice =  view.findViewById(R.id.ed_sale_price);
            edCostPrice =  view.findViewById(R.id.ed_cost_price);
            edStock = view.findViewById(R.id.ed_stock);
            // Watchers are added here rather than in bindView, so rebinding a recycled holder
            // never stacks extra listeners.
            initEvent();

        }

        public void bindView(SkuModel item) {
            // model is assigned before the setText calls below. Those calls fire the watchers,
            // which then write the shown values into the new SKU. In the other order, the previous
            // SKU would get this row's values.
            model=item;
            // A null value becomes "" so the label never shows "null" and the span call gets a
            // string.
            if(item.properties_value==null){
                item.properties_value="";
            }
            // The label is the properties value, five spaces and the autoid, for example "Red
            // 1024".
            tvSku.setText(item.properties_value+"     "+item.autoid);
            StringUtil.setSignedTxtSpan(tvSku, 0, 0xFF464646, 0, item.properties_value);
            edSalePrice.setText(item.sale_price);
            edCostPrice.setText(item.cost_price);
            edStock.setText(item.qty);
        }
        private void initEvent(){
            edSalePrice.addTextChangedListener(new FloatTextWatcher(8, 2) {
                @Override
                public void afterTextChanged(Editable s) {
                    // The base watcher handles the text first, and only then is the resulting
                    // string stored in the model.
                    super.afterTextChanged(s);
                    model.sale_price=s.toString();
                }
            });
            edCostPrice.addTextChangedListener(new FloatTextWatcher(8, 2) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    model.cost_price=s.toString();
                }
            });
            // Stock uses a different FloatTextWatcher setup (12, 0) than the two price fields (8,
            // 2).
            edStock.addTextChangedListener(new FloatTextWatcher(12, 0) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    model.qty=s.toString();
                }
            });
        }
    }

    public void setDataList(java.util.List<SkuModel> list) {
        setNewData(list);
    }
}
