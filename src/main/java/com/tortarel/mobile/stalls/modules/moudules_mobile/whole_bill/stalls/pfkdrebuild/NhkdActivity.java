/*
 * Builds a pick-up sale bill. The user picks a warehouse and a distributor, scans or types SKU
 * codes, enters quantities and submits the lines to PayActivity. Warehouse and distributor lists
 * load asynchronously in onCreate, and their callbacks pick defaults. A scanned code goes through
 * loadSkuInfo to the base-class lookup, whose success callback adds the SKU directly, looks up
 * bins first, or posts a CheckOutBin request before adding, depending on the warehouse's package
 * mode and the each-scan setting. Each change to the bill is serialized under "sp_nhkd" and
 * restored in initData, and checkout events collected in pointValue are sent on submit and on
 * destroy.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillSkuSettingActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuInfoModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.StallWholeSaleView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 拿货开单
 */

public class NhkdActivity extends StallBaseActivity implements View.OnClickListener {

    //扫码模式设置
    private View settingLayout;
    private TextView settingText;
    /**
     * Snapshot restored from "sp_nhkd" and rewritten by cacheData; clearData sets it to null,
     * which makes clearSkusData store an empty string instead of JSON.
     */
    private StallModel cacheStallModel;//本地缓存的model
    //仓库
    private ArrayList<WmsModel> wmsModels;
    /**
     * Selected warehouse. Its packactivated flag switches scanning into bin (package) mode, and
     * its check_qty string turns on stock checks outside package mode.
     */
    private WmsModel curWmsModel;
    //当前仓位
    private BinModel curBinModel;

    //分销商
    private ArrayList<DrpModel> drpModels;
    /**
     * Selected distributor. Its value is sent with every SKU lookup and as drp_id on submit, so
     * scans are refused while it is null.
     */
    private DrpModel curDrpModel;

    //====商品====
    private SkuInfoModel curSearchSkuModel;//当前搜索到的sku
    /**
     * Bill lines, newest at index 0. cacheData replaces this reference with the adapter's data
     * list.
     */
    private ArrayList<SkuInfoModel> skuInfoModels = new ArrayList<>();

    //========== 分仓 & 分销 ==========
    private TextView tvFencang, tvDrp;

    private EditText remarkEdit;
    private ImageView menuImg;
    //结算
    private TextView tvAmmount;
    Button commitBtn;
    private ImageView scanImg;
    //商品搜索输入框
    private EditText skuSearchEdit;
    //输入数量
    private EditText qtyEdit;

    //====扫码模式设置====
    private boolean isByEach = false,
            isPickBack = false;


    /**
     * Passed to PayActivity as order_id; nothing in this class assigns it beyond the empty
     * default.
     */
    public String order_id = "";

    //埋点数据
    private JSONObject pointValue = new JSONObject();
    /**
     * Set once in onCreate and stored as the start time in pointValue.
     */
    private String openPageTime = "";
    /**
     * Per-event tracking in CheckOutBinQty and pickGoodsToBin runs only when the logged-in company
     * name equals this value.
     */
    private String CO_NAME = "示例商家";
    /**
     * Text of the search field before the latest edit, used by afterTextChanged to strip a
     * leftover earlier scan.
     */
    private String beforeStr = "";
    /**
     * Counter used only in log output.
     */
    int i = 0;

