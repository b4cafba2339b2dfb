/*
 * Shows each BillSkuInfo of a wholesale bill as a list row and edits its price and quantity in a
 * dialog opened from the quantity view. A negative quantity marks a return line, and the dialog
 * validates return lines and sale lines differently. Price and quantity are written to the item
 * only after every check passes. The list is then redrawn and the handler gets a Message whose
 * what is 1 only when a sale line's price changed. The context must be
 * ErpStoreFrontBillWholeSaleActivity2, whose check_qty and helper methods the dialog uses.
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
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillWholeSaleActivity2;

import java.math.BigDecimal;
import java.util.List;

public class SkuWholeSaleAdapter extends BaseAdapter {
	private ErpStoreFrontBillWholeSaleActivity2 mContext;
	private List<BillSkuInfo> mMenuList;
	private LayoutInflater inflater;
	private Handler mHandle;

	public SkuWholeSaleAdapter(Context mContext, List<BillSkuInfo> list,
			Handler mHandle) {
		this.mContext = (ErpStoreFrontBillWholeSaleActivity2) mContext;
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeListData(List<BillSkuInfo> list) {
		mMenuList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BillSkuInfo item = mMenuList.get(position);
		HoldView holdView = new HoldView();

		// A fresh row is inflated on every call and convertView is ignored, so no state carries
		// over between rows.
		convertView = inflater.inflate(R.layout.layout_sku_sale_item, null);
		holdView.nameText = (TextView) convertView
				.findViewById(R.id.item_sku_name);
		holdView.infoText = (TextView) convertView
				.findViewById(R.id.item_sku_properties);
		holdView.skuText = (TextView) convertView
				.findViewById(R.id.item_sku_id);
		holdView.closeBtn = (Button) convertView.findViewById(R.id.close_btn);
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

		holdView.closeBtn.setTag(position);
		holdView.addBtn.setTag(position);
		holdView.subBtn.setTag(position);

		holdView.nameText.setText(item.Name);
		holdView.infoText.setText("颜色规格："+item.PropertiesValue);
		holdView.skuText.setText("商品款号："+item.SkuId);
		holdView.priceEdit.setText(String.valueOf(item.sale_price));
		holdView.qtyEdit.setText(String.valueOf(item.checked_qty));
		holdView.qtyEdit.setTag(position);
		
		// Three steps run in this order: a request by SkuId with any exception ignored, the
		// placeholder drawable, then a request by the pic URL.
		try {
			mContext.gotoShowImgAct(item.SkuId, holdView.skuImg);
		} catch (Exception e) {
		}

		holdView.skuImg.setImageDrawable(null);
		holdView.skuImg.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.sku_no_img));
		
		mContext.gotoShowImgActUrl(item.pic, holdView.skuImg);

		holdView.qtyEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(v);
			}
		});

		return convertView;
	}

	private int mQty = 0;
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

		String price = String.valueOf(item.sale_price);
		priceEdit.setText(price);
		qtyEdit.setText(String.valueOf(item.checked_qty));

		// Unlike the sale adapter, this call is not wrapped in a try block.
		priceEdit.setSelection(price.length() - 1);

		adb.setView(layout);
		final float p = item.sale_price;
		// Return mode is fixed when the dialog opens, from the stored quantity, e.g. -2 gives
		// true. Later edits to the text do not change it.
		final boolean isReturn = qtyEdit.getText().toString().contains("-");
		adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.hideInputSoft(priceEdit);
				mContext.hideInputSoft(qtyEdit);

				dialog.cancel();
				adb = null;
				try {
					String price = priceEdit.getText().toString();
					// The new price is held in a local and assigned only after the quantity passes
					// every check.
					float newPrice = 0;
					if (StringUtil.isEmpty(price)) {
						newPrice = 0;
					} else {
						float f = new BigDecimal(price).setScale(2,
								BigDecimal.ROUND_HALF_UP).floatValue();

						newPrice = f;
					}
					String qty = qtyEdit.getText().toString();

					if (StringUtil.isEmpty(qty)) {
						// An empty quantity is refused here, whereas the sale adapter treats it as
						// 1.
						mContext.showToast("请输入数量");
						return;
					} else {
						int m = 0;
						try {
							m = Integer.parseInt(qty);
							// Stock is checked only for sale lines; return lines skip it.
							if (mContext.check_qty.equals("true")
									&& item.stock_qty < m && isReturn == false) {
								mContext.showToast("抱歉，该商品库存不足！");
								return;
							}
						} catch (Exception e) {
							mContext.showToast("请输入正确数量");
							e.printStackTrace();
							return;
						}

						// A return line must stay negative, e.g. editing -2 to 0 is refused.
						if (isReturn && m >= 0) {
							mContext.showToast("退货数量最少为-1");
							return;
						}

						// A sale line needs at least 1; the upper limit of 9999999 applies to both
						// kinds of line.
						if (m < 1 && isReturn == false) {
							mContext.showToast("开单商品数量最少为1");
							return;
						}

						if (m > 9999999) {
							mContext.showToast("开单商品数量最大9999999");
							return;
						}
					}

					// This point is reached only when all checks pass, so quantity and price
					// change together.
					qty = qtyEdit.getText().toString();
					item.checked_qty = Integer.parseInt(qty);
					item.sale_price = newPrice;

					changeListData(mMenuList);
					Message m = new Message();
					// A price change on a return line still sends what 0.
					if (p != item.sale_price && isReturn == false) {
						m.what = 1;
					}
					mHandle.sendMessage(m);
				} catch (NumberFormatException e) {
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

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String qty = qtyEdit.getText().toString();
				int num = 0;
				// When StringUtil.toInt yields -1 for the text, no increment happens and a toast
				// is shown instead.
				if (StringUtil.toInt(qty) == -1) {
					mContext.showToast("退货商品数量最少为1！");
				} else {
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

					// The stock check applies only to positive results, so raising a return
					// quantity, e.g. -3 to -2, skips it.
					if (mContext.check_qty.equals("true") && item.stock_qty < num
							&& num > 0) {
						mContext.showToast("抱歉，该商品库存不足！");
					} else if (num > 9999999) {
						mContext.showToast("开单商品数量最大9999999");
					} else {
						qtyEdit.setText(String.valueOf(num));
					}
				}
			}
		});

		substrBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
					// A count that reaches 0 is put back to 1 only when it started positive. "0"
					// becomes -1 and negatives keep falling, e.g. -1 becomes -2, which lets the
					// buttons move into return quantities.
					if (num == 0 && Integer.parseInt(qty)>0) {
						num = 1;
						mContext.showToast("开单商品数量最少为1");
					}
				}

				qtyEdit.setText(String.valueOf(num));
			}
		});

	}

	/**
	 * The holder is filled fresh for each row and stored as the row view's tag.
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
