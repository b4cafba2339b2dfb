/*
 * Single-choice list adapter over SimpleAdapterModel items, where each row is one checkbox. A tap
 * writes the checkbox state into the row's model and clears the previously selected model. It then
 * reports the model to the listener and redraws every row. The adapter remembers the current
 * choice in selectedModel, which is updated whenever a row bound as selected is drawn.
 */
package com.tortarel.mobile.stalls.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.model.SimpleAdapterModel;

/**
 * 简单的单选适配器
 */
public class SimpleChoiceAdapter extends BaseQuickAdapter<SimpleAdapterModel, SimpleChoiceAdapter.ViewHolder> {

    /**
     * The model most recently bound with selected set. It is never reset to null, only replaced.
     */
    SimpleAdapterModel selectedModel;

    OnItemClickListener onItemClickListener;

    public SimpleChoiceAdapter(Context context) {
        super(R.layout.adapter_simple_choice_item);
    }

    @Override
    protected void convert(ViewHolder helper, SimpleAdapterModel item) {
        helper.bindView(item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(SimpleAdapterModel model);
    }

    /**
     * Inner (non-static) class, so its click handler can read and change the adapter's
     * selectedModel and listener.
     */
    public class ViewHolder extends BaseViewHolder {
        CheckBox checkBox;
        SimpleAdapterModel simpleAdapterModel;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.view_checkbox);
            initEvent();
        }

        private void initEvent() {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking a row also lands here. It clears that model and selects nothing
                    // in its place, so zero selected items is possible.
                    simpleAdapterModel.selected = checkBox.isChecked();
                    // The identity check keeps a re-check of the current choice from clearing
                    // itself.
                    if (checkBox.isChecked() && selectedModel != null && selectedModel != simpleAdapterModel) {
                        selectedModel.selected = false;
                    }
                    // A listener must be set with setOnItemClickListener before any tap.
                    onItemClickListener.onItemClick(simpleAdapterModel);
                    // The full redraw shows the old choice unchecked. Rebinding the newly selected
                    // row then points selectedModel at it.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Also stores the model so that the click handler of this recycled holder acts on the item
         * it now shows.
         */
        public void bindView(SimpleAdapterModel simpleAdapterModel) {
            this.simpleAdapterModel = simpleAdapterModel;
            checkBox.setChecked(simpleAdapterModel.selected);
            checkBox.setText(simpleAdapterModel.name);
            if (simpleAdapterModel.selected) {
                selectedModel = simpleAdapterModel;
            }
            ViewUtil.setRightBtnImg(checkBox, 0, 0, 26, 17);
        }
    }

    public void setDataList(java.util.List<SimpleAdapterModel> list) {
        setNewData(list);
    }
}