    /**
     * Created on the first menu tap and reused afterwards.
     */
    StallWholeSaleView stallView;//菜单弹窗
    //=====监听器=====
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //触摸的时候获取焦点切换到当前view
            boolean result = false;
            // A touched field that is not focusable becomes the focused input through setFocus,
            // and the touch is consumed. Touches on an already focusable field return false so
            // normal handling continues.
            if (!v.isFocusable()) {
                setFocus((EditText) v);
                result = true;
            }
            return result;
        }
    };


    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes first, whichever menu item was tapped.
            stallView.dismiss();
            switch (v.getId()) {
                case R.id.wholesale_print_argin: //补打
                    showRePrintDialog();
                    break;
                case R.id.wholesale_clean_data: //清空数据
                    // The bill is cleared only when the confirm dialog posts a message to this
                    // handler.
                    DialogJst.sendConfrimMessage(mBaseActivity, "是否清空数据", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            clearData();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests are asynchronous. Their success callbacks only fill a default when no
        // warehouse or distributor is selected yet.
        getWmsList();
        getDrpList();
        openPageTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        // Called after openPageTime is set so that the start time stored in pointValue is filled.
        initPointValue();
    }

    /**
     * 初始化埋点数据
     */
    private void initPointValue() {
        pointValue.put("启动时间", openPageTime);
        pointValue.put("商家信息", mSp.getUserCoName() + "-" + mSp.getUserName());
        // The same JSONArray instance is reused, so clearing it drops the checkouts of a submitted
        // bill before the next bill collects new ones.
        pickArray.clear();
        pointValue.put("拣货信息", pickArray);
    }

    @Override
    protected void initView() {
        initTitleLayout(getString(R.string.nahuokaidan));
        tvAmmount = (TextView) findViewById(R.id.tv_ammount);
        commitBtn = (Button) findViewById(R.id.btn_submit);
        commitBtn.setOnClickListener(this);
        //适配按键结算
        commitBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event on the submit button sends focus back to the cleared search field.
                // Returning true keeps the key from activating the button.
                skuSearchEdit.requestFocus();
                skuSearchEdit.setText("");
                return true;
            }
        });

        menuImg = (ImageView) findViewById(R.id.top_right_btn2);
        menuImg.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        menuImg.setOnClickListener(this);
        menuImg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initRecycleView() {
        super.initRecycleView();
        // The header is inflated without a parent, so its layout params are set explicitly before
        // it is added to the adapter.
        headView = getLayoutInflater().inflate(R.layout.item_head_nhkd, null);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headView);

        settingText = (TextView) headView.findViewById(R.id.tv_setting);
        settingLayout = headView.findViewById(R.id.layout_setting);
        settingLayout.setVisibility(View.VISIBLE);
        settingLayout.setOnClickListener(this);

        tvFencang = (TextView) headView.findViewById(R.id.tv_fencang);
        tvDrp = (TextView) headView.findViewById(R.id.tv_drp);
        remarkEdit = (EditText) headView.findViewById(R.id.ed_remark);
        headView.findViewById(R.id.layout_warehouse_choose).setOnClickListener(this);
        //==========选择分销商==========
        headView.findViewById(R.id.layout_drp_choose).setOnClickListener(this);

        skuSearchEdit = (EditText) headView.findViewById(R.id.ed_sku_search);
        skuSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An enter starts a lookup only when none is pending. Any other action, including
                // an enter while isSearching is true, resets the flag instead.
                if (isKeyEnter(actionId, event) && !isSearching) {
                    try {
                        isSearching = true;
                        loadSkuInfo(skuSearchEdit.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isSearching = false;
                }
                // Every editor action is consumed so the keyboard does not move focus on its own.
                return true;
            }
        });
        //连续扫码时去掉上一次残留的内容
        skuSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Remember the old text for the prefix check in afterTextChanged.
                beforeStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the new text starts with an old text longer than one character and grew by
                // more than one character, the old prefix is removed. Example: the field holds
                // "SKU001" and a scan appends "SKU002", giving "SKU001SKU002"; deleting the first
                // 6 characters leaves "SKU002". Typing one character at a time grows by 1 and is
                // left alone.
                if (beforeStr.length() > 1 && s.toString().startsWith(beforeStr) && s.toString().length() - beforeStr.length() > 1) {
                    Log.d("--------", "======================================================");
                    Log.d("--------", ++i + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                    Log.d("--------", "========================================");
                    // The delete re-fires the watcher with beforeStr set to the long text. The
                    // shortened result does not start with it, so the watcher does not loop.
                    s.delete(0, beforeStr.length());
                }
            }
        });


        scanImg = (ImageView) headView.findViewById(R.id.iv_scan);
        scanImg.setOnClickListener(this);
        qtyEdit = (EditText) headView.findViewById(R.id.ed_count);
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Quantity confirmation only reacts to enter; other actions are consumed without
                // effect.
                if (isKeyEnter(actionId, event)) {
                    doQtyEditEnter();
                }
                return true;
            }
        });

        //获取扫码模式
        isByEach = mSp.getJustSetting("SCAN_EACH_nanghuo_kaidan_each").equalsIgnoreCase("true");
        // In each-scan mode every scan counts as one unit, so the quantity row is hidden.
        if (isByEach) {
            headView.findViewById(R.id.layout_count).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.layout_count).setVisibility(View.VISIBLE);
        }
        remarkEdit.setOnTouchListener(onTouchListener);
        skuSearchEdit.setOnTouchListener(onTouchListener);
        qtyEdit.setOnTouchListener(onTouchListener);
        //添加删除sku的监听
        mAdapter.setOnDelSkuListener(new SkusAdapter.OnDelSkuListener() {
            @Override
            public void onDelSku(SkuInfoModel skuModel, int qty) {
                //开启拣货归还，且是包裹模式，并且选中的仓库就是默认仓库才可以退还
                if (isPickBack && wmsModels != null && wmsModels.size() > 0 && curWmsModel != null &&
                        curWmsModel.value.equals(wmsModels.get(0).value) && curWmsModel.packactivated) {
                    // Returned units go back only when pick-back is on, the current warehouse is
                    // the first one in the list and package mode is active. The first-warehouse
                    // condition is the same one addSkuToModelList uses to record bins.
                    doReturnBack(skuModel, qty);
                }
            }

        });
        //初始化设置焦点
        setFocus(skuSearchEdit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取扫码模式设置
        isByEach = mSp.getJustSetting("SCAN_EACH_nanghuo_kaidan_each").equalsIgnoreCase("true");
        // Both settings are re-read on every resume, so changes made in the settings screen take
        // effect when it closes.
        isPickBack = mSp.getJustSetting("NHKD_PICK_BACK").equalsIgnoreCase("true");
        String type = "";
        // The label is "无" when neither mode is on. Each-scan gives "逐渐扫描|", and pick-back appends
        // "拣货归还". Both on gives "逐渐扫描|拣货归还"; only each-scan has its trailing "|" stripped to
        // "逐渐扫描".
        if (isByEach || isPickBack) {
            type = "";
        } else {
            type = "无";
        }
        if (isByEach) {
            type = "逐渐扫描|";
        }
        if (isPickBack) {
            type += "拣货归还";
        }
        if (type.endsWith("|")) {
            type = type.replace("|", "");
        }
        settingText.setText(type);
        // Grey when no mode is set, blue otherwise.
        settingText.setTextColor(type.equals("无") ? Color.parseColor("#535353") : Color.parseColor("#0c9af8"));
        if (isByEach) {
            headView.findViewById(R.id.layout_count).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.layout_count).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 退还
     *
     * @param skuModel
     * @param qty
     */
    private void doReturnBack(SkuInfoModel skuModel, int qty) {
        // skuModel.bins holds one bin code per unit taken, appended by addSkuToModelList. The loop
        // pops up to qty codes from the end and groups them into BinModels (text = sku id, value =
        // bin, qty = count). Example: bins [A, A, B] with qty 2 pops B then A, giving [{B,1},
        // {A,1}]. If the bins run out first, fewer units are returned.
        ArrayList<String> bins = skuModel.bins;
        ArrayList<BinModel> tempNewBins = new ArrayList<>();
        while (qty > 0) {
            if (bins != null && !bins.isEmpty()) {
                qty--;
                // Popping from the end returns the most recently picked units first and shrinks
                // the model's own bin list.
                String temp = bins.remove(bins.size() - 1);
                boolean isExist = false;
                for (int i = 0; i < tempNewBins.size(); i++) {
                    if (tempNewBins.get(i).value.equals(temp)) {
                        isExist = true;
                        int binQty = tempNewBins.get(i).qty;
                        tempNewBins.get(i).qty = binQty + 1;
                        break;
                    }
                }
                if (!isExist) {
                    BinModel binModel = new BinModel();
                    binModel.text = skuModel.sku_id;
                    binModel.value = temp;
                    binModel.qty = 1;
                    tempNewBins.add(binModel);
                }
            } else {
                break;
            }
        }
        // The grouped bins are sent one request at a time.
        pickGoodsToBin(tempNewBins);
    }

    @Override
    protected void initData() {
        // A stored snapshot restores the warehouse, lines, remark and totals. An empty value skips
        // restoring entirely.
        String spJson = mSp.getJustSetting("sp_nhkd");
        if (!StringUtil.isEmpty(spJson)) {
            //没有商品 也要显示上次选择的分仓
            cacheStallModel = JSONObject.parseObject(spJson, StallModel.class);
            curWmsModel = cacheStallModel.wmsModel;
            skuInfoModels = cacheStallModel.skuInfoModels;
            // The distributor is restored only when the cached bill had lines; otherwise the
            // default from onGetDrpListSuccess applies.
            if (skuInfoModels != null && !skuInfoModels.isEmpty()) {
                curDrpModel = cacheStallModel.drpModel;
            }
            if (curDrpModel != null && !StringUtil.isEmpty(curDrpModel.text)) {

                tvDrp.setText(curDrpModel.text);
            }
            if (curWmsModel != null && !StringUtil.isEmpty(curWmsModel.text)) {

                tvFencang.setText(curWmsModel.text);
                mAdapter.setPackactivated(curWmsModel.packactivated);
            }
            if (!StringUtil.isEmpty(cacheStallModel.remark)) {
                remarkEdit.setText(cacheStallModel.remark);
            }
            // The adapter gets the restored list, and totals are recalculated from it.
            mAdapter.setNewData(skuInfoModels);
            calculateCountAndAmount(skuInfoModels, commitBtn, tvAmmount);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_right_btn2) {  //菜单：补打，清空数据
            if (stallView == null) {
                stallView = new StallWholeSaleView(this, menuImg);
                stallView.setClickListener(menuClickListener);
                stallView.setBottomGone();
            }
            stallView.showAsDropDown(menuImg, null);
        } else if (id == R.id.layout_setting) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(this, ErpStoreFrontBillSkuSettingActivity.class);
            intent.putExtras(bundle);
            // Opens the scan-mode settings; the chosen settings are read again in onResume.
            startActivityForResult(intent, 101);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.layout_warehouse_choose) {
            swichWms(curDrpModel, wmsModels);
        } else if (id == R.id.layout_drp_choose) {
            swichDrp(skuInfoModels, drpModels);
        } else if (id == R.id.btn_submit) {
            // Submitting an empty bill only shows "no goods selected".
            if (skuInfoModels == null || skuInfoModels.isEmpty()) {
                showToast("没有选择任何商品");
            } else {
                // The current bill's checkout log is sent, then pointValue's pick list is reset
                // for the next bill.
                track();
                initPointValue();
                Intent intent = new Intent(this, PayActivity.class);
                StallPayParamsRequestModel paramsRequestModel = new StallPayParamsRequestModel();
                // The payment request copies the distributor, the warehouse, the fixed-price flag,
                // the remark and every line's SKU, quantity and price.
                paramsRequestModel.drp_id = curDrpModel.value;
                paramsRequestModel.drp_name = curDrpModel.text;
                paramsRequestModel.wms_co_id = curWmsModel.value;
                paramsRequestModel.isautosaverule = hasFixPrice;
                paramsRequestModel.remark = remarkEdit.getText().toString();
                paramsRequestModel.order_id = order_id;
                paramsRequestModel.skuModels = new ArrayList<>();
                paramsRequestModel.type = 2;
                for (SkuInfoModel infoModel :
                        skuInfoModels) {
                    PaySkuParamsModel skuParamsModel = new PaySkuParamsModel();
                    skuParamsModel.sku_id = infoModel.sku_id;
                    skuParamsModel.checked_qty = infoModel.checked_qty;
                    skuParamsModel.i_id = infoModel.i_id;
                    skuParamsModel.sale_price = infoModel.sale_price;
                    skuParamsModel.text = infoModel.name;
                    skuParamsModel.sku_type = infoModel.sku_type;
                    paramsRequestModel.skuModels.add(skuParamsModel);
                }
                intent.putExtra("paramsModel", paramsRequestModel);
                // When PayActivity returns RESULT_OK for code 13, onActivityResult clears the
                // lines but keeps the warehouse and distributor.
                startActivityForResult(intent, 13);
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        } else if (id == R.id.iv_scan) {
            // The camera scanner opens only when both a warehouse and a distributor are selected,
            // the same precondition loadSkuInfo enforces.
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分仓");
            } else if (curDrpModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分销商");
            } else {
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // The scanner answers with result code 7 and the code in the "text" extra.
                startActivityForResult(intent, 14);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 14 is checked before RESULT_OK because the scanner reports success with result code
        // 7, not RESULT_OK.
        if (requestCode == 14 && 7 == resultCode) {
            String cutSkuId = data.getStringExtra("text");
            skuSearchEdit.setText(cutSkuId);
            loadSkuInfo(skuSearchEdit.getText().toString());
        } else if (resultCode == RESULT_OK) {
            String valueStr = "";
            if (data != null) {
                valueStr = data.getStringExtra("value");
            }

            // Codes 10 and 11 return the chosen warehouse or distributor as JSON in "value". Code
            // 12 returns the bin picked from the list opened in onFindSkuBinSuccess.
            if (requestCode == 10) {
                //切换仓库
                WmsModel tempModel = JSONObject.parseObject(valueStr, WmsModel.class);
                // Picking a different warehouse clears the whole bill, including the distributor,
                // because lines and bins belong to the old warehouse. Re-picking the same
                // warehouse changes nothing.
                if (curWmsModel == null || !curWmsModel.value.equals(tempModel.value)) {
                    clearData();
                    curWmsModel = tempModel;
                    cacheData();
                    if (curWmsModel != null && curWmsModel.text != null) {
                        tvFencang.setText(curWmsModel.text);
                        mAdapter.setPackactivated(curWmsModel.packactivated);
                    }
                }
            } else if (requestCode == 11) {
                //切换分销商
                DrpModel tempModel = JSONObject.parseObject(valueStr, DrpModel.class);
                // Picking a different distributor clears only the lines and remark and keeps the
                // warehouse.
                if (curDrpModel == null || !tempModel.value.equals(curDrpModel.value)) {
                    clearSkusData();
                    curDrpModel = tempModel;
                    cacheData();
                    if (curDrpModel != null && curDrpModel.text != null) {
                        tvDrp.setText(curDrpModel.text);
                    }
                    setFocus(skuSearchEdit);
                }
            } else if (requestCode == 12) {
                //选择商品仓位
                curBinModel = JSONObject.parseObject(valueStr, BinModel.class);
                // With the bin chosen, each-scan mode checks out one unit at once; otherwise the
                // user enters a quantity.
                setFocus(qtyEdit);
                if (isByEach) {
                    CheckOutBinQty(1);
                } else {
                    setFocus(qtyEdit);
                }
            } else if (requestCode == 13) {
                // Payment finished: the fixed-price flag is reset and the lines are cleared.
                hasFixPrice = false;
                clearSkusData();
            }
        }
    }


    @Override
    protected void onGetWmsListSuccess(ArrayList<WmsModel> tempWmsModels) {
        wmsModels = tempWmsModels;
        // With a single warehouse it is always selected and its picker row is made unclickable,
        // with the arrow hidden.
        if (wmsModels != null && wmsModels.size() == 1) {
            //如果只有一个仓库，分仓默认选中第一个且不可选择
            curWmsModel = wmsModels.get(0);
            tvFencang.setText(curWmsModel.text);
            mAdapter.setPackactivated(curWmsModel.packactivated);
            ((View) tvFencang.getParent()).setClickable(false);
            headView.findViewById(R.id.iv_arrow_wms).setVisibility(View.GONE);
        }
        // With several warehouses the first becomes the default only if none was restored from
        // cache.
        if (curWmsModel == null && wmsModels != null && wmsModels.size() > 0) {
            curWmsModel = wmsModels.get(0);
            tvFencang.setText(curWmsModel.text);
            mAdapter.setPackactivated(curWmsModel.packactivated);
        }
    }

    @Override
    protected void onGetWsmListFali(String error) {

    }

    @Override
    protected void onGetDrpListSuccess(ArrayList<DrpModel> tempDrpModels) {

        drpModels = tempDrpModels;
        if (drpModels != null && drpModels.size() > 0) {
            drpModels = tempDrpModels;
            // A distributor restored from cache is kept; otherwise the first one in the list is
            // used.
            if (curDrpModel == null) {
                curDrpModel = drpModels.get(0);
                tvDrp.setText(curDrpModel.text);
            }
        }
    }

    @Override
    protected void onGetDrpListFali(String error) {

    }

    @Override
    protected void onLoadSkuInfoSuccess(SkuInfoModel skuModel) {
        if (skuModel != null) {
            this.curSearchSkuModel = skuModel;
            //非包裹模式
            if (!curWmsModel.packactivated) {
                if (isByEach) {
                    notifyListData(1);
                } else {
                    setFocus(qtyEdit);
                }
            } else if (curBinModel == null) {
                //包裹模式且还没有仓位，查询商品仓位
                findSkuBin(skuModel.sku_id, curWmsModel.value);
            } else if (isByEach) {
                CheckOutBinQty(1);
            } else {
                setFocus(qtyEdit);
            }
        }
    }

    @Override
    protected void onLoadSkuInfoFail(String error) {
        // A failed lookup clears the field and allows the next search.
        skuSearchEdit.setText("");
        isSearching = false;
    }

    private void loadSkuInfo(String skuid) {
        // A code containing "bill--" is never looked up. With an empty bill it is dropped at once;
        // otherwise it is dropped after the warehouse and distributor checks. Example: "x bill--9"
        // splits into 2 parts.
        String sacnSku = StringUtil.formatInput(skuid);
        if (!StringUtil.isEmpty(sacnSku)) {
            String[] split = sacnSku.split("bill--");
            if (split.length > 1 && (skuInfoModels == null || skuInfoModels.size() == 0)) {
                return;
            }
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分仓");
                isSearching = false;
            } else if (curDrpModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分销商");
                isSearching = false;
            } else if (split.length > 1) {
                isSearching = false;
                return;
            } else {
                // Here split has one element, so the formatted code is written back to the field
                // and used as the SKU id.
                skuSearchEdit.setText(split[0]);
                String skuId = skuSearchEdit.getText().toString();
                if (curWmsModel.packactivated) {//标识需要查询仓位
                    // In package mode the bin comes from getScanBinModel for this code. A null
                    // result makes onLoadSkuInfoSuccess query the SKU's bins.
                    curBinModel = getScanBinModel(skuId);
                }
                loadSkuInfo(skuId, curDrpModel.value, curWmsModel.value);

            }
        }
    }

    @Override
    protected void onFindSkuBinSuccess(ArrayList<BinModel> binModels) {
        if (binModels != null && binModels.size() != 0) {
            // A single available bin is used without asking.
            if (binModels.size() == 1) {
                //只有一个可用仓位，则继续仓位扫码
                curBinModel = binModels.get(0);
                if (isByEach) {
                    CheckOutBinQty(1);
                } else {
                    setFocus(qtyEdit);
                }
            } else if (binModels.size() > 1) {
                // Several bins go to a picker as JSON, and the choice comes back to
                // onActivityResult as request code 12.
                String values = JSONObject.toJSON(binModels).toString();
                chooseListValue("选择仓位", values, 12);
            }
        } else {
            showToast("没有找到该商品的可用仓位");
        }
    }


    /**
     * Log of confirmed checkouts, shared with pointValue under "拣货信息" and sent by track.
     */
    private JSONArray pickArray = new JSONArray();

    /**
     * @param qty
     * @Description: 从仓位拿货出库
     */
    private void CheckOutBinQty(final int qty) {
        try {
            // The payload format is "|bin|sku*qty"; for bin A01, SKU S1 and qty 3 it is
            // "|A01|S1*3".
            String binQty = "|" + curBinModel.value + "|" + curSearchSkuModel.sku_id + "*" + qty;
            List<Object> ls = new ArrayList<Object>();
            ls.add(binQty);
            // The bin is captured so the success log names the bin actually sent.
            // curSearchSkuModel is still read at response time.
            final BinModel binModel = curBinModel;
            // The warehouse id and isscan=1 go in the query string of the endpoint.
            String wms_co_id = "?isscan=1&wms_co_id=" + curWmsModel.value;
            JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx" + wms_co_id, "CheckOutBin", ls, new RequestCallBack() {
                @Override
                public void onFailure(int requestId, String msg) {
                    DialogJst.showError(mBaseActivity, msg, 2);
                    isSearching = false;
                }

                @Override
                public void onSuccess(Object datas) {
                    // Entries look like "A01|S1*3  MM-dd HH:mm:ss".
                    pickArray.add(binModel.value + "|" + curSearchSkuModel.sku_id + "*" + qty + "  " + DateUtil.getNowTime("MM-dd HH:mm:ss"));
                    pointValue.put("拣货信息", pickArray);
                    String coName = mSp.getUserCoName();
                    if (coName.equals(CO_NAME)) {
                        Properties testProperties = new Properties();
                        testProperties.setProperty("checkoutbin", DateUtil.getNowTime("MM-dd HH:mm:ss ") + "    " + binModel.value + "|" + curSearchSkuModel.sku_id + "*" + qty + "   " + mSp.getUserName());
                        StatService.trackCustomKVEvent(NhkdActivity.this, "djsnhkd", testProperties);
                    }
                    //通知数据
                    notifyListData(qty);
                    isSearching = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private String TakeBin(String barcode) {
        barcode = barcode.trim();
        String bin = "";
        if (StringUtil.isEmpty(barcode)) {
            return bin;
        }
        String firstChar = barcode.substring(0, 1);
        if (firstChar.equals("|")) {
            barcode = barcode.substring(1);
            int index = barcode.indexOf("|");
            if (index > 0 && (index < barcode.length() - 1)) {
                bin = barcode.substring(0, index);
            }
        }
        return bin;
    }

    private void doQtyEditEnter() {
        // A quantity without a found SKU is rejected, and focus returns to the cleared search
        // field.
        if (curSearchSkuModel == null) {
            showToast("请先选择商品!");
            skuSearchEdit.setText("");
            setFocus(skuSearchEdit);
        } else {
            String qtyStr = qtyEdit.getText().toString();
            if (StringUtil.isEmpty(qtyStr)) {
                showToast("请输入数量");
                return;
            }
            int qty = Integer.valueOf(qtyStr);
            //检查库存
            if (curWmsModel.packactivated) {
                //如果是多包裹模式，需要检查仓位库存
                try {
                    // In package mode the quantity must not exceed the selected bin's qty.
                    if (curBinModel == null) {
                        showToast("没有找到该商品的可用仓位");
                        isSearching = false;
                        return;
                    }
                    if (curBinModel != null && curBinModel.qty < qty) {
                        setFocus(qtyEdit);
                        showToast("仓位库存不足");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Package mode: after the bin check, the server checkout adds the line on success.
                CheckOutBinQty(qty);
            } else if (curWmsModel.check_qty.equals("true") && curSearchSkuModel.stock_qty < qty) {
                showToast("抱歉，该商品库存不足！");
            } else {
                notifyListData(qty);
            }
        }
    }

    private void notifyListData(int qty) {
        // The flag resets before adding, so a rejected add still allows a new search.
        isSearching = false;
        // When the add is rejected, the field contents and curSearchSkuModel stay as they were.
        if (addSkuToModelList(qty)) {
            mAdapter.setNewData(skuInfoModels);
            calculateCountAndAmount(skuInfoModels, commitBtn, tvAmmount);
            playEnd();
            cacheData();
            skuSearchEdit.setText("");
            qtyEdit.setText("");
            setFocus(skuSearchEdit);
            curSearchSkuModel = null;
        }
    }


    private boolean addSkuToModelList(int qty) {
        boolean result = false;
        SkuInfoModel existModel = null;//已添加的sku
        curSearchSkuModel.checked_qty = qty;
        for (SkuInfoModel model :
                skuInfoModels) {
            if (curSearchSkuModel.sku_id.equals(model.sku_id)) {
                existModel = model;
                break;
            }
        }
        // An existing line with the same SKU is merged. It is removed, and the new line carries
        // the summed quantity and the earlier bins; for example, existing 2 plus new 3 gives 5 at
        // index 0.
        if (existModel != null) {
            //sku已存在
            if ((curWmsModel.packactivated && curBinModel.qty < qty)) {
                showToast("抱歉，该商品仓位库存不足！");
                return result;
            }
            if (!curWmsModel.packactivated) {
                //非包裹模式并且需要检查库存
                if (curWmsModel.check_qty.equalsIgnoreCase("true")) {
                    // Outside package mode with check_qty on, the merged total is compared with
                    // stock. Stock 4, existing 2 and adding 3 gives 5 > 4, so the add is rejected.
                    if (curSearchSkuModel.stock_qty < existModel.checked_qty + qty) {
                        showToast("抱歉，该商品库存不足！");
                        return result;
                    }
                }
            }

            int num = existModel.checked_qty + curSearchSkuModel.checked_qty;
            curSearchSkuModel.checked_qty = num;
            //复制被删除的sku的仓位
            curSearchSkuModel.bins = existModel.bins;
            skuInfoModels.remove(existModel);
        }
        // The list stores the object returned by clone() rather than curSearchSkuModel, which
        // notifyListData sets to null afterwards.
        SkuInfoModel copySkuModel = curSearchSkuModel.clone();
        //如果选择的仓库 和 第一个仓库是一样的，则需要记录sku和仓位的关联
        if (wmsModels != null && wmsModels.size() > 0 && curWmsModel.value.equals(wmsModels.get(0).value)) {
            if (curWmsModel.packactivated) {
                //包裹模式
                if (copySkuModel.bins == null) {
                    copySkuModel.bins = new ArrayList<>();
                }
                for (int i = 0; i < qty; i++) {
                    copySkuModel.bins.add(curBinModel.value);
                }
            }
        }
        // The newest or merged line goes to the top.
        skuInfoModels.add(0, copySkuModel);
        result = true;
        return result;
    }

    /**
     * 缓存数据到本地
     */
    @Override
    protected void cacheData() {
        // The adapter's data list is treated as the current lines, and totals are recalculated
        // from it.
        skuInfoModels = (ArrayList<SkuInfoModel>) mAdapter.getData();
        calculateCountAndAmount(skuInfoModels, commitBtn, tvAmmount);
        if (cacheStallModel == null) {
            cacheStallModel = new StallModel();
        }
        cacheStallModel.wmsModel = curWmsModel;
        cacheStallModel.drpModel = curDrpModel;
        cacheStallModel.skuInfoModels = skuInfoModels;
        cacheStallModel.remark = remarkEdit.getText().toString();
        // The whole state is serialized with fastjson under "sp_nhkd" and read back in initData.
        mSp.addJustSetting("sp_nhkd", JSONObject.toJSONString(cacheStallModel));
    }

    @Override
    protected void clearData() {
        //清除本地缓存的model
        cacheStallModel = null;
        curWmsModel = null;
        curDrpModel = null;
        tvDrp.setText("");
        tvFencang.setText("");
        clearSkusData();
    }

    /**
     * 清空商品信息
     */
    public void clearSkusData() {
        tvAmmount.setText("0");
        commitBtn.setText("结算(0)");
        remarkEdit.setText("");
        mAdapter.setNewData(null);
        skuInfoModels.clear();
        // The snapshot keeps its warehouse and distributor, so they survive a reload after the
        // lines are cleared.
        if (cacheStallModel != null && cacheStallModel.skuInfoModels != null) {
            cacheStallModel.skuInfoModels.clear();
            cacheStallModel.remark = "";
        }
        // An empty string makes initData skip restoring.
        mSp.addJustSetting("sp_nhkd", cacheStallModel == null ? "" : JSONObject.toJSONString(cacheStallModel));
    }


    private void pickGoodsToBin(final ArrayList<BinModel> binModels) {
        if (binModels == null || binModels.isEmpty())
            return;
        // Only the first bin is sent. On success it is removed and the method recurses, so returns
        // go out as one sequential request per bin.
        final BinModel binModel = binModels.get(0);
        List<Object> ls = new ArrayList<Object>();
        // Parameter order is SKU id (text), bin code (value), then unit count.
        ls.add(binModel.text);
        ls.add(binModel.value);
        ls.add(binModel.qty);
        JustRequestUtil.post(this, "/app/wms/wave/pickReturn.aspx", "PickReturn", ls, new RequestCallBack() {
            @Override
            public void onFailure(int requestId, String msg) {
                // On failure the bins already returned are reported first, then the error. The
                // remaining bins are not sent.
                if (!returnMsg.equals("")) {
                    DialogJst.sendShowMessage(NhkdActivity.this, "已归还：" + returnMsg, null);
                    returnMsg = "";
                }
                DialogJst.sendShowMessage(NhkdActivity.this, msg, null);
            }

            @Override
            public void onSuccess(Object datas) {
                binModels.remove(0);
                // The summary collects lines like "S1:A01(2)" for the final message.
                returnMsg += "\n" + binModel.text + ":" + binModel.value + "(" + binModel.qty + ")";
                String coName = mSp.getUserCoName();
                if (coName.equals(CO_NAME)) {
                    Properties testProperties = new Properties();
                    testProperties.setProperty("PickReturn", DateUtil.getNowTime("MM-dd HH:mm:ss ") + "    " + binModel.text + ":" + binModel.value + "(" + binModel.qty + ")" + mSp.getUserName());
                    StatService.trackCustomKVEvent(NhkdActivity.this, "djsnhkd", testProperties);
                }
                if (!binModels.isEmpty()) {
                    pickGoodsToBin(binModels);
                } else {
                    DialogJst.sendShowMessage(NhkdActivity.this, "已归还：" + returnMsg, null);
                    returnMsg = "";
                }
            }

        });
    }

    /**
     * Shared across the recursive calls and emptied after each report.
     */
    String returnMsg = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends any checkouts not already sent at submit, because submit resets the pick list.
        track();
    }

    private void track() {
        // This local shadows the field but reads the same array through pointValue.
        JSONArray pickArray = pointValue.getJSONArray("拣货信息");
        // Nothing is sent when no checkout was recorded.
        if (pickArray != null && pickArray.size() > 0) {
            Properties testProperties = new Properties();
            testProperties.setProperty("checkoutbin", pointValue.toJSONString());
            StatService.trackCustomKVEvent(this, "拿货开单", testProperties);
            System.out.println(pointValue.toJSONString());
        }
    }
}
