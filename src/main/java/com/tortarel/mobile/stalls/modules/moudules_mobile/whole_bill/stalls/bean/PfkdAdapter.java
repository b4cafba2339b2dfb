/*
 * Shows products in a swipeable list where each row has an image, name, code and, in the "all"
 * mode, a stock figure, plus one swipe action chosen by that mode. convert passes each item to
 * GroupHolder.bindView, which reads the adapter-level isAll and selectedIId, so changing either
 * only shows after the rows are bound again. Tapping a row's content goes to OnItemClickListener.
 * Each swipe button opens a confirmation dialog and, once confirmed, reports the product to
 * OnHandleGoodsListener with 1 for add or 2 for remove. Every click handler gets its product from
 * the clicked view's tag, which bindView sets.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.view.SwipeMenuLayout;

import customview.ConfirmDialog;

import feature.Callback;

public class PfkdAdapter extends BaseQuickAdapter<ProductModel, PfkdAdapter.GroupHolder> {
    public boolean add = true;
    /**
     * Picks the row mode: true shows the stock text and the add button, false hides stock and
     * shows the remove button; it is read at bind time.
     */
    private boolean isAll;
    Context context;
    /**
     * While null, taps on a row's content are ignored.
     */
    OnItemClickListener onItemClickListener;
    // 商品item上一次包孕的view
    private View lastFoucusView;
    /**
     * 标记被选中的商品
     * 点进查看规格时会重新走该方法
     * 用该值控制item的背景色
     */
    private String selectedIId;

    /**
     * Only stores the flag; rows already on screen keep their look until they are rebound.
     */
    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    public PfkdAdapter(Context context) {
        // Every item uses this one row layout, and the context must be a BaseActivity because
        // bindView casts it to load images.
        super(R.layout.item_product_pfkd_list_1105);
        this.context = context;
    }

    @Override
    protected void convert(GroupHolder helper, ProductModel item) {
        helper.bindView(item);
    }

    /**
     * The adapter only stores and returns this view and never uses it itself.
     */
    public View getLastFoucusView() {
        return lastFoucusView;
    }

    public void setLastFoucusView(View lastFoucusView) {
        this.lastFoucusView = lastFoucusView;
    }

    /**
     * 标记被选中的商品
     *
     * @param selectedIId
     */
    public void setSelectedIId(String selectedIId) {
        // bindView compares it with each row's i_id; null or empty clears the highlight on the
        // next bind.
        this.selectedIId = selectedIId;
    }


    /**
     * Finds the row views once and registers click listeners that read the current product from
     * view tags, so a recycled holder serves a new product without registering again.
     */
    public class GroupHolder extends BaseViewHolder {
        private ImageView ivPic;
        private TextView tvName;
        private TextView stockText;
        public View contentView;
        private SwipeMenuLayout menuLayout;
        public Button addChuBtn;
        public Button removeBtn;
        public View line;
        private TextView tvDes;
        ProductModel mProductModel;

        public GroupHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDes = (TextView) view.findViewById(R.id.tv_des);
            stockText = (TextView) view.findViewById(R.id.tv_stock);
            line = view.findViewById(R.id.line);

            contentView = view.findViewById(R.id.layout_content);
            if (contentView != null) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product comes from the tag set in bindView, not from a value
                        // captured here, because the holder is reused for other rows.
                        ProductModel groupItem = (ProductModel) v.getTag();
                        if (groupItem != null && onItemClickListener != null) {
                            onItemClickListener.onItemClick(contentView, groupItem);
                        }
                    }
                });
            }
            menuLayout = (SwipeMenuLayout) view.findViewById(R.id.menuLayout);
            addChuBtn = (Button) view.findViewById(R.id.btn_add);
            removeBtn = (Button) view.findViewById(R.id.btn_remove);
            if (addChuBtn != null) {
                addChuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Captured as final so the dialog callback, which runs later, acts on the
                        // product whose button was pressed.
                        final ProductModel tag = (ProductModel) v.getTag();
                        if (onHandleGoodsListener != null) {
                            String content = "确认要添加到橱窗内吗？";
                            new ConfirmDialog(context, new Callback() {
                                @Override
                                public void callback(int result) {
                                    // Only result 1 counts as confirmed; any other result leaves
                                    // the menu open and notifies no one.
                                    if (result == 1) {
                                        onHandleGoodsListener.onHandleGoods(tag, 1);
                                        menuLayout.smoothClose();
                                    }
                                }
                            }).setContent(content).show();
                        }
                    }
                });

                removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final ProductModel tag = (ProductModel) v.getTag();
                        if (onHandleGoodsListener != null) {
                            String content = "确认要从橱窗移除吗？";
                            new ConfirmDialog(context, new Callback() {
                                @Override
                                public void callback(int result) {
                                    if (result == 1) {
                                        menuLayout.smoothClose();
                                        onHandleGoodsListener.onHandleGoods(tag, 2);
                                    }
                                }
                            }).setContent(content).show();
                        }
                    }
                });
            }
        }

        /**
         * Fills the row from the model, tags the content view and the visible button with it, and
         * sets the background from selectedIId.
         */
        public void bindView(final ProductModel model) {
            contentView.setTag(model);
            mProductModel = model;
            ((BaseActivity) context).gotoShowImgActUrl(model.pic, ivPic);
            tvName.setText(model.name);
            tvDes.setText(model.i_id);
            String stockstr = model.qty;
            // Stock text is capped: qty "1500" gives 1500 > 999 and shows "999+", and "-1500"
            // shows "-999+"; values within ±999 are shown as stored.
            if (Math.abs(StringUtil.toInt(stockstr)) > 999) {
                stockstr = "999+";
                if (model.qty.contains("-"))
                    stockstr = "-999+";
            }
            stockText.setText(context.getResources().getString(R.string.kucun) + ":" + stockstr);
            stockText.setVisibility(isAll ? View.VISIBLE : View.GONE);
            // Only the visible button gets the model as its tag, so the action reported always
            // matches the mode.
            if (isAll) {
                addChuBtn.setVisibility(View.VISIBLE);
                addChuBtn.setTag(model);
                removeBtn.setVisibility(View.GONE);
            } else {
                removeBtn.setTag(model);
                addChuBtn.setVisibility(View.GONE);
                removeBtn.setVisibility(View.VISIBLE);
            }

            // White is set explicitly in the else branch because a recycled holder would otherwise
            // keep the gray of the row it showed before.
            if (!StringUtil.isEmpty(selectedIId) && selectedIId.equals(model.i_id)) {
                contentView.setBackgroundResource(R.color.gray_bg);
            } else {
                contentView.setBackgroundResource(R.color.white);
            }

        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, ProductModel model);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * While null, neither swipe button opens its confirmation dialog.
     */
    OnHandleGoodsListener onHandleGoodsListener;

    public void setOnHandleGoodListener(OnHandleGoodsListener onHandleGoodsListener) {
        this.onHandleGoodsListener = onHandleGoodsListener;
    }

    public interface OnHandleGoodsListener {
        /**
         * add is 1 from the add button and 2 from the remove button.
         */
        void onHandleGoods(ProductModel tag, int add);
    }

}
