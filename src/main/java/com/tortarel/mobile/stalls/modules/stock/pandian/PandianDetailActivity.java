/*
 * Shows one stock-count order, identified by the "id" extra, and lets the user edit it, add goods,
 * delete lines, confirm or void it. getDetail loads the order through LoadInOutDetail and puts its
 * item list into the adapter. Edits, additions and deletions all send the full line list through
 * SaveInventoryCount in saveOtherIn. Saves of edits and additions then reload the order, while a
 * deletion removes the line locally. Confirm and void post the order id to ConfirmInOut or
 * CancelInOut. saveOtherIn reads the warehouse from rukuOrderDetailModel, so it needs a successful
 * load first.
 */
package com.tortarel.mobile.stalls.modules.stock.pandian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.stock.StockGoodsListActivity;
import com.tortarel.mobile.stalls.modules.stock.adapter.RukuDetailAdapter;
import com.tortarel.mobile.stalls.modules.stock.model.RukuOrderDetailModel;
import com.tortarel.mobile.stalls.modules.stock.model.SaveOtherInRequestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存盘点详情
 */
public class PandianDetailActivity extends BaseActivity implements View.OnClickListener {
	private RecyclerView mRecyclerView;
	private RukuDetailAdapter mAdapter;
	private String orderId;
	private TextView totalAmountText;
	private TextView totalCountText;
	/**
	 * Null until the first load succeeds, then replaced on each reload. Save requests take wh_id
	 * and warehouse from it.
	 */
	private RukuOrderDetailModel rukuOrderDetailModel;
	private View msgLayout;
	private View btnsLayout;
	/**
	 * The same list object as rukuOrderDetailModel.items. It is replaced on each reload and
	 * changed in place when picked goods are merged or a line is flagged for deletion.
	 */
	private List<SkuModel> skuModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_detail);
		init();
	}

	private void init() {
		// Sent as the order id in every request on this screen.
		orderId = getIntent().getStringExtra("id");
		initTitleLayout(getString(R.string.kucunpandian));
		getDetail();
		boolean waitConfirm = getIntent().getBooleanExtra("waitConfirm",false);

		// The bottom action bar appears only when the caller passes waitConfirm as true; it
		// defaults to false.
		findViewById(R.id.layout_bottom).setVisibility(waitConfirm?View.VISIBLE:View.GONE);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new RukuDetailAdapter(this);
		mAdapter.bindToRecyclerView(mRecyclerView);
		mAdapter.openLoadAnimation();
		mAdapter.setEmptyView(R.layout.layout_empty);
		mAdapter.setINDEX(2);
		// A deletion only flags the line and saves the whole list with index 2. The line leaves
		// the adapter after the server call succeeds.
		mAdapter.setOnDeleteSkuListener(new RukuDetailAdapter.OnDeleteSkuListener() {
			@Override
			public void onDelete(SkuModel item) {
				if(skuModels.contains(item))
				{
					item.delete = true;
					saveOtherIn((ArrayList<SkuModel>) skuModels,2);
				}
			}
		});
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_add_goods).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ruku).setOnClickListener(this);
		Button commitBtn = (Button) findViewById(R.id.btn_ruku);
		commitBtn.setOnClickListener(this);
		commitBtn.setText(getString(R.string.shengxiao));
		msgLayout = findViewById(R.id.layout_msg);
		btnsLayout = findViewById(R.id.layout_btns);
		totalCountText = (TextView) findViewById(R.id.tv_count);
		totalAmountText = (TextView) findViewById(R.id.tv_amount);
	}

	private void getDetail() {
		List<Object> list = new ArrayList<>();
		list.add(orderId);
		JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadInOutDetail", list, new RequestCallBack<RukuOrderDetailModel>() {
			@Override
			public void onSuccess(RukuOrderDetailModel rukuOrderDetailModel) {
				PandianDetailActivity.this.rukuOrderDetailModel = rukuOrderDetailModel;
				// Each line's checked_qty is seeded from its r_qty as text, so r_qty 5 becomes
				// "5".
				skuModels = PandianDetailActivity.this.rukuOrderDetailModel.items;
				for (SkuModel skuModel:skuModels){
					skuModel.checked_qty = skuModel.r_qty+"";
				}
				mAdapter.setNewData(skuModels);
				caculateCountAndAmount();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				showToast(msg);
				// Without a loaded detail there is nothing to add to, save or delete.
				if (skuModels == null) finish();
			}
		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Commit and edit both toggle edit mode, and leaving edit mode saves.
			case R.id.btn_commit:
				switchList();
				break;
			case R.id.btn_cancel:
				// doCancel runs only from the confirmation dialog's handler.
				DialogJst.sendConfrimMessage(this, getString(R.string.querenzuofeidanju) + "？", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						doCancel();
					}
				}, null);

				break;
			case R.id.btn_edit:
				switchList();
				break;
			case R.id.btn_add_goods:
				Intent intent = new Intent(this, StockGoodsListActivity.class);
				intent.putExtra("type", 6);
				// Request code 100 is the one onActivityResult checks before merging the picked
				// goods.
				startMActivityForResult(intent, 100);
				break;
			case R.id.btn_ruku:
				doPandian();
				break;
		}
	}

	private void switchList(){
		// switchEditStatu returns the new state. In edit mode the message layout shows and the
		// button row hides.
		boolean isEditStatu = mAdapter.switchEditStatu();
		btnsLayout.setVisibility(isEditStatu?View.GONE:View.VISIBLE);
		msgLayout.setVisibility(isEditStatu?View.VISIBLE:View.GONE);
		// Saving happens only when leaving edit mode, so entering it sends nothing.
		if(!isEditStatu) {
			saveOtherIn((ArrayList<SkuModel>) skuModels, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100&&resultCode==RESULT_OK) {
			// Merge by sku_id: an existing SKU takes the picked qty, checked_qty and r_qty; a new
			// SKU takes checked_qty as its counted r_qty and is prepended. Example: picking A (already listed)
			// and B yields [B, ..., A updated].
			ArrayList<SkuModel> toastedSkuModels = (ArrayList<SkuModel>) data.getSerializableExtra("models");
			for (int i = 0; i < toastedSkuModels.size(); i++) {
				SkuModel skuModel = toastedSkuModels.get(i);
				boolean isExist = false;
				// The inner loop has no break, so every line sharing the picked sku_id is updated.
				for (int j = 0;j< skuModels.size();j++){
					SkuModel model = skuModels.get(j);
					if(skuModel.sku_id.equals(model.sku_id)){
						isExist = true;
						model.qty = skuModel.qty;
						model.checked_qty = skuModel.checked_qty;
						// For a line already listed, r_qty comes from the picked qty, so qty "3"
						// gives 3.
						model.r_qty = StringUtil.toInt(skuModel.qty);
					}
				}
				if(!isExist){
					skuModel.r_qty = StringUtil.toInt(skuModel.checked_qty);
					skuModels.add(0,skuModel);
				}
			}
			// Additions are saved with index 0, and on success the order is reloaded from the
			// server.
			saveOtherIn((ArrayList<SkuModel>) skuModels,0);
		}
	}

	/**
	 * Count sums each line's qty as an int. Amount sums sale_price times qty through the
	 * CurrencyUtil string helpers. For example, lines (qty "2", price "1.5") and (qty "3", price
	 * "2") give count 5 and an amount of 3 + 6 = 9 before currency formatting.
	 */
	private void caculateCountAndAmount(){
		int qty = 0;
		String totalAmount = "0";
		for (SkuModel skuModel:
		skuModels) {
			qty += StringUtil.toInt(skuModel.qty);
			String amount = CurrencyUtil.multiplyBigDecimal(skuModel.sale_price,skuModel.qty);
			totalAmount = CurrencyUtil.addBigDecimal(totalAmount,amount);
		}
		totalCountText.setText(qty+"");
		totalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
	}

	/**
	 * index: 0 添加商品后保存, 1 编辑后保存, 2 删除商品
	 */
	private void saveOtherIn(final ArrayList<SkuModel> skuModels, final int index) {
		List<Object> list = new ArrayList<>();
		// Every line goes into the request, including lines flagged for deletion, which carry
		// isdelete true with their ioi_id.
		SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();
		requestModel.param1 = new SaveOtherInRequestModel.Param1();
		requestModel.param1.io_id = orderId;
		requestModel.param1.wh_id = rukuOrderDetailModel.wh_id;
		requestModel.param1.warehouse = rukuOrderDetailModel.warehouse;

		requestModel.param2s = new ArrayList<>();
		for (SkuModel skuModel:skuModels) {
			SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
			param2.sku_id = skuModel.sku_id;
			param2.qty = skuModel.qty;
			param2.r_qty = skuModel.r_qty+"";
			param2.sale_price = skuModel.sale_price;
			param2.cost_price = skuModel.cost_price;
			param2.isdelete = skuModel.delete;
			param2.ioi_id = skuModel.ioi_id;
			requestModel.param2s.add(param2);
		}

		// param1 and the line list become two separate JSON strings, sent as two positional
		// arguments.
		list.add(JSONObject.toJSONString(requestModel.param1));
		list.add(JSONObject.toJSONString(requestModel.param2s));
		JustRequestUtil.post(PandianDetailActivity.this, "/app/storefront/wms/Inout.aspx", "SaveInventoryCount", list, new RequestCallBack() {

			@Override
			public void onSuccess(Object o) {

				// Indexes 0 and 1 reload the detail, which replaces skuModels with the server's
				// current lines.
				if(index == 0){
					showToast(getString(R.string.caozuochenggong));
					getDetail();
				}else if(index ==1){
					showToast(getString(R.string.caozuochenggong));
					getDetail();
				} else if(index ==2){
					showToast(getString(R.string.shanchuchenggong));
					// The break stops after the first flagged line, so each deletion removes one
					// line from the adapter. Totals are then recomputed without a reload.
					for (SkuModel skuModel:skuModels) {
						if (skuModel.delete) {
							mAdapter.remove(skuModels.indexOf(skuModel));
							break;
						}
					}
					caculateCountAndAmount();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * Posts the order id to ConfirmInOut. On success it hides the bottom bar and sets RESULT_OK
	 * for the caller, and the screen stays open. On failure the message appears in a dialog rather
	 * than a toast.
	 */
	private void doPandian() {
		List<Object> list = new ArrayList<>();
		list.add(orderId);
		JustRequestUtil.post(PandianDetailActivity.this, "/app/storefront/wms/Inout.aspx", "ConfirmInOut", list, new RequestCallBack() {
			@Override
			public void onSuccess(Object o) {
				showToast(getString(R.string.caozuochenggong));
				findViewById(R.id.layout_bottom).setVisibility(View.GONE);
				setResult(RESULT_OK);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				showMsgDialog(msg);
			}
		});
	}

	/**
	 * Follows the same flow as doPandian but posts to CancelInOut to void the order.
	 */
	private void doCancel() {
		List<Object> list = new ArrayList<>();
		list.add(orderId);
		JustRequestUtil.post(PandianDetailActivity.this, "/app/storefront/wms/Inout.aspx", "CancelInOut", list, new RequestCallBack() {
			@Override
			public void onSuccess(Object o) {
				showToast(getString(R.string.caozuochenggong));
				findViewById(R.id.layout_bottom).setVisibility(View.GONE);
				setResult(RESULT_OK);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				showMsgDialog(msg);
			}
		});
	}
}
