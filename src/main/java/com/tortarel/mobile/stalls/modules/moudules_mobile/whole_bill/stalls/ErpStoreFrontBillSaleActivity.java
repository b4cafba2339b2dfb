/*
 * Runs a counter-sale screen. The clerk picks a warehouse and a distributor, then scans or types
 * item codes and enters quantities to build a bill list, which is handed to a payment screen.
 * Item, bin and pre-order lookups all post to one server page through WMSHttpUtil. Each lookup is
 * answered on a Handler that updates the shared fields skuInfo, binName, binQty, order_Id and
 * skuList. A scanned item waits in skuInfo until a quantity arrives, either from the quantity box
 * or from each-scan mode, and is then merged into skuList. Selections, pre-order changes and every
 * recount are mirrored into one cached JSONObject under a per-company key.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.SkuSaleAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.StallNaHuoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on members it does not declare (mSp, mBaseActivity, mBaseContext, showToast, setFocus,
 * addConfData, startLoading, playEnd, PrintOrder), which come from its ErpBaseActivity superclass
 * chain.
 */
public class ErpStoreFrontBillSaleActivity extends ErpBaseActivity {
    private View backBtn;
    private TextView titleTxt;
    private ListView mListView;
    /**
     * Rows shown by the adapter. New items go in at index 0, so the latest scan is at the top.
     * ClearData swaps in a new list object, so other code must not keep a reference to an old one.
     */
    private List<BillSkuInfo> skuList = new ArrayList<BillSkuInfo>();

    private SkuSaleAdapter mAdapter;
    private TextView totalPriceTxt;
    private TextView totalQtyTxt;
    private ImageView rightImg;
    private ImageView clearImg;
    private EditText remarkEdit;
    private EditText qtyEdit;
    private EditText skuIdEdit;

    private View scanBtn;
    private View wmsBtn;
    private View drpBtn;
    private View submitBtn;
    private View settingBtn;
    private TextView wmsTxt;
    private TextView drpTxt;
    private TextView setTxt;
    /**
     * Server list of warehouses, filled by GetWmsList. ChangeWms does nothing while it is null or
     * empty.
     */
    private JSONArray wmsList;
    /**
     * The chosen warehouse, or null until one is chosen or restored from cache. CheckSkuId refuses
     * item lookups while it is null.
     */
    private JSONObject wmsValue;
    /**
     * Server list of distributors, filled by GetDrpList. The distributor button shows an error
     * while it is null or empty.
     */
    private JSONArray drpList;
    /**
     * The chosen distributor, or null until chosen, restored from cache or set from a pre-order.
     * CheckSkuId refuses item lookups while it is null.
     */
    private JSONObject drpValue;
    /**
     * Item last returned by the server, waiting for a quantity. ChangeListData replaces it with an
     * empty instance after use, so an empty SkuId means nothing is pending.
     */
    private BillSkuInfo skuInfo = new BillSkuInfo();
    /**
     * Cache key, built in initValue as the company id plus ".bill"; company id 88 gives "88.bill".
     */
    private String key = "";
    /**
     * In-memory copy of the cached bill. It holds wmsValue, drpValue, order_Id and the skuList
     * object itself, and is written back whole by SetCacheData.
     */
    private JSONObject __cacheData = new JSONObject();

    private View headView;
    private LayoutInflater inflater;
    private AlertDialog.Builder adb;
    private View convert;
    private StallNaHuoView stallView;

    /**
     * Bin mode of the chosen warehouse. When true, quantities are booked out of a bin on the
     * server by CheckOutBinQty before the line is added, and the row plus and minus buttons do
     * nothing.
     */
    public boolean packActivated = false;

    /**
     * Bin for the pending item, taken from a "|bin|code" scan, a single-bin lookup or the bin
     * picker. An empty value forces FindSkuBin.
     */
    public String binName;
    /**
     * Stock of binName as last reported. CheckOutBinQty zeroes it, so each booking needs a fresh
     * bin result.
     */
    public int binQty;

