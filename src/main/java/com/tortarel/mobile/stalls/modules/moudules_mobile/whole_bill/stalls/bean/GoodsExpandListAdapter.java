/*
 * Drives a two-level RecyclerView in which product rows (GroupItem) expand into SKU rows
 * (ChildItem); the user ticks SKUs and sets their quantities. The adapter is itself the click
 * listener and text watcher for every child row. onClick handles the checkbox and the +/- buttons,
 * and afterTextChanged handles typed quantities in whichever tracked EditText has focus. Both
 * update the ChildItem and keep selectedChildItem in step through addItemCache. A select-all row
 * spreads its change through rangeChange. Both paths then recompute the parent total in
 * notifyParent and refresh countText. The bind code reads selectedChildItem back, so selections
 * survive rows being rebuilt.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.Versions;

//多状态扩展列表
public class GoodsExpandListAdapter extends
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements
        View.OnClickListener, TextWatcher {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    Context context;
    /**
     * This is read only in the GroupHolder constructor, so it must be set before group rows are
     * created to have any effect.
     */
    private boolean fromPurchase = false;
    /**
     * Selection cache. Entries are added and dropped only through addItemCache and the swap in
     * ChildHolder.bindView, so it never holds a select-all row.
     */
    private ArrayList<ChildItem> selectedChildItem = new ArrayList<>();
    /**
     * Every quantity field a ChildHolder has created. The shared TextWatcher is not told which
     * field changed, so afterTextChanged searches this list for the focused one.
     */
    private ArrayList<EditText> qtyEditArray = new ArrayList<>();
    /**
     * This is optional; while it is null, setCountTextStr does nothing.
     */
    private TextView countText;

    public GoodsExpandListAdapter(Context context) {
        // The adapter starts with no data; groups and children are supplied later.
        super(null);
        this.context = context;
        addItemType(TYPE_LEVEL_0, R.layout.item_product_list, GroupHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_child_goods, ChildHolder.class);
    }

    public void setFromPurchase(boolean fromPurchase) {
        this.fromPurchase = fromPurchase;
    }

    public void setCountText(TextView countText) {
        this.countText = countText;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                GroupHolder groupHolder = (GroupHolder) helper;
                groupHolder.bindView((GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                ChildHolder childHolder = (ChildHolder) helper;
                childHolder.bindView((ChildItem) item);
                break;
        }
    }

    /**
     * This keeps the cache free of duplicates. A cached item that is now unchecked is removed, an
     * uncached checked item is added, and every other case is left alone.
     */
    private void addItemCache(ChildItem childItem) {
        if (selectedChildItem.contains(childItem)) {
            if (!childItem.isChecked) {//去掉缓存
                selectedChildItem.remove(childItem);
            }
        } else if (childItem.isChecked) {//添加缓存
            selectedChildItem.add(childItem);
        }
    }

    @Override
    public void onClick(View view) {
        EditText qtyEdit;
        String qtyStr;
        int qty;
        ChildItem childItem;
        int id = view.getId();
        // This is the checkbox path; the checkbox's tag is the ChildItem that ChildHolder.bindView
        // set.
        if (id == R.id.mybox) {
            CheckBox box = (CheckBox) view;
            childItem = (ChildItem) box.getTag();
            childItem.isChecked = box.isChecked();
            if (childItem.isAll) {
                // -1 tells rangeChange to leave each sibling's quantity as it is, because it
                // copies qty only when it is positive.
                rangeChange(childItem, box.isChecked(), -1);
            } else {
                addItemCache(childItem);
            }
        } else {
            // This is the +/- path. Each button's tag is the row's EditText, and that field's tag
            // is the ChildItem.
            qtyEdit = (EditText) view.getTag();
            qtyStr = qtyEdit.getText().toString();
            // Empty text counts as 0. Non-numeric or oversized text makes Integer.valueOf throw,
            // and nothing here catches it.
            if (qtyStr.equals("")) qtyStr = "0";
            qty = Integer.valueOf(qtyStr);
            if (id == R.id.btn_add) {
                qty++;
            } else if (id == R.id.btn_del) {
                qty--;
                // Minus stops at 1. For example, "1" becomes 0 and returns here, so the field, the
                // item, the parent total and the summary all stay unchanged.
                if (qty <= 0) return;
            }
            qtyEdit.setText("" + qty);
            childItem = (ChildItem) qtyEdit.getTag();
            childItem.checkQty = qty;
            // Any +/- press also marks the row as selected, even if its box was unticked.
            childItem.isChecked = true;
            if (childItem.isAll) {
                rangeChange(childItem, true, qty);
            } else {
                addItemCache(childItem);
            }
        }
        notifyParent(childItem);
        setCountTextStr();
    }

    /**
     * This applies the select-all row's state to every sibling in the same group, including the
     * select-all row itself. It copies the quantity only when qty > 0, and it caches only the real
     * SKU rows. It then redraws the subItems.size() rows directly below the group. For example, a
     * group at position 3 with 4 children refreshes rows 4 to 7, which assumes the group is
     * expanded.
     */
    private void rangeChange(ChildItem childItem, boolean checked, int qty) {
        int parentPosition = getParentPosition(childItem);
        GroupItem groupItem = (GroupItem) getItem(parentPosition);
        List<ChildItem> subItems = groupItem.getSubItems();
        for (ChildItem item : subItems) {
            item.isChecked = checked;
            if (item.isAll) continue;
            if (qty > 0) item.checkQty = qty;
            addItemCache(item);
        }
        notifyChange(parentPosition + 1, subItems.size());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Typing fires this watcher for the focused field, so the focused field is taken to be the
        // one being edited.
        EditText curQtyEdit = null;
        for (EditText qtyEdit : qtyEditArray) {
            if (qtyEdit.isFocused()) {
                curQtyEdit = qtyEdit;
                break;
            }
        }
        if (curQtyEdit != null) {
            ChildItem childItem = (ChildItem) curQtyEdit.getTag();
            String s = curQtyEdit.getText().toString();
            if (s.equals("")) s = "0";
            // Non-numeric or out-of-range text, such as "99999999999", makes Integer.valueOf throw
            // here.
            childItem.checkQty = Integer.valueOf(s);
            // This moves the cursor to the end of the text.
            curQtyEdit.setSelection(curQtyEdit.getText().toString().length());
            notifyParent(childItem);
            if (childItem.isAll) {
                // Typing 0 on the select-all row still ticks every sibling, but it leaves their
                // quantities alone because rangeChange copies only positive values.
                rangeChange(childItem, true, Integer.valueOf(s));
            } else {
                addItemCache(childItem);
            }
        }
        // The summary is refreshed even when no field has focus, for example when bindView sets
        // the text in code.
        setCountTextStr();
    }

    //通知父适配器更改数量
    private void notifyParent(ChildItem childItem) {
        // The group total is rebuilt from scratch, not adjusted. Checked children with data are
        // summed and unchecked ones are skipped. For example, checked 2 and 3 plus an unchecked 5
        // gives 5.
        int parentPosition = getParentPosition(childItem);
        if (parentPosition >= 0) {
            GroupItem parentItem = (GroupItem) getData().get(parentPosition);
            List<ChildItem> subItems = parentItem.getSubItems();
            parentItem.checkQty = 0;
            for (ChildItem item : subItems) {
                if (item.isChecked && item.getData() != null) {
                    parentItem.checkQty += item.checkQty;
                }
            }
            //在scroll中不允许更新（报错）
            boolean computingLayout = getRecyclerView().isComputingLayout();
            if (computingLayout) {
                // The deferred update runs once on the current thread's looper after 200 ms, with
                // no second check of the layout state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(parentPosition);
                    }
                }, 200);
            } else {
                notifyItemChanged(parentPosition);
            }
        }
    }

    //刷新子项目[is_all]的显示
    private void notifyChange(final int start, final int count) {
        //在scroll中不允许更新（报错）
        boolean computingLayout = getRecyclerView().isComputingLayout();
        if (computingLayout) {
            // This uses the same single 200 ms deferral as notifyParent when the RecyclerView is
            // mid-layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(start, count);
                }
            }, 200);
        } else {
            notifyItemRangeChanged(start, count);
        }
    }

    //已选择条数
    public List<ChildItem> getSelectedChildItems() {
        return selectedChildItem;
    }

    /**
     * This sums quantities rather than counting rows; for example, two cached SKUs with 2 and 3
     * give 5.
     */
    private int getSelectedCount() {
        int count = 0;
        for (ChildItem item : selectedChildItem) {
            count += item.checkQty;
        }
        return count;
    }

    private void setCountTextStr() {
        // The summary text is two string resources placed around the summed quantity.
        if (countText != null)
            countText.setText(context.getString(R.string.yixuanze) + " " + getSelectedCount() + " " + context.getString(R.string.jian));
    }

    /**
     * 商品信息适配器
     */
    public class GroupHolder extends BaseViewHolder {

        ProductModel mProductModel;

        private ImageView ivPic;

        private TextView tvName;

        private TextView tvDes;

        private TextView tvType;

        private TextView tvNum;

        private TextView tvSelectedCount;

        public View arrowView;

        public View line;

        private View upToDoucangBtn;


        public GroupHolder(View view) {
            super(view);
            ivPic = view.findViewById(R.id.iv_pic);
            tvName = view.findViewById(R.id.tv_name);
            tvDes = view.findViewById(R.id.tv_des);
            tvType = view.findViewById(R.id.tv_type);
            tvNum = view.findViewById(R.id.tv_num);
            tvSelectedCount = view.findViewById(R.id.tv_count_selected);
            line = view.findViewById(R.id.line);
            arrowView = view.findViewById(R.id.iv_arrow);
            upToDoucangBtn = view.findViewById(R.id.layout_up_to_doucang);

            // In purchase mode the selected-count text and the expand arrow are shown, and the
            // doucang button is hidden.
            if (fromPurchase){
                tvSelectedCount.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.VISIBLE);
                upToDoucangBtn.setVisibility(View.GONE);
            }

            // Outside the Chinese version the button is hidden whatever the mode.
            if (!Versions.isChineseVersion()){
                upToDoucangBtn.setVisibility(View.GONE);
            }

            // A single listener serves whichever product this holder currently shows, because it
            // reads the product i_id from the button tag that bindView sets.
            upToDoucangBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUpToDoucangClickListener != null) {
                        String i_id = (String) v.getTag();
                        onUpToDoucangClickListener.onUpToDoucang(i_id);
                    }
                }
            });
        }

        public void bindView(GroupItem groupItem) {
            ProductModel model = (ProductModel) groupItem.getData();
            mProductModel = model;
            ((BaseActivity) context).gotoShowImgActUrl(model.pic, ivPic);
            tvName.setText(model.name);
            tvDes.setText(model.i_id);
            tvType.setText(model.category);
            // A missing product quantity is shown as "0".
            tvNum.setText(model.qty == null ? "0" : model.qty);
            upToDoucangBtn.setTag(model.i_id);

            // The group total is taken again from the cache, summing checked cached SKUs whose
            // i_id matches this product. It is written back only when it is positive, so a zero
            // keeps the value that notifyParent stored. For example, cached X/2 and X/3 show 5.
            int qty = 0;
            for (ChildItem item : selectedChildItem) {
                if (item.i_id.equals(model.i_id) && item.isChecked)
                    qty += item.checkQty;
            }
            if (qty > 0) groupItem.checkQty = qty;
            tvSelectedCount.setText("已选择" + groupItem.checkQty + "件");

            // The row at adapter position 0 has no divider line.
            if (getAdapterPosition() == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            // The arrow is rotated 180 degrees while the group is expanded.
            if (groupItem.isExpanded()) {
                arrowView.setRotation(180f);
            } else {
                arrowView.setRotation(0f);
            }
        }
    }

    /**
     * 商品SKU适配器
     */
    public class ChildHolder extends BaseViewHolder {

        public CheckBox box;
        public EditText qtyEdit;
        public View addBtn;
        public View delBtn;

        /**
         * Each child row registers the adapter as its checkbox, button and text listener. Its
         * EditText is added to qtyEditArray only once, so afterTextChanged can find it later.
         */
        public ChildHolder(View view) {
            super(view);
            box = view.findViewById(R.id.mybox);
            ViewUtil.setLeftBtnImg(box, 18);
            box.setOnClickListener(GoodsExpandListAdapter.this);

            qtyEdit = view.findViewById(R.id.edit_qty);
            qtyEdit.addTextChangedListener(GoodsExpandListAdapter.this);
            if (!qtyEditArray.contains(qtyEdit))
                qtyEditArray.add(qtyEdit);

            addBtn = view.findViewById(R.id.btn_add);
            delBtn = view.findViewById(R.id.btn_del);

            addBtn.setTag(qtyEdit);
            delBtn.setTag(qtyEdit);
            addBtn.setOnClickListener(GoodsExpandListAdapter.this);
            delBtn.setOnClickListener(GoodsExpandListAdapter.this);
        }

        public void bindView(ChildItem childItem) {
            // setChecked does not trigger the OnClickListener, so binding the row does not feed
            // back into onClick.
            box.setTag(childItem);
            box.setChecked(childItem.isChecked);
            if (childItem.isAll) {
                box.setText(context.getString(R.string.quanxuan));
                // A ticked select-all row with no quantity of its own takes its group's total.
                if (childItem.checkQty == 0 && childItem.isChecked) {
                    int parentPosition = getParentPosition(childItem);
                    GroupItem item = (GroupItem) getItem(parentPosition);
                    childItem.checkQty = item.checkQty;
                }
            } else {
                SkuModel model = (SkuModel) childItem.getData();
                box.setText(model.properties_value + "；" + context.getString(R.string.kucun) + "：  " + model.qty);
                // The SKU ids are copied onto the item here, and both cache matching and the group
                // total rely on them.
                childItem.sku_id = model.sku_id;
                childItem.i_id = model.i_id;

                //数据回显
                ChildItem removeCacheItem = null;
                ChildItem addCacheItem = null;
                // Echo-back of the selection. When a checked cached item has the same sku_id but
                // is a different object, such as after the group's children are rebuilt, its
                // quantity and checked state move to this row's item. For example, a cached SKU
                // with quantity 4 makes the new row appear ticked with 4.
                for (ChildItem item : selectedChildItem) {
                    if (item.isChecked && item.sku_id.equals(childItem.sku_id) && item != childItem) {
                        childItem.checkQty = item.checkQty;
                        childItem.isChecked = true;
                        removeCacheItem = item;
                        addCacheItem = childItem;
                        //数据变化，更新checkbox
                        box.setChecked(childItem.isChecked);
                    }
                }
                //刷新缓存
                if (removeCacheItem != null) {
                    // The swap happens after the loop, because changing the list while iterating
                    // it would throw ConcurrentModificationException. Later edits then reach the
                    // item that is on screen.
                    selectedChildItem.remove(removeCacheItem);
                    selectedChildItem.add(addCacheItem);
                }
            }

            // The tag is set before the text changes, so the watcher that fires from setText reads
            // this row's item.
            qtyEdit.setTag(childItem);
            // Writing only when the text differs avoids resetting the cursor and firing the
            // watcher while the user types; for example, typed "12" with checkQty 12 is left
            // untouched.
            if (!qtyEdit.getText().toString().equals("" + childItem.checkQty))
                qtyEdit.setText("" + childItem.checkQty);
        }
    }

    /**
     * This is optional; while it is null, taps on the doucang button do nothing.
     */
    OnUpToDoucangClickListener onUpToDoucangClickListener;

    public void setOnUpToDoucangClickListener(OnUpToDoucangClickListener onUpToDoucangClickListener) {
        this.onUpToDoucangClickListener = onUpToDoucangClickListener;
    }

    /**
     * The callback receives the i_id of the product whose button was tapped.
     */
    public interface OnUpToDoucangClickListener {
        void onUpToDoucang(String iId);
    }

}
