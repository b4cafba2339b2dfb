/*
 * Adapts a list of product beans to rows of the product list, using a view holder cached in each
 * row's tag. The activity passes in the same list it fills from server responses and calls
 * changeListData after each change. Each row's picture is loaded through the hosting activity.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.purchase.bean.SkuListResponsedBean;

import java.util.ArrayList;

public class SkuListAdapter extends BaseAdapter {

    private ArrayList<SkuListResponsedBean> mMenuList;
    private LayoutInflater inflater;
    private boolean isCommonSku = true;
    /**
     * The context passed in must be a BaseActivity, because the constructor casts it and uses it
     * for the inflater and for image loading.
     */
    private BaseActivity mContext;

    public SkuListAdapter(Context context, ArrayList<SkuListResponsedBean> mMenuList) {
        this.mContext = (BaseActivity) context;
        this.mMenuList = mMenuList;
        notifyDataSetChanged();
        this.inflater = mContext.getLayoutInflater();
    }

    public void setCommonSku(boolean isCommonSku) {
        this.isCommonSku = isCommonSku;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return mMenuList == null || mMenuList.size() <= 0 ? 0 : mMenuList
                .size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuList == null || mMenuList.size() <= 0 ? null : mMenuList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The activity passes its own list instance back in, so this mostly triggers a redraw.
     */
    public void changeListData(ArrayList<SkuListResponsedBean> mJson) {
        this.mMenuList = mJson;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SkuListResponsedBean mJson = mMenuList.get(position);
        HoldView mHoldView = null;
        // Replaces one status text with another on the bean itself. The change therefore stays in
        // the shared list, and the check fails on later binds.
        if (mJson.enabled_name.equals("未启用")) {
            mJson.enabled_name = "备用";
        }
        // Rows are inflated and bound only while isCommonSku is true, which is its default.
        if (isCommonSku) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_skulist, null);
                mHoldView = new HoldView(convertView);
                convertView.setTag(mHoldView);

            } else {
                // A recycled row already holds its HoldView, so findViewById runs only once per
                // inflated row.
                mHoldView = (HoldView) convertView.getTag();
            }

            mHoldView.bindView(mJson);
        }

        return convertView;
    }

    // 商品
    class HoldView {
        public TextView mItem_skulist_goodid;
        public TextView mItem_skulist_state;
        public ImageView mItem_skulist_iv;
        public TextView mItem_skulist_name;
        public TextView mItem_skulist_style;
        public TextView mItem_skulist_number;
        public TextView mItem_skulist_price;
        public TextView mItem_skulist_sku;

        public HoldView(View convertView) {
            this.mItem_skulist_goodid = (TextView) convertView
                    .findViewById(R.id.item_skulist_goodid);
            this.mItem_skulist_state = (TextView) convertView
                    .findViewById(R.id.item_skulist_state);
            this.mItem_skulist_iv = (ImageView) convertView
                    .findViewById(R.id.item_skulist_iv);
            this.mItem_skulist_name = (TextView) convertView
                    .findViewById(R.id.item_skulist_name);
            this.mItem_skulist_style = (TextView) convertView
                    .findViewById(R.id.item_skulist_style);
            this.mItem_skulist_number = (TextView) convertView
                    .findViewById(R.id.item_skulist_number);
            this.mItem_skulist_price = (TextView) convertView
                    .findViewById(R.id.item_skulist_price);
            this.mItem_skulist_sku = (TextView) convertView
                    .findViewById(R.id.item_skulist_sku);
        }

        public void bindView(SkuListResponsedBean mJson) {
            mItem_skulist_goodid.setText(mJson.i_id);
            mItem_skulist_state.setText(mJson.enabled_name);
            mItem_skulist_name.setText(mJson.name);
            mItem_skulist_style.setText(mJson.properties_value);
            // Concatenating with an empty string passes text, because setText with a bare int
            // would be read as a resource id.
            mItem_skulist_number.setText("" + mJson.sku_qty);
            mItem_skulist_sku.setText(mJson.sku_id);
            mItem_skulist_price.setText(CurrencyUtil.getCurrencyFormat(mJson.sale_price));
            String pic = mJson.pic;

            // The picture URL and the target image view are handed to the activity's
            // gotoShowImgActUrl.
            mContext.gotoShowImgActUrl(pic, mItem_skulist_iv);
        }
    }

}
