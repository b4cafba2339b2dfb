/*
 * Runs a wholesale order-entry screen where the user picks a warehouse (WmsModel) and a
 * distributor (DrpModel), then builds a list of SKU lines by typing or scanning a code or by using
 * a product picker. Lines in sale mode get positive quantities and lines in return mode get
 * negative ones. After most changes the whole draft is written as JSON under the setting
 * "sp_pfkd", and initData reads it back on the next start. Submitting copies the lines into a
 * StallPayParamsRequestModel and opens PayActivity for request 13. The overflow menu clears the
 * draft, saves it through saveData, calls unSaveData, or opens reprint and supplier dialogs.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.SoftKeyboardStateHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.PfkdProductsActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuInfoModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PaySuccessWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.StallWholeSaleView;

import java.util.ArrayList;

/**
 * Holds the current warehouse, distributor, mode and lines, and receives list and SKU lookup
 * results through the StallBaseActivity callbacks it overrides.
 */
public class PfkdActivity extends StallBaseActivity implements View.OnClickListener {

    private TextView tvAmmount;
    private Button submitBtn;
    private ImageView menuImg;
    private EditText skuSearchEdit;
    private ImageView scanImg;
    private TextView tvFencang;
    private TextView tvDrp;
    private EditText remarkEdit;
    private View skuChooseLayout;

