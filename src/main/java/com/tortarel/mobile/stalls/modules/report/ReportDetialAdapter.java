/*
 * Renders a two-level report detail list in which group rows show one ReturnListItemModel and
 * child rows show one ItemSkuModel line. The constructor maps each level to its own layout and
 * holder class, and convert sends every row to the matching holder's bindView. The holders are
 * inner classes, so they read the adapter's data list and context directly. Group rows show a
 * date, the summed quantity and the amount. The first child under each group also shows a header
 * with that group's amount and its document number.
 */
package com.tortarel.mobile.stalls.modules.report;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.ChildItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem;
import com.tortarel.mobile.stalls.modules.order.model.ItemSkuModel;
import com.tortarel.mobile.stalls.modules.order.model.ReturnListItemModel;

import java.util.ArrayList;
import java.util.List;

public class ReportDetialAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Item type for group rows: items reporting this type must be GroupItem instances, or the cast
     * in convert fails.
     */
    public static final int TYPE_LEVEL_0 = 0;

    /**
     * Item type for child rows: items reporting this type must be ChildItem instances.
     */
    public static final int TYPE_LEVEL_1 = 1;

    private Context context;

    public ReportDetialAdapter(Context context) {
        super(null);
        this.context = context;
        // Each level's holder class is registered here, which is what makes the casts to
        // GroupHolder and ChildHolder in convert valid.
        addItemType(TYPE_LEVEL_0, R.layout.item_report_detial, GroupHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_report_detial_2, ChildHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The type comes from the registered item types; any other value falls through the switch
        // and binds nothing.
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

    public class GroupHolder extends BaseViewHolder {

        public View layout;
        public TextView dateText;
        public TextView countText;
        public TextView amountText;
        public View roomView;
        public ImageView rightBtnImg;

        public GroupHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            roomView = itemView.findViewById(R.id.view_room);
            layout = itemView.findViewById(R.id.layout);
            rightBtnImg = (ImageView) itemView.findViewById(R.id.btn_right);
        }

        public void bindView(GroupItem item) {
            // The adapter position includes header rows, so the header count is subtracted to get
            // the index in the data list. Example: with 1 header and 5 data rows, position 5 gives
            // 5 - 1 = 4, which equals 5 - 1, so this is the last row. It is true only when this
            // group is the final entry of the data, not merely the last group.
            boolean isEndPosition = getAdapterPosition() - getHeaderLayoutCount() == getData().size() - 1;
            roomView.setVisibility(isEndPosition ? View.VISIBLE : View.GONE);
            // Both visibility and background are set on every bind, because recycled views would
            // otherwise keep the rounded last-row look.
            layout.setBackgroundResource( isEndPosition ? R.drawable.shape_bottomroundconer_whitebg_8px : R.color.white);

            ReturnListItemModel model = (ReturnListItemModel) item.getData();

            // order_date is used when it is non-empty, otherwise as_date. Only the text before the
            // first space is kept, which drops any time part.
            String date = !StringUtil.isEmpty(model.order_date) ? model.order_date : model.as_date;
            if (date.contains(" ")) {
                date = date.split(" ")[0];
            }
            dateText.setText(date);

            // Total quantity is the sum of every SKU's qty parsed by StringUtil.toInt, so
            // quantities of "2" and "3" show 5. An empty item list shows 0.
            ArrayList<ItemSkuModel> items = model.items;
            int qty = 0;
            for (ItemSkuModel itemModel : items) {
                qty += StringUtil.toInt(itemModel.qty);
            }
            countText.setText(qty + "");
            amountText.setText(CurrencyUtil.getCurrencyFormat(model.amount));

        }
    }

    public class ChildHolder extends BaseViewHolder {

        public TextView goodsNameText;
        public TextView kuanText;
        public TextView skuText;
        public TextView specText;
        public TextView priceText;
        public ImageView goodsImg;
        public View topLayout;

        public TextView amountAllText;
        public TextView orderNumText;


        public ChildHolder(View itemView) {
            super(itemView);
            amountAllText = (TextView) itemView.findViewById(R.id.tv_amount_all);
            orderNumText = (TextView) itemView.findViewById(R.id.tv_order_num);
            goodsNameText = (TextView) itemView.findViewById(R.id.tv_name);
            kuanText = (TextView) itemView.findViewById(R.id.tv_kuan);
            skuText = (TextView) itemView.findViewById(R.id.tv_sku);
            specText = (TextView) itemView.findViewById(R.id.tv_spec);
            priceText = (TextView) itemView.findViewById(R.id.tv_amount);
            goodsImg = (ImageView) itemView.findViewById(R.id.iv_goods);
            topLayout = itemView.findViewById(R.id.layout_top);
        }

        public void bindView(ChildItem childItem) {
            ItemSkuModel model = (ItemSkuModel) childItem.getData();
            goodsNameText.setText(model.name);
            kuanText.setText("款号:" + model.u_i_id);
            skuText.setText("编号:" + model.sku_id);
            specText.setText("规格:" + model.properties_value);
            // Shows the formatted unit price followed by " X " and the raw qty string.
            priceText.setText(CurrencyUtil.getCurrencyFormat(model.price) + " X " + model.qty);
            ImageLoaderManager.loadImage(context, model.pic, goodsImg);

            // The header block belongs to the group, so it is shown only once per group, above its
            // first child.
            GroupItem parent = (GroupItem) childItem.getParent();
            if (null != parent) {
                List<ChildItem> subItems = parent.getSubItems();
                // The first child is matched by reference (==), not by equals. Every later child
                // hides the header so that recycled views don't repeat it.
                if (null != subItems && subItems.size() > 0 && subItems.get(0) == childItem) {
                    topLayout.setVisibility(View.VISIBLE);
                    ReturnListItemModel groupModel = (ReturnListItemModel) parent.getData();
                    if (null != groupModel) {
                        amountAllText.setText(CurrencyUtil.getCurrencyFormat(groupModel.amount));
                        // A non-empty as_id is labelled as the return number; otherwise o_id is
                        // labelled as the order number.
                        if (!StringUtil.isEmpty(groupModel.as_id)) {
                            orderNumText.setText("退货单号：" + groupModel.as_id);
                        } else {
                            orderNumText.setText("订单号：" + groupModel.o_id);
                        }
                    }
                } else {
                    topLayout.setVisibility(View.GONE);
                }
            }
        }
    }

}
