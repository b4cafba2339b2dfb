/*
 * Shows and edits a purchase order. With no poId extra it starts a blank new order; otherwise it
 * fetches the order from the purchase service and fills the header and the line list. Line items
 * live in dataList as string maps that the list adapter displays. Dialogs, the product picker and
 * deletions change that list, and jsAmount recomputes the totals after each change. Saving
 * compares dataList with oldItmeArr, the items last loaded, to tag each line as add, update or del
 * before posting. After saving a new order or changing status, the screen restarts itself with the
 * order id. An existing order reloads in place after saving. Only new, WaitConfirm and Creating
 * orders wire the header pickers; other statuses turn the bottom button into printing of the
 * selected lines.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.CityDbOpter;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.pickervew.ArrayWheelAdapter;
import com.tortarel.JustErp.lib.utils.com.pickervew.OnWheelChangedListener;
import com.tortarel.JustErp.lib.utils.com.pickervew.WheelView;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.JstSearchListActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.set.BluetoothSettingActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 采购单详情
 */
public class PurchaseInfoActivity extends BaseActivity {

	/**
	 * Builder of the open price/quantity dialog; replaced on every showAddSkuDialog call and set
	 * to null after confirm.
	 */
	private AlertDialog.Builder adb;
	private View backBtn, convert, //
			manuAddBtn, scanAddBtn, supplyBtn, skutypeBtn, potypeBtn, addrBtn, downBtn, upBtn, cancelBtn, okBtn, binBtn;
	private TextView titleTxt;
	private ImageView rightBtn, selectAllBtn;
	private Button opBtn;
	private TextView totalQtyTxt, totalAmoutTxt;
	private ListView mListView;
	private PurchaseItemReadAdapter mAdapter;
	private LayoutInflater inflater;
	private int editType = 0;
	private CityDbOpter db;
	// 头部控件
	private View headView;
	private TextView poidTxt, statusTxt, podateTxt, addrTxt, supplyTxt, skuTypeTxt, poTypeTxt, subTypeTxt,confirmTxt;
	private EditText userEdit;
	private EditText addrInfoEdit, backupEdit, feebitEdit, outBitEdit;// 输入地址后的补充地址信息
	/**
	 * Line items, one string map per row with keys such as sku_id, price, qty, amount, is_select
	 * and action; loadData replaces it with a new list before refilling, so the adapter is always
	 * handed the current list through changeListData.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * The chosen index is kept in skuTypeIndex, while the chosen text itself is what postData
	 * sends as item_type.
	 */
	private String[] itemTypes = { "成品", "半成品", "原材料" };
	/**
	 * Index 0 maps to tag "po" and index 1 to tag "plus" in ButtonOnClick and handleData; postData
	 * sends the tag, not the text.
	 */
	private String[] poTypes = { "普通采购单", "协同采购单" };
	private int btnTyep = 1;// 1是类型、2是采购单类型
	/**
	 * Empty poId means a new order; this test chooses the mode in initData, loadData,
	 * onItemSelectClick, showAddSkuDialog and postData.
	 */
	private String poId;
	public int skuTypeIndex;
	// 地址滑动
	private LinearLayout areaLayout;
	private WheelView provinceView, cityView, districtView;
	private String[] provinceArray, cityArray, districtArray;
	private List<Map<String, String>> provinceList, cityList, districtList;
	/**
	 * Ids of the last confirmed wheel picks; null until the first confirm, so the wheels first
	 * open at index 0.
	 */
	private String provinceId, cityId, districtId;
	private View hiddenLineView, updownView;
	/**
	 * Entries shaped {"key","text"} for the warehouse picker; the picker's answer under resultCode
	 * 100 comes back in the same shape.
	 */
	private JSONArray binArr = new JSONArray();
	/**
	 * wmsId is posted as wms_co_id, and empty is sent as "0", the key loadBinData gives the main
	 * warehouse; poStatus gates the menu button.
	 */
	private String wmsId, wmsName, poStatus;
	private TextView binTxt;
	/**
	 * Built on the first menu tap and reused afterward.
	 */
	private MPurchaseWindow purchaseWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.activity_purchase_info);
		inflater = getLayoutInflater();
		headView = inflater.inflate(R.layout.activity_purchase_info_head, null);
		// initComponse looks the header controls up inside headView, so the header must be
		// inflated first.
		initComponse();
		initData();
		// initSize sets the static WheelView sizes before initArea builds the wheel adapters.
		initSize();
		// initArea reads regions through db, which initData creates, so it must run after
		// initData.
		initArea();
		// Both requests are asynchronous; their handlers fill the header, the list and binArr
		// later.
		loadData();
		loadBinData();
	}

	/**
	 * 初始化控件
	 */
	private void initComponse() {
		// Only buttons used in every mode get listeners here; header pickers and add buttons are
		// wired later, in initData for a new order or in handleData for editable statuses, so on
		// read-only orders taps on them do nothing.
		backBtn = findViewById(R.id.top_back_btn);
		convert = findViewById(R.id.convert);
		titleTxt = (TextView) findViewById(R.id.top_title);

		selectAllBtn = (ImageView) findViewById(R.id.item_sku_select_btn);
		// The Boolean tag records whether all rows are selected; the select-all branch of btnClick
		// flips on it.
		selectAllBtn.setTag(false);
		selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
		rightBtn = (ImageView) findViewById(R.id.top_home_btn);
		opBtn = (Button) findViewById(R.id.sale_submit_btn);
		totalAmoutTxt = (TextView) findViewById(R.id.sale_total_price_txt);
		totalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);
		mListView = (ListView) findViewById(R.id.purchase_sku_listview);
		// Added here, before initData sets the adapter, since ListView on older Android versions
		// rejects a header added after setAdapter.
		mListView.addHeaderView(headView);
		// 头部控件
		poidTxt = (TextView) headView.findViewById(R.id.purchase_poid_txt);
		statusTxt = (TextView) headView.findViewById(R.id.purchase_status_txt);
		podateTxt = (TextView) headView.findViewById(R.id.purchase_date_txt);
		confirmTxt = (TextView) headView.findViewById(R.id.tv_date_confirm);
		subTypeTxt = (TextView) headView.findViewById(R.id.tv_type_sub);

		addrTxt = (TextView) headView.findViewById(R.id.purchase_get_addr_txt);
		userEdit = (EditText) headView.findViewById(R.id.purchase_purchase_user_txt);
		supplyTxt = (TextView) headView.findViewById(R.id.purchase_supply_txt);
		skuTypeTxt = (TextView) headView.findViewById(R.id.purchase_sku_type_txt);
		poTypeTxt = (TextView) headView.findViewById(R.id.purchase_purchase_type_txt);
		binTxt = (TextView) headView.findViewById(R.id.purchase_bin_type_txt);
		hiddenLineView = headView.findViewById(R.id.room);

		addrInfoEdit = (EditText) headView.findViewById(R.id.purchase_get_addrinfo_edit);
		backupEdit = (EditText) headView.findViewById(R.id.purchase_backup_edit);
		feebitEdit = (EditText) headView.findViewById(R.id.purchase_feebit_edit);
		outBitEdit = (EditText) headView.findViewById(R.id.purchase_outbit_edit);

		updownView = headView.findViewById(R.id.po_updown_layout);
		supplyBtn = headView.findViewById(R.id.po_supply_layout);
		skutypeBtn = headView.findViewById(R.id.po_skutype_layout);
		potypeBtn = headView.findViewById(R.id.po_type_layout);
		binBtn = headView.findViewById(R.id.po_bin_layout);
		addrBtn = headView.findViewById(R.id.po_addr_layout);
		manuAddBtn = headView.findViewById(R.id.po_add_manully_layout);
		scanAddBtn = headView.findViewById(R.id.po_add_out_layout);

		downBtn = headView.findViewById(R.id.po_pull_down_btn);
		upBtn = headView.findViewById(R.id.po_pull_up_btn);
		// 地址滑动控件
		cancelBtn = findViewById(R.id.shan_address_select_cancel);
		okBtn = findViewById(R.id.shan_address_select_ok);
		areaLayout = (LinearLayout) findViewById(R.id.shan_select_area);
		provinceView = (WheelView) findViewById(R.id.picker_provice);
		cityView = (WheelView) findViewById(R.id.picker_city);
		districtView = (WheelView) findViewById(R.id.picker_area);
		// 监听
		backBtn.setOnClickListener(btnClick);
		downBtn.setOnClickListener(btnClick);
		upBtn.setOnClickListener(btnClick);
		selectAllBtn.setOnClickListener(btnClick);
		opBtn.setOnClickListener(btnClick);
		cancelBtn.setOnClickListener(btnClick);
		okBtn.setOnClickListener(btnClick);
		rightBtn.setOnClickListener(btnClick);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created here because initArea, called right after, reads regions through it.
		db = new CityDbOpter(this);
		poId = getIntent().getStringExtra("poId");
		titleTxt.setText(getString(R.string.caichuangdanxiangqing));
		rightBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.wholesale_more));
		mAdapter = new PurchaseItemReadAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		if (StringUtil.isEmpty(poId)) {
			findViewById(R.id.layout_confirm).setVisibility(View.GONE);
			findViewById(R.id.layout_type_sub).setVisibility(View.GONE);
			titleTxt.setText(getString(R.string.xinjiancaichuangdan));
			rightBtn.setVisibility(View.GONE);
			// Hides the row holding the order id, two levels above the text view, since a new
			// order has no id yet.
			View poidParent = (View) poidTxt.getParent().getParent();
			poidParent.setVisibility(View.GONE);
			// A new order is dated with the device time in this format; postData sends that text
			// as po_date.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			String returnValue = df.format(new Date());
			podateTxt.setText(returnValue);
			downBtn.setVisibility(View.GONE);
			upBtn.setVisibility(View.GONE);
			// Default order type tag; postData calls getTag().toString() on it, so a tag must
			// exist before saving.
			poTypeTxt.setTag("po");
			mAdapter.setIsEdit(true);
			mAdapter.setStatus("NEW");
			opBtn.setText(getString(R.string.baocun));
			userEdit.setText(mSp.getUserName());
			selectAllBtn.setVisibility(View.GONE);
			// 添加监听
			supplyBtn.setOnClickListener(btnClick);
			skutypeBtn.setOnClickListener(btnClick);
			potypeBtn.setOnClickListener(btnClick);
			binBtn.setOnClickListener(btnClick);
			addrBtn.setOnClickListener(btnClick);
			manuAddBtn.setOnClickListener(btnClick);
			scanAddBtn.setOnClickListener(btnClick);
			setFocus(userEdit, true);
			hiddenLineView.setVisibility(View.GONE);
			// Only a new order asks for the company default address; an existing order takes its
			// address from handleData.
			loadDefaultAddressData();
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_date).setVisibility(View.VISIBLE);
			((TextView) headView.findViewById(R.id.tv_title_items)).setText("采购商品");
		}
	}

	/**
	 * 加载网络数据
	 */
	private void loadData() {
		// A new order has nothing to fetch.
		if (!StringUtil.isEmpty(poId)) {
			List<Object> ls = new LinkedList<Object>();
			ls.add(poId);
			// GetPurchaseDetail takes the order id as its only argument.
			WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", ls, this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						AjaxInfo jsonObj = (AjaxInfo) msg.obj;
						if (jsonObj.IsSuccess) {
							// A fresh list, so rows from an earlier load are not kept; the adapter
							// keeps showing the old list until handleData calls changeListData,
							// which happens only when the response has items.
							dataList = new ArrayList<Map<String, String>>();
							JSONObject s = (JSONObject) jsonObj.Obj;
							handleData(s);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						DialogJst.showError(PurchaseInfoActivity.this, ex, 4);
					}
				}
			});
		}
	}

	/**
	 * 默认地址信息
	 */
	private void loadDefaultAddressData() {
		List<Object> ls = new LinkedList<Object>();
		// Sent with no arguments; on success state, city and district fill addrTxt separated by
		// two spaces, and send_address prefills the detail field.
		WMSHttpUtil.postObject("/mobile/service/base/common.aspx", "GetCompanyDefaultAddress", ls, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo jsonObj = (AjaxInfo) msg.obj;
					if (jsonObj.IsSuccess) {
						JSONObject s = (JSONObject) jsonObj.Obj;
						addrTxt.setText(s.getString("receiver_state") + "  " + s.getString("receiver_city") + "  "
								+ s.getString("receiver_district"));
						addrInfoEdit.setText(s.getString("send_address"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					DialogJst.showError(PurchaseInfoActivity.this, ex, 4);
				}
			}
		});
	}

	/**
	 * 加载仓库数据
	 */
	private void loadBinData() {
		List<Object> ls = new LinkedList<Object>();
		// LoadPartners returns partner rows; each becomes an entry with key co_id1 and text
		// PartnerAName.
		WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "LoadPartners", ls, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo jsonObj = (AjaxInfo) msg.obj;
					if (jsonObj.IsSuccess) {
						JSONArray arrayArr = (JSONArray) jsonObj.Obj;
						// The main warehouse entry with key "0" goes first, and only when partners
						// exist; with none, the whole warehouse row two levels above binTxt is
						// hidden and postData falls back to "0".
						if (arrayArr.size() > 0) {
							JSONObject item = new JSONObject();
							item.put("key", "0");
							item.put("text", "主仓");
							// binArr is only ever appended to, so it relies on this request
							// running once per activity, as onCreate does.
							binArr.add(item);
							for (int i = 0; i < arrayArr.size(); i++) {
								JSONObject obj = arrayArr.getJSONObject(i);
								JSONObject item2 = new JSONObject();
								item2.put("key", obj.getString("co_id1"));
								item2.put("text", obj.getString("PartnerAName"));
								binArr.add(item2);
							}
						} else {
							View binView = (View) binTxt.getParent();
							((View) binView.getParent()).setVisibility(View.GONE);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					DialogJst.showError(PurchaseInfoActivity.this, ex, 4);
				}
			}
		});
	}

	/**
	 * Set after a status change so the back button reports result 100 to the caller.
	 */
	private boolean isEditStatus = false;
	/**
	 * Items exactly as last loaded from the server; updateDataList compares current rows with it
	 * to find updates and deletions. Empty for a new order, so every row is then an add.
	 */
	private JSONArray oldItmeArr = new JSONArray();

	/**
	 * 显示网络数据
	 */
	private void handleData(JSONObject po) {
		// Fills the header and the list from the order object; also runs again after each
		// successful save of an existing order, through loadData.
		String status = po.getString("status");
		poStatus = status;
		// Since && binds tighter than ||, this hides the menu for a cancelled order or when no
		// status came back.
		if (poStatus.equals("Cancelled") && rightBtn != null || StringUtil.isEmpty(poStatus) && rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
		}
		String type = po.getString("type");
		podateTxt.setText(po.getString("po_date"));
		confirmTxt.setText(po.getString("confirm_date"));
		poidTxt.setText(po.getString("po_id"));
		statusTxt.setText(ContansConfig.getStatus(status));

		addrTxt.setText(po.getString("receiver_state") + " " + po.getString("receiver_city") + " "
				+ po.getString("receiver_district"));
		addrInfoEdit.setText(po.getString("receiver_address"));
		backupEdit.setText(po.getString("remark"));
		String subType = po.getString("sub_type");
		// Only "single" and "multiple" set a label; any other value leaves the field unchanged.
		if (!StringUtil.isEmpty(subType)) {
			if (subType.equals("single")) {
				subTypeTxt.setText("单件");
			} else if (subType.equals("multiple")) {
				subTypeTxt.setText("多件");
			}
		}
		// 税点
		if (po.containsKey("tax_rate")) {
			// A rate of -1 is how postData sends a blank tax rate, so it shows blank here, as do
			// texts containing null.
			String txtRate = po.getString("tax_rate");
			if (StringUtil.isEmpty(txtRate) || txtRate.contains("null") || txtRate.contains("NULL")
					|| txtRate.equals("-1")) {
				txtRate = "";
			}
			feebitEdit.setText(txtRate);
		}
		// 兜底
		if (po.containsKey("more_rate")) {
			// Worked: "-1.00" parses to -1.0, is negative and becomes ""; "12.5" stays "12.5"; "3"
			// becomes "3.0" because String.valueOf(double) always shows a decimal. Non-numeric
			// text makes Double.valueOf throw into loadData's catch.
			String more_rate = po.getString("more_rate");
			if (!StringUtil.isEmpty(more_rate) && !more_rate.contains("null") && !more_rate.contains("NULL")) {
				double rate = Double.valueOf(more_rate);
				if (rate < 0)
					more_rate = "";
				else
					more_rate = String.valueOf(rate);
			}

			// Covers the empty and null-text values that skipped the parse above.
			if (StringUtil.isEmpty(more_rate) || more_rate.contains("null") || more_rate.contains("NULL")
					|| more_rate.equals("-1.00")) {
				more_rate = "";
			}
			outBitEdit.setText(more_rate);
		}
		// 仓库信息
		wmsId = po.getString("wms_co_id");
		wmsName = po.getString("wms_co_name");
		// An empty name shows as the main warehouse, matching the "0" that postData sends for an
		// empty wmsId.
		if (StringUtil.isEmpty(wmsName)) {
			binTxt.setText("主仓");
		} else {
			binTxt.setText(wmsName);
		}

		userEdit.setText(po.getString("purchaser_name"));
		supplyTxt.setText(po.getString("seller"));
		// The seller id rides in the tag; postData refuses to save while the tag is empty.
		supplyTxt.setTag(po.getString("seller_id"));
		skuTypeTxt.setText(po.getString("item_type"));
		// Any type other than "po" is shown as a collaborative order with tag "plus".
		if (type.equals("po")) {
			poTypeTxt.setText("普通采购单");
			poTypeTxt.setTag("po");
		} else {
			poTypeTxt.setText("协同采购单");
			poTypeTxt.setTag("plus");
		}
		// 设置单据状态颜色
		if (status.equals("Confirmed")) {
			statusTxt.setTextColor(getResources().getColor(R.color.status_yqr));
		} else if (status.equals("Finished")) {
			statusTxt.setTextColor(getResources().getColor(R.color.status_ywc));
		} else if (status.equals("WaitConfirm")) {
			statusTxt.setTextColor(getResources().getColor(R.color.status_dsh));
		} else if (status.equals("Cancelled")) {
			statusTxt.setTextColor(getResources().getColor(R.color.status_yzf));
		} else {
			statusTxt.setTextColor(getResources().getColor(R.color.black_text));
		}
		mAdapter.setStatus(status);
		// Only WaitConfirm and Creating stay editable; the pickers and add buttons get their
		// listeners here, as initData does for a new order.
		if (status.equals("WaitConfirm") || status.equals("Creating")) {
			mAdapter.setIsEdit(true);
			opBtn.setText(getString(R.string.baocun));
			selectAllBtn.setVisibility(View.VISIBLE);
			// 添加监听
			supplyBtn.setOnClickListener(btnClick);
			skutypeBtn.setOnClickListener(btnClick);
			potypeBtn.setOnClickListener(btnClick);
			binBtn.setOnClickListener(btnClick);
			addrBtn.setOnClickListener(btnClick);
			manuAddBtn.setOnClickListener(btnClick);
			scanAddBtn.setOnClickListener(btnClick);
			setFocus(userEdit, true);
		} else {
			// Cancelled hides the bottom button; other read-only statuses make it the print
			// button, and btnClick tells print from save by its text.
			if (status.equals("Cancelled")) {
				opBtn.setVisibility(View.GONE);
				selectAllBtn.setVisibility(View.GONE);
			} else {
				opBtn.setText(getString(R.string.dayinshangping));
				selectAllBtn.setVisibility(View.VISIBLE);
			}
			((View) manuAddBtn.getParent()).setVisibility(View.GONE);
			// The add buttons' row was hidden just above; these fields now become read-only and
			// lose their hints.
			setFocus(addrInfoEdit, false);
			setFocus(backupEdit, false);
			setFocus(feebitEdit, false);
			setFocus(outBitEdit, false);
			setFocus(userEdit, false);
			// 设置hint
			feebitEdit.setHint("");
			outBitEdit.setHint("");
			userEdit.setHint("");
			addrInfoEdit.setHint("");
			backupEdit.setHint("");
		}
		// Each server item becomes a map of all its keys as strings plus is_select "false", so
		// printing starts with nothing selected.
		if (po.containsKey("items")) {
			oldItmeArr = po.getJSONArray("items");
			for (int i = 0; i < oldItmeArr.size(); i++) {
				JSONObject item = oldItmeArr.getJSONObject(i);
				Map<String, String> data = new HashMap<String, String>();
				Set<String> set = item.keySet();
				for (String key : set) {
					data.put(key, item.getString(key));
				}
				data.put("is_select", "false");
				dataList.add(data);
			}
			mAdapter.changeListData(dataList);
			jsAmount();
		}
	}

	/**
	 * 商品选择点击事件
	 */
	public void onItemSelectClick(View view) {
		try {
			String className = view.getClass().getName();
			@SuppressWarnings("unchecked")
			Map<String, String> data = (Map<String, String>) view.getTag();
			// In a new order an image tap works as delete: List.remove drops the first row whose
			// map equals the tagged one.
			if (StringUtil.isEmpty(poId)) {
				// For a class name such as android.widget.ImageView the index is positive, so only
				// image views delete here.
				if (className.indexOf("Image") > 0) {
					dataList.remove(data);
					mAdapter.changeListData(dataList);
					jsAmount();
				}
			} else {
				ImageView selectImg;
				// A tap on another part of the row finds the select image among its parent's
				// children.
				if (className.indexOf("Image") >= 0) {
					selectImg = (ImageView) view;
				} else {
					selectImg = (ImageView) ((View) view.getParent()).findViewById(R.id.item_sku_select_btn);
				}
				String is_select = "false";
				if (data.containsKey("is_select")) {
					is_select = data.get("is_select");
				}
				if (is_select.equals("true")) {
					data.put("is_select", "false");
					selectImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
				} else {
					data.put("is_select", "true");
					selectImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
				}
				// 如果所有items都被选择，全选按钮选中，否则去掉
				if (isAllItemSelected()) {
					selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
					selectAllBtn.setTag(true);
				} else {
					selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					selectAllBtn.setTag(false);
				}

				// jsAmount sums every row whether selected or not.
				jsAmount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否所有items都被选中
	 */
	private boolean isAllItemSelected() {
		// Rows with no is_select key count as selected, and an empty list returns true.
		boolean isAllSelected = true;
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, String> bean = dataList.get(i);
			if (bean.containsKey("is_select") && bean.get("is_select").equals("false")) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	/**
	 * 商品信息修改点击事件
	 */
	public void onItemEditClick(View view) {
		// The row's map is the view's tag; isAdd false makes confirm change that row in place
		// without inserting.
		@SuppressWarnings("unchecked")
		Map<String, String> data = (Map<String, String>) view.getTag();
		showAddSkuDialog(data, false);
	}

	/**
	 * 计数
	 */
	public void jsAmount() {
		// A row with a price adds price × qty; one without adds its amount, or nothing if that is
		// empty too. Every row needs an integer qty string, as Integer.parseInt throws on null or
		// text. Example: rows (price 2.5, qty 4) and (no price, amount 3, qty 1) give 13 and 5.
		double totalAmount = 0;
		int totalQty = 0;
		for (Map<String, String> data : dataList) {
			String priceStr = data.get("price");
			String qtyStr = data.get("qty");

			int qty = Integer.parseInt(qtyStr);
			if (StringUtil.isEmpty(priceStr)) {
				String amountStr = data.get("amount");
				if (!StringUtil.isEmpty(amountStr)) {
					Double amount = Double.parseDouble(amountStr);
					totalAmount += amount;
				}
			} else {
				Double price = Double.parseDouble(priceStr);
				totalAmount += price * qty;
			}
			totalQty += qty;
		}
		// Rounded from the double to four places half-up, so 13 shows as "13.0000".
		String f1 = new BigDecimal(totalAmount).setScale(4, BigDecimal.ROUND_HALF_UP).toString();
		totalAmoutTxt.setText("¥ " + f1);
		totalQtyTxt.setText(String.valueOf(totalQty));
	}

	/**
	 * 查询商品信息
	 */
	private void addSku(final String mSkuId) {
		// A sku already listed (compared case-insensitively) opens its edit dialog instead of
		// adding a second row; every row needs a sku_id for this loop.
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, String> map = dataList.get(i);
			String skuId = map.get("sku_id");
			if (skuId.equalsIgnoreCase(mSkuId)) {
				showAddSkuDialog(map, false);
				return;
			}
		}
		List<Object> ls = new LinkedList<Object>();
		ls.add(mSkuId);
		// GetSku receives the sku id and false as its two arguments.
		ls.add(false);
		WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx", "GetSku", ls, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo jsonObj = (AjaxInfo) msg.obj;
					if (jsonObj.IsSuccess) {
						JSONObject item = (JSONObject) jsonObj.Obj;
						Map<String, String> data = new HashMap<String, String>();

						Set<String> set = item.keySet();
						for (String key : set) {
							data.put(key, item.getString(key));
						}
						// Price defaults to cost_price, else "1"; qty and amount start at 1, and
						// the dialog, called with isAdd true, inserts the row at the top only on
						// confirm.
						String p = data.get("cost_price");
						if (!StringUtil.isEmpty(p)) {
							data.put("price", p);
						} else {
							data.put("price", "1");
						}
						data.put("qty", "1");
						data.put("amount", "1");
						showAddSkuDialog(data, true);
					} else {
						showToast(jsonObj.ErrorMsg + ",skuId:" + mSkuId);
					}
				} catch (Exception ex) {
					DialogJst.showError(PurchaseInfoActivity.this, ex, 4);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branches on resultCode, not requestCode: 7 carries a sku id in "text", 105 picked
		// products, 106 a supplier and 100 a warehouse.
		if (7 == resultCode) {
			String skuid = intent.getStringExtra("text");
			addSku(skuid);
		} else if (105 == resultCode) {
			@SuppressWarnings("unchecked")
			ArrayList<SkuModel> models = (ArrayList<SkuModel>) intent.getSerializableExtra("models");
			List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
			// Each picked model becomes a row priced from cost_price or "1" with qty from
			// checked_qty; no amount is set, so jsAmount uses price × qty.
			for (SkuModel m : models) {
				Map<String, String> map = StringUtil.obj2Map(m);
				String p = map.get("cost_price");
				if (!StringUtil.isEmpty(p)) {
					map.put("price", p);
				} else {
					map.put("price", "1");
				}
				map.put("qty", m.checked_qty);
				maps.add(map);
			}
			// Picked rows go to the top in the order received; unlike addSku, a sku already listed
			// is added again as a separate row.
			dataList.addAll(0, maps);
			mAdapter.changeListData(dataList);
			jsAmount();
		} else if (106 == resultCode) {
			String supplyId = intent.getStringExtra("supplyId");
			String name = intent.getStringExtra("name");
			supplyTxt.setText(name);
			supplyTxt.setTag(supplyId);
		} else if (100 == resultCode) {
			String value = intent.getStringExtra("value");
			// The payload is one binArr entry as JSON text; its key becomes wmsId.
			JSONObject item = JSONObject.parseObject(value);
			binTxt.setText(item.getString("text"));
			wmsId = item.getString("key");
		}
	}

	/**
	 * 显示添加商品对话框
	 * 
	 * @param info
	 *            网络查询获取的数据
	 * @param isAdd
	 *            是否插入item
	 */
	public void showAddSkuDialog(final Map<String, String> info, final boolean isAdd) {
		// The dialog edits info directly: confirm writes price, qty and amount into it, so an
		// existing row changes in place, while cancel leaves info untouched and a new sku is
		// simply dropped.
		adb = new AlertDialog.Builder(this);
		adb.setTitle("修改价格和数量");
		View layout = inflater.inflate(R.layout.dialog_update_sku_pq, null);
		ImageView addBtn = (ImageView) layout.findViewById(R.id.sku_add_btn);
		ImageView substrBtn = (ImageView) layout.findViewById(R.id.sku_substr_btn);
		final EditText priceEdit = (EditText) layout.findViewById(R.id.item_sku_price);
		priceEdit.addTextChangedListener(new FloatTextWatcher(12, 4));
		final EditText qtyEdit = (EditText) layout.findViewById(R.id.item_sku_qty_edit);
		qtyEdit.setEnabled(true);
		String price = info.get("price");
		priceEdit.setText(price);
		try {
			// Puts the cursor at the end; a null price throws here and is ignored.
			priceEdit.setSelection(price.length());
		} catch (Exception e) {

		}
		qtyEdit.setText(String.valueOf(info.get("qty")));
		adb.setView(layout);
		adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideInputSoft(priceEdit);
				hideInputSoft(qtyEdit);
				dialog.cancel();
				// Cleared so the next call builds a fresh builder.
				adb = null;
				try {
					String price = priceEdit.getText().toString();
					float amount = 0;
					// Worked: price "2.5" and qty "4" give amount 10.0; empty price stores "0"
					// with amount 0; empty qty stores "1" and leaves amount as the price alone,
					// the same as price × 1.
					if (StringUtil.isEmpty(price)) {// 获取到的价格
						info.put("price", "0");
					} else {
						info.put("price", price);
						amount = Float.parseFloat(price);
					}

					String qty = qtyEdit.getText().toString();
					if (StringUtil.isEmpty(qty)) {
						info.put("qty", "1");
					} else {
						amount = amount * Integer.parseInt(qty);
						info.put("qty", qty);
					}
					info.put("amount", String.valueOf(amount));
					// New-order rows are marked selected; for an existing order the flag is left
					// as it was.
					if (StringUtil.isEmpty(poId)) {
						info.put("is_select", "true");
					}
					if (isAdd) {
						dataList.add(0, info);
					}
					mAdapter.changeListData(dataList);
					jsAmount();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				playEnd();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideInputSoft(priceEdit);
				hideInputSoft(qtyEdit);
				dialog.cancel();
			}
		});
		adb.setCancelable(true);
		adb.show();
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus on an empty field starts at 1.
				int qty;
				String qtyText = qtyEdit.getText().toString();
				if (StringUtil.isEmpty(qtyText)) {
					qty = 1;
				} else {
					qty = Integer.parseInt(qtyText) + 1;
				}
				qtyEdit.setText(String.valueOf(qty));
			}
		});
		substrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int qty;
				String qtyText = qtyEdit.getText().toString();
				if (StringUtil.isEmpty(qtyText)) {
					qty = 1;
				} else {
					qty = Integer.parseInt(qtyText) - 1;
					// Minus stops at 1: going from 1 to 0 keeps 1 and shows a toast.
					if (qty == 0) {
						qty = 1;
						showToast("开单商品数量最少为1");
					}
				}
				qtyEdit.setText(String.valueOf(qty));
			}

		});
	}

	/**
	 * 点击用的
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view identity, so a branch fires only for the exact view stored in its
			// field.
			if (v == backBtn) {
				// Result 100 tells the caller a status changed earlier; otherwise no result is set
				// here.
				if (isEditStatus) {
					Intent intent = new Intent();
					setResult(100, intent);
				}
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (v == supplyBtn) {
				Intent intent = new Intent();
				intent.setClass(PurchaseInfoActivity.this, SupplierListActivity.class);
				Bundle bd = new Bundle();
				bd.putString("from", "js");
				intent.putExtras(bd);
				// The supplier returns in onActivityResult under resultCode 106 with supplyId and
				// name.
				startActivityForResult(intent, 106);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			} else if (v == skutypeBtn) {
				// btnTyep tells the shared buttonOnClick which dialog it serves; the item-type
				// list opens at the last pick, while the order-type list always opens at 0.
				btnTyep = 1;
				buttonOnClick.index = skuTypeIndex;
				AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseInfoActivity.this);
				builder.setTitle("请选择商品类型");
				builder.setSingleChoiceItems(itemTypes, skuTypeIndex, buttonOnClick);
				builder.setPositiveButton("确定", buttonOnClick);
				builder.show();
			} else if (v == potypeBtn) {
				btnTyep = 2;
				buttonOnClick.index = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseInfoActivity.this);
				builder.setTitle("请选择采购类型");
				builder.setSingleChoiceItems(poTypes, 0, buttonOnClick);
				builder.setPositiveButton("确定", buttonOnClick);
				builder.show();
			} else if (v == binBtn) {// 选择选仓
				Intent intent = new Intent();
				intent.setClass(PurchaseInfoActivity.this, JstSearchListActivity.class);
				Bundle bd = new Bundle();
				bd.putString("title", "选择仓储方");
				// binArr is passed as JSON text; it is still empty if LoadPartners has not
				// answered or returned no partners.
				bd.putString("jsonStr", binArr.toString());
				bd.putString("method", "js");
				intent.putExtras(bd);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			} else if (v == addrBtn) {
				// Shows the wheel panel; okBtn and cancelBtn hide it again.
				areaLayout.setVisibility(View.VISIBLE);
			} else if (v == scanAddBtn) {

			} else if (v == manuAddBtn) {
				Intent intent = new Intent();
				intent.setClass(PurchaseInfoActivity.this, ErpProductListActivity.class);
				intent.putExtra("fromPurchase", true);
				// The product picker's choices come back under resultCode 105.
				startActivityForResult(intent, 105);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			} else if (v == downBtn) {
				downBtn.setVisibility(View.GONE);
				updownView.setVisibility(View.VISIBLE);
				// Down shows the extra header section and hides the room view; up reverses both.
				headView.findViewById(R.id.room).setVisibility(View.GONE);
			} else if (v == upBtn) {
				headView.findViewById(R.id.room).setVisibility(View.VISIBLE);
				downBtn.setVisibility(View.VISIBLE);
				updownView.setVisibility(View.GONE);
			} else if (v == selectAllBtn) {
				// The tag flips and the new is_select goes to every row; the null branch only
				// selects all.
				if (selectAllBtn.getTag() != null) {
					boolean isClick = (Boolean) selectAllBtn.getTag();
					if (isClick) {
						isClick = false;
						for (Map<String, String> map : dataList) {
							map.put("is_select", "false");
						}
						mAdapter.changeListData(dataList);
						selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					} else {
						isClick = true;
						for (Map<String, String> map : dataList) {
							map.put("is_select", "true");
						}
						mAdapter.changeListData(dataList);
						selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
					}
					selectAllBtn.setTag(isClick);
				} else {
					selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
					for (Map<String, String> map : dataList) {
						map.put("is_select", "true");
					}
					mAdapter.changeListData(dataList);
					selectAllBtn.setTag(true);
				}
				jsAmount();
			} else if (v == opBtn) {
				// Chooses by text: "保存" saves and anything else prints, so the save label from
				// R.string.baocun must read exactly that for saving to work.
				if (opBtn.getText().toString().equals("保存")) {
					postData();
				} else {
					printSkuInfo();
				}
			} else if (v == cancelBtn) {
				areaLayout.setVisibility(View.INVISIBLE);
			} else if (v == okBtn) {
				// Copies the wheel choice into the address before hiding the panel.
				changAddrInfo();
				areaLayout.setVisibility(View.INVISIBLE);
			} else if (v == rightBtn) {
				if (StringUtil.isEmpty(poStatus)) {
					DialogJst.showError(PurchaseInfoActivity.this, "status信息没有获取到！");
				} else {
					// Built once with the status at that moment; a status change restarts the
					// screen, so a new popup follows.
					if (purchaseWindow == null) {
						purchaseWindow = new MPurchaseWindow(getLayoutInflater().inflate(R.layout.popu_purchase, null),
								PurchaseInfoActivity.this, poStatus);
					}
					purchaseWindow.showPop();
				}
			}
		}
	};

	/**
	 * Shared by both choice dialogs, so its index carries over between them; that is why each
	 * btnClick branch resets it before showing.
	 */
	private ButtonOnClick buttonOnClick = new ButtonOnClick(0);

	/**
	 * Provinces are the db list for parent id "1"; the wheel opens at provinceId's position, or 0
	 * when none is set, and each wheel change reloads the level below.
	 */
	private void initArea() {
		provinceList = db.getList("1");
		provinceArray = getArray(provinceList);
		int index = getCurrentIndex(provinceList, provinceId);
		provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
		provinceView.setCurrentItem(index);
		provinceView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeCityView(newValue);
			}
		});
		// Fills the city and district wheels for the opening province.
		changeCityView(index);
		changedistrictView(0);
	}

	private void changeCityView(int index) {
		// Loads the cities under the chosen province and selects cityId's position or 0; the
		// district wheel then follows the city choice.
		String id = provinceList.get(index).get("id");
		cityList = db.getList(id);
		cityArray = getArray(cityList);
		int currentIndex = getCurrentIndex(cityList, cityId);
		cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
		cityView.setCurrentItem(currentIndex);
		changedistrictView(currentIndex);
		cityView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changedistrictView(newValue);
			}
		});
	}

	private void changedistrictView(int index) {
		// Districts under the city at index; cityList must have a row at that index.
		String id = cityList.get(index).get("id");
		districtList = db.getList(id);
		districtArray = getArray(districtList);
		int currentIndex = getCurrentIndex(districtList, districtId);
		districtView.setCurrentItem(currentIndex);
		districtView.setAdapter(new ArrayWheelAdapter<String>(districtArray));
	}

	/**
	 * 地址选择后改换地址信息
	 */
	private void changAddrInfo() {
		// Stores the ids at the wheels' positions, then looks the names up again by id; the full
		// names go into addrTxt, not the shortened wheel labels from getArray.
		int proIndex = provinceView.getCurrentItem();
		provinceId = provinceList.get(proIndex).get("id");
		int cityIndex = cityView.getCurrentItem();
		cityId = cityList.get(cityIndex).get("id");
		int areaIndex = districtView.getCurrentItem();
		districtId = districtList.get(areaIndex).get("id");
		StringBuffer suf = new StringBuffer();
		int index = getCurrentIndex(provinceList, provinceId);
		receiver_state = provinceList.get(index).get("name");
		suf.append(receiver_state);
		index = getCurrentIndex(cityList, cityId);
		receiver_city = cityList.get(index).get("name");
		suf.append(" " + receiver_city);
		index = getCurrentIndex(districtList, districtId);
		receiver_district = districtList.get(index).get("name");
		suf.append(" " + receiver_district);
		addrTxt.setText(suf.toString());
	}

	/**
	 * Every row needs a non-null name.
	 */
	private String[] getArray(List<Map<String, String>> list) {
		int size = list.size();
		String[] args = new String[size];
		String name;
		for (int i = 0; i < size; i++) {
			name = list.get(i).get("name");
			// Names of 5 or more characters are cut to 4 plus "...", e.g. "黑龙江省哈尔滨" becomes
			// "黑龙江省...". These cut names are shown only in the wheels.
			if (name.length() >= 5) {
				name = name.substring(0, 4) + "...";
			}
			args[i] = name;
		}
		return args;
	}

	/**
	 * Returns the position of the first row whose id equals argId, or 0 when none matches or argId
	 * is null; every row needs a non-null id.
	 */
	private int getCurrentIndex(List<Map<String, String>> list, String argId) {
		int index = 0;
		int cd = 0;
		for (Map<String, String> map : list) {
			String id = map.get("id");
			if (id.equals(argId)) {
				cd = index;
				break;
			}
			index++;
		}
		return cd;
	}

	/**
	 * Builds the whole order as one JSON string for SaveNewPurchase; po_id "-1" marks a new order.
	 */
	private void postData() {
		JSONObject postJson = new JSONObject();
		if (StringUtil.isEmpty(poId)) {
			postJson.put("po_id", "-1");
		} else {
			postJson.put("po_id", poId);
		}
		postJson.put("po_date", podateTxt.getText().toString());
		// Without a supplier id in the tag nothing is sent; the toast is the only result.
		String seller = (String) supplyTxt.getTag();
		if (StringUtil.isEmpty(seller)) {
			showToast("供应商没有选择！");
		} else {
			// Empty warehouse becomes "0", the main-warehouse key from loadBinData.
			if (StringUtil.isEmpty(wmsId)) {
				wmsId = "0";
			}
			postJson.put("seller_id", supplyTxt.getTag().toString());
			postJson.put("seller_name", supplyTxt.getText().toString());
			postJson.put("wms_co_id", wmsId);
			postJson.put("type", poTypeTxt.getTag().toString());
			postJson.put("item_type", skuTypeTxt.getText().toString());
			String purchaser_name = userEdit.getText().toString();
			postJson.put("purchaser_name", purchaser_name);
			String addr = addrTxt.getText().toString();
			String addrInfo = addrInfoEdit.getText().toString();
			// The address goes out as one text: the region line from addrTxt, a space, then the
			// detail field.
			postJson.put("send_address", addr + " " + addrInfo);
			String feeBit = feebitEdit.getText().toString();
			// Blank rates go out as "-1"; handleData turns "-1" back into blank when the order is
			// read again.
			if (StringUtil.isEmpty(feeBit)) {
				feeBit = "-1";
			}
			postJson.put("tax_rate", feeBit);// 税点
			String outBit = outBitEdit.getText().toString();
			if (StringUtil.isEmpty(outBit)) {
				outBit = "-1";
			}
			postJson.put("more_rate", outBit);// 兜底
			postJson.put("remark", backupEdit.getText().toString());
			JSONArray itemsArr = new JSONArray();
			// Tags rows against oldItmeArr and appends deleted ones, so the loop below sends them
			// too.
			updateDataList();
			for (Map<String, String> data : dataList) {
				JSONObject item = new JSONObject();
				// Rows with a poi_id send it with their action; all others are new lines sent as
				// poi_id "0", action "add". Example: old A,B and current A,C send A update, C add
				// and B del.
				if (data.containsKey("poi_id")) {
					item.put("poi_id", data.get("poi_id"));
					item.put("action", data.get("action"));
				} else {
					item.put("poi_id", "0");
					item.put("action", "add");
				}
				item.put("sku_id", data.get("sku_id"));
				item.put("qty", data.get("qty"));
				item.put("price", data.get("price"));
				itemsArr.add(item);
			}
			// Deleted rows leave dataList again as soon as the payload is built, removed backwards
			// so indexes still to visit stay put. oldItmeArr is unchanged on a failed save, so the
			// next save finds them missing and resends del.
			for (int i = dataList.size() - 1; i >= 0; i--) {
				if ("del".equals(dataList.get(i).get("action"))) {
					dataList.remove(i);
				}
			}
			// A payload holding only deletions still counts as having items.
			if (itemsArr.size() < 1) {
				showToast("请选择保存商品！");
			} else {
				postJson.put("items", itemsArr);
				List<Object> ls = new LinkedList<Object>();
				ls.add(postJson.toJSONString());
				WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "SaveNewPurchase", ls, this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							if (jsonObj.IsSuccess) {
								JSONObject item = (JSONObject) jsonObj.Obj;
								playEnd();
								// A new order reopens the screen with the id the server returned;
								// an existing one reloads in place.
								if (StringUtil.isEmpty(poId)) {
									showToast("添加成功！");
									String po_id = item.getString("po_id");
									refresh(po_id);
								} else {
									showToast("修改成功！");
									loadData();
								}
								setResult(RESULT_OK);
							} else {
								DialogJst.showError(PurchaseInfoActivity.this, jsonObj.ErrorMsg, 3);
							}
						} catch (Exception ex) {
							DialogJst.showError(PurchaseInfoActivity.this, ex, 4);
						}
					}
				});
			}
		}
	}

	/**
	 * 更新dataList的操作类型
	 */
	private void updateDataList() {
		// Any current row sharing an original sku_id is marked "update", changed or not; an
		// original with no match is appended as a copy with action "del" and is_select "true".
		// Rows absent from oldItmeArr get no action here.
		for (int i = 0; i < oldItmeArr.size(); i++) {
			JSONObject poItem = oldItmeArr.getJSONObject(i);
			String oldSkuId = poItem.getString("sku_id");
			boolean isHas = false;
			for (Map<String, String> data : dataList) {
				String skuId = data.get("sku_id");
				if (oldSkuId.equals(skuId)) {
					data.put("action", "update");
					isHas = true;
				}
			}
			if (!isHas) {//不存在，即被删除
				Map<String, String> data = new HashMap<String, String>();
				Set<String> set = poItem.keySet();
				for (String key : set) {
					data.put(key, poItem.getString(key));
				}
				data.put("is_select", "true");
				data.put("action", "del");
				dataList.add(data);
			}
		}
	}
	/**
	 * 修改采购单状态
	 */
	public void changeStatusData(String method) {
		// Sends poId to the server method whose name the caller passes; on success the screen
		// reopens through refresh and reports RESULT_OK.
		List<Object> ls = new LinkedList<Object>();
		ls.add(poId);
		WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", method, ls, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo jsonObj = (AjaxInfo) msg.obj;
					if (jsonObj.IsSuccess) {
						JSONObject object = (JSONObject) jsonObj.Obj;
						refresh(poId);
						isEditStatus = true;
						setResult(RESULT_OK);
					} else {
						DialogJst.showError(PurchaseInfoActivity.this, jsonObj.ErrorMsg, 3);
					}
				} catch (Exception ex) {
					DialogJst.showError(PurchaseInfoActivity.this, ex, 4);
				}
			}
		});
	}

	/**
	 * 打印选中的商品
	 */
	public void printSkuInfo() {
		// Only rows whose is_select is "true" are sent, so every row must carry that key, as
		// handleData gives each loaded row; co_id is always "0".
		JSONObject postJson = new JSONObject();
		postJson.put("po_id", poId);
		postJson.put("co_id", "0");
		JSONArray itemArr = new JSONArray();
		for (Map<String, String> data : dataList) {
			JSONObject item = new JSONObject();
			if (data.get("is_select").equals("true")) {
				item.put("sku_id", data.get("sku_id"));
				item.put("name", data.get("name"));
				item.put("spec", data.get("properties_value"));
				item.put("qty", data.get("qty"));
				item.put("supplier_i_id", data.get("supplier_i_id"));
				itemArr.add(item);
			}
		}
		if (itemArr.size() < 1) {
			DialogJst.showError(PurchaseInfoActivity.this, "请先选择要打印的商品！！！", 3);
		} else {
			postJson.put("JsonData", itemArr);
			List<Object> ls = new LinkedList<Object>();
			ls.add(postJson.toJSONString());
			WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPrintString", ls, this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						AjaxInfo jsonObj = (AjaxInfo) msg.obj;
						if (jsonObj.IsSuccess) {
							JSONObject item = (JSONObject) jsonObj.Obj;
							JSONArray items = item.getJSONArray("data");
							// The response's data array goes to printItems as is.
							printItems(items);
						} else {
							DialogJst.showError(PurchaseInfoActivity.this, jsonObj.ErrorMsg, 3);
						}
					} catch (Exception ex) {
						DialogJst.showError(PurchaseInfoActivity.this, ex, 4);
					}
				}
			});
		}
	}

	public void gototPrintSet() {
		Intent intent = new Intent(this, BluetoothSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	/**
	 * Removes selected rows from the local list only; the server learns of it on the next save,
	 * when updateDataList finds their sku ids missing and sends del. Rows without is_select are
	 * kept.
	 */
	public void delSelectSku() {
		List<Map<String, String>> alist = new ArrayList<Map<String, String>>();
		for (Map<String, String> data : dataList) {
			String isSelect = data.get("is_select");
			if (isSelect != null && isSelect.equals("true")) {
				alist.add(data);
			}
		}
		if (alist.isEmpty()) {
			showToast("请先选择商品");
		} else {
			showToast("请点击保存，以完成删除操作");
			for (Map<String, String> data : alist) {
				dataList.remove(data);
			}
			mAdapter.changeListData(dataList);
			jsAmount();
		}
	}

	/**
	 * A which of 0 or more is a tap on a list item and is stored; -1 is
	 * DialogInterface.BUTTON_POSITIVE and applies the stored index to the type btnTyep names.
	 * Confirming without a tap uses the index btnClick preset.
	 */
	private class ButtonOnClick implements android.content.DialogInterface.OnClickListener {
		private int index;

		public ButtonOnClick(int index) {
			this.index = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which >= 0) {
				index = which;
				if (btnTyep == 1) {
					skuTypeIndex = index;
				}
			} else if (which == -1) {
				if (btnTyep == 1) {
					skuTypeTxt.setText(itemTypes[index]);
				} else {//选择采购单类型
					poTypeTxt.setText(poTypes[index]);
					if (index == 0) {
						poTypeTxt.setText("普通采购单");
						poTypeTxt.setTag("po");
					} else {
						poTypeTxt.setText("协同采购单");
						poTypeTxt.setTag("plus");
					}
				}
			}
		}
	}

	/**
	 * Full region names of the last confirmed address pick, written by changAddrInfo.
	 */
	private String receiver_state = "", receiver_city = "", receiver_district = "";

	/**
	 * The sizes are static fields on WheelView, so they apply to every wheel in the process; only
	 * widths of exactly 480 or 1080 pixels get their own values, and any other width gets 20 and
	 * 30.
	 */
	private void initSize() {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("width:" + width);
		if (width == 480) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
			WheelView.TEXT_SIZE = 20;
		} else if (width == 1080) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 40;
			WheelView.TEXT_SIZE = 45;
		} else {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
			WheelView.TEXT_SIZE = 30;
		}
	}

	/**
	 * Posts the list-refresh event, closes this screen and opens a new one for poId, so dataList,
	 * oldItmeArr and the listeners start over from the server copy.
	 */
	private void refresh(String poId) {
		EventBus.getDefault().post("refreshPurchaseListActivity");
		finish();
		Intent intent = new Intent();
		intent.setClass(this, PurchaseInfoActivity.class);
		Bundle bl = new Bundle();
		bl.putString("poId", poId);
		intent.putExtras(bl);
		startActivity(intent);
	}
}
