/*
 * Shows each distributor as a checkbox row and remembers the one the user last clicked. A click
 * sets that model's isEditStatu flag from the box, clears the flag on the previous choice, stores
 * the new model in lastCheckedModel and rebinds every row. getDisId then returns that model's no,
 * or an empty string before any click.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;

public class DistributorAdapter extends BaseQuickAdapter<DistributorModel, DistributorAdapter.Holder> {

    /**
     * Set only by onClick, so flags given to the models up front are not reflected here until a
     * row is clicked.
     */
    private DistributorModel lastCheckedModel;

    public DistributorAdapter(Context context) {
        super(R.layout.item_checkbox_left);
    }

    @Override
    protected void convert(Holder helper, DistributorModel item) {
        helper.bindView(item);
    }

    public String getDisId() {
        return lastCheckedModel != null ? lastCheckedModel.no : "";
    }

    public class Holder extends BaseViewHolder implements View.OnClickListener {
        public CheckBox box;

        public Holder(View view) {
            super(view);

            box = (CheckBox) view.findViewById(R.id.box);
            box.setOnClickListener(this);
        }

        public void bindView(DistributorModel model) {
            box.setText(model.name);
            box.setChecked(model.isEditStatu);
            // The tag hands the current model to onClick, because the listener is attached once
            // per holder while the holder may be rebound to other items.
            box.setTag(model);
        }

        @Override
        public void onClick(View v) {
            CheckBox box = (CheckBox) v;
            DistributorModel model = (DistributorModel) v.getTag();

            // Single selection: the current choice cannot be unchecked by clicking it again
            if (model == lastCheckedModel) {
                // Clicking the checked box toggles it off first, so it is forced back on and the
                // model is left unchanged.
                box.setChecked(true);
            } else {
                model.isEditStatu = box.isChecked();
                if (lastCheckedModel != null) {
                    lastCheckedModel.isEditStatu = false;
                }
                lastCheckedModel = model;
                // A full rebind is needed so the previous row redraws unchecked from its now-false
                // flag.
                notifyDataSetChanged();
            }
        }
    }
}
