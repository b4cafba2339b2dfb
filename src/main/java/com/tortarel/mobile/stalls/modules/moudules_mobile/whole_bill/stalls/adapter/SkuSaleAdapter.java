/*
 * Shows each BillSkuInfo of a sale bill as a list row with name, properties, SKU id, price,
 * quantity and image. Tapping a row's quantity opens a dialog for editing price and quantity. On
 * confirm, the dialog writes the new values straight into the BillSkuInfo held in the list,
 * redraws the list and sends a Message to the handler passed in. That message has what set to 1
 * when the price changed and the default 0 otherwise. The activity is cast in the constructor; its
 * packActivated and check_qty fields steer the dialog, and its helpers load images, show toasts
 * and hide the keyboard.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillSaleActivity;

import java.math.BigDecimal;
import java.util.List;

public class SkuSaleAdapter extends BaseAdapter {
	private ErpStoreFrontBillSaleActivity mContext;
	private List<BillSkuInfo> mMenuList;
	private LayoutInflater inflater;
	private Handler mHandle;

	public SkuSaleAdapter(Context mContext, List<BillSkuInfo> list,
			Handler mHandle) {
		// The cast throws ClassCastException for any other context, and the inflater is taken from
		// this activity.
		this.mContext = (ErpStoreFrontBillSaleActivity) mContext;
		this.mMenuList = list;
		this.inflater = this.mContext.getLayoutInflater();
		this.mHandle = mHandle;
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter; getView and showDialog read mMenuList by
		// position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * showDialog passes the same list back here after editing an item in place, only to trigger a
	 * redraw.
	 */
	public void changeListData(List<BillSkuInfo> list) {
		mMenuList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BillSkuInfo item = mMenuList.get(position);
		// A new holder is built on every call, but it is replaced by the recycled view's tag when
		// convertView is reused.
		HoldView holdView = new HoldView();
		if (convertView != null) {
			holdView = (HoldView) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.layout_sku_sale_item, null);
			holdView.nameText = (TextView) convertView
					.findViewById(R.id.item_sku_name);
			holdView.infoText = (TextView) convertView
					.findViewById(R.id.item_sku_properties);
			holdView.skuText = (TextView) convertView
					.findViewById(R.id.item_sku_id);
			holdView.closeBtn = (Button) convertView
					.findViewById(R.id.close_btn);
			holdView.skuImg = (ImageView) convertView
					.findViewById(R.id.item_sku_img);
			
			holdView.addBtn = (ImageView) convertView
					.findViewById(R.id.sku_add_btn);
			holdView.subBtn = (ImageView) convertView
					.findViewById(R.id.sku_substr_btn);
			holdView.priceEdit = (TextView) convertView
					.findViewById(R.id.item_sku_price);
			holdView.qtyEdit = (TextView) convertView
					.findViewById(R.id.item_sku_qty_edit);
			
			convertView.setTag(holdView);
		}
		// The position is stored as a tag so click handlers can find their row; showDialog reads
		// it from qtyEdit's tag.
		holdView.closeBtn.setTag(position);
		holdView.addBtn.setTag(position);
		holdView.subBtn.setTag(position);

		holdView.nameText.setText(item.Name);
		holdView.infoText.setText("颜色规格："+item.PropertiesValue);
		holdView.skuText.setText("商品款号："+item.SkuId);
		holdView.priceEdit.setText(String.valueOf(item.sale_price));
		holdView.qtyEdit.setText(String.valueOf(item.checked_qty));
		holdView.qtyEdit.setTag(position);
		
		final String pic = item.pic;
		
		// The placeholder is set first so a recycled row does not keep the previous item's image.
		// Then the image is requested by URL when pic is set, otherwise by SkuId, and nothing is
		// requested when both are empty.
		holdView.skuImg
		.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.sku_no_img));
		
		if(StringUtil.isEmpty(pic)){
			if(!StringUtil.isEmpty(item.SkuId)){
				mContext.gotoShowImgAct(item.SkuId, holdView.skuImg);
			}
		}else{
			mContext.gotoShowImgActUrl(pic, holdView.skuImg);			
		}
		
		holdView.qtyEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(v);
			}
		});
		return convertView;
	}

	/**
	 * This holds the builder of the open dialog and is cleared on confirm.
	 */
	private AlertDialog.Builder adb;

	private void showDialog(View v) {
		int pos = (Integer) v.getTag();
		final BillSkuInfo item = mMenuList.get(pos);
		adb = new AlertDialog.Builder(mContext);
		adb.setTitle("修改价格和数量");
		View layout = inflater.inflate(R.layout.dialog_update_sku_pq, null);
		ImageView addBtn = (ImageView) layout.findViewById(R.id.sku_add_btn);
		ImageView substrBtn = (ImageView) layout
				.findViewById(R.id.sku_substr_btn);

		final EditText priceEdit = (EditText) layout
				.findViewById(R.id.item_sku_price);
		final EditText qtyEdit = (EditText) layout
				.findViewById(R.id.item_sku_qty_edit);
		
		// In pack mode the quantity cannot be typed, and the +/- buttons below do nothing either.
		if (mContext.packActivated) {
			qtyEdit.setEnabled(false);
		} else {
			qtyEdit.setEnabled(true);
		}
		
		String price = String.valueOf(item.sale_price);
		priceEdit.setText(price);
		qtyEdit.setText(String.valueOf(item.checked_qty));

		// This puts the cursor before the last character, e.g. "12.5" gives position 3. Any
		// exception is swallowed so the dialog still opens.
		try {
			priceEdit.setSelection(price.length() - 1);
		} catch (Exception e) {

		}
		// The original price is kept so a rejected quantity can restore it, and so the handler
		// message can tell whether the price changed.
		final float p = item.sale_price;
		adb.setView(layout);

		adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.hideInputSoft(priceEdit);
				mContext.hideInputSoft(qtyEdit);
				dialog.cancel();
				adb = null;

				// The price is written before the quantity is checked. It is rounded half-up to
				// two decimals, e.g. "3.456" becomes 3.46, and empty text becomes 0.
				try {
					String price = priceEdit.getText().toString();
					if (StringUtil.isEmpty(price)) {
						item.sale_price = 0;
					} else {
						float f = new BigDecimal(price).setScale(2,
								BigDecimal.ROUND_HALF_UP).floatValue();

						item.sale_price = f;
					}

					String qty = qtyEdit.getText().toString();
					if (StringUtil.isEmpty(qty)) {
						// An empty quantity becomes 1.
						item.checked_qty = 1;
					} else {

						int count = Integer.parseInt(qty);

						// The stock check applies only when packing is off and check_qty is the
						// string "true". A rejected quantity puts the price back as it was, so the
						// line is unchanged.
						if (!mContext.packActivated
								&& mContext.check_qty.equals("true")
								&& item.stock_qty < count) {
							item.sale_price = p;
							mContext.showToast("抱歉，该商品库存不足！");
							return;
						}

						// For example, 10000 is refused with the price restored. The early returns
						// here also skip playEnd.
						if (count > 9999) {
							item.sale_price = p;
							mContext.showToast("开单商品数量最大9999");
							return;
						}
						item.checked_qty = Integer.parseInt(qty);
					}
					changeListData(mMenuList);
					Message m = new Message();
					// what stays 0 unless the price differs from the value the dialog opened with.
					if (p != item.sale_price) {
						m.what = 1;
					}
					mHandle.sendMessage(m);
				} catch (NumberFormatException e) {
					item.sale_price = p;
					e.printStackTrace();
				}
				mContext.playEnd();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.hideInputSoft(priceEdit);
				mContext.hideInputSoft(qtyEdit);
				dialog.cancel();
			}
		});
		adb.setCancelable(false);
		adb.show();

		// The +/- buttons only change the dialog's text; nothing reaches the item until confirm.
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mContext.packActivated) {
					String qty = qtyEdit.getText().toString();
					int num = 0;
					// Empty text becomes 1 with no increment; otherwise the parsed value is raised
					// by one.
					if (StringUtil.isEmpty(qty)) {
						num = 1;
					} else {
						try {
							num = Integer.parseInt(qty);
						} catch (NumberFormatException e) {
							mContext.showToast("请输入正确数量");
							return;
						}
						num++;
					}
					
					// The new value is checked against stock and against 9999 before it is shown,
					// e.g. stock 5 and text "5" give 6, which is refused with a toast.
					if (!mContext.packActivated && mContext.check_qty.equals("true") && item.stock_qty < num) {
						mContext.showToast("抱歉，该商品库存不足！");
					} else if (num > 9999) {
						mContext.showToast("开单商品数量最大9999");
					} else {
						qtyEdit.setText(String.valueOf(num));
					}
				}
			}
		});

		substrBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mContext.packActivated) {
					String qty = qtyEdit.getText().toString();
					int num = 0;
					if (StringUtil.isEmpty(qty)) {
						num = 1;
					} else {
						try {
							num = Integer.parseInt(qty);
						} catch (NumberFormatException e) {
							mContext.showToast("请输入正确数量");
							return;
						}
						num--;
						// The value never drops below 1: "1" would become 0, so it is reset to 1
						// with a toast.
						if (num == 0) {
							num = 1;
							mContext.showToast("开单商品数量最少为1");
						}
					}
					qtyEdit.setText(String.valueOf(num));
				}
			}
		});

	}

	/**
	 * The holder caches a row's child views and is stored as the row view's tag.
	 */
	class HoldView {
		public TextView nameText;
		public TextView infoText;
		public TextView skuText;
		public ImageView skuImg;
		public Button closeBtn;

		public ImageView addBtn;
		public ImageView subBtn;
		public TextView priceEdit;
		public TextView qtyEdit;

	}

}