    /**
     * Each-scan mode: every item scan adds quantity 1 at once and the quantity row is hidden.
     */
    private boolean _InByEach = false;
    /**
     * Pre-order id from a "bill--" scan. It is empty when none, and is passed to the pay screen.
     */
    private String order_Id = "";
    /**
     * Text flag from the warehouse entry. Only the exact text "true" turns on the local stock
     * checks; a pre-order sets it to "false".
     */
    public String check_qty;
    /**
     * Warehouse value of check_qty, kept so ClearData(true) can restore it after a pre-order
     * turned the check off.
     */
    private String mOriginalCheckQty;
    /**
     * Set once the adapter reports a price change (message what == 1), and passed to the pay
     * screen.
     */
    private boolean hasFixPrice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront_bill_main);

        inflater = this.getLayoutInflater();
        // Form inflated separately and added as the list header in initComponse, so the input
        // fields scroll with the rows.
        headView = inflater.inflate(R.layout.activity_storefront_bill_sale, null);

        // Views must be bound before initValue, which fills them and attaches the adapter.
        initComponse();
        initValue();
    }

    /**
     * The adapter receives this handler in initValue. Any message recounts the totals; a message
     * with what == 1 also records that a price was edited.
     */
    Handler mHandler = new Handler()// 局部重新计算
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hasFixPrice = true;
            }

            reCount();
        }

    };

    private void initComponse() {
        backBtn = (View) findViewById(R.id.top_back_btn);
        submitBtn = (View) findViewById(R.id.sale_submit_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        convert = (View) findViewById(R.id.convert);

        totalPriceTxt = (TextView) findViewById(R.id.sale_total_price_txt);
        totalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);

        mListView = (ListView) findViewById(R.id.phone_menu_list);

        rightImg = (ImageView) findViewById(R.id.top_home_btn);
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);

        backBtn.setOnClickListener(btnClick);

        mListView.addHeaderView(headView);

        wmsTxt = (TextView) headView.findViewById(R.id.btn_wholesale_select_wms_info);
        drpTxt = (TextView) headView.findViewById(R.id.btn_wholesale_select_drp_info);
        setTxt = (TextView) headView.findViewById(R.id.kaidan_setting_txt);
        wmsBtn = (View) headView.findViewById(R.id.btn_wholesale_select_wms);
        drpBtn = (View) headView.findViewById(R.id.btn_wholesale_select_drp);
        scanBtn = (View) headView.findViewById(R.id.scan_value_btn);
        settingBtn = (View) headView.findViewById(R.id.kaidan_setting_btn);
        qtyEdit = (EditText) headView.findViewById(R.id.edit_wholesale_get_num);
        remarkEdit = (EditText) headView.findViewById(R.id.edit_wholesale_remark);
        skuIdEdit = (EditText) headView.findViewById(R.id.edit_wholesale_sku);
        // Enter in the quantity box adds the pending item. Returning true consumes every editor
        // action, so focus does not move on its own.
        qtyEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    dealQtyEnter();
                }
                return true;
            }

        });

        // The second top-right image becomes the drop-down menu trigger and the home image is
        // hidden; the popup is still anchored to the hidden home image.
        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        clearImg.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);

        wmsBtn.setOnClickListener(btnClick);
        drpBtn.setOnClickListener(btnClick);
        scanBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);

        clearImg.setOnClickListener(btnClick);
        settingBtn.setOnClickListener(btnClick);

        skuIdEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    CheckSkuId();
                }
                return true;
            }

        });
    }

    /**
     * 点击按钮
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (view == wmsBtn) {
                // True only when the list has rows. Switching warehouse then asks for
                // confirmation, because ClearData(true) wipes the list, warehouse and distributor
                // before the picker opens.
                boolean isDialog = (skuList != null ? true : false) & (skuList.size() <= 0 ? false : true);
                if (isDialog) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "切换分仓会清空数据，请确认", new Handler() {
                        public void handleMessage(Message msg) {
                            try {
                                ClearData(true);
                                ChangeWms();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(mBaseActivity, e, 3);
                            }
                        }
                    });
                } else {
                    ChangeWms();
                }
            } else if (view == settingBtn) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpStoreFrontBillSaleActivity.this, ErpStoreFrontBillSkuSettingActivity.class);
                intent.putExtras(bundle);
                // The settings screen answers with result code 101, which onActivityResult uses to
                // switch each-scan mode.
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == drpBtn) {
                // The shared search-list picker gets the distributor list as JSON text and "drp"
                // as the method, which onActivityResult echoes back.
                if (drpList != null && drpList.size() > 0) {
                    Intent intent = new Intent(ErpStoreFrontBillSaleActivity.this,
                            JstSearchListActivity.class);

                    Bundle bd = new Bundle();
                    bd.putString("title", "选择分销商");
                    bd.putString("method", "drp");
                    bd.putString("jsonStr", drpList.toJSONString());
                    intent.putExtras(bd);
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else {
                    DialogJst.showError(mBaseActivity, "没有分销商信息，请先绑定分销商", 2);
                }
            } else if (view == scanBtn) {
                // 扫描按钮在此无操作
            } else if (view == submitBtn) {
                // Submitting an empty bill only shows a toast.
                if (skuList == null || skuList.size() <= 0) {
                    showToast("没有任何商品信息");
                    return;
                }

                JSONArray skus = new JSONArray();
                // Each line is flattened to id, name, quantity, sale price and style id for the
                // pay screen.
                for (BillSkuInfo skuinfo : skuList) {
                    JSONObject jsonSku = new JSONObject();
                    jsonSku.put("sku_id", skuinfo.SkuId);
                    jsonSku.put("text", skuinfo.Name);
                    jsonSku.put("checked_qty", skuinfo.checked_qty);
                    jsonSku.put("sale_price", skuinfo.sale_price);
                    jsonSku.put("i_id", skuinfo.IId);
                    skus.add(jsonSku);
                }

                Intent intent = new Intent(ErpStoreFrontBillSaleActivity.this,
                        ErpStoreFrontBillPayActivity.class);
                // Sends the warehouse and distributor as JSON text together with the lines, the
                // remark, the pre-order id (empty when none) and the fixed-price flag.
                intent.putExtra("wmsvalue", wmsValue.toJSONString());
                intent.putExtra("drpvalue", drpValue.toJSONString());
                intent.putExtra("skulist", skus.toJSONString());
                intent.putExtra("remark", remarkEdit.getText().toString());
                intent.putExtra("order_id", order_Id);
                intent.putExtra("hasFixPrice", hasFixPrice);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                hideInputSoft(skuIdEdit);
            } else if (view == clearImg) {
                // The popup menu is created on first use and reused afterwards.
                if (stallView == null) {
                    stallView = new StallNaHuoView(ErpStoreFrontBillSaleActivity.this, rightImg,
                            "JstWholeOneSaleActivity");
                }

                stallView.showAsDropDown(rightImg, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        convert.setVisibility(View.GONE);
                    }
                });

                // Shows the dimming overlay at alpha 100 of 255 while the popup is open; the
                // dismiss listener hides it again.
                convert.setVisibility(View.VISIBLE);
                convert.getBackground().setAlpha(100);
            } else if (view == clearImg) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否清空数据", new Handler() {
                    public void handleMessage(Message msg) {
                        ClearData(true);
                    }
                });
            }
        }

    };

    /**
     * Handles Enter in the quantity box. Every branch returns true, and exceptions are only
     * printed, so bad input never leaves the screen.
     */
    private boolean dealQtyEnter() {
        try {
            String value = qtyEdit.getText().toString();
            // Seven or more characters are rejected, so at most six digits pass, e.g. "999999".
            // Such a value always fits in an int after the long cast below.
            if (StringUtil.isEmpty(value) || value.length() >= 7) {
                showToast("请输入正确的拿货数量!");
                return true;
            }
            if (!StringUtil.isInteger(value)) {
                showToast("数字不合法");
                return true;
            }

            // A quantity is only useful once an item lookup has filled skuInfo; otherwise focus
            // goes back to the code box.
            String _skuId = skuInfo.SkuId;
            if (StringUtil.isEmpty(_skuId)) {
                showToast("请先选择商品!");
                skuIdEdit.setText("");
                setFocus(skuIdEdit);
                return true;
            }
            long a = Long.parseLong(value);
            int qty = (int) a;

            // The bin must hold at least the quantity. With binQty 5, a quantity of 5 is sent and
            // 6 is refused. The list changes only after the server books the bin out.
            if (packActivated) {
                if (binQty >= qty) {
                    CheckOutBinQty(qty);
                } else {
                    setFocus(qtyEdit);
                    showToast("仓位库存不足");
                }
            } else {
                // Without bins the line is added locally at once, and both boxes are reset for the
                // next scan.
                ChangeListData(qty);

                skuIdEdit.setText("");
                qtyEdit.setText("");
                reCount();
                setFocus(skuIdEdit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 逐件扫描：按数量1加入
     */
    private void ByEachSkuId() {
        String _skuId = skuInfo.SkuId;
        if (StringUtil.isEmpty(_skuId)) {
            showToast("请先选择商品!");
            skuIdEdit.setText("");
            setFocus(skuIdEdit);
            return;
        }
        int qty = 1;

        if (packActivated) {
            if (binQty > 0) {
                CheckOutBinQty(qty);
            } else {
                setFocus(qtyEdit);
                showToast("仓位库存不足");
            }
        } else {
            ChangeListData(qty);

            skuIdEdit.setText("");
            qtyEdit.setText("");
            reCount();
            setFocus(skuIdEdit);
        }

    }

    /**
     * Handles an entered code. It returns false only when the code named a pre-order and checkbill
     * was started; the listener ignores the result.
     */
    private boolean CheckSkuId() {
        String sacnSku = StringUtil.formatInput(skuIdEdit.getText().toString());
        if (StringUtil.isEmpty(sacnSku)) {
            showToast("商品编码不能为空！");
            return true;
        }

        // Splits on the pre-order marker: "bill--1024" gives ["", "1024"], while a plain item code
        // gives a one-element array.
        String[] str = sacnSku.split("bill--");
        // A pre-order code is taken before the warehouse and distributor checks only while the
        // list is empty, because checkbill may then set the distributor itself.
        if (str.length > 1 && (skuList == null || skuList.size() == 0)) {
            order_Id = str[1];
            checkbill(order_Id);
            return false;
        }

        if (wmsValue == null) {
            skuIdEdit.setText("");
            showToast("请选择分仓");
            return true;
        }

        if (drpValue == null) {
            skuIdEdit.setText("");
            showToast("请选择分销商");
            return true;
        }

        // With rows already present, a pre-order code is only accepted once a warehouse and a
        // distributor are chosen.
        if (str.length > 1) {
            order_Id = str[1];
            checkbill(order_Id);
            return false;
        } else {
            skuIdEdit.setText(str[0]);
        }
        final int wms_co_id = wmsValue.getIntValue("wms_co_id");
        int drpid = drpValue.getIntValue("drp_id");

        final String skuid = skuIdEdit.getText().toString();

        // 首先取到仓位
        if (packActivated) {
            // In bin mode a scan of the form "|bin|code" supplies the bin directly; any other text
            // leaves binName empty.
            binName = TakeBin(skuid);
        }

        // 判断是否已经加入到列表
        BillSkuInfo _skuInfo = FindSku(skuList, skuid);
        if (_skuInfo != null) {
            skuInfo = _skuInfo.clone();

            if (packActivated && StringUtil.isEmpty(binName)) {
                FindSkuBin(skuid, wms_co_id);
                return true;
            }

            setFocus(qtyEdit);
        }

        // Positional arguments for LoadSkuInfo: the code, the distributor id and 0.
        List<Object> ls = new ArrayList<Object>();
        ls.add(skuid);
        ls.add(drpid);
        ls.add(0);

        // 获取商品信息
        String urlParam = "?isscan=1" + "&owner_co_id=" + wms_co_id;

        // The warehouse id goes in the URL; the handler runs on the main thread with an AjaxInfo
        // in msg.obj.
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx" + urlParam, "LoadSkuInfo",
                ls, this, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s == null)
                                    return;

                                // A "success" value of "0" in the body is a server-side refusal;
                                // the code box is cleared so the clerk can rescan.
                                if (s.getString("success").equals("0")) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, s.getString("error"),
                                            3);
                                } else {
                                    JSONObject skuJson = s.getJSONObject("sku");
                                    if (skuJson != null) {
                                        skuInfo.FillWithData(skuJson);

                                        // 如果是有仓位选择的,需要查询一组仓位数据可供选择
                                        if (packActivated && StringUtil.isEmpty(binName)) {
                                            FindSkuBin(skuid, wms_co_id);
                                        } else {
                                            // A bin scanned with the code takes the stock the
                                            // server reports for that scan.
                                            if (packActivated)
                                                binQty = skuInfo.stock_qty;
                                            // 逐件扫描时直接加入列表,否则等待输入数量
                                            if (_InByEach) {
                                                ByEachSkuId();
                                            } else {
                                                setFocus(qtyEdit);
                                            }
                                        }
                                    } else {
                                        skuIdEdit.setText("");
                                        showToast("没有找到商品信息");
                                    }
                                }
                            } else {
                                showToast(jsonObj.ErrorMsg);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });

        return true;
    }

    /**
     * Sets up the screen state. The company id comes from the stored ReturnValue JSON and becomes
     * the cache key.
     */
    private void initValue() {
        titleTxt.setText("拿货开单");
        try {
            String returnValue = mSp.getJustSetting("ReturnValue");
            JSONObject u_co_id = JSONObject.parseObject(returnValue);
            String coId = u_co_id.getString("u_co_id");
            key += coId + ".bill";

            // Both lookups are asynchronous, so their handlers usually run after the cache restore
            // below; GetWmsList then matches the restored warehouse by id.
            GetWmsList();
            GetDrpList();

            mAdapter = new SkuSaleAdapter(mBaseContext, skuList, mHandler);
            mListView.setAdapter(mAdapter);

            // Restores an unfinished bill saved under the same key, including its distributor,
            // pre-order id and lines.
            Object _cacheData = AppConfig.getMapValObject(key);
            if (_cacheData != null && !StringUtil.isEmpty(_cacheData.toString())) {
                __cacheData = (JSONObject) _cacheData;
                initCacheData();
            }

            // Only PDA devices get the cursor in the code box at start.
            if (mSp.isPdaDevice()) {
                setFocus(skuIdEdit);
            }

            // The each-scan setting is read as text; "true" in any case hides the quantity row and
            // fixes the quantity at 1.
            String byeach = mSp.getJustSetting("SCAN_EACH_nanghuo_kaidan_each");

            if (byeach.equalsIgnoreCase("true")) {
                _InByEach = true;
                qtyEdit.setText("1");
                setTxt.setText("开启|逐件扫描");
                ((View) qtyEdit.getParent()).setVisibility(View.GONE);// 隐藏布局
                setFocus(skuIdEdit);
            } else {
                _InByEach = false;
                setTxt.setText("关闭|逐件扫描");
            }
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    /**
     * Resets the bill. True also drops the warehouse, distributor, bin mode and any pre-order
     * stock override. False keeps warehouse and distributor, as after a checkout.
     */
    private void ClearData(boolean isClean) {
        // The stored copy is removed first, so a cleared bill is not restored on the next visit.
        addConfData(key, null);
        __cacheData = new JSONObject();
        if (isClean) {
            wmsValue = null;
            drpValue = null;
            wmsTxt.setText("");
            drpTxt.setText("");

            packActivated = false;

            if (!StringUtil.isEmpty(mOriginalCheckQty)) {
                check_qty = mOriginalCheckQty;
            }

        } else {
            // The kept warehouse and distributor stay in the cache object for the next save.
            __cacheData.put("wmsValue", wmsValue);
            __cacheData.put("drpValue", drpValue);
        }

        order_Id = "";
        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        // A new list object replaces the old one, and the adapter is pointed at it.
        skuList = new ArrayList<BillSkuInfo>();
        mAdapter.changeListData(skuList);

        remarkEdit.setText("");
        skuIdEdit.setText("");
        qtyEdit.setText("");

        skuInfo = new BillSkuInfo();
        // Clearing the bin name makes the next bin-mode scan look up a bin again.
        binName = "";

    }

    /**
     * Merges a pending item into the bill. Same SkuId adds quantities: a row with 3 plus 2 becomes
     * 5. With check_qty "true" and stock 4, it is refused with a toast and the row stays at 3.
     */
    private void CheckSkuList(List<BillSkuInfo> billSkus, BillSkuInfo _skuInfo) {
        if (billSkus != null && billSkus.size() > 0) {
            for (BillSkuInfo billSkuInfo : billSkus) {
                if (billSkuInfo.SkuId.equals(_skuInfo.SkuId)) {

                    int _qty = billSkuInfo.checked_qty + skuInfo.checked_qty;

                    if (!packActivated && check_qty.equals("true")
                            && skuInfo.stock_qty < _qty) {
                        showToast("抱歉，该商品库存不足！");
                        return;
                    }

                    billSkuInfo.checked_qty = _qty;
                    return;
                }
            }

            // No row matched, so the item becomes a new top row.
            billSkus.add(0, _skuInfo);
        } else {
            // On an empty list, the new item's own stock is checked against its own quantity
            // before it is added.
            if (!packActivated && "true".equals(check_qty)
                    && _skuInfo.stock_qty < _skuInfo.checked_qty) {
                showToast("抱歉，该商品库存不足！");
            } else {
                billSkus.add(0, _skuInfo);
            }
        }
    }

    /**
     * Returns the row object itself, not a copy, or null when no row has this SkuId.
     */
    private BillSkuInfo FindSku(List<BillSkuInfo> billSkus, String skuId) {
        if (billSkus != null && billSkus.size() > 0) {
            for (BillSkuInfo info : billSkus) {
                if (info.SkuId.equals(skuId))
                    return info;
            }
        }
        return null;
    }

    /**
     * Reads a bin from "|bin|code": "|A01|SKU9" gives "A01". "||SKU9" and "|A01|" both give "",
     * because the second bar must have text on both sides.
     */
    private String TakeBin(String scanText) {
        String s = scanText.trim();
        if (StringUtil.isEmpty(s))
            return "";

        if (s.substring(0, 1).equals("|")) {
            String s2 = s.substring(1);
            int binIndex = s2.indexOf("|");
            if (binIndex > 0 && binIndex < s2.length() - 1) {
                return s2.substring(0, binIndex);
            }
        }
        return "";
    }

    /**
     * 用于查询一组仓位信息供选择使用
     * 
     * @param wms_co_id
     */
    private void FindSkuBin(String skuid, int wms_co_id) {
        List<Object> ls = new ArrayList<Object>();
        ls.add(skuid);
        ls.add(wms_co_id);

        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "FindSkuBin", ls,
                this, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s == null)
                                    return;

                                // This reply uses a boolean "Success" field, unlike the text
                                // "success" of the other calls.
                                boolean success = s.getBooleanValue("Success");
                                if (!success) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, s.getString("error"),
                                            3);
                                } else {
                                    JSONArray binQtyList = s.getJSONArray("data");
                                    // No usable bin cancels the pending item and returns to the
                                    // code box.
                                    if (binQtyList == null || binQtyList.size() <= 0) {
                                        skuInfo = new BillSkuInfo();
                                        setFocus(skuIdEdit);
                                        showToast("没有找到该商品的可用仓位");
                                        return;
                                    }
                                    int size = binQtyList.size();

                                    // A single bin is taken without asking, and its quantity
                                    // becomes binQty.
                                    if (size == 1) {
                                        binName = binQtyList.getJSONObject(0).getString("value");
                                        binQty = binQtyList.getJSONObject(0).getIntValue("qty");

                                        if (_InByEach) {
                                            ByEachSkuId();
                                        } else {
                                            setFocus(qtyEdit);
                                        }
                                    } else if (size > 1) {
                                        Intent intent = new Intent(ErpStoreFrontBillSaleActivity.this,
                                                JstSearchListActivity.class);

                                        Bundle bd = new Bundle();
                                        bd.putString("title", "选择仓位");
                                        bd.putString("method", "bin");
                                        bd.putString("jsonStr", binQtyList.toJSONString());
                                        intent.putExtras(bd);
                                        startActivityForResult(intent, 100);
                                        overridePendingTransition(R.anim.anim_from_right,
                                                R.anim.anim_to_left);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
    }

    /**
     * Fills fields and views from the cached bill. check_qty and its saved original come from the
     * stored warehouse entry.
     */
    private void initCacheData() {
        if (__cacheData != null) {
            wmsValue = __cacheData.getJSONObject("wmsValue");
            if (wmsValue != null) {
                wmsTxt.setText(wmsValue.getString("wms_co_name"));
                packActivated = wmsValue.getBooleanValue("packactivated");
                check_qty = wmsValue.getString("check_qty");
                mOriginalCheckQty = check_qty;
            }

            this.order_Id = __cacheData.getString("order_Id");
            drpValue = __cacheData.getJSONObject("drpValue");
            if (drpValue != null) {
                drpTxt.setText(drpValue.getString("drp_name"));
            }

            Object data = __cacheData.get("skuList");
            if (data != null) {
                // Expects the list object that reCount stored through SetCacheData.
                skuList = (List<BillSkuInfo>) data;
                mAdapter.changeListData(skuList);
            }

            // Recounting also writes the restored list back to the cache.
            reCount();
        }
    }

    /**
     * Loads warehouses. The first entry is used by default, or the one whose id matches an already
     * chosen warehouse.
     */
    private void GetWmsList() {
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "GetWmsList", null,
                this, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s == null)
                                    return;

                                wmsList = s.getJSONArray("data");
                                JSONObject wmsData = (JSONObject) wmsList.get(0);

                                if (wmsValue != null) {
                                    int len = wmsList.size();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject wmsD = wmsList.getJSONObject(i);
                                        if (wmsD.getIntValue("wms_co_id") == wmsValue
                                                .getIntValue("wms_co_id")) {
                                            wmsData = wmsD;
                                            break;
                                        }
                                    }
                                } else {
                                    wmsValue = new JSONObject();
                                }

                                wmsTxt.setText(wmsData.getString("text"));

                                // The stock-check flag and bin mode come from the selected server
                                // entry; bin mode is only ever switched on here.
                                check_qty = wmsData.getString("check_qty");
                                String packActivate = wmsData.getString("packactivated");
                                if ("true".equals(packActivate)) {
                                    packActivated = true;
                                }
                                // The chosen entry is rebuilt from the server fields, and its
                                // check_qty is kept as the original for ClearData.
                                wmsValue.put("wms_co_id", wmsData.getString("value"));
                                wmsValue.put("wms_co_name", wmsData.getString("text"));
                                wmsValue.put("check_qty", check_qty);
                                wmsValue.put("packActivated", packActivated);

                                mOriginalCheckQty = check_qty;

                                SetCacheData(wmsValue, "wmsValue");
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
    }

    /**
     * Loads distributors. It only stores the list, and the distributor button reads it later.
     */
    private void GetDrpList() {

        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "GetDrpList", null,
                this, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s == null)
                                    return;

                                drpList = s.getJSONArray("data");
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
    }

    /**
     * Opens the warehouse picker with method "wms"; it does nothing until GetWmsList has filled
     * the list.
     */
    private void ChangeWms() {

        if (wmsList != null && wmsList.size() > 0) {

            Intent intent = new Intent(this, JstSearchListActivity.class);

            Bundle bd = new Bundle();
            bd.putString("title", "选择分仓");
            bd.putString("method", "wms");
            bd.putString("jsonStr", wmsList.toJSONString());
            intent.putExtras(bd);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 100) {
            String vstr = intent.getStringExtra("value");
            String method = intent.getStringExtra("method");
            JSONObject data = JSONObject.parseObject(vstr);

            String text = data.getString("text");
            String value = data.getString("value");
            // A new warehouse resets the stock-check flag, its saved original and bin mode, then
            // caches the entry.
            if (method.equals("wms")) {
                wmsTxt.setText(text);

                if (wmsValue == null) {
                    wmsValue = new JSONObject();
                }

                check_qty = data.getString("check_qty");
                mOriginalCheckQty = check_qty;
                packActivated = data.getBooleanValue("packactivated");
                wmsValue.put("packactivated", packActivated);
                wmsValue.put("wms_co_id", value);
                wmsValue.put("wms_co_name", text);
                wmsValue.put("check_qty", check_qty);
                SetCacheData(wmsValue, "wmsValue");

            } else if (method.equals("drp")) {
                drpTxt.setText(text);
                if (drpValue == null) {
                    drpValue = new JSONObject();
                }

                drpValue.put("drp_id", value);
                drpValue.put("drp_name", text);

                SetCacheData(drpValue, "drpValue");
            } else if (method.equals("bin")) {

                // Picker choice of bin. It continues exactly as the single-bin case in FindSkuBin.
                binName = value;
                binQty = data.getIntValue("qty");

                if (_InByEach) {
                    ByEachSkuId();
                } else {
                    setFocus(qtyEdit);
                }
            } else if (method.equals("poscheckout")) {
                String order_id = data.getString("order_id");
                if (!StringUtil.isEmpty(order_id)) {
                    ClearData(false);
                }
            }
        } else if (7 == resultCode) {// 扫描
            // Scanner text takes the same path as pressing Enter in the code box.
            String text = intent.getStringExtra("text");
            skuIdEdit.setText(text);

            CheckSkuId();
        } else if (101 == resultCode) {
            // The settings result switches each-scan mode and shows or hides the quantity row to
            // match.
            _InByEach = intent.getBooleanExtra("isByEach", false);
            if (_InByEach) {
                setTxt.setText("开启|逐件扫描");
                qtyEdit.setText("1");
                ((View) qtyEdit.getParent()).setVisibility(View.GONE);// 隐藏布局
            } else {
                setTxt.setText("关闭|逐件扫描");
                qtyEdit.setText("");
                View qtyParentView = (View) qtyEdit.getParent();
                qtyParentView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String byeach = mSp.getJustSetting("SCAN_EACH_nanghuo_kaidan_each");
        boolean changeEach = false;

        if (byeach.equals("true")) {
            changeEach = true;
        }

        if (changeEach != _InByEach) {

            _InByEach = changeEach;

            if (_InByEach) {
                setTxt.setText("开启|逐件扫描");
                qtyEdit.setText("1");
                ((View) qtyEdit.getParent()).setVisibility(View.GONE);// 隐藏布局
            } else {
                setTxt.setText("关闭|逐件扫描");
                qtyEdit.setText("");
                ((View) qtyEdit.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts one entry in the cached bill and stores the whole object under the company key. It
     * recreates the object if needed.
     */
    private void SetCacheData(Object data, String _key) {
        if (__cacheData == null) {
            __cacheData = new JSONObject();
        }

        __cacheData.put(_key, data);
        addConfData(key, __cacheData);
    }

    /**
     * 出库仓位
     * 
     * @param qty
     */
    private void CheckOutBinQty(final int qty) {
        // Zeroed before the request, so the next quantity in bin mode is refused until a new bin
        // result arrives.
        binQty = 0;

        this.startLoading();

        String skuBin = "|" + binName + "|" + skuInfo.SkuId + "*" + qty;

        List<Object> ls = new ArrayList<Object>();
        ls.add(skuBin);

        String urlParam = "?isscan=1" + "&wms_co_id=" + wmsValue.getString("wms_co_id");

        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx" + urlParam, "CheckOutBin", ls,
                this, new Handler() {
                    public void handleMessage(Message msg) {
                        // The loading view is stopped before parsing, so it also closes when the
                        // reply fails or throws.
                        stopLoading();
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s == null)
                                    return;

                                if ("0".equals(s.getString("success"))) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, s.getString("error"),
                                            3);
                                } else {
                                    // The line is added only after the server accepts the booking,
                                    // using the quantity captured when the call was made.
                                    ChangeListData(qty);

                                    playEnd();
                                    SetCacheData(skuList, "skuList");

                                    skuIdEdit.setText("");
                                    qtyEdit.setText("");
                                    reCount();

                                    setFocus(skuIdEdit);
                                }
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
    }

    /**
     * Turns the pending item plus a quantity into a bill line. The stock check here applies only
     * without bins and with check_qty "true".
     */
    private void ChangeListData(int qty) {
        if (!packActivated && check_qty.equals("true")
                && skuInfo.stock_qty < qty) {
            showToast("抱歉，该商品库存不足！");
            return;
        }

        if (StringUtil.isEmpty(skuInfo.SkuId))
            return;

        skuInfo.checked_qty = qty;

        CheckSkuList(skuList, skuInfo);
        // The pending item is replaced after CheckSkuList returns, whether or not the line was
        // taken.
        skuInfo = new BillSkuInfo();
        mAdapter.changeListData(skuList);
    }

    /**
     * 校验订单号
     */
    public void checkbill(String temp) {

        List<Object> ls = new ArrayList<Object>();

        long longValue = 0l;
        try {
            // Ids that do not parse as a long stop here with an error, and no request is sent.
            longValue = StringUtil.str2Long(temp);
        } catch (Exception e1) {
            DialogJst.showError(mBaseActivity, "输入的订单编号不合法", 2);
            return;
        }
        ls.add(longValue);

        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "CheckPreOrder", ls,
                this, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            // Every reply clears the code box, so the next scan starts clean.
                            skuIdEdit.setText("");
                            if (jsonObj.IsSuccess) {
                                showToast("已获取到预开单号,请正常扫描商品");

                                JSONObject s = (JSONObject) jsonObj.Obj;

                                order_Id = s.getString("order_id");
                                String billDrpName = s.getString("drp_name");// 开单分销商
                                String billDrpid = s.getString("drp_id");

                                // With no lines yet, the bill takes the pre-order's distributor
                                // and turns the stock check off. Both distributor and order id are
                                // then cached.
                                if (skuList == null || skuList.size() == 0) {
                                    if (drpValue == null) {
                                        drpValue = new JSONObject();
                                    }
                                    drpTxt.setText(billDrpName);
                                    drpValue.put("drp_id", billDrpid);
                                    drpValue.put("drp_name", billDrpName);
                                    check_qty = "false";
                                    if (wmsValue != null) {
                                        wmsValue.put("check_qty", check_qty);
                                    }

                                    SetCacheData(drpValue, "drpValue");
                                    SetCacheData(order_Id, "order_Id");
                                }

                                // With lines present and a different distributor name, the clerk
                                // must choose between clearing the lines and dropping the
                                // pre-order.
                                if (drpValue != null) {
                                    String drpName = drpValue.getString("drp_name");// 当前分销商
                                    if (!billDrpName.equals(drpName)) {

                                        if (skuList != null && skuList.size() > 0) {
                                            showBillDialog(s);
                                        }

                                    }
                                } else {
                                    SetCacheData(drpValue, "drpValue");
                                    SetCacheData(order_Id, "order_Id");

                                    check_qty = "false";
                                    wmsValue.put("check_qty", check_qty);
                                }

                            } else {
                                order_Id = "";
                                DialogJst.showError(mBaseActivity, jsonObj.ErrorMsg, 2);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }
                });
    }

    /**
     * 数量加
     */
    public void addQtyEvent(View view) {

        if (packActivated)
            return;

        int position = (Integer) view.getTag();
        BillSkuInfo info = skuList.get(position);

        TextView qtyEdit = (TextView) ((View) view.getParent()).findViewById(R.id.item_sku_qty_edit);
        String value = qtyEdit.getText().toString();
        int qty = StringUtil.toInt(value);
        qty++;

        // Stock is checked only without bins and when check_qty is "true": stock 5 allows going
        // from 4 to 5, but not from 5 to 6.
        if (!packActivated && check_qty.equals("true")
                && info.stock_qty < qty) {
            showToast("抱歉，该商品库存不足！");
            return;
        }

        // A line can hold at most 9999.
        if (qty > 9999) {
            showToast("开单商品数量最多9999");
            return;
        }
        qtyEdit.setText(String.valueOf(qty));
        info.checked_qty = qty;
        reCount();
    }

    /**
     * 数量减
     */
    public void substrQtyEvent(View view) {

        if (packActivated)
            return;

        int position = (Integer) view.getTag();
        BillSkuInfo info = skuList.get(position);

        TextView qtyEdit = (TextView) ((View) view.getParent()).findViewById(R.id.item_sku_qty_edit);
        String value = qtyEdit.getText().toString();
        int qty = StringUtil.toInt(value);

        // A quantity of 1 cannot go lower; delete the row instead.
        if (qty < 2) {
            showToast("开单商品数量最少为1");
            return;
        }
        qty--;

        qtyEdit.setText(String.valueOf(qty));
        info.checked_qty = qty;
        reCount();
    }

    /**
     * 删除数据
     */
    public void delectItem(final View view) {
        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除此商品？", new Handler() {
            public void handleMessage(Message msg) {
                int position = (Integer) view.getTag();
                skuList.remove(position);
                mAdapter.changeListData(skuList);
                reCount();

                playEnd();
            }
        });
    }

    /**
     * 重新计算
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
        // Rounds to two decimals: 12.3456 becomes 1234.56, which rounds to 1235 and shows as
        // 12.35.
        float _totalAmount = Math.round(totalAmount * 100) / 100.0F;
        totalPriceTxt.setText(String.valueOf(_totalAmount));
        totalQtyTxt.setText(String.valueOf(totalQty));

        // Every recount also saves the lines, so quantity and price edits survive leaving the
        // screen.
        SetCacheData(skuList, "skuList");
    }

    /**
     * Opens the order-number dialog.
     */
    public void printOrder() {
        showDialog();
    }

    /**
     * Only shows a toast.
     */
    public void unSaveData() {
        showToast("取消挂起");
    }

    /**
     * Full reset, including warehouse and distributor.
     */
    public void cleanData() {
        ClearData(true);
    }

    @Override
    protected void onDestroy() {
        backBtn = null;
        titleTxt = null;
        // Replaces the layout with an empty view, so the old view tree is detached before the base
        // class finishes.
        this.setContentView(new View(getApplication()));
        super.onDestroy();

    }

    /**
     * Asks for an order number and passes it to PrintOrder. An empty entry does nothing, and the
     * dialog can only be closed with its buttons.
     */
    private void showDialog() {
        adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.budadingdan));

        View layout = inflater.inflate(R.layout.dialog_print_order, null);
        final EditText orderEdit = (EditText) layout.findViewById(R.id.item_dialog_print_order);

        adb.setView(layout);
        adb.setPositiveButton(getString(R.string.queren), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
                adb = null;
                try {
                    String orderId = orderEdit.getText().toString();
                    if (StringUtil.isEmpty(orderId))
                        return;

                    PrintOrder(orderId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                playEnd();
            }
        });
        adb.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
            }
        });
        adb.setCancelable(false);
        adb.show();
    }

    /**
     * Shown when a pre-order's distributor differs from the current one. Confirm clears the lines
     * and takes the pre-order's distributor with stock checks off; cancel drops the pre-order id
     * and caches the empty id.
     */
    public void showBillDialog(final JSONObject s) {
        adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.tishi));
        View layout = inflater.inflate(R.layout.dialog_billorder_check, null);

        adb.setView(layout);
        adb.setPositiveButton(getString(R.string.queren), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                adb = null;
                skuList.clear();
                mAdapter.changeListData(skuList);
                reCount();
                String billDrpName = s.getString("drp_name");// 开单分销商
                String billDrpid = s.getString("drp_id");

                drpValue.put("drp_id", billDrpid);
                drpValue.put("drp_name", billDrpName);

                drpTxt.setText(billDrpName);
                check_qty = "false";
                wmsValue.put("check_qty", check_qty);
                SetCacheData(drpValue, "drpValue");
                SetCacheData(order_Id, "order_Id");// 保存订单号
            }
        });
        adb.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                order_Id = "";
                SetCacheData(order_Id, "order_Id");

            }
        });
        adb.setCancelable(false);
        adb.show();
    }

}