    /**
     * Order lines with the newest first; cacheData reloads this from the adapter's data, so the
     * adapter list is the one to trust after edits made in rows.
     */
    private ArrayList<SkuInfoModel> skuInfoModels;
    /**
     * 缓存的摊位数据
     */
    private StallModel cacheStallModel;
    /**
     * Full warehouse list from onGetWmsListSuccess, passed to swichWms when the user changes the
     * warehouse.
     */
    private ArrayList<WmsModel> wmsModels;
    private WmsModel curWmsModel;
    /**
     * Full distributor list from onGetDrpListSuccess, passed to swichDrp.
     */
    private ArrayList<DrpModel> drpModels;
    private DrpModel curDrpModel;
    StallWholeSaleView stallView;
    /**
     * Set only when a saved order is restored in handleSaveData; sent with saveData and the
     * payment request, and reset to null after payment returns or in clearData.
     */
    private String order_id;
    PaySuccessWindow paySuccessWindow;
    /**
     * 当前批发开单模式 1-销售 2-退货
     */
    private int pfkdIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists are requested on every creation; onGetWmsListSuccess keeps a warehouse
        // restored from the draft and only refreshes its display text.
        getWmsList();
        getDrpList();

    }

    @Override
    protected void initView() {
        super.initView();
        initTitleLayout(getString(R.string.pifakaidan));
        tvAmmount = (TextView) findViewById(R.id.tv_ammount);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
        menuImg = (ImageView) findViewById(R.id.top_right_btn2);
        menuImg.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        menuImg.setOnClickListener(this);
        menuImg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initRecycleView() {
        super.initRecycleView();
        // The header holds the selectors, the search box and the sale/return toggles; it is added
        // as an adapter header, so it scrolls with the lines.
        headView = getLayoutInflater().inflate(R.layout.item_head_nhkd_1102, null);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headView);
        skuChooseLayout = headView.findViewById(R.id.layout_sku_choose);
        skuChooseLayout.setVisibility(View.VISIBLE);
        skuChooseLayout.setOnClickListener(this);
        tvFencang = (TextView) headView.findViewById(R.id.tv_fencang);
        tvDrp = (TextView) headView.findViewById(R.id.tv_drp);
        remarkEdit = (EditText) headView.findViewById(R.id.ed_remark);
        headView.findViewById(R.id.layout_warehouse_choose).setOnClickListener(this);
        headView.findViewById(R.id.layout_drp_choose).setOnClickListener(this);
        skuSearchEdit = (EditText) headView.findViewById(R.id.ed_sku_search);
        skuSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true in all cases, so the editor action is consumed even when it is not
                // Enter and no lookup runs.
                if (isKeyEnter(actionId, event)) {
                    loadSkuInfo(skuSearchEdit.getText().toString());
                }
                return true;
            }
        });


        scanImg = (ImageView) headView.findViewById(R.id.iv_scan);
        scanImg.setOnClickListener(this);
        // The two EditTexts start non-focusable; a first tap makes one focusable through setFocus,
        // and the keyboard-closed listener below removes focusability again, so each field takes
        // focus only after an explicit tap.
        remarkEdit.setOnTouchListener(onTouchListener);
        skuSearchEdit.setOnTouchListener(onTouchListener);

        remarkEdit.setFocusable(false);
        skuSearchEdit.setFocusable(false);

        final View saleLayout = headView.findViewById(R.id.layout_sale);
        final View returnLayout = headView.findViewById(R.id.layout_return);
        // Sale is selected at start, matching the initial pfkdIndex of 1.
        saleLayout.setSelected(true);
        saleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saleLayout.setSelected(true);
                returnLayout.setSelected(false);
                pfkdIndex = 1;
                saleLayout.invalidate();
                returnLayout.invalidate();
            }
        });
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saleLayout.setSelected(false);
                returnLayout.setSelected(true);
                pfkdIndex = 2;
                returnLayout.invalidate();
                saleLayout.invalidate();
            }
        });

        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.layout_root));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {

                // When the keyboard closes, the focused EditText is made non-focusable so it drops
                // focus until it is tapped again.
                View rootview = getWindow().getDecorView();
                View aaa = rootview.findFocus();
                if (aaa != null) {
                    if (aaa instanceof EditText) {
                        aaa.setFocusable(false);
                    }
                }
            }
        });

    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes only the tap that grants focus; once the field is focusable, later touches
            // return false and get normal EditText handling.
            boolean shouldReturn = false;
            if (!v.isFocusable()) {
                setFocus((EditText) v);
                shouldReturn = true;
            }
            return shouldReturn;
        }

    };

    @Override
    protected void initData() {
        super.initData();
        // clearSkusData can store an empty string here when no draft model exists, and that case
        // restores nothing.
        String jsonStr = mSp.getJustSetting("sp_pfkd");
        if (!StringUtil.isEmpty(jsonStr)) {
            cacheStallModel = JSONObject.parseObject(jsonStr, StallModel.class);
            setData();
        }
    }

    /**
     * 1.设置分仓和分销商
     * 2.设置以前的数据
     */
    private void setData() {
        // The warehouse is always restored, but the distributor only when the draft has lines; an
        // empty draft leaves it for onGetDrpListSuccess to default to the first entry.
        curWmsModel = cacheStallModel.wmsModel;
        skuInfoModels = cacheStallModel.skuInfoModels;
        if (skuInfoModels != null && !skuInfoModels.isEmpty()) {
            curDrpModel = cacheStallModel.drpModel;
        }
        if (curWmsModel != null && !StringUtil.isEmpty(curWmsModel.text)) {
            tvFencang.setText(curWmsModel.text);
            // check_qty is a string compared case-insensitively with "true"; any other value
            // passes false to the adapter.
            mAdapter.setCheckQty(curWmsModel.check_qty.equalsIgnoreCase("true"));
        }
        if (curDrpModel != null && !StringUtil.isEmpty(curDrpModel.text)) {
            tvDrp.setText(curDrpModel.text);
        }
        if (skuInfoModels != null && skuInfoModels.size() > 0) {
            mAdapter.setNewData(skuInfoModels);
            calculateCountAndAmount(skuInfoModels, submitBtn, tvAmmount);
        }
        if (!StringUtil.isEmpty(cacheStallModel.remark)) {
            remarkEdit.setText(cacheStallModel.remark);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner result: request 14 with result code 7 carries the code in "text", which is
        // looked up like typed input; the early return skips the other branches.
        if (requestCode == 14 && 7 == resultCode) {
            String text = data.getStringExtra("text");
            skuSearchEdit.setText(text);
            loadSkuInfo(this.skuSearchEdit.getText().toString());
            return;
        }
        // Result code 106 carries a saved order as JSON in "SAVEDATA" whatever the request code
        // was; execution then continues to the RESULT_OK check.
        if (106 == resultCode) {
            String saveDate = data.getStringExtra("SAVEDATA");
            handleSaveData(saveDate);
        }
        // The remaining cases need RESULT_OK and read their choice as JSON from the "value" extra.
        if (resultCode != RESULT_OK) return;
        String vstr = "";
        if (data != null) {
            vstr = data.getStringExtra("value");
        }
        switch (requestCode) {
            case 10:
                WmsModel wmsModel = JSONObject.parseObject(vstr, WmsModel.class);
                // Choosing a different warehouse clears the whole draft, distributor included,
                // because clearData resets every selection; picking the same value again changes
                // nothing.
                if (curWmsModel == null || !curWmsModel.value.equals(wmsModel.value)) {
                    clearData();
                    curWmsModel = wmsModel;
                    cacheData();
                    tvFencang.setText(wmsModel.text);
                    mAdapter.setCheckQty(curWmsModel.check_qty.equalsIgnoreCase("true"));
                }
                break;
            case 11:
                DrpModel drpModel = JSONObject.parseObject(vstr, DrpModel.class);
                // Choosing a different distributor clears only the lines and the remark; the
                // warehouse stays.
                if (curDrpModel == null || !drpModel.value.equals(curDrpModel.value)) {
                    clearSkusData();
                    curDrpModel = drpModel;
                    cacheData();
                    tvDrp.setText(drpModel.text);
                }
                break;
            case 13:
                // Return from PayActivity: the fixed-price flag and order id reset and the lines
                // are cleared; if a payModel came back, the success popup is posted 300 ms later.
                hasFixPrice = false;
                order_id = null;
                if (data != null) {
                    final PayRequestModel model = (PayRequestModel) data.getSerializableExtra("payModel");
                    if (model != null) {
                        submitBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPaySuccessWindow(model);
                            }
                        }, 300);
                    }
                }
                clearSkusData();
                break;
            case 15:
                // Picker result: a line is marked as a return when its quantity is negative, then
                // merged into the list through addSkus.
                ArrayList<SkuInfoModel> models = (ArrayList<SkuInfoModel>) data.getSerializableExtra("skuModels");
                for (SkuInfoModel model : models) {
                    model.isreturn = model.checked_qty < 0;
                }
                notifyListData(models);
                break;
        }
    }

    /**
     * 处理相应的缓存数据
     *
     * @param saveDate
     */
    private void handleSaveData(String saveDate) {
        // The current draft is dropped first; only keys present in the JSON are filled, so a
        // missing "drp_id" or "wms_id" leaves that model null.
        clearData();
        JSONObject object = JSONObject.parseObject(saveDate);
        cacheStallModel = new StallModel();
        if (object.containsKey("drp_id")) {
            cacheStallModel.drpModel = new DrpModel();
            cacheStallModel.drpModel.text = object.getString("drp_name");
            cacheStallModel.drpModel.value = object.getString("drp_id");
        }
        if (object.containsKey("wms_id")) {
            cacheStallModel.wmsModel = new WmsModel();
            cacheStallModel.wmsModel.text = object.getString("wms_name");
            cacheStallModel.wmsModel.value = object.getString("wms_id");
        }
        if (object.containsKey("remark")) {
            cacheStallModel.remark = object.getString("remark");
        }

        if (object.containsKey("order_id")) {
            cacheStallModel.order_id = object.getString("order_id");
            order_id = cacheStallModel.order_id;
        }

        if (object.containsKey("skus")) {
            cacheStallModel.skuInfoModels = (ArrayList<SkuInfoModel>) JSONObject.parseArray(object.getString("skus"), SkuInfoModel.class);
        }
        // setData shows the restored order, and cacheData then makes it the stored draft; because
        // skus are present, setData also restores the distributor.
        setData();
        cacheData();
    }

    private void loadSkuInfo(String scanText) {
        // Input goes through formatInput, and a blank result is ignored without a message;
        // otherwise a warehouse and then a distributor must be chosen, or the box is cleared and a
        // toast shown.
        String sacnSku = StringUtil.formatInput(scanText);
        if (!StringUtil.isEmpty(sacnSku)) {
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分仓");
            } else if (curDrpModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分销商");
            } else {
                this.skuSearchEdit.setText(sacnSku);
                String skuid = this.skuSearchEdit.getText().toString();
                // The base class overload takes the code with the distributor and warehouse ids;
                // results come back in onLoadSkuInfoSuccess or onLoadSkuInfoFail.
                loadSkuInfo(skuid, curDrpModel.value, curWmsModel.value);
            }
        }
    }

    @Override
    protected void onGetWmsListSuccess(ArrayList<WmsModel> wmsModels) {
        if (wmsModels != null && wmsModels.size() > 0) {
            PfkdActivity.this.wmsModels = wmsModels;
            // A restored warehouse is matched by value and only its text is updated, so its
            // check_qty comes from the draft; with no selection the first entry is chosen and
            // stored.
            if (curWmsModel != null) {
                for (WmsModel model : wmsModels) {
                    if (curWmsModel.value.equals(model.value)) {
                        curWmsModel.text = model.text;
                        tvFencang.setText(curWmsModel.text);
                        break;
                    }
                }
            } else {
                curWmsModel = wmsModels.get(0);
                tvFencang.setText(curWmsModel.text);
                mAdapter.setCheckQty(curWmsModel.check_qty.equalsIgnoreCase("true"));
                cacheData();
            }

        }
    }

    @Override
    protected void onGetWsmListFali(String errorMsg) {

    }

    @Override
    protected void onGetDrpListSuccess(ArrayList<DrpModel> drpModels) {
        if (drpModels != null && drpModels.size() > 0) {
            this.drpModels = drpModels;
            // The distributor defaults to the first entry but is not stored here; the next
            // cacheData call persists it.
            if (curDrpModel == null) {
                curDrpModel = drpModels.get(0);
                tvDrp.setText(curDrpModel.text);
            }
        }

    }

    @Override
    protected void onGetDrpListFali(String errorMsg) {

    }

    @Override
    protected void onLoadSkuInfoSuccess(SkuInfoModel skuModel) {
        skuSearchEdit.setText("");
        if (skuModel != null) {
            // Mode sets the quantity to +1 for sale or -1 for return; any other pfkdIndex keeps
            // the quantity the lookup returned.
            if (pfkdIndex == 1) {
                skuModel.checked_qty = 1;
            } else if (pfkdIndex == 2) {
                skuModel.checked_qty = -1;
            }
            notifyListData(skuModel);

        }
    }


    private void notifyListData(SkuInfoModel model) {
        /**
         * 仓库中stock_qty < 1且启用了限制不允许出库低于0的功能，需提示
         */
        if (curWmsModel.check_qty.equalsIgnoreCase("true") && pfkdIndex == 1 && model.stock_qty < 1) {
            showToast("抱歉，该商品库存不足！");
        } else {
            if (skuInfoModels == null) {
                skuInfoModels = new ArrayList<>();
            }
            SkuInfoModel tempModel = model;
            // Looks for a line with the same sku_id, ignoring case, and the same quantity sign.
            // For example, with [A(+2), B(-1)], scanning A in sale mode makes A +3, while scanning
            // A in return mode matches nothing and adds a new A(-1).
            for (SkuInfoModel itemModel : skuInfoModels) {
                if (itemModel.sku_id.equalsIgnoreCase(model.sku_id)) {
                    if (itemModel.checked_qty > 0 && model.checked_qty > 0) {
                        itemModel.checked_qty++;
                        tempModel = itemModel;
                        break;
                    } else if (itemModel.checked_qty < 0 && model.checked_qty < 0) {
                        itemModel.checked_qty--;
                        tempModel = itemModel;
                        break;
                    }


                }
            }
            // Removing and re-inserting moves a merged line to the top; a new model is not in the
            // list, so it is only inserted.
            if (skuInfoModels.contains(tempModel)) {
                skuInfoModels.remove(tempModel);
            }
            // With the return scan above, the list becomes [A(-1), A(+2), B(-1)].
            skuInfoModels.add(0, tempModel);

            mAdapter.setNewData(skuInfoModels);
            calculateCountAndAmount(skuInfoModels, submitBtn, tvAmmount);
            cacheData();
        }
    }

    /**
     * 通知列表数据
     */
    private void notifyListData(ArrayList<SkuInfoModel> models) {
        addSkus(models);
        mAdapter.setNewData(skuInfoModels);
        calculateCountAndAmount(skuInfoModels, submitBtn, tvAmmount);
        cacheData();
    }

    /**
     * 与之前的商品合并
     *
     * @param models
     */
    private void addSkus(ArrayList<SkuInfoModel> models) {
        // The matching rule is getSameSkuId's, called with sku_id, quantity and sale price. On a
        // match the quantities are summed and the existing line's prices are kept, so existing A
        // qty 2 at 10 plus incoming A qty 3 gives one A qty 5 at 10, and the old line is removed.
        if (skuInfoModels == null) {
            skuInfoModels = new ArrayList<>();
        }
        for (SkuInfoModel model : models) {
            SkuInfoModel sameSkuIdMoel = getSameSkuId(skuInfoModels, model.sku_id, model.checked_qty, model.sale_price);
            if (sameSkuIdMoel != null) {
                model.checked_qty += sameSkuIdMoel.checked_qty;
                model.sale_price = sameSkuIdMoel.sale_price;
                model.old_price = sameSkuIdMoel.old_price;
                skuInfoModels.remove(sameSkuIdMoel);
            }
        }
        // All incoming lines go to the top in the order the picker returned them.
        skuInfoModels.addAll(0, models);
    }

    @Override
    protected void onLoadSkuInfoFail(String errorMsg) {
        skuSearchEdit.setText("");
    }

    @Override
    protected void onFindSkuBinSuccess(ArrayList<BinModel> binModels) {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_right_btn2) {
            // The menu popup is built on first use and reused afterwards.
            if (stallView == null) {
                stallView = new StallWholeSaleView(this, menuImg);
                stallView.setClickListener(menuClickListener);
            }
            stallView.showAsDropDown(menuImg, null);
        } else if (id == R.id.layout_warehouse_choose) {
            swichWms(curDrpModel, wmsModels);
        } else if (id == R.id.layout_drp_choose) {
            swichDrp(skuInfoModels, drpModels);
        } else if (id == R.id.layout_sku_choose) {
            if (curWmsModel == null) {
                showToast(getString(R.string.xuanzefencang));
            } else if (curDrpModel == null) {
                showToast(getString(R.string.xuanzefenxiaoshang));
            } else {
                // The picker gets the warehouse id, the stock-check flag, the distributor id and
                // the mode, and its result comes back as request 15.
                Intent intent = new Intent(this, PfkdProductsActivity.class);
                intent.putExtra("wms_id", curWmsModel.value);
                intent.putExtra("checkQty", curWmsModel.check_qty.equalsIgnoreCase("true"));
                intent.putExtra("drp_id", curDrpModel.value);
                intent.putExtra("pfkdIndex", pfkdIndex);
                startActivityForResult(intent, 15);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

        } else if (id == R.id.iv_scan) {
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast(getString(R.string.xuanzefencang));
            } else if (curDrpModel == null) {
                skuSearchEdit.setText("");
                showToast(getString(R.string.xuanzefenxiaoshang));
            } else {
                // The scanner opens for request 14; onActivityResult only accepts its result with
                // result code 7.
                Intent intent1 = new Intent(this, CaptureActivity.class);
                intent1.putExtra("from", "js");
                intent1.putExtra("jsFun", "");
                startActivityForResult(intent1, 14);
            }

        } else if (id == R.id.btn_submit) {
            // Submitting needs at least one line; curDrpModel and curWmsModel are then read
            // without null checks, so both must be selected.
            if (skuInfoModels == null || skuInfoModels.isEmpty()) {
                showToast(getString(R.string.meiyourenheshangpinxinxi));
            } else {
                Intent intent = new Intent(this, PayActivity.class);
                StallPayParamsRequestModel paramsRequestModel = new StallPayParamsRequestModel();
                paramsRequestModel.drp_id = curDrpModel.value;
                paramsRequestModel.drp_name = curDrpModel.text;
                paramsRequestModel.wms_co_id = curWmsModel.value;
                paramsRequestModel.isautosaverule = hasFixPrice;
                paramsRequestModel.remark = remarkEdit.getText().toString();
                paramsRequestModel.order_id = order_id;
                paramsRequestModel.skuModels = new ArrayList<>();
                // type is always 1, even in return mode; return lines are told apart only by their
                // negative checked_qty.
                paramsRequestModel.type = 1;
                // Each line becomes a PaySkuParamsModel with the line name copied into text.
                for (SkuInfoModel skuModel : skuInfoModels) {
                    PaySkuParamsModel skuParamsModel = new PaySkuParamsModel();
                    skuParamsModel.sku_id = skuModel.sku_id;
                    skuParamsModel.checked_qty = skuModel.checked_qty;
                    skuParamsModel.i_id = skuModel.i_id;
                    skuParamsModel.sale_price = skuModel.sale_price;
                    skuParamsModel.old_price = skuModel.old_price;
                    skuParamsModel.text = skuModel.name;
                    skuParamsModel.sku_type = skuModel.sku_type;
                    paramsRequestModel.skuModels.add(skuParamsModel);
                }
                intent.putExtra("paramsModel", paramsRequestModel);
                startMActivityForResult(intent, 13);

            }
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before any menu action runs.
            stallView.dismiss();
            int id = v.getId();
            if (id == R.id.wholesale_clean_data) {
                // clearData runs in the Handler given to the confirmation dialog, not straight
                // from the menu click.
                DialogJst.sendConfrimMessage(mBaseActivity, getString(R.string.shifouguaqidangqianshuju), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        clearData();
                    }
                });
            } else if (id == R.id.wholesale_save_data) {
                if (skuInfoModels == null || skuInfoModels.isEmpty()) {
                    showToast(getString(R.string.meiyouxuyaoguaqideshangpinxinxi));
                } else {
                    // cacheData runs first so cacheStallModel matches the screen before it is sent
                    // with order_id; the draft is cleared only after saveData succeeds.
                    cacheData();
                    saveData(cacheStallModel, order_id, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            clearData();
                            showToast(getString(R.string.guaqichenggong));
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            DialogJst.showError(mBaseActivity, errorMsg, 0);
                        }
                    });

                }
            } else if (id == R.id.wholesale_cancel_save) {
                // unSaveData is told whether the current draft has any lines.
                unSaveData(skuInfoModels != null && !skuInfoModels.isEmpty());
            } else if (id == R.id.wholesale_print_argin) {
                /**
                 * 补打单据
                 */
                showRePrintDialog();
            } else if (id == R.id.wholesale_supplier) {
                showSupplierInfo();
            }
        }
    };

    @Override
    protected void cacheData() {
        // Totals are recalculated from the adapter data, and the draft goes under "sp_pfkd", the
        // key initData reads; order_id is not written here, because only handleSaveData sets
        // cacheStallModel.order_id.
        skuInfoModels = (ArrayList<SkuInfoModel>) mAdapter.getData();
        calculateCountAndAmount(skuInfoModels, submitBtn, tvAmmount);
        if (cacheStallModel == null) {
            cacheStallModel = new StallModel();
        }
        cacheStallModel.wmsModel = curWmsModel;
        cacheStallModel.drpModel = curDrpModel;
        cacheStallModel.skuInfoModels = skuInfoModels;
        cacheStallModel.remark = remarkEdit.getText().toString();
        mSp.addJustSetting("sp_pfkd", JSONObject.toJSONString(cacheStallModel));
    }

    /**
     * 清空所有数据
     */
    @Override
    protected void clearData() {
        // With both selections null, lookup, scanning and the picker are blocked until the user
        // chooses again; the fetched lists stay for the choose dialogs.
        cacheStallModel = null;
        curWmsModel = null;
        curDrpModel = null;
        order_id = null;
        tvDrp.setText("");
        tvFencang.setText("");
        clearSkusData();
    }

    /**
     * 开单成功后清空数据
     */
    public void clearSkusData() {
        // Totals and remark reset at once, but the stored draft is rewritten only when there were
        // lines; with no draft model an empty string is stored, which initData treats as nothing
        // saved. The selections stay for the next order.
        tvAmmount.setText("0");
        submitBtn.setText(getString(R.string.jiezhang) + "(0)");
        remarkEdit.setText("");
        if (skuInfoModels != null && !skuInfoModels.isEmpty()) {
            mAdapter.setNewData(null);
            skuInfoModels.clear();
            if (cacheStallModel != null && cacheStallModel.skuInfoModels != null) {
                cacheStallModel.skuInfoModels.clear();
                cacheStallModel.remark = "";
            }
            mSp.addJustSetting("sp_pfkd", cacheStallModel == null ? "" : JSONObject.toJSONString(cacheStallModel));
        }
    }

    /**
     * 显示销售成功的pop
     *
     * @param requestModel
     */
    private void showPaySuccessWindow(PayRequestModel requestModel) {
        // A new popup is inflated on each call; showPop runs before bindView fills it with the
        // payment result.
        View v = getLayoutInflater().inflate(R.layout.popu_pay_success, null);
        paySuccessWindow = new PaySuccessWindow(v, this);
        paySuccessWindow.showPop();
        paySuccessWindow.bindView(requestModel);
    }
}
