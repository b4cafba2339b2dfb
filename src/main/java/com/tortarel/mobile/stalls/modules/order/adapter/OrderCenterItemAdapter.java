/*
 * Shows an order's sku lines in a ListView, each row with the item's image, name, i_id, sku_id,
 * amount, qty and properties_value. The list is held by reference and replaced through
 * changeListData, which then asks the view to refresh. Rows reuse a HoldView stored in the
 * inflated view's tag.
 */
package com.tortarel.mobile.stalls.modules.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderDetailModel;

import java.util.List;

public class OrderCenterItemAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater inflater;
	private List<OrderDetailModel.OrderSkuItem> mMenuList;

	/**
	 * The context must be an Activity, since it is cast for its layout inflater and passed on to
	 * image loading.
	 */
	public OrderCenterItemAdapter(Context context, List<OrderDetailModel.OrderSkuItem> menuList) {
		this.mContext = (Activity) context;
		this.mMenuList = menuList;
		this.inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the sku item itself, unlike getItemId, which is just the position.
		return mMenuList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void changeListData(List<OrderDetailModel.OrderSkuItem> menuList) {
		// A different previously passed list object is emptied before the reference is swapped, so a
		// caller still holding it sees it empty.
		if (mMenuList != menuList) {
			mMenuList.clear();
		}
		mMenuList = menuList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A fresh HoldView is built on each call but is replaced by the stored one when the row is
		// recycled.
		HoldView holdView = new HoldView();
		if (convertView != null) {
			holdView = (HoldView) convertView.getTag();
		} else {
			// Views are looked up only at inflation; recycled rows reuse the holder from the tag.
			convertView = inflater.inflate(R.layout.item_layout_ordercenter_inner, null);
			holdView.layout = (LinearLayout) convertView.findViewById(R.id.layout_ordercenter_item);
			// The white background is set once, when the row is inflated.
			holdView.layout.setBackgroundColor(Color.WHITE);
			holdView.skuImg = (ImageView) convertView.findViewById(R.id.layout_ordercenter_item_iv);
			holdView.mGoodName = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_goodname);
			holdView.mStyleName = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_stylename);
			holdView.mSkuName = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_skuname);
			holdView.mPrice = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_price);
			holdView.mCount = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_count);
			holdView.specText = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_spec);
			convertView.setTag(holdView);
		}
		String pic = mMenuList.get(position).pic;
		// With an empty pic nothing is loaded, and the view shows the placeholder again.
		if (!StringUtil.isEmpty(pic)) {
			ImageLoaderManager.loadImage(mContext, pic, holdView.skuImg);
		} else {
			holdView.skuImg.setImageResource(R.drawable.res_img_placeholder);
		}
		holdView.mGoodName.setText(mMenuList.get(position).name);
		holdView.mStyleName.setText(mContext.getString(R.string.kuanhao) + " : " + mMenuList.get(position).i_id);
		holdView.mSkuName.setText("SKU :" + mMenuList.get(position).sku_id);
		// The price shown is the item's amount, turned into a string and formatted as currency.
		holdView.mPrice.setText(CurrencyUtil.getCurrencyFormat(String.valueOf(mMenuList.get(position).amount)));
		holdView.mCount.setText("x" + mMenuList.get(position).qty);
		holdView.specText.setText(mContext.getString(R.string.guige) + " : " + mMenuList.get(position).properties_value);
		return convertView;
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	class HoldView {
		public LinearLayout layout;
		public ImageView skuImg;
		public TextView mGoodName;
		public TextView mStyleName;
		public TextView mSkuName;
		public TextView mPrice;
		public TextView mCount;
		public TextView specText;
		public TextView mSoid;
		public TextView mState;
	}

}
