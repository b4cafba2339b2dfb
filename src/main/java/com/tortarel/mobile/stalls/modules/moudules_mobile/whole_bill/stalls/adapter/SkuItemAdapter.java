/*
 * Binds SkuModel rows in a BaseQuickAdapter list, each with a checkbox, a numeric quantity input,
 * a price field and a stock label. Each Holder keeps the current SkuModel in view tags and writes
 * user edits straight into it: selection, checked_qty, and sale_price or cost_price. Every such
 * write calls the registered OnSkuDataSelectedListener, if one is set. The setRuku, setReturn,
 * setShowStock and setShowPfkdStock flags choose which price is edited, the quantity range and
 * what the stock label shows.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.view.NumericalInputView;

/**
 * Sku item Adapter
 */
public class SkuItemAdapter extends BaseQuickAdapter<SkuModel, SkuItemAdapter.Holder> {
    /**
     * May be null; notifyDataChanged checks before calling it.
     */
    OnSkuDataSelectedListener onSkuDataSelectedListener;
    /**
     * When true, the price field shows and edits cost_price instead of sale_price.
     */
    private boolean isRuku = false;
    /**
     * Read only in the Holder constructor, so it must be set before rows are created to affect
     * them.
     */
    private boolean isReturn;
    private Context context;
    private boolean showStock;
    private boolean showPfkdStock;

    public SkuItemAdapter(Context context) {
        super(R.layout.item_skus);
        this.context = context;
    }

    public void setRuku(boolean ruku) {
        isRuku = ruku;
    }

    public void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }

    public void setShowStock(boolean showStock) {
        this.showStock = showStock;
    }

    public void setShowPfkdStock(boolean showPfkdStock) {
        this.showPfkdStock = showPfkdStock;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    private void notifyDataChanged() {
        if (onSkuDataSelectedListener != null) {
            onSkuDataSelectedListener.onDataSelected();
        }
    }

    public void setOnSkuDataSelectedListener(OnSkuDataSelectedListener onSkuDataSelectedListener) {
        this.onSkuDataSelectedListener = onSkuDataSelectedListener;
    }

    public void showToast(String msg) {
        Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public interface OnSkuDataSelectedListener {
        void onDataSelected();
    }

    public class Holder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener, NumericalInputView.OnInputValueChangedListener {
        public CheckBox skuCheckBox;
        public NumericalInputView numInputView;
        public EditText skuPriceEdit;
        public TextView tvStcok;

        public Holder(View v) {
            super(v);
            skuCheckBox = (CheckBox) v.findViewById(R.id.check_item);
            numInputView = (NumericalInputView) v.findViewById(R.id.numinput);
            skuPriceEdit = (EditText) v.findViewById(R.id.ed_item_price);
            tvStcok = (TextView) v.findViewById(R.id.tv_stock);
            ViewUtil.setLeftBtnImg(skuCheckBox, 20);
            // In return mode quantities are limited to the range -999999999 to 0.
            if (isReturn) {
                numInputView.setMaxNumericalValue(0);
                numInputView.setMinNumericalValue(-999999999);
            } else {
                numInputView.setMinimumHeight(0);
            }
            numInputView.setOnInputValueChangedListener(this);
            // Changing the Editable inside afterTextChanged runs this watcher again. An empty
            // field becomes "0", and "05" loses its leading zero to become "5", while "0.5" is
            // kept.
            skuPriceEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String str = s.toString();

                    if (str.length() == 0) {
                        s.insert(0, "0");
                    } else if (str.length() > 1) {
                        // substring(1, 2) is reached only when the length is over 1, so the index
                        // is always in range.
                        if ("0".equals(str.substring(0, 1))) {
                            if (!".".equals(str.substring(1, 2))) {
                                s.delete(0, 1);
                            }

                        }
                    }
                    // The model is written only when this row's price field has focus, so the value
                    // goes to the SkuModel tagged on that focused field.
                    View aaa = getRecyclerView().findFocus();
                    if (aaa != null && aaa instanceof EditText) {
                        if (aaa == skuPriceEdit) {
                            SkuModel sku = (SkuModel) aaa.getTag();
                            if (sku != null) {
                                if (isRuku) {
                                    sku.cost_price = s.toString();
                                } else {
                                    sku.sale_price = s.toString();
                                }
                                notifyDataChanged();
                            }
                        }

                    }
                }
            });
        }

        public void bindView(SkuModel sku) {

            // Tags are set before setChecked, so if a recycled holder's existing listener fires,
            // it updates this row's model and not the old one.
            skuCheckBox.setTag(sku);
            numInputView.setTag(sku);
            // Stores the checkbox under a second tag key so the quantity callback can reach it
            // without a view lookup.
            numInputView.setTag(R.id.check_item, skuCheckBox);
            skuPriceEdit.setTag(sku);

            skuCheckBox.setChecked(sku.isSelected);
            skuCheckBox.setText(sku.properties_value);
            if (isRuku) {
                skuPriceEdit.setText(sku.cost_price);
            } else {
                skuPriceEdit.setText(sku.sale_price);
            }

            numInputView.setValue("" + StringUtil.toInt(sku.checked_qty));
            skuCheckBox.setOnCheckedChangeListener(this);
            if (showStock) {
                tvStcok.setText(context.getString(R.string.kucun) + "：" + sku.qty);
            }

            // Stock "1500" shows as "999+", "-2000" as "-999+", and "42" as is. If showStock is
            // also set, this text replaces that label.
            if (showPfkdStock) {
                int qty = StringUtil.toInt(sku.stock_qty);
                String qtyStr = sku.stock_qty;
                if (Math.abs(qty) > 999) {
                    qtyStr = "999+";
                    if (sku.stock_qty.contains("-")) {
                        qtyStr = "-999+";
                    }

                }
                tvStcok.setText(context.getString(R.string.kucun) + "：" + qtyStr);
            }
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The model comes from the tag set in bindView, so the callback writes to the row
            // currently shown.
            SkuModel model = (SkuModel) buttonView.getTag();
            model.isSelected = isChecked;
            notifyDataChanged();
        }

        @Override
        public void onInputValueChanged(NumericalInputView numView) {
            SkuModel sku = (SkuModel) numView.getTag();
            if (sku != null) {
                int numericalValue = numView.getInputNumericalValue();
                sku.checked_qty = "" + numericalValue;
                notifyDataChanged();
                //这里控制CheckBox选择状态的时机是，改变输入内容的时候，并且此时CheckBox不能是选中状态。
                CheckBox itemCheckBox = (CheckBox) numView.getTag(R.id.check_item);
                // Typing 3 into an unchecked row checks it. The setChecked call then runs
                // onCheckedChanged, which sets isSelected and notifies a second time. Going back
                // to 0 never unchecks the box.
                if (itemCheckBox != null && !itemCheckBox.isChecked()) {
                    itemCheckBox.setChecked(StringUtil.toInt(sku.checked_qty) != 0);
                }
            }
        }
    }
}
