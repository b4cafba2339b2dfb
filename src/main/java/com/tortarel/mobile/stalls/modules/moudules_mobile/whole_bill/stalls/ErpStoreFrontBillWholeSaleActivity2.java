/*
 * Runs the wholesale billing screen. The user picks a warehouse (wmsValue) and a distributor
 * (drpValue), then adds SKU lines by typing or scanning a code, from a product picker, or by
 * restoring a hung bill. Lines carry positive quantities in selling mode and negative ones in
 * return mode. reCount recomputes the totals after each change and writes skuList back to the
 * cache. SetCacheData mirrors the warehouse, distributor, lines, order id and remark into
 * __cacheData under a per-company key, and initValue restores from it at startup. Lookups go to
 * sale_new.aspx, and results from other screens come back through onActivityResult, keyed on
 * resultCode.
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
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.SkuWholeSaleAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PaySuccessWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.StallWholeSaleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ErpStoreFrontBillWholeSaleActivity2 extends BaseActivity {

    private LayoutInflater inflater;
    private View backBtn, wmsBtn, drpBtn, scanBtn, select_product, submitBtn, convert, headView;
    private ImageView rightImg, clearImg;
    private TextView titleTxt, wmsTxt, drpTxt, totalPriceTxt, totalQtyTxt, swichText;
    private EditText remarkEdit, skuIdEdit;
    private ListView mListView;
    private SkuWholeSaleAdapter mAdapter;
    /**
     * Warehouse entries from GetWmsList, each with text, value and check_qty. ChangeWms hands it
     * to the search list, and handleSaveData and checkbill read check_qty or defaults from it.
     */
    private JSONArray wmsList;
    /**
     * Built by GetDrpList with the walk-in guest entry first, followed by every distributor
     * flattened from the server groups.
     */
    private JSONArray drpList;
    private Switch mSwitch;
    /**
     * Bill lines shown by the adapter. Several paths replace this list with a new ArrayList, so
     * each such path must pass the new list to mAdapter.changeListData or the screen keeps showing
     * the old one.
     */
    private List<BillSkuInfo> skuList = new LinkedList<BillSkuInfo>();
    private HashMap<String, BillSkuInfo> skuMap = new HashMap<String, BillSkuInfo>();
    /**
     * Scratch SKU for the code currently being looked up. The LoadSkuInfo callback fills it,
     * ChangeListData merges it into skuList, and it is then reset to a fresh instance.
     */
    private BillSkuInfo skuInfo = new BillSkuInfo();
    /**
     * Holds wms_co_id, wms_co_name and check_qty. Null means no warehouse is chosen, and the
     * product picker and code lookup refuse to run while it is null.
     */
    private JSONObject wmsValue;
    /**
     * Holds drp_id and drp_name; a null value blocks the product picker and code lookup the same
     * way a null warehouse does.
     */
    private JSONObject drpValue = new JSONObject();
    /**
     * Cache key; it stays empty until initValue appends the company id, e.g. company "88" gives
     * "88wholebill".
     */
    private String key = "";
    /**
     * In-memory copy of the cached bill, keyed wmsValue, drpValue, skuList, order_Id and remark.
     * Every SetCacheData call rewrites the whole object under key.
     */
    private JSONObject __cacheData = new JSONObject();
    /**
     * Written into each line's checked_amount by handleSkuList; reCount totals into its own local
     * variable of the same name.
     */
    private int totalQty = 0;
    /**
     * Key taken from a restored hung bill and passed to the pay screen as "key".
     */
    private String mKey = "";
    private StallWholeSaleView stallView;
    /**
     * Pre-order number taken from a "bill--" scan or a restored bill. It is sent with checkout and
     * hang requests, and an empty string means no pre-order.
     */
    private String order_Id = "";
    /**
     * True means each scan adds +1, false means each scan adds -1 (a return). The switch keeps it
     * in step: unchecked means selling.
     */
    private boolean isSelling = true;
    /**
     * The string "true" turns on the stock-limit checks in CheckSkuList, ChangeListData and
     * addQtyEvent. Every pre-order path forces it to "false".
     */
    public String check_qty;
    public AlertDialog.Builder adb;
    PaySuccessWindow paySuccessWindow;
    //当前分仓是否启用商品限制库存
    private String mOriginalCheckQty;
    /**
     * Set when the adapter sends what == 1, cleared by both ClearData variants, and passed to the
     * pay screen.
     */
    private boolean hasFixPrice = false;

    /**
     * Given to the adapter, so any message from a row edit recomputes the totals. A message with
     * what == 1 also marks that a fixed price was applied.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hasFixPrice = true;
                    break;
            }
            //重新计算价格和数量
            reCount();
        }
    };
    /**
     * Shared listener for the top bar and header buttons; it dispatches on the identity of the
     * clicked view.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backBtn) {
                ErpStoreFrontBillWholeSaleActivity2.this.finish();
                ErpStoreFrontBillWholeSaleActivity2.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == wmsBtn) {
                // With lines present, confirming a warehouse change runs the full ClearData first.
                // That also drops the distributor and the cache, and only then does the picker
                // open.
                if (skuList != null & skuList.size() > 0) {
                    DialogJst.sendConfrimMessage(ErpStoreFrontBillWholeSaleActivity2.this, "切换分仓会清空数据，请确认", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                //切换仓库
                                ClearData();
                                ChangeWms();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(ErpStoreFrontBillWholeSaleActivity2.this, e, 3);
                            }
                        }
                    });
                } else {
                    ChangeWms();
                }
            } else if (v == drpBtn) {
                // Confirming only opens the distributor picker. The lines themselves are discarded
                // in onActivityResult once a distributor is actually chosen.
                if (skuList != null & skuList.size() > 0) {
                    DialogJst.sendConfrimMessage(ErpStoreFrontBillWholeSaleActivity2.this, "切换分销商会清空数据，请确认", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                ChangeDrp();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(ErpStoreFrontBillWholeSaleActivity2.this, e, 3);
                            }
                        }
                    });//切换分销商清空数据
                } else {
                    //切换分销商
                    ChangeDrp();
                }
            } else if (v == scanBtn) {
                //扫一扫按钮在此不做处理
            } else if (v == select_product) {
                // The picker is launched with request 105. pfkdIndex is 1 in selling mode and 2 in
                // return mode, and the chosen SKUs come back under resultCode 105.
                if (wmsValue == null) {
                    showToast("请选择分仓");
                    return;
                }
                if (drpValue == null) {
                    showToast("请选择分销商");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ErpStoreFrontBillWholeSaleActivity2.this, PfkdProductsActivity.class);
                Bundle bd = new Bundle();
                bd.putString("drp_id", drpValue.getString("drp_id"));
                bd.putString("wms_id", wmsValue.getString("wms_co_id"));
                bd.putString("check_qty", check_qty);
                if (isSelling) {
                    bd.putInt("pfkdIndex", 1);
                } else {
                    bd.putInt("pfkdIndex", 2);
                }
                intent.putExtras(bd);
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == submitBtn) {
                // The checkout payload keeps only sku_id, i_id, text, checked_qty and sale_price
                // per line. The pay screen is started with request 100, and a later result
                // carrying method "poscheckout" resets the bill through ClearData(false).
                if (skuList != null && skuList.size() > 0) {
                    JSONArray skus = new JSONArray();
                    for (BillSkuInfo skuinfo : skuList) {
                        JSONObject jsonSku = new JSONObject();
                        jsonSku.put("sku_id", skuinfo.SkuId);
                        jsonSku.put("i_id", skuinfo.IId);
                        jsonSku.put("text", skuinfo.Name);
                        jsonSku.put("checked_qty", skuinfo.checked_qty);
                        jsonSku.put("sale_price", skuinfo.sale_price);
                        skus.add(jsonSku);
                    }
                    //结算，切换到收款
                    Intent intent = new Intent(ErpStoreFrontBillWholeSaleActivity2.this, ErpStoreFrontBillPayActivity.class);
                    //分仓
                    intent.putExtra("wmsvalue", wmsValue.toJSONString());
                    //分销商
                    intent.putExtra("drpvalue", drpValue.toJSONString());
                    //skulist
                    intent.putExtra("skulist", skus.toJSONString());
                    //备注
                    intent.putExtra("remark", remarkEdit.getText().toString());
                    intent.putExtra("isScan", "0");
                    intent.putExtra("key", mKey);

                    //订单号
                    intent.putExtra("order_id", order_Id);
                    intent.putExtra("hasFixPrice",hasFixPrice);
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    hideInputSoft(skuIdEdit);
                } else {
                    showToast("没有任何商品信息");
                }
            } else if (v == clearImg) {
                // The menu popup is created once and then reused. The convert overlay is shown at
                // alpha 100 of 255 while the popup is open and hidden again by the dismiss
                // listener.
                if (stallView == null) {
                    stallView = new StallWholeSaleView(ErpStoreFrontBillWholeSaleActivity2.this, clearImg);
                }
                stallView.showAsDropDown(clearImg, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        convert.setVisibility(View.GONE);
                    }
                });
                convert.setVisibility(View.VISIBLE);
                convert.getBackground().setAlpha(100);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        doControl = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront_bill_main);
        inflater = getLayoutInflater();
        // Inflated with no parent so it can become the list header. This must happen before
        // initComponse, which looks up the header's views inside headView.
        headView = inflater.inflate(R.layout.activity_storefront_bill_whole_sale1, null);
        // initComponse must run first, because initValue writes to titleTxt and sets the adapter
        // on mListView.
        initComponse();
        initValue();
    }

    /**
     * 初始化控件和事件
     */
    private void initComponse() {
        backBtn = this.findViewById(R.id.top_back_btn);
        submitBtn = this.findViewById(R.id.sale_submit_btn);
        titleTxt = (TextView) this.findViewById(R.id.top_title);
        convert = this.findViewById(R.id.convert);
        totalPriceTxt = (TextView) this.findViewById(R.id.sale_total_price_txt);
        totalQtyTxt = (TextView) this.findViewById(R.id.sale_total_qty_txt);
        mListView = (ListView) this.findViewById(R.id.phone_menu_list);
        rightImg = (ImageView) this.findViewById(R.id.top_home_btn);
        clearImg = (ImageView) this.findViewById(R.id.top_right_btn2);

        backBtn.setOnClickListener(this.btnClick);
        // The header is added here, before initValue calls setAdapter, which older ListView
        // versions require.
        mListView.addHeaderView(headView);

        wmsTxt = (TextView) headView.findViewById(R.id.btn_wholesale_select_wms_info);
        drpTxt = (TextView) headView.findViewById(R.id.btn_wholesale_select_drp_info);
        select_product = headView.findViewById(R.id.btn_wholesale_select_add);

        headView.findViewById(R.id.layout_swich).setVisibility(View.VISIBLE);
        wmsBtn = headView.findViewById(R.id.btn_wholesale_select_wms);
        drpBtn = headView.findViewById(R.id.btn_wholesale_select_drp);
        scanBtn = headView.findViewById(R.id.scan_value_btn);
        remarkEdit = (EditText) headView.findViewById(R.id.edit_wholesale_remark);
        skuIdEdit = (EditText) headView.findViewById(R.id.edit_wholesale_sku);

        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        clearImg.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);

        //选择分仓
        wmsBtn.setOnClickListener(this.btnClick);
        //选择分销商
        drpBtn.setOnClickListener(this.btnClick);
        //扫一扫
        scanBtn.setOnClickListener(this.btnClick);
        //提交
        submitBtn.setOnClickListener(this.btnClick);
        clearImg.setOnClickListener(this.btnClick);
        select_product.setOnClickListener(this.btnClick);
        // Enter on the code box triggers the lookup. Returning true consumes every editor action,
        // so the box keeps focus for the next scan.
        skuIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    CheckSkuId();
                }
                return true;
            }
        });
        mSwitch = (Switch) findViewById(R.id.swich);
        swichText = (TextView) findViewById(R.id.tv_swich);
        // The label starts in selling mode to match the switch's initial state.
        StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "售货");

        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch off means selling (positive quantities) and on means returns
                // (negative). The mode flips at once, and cancelling the prompt below flips it
                // back.
                isSelling = !mSwitch.isChecked();
                // Only the label is updated here. Lines already on the bill keep their signs until
                // the prompt below clears them.
                if (isSelling) {
                    StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "售货");
                } else {
                    StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "退货");
                }
                // The prompt appears only when there are lines to lose. With an empty bill the
                // mode simply changes.
                if (skuList != null && skuList.size() > 0) {
                    showSwitchSellTip();
                }
            }
        });
    }

    /**
     * The confirm handler empties the list. The cancel handler undoes the click by flipping the
     * switch back and deriving isSelling and the label from it again.
     */
    private void showSwitchSellTip() {
        DialogJst.sendConfrimMessage(this, "切换售退方式会清空数据，请确认", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                clearSkuList();
            }
        }, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mSwitch.setChecked(!mSwitch.isChecked());
                isSelling = !mSwitch.isChecked();
                if (isSelling) {
                    StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "售货");
                } else {
                    StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "退货");
                }
            }
        });

    }

    /**
     * Clears skuList in place, so the adapter, which holds the same list, empties as well.
     * order_Id, hasFixPrice and the distributor are left as they are.
     */
    private void clearSkuList() {
        skuList.clear();
        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the input on "bill--". For "bill--1005", parts[1] is "1005" and checkbill runs. On an
     * empty bill that happens even before a warehouse or distributor is chosen; otherwise both
     * must be chosen first. A plain code yields one part and goes to LoadSkuInfo. The method
     * returns false for the pre-order path and true otherwise.
     */
    private boolean CheckSkuId() {
        String sacnSku = StringUtil.formatInput(skuIdEdit.getText().toString());
        if (!StringUtil.isEmpty(sacnSku)) {
            String[] parts = sacnSku.split("bill--");
            if (parts.length > 1 && (skuList == null || skuList.size() == 0)) {
                order_Id = parts[1];
                checkbill(order_Id);
                return false;
            } else if (wmsValue == null) {
                skuIdEdit.setText("");
                showToast("请选择分仓");
                return true;
            } else if (drpValue == null) {
                skuIdEdit.setText("");
                showToast("请选择分销商");
                return true;
            } else if (parts.length > 1) {
                order_Id = parts[1];
                checkbill(order_Id);
                return false;
            }
            // For a plain code, parts[0] is the whole formatted input, so the box now holds the
            // cleaned code that addSku reads later.
            skuIdEdit.setText(parts[0]);
            int wms_co_id = wmsValue.getIntValue("wms_co_id");
            int drpid = drpValue.getIntValue("drp_id");
            String skuid = skuIdEdit.getText().toString();
            // If the SKU is already on the bill, skuInfo starts as a clone of that line before the
            // server data is filled in. The merge in CheckSkuList then adds to the existing line.
            BillSkuInfo _skuInfo = FindSku(skuList, skuid);
            if (_skuInfo != null) {
                skuInfo = _skuInfo.clone();
            }
            // LoadSkuInfo takes the SKU id, the distributor id and a constant 0. The warehouse id
            // travels as owner_co_id in the query string.
            List<Object> ls = new ArrayList<Object>();
            ls.add(skuid);
            ls.add(drpid);
            ls.add(0);
            String urlParam = "?owner_co_id=" + wms_co_id + "";

            WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx" + urlParam, "LoadSkuInfo", ls,
                    ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                                if (jsonObj.IsSuccess) {
                                    JSONObject s = (JSONObject) jsonObj.Obj;
                                    if (s != null) {
                                        // A success value of "0" means the server rejected the
                                        // code and its message is in "error". A missing success
                                        // field throws and lands in the catch below.
                                        if (s.getString("success").equals("0")) {
                                            //加载商品信息失败
                                            skuIdEdit.setText("");
                                            DialogJst.showError(ErpStoreFrontBillWholeSaleActivity2.this, s.getString("error"), 3);
                                        } else {
                                            JSONObject skuJson = s.getJSONObject("sku");
                                            if (skuJson != null) {
                                                skuInfo.FillWithData(skuJson);
                                                // A single lookup adds one unit, signed by the
                                                // current mode.
                                                if (isSelling) {
                                                    skuInfo.checked_qty = 1;
                                                } else {
                                                    skuInfo.checked_qty = -1;
                                                }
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
                                DialogJst.showError(ErpStoreFrontBillWholeSaleActivity2.this, ex, 4);
                            }
                        }
                    });
        } else {
            showToast("商品编码不能为空！");
        }
        return true;
    }

    /**
     * The cache key is built from u_co_id in the stored ReturnValue setting. The cache is restored
     * before the list requests go out, so GetWmsList defaults a warehouse only when none was
     * restored, and GetDrpList defaults the guest only when no lines were restored.
     */
    private void initValue() {
        titleTxt.setText("批发开单");
        try {
            mAdapter = new SkuWholeSaleAdapter(mBaseContext, skuList, mHandler);
            mListView.setAdapter(mAdapter);

            String returnValue = mSp.getJustSetting("ReturnValue");
            JSONObject retObj = JSONObject.parseObject(returnValue);
            String coId = retObj.getString("u_co_id");
            key = key + coId + "wholebill";
            Object _cacheData = AppConfig.getMapValObject(key);
            if (_cacheData != null && !StringUtil.isEmpty(_cacheData.toString())) {
                __cacheData = (JSONObject) _cacheData;
                initCacheData();
            }
            //获取仓库列表
            GetWmsList();
            //获取分销商列表
            GetDrpList();
            // On PDA devices the code box takes focus at once, so hardware scans land in it.
            if (mSp.isPdaDevice()) {
                setFocus(skuIdEdit, true);
            }
        } catch (Exception e) {
            DialogJst.showError(this, e, 4);
        }
    }

    /**
     * Full reset: the cache entry is overwritten with null, and both warehouse and distributor
     * become null. The user must then pick them again, unless checkbill or handleSaveData fills
     * them. skuList is replaced by a new list and handed to the adapter.
     */
    private void ClearData() {
        __cacheData.clear();
        addConfData(key, null);
        wmsValue = new JSONObject();
        drpValue = null;
        wmsValue = null;
        order_Id = "";
        hasFixPrice = false;
        wmsTxt.setText("");
        drpTxt.setText("");
        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        skuList = new ArrayList<BillSkuInfo>();
        mAdapter.changeListData(skuList);
        remarkEdit.setText("");
        skuIdEdit.setText("");
        skuInfo = new BillSkuInfo();
    }

    /**
     * Reset after a completed checkout. Warehouse and distributor stay, while the order id, lines,
     * remark and code box are cleared. check_qty is restored from mOriginalCheckQty, because a
     * pre-order may have forced it to "false".
     */
    private void ClearData(boolean flag) {
        order_Id = "";
        hasFixPrice = false;
        SetCacheData(order_Id, "order_Id");
        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        skuList = new ArrayList<BillSkuInfo>();
        if (!StringUtil.isEmpty(mOriginalCheckQty)) {
            check_qty = mOriginalCheckQty;
            wmsValue.put("check_qty", check_qty);
            SetCacheData(wmsValue, "wmsValue");
        }
        skuList.clear();
        // Caches the new empty list so that a restart does not bring back the paid lines.
        SetCacheData(skuList, "skuList");
        mAdapter.changeListData(skuList);
        remarkEdit.setText("");
        skuIdEdit.setText("");
        skuInfo = new BillSkuInfo();
    }

    /**
     * Merges a line into the list. A line with the same SkuId and the same sign absorbs the
     * quantity and takes the new sale_price. Existing +3 plus new +1 gives 4, or a "not enough
     * stock" toast if check_qty is "true" and stock is 3. Existing +3 with new -1 does not merge,
     * so the -1 becomes a separate line at the top. A new line is always inserted at index 0.
     */
    private void CheckSkuList(List<BillSkuInfo> _skuList, BillSkuInfo _skuInfo) {
        if (_skuList != null && _skuList.size() > 0) {
            for (BillSkuInfo info : _skuList) {
                if (info.SkuId.equals(_skuInfo.SkuId)) {
                    if ((info.checked_qty > 0 && _skuInfo.checked_qty > 0)
                            || (info.checked_qty < 0 && _skuInfo.checked_qty < 0)) {
                        int _qty = info.checked_qty + _skuInfo.checked_qty;
                        try {
                            // The stock limit applies only when merging into a positive (selling)
                            // line. Return lines are never limited by stock here.
                            if ("true".equals(check_qty) && _skuInfo.stock_qty < _qty && info.checked_qty > 0) {
                                showToast("抱歉，该商品库存不足！");
                                return;
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }

                        info.sale_price = _skuInfo.sale_price;
                        info.checked_qty = _qty;
                        return;
                    }
                }
            }
            _skuList.add(0, _skuInfo);
        } else {
            // On an empty list, only the incoming line's own quantity is checked against its
            // stock.
            if ("true".equals(check_qty) && _skuInfo.stock_qty < _skuInfo.checked_qty && _skuInfo.checked_qty > 0) {
                showToast("抱歉，该商品库存不足！");
            } else {
                _skuList.add(0, _skuInfo);
            }
        }
    }

    /**
     * Returns the first line whose SkuId matches, or null for a null or empty list.
     */
    private BillSkuInfo FindSku(List<BillSkuInfo> _skuList, String skuId) {
        if (_skuList != null && _skuList.size() > 0) {
            for (BillSkuInfo info : _skuList) {
                if (info.SkuId.equals(skuId)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Extracts a value between leading bars. "|A01|sku" becomes "A01|sku" after the first bar, pos
     * is 3 with length 7, and "A01" is returned. "|A01|" gives pos 3 with length 4, which fails
     * pos < 3 and returns "". "||x" gives pos 0 and returns "".
     */
    private String TakeBin(String str) {
        str = str.trim();
        if (StringUtil.isEmpty(str)
                || str.substring(0, 1).equals("|") == false) {
            return "";
        }

        str = str.substring(1);
        int pos = str.indexOf("|");
        if (pos <= 0 || pos >= str.length() - 1) {
            return "";
        }

        return str.substring(0, pos);
    }

    /**
     * Restores the bill from the cache. The distributor is restored only when lines were restored
     * too; otherwise GetDrpList's guest default applies. mOriginalCheckQty comes from the cached
     * warehouse. The skuList cast relies on the value having been stored by SetCacheData.
     */
    @SuppressWarnings("unchecked")
    private void initCacheData() {
        if (__cacheData != null) {
            wmsValue = __cacheData.getJSONObject("wmsValue");
            if (wmsValue != null) {
                wmsTxt.setText(wmsValue.getString("wms_co_name"));
                check_qty = wmsValue.getString("check_qty");
                mOriginalCheckQty = check_qty;
            }
            order_Id = __cacheData.getString("order_Id");
            Object data = __cacheData.get("skuList");
            if (data != null) {
                skuList = (List<BillSkuInfo>) data;
                mAdapter.changeListData(skuList);
                if (skuList != null && skuList.size() > 0) {
                    drpValue = __cacheData.getJSONObject("drpValue");
                    if (drpValue != null)
                        drpTxt.setText(drpValue.getString("drp_name"));
                }
            }
            // 初始化备注信息
            if (__cacheData.containsKey("remark")) {
                String remark = __cacheData.getString("remark");
                remarkEdit.setText(remark);
            }
            // Recomputes totals for the restored lines and writes skuList back to the cache.
            reCount();
        }
    }

    /**
     * Stores the warehouse list. Only when no warehouse is set does it default to the first entry,
     * copying that entry's check_qty both into the active setting and into mOriginalCheckQty.
     */
    private void GetWmsList() {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "GetWmsList", new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject s) {
                        if (s != null) {
                            //分仓列表
                            wmsList = s.getJSONArray("data");
                            //设置默认分仓
                            if (wmsValue == null) {
                                //设置默认分仓
                                wmsTxt.setText(wmsList.getJSONObject(0).getString("text"));
                                String text = wmsList.getJSONObject(0).getString("text");
                                String value = wmsList.getJSONObject(0).getString("value");
                                //分仓是否启用商品限制库存
                                check_qty = wmsList.getJSONObject(0).getString("check_qty");
                                wmsValue = new JSONObject();
                                wmsValue.put("wms_co_id", value);
                                wmsValue.put("wms_co_name", text);
                                wmsValue.put("check_qty", check_qty);
                                mOriginalCheckQty = check_qty;
                                SetCacheData(wmsValue, "wmsValue");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * Builds drpList as the guest entry followed by the data[i].v[j] name/id pairs. For example,
     * data [{v:[{name:A,id:1},{name:B,id:2}]}] gives [guest, A(1), B(2)]. The guest entry keeps
     * the size at one or more, so on an empty bill the guest always becomes the distributor,
     * replacing any earlier one.
     */
    private void GetDrpList() {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "GetDrpListWithFlag", new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject s) {

                        /***
                         * 数据根据text（名称）和value（drp_id编号）设置到JSONObject，并加入到分销商列表中
                         */
                        if (s != null) {
                            drpList = new JSONArray();
                            String guest = s.getString("guest");
                            JSONObject guestModel = new JSONObject();
                            guestModel.put("text", "散客");
                            guestModel.put("value", guest);
                            drpList.add(guestModel);
                            JSONArray arr = s.getJSONArray("data");
                            /***
                             * 遍历集合，取得分销商信息
                             */
                            for (int i = 0; i < arr.size(); i++) {
                                JSONArray itemArr = arr.getJSONObject(i).getJSONArray("v");
                                for (int j = 0; j < itemArr.size(); j++) {
                                    JSONObject item = itemArr.getJSONObject(j);
                                    String name = item.getString("name");
                                    String id = item.getString("id");
                                    JSONObject model = new JSONObject();
                                    model.put("text", name);
                                    model.put("value", id);
                                    drpList.add(model);
                                }
                            }
                            if (skuList == null || skuList.isEmpty()) {
                                if (drpList.size() > 0) {
                                    drpTxt.setText("散客");
                                    if (drpValue == null)
                                        drpValue = new JSONObject();
                                    drpValue.put("drp_id", guest);
                                    drpValue.put("drp_name", "散客");
                                    SetCacheData(drpValue, "drpValue");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                    }

                });
    }

    /**
     * 切换分销商
     */
    private void ChangeDrp() {
        if (drpList != null && drpList.size() > 0) {
            Intent intent = new Intent(this, JstSearchListActivity.class);
            Bundle bd = new Bundle();
            bd.putString("title", "选择分销商");
            bd.putString("method", "drp");
            bd.putString("jsonStr", drpList.toJSONString());
            intent.putExtras(bd);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else {
            DialogJst.showError(this, "请先选择分销商", 2);
        }
    }

    /**
     * Does nothing if GetWmsList has not returned yet. A choice is handled under resultCode 100
     * with method "wms".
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

    /**
     * Dispatches on resultCode rather than requestCode. Codes 100, 7, 105 and 106 carry data. A
     * cancelled child result (0 or -1) matches none of the branches, so a null intent is never
     * read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 100) {
            //切换仓库和分销商
            String vstr = intent.getStringExtra("value");
            String method = intent.getStringExtra("method");
            JSONObject data = JSONObject.parseObject(vstr);
            String text = data.getString("text");
            String value = data.getString("value");
            // Choosing a warehouse resets check_qty and mOriginalCheckQty to that warehouse's
            // setting, which also undoes a pre-order's "false".
            if (method.equals("wms")) {
                wmsTxt.setText(text);
                if (wmsValue == null) {
                    wmsValue = new JSONObject();
                }
                //分仓是否启用商品限制库存
                check_qty = data.getString("check_qty");
                mOriginalCheckQty = check_qty;
                wmsValue.put("wms_co_id", value);
                wmsValue.put("wms_co_name", text);
                wmsValue.put("check_qty", check_qty);
                SetCacheData(wmsValue, "wmsValue");
            } else if (method.equals("drp")) {
                // Choosing a distributor discards the lines in place and caches the empty list.
                // The order id and warehouse are kept.
                if (skuList != null && skuList.size() != 0) {
                    skuList.clear();
                    totalPriceTxt.setText("0");
                    totalQtyTxt.setText("0");
                    mAdapter.notifyDataSetChanged();
                    SetCacheData(skuList, "skuList");
                }
                drpTxt.setText(text);
                if (drpValue == null) {
                    drpValue = new JSONObject();
                }
                drpValue.put("drp_id", value);
                drpValue.put("drp_name", text);
                SetCacheData(drpValue, "drpValue");
                //收银页面完成返回，清空当前界面数据
            } else if (method.equals("poscheckout")) {
                String order_id = data.getString("order_id");
                String io_id = data.getString("io_id");
                // Either id counts as a finished checkout. The bill resets but keeps its warehouse
                // and distributor.
                if (!StringUtil.isEmpty(order_id) || !StringUtil.isEmpty(io_id)) {
                    ClearData(false);
                }
            }
        } else if (7 == resultCode) {
            // Scanned text is handled exactly like a typed code, so a "bill--" value also works
            // here.
            String text = intent.getStringExtra("text");
            skuIdEdit.setText(text);
            CheckSkuId();
        } else if (101 == resultCode) {
        } else if (105 == resultCode) {
            // Each picked SKU goes through copySkuList, so duplicates merge with existing lines.
            // The adapter is refreshed once and the totals recomputed after the loop.
            String skulistStr = intent.getStringExtra("SkuList");
            JSONArray jsonArray = JSON.parseArray(skulistStr);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    copySkuList(jsonArray.getJSONObject(i));
                }
                mAdapter.changeListData(skuList);
                reCount();
            }
        } else if (106 == resultCode) {
            String saveDate = intent.getStringExtra("SAVEDATA");
            handleSaveData(saveDate);
        }
    }

    /**
     * Reads the code box again after the server reply. If the box was emptied in the meantime, the
     * looked-up SKU is not added.
     */
    private void addSku() {
        String _skuId = skuIdEdit.getText().toString();
        if (!StringUtil.isEmpty(_skuId)) {
            //添加售出商品
            if (isSelling) {
                ChangeListData(1);
            } else {
                ChangeListData(-1);
            }
            //清空已经添加的skuid
            skuIdEdit.setText("");
            //重新计算数量和金额
            reCount();
            // Focus goes back to the code box, ready for the next scan.
            setFocus(skuIdEdit, true);
        } else {
            showToast("请先选择商品!");
            //清空已经添加的skuid
            skuIdEdit.setText("");
            setFocus(skuIdEdit, true);
        }
    }

    /**
     * Maps the picker's camel-case keys onto a BillSkuInfo. Missing numeric keys become 0 through
     * getIntValue and getFloatValue. The line is then merged by CheckSkuList, so stock limits
     * apply.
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
     * Creates the map if needed, then stores the whole map under key, so each call persists every
     * cached field, not only _key.
     */
    private void SetCacheData(Object data, String _key) {
        if (__cacheData == null) {
            __cacheData = new JSONObject();
        }

        __cacheData.put(_key, data);
        addConfData(this.key, __cacheData);
    }

    /**
     * The stock check compares stock_qty with the ±1 being added, and only when the scratch line
     * is positive. In selling mode with stock 0 and check_qty "true", 0 < 1 refuses the scan.
     * skuInfo is replaced after the merge so the next lookup does not reuse the merged object.
     */
    private void ChangeListData(int qty) {
        if ("true".equals(check_qty) && skuInfo.stock_qty < qty && skuInfo.checked_qty > 0) {
            showToast("抱歉，该商品库存不足！");
        } else if (!StringUtil.isEmpty(skuInfo.SkuId)) {
            skuInfo.checked_qty = qty;
            CheckSkuList(skuList, skuInfo);
            skuInfo = new BillSkuInfo();

            playEnd();
            mAdapter.changeListData(skuList);
        }
    }

    /***
     * 判断获取预开单信息
     */
    public void checkbill(String temp) {
        List<Object> ls = new ArrayList<Object>();
        long longValue = 0;
        try {
            longValue = StringUtil.str2Long(temp);
        } catch (Exception e1) {
            DialogJst.showError(this, "输入的订单编号不合法", 2);
            return;
        }
        ls.add(longValue);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "CheckPreOrder", ls, ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    // The code box is cleared for any reply, successful or not.
                    skuIdEdit.setText("");
                    if (jsonObj.IsSuccess) {
                        showToast("已获取到预开单号,请正常扫描商品");
                        JSONObject s = (JSONObject) jsonObj.Obj;
                        order_Id = s.getString("order_id");
                        String billDrpName = s.getString("drp_name");
                        String billDrpid = s.getString("drp_id");

                        // && binds tighter than ||, so this reads as an empty list or a null list.
                        if (skuList != null && skuList.size() == 0 || skuList == null) {
                            drpTxt.setText(billDrpName);
                            if (drpValue == null)
                                drpValue = new JSONObject();
                            if (wmsValue == null) {
                                wmsValue = new JSONObject();
                                // With no warehouse chosen, the first warehouse becomes the
                                // default and its own setting goes into mOriginalCheckQty. If the
                                // list is not loaded, wmsValue stays an empty object.
                                if (wmsList != null && wmsList.size() > 0) {
                                    JSONObject defWms = wmsList.getJSONObject(0);
                                    wmsTxt.setText(defWms.getString("text"));
                                    wmsValue.put("wms_co_id", defWms.getString("value"));
                                    wmsValue.put("wms_co_name", defWms.getString("text"));
                                    mOriginalCheckQty = defWms.getString("check_qty");
                                    SetCacheData(wmsValue, "wmsValue");
                                }
                            }
                            // Pre-orders switch off the stock limit. mOriginalCheckQty keeps the
                            // warehouse setting for ClearData(false) to restore.
                            check_qty = "false";
                            wmsValue.put("check_qty", check_qty);
                            drpValue.put("drp_id", billDrpid);
                            drpValue.put("drp_name", billDrpName);
                            SetCacheData(drpValue, "drpValue");
                            SetCacheData(order_Id, "order_Id");

                        } else if (drpValue == null) {
                            drpTxt.setText(billDrpName);
                            drpValue = new JSONObject();
                            drpValue.put("drp_id", billDrpid);
                            drpValue.put("drp_name", billDrpName);
                            if (wmsValue == null) {
                                wmsValue = new JSONObject();
                            }
                            check_qty = "false";
                            wmsValue.put("check_qty", check_qty);
                            SetCacheData(drpValue, "drpValue");
                            SetCacheData(order_Id, "order_Id");
                        } else if (billDrpName.equals(drpValue.getString("drp_name"))) {
                            if (wmsValue == null) {
                                wmsValue = new JSONObject();
                            }
                            check_qty = "false";
                            wmsValue.put("check_qty", check_qty);
                            SetCacheData(drpValue, "drpValue");
                            SetCacheData(order_Id, "order_Id");
                        } else if (skuList != null && skuList.size() > 0) {
                            showBillDialog(s);
                        } else {
                            if (wmsValue == null) {
                                wmsValue = new JSONObject();
                            }
                            check_qty = "false";
                            wmsValue.put("check_qty", check_qty);
                            SetCacheData(drpValue, "drpValue");
                            SetCacheData(order_Id, "order_Id");
                        }
                    } else {
                        order_Id = "";
                        DialogJst.showError(ErpStoreFrontBillWholeSaleActivity2.this, jsonObj.ErrorMsg, 2);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(ErpStoreFrontBillWholeSaleActivity2.this, ex, 4);
                }
            }
        });
    }

    /**
     * The row position comes from the button's tag. The quantity is read from the row text rather
     * than from the line. Reaching 0 means a return line was at -1, so -3 becomes -2 but -1 is
     * refused. The stock limit applies only to positive lines, and quantities above 9999999 are
     * refused.
     */
    public void addQtyEvent(final View view) {
        final int position = (Integer) view.getTag();
        final BillSkuInfo info = skuList.get(position);
        TextView qtyEdit = (TextView) ((View) view.getParent()).findViewById(R.id.item_sku_qty_edit);
        String value = qtyEdit.getText().toString();
        int qty = StringUtil.toInt(value);
        qty = qty + 1;
        if (qty == 0) {
            showToast("退货商品数量最少为1！");
            return;
        }
        try {
            if ("true".equals(check_qty) && info.stock_qty < qty && qty > 0 && info.checked_qty > 0) {
                showToast("抱歉，该商品库存不足！");
                return;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if (qty > 9999999) {
            showToast("开单商品数量最大9999999");
            return;
        }
        qtyEdit.setText(String.valueOf(qty));
        info.checked_qty = qty;
        reCount();
    }

    /**
     * A quantity of 1 cannot drop to 0. Negative return lines keep decreasing with no lower bound,
     * e.g. 5 becomes 4 and -2 becomes -3.
     */
    public void substrQtyEvent(View view) {
        int position = (Integer) view.getTag();
        final BillSkuInfo info = skuList.get(position);
        TextView qtyEdit = (TextView) ((View) view.getParent()).findViewById(R.id.item_sku_qty_edit);
        String value = qtyEdit.getText().toString();
        int qty = StringUtil.toInt(value);
        if (qty < 2 && qty > 0) {
            showToast("开单商品数量最少为1");
            return;
        }
        qty = qty - 1;
        qtyEdit.setText(String.valueOf(qty));
        info.checked_qty = qty;
        reCount();
    }

    /**
     * The row position is read only after confirmation, from the tag at that moment. The line is
     * removed and the totals are recomputed.
     */
    public void delectItem(final View view) {
        DialogJst.sendConfrimMessage(this, "确认删除此商品？", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int position = (Integer) view.getTag();
                String s = skuList.get(position).SkuId;
                skuList.remove(position);
                mAdapter.changeListData(skuList);
                reCount();
                playEnd();
            }
        });
    }

    /**
     * 根据列表中的数据计算商品数量和金额
     */
    private void reCount() {
        double totalAmount = 0;
        int totalQty = 0;
        for (BillSkuInfo sku : skuList) {
            int qty = sku.checked_qty;
            float _salePrice = sku.sale_price;
            // 计算商品数量
            totalQty += qty;
            // 计算商品总金额
            totalAmount += qty * _salePrice;
        }
        // Rounds to two decimals. 12.345 becomes 1234.5, rounds to 1235 and gives 12.35. -12.345
        // becomes -1234.5, rounds half up to -1234 and gives -12.34.
        float _totalAmount = (float) Math.round(totalAmount * 100) / 100;

        totalPriceTxt.setText(String.valueOf(_totalAmount));
        totalQtyTxt.setText(String.valueOf(totalQty));
        // Every recount also persists the lines. Quantity edits in rows are therefore saved
        // through this call.
        SetCacheData(skuList, "skuList");
    }

    /**
     * 挂起操作
     */
    public void saveData() {
        DialogJst.sendConfrimMessage(this, "是否挂起", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<Object> ls = new ArrayList<Object>();
                String drp_name;
                int drpid;
                String remarkStr;
                int wms_co_id;
                //参数为空，拦截不执行下面逻辑
                try {
                    drp_name = (String) drpTxt.getText();
                    drpid = drpValue.getIntValue("drp_id");
                    remarkStr = remarkEdit.getText().toString();
                    wms_co_id = wmsValue.getIntValue("wms_co_id");
                } catch (Exception e) {
                    showToast("分仓和分销商不可以为空");
                    return;
                }
                //订单内商品
                JSONArray jsonArr = handleSkuList(skuList);
                String str = jsonArr.toJSONString();
                //订单其他信息
                JSONObject otherInfo = new JSONObject();
                otherInfo.put("drp_name", drp_name);
                otherInfo.put("drp_id", drpid);
                otherInfo.put("remark", remarkStr);
                otherInfo.put("order_id", order_Id);
                String Info = otherInfo.toJSONString();

                ls.add(str);
                ls.add(Info);

                String urlParam = "?owner_co_id=" + wms_co_id + "";
                WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx" + urlParam, "HangCheckout", ls,
                        ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                                    if (jsonObj.IsSuccess) {
                                        // A successfully hung bill is fully cleared from this
                                        // screen, including the cache.
                                        ClearData();
                                    } else {
                                        showToast(jsonObj.ErrorMsg);
                                    }
                                } catch (Exception ex) {
                                    DialogJst.showError(ErpStoreFrontBillWholeSaleActivity2.this, ex, 4);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Opens the hung-bill list with request 106, asking first only when there are lines that would
     * be replaced. The chosen bill comes back under resultCode 106 as SAVEDATA.
     */
    public void unSaveData() {
        if (skuList != null && skuList.size() > 0) {
            String saveTip = "有收银数据，确认现在加载挂起数据吗";
            DialogJst.sendConfrimMessage(this, saveTip, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Intent intent = new Intent();
                    intent.setClass(ErpStoreFrontBillWholeSaleActivity2.this, ErpWholeSaleSaveDataActivity.class);
                    startActivityForResult(intent, 106);
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ErpWholeSaleSaveDataActivity.class);
            startActivityForResult(intent, 106);
        }
    }

    /**
     * Opens the reprint dialog built by showDialog.
     */
    public void printOrder() {
        showDialog();
    }

    /**
     * After confirmation, runs the full reset, which drops the warehouse, distributor and cache.
     */
    public void cleanData() {
        DialogJst.sendConfrimMessage(this, "是否清空数据", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ClearData();
            }
        });
    }

    /**
     * Builds the fuller per-line JSON used for hanging. It adds pic, short_name, properties_value
     * and checked_amount to the fields sent at checkout.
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

    /**
     * Starts from a full ClearData, then rebuilds the warehouse, distributor, remark, key and
     * lines from the hung bill. wmsList is iterated directly, so it must already be loaded.
     */
    private void handleSaveData(String saveJson) {
        ClearData();
        JSONObject obj = (JSONObject) JSONObject.parse(saveJson);
        String wmsId = obj.getString("wms_id");
        String wmsName = obj.getString("wms_name");
        order_Id = obj.getString("order_id");
        if (wmsName != null) {
            wmsTxt.setText(wmsName);
        }
        if (wmsValue == null)
            wmsValue = new JSONObject();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < wmsList.size(); i++) {
            String wms_id = wmsList.getJSONObject(i).getString("value");
            list.add(wms_id);
            // check_qty and mOriginalCheckQty change only when the restored warehouse id appears
            // in the loaded list.
            if (wmsId != null && wmsId.equals(wms_id)) {
                check_qty = wmsList.getJSONObject(i).getString("check_qty");
                mOriginalCheckQty = check_qty;
            }
        }
        // An unknown warehouse only shows a notice. The restored id and name are still applied
        // below.
        if (!list.contains(wmsId)) {
            DialogJst.sendConfrimMessage(ErpStoreFrontBillWholeSaleActivity2.this, "未找到对应的仓位", new Handler() {
                @Override
                public void handleMessage(Message msg) {

                }
            });
        }
        wmsValue.put("wms_co_id", wmsId);
        wmsValue.put("wms_co_name", wmsName);
        // check_qty was looked up above when the restored warehouse is in the list; otherwise the
        // field's current value is stored.
        wmsValue.put("check_qty", check_qty);
        //备注信息
        if (obj.containsKey("remark")) {
            String remark = obj.getString("remark");
            if (!StringUtil.isEmpty(remark)) {
                remarkEdit.setText(remark);
                SetCacheData(remark, "remark");
            }
        }
        SetCacheData(wmsValue, "wmsValue");
        String drpName = obj.getString("drp_name");
        drpTxt.setText(drpName);
        String drpId = obj.getString("drp_id");
        if (drpValue == null)
            drpValue = new JSONObject();
        drpValue.put("drp_id", drpId);
        drpValue.put("drp_name", drpName);
        SetCacheData(drpValue, "drpValue");
        String remark = obj.getString("remark");
        remarkEdit.setText(remark);
        mKey = obj.getString("key");
        String skuStr = obj.getString("skus");
        JSONArray jArray = JSONArray.parseArray(skuStr);
        skuList.clear();
        for (int i = 0; i < jArray.size(); i++) {
            JSONObject innerObj = jArray.getJSONObject(i);
            BillSkuInfo billinfo = new BillSkuInfo();
            // Numeric fields arrive as strings and go through str2int and str2float, so null,
            // empty or "<null>" become 0.
            billinfo.checked_qty = str2int(innerObj.getString("checked_qty"));
            billinfo.IId = innerObj.getString("i_id");
            billinfo.Name = innerObj.getString("text");
            billinfo.pic = innerObj.getString("pic");
            billinfo.PropertiesValue = innerObj.getString("properties_value");
            billinfo.sale_price = str2float(innerObj.getString("sale_price"));
            billinfo.short_name = innerObj.getString("short_name");
            billinfo.SkuId = innerObj.getString("sku_id");
            billinfo.stock_qty = str2int(innerObj.getString("stock_qty"));
            billinfo.weight = str2float(innerObj.getString("weight"));
            skuList.add(billinfo);
            // The mode follows the sign of the last line, and the switch is set to match
            // afterwards. Lines +2 then -1 leave the screen in return mode.
            isSelling = billinfo.checked_qty > 0;
        }
        reCount();
        mAdapter.changeListData(skuList);
        mSwitch.setChecked(!isSelling);
    }

    /**
     * Returns 0 for null, empty or "<null>". Any other non-numeric text throws
     * NumberFormatException.
     */
    public int str2int(String str) {
        if (str == null || str.length() == 0 || "<null>".equals(str)) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    /**
     * Same rules as str2int, for float fields such as sale_price and weight.
     */
    public float str2float(String str) {
        if (str == null || str.length() == 0 || "<null>".equals(str)) {
            return 0;
        }
        return Float.parseFloat(str);
    }

    /**
     * Replacing the content view drops the screen's view tree before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        backBtn = null;
        titleTxt = null;
        this.setContentView(new View(this.getApplication()));
        super.onDestroy();
    }

    /**
     * setCancelable(false) means only the two buttons close the dialog. Confirm checks only that
     * the order number is non-empty before calling playEnd.
     */
    public void showDialog() {
        adb = new AlertDialog.Builder(this);
        adb.setTitle("补打订单");
        View layout = inflater.inflate(R.layout.dialog_print_order, null);
        final EditText orderEdit = (EditText) layout.findViewById(R.id.item_dialog_print_order);
        adb.setView(layout);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                hideInputSoft(orderEdit);
                arg0.cancel();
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

    /**
     * Reached from checkbill only when lines exist and a distributor is already set, so drpValue
     * is not null here. Confirm discards the lines and adopts the pre-order's distributor and
     * order id, with the stock limit off. Cancel clears the order id from the field and the cache.
     */
    public void showBillDialog(final JSONObject s) {
        adb = new AlertDialog.Builder(this);
        adb.setTitle("提示");
        View layout = inflater.inflate(R.layout.dialog_billorder_check, null);
        TextView view = (TextView) layout.findViewById(R.id.item_dialog_bill_order);
        adb.setView(layout);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                adb = null;
                skuList.clear();
                mAdapter.notifyDataSetChanged();
                reCount();
                String billDrpName = s.getString("drp_name");
                String billDrpid = s.getString("drp_id");
                order_Id = s.getString("order_id");
                drpValue.put("drp_id", billDrpid);
                drpValue.put("drp_name", billDrpName);

                if (wmsValue == null) {
                    wmsValue = new JSONObject();
                }
                check_qty = "false";
                wmsValue.put("check_qty", check_qty);
                drpTxt.setText(billDrpName);
                SetCacheData(drpValue, "drpValue");
                SetCacheData(order_Id, "order_Id");
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                order_Id = "";
                SetCacheData(order_Id, "order_Id");
            }
        });
        adb.setCancelable(false);
        adb.show();
    }

    /**
     * Inflates the pay-success layout into a PaySuccessWindow, keeps it in paySuccessWindow and
     * shows it.
     */
    private void showPaySuccessWindow() {
        View v = getLayoutInflater().inflate(R.layout.popu_pay_success, null);
        // 创建PaySuccessWindow对象
        paySuccessWindow = new PaySuccessWindow(v, this);
        // 弹出PaySuccessWindow窗口
        paySuccessWindow.showPop();
    }
}
