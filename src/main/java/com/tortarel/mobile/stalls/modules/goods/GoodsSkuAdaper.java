/*
 * Lists SKU rows, each with its spec text and editable sale price, cost price and stock fields,
 * and copies typed values into that row's SkuModel as strings. Each holder registers one watcher
 * per field when it is built and adds the field to a list for its column. A watcher looks up the
 * focused view and writes only if it is one of the fields in its own column, reading the model
 * from that field's tag. bindView therefore has to set the tags before the text.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;

import java.util.ArrayList;

public class GoodsSkuAdaper extends BaseQuickAdapter<SkuModel, GoodsSkuAdaper.ViewHolder> {

    /**
     * Every sale price field created by this adapter's holders; the watchers scan it to find the
     * focused one.
     */
    private ArrayList<EditText> salePriceArray = new ArrayList<EditText>();
    /**
     * Cost price fields, used by the cost watchers in the same way.
     */
    private ArrayList<EditText> costPriceArray = new ArrayList<EditText>();
    /**
     * Stock fields; despite the name they feed model.qty, not a price.
     */
    private ArrayList<EditText> qtyPriceArray = new ArrayList<EditText>();

    /**
     * Passed to ViewUtil.getFocusView to find which view holds focus when text changes.
     */
    Context context;

    public GoodsSkuAdaper(Context context) {
        super(R.layout.item_addgoods_price);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder helper, SkuModel item) {
        helper.bindView(item);
    }

    public class ViewHolder extends BaseViewHolder {
        public TextView tvSpecItem;
        public EditText edSalePriceItem;
        public EditText edCostPriceItem;
        public EditText edStockItem;

        public ViewHolder(View view) {
            super(view);
            tvSpecItem = (TextView) view.findViewById(R.id.tv_spec_item);
            edSalePriceItem = (EditText) view.findViewById(R.id.ed_sale_price_item);
            edCostPriceItem = (EditText) view.findViewById(R.id.ed_cost_price_item);
            edStockItem = (EditText) view.findViewById(R.id.ed_stock_item);
            // Only write back edits made by the user in the focused field, not text set during binding
            if (!salePriceArray.contains(edSalePriceItem)) {
                salePriceArray.add(edSalePriceItem);
                edSalePriceItem.addTextChangedListener(new FloatTextWatcher(8, 2) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        View view = ViewUtil.getFocusView(context);
                        if (view != null) {
                            // The focused field, not the field this watcher is attached to,
                            // decides which model gets written, and the value is read from that
                            // field.
                            for (EditText edit : salePriceArray) {
                                if (view == edit) {
                                    SkuModel model = (SkuModel) edit.getTag();
                                    // Stored as the raw text, not parsed into a number.
                                    model.sale_price = edit.getText().toString();
                                }
                            }
                        }
                    }
                });

            }

            if (!costPriceArray.contains(edCostPriceItem)) {
                costPriceArray.add(edCostPriceItem);
                edCostPriceItem.addTextChangedListener(new FloatTextWatcher(8, 2) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        View view = ViewUtil.getFocusView(context);
                        if (view != null) {
                            for (EditText edit : costPriceArray) {
                                if (view == edit) {
                                    SkuModel model = (SkuModel) edit.getTag();
                                    // Same focus lookup as the sale price watcher, writing
                                    // cost_price.
                                    model.cost_price = edit.getText().toString();
                                }
                            }
                        }
                    }
                });

            }

            if (!qtyPriceArray.contains(edStockItem)) {
                qtyPriceArray.add(edStockItem);
                edStockItem.addTextChangedListener(new FloatTextWatcher(8, 2) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        View view = ViewUtil.getFocusView(context);
                        if (view != null) {
                            for (EditText edit : qtyPriceArray) {
                                if (view == edit) {
                                    SkuModel model = (SkuModel) edit.getTag();
                                    // Same focus lookup again, writing the stock text into qty.
                                    model.qty = edit.getText().toString();
                                }
                            }
                        }
                    }
                });
            }
        }

        public void bindView(SkuModel model) {
            // properties_value is only displayed; this row has no field that edits it.
            tvSpecItem.setText(model.properties_value);
            // These tags bind each field to this row's model, which is where the watchers write
            // edits. They are set first, so a focused field writes its new text into this model.
            edSalePriceItem.setTag(model);
            edCostPriceItem.setTag(model);
            edStockItem.setTag(model);
            edSalePriceItem.setText(model.sale_price);
            edCostPriceItem.setText(model.cost_price);
            edStockItem.setText(model.qty);
        }
    }
}
