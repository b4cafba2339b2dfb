/*
 * Row adapter for the count picker that shows one SKU per row with a checkbox, a count input and a
 * stock label, writing edits straight back into the bound SkuModel. The checkbox and input find
 * their model through the view tag that bindView sets. Any change fires OnSkuDataSelectedListener
 * so that the owner can recount its totals.
 */
package com.tortarel.mobile.stalls.modules.stock.pandian;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.view.NumericalInputView;

import java.util.List;

public class PandianSkuItemAdapter extends BaseQuickAdapter<SkuModel, PandianSkuItemAdapter.Holder> {
    private Context context;
    /**
     * Read only when a Holder is created, so it must be set before rows are first built; holders
     * made earlier keep their old input limits.
     */
    private boolean isReturn;//false出，true入
    private boolean showStock;

    public PandianSkuItemAdapter(Context context) {
        super(R.layout.item_skus_pandian);
        this.context = context;
    }

    public void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }

    public void setShowStock(boolean showStock) {
        this.showStock = showStock;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder
            implements CheckBox.OnCheckedChangeListener, NumericalInputView.OnInputValueChangedListener {
        public CheckBox skuCheckBox;
        public NumericalInputView numInputView;
        public TextView stockText;

        public Holder(View v) {
            super(v);
            this.skuCheckBox = ((CheckBox) v.findViewById(R.id.check_item));
            this.numInputView = (NumericalInputView) v.findViewById(R.id.numinput);
            stockText = (TextView) v.findViewById(R.id.tv_stock);
            // When isReturn is true the input is limited to zero or below.
            if (isReturn) {//退货
                this.numInputView.setMaxNumericalValue(0);
                this.numInputView.setMinNumericalValue(-999999999);
            } else {//出货
                numInputView.setMinimumHeight(0);
            }
            this.numInputView.setOnInputValueChangedListener(this);
            ViewUtil.setLeftBtnImg(this.skuCheckBox, 18);
            this.skuCheckBox.setOnCheckedChangeListener(this);
        }

        public void bindView(SkuModel sku) {
            // Tags are set before setChecked and setValue so that any listener those calls trigger
            // updates this row's model and not the model the recycled row last showed.
            this.skuCheckBox.setTag(sku);
            this.numInputView.setTag(sku);
            this.numInputView.setTag(R.id.check_item, this.skuCheckBox);

            this.skuCheckBox.setText(sku.properties_value);
            this.skuCheckBox.setChecked(sku.isSelected);
            // The stored count string goes through StringUtil.toInt before display.
            this.numInputView.setValue("" + StringUtil.toInt(sku.checked_qty));
            this.stockText.setText(sku.qty);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SkuModel m = (SkuModel) buttonView.getTag();
            m.isSelected = isChecked;
            notifyDataChanged();
        }

        @Override
        public void onInputValueChanged(NumericalInputView numView) {
            SkuModel sku = (SkuModel) numView.getTag();
            // A change while the RecyclerView is computing layout, such as during binding, is
            // dropped, since RecyclerView does not allow item-change notifications then.
            if (sku == null || getRecyclerView().isComputingLayout()) {
                return;
            }
            int numericalValue = numView.getInputNumericalValue();
            sku.checked_qty = numericalValue + "";
            List<SkuModel> data = getData();
            // Editing a count also ticks the row, so a typed quantity counts toward the total
            // without a separate tap.
            sku.isSelected = true;
            notifyItemChanged(data.indexOf(sku));
            notifyDataChanged();
        }
    }

    OnSkuDataSelectedListener onSkuDataSelectedListener;

    private void notifyDataChanged() {
        if (onSkuDataSelectedListener != null) {
            onSkuDataSelectedListener.onDataSelected();
        }
    }

    public void setOnSkuDataSelectedListener(OnSkuDataSelectedListener onSkuDataSelectedListener) {
        this.onSkuDataSelectedListener = onSkuDataSelectedListener;
    }

    public void showToast(String message) {
        Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }


    public interface OnSkuDataSelectedListener {
        void onDataSelected();
    }
}
