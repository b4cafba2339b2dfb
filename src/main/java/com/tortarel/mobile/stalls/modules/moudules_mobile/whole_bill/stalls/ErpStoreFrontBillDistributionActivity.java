/*
 * Builds a distribution order for a chosen supplier in a store-front screen whose header holds the
 * supplier picker, a SKU input and a remark field above a list of order lines. A scanned or typed
 * SKU goes through CheckSkuId to the server's LoadSkuInfo call, then through addSku,
 * ChangeListData and CheckSkuList, which merges it into skuList. Picked products from another
 * screen go through copySkuList into the same merge. reCount totals the lines and writes skuList
 * into __cacheData, which SetCacheData stores under key and initValue reads back on the next
 * launch. Submitting hands the lines to the pay screen, whose result clears the order.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.SkuDistrSaleAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.StallWholeSaleView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("ALL")
public class ErpStoreFrontBillDistributionActivity extends BaseActivity {

    /**
     * Unused in the code shown.
     */
    private StallWholeSaleView stallView;
    private View headView;
    private View backBtn;
    private View drpBtn;
    private View wmsBtn;
    private View submitBtn;
    private View scanBtn;
    private View convert;
    private View select_product;
    private TextView titleTxt;
    private TextView totalPriceTxt;
    private TextView totalQtyTxt;
    private TextView drpTxt;
    private TextView supllierTitle;
    private ListView mListView;
    private ImageView clearImg;
    private ImageView rightImg;

    private EditText remarkEdit;
    private EditText skuIdEdit;

    private LayoutInflater inflater;
    private SkuDistrSaleAdapter mAdapter;
    public AlertDialog.Builder adb;

    /**
     * Order lines shown by mAdapter; new SKUs are inserted at index 0, so the newest line is on
     * top.
     */
    private List<BillSkuInfo> skuList = new LinkedList<BillSkuInfo>();
    /**
     * Scratch record: filled from the server reply, merged into skuList by ChangeListData, then
     * replaced by a fresh instance.
     */
    private BillSkuInfo skuInfo = new BillSkuInfo();

    /**
     * Cache key built in initValue as the company id plus "Distribution", e.g. "123" becomes
     * "123Distribution".
     */
    private String key = "";
    /**
     * Persisted order state with the entries "order_Id", "drpValue" and "skuList"; null after
     * ClearData until SetCacheData recreates it.
     */
    private JSONObject __cacheData = new JSONObject();
    /**
     * Selected supplier, holding drp_id, drp_name and check_qty; null means no supplier, which
     * blocks scanning and product picking.
     */
    private JSONObject drpValue;
    private JSONArray drpList;
    /**
     * Selected supplier id; used as the wms_co_id query value and sent as supplierID on submit.
     */
    public String value;
    private int totalQty = 0;
    /**
     * Only the exact string "true" turns on the stock checks in CheckSkuList, ChangeListData and
     * addQtyEvent.
     */
    public String check_qty;
    private String mKey = "";
    private String order_Id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // headView must exist before initComponse, which adds it as the list header and looks up
        // most controls inside it.
        setContentView(R.layout.activity_storefront_bill_main);
        inflater = getLayoutInflater();
        headView = inflater.inflate(R.layout.activity_storefront_bill_whole_sale1, null);
        initComponse();
        initValue();
    }

    private void initComponse() {

        backBtn = findViewById(R.id.top_back_btn);
        submitBtn = findViewById(R.id.sale_submit_btn);
        titleTxt = (TextView)findViewById(R.id.top_title);
        convert = findViewById(R.id.convert);
        totalPriceTxt = (TextView)findViewById(R.id.sale_total_price_txt);
        totalQtyTxt = (TextView)findViewById(R.id.sale_total_qty_txt);
        mListView = (ListView)findViewById(R.id.phone_menu_list);

        rightImg = (ImageView)findViewById(R.id.top_home_btn);
        clearImg = (ImageView)findViewById(R.id.top_right_btn2);

        backBtn.setOnClickListener(btnClick);
        // Added before initValue sets the adapter, since ListView header views are expected to be
        // added before setAdapter.
        mListView.addHeaderView(headView);
        drpTxt = (TextView)headView.findViewById(R.id.btn_wholesale_select_drp_info);
        select_product = headView.findViewById(R.id.btn_wholesale_select_add);

        supllierTitle = (TextView)headView.findViewById(R.id.btn_wholesale_select_drp_title);
        supllierTitle.setText("选择供应商");
        wmsBtn = headView.findViewById(R.id.btn_wholesale_select_wms);
        wmsBtn.setVisibility(View.GONE);
        drpBtn = headView.findViewById(R.id.btn_wholesale_select_drp);
        scanBtn = headView.findViewById(R.id.scan_value_btn);
        remarkEdit = (EditText)headView.findViewById(R.id.edit_wholesale_remark);
        skuIdEdit = (EditText)headView.findViewById(R.id.edit_wholesale_sku);
        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.top_clear_img));
        clearImg.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);

        drpBtn.setOnClickListener(btnClick);
        scanBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        clearImg.setOnClickListener(btnClick);
        select_product.setOnClickListener(btnClick);

        skuIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent arg2) {
                // Every editor action is consumed; only an enter key from isKeyEnter triggers the
                // lookup.
                if (isKeyEnter(keycode, arg2)) {
                    CheckSkuId();

                }
                return true;
            }
        });

    }

    /**
     * Sends the SKU text to the server for the current supplier and, on success, adds one unit of
     * it to the order. The emptiness check uses the formatted input, but the lookup and request
     * use the raw field text. The reply arrives later on the Handler, so the boolean result only
     * means the request was started.
     */
    private boolean CheckSkuId() {
        String sacnSku = StringUtil.formatInput(skuIdEdit.getText().toString());
        if (!StringUtil.isEmpty(sacnSku)) {
            if (drpValue == null) {
                skuIdEdit.setText("");
                showToast("请选择供应商");
            } else {

                int drpid = drpValue.getIntValue("drp_id");
                check_qty = drpValue.getString("check_qty");
                String skuid = skuIdEdit.getText().toString();
                // If the SKU is already on the order, skuInfo becomes a clone of that line, so the
                // server data fills a copy and the list line changes only through the merge in
                // CheckSkuList.
                BillSkuInfo _skuInfo = FindSku(skuList, skuid);

                if (_skuInfo != null) {
                    skuInfo = _skuInfo.clone();
                }

                // Positional arguments for the server's LoadSkuInfo method: SKU id, supplier id,
                // then 0.
                List<Object> ls = new ArrayList<Object>();
                ls.add(skuid);
                ls.add(drpid);
                ls.add(0);
                WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx?wms_co_id=" + value, "LoadSkuInfo", ls, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        try {
                            AjaxInfo jsonObj = (AjaxInfo)msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject)jsonObj.Obj;
                                if (s != null) {
                                    // A "success" of "0" is a server-side rejection whose "error"
                                    // text is shown in a dialog.
                                    if (s.getString("success").equals("0")) {
                                        skuIdEdit.setText("");
                                        DialogJst.showError(ErpStoreFrontBillDistributionActivity.this, s.getString("error"), 3);
                                    } else {
                                        JSONObject skuJson = s.getJSONObject("sku");
                                        if (skuJson != null) {
                                            skuInfo.FillWithData(skuJson);
                                            playEnd();
                                            // addSku reads the SKU field again, so the field must
                                            // not be cleared before this call; addSku clears it
                                            // itself.
                                            addSku();
                                        } else {
                                            skuIdEdit.setText("");
                                            if (jsonObj.ErrorMsg != null) {
                                                showToast(jsonObj.ErrorMsg);
                                            }
                                        }
                                    }
                                }
                            } else {
                                skuIdEdit.setText("");
                                showToast(jsonObj.ErrorMsg);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(ErpStoreFrontBillDistributionActivity.this, ex, 4);
                        }

                    }
                });

            }

        } else {
            showToast("商品编码不能为空！");
        }

        return true;

    }

    /**
     * Order matters: the adapter must exist before initCacheData, which pushes the restored list
     * into it. GetDrpList runs asynchronously, so drpList stays null until its reply arrives.
     */
    private void initValue() {

        titleTxt.setText(getString(R.string.fenxiaobaohuo));
        try {
            String returnValue = mSp.getJustSetting("ReturnValue");
            String coId = JSONObject.parseObject(returnValue).getString("u_co_id");
            // key is appended to, so this relies on initValue running once per instance.
            key += coId + "Distribution";
            GetDrpList();
            mAdapter = new SkuDistrSaleAdapter(mBaseContext, skuList, mHandler);
            mListView.setAdapter(mAdapter);

            // A non-empty cached object restores the supplier, lines and order id from the
            // previous session.
            Object _cacheData = AppConfig.getMapValObject(key);
            if (_cacheData != null && !StringUtil.isEmpty(_cacheData.toString())) {
                __cacheData = (JSONObject)_cacheData;
                initCacheData();
            }
            if (mSp.isPdaDevice()) {
                setFocus(skuIdEdit, true);
            }
        } catch (Exception e) {
            DialogJst.showError(this, e, 4);
        }
    }

    /**
     * Resets the screen to an empty order and removes the stored cache by writing null under key.
     */
    private void ClearData() {
        addConfData(key, null);
        __cacheData = null;

        drpValue = null;
        drpTxt.setText("");
        totalPriceTxt.setText("0");
        totalQtyTxt.setText(String.valueOf(0));
        // A new list replaces the old one and is handed to the adapter, so later edits go to this
        // instance.
        skuList = new ArrayList<BillSkuInfo>();
        mAdapter.changeListData(skuList);
        remarkEdit.setText("");
        skuIdEdit.setText("");
        skuInfo = new BillSkuInfo();
        order_Id = "";
    }

    /**
     * Merges one SKU into the list by SkuId. On a match, the line takes the new sale_price and the
     * summed quantity, and nothing is inserted. For example, an existing quantity of 3 plus an
     * incoming 1 gives 4; with stock checking on and stock_qty 3 it shows a stock warning and
     * leaves the line unchanged. Without a match the SKU is inserted at the head.
     */
    private void CheckSkuList(List<BillSkuInfo> billSkus, BillSkuInfo _skuInfo) {
        if (billSkus != null && billSkus.size() > 0) {
            boolean check = true;
            for (BillSkuInfo billSkuInfo : billSkus) {
                if (billSkuInfo.SkuId.equals(_skuInfo.SkuId)) {
                    int _qty = billSkuInfo.checked_qty + _skuInfo.checked_qty;
                    try {
                        // The stock compared is the incoming record's stock_qty, not the existing
                        // line's.
                        if ("true".equals(check_qty) && _skuInfo.stock_qty < _qty) {
                            showToast("抱歉，该商品库存不足！");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    billSkuInfo.sale_price = _skuInfo.sale_price;
                    billSkuInfo.checked_qty = _qty;
                    check = false;
                    break;
                }
            }

            if (check) {
                billSkus.add(0, _skuInfo);
            }

        } else {

            // Same stock rule for an empty list, where only the incoming quantity is compared.
            if ("true".equals(check_qty) && _skuInfo.stock_qty < _skuInfo.checked_qty) {
                showToast("抱歉，该商品库存不足！");
            } else {
                billSkus.add(0, _skuInfo);
            }
        }
    }

    /**
     * Linear search by SkuId; returns the list's own element, not a copy, or null when absent or
     * the list is empty.
     */
    private BillSkuInfo FindSku(List<BillSkuInfo> billSkus, String skuId) {
        if (billSkus != null && billSkus.size() > 0) {
            for (BillSkuInfo billSkuInfo : billSkus) {
                if (billSkuInfo.SkuId.equals(skuId)) {
                    return billSkuInfo;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Restores the cached state into the fields and the adapter; value is taken from drp_id so
     * request URLs use the cached supplier.
     */
    private void initCacheData() {
        if (__cacheData != null) {
            order_Id = __cacheData.getString("order_Id");
            drpValue = __cacheData.getJSONObject("drpValue");
            if (drpValue != null) {
                value = drpValue.getString("drp_id");
                drpTxt.setText(drpValue.getString("drp_name"));
            }
            Object data = __cacheData.get("skuList");
            if (data != null) {
                // Assumes the cached entry is the same list object stored by reCount.
                skuList = (List<BillSkuInfo>)data;
                mAdapter.changeListData(skuList);
            }
            // Refreshes the totals, which also writes skuList back into the cache.
            reCount();
        }
    }

    /**
     * Fetches the supplier list for ChangeWms; any failed or empty reply leaves drpList as it was.
     */
    private void GetDrpList() {
        WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", null, this, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo)msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject s = (JSONObject)jsonObj.Obj;
                        if (s != null) {
                            drpList = s.getJSONArray("data");
                        }
                    }
                } catch (Exception ex) {
                    DialogJst.showError(ErpStoreFrontBillDistributionActivity.this, ex, 4);
                }
            }
        });
    }

    /**
     * Opens the searchable supplier list with request code 100 and the list as a JSON string. With
     * no suppliers loaded it shows an error instead.
     */
    private void ChangeWms() {
        if (drpList != null && drpList.size() > 0) {
            Intent intent = new Intent(this, JstSearchListActivity.class);
            Bundle bd = new Bundle();
            bd.putString("title", "选择供应商");
            bd.putString("method", "drp");
            bd.putString("jsonStr", drpList.toJSONString());
            intent.putExtras(bd);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else {
            DialogJst.showError(this, "没有供应商信息，请先绑定供应商", 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 100) {
            String vstr = intent.getStringExtra("value");
            String method = intent.getStringExtra("method");
            // The returned "value" is a JSON string with text, value and check_qty; value and
            // check_qty are assigned before the method is checked.
            JSONObject data = JSONObject.parseObject(vstr);
            String text = data.getString("text");
            value = data.getString("value");
            check_qty = data.getString("check_qty");
            if (method.equals("drp")) {
                drpTxt.setText(text);
                if (drpValue == null) {
                    drpValue = new JSONObject();
                }
                // drp_id is stored as the string from the picker; the saved drpValue is what
                // initCacheData restores.
                drpValue.put("drp_id", value);
                drpValue.put("drp_name", text);
                drpValue.put("check_qty", check_qty);
                SetCacheData(drpValue, "drpValue");
            } else if (method.equals("poscheckout")) {
                String order_id = data.getString("order_id");
                if (!StringUtil.isEmpty(order_id)) {// 保存成功后清空数据
                    ClearData();
                }
            }
        } else if (7 == resultCode) {
            // A scan text such as "bill--A1" splits into "" and "A1". "A1" then becomes both the
            // SKU input and the cached order id, while text without the marker goes to the field
            // unchanged.
            String[] str = intent.getStringExtra("text").split("bill--");
            if (str.length > 1) {
                showToast("商品扫描完成,请继续扫描");
                skuIdEdit.setText(str[1]);
                order_Id = str[1];
                SetCacheData(order_Id, "order_Id");
            } else {
                skuIdEdit.setText(str[0]);
            }
            // Either way the scanned text is looked up as a SKU.
            CheckSkuId();
        } else if (101 != resultCode) {
            if (105 == resultCode) {
                String skulistStr = intent.getStringExtra("SkuList");
                JSONArray jsonArray = JSON.parseArray(skulistStr);
                if (jsonArray != null) {
                    // Each selected product goes through the same merge as scans; the list and
                    // totals refresh once after the loop.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        copySkuList(jsonArray.getJSONObject(i));
                    }
                    mAdapter.changeListData(skuList);
                    reCount();
                }
            }

        }

    }

    /**
     * Adds one unit of skuInfo when the SKU field still holds text, then clears the field, updates
     * the totals and cache, and refocuses the field for the next scan.
     */
    private void addSku() {

        String _skuId = skuIdEdit.getText().toString();
        if (!StringUtil.isEmpty(_skuId)) {
            ChangeListData(1);
            skuIdEdit.setText("");
            reCount();
            setFocus(skuIdEdit, true);
        } else {
            showToast("请先选择商品!");
            skuIdEdit.setText("");
            setFocus(skuIdEdit, true);
        }

    }

    /**
     * Rebuilds a BillSkuInfo from a product-picker JSON object, which uses the model's own field
     * names, and merges it with its own checked_qty.
     */
    private void copySkuList(JSONObject obj) {
        if (obj != null) {

            String skuId = obj.getString("SkuId");
            int checked_qty = obj.getIntValue("checked_qty");

            BillSkuInfo billSku = new BillSkuInfo();
            billSku.checked_qty = checked_qty;
            billSku.IId = obj.getString("IId");
            billSku.Name = obj.getString("Name");
            billSku.Price = obj.getFloatValue("Price");
            billSku.PropertiesValue = obj.getString("PropertiesValue");
            billSku.SkuId = skuId;
            billSku.SupplierId = obj.getIntValue("SupplierId");
            billSku.pic = obj.getString("pic");
            billSku.sale_price = obj.getFloatValue("sale_price");
            billSku.scanQty = obj.getIntValue("scanQty");
            billSku.short_name = obj.getString("short_name");
            billSku.stock_qty = obj.getIntValue("stock_qty");
            billSku.weight = obj.getFloatValue("weight");
            CheckSkuList(skuList, billSku);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Lazily recreates the cache after ClearData, updates one entry and passes the whole object to
     * addConfData under key.
     */
    private void SetCacheData(Object data, String _key) {
        if (__cacheData == null) {
            __cacheData = new JSONObject();
        }
        __cacheData.put(_key, data);

        addConfData(key, __cacheData);
    }

    /**
     * Given to the adapter; any message from it recalculates the totals.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            reCount();
        }
    };

    /**
     * Sets the scratch record's quantity to qty and merges it. A record without SkuId is skipped,
     * and skuInfo is replaced only after a merge attempt, so a failed stock check keeps it.
     */
    private void ChangeListData(int qty) {

        if ("true".equals(check_qty) && skuInfo.stock_qty < qty) {
            showToast("抱歉，该商品库存不足！");
        } else {
            if (!StringUtil.isEmpty(skuInfo.SkuId)) {
                skuInfo.checked_qty = qty;
                CheckSkuList(skuList, skuInfo);
                skuInfo = new BillSkuInfo();
                mAdapter.changeListData(skuList);
            }
        }
    }

    public void addQtyEvent(View view) {
        // The button's tag holds the line position. The current quantity is read from the sibling
        // quantity text, not from the model.
        int position = (Integer)view.getTag();
        BillSkuInfo info = skuList.get(position);

        View pbutView = (View)view.getParent();
        TextView qtyEdit = (TextView)pbutView.findViewById(R.id.item_sku_qty_edit);
        String value = qtyEdit.getText().toString();
        int qty = StringUtil.toInt(value);
        qty++;
        try {
            if ("true".equals(check_qty) && info.stock_qty < qty) {
                showToast("抱歉，该商品库存不足！");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Caps a line at 9999; the stock check runs first, so an out-of-stock increment never
        // reaches the cap.
        if (qty > 9999) {
            showToast("开单商品数量最大" + 9999);
        } else {
            qtyEdit.setText(String.valueOf(qty));
            info.checked_qty = qty;
            reCount();
        }
    }

    public void substrQtyEvent(View view) {
        int position = (Integer)view.getTag();
        BillSkuInfo info = skuList.get(position);

        View pbutView = (View)view.getParent();
        TextView qtyEdit = (TextView)pbutView.findViewById(R.id.item_sku_qty_edit);
        String value = qtyEdit.getText().toString();
        int qty = StringUtil.toInt(value);
        // Keeps at least 1 per line; removing a line goes through delectItem.
        if (qty < 2) {
            showToast("开单商品数量最少为" + 1);
        } else {
            qty--;
            qtyEdit.setText(String.valueOf(qty));
            info.checked_qty = qty;
            reCount();
        }
    }

    public void delectItem(final View view) {
        DialogJst.sendConfrimMessage(this, "确认删除此商品？", new Handler() {
            public void handleMessage(Message msg) {
                // The position is read only after confirmation, when the dialog's Handler runs.
                int position = (Integer)view.getTag();
                skuList.remove(position);
                mAdapter.changeListData(skuList);
                reCount();
                playEnd();
            }
        });

    }

    /**
     * Sums quantity times sale_price over all lines and rounds to two decimals, e.g. 12.3456
     * becomes Math.round(1234.56)=1235, which gives 12.35. It ends by caching skuList, so every
     * quantity change is persisted. The local totalQty shadows the field.
     */
    private void reCount() {
        int totalQty = 0;
        double totalAmount = 0;
        for (BillSkuInfo sku : skuList) {
            int qty = sku.checked_qty;
            float _salePrice = sku.sale_price;
            totalQty += qty;
            totalAmount += qty * _salePrice;
        }
        float _totalAmount = Math.round(totalAmount * 100.00) / 100.00f;// 保留两位小数
        totalPriceTxt.setText(String.valueOf(_totalAmount));
        totalQtyTxt.setText(String.valueOf(totalQty));

        SetCacheData(skuList, "skuList");
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {

            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == drpBtn) {
                // A supplier change with lines present first asks for confirmation, then clears
                // the order and opens the picker.
                if (skuList != null & skuList.size() > 0 ? true : false) {
                    DialogJst.sendConfrimMessage(ErpStoreFrontBillDistributionActivity.this, "切换供应商会清空数据，请确认", new Handler() {
                        public void handleMessage(Message msg) {
                            try {
                                ClearData();
                                ChangeWms();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(ErpStoreFrontBillDistributionActivity.this, e, 3);
                            }
                        }
                    });
                } else {
                    ChangeWms();
                }
            } else if (v == scanBtn) {
                // 扫描按钮在此不做处理
            } else if (v == select_product) {
                // Picking products needs a supplier; the selection comes back with result code 105
                // to onActivityResult.
                if (drpValue == null) {
                    showToast("请选择供应商");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ErpStoreFrontBillDistributionActivity.this, ErpStoreFrontBillSelectProductActivity2.class);
                    Bundle bd = new Bundle();
                    bd.putString("drp_id", drpValue.getString("drp_id"));
                    bd.putString("check_qty", check_qty);
                    bd.putString("source", "Distribution");
                    bd.putString("baseurl", "/app/storefront/drpbill/sale_new.aspx?wms_co_id=" + value);
                    intent.putExtras(bd);
                    startActivityForResult(intent, 105);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            } else if (v == submitBtn) {

                // Sends only id, name, quantity and price per line; the pay screen can return
                // "poscheckout" with an order_id, which clears the order.
                if (skuList != null && skuList.size() > 0) {
                    JSONArray skus = new JSONArray();
                    for (BillSkuInfo skuinfo : skuList) {
                        JSONObject jsonSku = new JSONObject();
                        jsonSku.put("i_id", skuinfo.IId);
                        jsonSku.put("sku_id", skuinfo.SkuId);
                        jsonSku.put("text", skuinfo.Name);
                        jsonSku.put("checked_qty", skuinfo.checked_qty);
                        jsonSku.put("sale_price", skuinfo.sale_price);
                        skus.add(jsonSku);
                    }
                    Intent intent = new Intent(ErpStoreFrontBillDistributionActivity.this, ErpStoreFrontBillPayActivity.class);
                    intent.putExtra("drpvalue", drpValue.toJSONString());
                    intent.putExtra("skulist", skus.toJSONString());
                    intent.putExtra("remark", remarkEdit.getText().toString());
                    intent.putExtra("isScan", "0");
                    intent.putExtra("key", mKey);
                    intent.putExtra("supplierID", value);
                    intent.putExtra("source", "Distribution");

                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    hideInputSoft(skuIdEdit);
                } else {
                    showToast("没有任何商品信息");
                }
            } else if (v == clearImg) {
                // Clears without confirmation, unlike cleanData.
                ClearData();
            }

        }
    };

    /**
     * Serializes lines with display fields. checked_amount holds the field totalQty, which reCount
     * does not update because its own total is a local variable.
     */
    public JSONArray handleSkuList(List<BillSkuInfo> skuList) {
        JSONArray skus = new JSONArray();
        for (BillSkuInfo skuinfo : skuList) {
            JSONObject jsonSku = new JSONObject();
            jsonSku.put("pic", skuinfo.pic);
            jsonSku.put("i_id", skuinfo.IId);
            jsonSku.put("sku_id", skuinfo.SkuId);
            jsonSku.put("text", skuinfo.Name);
            jsonSku.put("short_name", skuinfo.short_name);
            jsonSku.put("sale_price", skuinfo.sale_price);
            jsonSku.put("properties_value", skuinfo.PropertiesValue);
            jsonSku.put("checked_qty", skuinfo.checked_qty);
            jsonSku.put("checked_amount", totalQty);
            skus.add(jsonSku);
        }
        return skus;
    }

    public float str2float(String str) {
        // Maps null, empty and the literal "<null>" to 0; any other non-numeric text throws
        // NumberFormatException from Float.parseFloat.
        return str == null || str.length() == 0 || "<null>".equals(str) ? 0 : Float.parseFloat(str);
    }

    public int str2int(String str) {
        // Same mapping as str2float, using Integer.parseInt.
        return str == null || str.length() == 0 || "<null>".equals(str) ? 0 : Integer.parseInt(str);
    }

    @Override
    protected void onDestroy() {

        backBtn = null;
        titleTxt = null;
        // Replaces the layout with a blank View before super.onDestroy, detaching the inflated
        // views from the window.
        setContentView(new View(getApplication()));
        super.onDestroy();
    }

    public void saveData() {

    }

    public void unSaveData() {

    }

    public void cleanData() {
        // Clears only after the user confirms in the dialog.
        DialogJst.sendConfrimMessage(this, "是否清空数据", new Handler() {
            public void handleMessage(Message msg) {
                ClearData();
            }
        });

    }

    public void printOrder() {
        showDialog();

    }

    /**
     * Asks for an order number in a non-cancelable dialog. Confirming with an empty number shows a
     * warning and returns, otherwise it only calls playEnd. Confirming also drops adb so the next
     * call builds a new builder.
     */
    public void showDialog() {
        adb = new AlertDialog.Builder(ErpStoreFrontBillDistributionActivity.this);
        adb.setTitle("补打订单");
        View layout = inflater.inflate(R.layout.dialog_print_order, null);
        final EditText orderEdit = (EditText)layout.findViewById(R.id.item_dialog_print_order);

        adb.setView(layout);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                hideInputSoft(orderEdit);
                dialog.cancel();
                adb = null;

                try {
                    String orderId = orderEdit.getText().toString();
                    if (StringUtil.isEmpty(orderId)) {
                        showToast("订单号不能为空！");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                playEnd();
            }
        });

        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
            }
        });
        adb.setCancelable(false);
        adb.show();

    }

}
