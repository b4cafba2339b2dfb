/*
 * Lets the user pick how many units of each order line to split off, then returns only the picked
 * lines to the caller. onCreate reads the serializable "models" list from the intent and, only
 * when it is present, installs MAdapter and the Done handler on the title's right text. Each row's
 * quantity field, its minus and plus buttons and a shared text watcher write the chosen amount
 * into the row's item as the string partCount. The Done handler later reads partCount back from
 * every item, rejects the submit if any exceeds qty, and returns the rest with RESULT_OK.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderDetailModel;

import java.util.ArrayList;

public class SpliteOrderActivity extends BaseActivity {
    private ListView mListView;
    /**
     * Items from the launching intent; each item's partCount is edited in place by the rows and
     * read back when Done is tapped.
     */
    public ArrayList<OrderDetailModel.OrderSkuItem> models;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splite_order);
        initTitleLayout("拆分订单");
        mListView = (ListView) findViewById(R.id.listview);
        // Unchecked cast of the "models" extra; when it is absent nothing is bound and the title's
        // right text gets no handler, so the screen shows an empty list.
        models = (ArrayList<OrderDetailModel.OrderSkuItem>) getIntent().getSerializableExtra("models");
        if (models != null) {
            mListView.setAdapter(new MAdapter());
            TextView rightText = (TextView) findViewById(R.id.right_title_text_view);
            rightText.setText("完成");
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects only items with a nonzero partCount; e.g. qty 5 with partCount "2"
                    // is kept, while "" or "0" is skipped.
                    ArrayList<OrderDetailModel.OrderSkuItem> partModels = new ArrayList<>();
                    for (OrderDetailModel.OrderSkuItem model : models) {
                        String partCount = model.partCount;
                        if (StringUtil.isEmpty(partCount) || partCount.equals("0")) {
                            continue;
                        } else {
                            // One over-quantity item aborts the whole submit: e.g. qty 5 with
                            // partCount "7" shows the toast and returns before any result is set,
                            // even if other items were valid.
                            if (model.qty < Integer.valueOf(partCount)) {
                                showToast("拆分数量大于商品数量，请重新输入拆分数量");
                                return;
                            }
                            partModels.add(model);
                        }
                    }
                    // If every item was skipped, a toast asks the user to choose and the screen
                    // stays open.
                    if (partModels.isEmpty()) {
                        showToast("请选择拆分商品");
                    } else {
                        Intent intent = new Intent();
                        // The result uses the same "models" key the screen was started with, but
                        // holds only the selected items with their partCount.
                        intent.putExtra("models", partModels);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    class MAdapter extends BaseAdapter {
        /**
         * Every EditText created by a ViewHolder, each added once; the shared watcher scans this
         * list to find which field is being edited.
         */
        public ArrayList<EditText> editArray = new ArrayList<>();
        /**
         * One watcher is attached to all quantity fields, and afterTextChanged is not told which
         * field changed, so it looks for the focused one in editArray.
         */
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                for (EditText edit : editArray) {
                    if (!edit.isFocused()) {
                        continue;
                    }
                    // The tag is the bound item, or null while bindView is setting the text, in
                    // which case the change is ignored.
                    OrderDetailModel.OrderSkuItem model = (OrderDetailModel.OrderSkuItem) edit.getTag();
                    String count = edit.getText().toString();
                    // An emptied field counts as "0", so clearing it deselects the item.
                    if (count.equals("")) {
                        count = "0";
                    }
                    if (model == null) {
                        continue;
                    }
                    // Exceeding qty only warns here; the value is still stored, and the Done
                    // handler then refuses to submit.
                    if (model.qty < Integer.valueOf(count)) {
                        showToast("拆分数量不能大于商品数量");
                    }
                    model.partCount = count;
                    // Only the first focused field is handled.
                    break;
                }
            }
        };

        class ViewHolder {
            ImageView ivGoods;
            TextView tvGoodsName;
            TextView tvSpec;
            TextView tvCount;
            MRelativeLayout layoutDel;
            EditText edCount;
            MRelativeLayout layoutPlus;
            View view;

            ViewHolder(View view) {
                this.view = view;
                this.ivGoods = (ImageView) this.view.findViewById(R.id.iv_goods);
                this.tvGoodsName = (TextView) this.view.findViewById(R.id.tv_goods_name);
                this.tvSpec = (TextView) this.view.findViewById(R.id.tv_spec);
                this.tvCount = (TextView) this.view.findViewById(R.id.tv_count);
                this.layoutDel = (MRelativeLayout) this.view.findViewById(R.id.layout_del);
                this.edCount = (EditText) this.view.findViewById(R.id.ed_count);
                this.layoutPlus = (MRelativeLayout) this.view.findViewById(R.id.layout_plus);
                // Registers the field and attaches the watcher once per inflated view; recycled
                // rows reuse their holder and never reach this constructor again.
                if (!editArray.contains(edCount)) {
                    editArray.add(edCount);
                    edCount.addTextChangedListener(inputWatcher);
                }
            }

            public void bindView(OrderDetailModel.OrderSkuItem model) {
                ImageLoaderManager.loadImage(SpliteOrderActivity.this, model.pic, ivGoods);
                tvGoodsName.setText(model.name);
                tvSpec.setText("颜色规格" + model.properties_value);
                tvCount.setText("x" + model.qty);
                layoutDel.setTag(new InputHodler(edCount, model));
                layoutPlus.setTag(new InputHodler(edCount, model));
                layoutDel.setOnClickListener(qtyHandleListener);
                layoutPlus.setOnClickListener(qtyHandleListener);
                // Clearing the tag before setText makes the watcher skip this programmatic change,
                // so a recycled, focused field does not write its text into the wrong item; the
                // new item is tagged afterwards.
                edCount.setTag(null);
                edCount.setText(model.partCount == null ? "" : model.partCount);
                edCount.setTag(model);
            }

        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_order_split, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindView(models.get(position));
            return convertView;
        }

        class InputHodler {
            public EditText inputEdit;
            public OrderDetailModel.OrderSkuItem model;

            public InputHodler(EditText edit, OrderDetailModel.OrderSkuItem model) {
                this.inputEdit = edit;
                this.model = model;
            }
        }

        /**
         * Shared by every row's minus and plus buttons; the clicked view's InputHodler tag tells
         * which field and item to change.
         */
        View.OnClickListener qtyHandleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current;
                InputHodler inputHodler = (InputHodler) v.getTag();
                OrderDetailModel.OrderSkuItem model = inputHodler.model;
                EditText inputEdit = inputHodler.inputEdit;
                String input = inputEdit.getText().toString();
                // An empty field is treated as 0; e.g. tapping plus on an empty field with qty 3
                // gives 1.
                if (StringUtil.isEmpty(input)) {
                    input = "0";
                }
                current = Integer.valueOf(input);
                // Minus stops at 0 and plus stops at qty, so the buttons alone keep the value
                // within 0..qty.
                if (v.getId() == R.id.layout_del) {
                    if (current > 0) {
                        current--;
                    }
                } else if (current < model.qty) {
                    current++;
                }
                // Focusing first lets the watcher also see the following setText for this field;
                // the direct assignment below then stores the same value.
                if (!inputEdit.isFocused()) {
                    inputEdit.requestFocus();
                }
                inputEdit.setText("" + current);
                // Keeps the cursor after the last digit.
                inputEdit.setSelection(("" + current).length());
                model.partCount = current + "";
            }
        };


    }
}
