/*
 * Drives a two-level expandable product list: product rows (GroupItem holding a ProductModel) with
 * SKU rows beneath them (ChildItem holding a SkuModel), plus a select-all row per product.
 * Checkbox clicks, the plus and minus buttons and typed quantities all write the same ChildItem
 * fields, isChecked and checkQty. Those changes feed selectedChildItem, which
 * getSelectedChildItems exposes and setCountTextStr sums into the count label. Product rows
 * instead total the externally supplied allSelectedSkuModels, and they send showcase add or remove
 * actions through a confirm dialog to OnHandleGoodsListener. The add flag switches every quantity
 * path between positive counts and negative ones.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.view.SwipeMenuLayout;

import customview.ConfirmDialog;

import feature.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表数据适配器
 */
public class GoodsExpandPfkdListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements View.OnClickListener, TextWatcher {

    /**
     * TYPE_LEVEL_0 matches the value GroupItem.getItemType returns, so product rows get the group
     * layout and holder.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    Context context;
    /**
     * Holds only SKU rows, never select-all rows, because every call to addItemCache skips isAll
     * items; bindView swaps in a new ChildItem object when it carries an already selected sku_id.
     */
    private ArrayList<ChildItem> selectedChildItem = new ArrayList<>();
    //所选件数文本
    private TextView countText;
    /**
     * Every quantity field any ChildHolder has created; it grows with holders rather than items,
     * and afterTextChanged scans it for the focused one.
     */
    private ArrayList<EditText> qtyEditArray = new ArrayList<>();
    //记录当前焦点方便自动重新获取
    private String focusSkuid = "";
    //全选行获得焦点时所属商品的i_id
    private String focusGroupIid = null;
    // 获取焦点
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The tag is the ChildItem set in bindView; focus loss clears nothing, so the last
            // focused row stays recorded.
            ChildItem tag = (ChildItem) v.getTag();
            if (hasFocus) {
                if (tag.isAll) {
                    focusSkuid = "-1";
                    focusGroupIid = getGroupIid(tag);
                } else {
                    focusSkuid = tag.sku_id;
                }
            }
        }
    };

    OnArrowClickListener onArrowClickListener;
    /**
     * True selects the all-goods mode: stock is shown, the swipe menu offers add to showcase, and
     * the arrow asks to add; false offers removal instead.
     */
    private boolean isAll;
    OnHandleGoodsListener onHandleGoodsListener;

    public interface OnHandleGoodsListener {
        /**
         * addLevel is 1 for adding to the showcase and 2 for removing, as every caller in this
         * adapter passes.
         */
        void onHandleGoods(GroupItem groupItem, int addLevel);
    }

    public void setOnHandleGoodListener(OnHandleGoodsListener onHandleGoodsListener) {
        this.onHandleGoodsListener = onHandleGoodsListener;
    }

    GoodsExpandPfkdListAdapter.OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(GroupItem groupItem);
    }


    public interface OnArrowClickListener {
        void onArrowClick(GroupItem data);
    }

    public void setOnArrowClickListener(OnArrowClickListener onArrowClickListener) {
        this.onArrowClickListener = onArrowClickListener;
    }

    //是否加减
    public boolean add = true;


    /**
     * i_id of the product whose row is drawn highlighted.
     */
    private String selectedIId;

    public void setSelectedIId(String iid) {
        this.selectedIId = iid;
    }

    public void setOnItemClickListener(GoodsExpandPfkdListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Read only by GroupHolder.bindView, which matches entries by i_id to total each product's
     * selected count and amount.
     */
    private ArrayList<SkuModel> allSelectedSkuModels;//所有已选数据

    public void setAllSelectedSkuModels(ArrayList<SkuModel> skuModels) {
        this.allSelectedSkuModels = skuModels;
    }

    public void setCountText(TextView countText) {
        this.countText = countText;
    }

    // 控制橱窗按钮与库存的显示
    public void setAll(boolean all) {
        this.isAll = all;
    }

    /**
     * No initial data is passed; the three-argument addItemType pairs each view type with its
     * layout and holder class, which is why convert can cast the holder directly.
     */
    public GoodsExpandPfkdListAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(TYPE_LEVEL_0, R.layout.item_product_pfkd_list_1105, GroupHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_child_goods, ChildHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
        // The view type picks the holder cast and the entity cast; both must match the types
        // registered in the constructor.
        switch (baseViewHolder.getItemViewType()) {
            case TYPE_LEVEL_0:
                GroupHolder groupHolder = (GroupHolder) baseViewHolder;
                groupHolder.bindView((GroupItem) multiItemEntity);
                break;

            case TYPE_LEVEL_1:
                final ChildHolder itemHolder = (ChildHolder) baseViewHolder;
                itemHolder.bindView((ChildItem) multiItemEntity);
                break;
        }
    }

    public class ChildHolder extends BaseViewHolder {

        public CheckBox box;
        public EditText qtyEdit;
        public View addBtn, delBtn;


        /**
         * Listeners are attached once per holder, not per bind: the adapter itself handles
         * checkbox and button clicks, and both buttons carry this row's EditText as their tag so
         * onClick can read and write it.
         */
        public ChildHolder(View view) {
            super(view);
            box = (CheckBox) view.findViewById(R.id.mybox);
            ViewUtil.setLeftBtnImg(box, 18);
            box.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            qtyEdit = (EditText) view.findViewById(R.id.edit_qty);
            // One watcher serves every field, and bindView's setText also fires it, so
            // afterTextChanged acts only on the focused field.
            qtyEdit.addTextChangedListener(GoodsExpandPfkdListAdapter.this);
            if (!qtyEditArray.contains(qtyEdit)) {
                qtyEditArray.add(qtyEdit);
            }
            addBtn = view.findViewById(R.id.btn_add);
            delBtn = view.findViewById(R.id.btn_del);
            addBtn.setTag(qtyEdit);
            delBtn.setTag(qtyEdit);
            addBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            delBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);
        }

        public void bindView(ChildItem childItem) {
            box.setTag(childItem);
            box.setChecked(childItem.isChecked);

            //显示全选文本
            if (childItem.isAll) {
                box.setText("全选");
            } else {
                // Empty qty falls back to stock_qty for the stock label; sku_id and i_id are
                // copied onto the ChildItem so later matching and focus restore can use them.
                SkuModel skuModel = (SkuModel) childItem.getData();

                String qty = skuModel.qty;
                if (StringUtil.isEmpty(qty)) {
                    qty = skuModel.stock_qty;
                }
                box.setText(skuModel.properties_value + "；库存：  " + qty);
                childItem.sku_id = skuModel.sku_id;
                childItem.i_id = skuModel.i_id;

                ChildItem removeItem = null, addItem = null;
                // When a different ChildItem object with the same sku_id is already selected, for
                // example after the list is rebuilt, this row inherits its quantity and checked
                // state and takes its place, so selections survive reloads. The swap waits until
                // after the loop because removing from a list during a for-each throws
                // ConcurrentModificationException.
                for (ChildItem item : selectedChildItem) {
                    if (item.isChecked && item.sku_id.equals(childItem.sku_id)) {
                        //如果是同一款，则替换sku
                        if (item != childItem) {
                            childItem.checkQty = item.checkQty;//取代选中数据
                            childItem.isChecked = true;

                            removeItem = item;
                            addItem = childItem;
                            box.setChecked(childItem.isChecked);
                        }
                    }
                }
                if (removeItem != null) {
                    selectedChildItem.remove(removeItem);
                    selectedChildItem.add(addItem);
                }
            }


            //绑数量
            qtyEdit.setTag(childItem);
            // This setText fires afterTextChanged, which ignores unfocused fields and returns
            // early when the text equals checkQty, so rebinding does not loop.
            qtyEdit.setText(childItem.checkQty + "");
            //全选行光标移到末尾
            if (childItem.isAll) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            }
            //恢复之前获得焦点的输入框
            if (childItem != null && focusSkuid != null && ((focusSkuid.equals("-1") && childItem.isAll
                    && focusGroupIid != null && focusGroupIid.equals(getGroupIid(childItem))) || focusSkuid.equals(childItem.sku_id))) {
                qtyEdit.requestFocus();
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            }
            qtyEdit.setOnFocusChangeListener(focusChangeListener);
        }
    }

    public class GroupHolder extends BaseViewHolder {

        ProductModel mProductModel;
        private ImageView ivPic;
        private TextView tvName;
        private TextView tvDes;
        private TextView stockText;
        private TextView tvSelectedCount;
        private TextView tvSelectedAmount;
        public View line;
        public View arrowView;
        private SwipeMenuLayout menuLayout;
        public Button addChuBtn, removeBtn;
        public View contentView;


        /**
         * The click listeners read their GroupItem from view tags that bindView sets, so one
         * listener per holder serves whichever product is bound. The dialog invokes the handler
         * only when its callback reports type 1.
         */
        public GroupHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDes = (TextView) view.findViewById(R.id.tv_des);
            stockText = (TextView) view.findViewById(R.id.tv_stock);
            tvSelectedCount = (TextView) view.findViewById(R.id.tv_count_selected);
            tvSelectedAmount = (TextView) view.findViewById(R.id.tv_amount_selected);
            line = view.findViewById(R.id.line);
            arrowView = view.findViewById(R.id.iv_arrow);
            contentView = view.findViewById(R.id.layout_content);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupItem tag = (GroupItem) v.getTag();
                    if (tag != null && onItemClickListener != null) {
                        onItemClickListener.onItemClick(tag);
                    }
                }
            });
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupItem tag = (GroupItem) v.getTag();
                    if (onHandleGoodsListener != null) {
                        String msg = "确认要添加到橱窗内吗？";
                        if (!isAll) {
                            msg = "确认要从橱窗移除吗？";
                        }
                        new ConfirmDialog(context, new Callback() {
                            @Override
                            public void callback(int type) {
                                if (type == 1) {
                                    // The arrow uses the current mode: isAll gives 1 (add),
                                    // otherwise 2 (remove).
                                    onHandleGoodsListener.onHandleGoods(tag, isAll ? 1 : 2);
                                }
                            }
                        }).setContent(msg).show();
                    }
                }
            });
            menuLayout = (SwipeMenuLayout) view.findViewById(R.id.menuLayout);
            addChuBtn = (Button) view.findViewById(R.id.btn_add);
            removeBtn = (Button) view.findViewById(R.id.btn_remove);
            addChuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupItem tag = (GroupItem) v.getTag();
                    if (onHandleGoodsListener != null) {
                        String msg = "确认要添加到橱窗内吗？";
                        new ConfirmDialog(context, new Callback() {
                            @Override
                            public void callback(int type) {
                                if (type == 1) {
                                    onHandleGoodsListener.onHandleGoods(tag, 1);
                                    menuLayout.smoothClose();
                                }
                            }
                        }).setContent(msg).show();
                    }
                }
            });
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupItem tag = (GroupItem) v.getTag();
                    if (onHandleGoodsListener != null) {
                        String msg = "确认要从橱窗移除吗？";
                        new ConfirmDialog(context, new Callback() {
                            @Override
                            public void callback(int type) {
                                if (type == 1) {
                                    menuLayout.smoothClose();
                                    onHandleGoodsListener.onHandleGoods(tag, 2);
                                }
                            }
                        }).setContent(msg).show();
                    }
                }
            });
        }

        public void bindView(GroupItem groupItem) {

            final ProductModel data = (ProductModel) groupItem.getData();
            contentView.setTag(groupItem);
            mProductModel = data;

            ((BaseActivity) context).gotoShowImgActUrl(data.pic, ivPic);

            tvName.setText(data.name);
            tvDes.setText(data.i_id);

            String stockCount = data.qty;
            // Stock beyond ±999 is capped for display; for example "-1500" has absolute value
            // 1500, so it shows "-999+".
            if (Math.abs(StringUtil.toInt(stockCount)) > 999) {
                stockCount = "999+";
                if (data.qty.contains("-")) {
                    stockCount = "-999+";
                }
            }
            stockText.setText(context.getResources().getString(R.string.kucun) + ":" + stockCount);

            //全部商品时显示库存
            stockText.setVisibility(isAll ? View.VISIBLE : View.GONE);

            arrowView.setTag(groupItem);

            //更新商品列表选项已选总数
            int selectedTotalCount = 0;
            String selectedAmount = "0";
            if (allSelectedSkuModels != null) {
                for (SkuModel skuModel : allSelectedSkuModels) {
                    if (skuModel.i_id.equals(data.i_id)) {
                        selectedTotalCount += StringUtil.toInt(skuModel.checked_qty);
                        //参与计算的是已选sku的数量 X sku的售价
                        selectedAmount = CurrencyUtil.addBigDecimal(selectedAmount, CurrencyUtil.multiplyBigDecimal(skuModel.checked_qty, skuModel.sale_price));
                    }
                }
            }
            // This overwrites any checkQty that notifyParent computed from the child rows.
            groupItem.checkQty = selectedTotalCount;

            // Zero totals are shown in a dimmed color, non-zero ones highlighted.
            if (selectedTotalCount == 0) {
                tvSelectedCount.setTextColor(Color.parseColor("#BEBEBE"));
            } else {
                tvSelectedCount.setTextColor(Color.parseColor("#FF6400"));
            }
            if (StringUtil.toFloat(selectedAmount) == 0) {
                tvSelectedAmount.setTextColor(Color.parseColor("#BEBEBE"));
            } else {
                tvSelectedAmount.setTextColor(Color.parseColor("#FF6400"));
            }
            tvSelectedCount.setText(groupItem.checkQty + "");
            tvSelectedAmount.setText(CurrencyUtil.getCurrencyFormat(selectedAmount));

            if (groupItem.isExpanded()) {
                arrowView.setRotation(180);
            } else {
                arrowView.setRotation(0);
            }

            //是否显示加入橱窗移除橱窗按钮
            if (isAll) {
                addChuBtn.setVisibility(View.VISIBLE);
                addChuBtn.setTag(groupItem);
                removeBtn.setVisibility(View.GONE);
            } else {
                removeBtn.setTag(groupItem);
                addChuBtn.setVisibility(View.GONE);
                removeBtn.setVisibility(View.VISIBLE);
            }

            //选中商品高亮
            if (!StringUtil.isEmpty(selectedIId) && selectedIId.equals(data.i_id)) {
                contentView.setBackgroundResource(R.color.gray_bg);
            } else {
                contentView.setBackgroundResource(R.color.white);
            }
        }

    }

    /**
     * Returns null when the item has no parent position, which the focus-restore check treats as
     * no match.
     */
    private String getGroupIid(ChildItem childItem) {
        int index = getParentPosition(childItem);
        if (index < 0) {
            return null;
        }
        return ((ProductModel) ((GroupItem) getItem(index)).getData()).i_id;
    }

    /**
     * Keeps list membership in step with isChecked: checked items are added once, unchecked ones
     * are removed, and other cases change nothing.
     */
    private void addItemCache(ChildItem childItem) {
        if (selectedChildItem.contains(childItem)) {
            if (!childItem.isChecked) {
                selectedChildItem.remove(childItem);
            }
        } else {
            if (childItem.isChecked) {
                selectedChildItem.add(childItem);
            }
        }
    }

    /**
     * Applies the select-all row's state to every sibling; checkQty 0 leaves quantities alone
     * (checkbox toggle), any other value overwrites them. Only the children directly after the
     * product's position are refreshed, index + 1 onward.
     */
    private void rangeChange(ChildItem childItem, boolean isChecked, int checkQty) {
        int index = getParentPosition(childItem);
        GroupItem groupItem = (GroupItem) getItem(index);
        List<ChildItem> subItems = groupItem.getSubItems();
        for (ChildItem item : subItems) {
            item.isChecked = isChecked;
            if (!item.isAll) {
                if (checkQty != 0) {
                    item.checkQty = checkQty;
                }
                addItemCache(item);
            }
        }
        notifyItemRangeChanged(index + 1, subItems.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mybox) {
            CheckBox box = (CheckBox) v;
            ChildItem merchItemData = (ChildItem) box.getTag();
            merchItemData.isChecked = box.isChecked();//记录checkbox状态
            if (merchItemData.isAll) {
                this.rangeChange(merchItemData, box.isChecked(), 0);
            } else {
                this.addItemCache(merchItemData);
            }

        } else {
            EditText qtyEdit = (EditText) v.getTag();
            String qtyText = qtyEdit.getText().toString();
            // An empty field or a lone "-" counts as 0.
            if (qtyText.equals("") || qtyText.equals("-")) {
                qtyText = "0";
            }
            // Add mode: "1" with minus gives 0, which is rejected, so the field stays at 1.
            // Negative mode: "-3" with plus gives -2, which is kept, but "-1" with plus gives 0,
            // which is rejected.
            int count = Integer.valueOf(qtyText);
            if (id == R.id.btn_add) {
                count += 1;
                // Quantities are capped at 9999999.
                if (count > 9999999) return;
                if (!add && count >= 0) return;

            } else if (id == R.id.btn_del) {
                if (add) {
                    count -= 1;
                    if (count <= 0) return;
                } else {
                    count -= 1;
                }
            }
            // Any button change also checks the row, and a select-all row pushes the new count to
            // every sibling.
            qtyEdit.setText(count + "");
            ChildItem merchItemData = (ChildItem) qtyEdit.getTag();
            merchItemData.checkQty = count;
            merchItemData.isChecked = true;
            if (merchItemData.isAll) {
                this.rangeChange(merchItemData, true, count);
            } else {
                this.addItemCache(merchItemData);
            }
        }
        // A full refresh rebinds the group totals and restores focus; then the label is
        // recomputed.
        notifyDataSetChanged();
        setCountTextStr();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The watcher is not told which field changed, so the focused field in qtyEditArray is taken
     * as the source. Changes on unfocused fields only refresh the label.
     */
    @Override
    public void afterTextChanged(Editable s) {
        EditText itemQtyEdit = null;
        for (EditText qtyEdit : qtyEditArray) {
            if (qtyEdit.isFocused()) {
                itemQtyEdit = qtyEdit;
                break;
            }
        }
        if (itemQtyEdit != null) {
            ChildItem tag = (ChildItem) itemQtyEdit.getTag();
            String qtyText = itemQtyEdit.getText().toString();
            if (qtyText.equals("") || qtyText.equals("-")) {
                qtyText = "0";
            }
            // In negative mode, typing "5" is rewritten to "-5". That setText re-enters this
            // method, which then handles "-5", so this call stops here.
            if (!add && !qtyText.equals("0")) {
                if (!qtyText.contains("-")) {
                    itemQtyEdit.setText("-" + qtyText);
                    return;
                }
            }
            Integer count = Integer.valueOf(qtyText);
            // The rebind from notifyDataSetChanged sets the same text again; this equality check
            // ends that cycle.
            if (tag.checkQty == count) {
                return;
            }
            tag.checkQty = count;
            tag.isChecked = true;
            if (tag.isAll) {
                this.rangeChange(tag, true, count);
            } else {
                this.addItemCache(tag);
            }
            // Keeps the cursor at the end after the text is rewritten or rebound.
            itemQtyEdit.setSelection(itemQtyEdit.getText().toString().length());
            notifyDataSetChanged();
        }
        setCountTextStr();
    }


    /**
     * Recomputes the product's checkQty from its checked children that carry data, then refreshes
     * the product row.
     */
    private void notifyParent(ChildItem childItem) {
        int index = this.getParentPosition(childItem);
        GroupItem groupItem = (GroupItem) getData().get(index);
        List<ChildItem> subItems = groupItem.getSubItems();
        groupItem.checkQty = 0;
        for (ChildItem item : subItems) {
            if (item.isChecked && item.getData() != null) {

                groupItem.checkQty += item.checkQty;

            }
        }
        // RecyclerView throws IllegalStateException if notified while computing layout, so the
        // refresh is posted 200 ms later on the current thread's looper.
        boolean isComputingLayout = getRecyclerView().isComputingLayout();
        if (isComputingLayout) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(index);
                }
            }, 200);
        } else {
            notifyItemChanged(index);
        }
    }

    /**
     * The second argument is passed to notifyItemRangeChanged as an item count, and the same
     * deferral applies as in notifyParent.
     */
    private void notifyChange(final int start, final int end) {
        boolean isComputingLayout = getRecyclerView().isComputingLayout();
        if (isComputingLayout) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(start, end);
                }
            }, 200);
        } else {
            notifyItemRangeChanged(start, end);
        }
    }


    public List<ChildItem> getSelectedChildItems() {
        return selectedChildItem;
    }

    /**
     * Sums checkQty over the selected SKU rows; in negative mode the result is negative.
     */
    private int getSelectedCount() {
        int count = 0;
        for (ChildItem merchItemData : selectedChildItem) {
            count += merchItemData.checkQty;
        }
        return count;
    }

    private void setCountTextStr() {
        if (countText != null) {
            countText.setText("已选择 " + getSelectedCount() + " 件");
        }
    }
}
