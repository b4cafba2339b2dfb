/*
 * Binds a flat, expandable list of orders: group rows carry a ReturnListItemModel header and child
 * rows carry an ItemSkuModel line. convert dispatches on the view type to GroupHolder or
 * ChildHolder, and each holder reads the model stored in its item. The editStatu flag, set from
 * outside, switches every group header between its number text and a delete checkbox; clicking the
 * checkbox records the choice on the model and notifies the registered OnCheckQtyChangeListener. A
 * child row also looks up its parent group so that the group's last child can show the group's
 * amount and date.
 */
package com.tortarel.mobile.stalls.modules.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.ChildItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem;
import com.tortarel.mobile.stalls.modules.order.model.ItemSkuModel;
import com.tortarel.mobile.stalls.modules.order.model.ReturnListItemModel;

import java.util.List;

public class ExpandOrdersAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * View types used by convert; level 0 is a group header and level 1 a sku line.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    private Context context;
    /**
     * When true, group headers show the delete checkbox instead of the number text; it is read
     * only while binding.
     */
    private boolean editStatu;
    OnCheckQtyChangeListener onCheckQtyChangeListener;


    public ExpandOrdersAdapter(Context context) {
        // No data list is given here; the items are supplied later.
        super(null);
        this.context = context;
        // convert casts the view holder to the class registered for its type, so each type's
        // layout and holder class must stay paired as here.
        addItemType(TYPE_LEVEL_0, R.layout.item_order_header, GroupHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_order_sku, ChildHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Dispatch uses the holder's view type; an item whose type matches neither constant is
        // left unbound.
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


    public class ChildHolder extends BaseViewHolder {
        public TextView tvName;
        public TextView tvSku;
        public TextView tvType;
        public TextView tvCountPrice;
        public View footer;
        public View line;
        public ImageButton icon;
        public LinearLayout rootView;
        public TextView tvDate;
        public TextView tvAmount;
        public View msgLayout;

        public ChildHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_order_sku_name);
            tvSku = itemView.findViewById(R.id.item_order_sku_id);
            tvType = itemView.findViewById(R.id.item_order_sku_type);
            tvCountPrice = itemView.findViewById(R.id.item_order_sku_countAndPrice);
            footer = itemView.findViewById(R.id.item_order_sku_footer);
            line = itemView.findViewById(R.id.item_order_sku_line);
            icon = itemView.findViewById(R.id.icon);
            rootView = itemView.findViewById(R.id.root_view);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            msgLayout = itemView.findViewById(R.id.layout_data);
        }

        public void bindView(ChildItem groupItem) {
            // The child's data must be an ItemSkuModel or the cast fails.
            ItemSkuModel model = (ItemSkuModel) groupItem.getData();
            tvName.setText(model.name);
            tvSku.setText("SKU:" + model.sku_id);
            tvType.setText(context.getString(R.string.guige) + ":" + model.properties_value);
            tvCountPrice.setText("x" + model.qty + "  " + CurrencyUtil.getCurrencyFormat(model.price));
            String pic = model.pic;
            // The sku image is loaded only when the adapter's context is a BaseActivity; otherwise
            // the icon keeps whatever it showed before.
            if (mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).gotoShowImgActUrl(pic, icon);
            }
            // Hidden first so that a recycled row never keeps a summary from its earlier binding;
            // only the last child turns it back on.
            msgLayout.setVisibility(View.GONE);
            // The order summary is shown only under the last sku of its group
            try {
                // Any exception thrown in this lookup is caught below and ignored, so the summary
                // simply stays hidden.
                List<MultiItemEntity> data = getData();
                // Finds the group row that owns this child in the flat data; the last entry of
                // that group's sub items is the child that gets the summary.
                int index = getParentPosition(groupItem);
                GroupItem item = (GroupItem) data.get(index);
                List<ChildItem> subItems = item.getSubItems();
                ChildItem childItem = subItems.get(subItems.size() - 1);
                // Identity comparison: the summary appears only when this exact object is the
                // group's last sub item.
                if (childItem == groupItem) {
                    msgLayout.setVisibility(View.VISIBLE);
                    ReturnListItemModel pModel = (ReturnListItemModel) item.getData();
                    tvAmount.setText(pModel.amount);
                    // With an as_id the date shown is as_date, otherwise order_date, matching the
                    // header's choice between as_id and o_id.
                    if (!StringUtil.isEmpty(pModel.as_id)) {
                        tvDate.setText(pModel.as_date);
                    } else {
                        tvDate.setText(pModel.order_date);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public class GroupHolder extends BaseViewHolder {
        public TextView tvInfo;
        public TextView tvStatus;
        public TextView tvDrpName;
        public LinearLayout rootView;
        public CheckBox deleteCheckBox;

        public GroupHolder(View view) {
            super(view);
            tvInfo = view.findViewById(R.id.item_order_header_tv);
            tvStatus = view.findViewById(R.id.item_order_header_status);
            tvDrpName = view.findViewById(R.id.tv_drp_name);
            rootView = view.findViewById(R.id.root_view);
            deleteCheckBox = (CheckBox) view.findViewById(R.id.check_delete);
            // The listener reads the model from the checkbox tag that bindView sets, so a click
            // before any binding finds a null tag and is ignored.
            deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReturnListItemModel item = (ReturnListItemModel) v.getTag();
                    CheckBox box = (CheckBox) v;
                    if (item != null) {
                        // Stores the checked state on the model so it survives recycling; bindView
                        // restores it with setChecked and retags the box.
                        item.isDeleteChecked = box.isChecked();
                        if (onCheckQtyChangeListener != null) {
                            onCheckQtyChangeListener.onCheckQtyChange();
                        }
                    }
                }
            });
        }

        public void bindView(GroupItem groupItem) {
            ReturnListItemModel model = (ReturnListItemModel) groupItem.getData();
            // Headers with an as_id show it as the number; otherwise the order's o_id is shown
            // after a localized label.
            if (!StringUtil.isEmpty(model.as_id)) {
                tvInfo.setText("NO.:" + model.as_id);
                deleteCheckBox.setText("NO.:" + model.as_id);
            } else {
                tvInfo.setText(context.getString(R.string.dingdanhao) + ":" + model.o_id);
                deleteCheckBox.setText(context.getString(R.string.dingdanhao) + ":" + model.o_id);
            }
            tvDrpName.setText(model.drp_co_name);
            // Starts from the raw status_text, which is shown unchanged when it matches none of
            // the known values.
            String status = model.status_text;
            // A known status_text is swapped for its localized string resource; e.g. "已发货" becomes
            // R.string.yifahuo.
            if (!StringUtil.isEmpty(model.status_text)) {
                if (model.status_text.equalsIgnoreCase("待付款")) {
                    status = context.getString(R.string.daifukuan);
                } else if (model.status_text.equalsIgnoreCase("待审核")) {
                    status = context.getString(R.string.daishenhe);
                } else if (model.status_text.equalsIgnoreCase("财务审核")) {
                    status = context.getString(R.string.caiwushenhe);
                } else if (model.status_text.equalsIgnoreCase("发货中")) {
                    status = context.getString(R.string.fahuozhong);
                } else if (model.status_text.equalsIgnoreCase("已发货")) {
                    status = context.getString(R.string.yifahuo);
                } else if (model.status_text.equalsIgnoreCase("异常")) {
                    status = context.getString(R.string.yichang);
                } else if (model.status_text.equalsIgnoreCase("已取消")) {
                    status = context.getString(R.string.yiquxiao);
                } else if (model.status_text.equalsIgnoreCase("被合并")) {
                    status = context.getString(R.string.beihebing);
                } else if (model.status_text.equalsIgnoreCase("被拆分")) {
                    status = context.getString(R.string.beichaifen);
                } else if (model.status_text.equalsIgnoreCase("等供销商|外仓发货")) {
                    status = context.getString(R.string.denggongxiaoshangwaicangfahuo);
                } else if (model.status_text.equalsIgnoreCase("已确认")) {
                    status = context.getString(R.string.yiqueren);
                }
            } else if (!StringUtil.isEmpty(model.status)) {
                if (model.status.equalsIgnoreCase("sent")) {
                    status = "已发货";
                } else if (model.status.equalsIgnoreCase("waitconfirm")) {
                    status = "待审核";
                } else if (model.status.equalsIgnoreCase("confirm")) {
                    status = "已确认";
                } else if (model.status.equalsIgnoreCase("delivering")) {
                    status = "发货中";
                } else if (model.status.equalsIgnoreCase("cancelled")) {
                    status = "已取消";
                } else if (model.status.equalsIgnoreCase("waitpay")) {
                    status = "待付款";
                }
            }
            tvStatus.setText(status);
            tvInfo.setVisibility(editStatu ? View.GONE : View.VISIBLE);
            deleteCheckBox.setVisibility(editStatu ? View.VISIBLE : View.GONE);
            deleteCheckBox.setChecked(model.isDeleteChecked);
            deleteCheckBox.setTag(model);
        }
    }

    /**
     * Affects only rows bound afterwards, so the caller must refresh the adapter for visible
     * headers to switch.
     */
    public void setEditStatu(boolean editStatu) {
        this.editStatu = editStatu;
    }

    public void setOnCheckQtyChangeListener(OnCheckQtyChangeListener onCheckQtyChangeListener) {
        this.onCheckQtyChangeListener = onCheckQtyChangeListener;
    }

    /**
     * Called after a group's delete checkbox is clicked and its model updated; it carries no data,
     * since the new state is already in the models' isDeleteChecked.
     */
    public interface OnCheckQtyChangeListener {
        void onCheckQtyChange();
    }
}
