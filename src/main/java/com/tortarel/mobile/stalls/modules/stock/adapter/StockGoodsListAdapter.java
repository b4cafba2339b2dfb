/*
 * Displays a read-only list of SKUs, one SkuModel per item_stock_goods_list row. Each Holder finds
 * its views once. On each bind it loads the product image through ImageLoaderManager, then fills
 * the name, properties, style number with the kuanhao prefix, SKU id and quantity. The stored
 * context is needed both for image loading and for the string resource.
 */
package com.tortarel.mobile.stalls.modules.stock.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;

public class StockGoodsListAdapter extends BaseQuickAdapter<SkuModel, StockGoodsListAdapter.Holder> {

    /**
     * Set in the constructor and used by every bind, for both the image loader and getString.
     */
    private Context context;

    public StockGoodsListAdapter(Context context) {
        super(R.layout.item_stock_goods_list);
        this.context = context;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {

        public ImageView ivGoods;
        public ImageView ivDelete;
        public TextView tvName;
        public TextView tvSpec;
        public TextView tvIId;
        public TextView tvSku;
        public TextView tvStock;

        public Holder(View view) {
            super(view);
            ivGoods = (ImageView) view.findViewById(R.id.iv_goods);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSpec = (TextView) view.findViewById(R.id.tv_spec);
            tvIId = (TextView) view.findViewById(R.id.tv_i_id);
            tvSku = (TextView) view.findViewById(R.id.tv_sku);
            tvStock = (TextView) view.findViewById(R.id.tv_stock);
        }

        /**
         * Unlike RukuDetailAdapter, the style-number line always gets its prefix, even when i_id
         * is empty.
         */
        public void bindView(SkuModel item) {
            //商品图片
            ImageLoaderManager.loadImage(context, item.pic, ivGoods);
            //商品名称
            tvName.setText(item.name);

            tvSpec.setText(item.properties_value);

            tvIId.setText(context.getString(R.string.kuanhao) + "  " + item.i_id);
            tvSku.setText("SKU  " + item.sku_id);

            // The stock column shows qty exactly as given, with no formatting or default for an
            // empty value.
            tvStock.setText(item.qty);
        }
    }

}
