/*
 * Base screen for the stall billing flows. onCreate sets the layout and then runs the initView,
 * initRecycleView and initData hooks in that order. Requests go to one sale_new.aspx endpoint
 * under different method names: warehouses, distributors, SKU info, SKU bins, hanging an order and
 * reloading one. Parsed results are handed to abstract callbacks that subclasses implement. The
 * shared SkusAdapter reports edits through cacheData and raises hasFixPrice when a price changes.
 * Warehouse picks, distributor picks and the hung-order list come back through onActivityResult
 * under request codes 10, 11 and 106.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.WebActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpBaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpWholeSaleSaveDataActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuInfoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StallBaseActivity extends ErpBaseActivity {

    protected RecyclerView mRecyclerView;

    /**
     * Created in initRecycleView, so it is null until onCreate has run that step; loadOrderItems
     * adds rows to it.
     */
    protected SkusAdapter mAdapter;

    protected View headView;

    protected EditText skuSearchEdit;

    /**
     * Raised by the adapter's onPriceFixed callback; nothing in this class sets it back to false.
     */
    protected boolean hasFixPrice = false;

    /**
     * This class never sets it true; it only clears it when loadSkuInfo or findSkuBin fails.
     */
    protected boolean isSearching = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nhkd);
        // initData runs last, so by then the recycler and adapter built in initRecycleView already
        // exist.
        initView();
        initRecycleView();
        initData();
    }

    // 主要初始化EditTex、SearchEdit等事件
    protected void initView() {

    }

    /**
     * Hook called on every adapter data change and after loadOrderItems adds lines; empty here, so
     * nothing is stored or recounted unless a subclass overrides it.
     */
    protected void cacheData() {

    }

    protected void clearData() {

    }

    protected void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mAdapter = new SkusAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        // A data change only triggers cacheData, and a price edit only raises hasFixPrice; neither
        // recalculates totals here.
        mAdapter.setOnAdapterDataChanged(new SkusAdapter.OnAdapterDataChanged() {
            @Override
            public void onAdapterDataChanged() {
                cacheData();
            }

            @Override
            public void onPriceFixed() {
                //商品单价修改
                hasFixPrice = true;
            }
        });
    }

    /**
     * Hook run at the end of onCreate, after the list is set up.
     */
    protected void initData() {

    }

    /**
     * Gets null when the response does not parse or has no data key, not an empty list.
     */
    protected abstract void onGetWmsListSuccess(ArrayList<WmsModel> wmList);

    protected abstract void onGetWsmListFali(String strMsg);

    /**
     * Also called after the no-distributor error dialog has been shown, so the list may be null or
     * empty.
     */
    protected abstract void onGetDrpListSuccess(ArrayList<DrpModel> drpList);

    protected abstract void onGetDrpListFali(String msg);

    /**
     * Gets null when the body is empty or has no sku key.
     */
    protected abstract void onLoadSkuInfoSuccess(SkuInfoModel skuInfoModel);

    protected abstract void onLoadSkuInfoFail(String msg);

    /**
     * Gets null for an empty body or a missing data key; on request failure it is not called.
     */
    protected abstract void onFindSkuBinSuccess(ArrayList<BinModel> binList);

    // 切换分仓
    protected void swichWms(DrpModel drpModel, final ArrayList<WmsModel> wmList) {
        // With no warehouses loaded yet, this only fetches them and does not open the picker.
        if (wmList == null || wmList.isEmpty()) {
            getWmsList();
        } else if (drpModel != null) {
            DialogJst.sendConfrimMessage(mBaseActivity, getString(R.string.qiehuanfencanghuiqingkongshuju), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (wmList != null && wmList.size() > 0) {
                        chooseListValue(StallBaseActivity.this.getString(R.string.xuanzefencang), JSONObject.toJSON(wmList).toString(), 10);
                    }
                }
            });
        } else {
            if (wmList != null && wmList.size() > 0) {
                chooseListValue(this.getString(R.string.xuanzefencang), JSONObject.toJSON(wmList).toString(), 10);
            }
        }
    }

    // 切换分销商
    protected void swichDrp(final ArrayList<SkuInfoModel> list, final ArrayList<DrpModel> drpModels) {
        // With no distributors loaded yet, this only fetches them and does not open the picker.
        if (drpModels == null || drpModels.size() == 0) {
            getDrpList();
        } else {
            // Confirmation is asked only when the bill already has lines; an empty or null list
            // opens the picker directly.
            if (list != null && list.size() > 0) {
                DialogJst.sendConfrimMessage(mBaseActivity, getString(R.string.qiehuanfenxiaoshanghuiqingkongshuju), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        chooseListValue(StallBaseActivity.this.getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModels).toString(), 11);
                    }
                });
            } else {
                chooseListValue(getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModels).toString(), 11);
            }
        }
    }


    /**
     * 分仓分销商筛选
     *
     * @param title     标题
     * @param jsonStr   筛选列表json字符串
     * @param requestCd Activity result 时同一筛选入口唯一
     */
    protected void chooseListValue(final String title, final String jsonStr, int requestCd) {
        // The choices reach the picker as one JSON string built by fastjson from the model list,
        // and the result returns under requestCd.
        Intent intent = new Intent(this, JstSearchListNewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("jsonStr", jsonStr);
        startActivityForResult(intent, requestCd);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 获取仓库
     */
    protected void getWmsList() {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetWmsList", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject obj = JSONObject.parseObject(s);
                ArrayList<WmsModel> model = null;
                // A null or data-less response still reports success, with a null list.
                if (obj != null && obj.containsKey("data")) {
                    model = (ArrayList<WmsModel>) JSONObject.parseArray(obj.getString("data"), WmsModel.class);
                }
                onGetWmsListSuccess(model);
            }

            @Override
            public void onFailure(final int errorCode, final String strMsg) {
                onGetWsmListFali(strMsg);
                showToast(strMsg);
            }
        });
    }

    /**
     * 获取分销商信息
     */
    protected void getDrpList() {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ArrayList<DrpModel> model = null;
                JSONObject obj = JSONObject.parseObject(s);
                if (obj != null) {
                    // The list is built in order: the guest entry first, if the response has one,
                    // then every id/name pair from the v array of each data group. Groups without
                    // v, and items lacking id or name, are skipped.
                    model = new ArrayList<>();
                    if (obj.containsKey("guest")) {
                        // The guest value becomes the id and is paired with a fixed label.
                        DrpModel drpModel = new DrpModel(obj.getString("guest"), "散客");
                        model.add(drpModel);
                    }

                    if (obj.containsKey("data")) {
                        JSONArray arr = obj.getJSONArray("data");
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject itemObject = arr.getJSONObject(i);
                            if (itemObject.containsKey("v")) {
                                JSONArray arrItemJSONArray = itemObject.getJSONArray("v");
                                for (int j = 0; j < arrItemJSONArray.size(); j++) {
                                    JSONObject item = arrItemJSONArray.getJSONObject(j);
                                    if (item.containsKey("id") && item.containsKey("name")) {
                                        DrpModel drpModel = new DrpModel(item.getString("id"), item.getString("name"));
                                        model.add(drpModel);
                                    }
                                }
                            }
                        }
                    }
                }

                // The list is null only when the body did not parse. Both null and empty show the
                // error and still go on to onGetDrpListSuccess.
                if (model == null || model.isEmpty()) {
                    DialogJst.showError(mBaseActivity, "没有分销商信息，请先绑定分销商", 2);
                }
                onGetDrpListSuccess(model);
            }

            @Override
            public void onFailure(final int errorCode, final String strMsg) {
                showToast(strMsg);
                onGetDrpListFali(strMsg);
            }
        });
    }

    /**
     * 获取货品信息
     */
    protected void loadSkuInfo(String skuId, String drpId, String wmsId) {
        // Positional params are the SKU id, the distributor id and a constant 0; the warehouse id
        // travels in the query string as owner_co_id, with isscan=1.
        List<Object> param = new ArrayList<>();
        param.add(skuId);
        param.add(drpId);
        param.add(0);
        String urlParam = "?isscan=1&owner_co_id=" + wmsId;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx" + urlParam, "LoadSkuInfo", param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                SkuInfoModel skuInfoModel = null;
                if (!StringUtil.isEmpty(s)) {
                    JSONObject obj = JSONObject.parseObject(s);
                    if (obj != null && obj.containsKey("sku")) {
                        skuInfoModel = JSONObject.parseObject(obj.getString("sku"), SkuInfoModel.class);
                    }
                }
                onLoadSkuInfoSuccess(skuInfoModel);
            }

            @Override
            public void onFailure(final int errorCode, final String strMsg) {
                // Success does not touch isSearching; only this failure path clears it.
                isSearching = false;
                onLoadSkuInfoFail(strMsg);
                DialogJst.showError(mBaseActivity, strMsg, 2);
            }
        });
    }


    /**
     * 使用商品编码获取商品库存位置列表
     */
    protected void findSkuBin(String skuId, String wms_co_id) {
        // Params are the SKU id and the warehouse id, in that order.
        List<Object> param = new ArrayList<>();
        param.add(skuId);
        param.add(wms_co_id);

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "FindSkuBin", param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ArrayList<BinModel> binList = null;
                if (!StringUtil.isEmpty(s)) {
                    JSONObject obj = JSONObject.parseObject(s);
                    if (obj != null && obj.containsKey("data")) {
                        binList = (ArrayList<BinModel>) JSONObject.parseArray(obj.getString("data"), BinModel.class);
                    }
                }
                onFindSkuBinSuccess(binList);
            }

            @Override
            public void onFailure(final int errorCode, final String strMsg) {
                DialogJst.showError(mBaseActivity, strMsg, 2);
                isSearching = false;
            }
        });
    }

    /**
     * Reads a bin code framed by bars. After trimming, the text must start with '|' and contain a
     * second '|' that is neither first nor last in the rest. Example: '|A01|x' gives value 'A01';
     * '|A01|' gives null because the second bar is last; '||A' gives null because the bar sits at
     * index 0. Anything else returns null.
     */
    protected BinModel getScanBinModel(String scanValue) {
        BinModel binModel = null;
        String sv = scanValue.trim();
        if (!StringUtil.isEmpty(sv)) {
            if (sv.substring(0, 1).equals("|")) {
                sv = sv.substring(1);
                int index = sv.indexOf("|");
                if (index > 0 && index < sv.length() - 1) {
                    if (binModel == null) {
                        binModel = new BinModel();
                    }
                    binModel.value = sv.substring(0, index);
                }
            }
        }
        return binModel;
    }

    // 通过skuId和value检测数量和数量方向是否一致
    protected SkuInfoModel getSameSkuId(ArrayList<SkuInfoModel> skuInfoModels, String skuId, int value, String price) {
        for (SkuInfoModel infoModel : skuInfoModels) {
            if (infoModel.sku_id.equalsIgnoreCase(skuId)) {
                if (infoModel.checked_qty > 0) {
                    if (value > 0) {
                        infoModel.sale_price = price;
                        return infoModel;
                    }
                } else if (infoModel.checked_qty < 0) {
                    if (value < 0) {
                        infoModel.sale_price = price;
                        return infoModel;
                    }
                }
            }
        }
        return null;
    }

    //刷新金额和数量
    protected void calculateCountAndAmount(ArrayList<SkuInfoModel> cacheModels, TextView tvCount, TextView tvPrice) {
        if (cacheModels != null && tvCount != null && tvPrice != null) {
            // The count adds absolute quantities, while the amount uses signed ones through
            // CurrencyUtil string arithmetic. Example: lines of 2 × 10 and -1 × 10 give a count of
            // 3 and an amount of 10.
            int qty = 0;
            String amount = "0";
            for (SkuInfoModel skuInfoModel : cacheModels) {
                qty += Math.abs(skuInfoModel.checked_qty);
                String priceTemp = CurrencyUtil.multiplyBigDecimal(skuInfoModel.checked_qty + "", skuInfoModel.sale_price);
                amount = CurrencyUtil.addBigDecimal(amount, priceTemp);
            }
            tvCount.setText(getString(R.string.jiezhang) + "(" + qty + ")");
            tvPrice.setText(CurrencyUtil.getCurrencyFormat(amount));
        }
    }


    // 通过skuId检测商品是否已经存在
    protected SkuInfoModel getSameSkuid(ArrayList<SkuInfoModel> skuInfoModels, String skuId) {
        for (SkuInfoModel infoModel : skuInfoModels) {
            if (infoModel.sku_id.equalsIgnoreCase(skuId)) {
                return infoModel;
            }
        }
        return null;
    }

    // 显示供应商信息
    protected void showSupplierInfo() {
        String urlEncode = "https://erp.example/mobile/h5/pos/storefront/bill/bind.aspx";
        // The bind page opens inside WebActivity, passed through the url extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", urlEncode);
        startMActivity(intent);
    }

    /**
     * Kept between calls; showRePrintDialog creates it only when it is null, and the confirm
     * button sets it back to null.
     */
    public AlertDialog.Builder adb = null;

    //输入订单号补打小票
    public void showRePrintDialog() {
        if (adb == null) {
            adb = new AlertDialog.Builder(this);
        }
        adb.setTitle("补打订单");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_print_order, null);
        final EditText orderEdit = (EditText) view.findViewById(R.id.item_dialog_print_order);
        adb.setView(view);
        adb.setPositiveButton(getString(R.string.queren), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
                adb = null;
                try {
                    String orderId = orderEdit.getText().toString();
                    // Empty input shows a toast and returns before PrintOrder and playEnd run.
                    if (StringUtil.isEmpty(orderId)) {
                        showToast("订单号不能为空！");
                        return;
                    }
                    PrintOrder(orderId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                playEnd();
            }
        });
        adb.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
            }
        });
        adb.setCancelable(false);
        adb.show();
    }

    //挂起当前订单
    public void saveData(final StallModel cacheStallModel, final String order_Id, final RequestCallBack callBack) {
        // Nothing is built or sent until the user confirms; the caller's callBack receives the
        // HangCheckout response.
        DialogJst.sendConfrimMessage(mBaseActivity, getString(R.string.guaqidangqian) + "?", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONArray jsonArr = new JSONArray();
                ArrayList<SkuInfoModel> skuInfoModels;
                // A null line list is sent as an empty JSON array.
                if (cacheStallModel.skuInfoModels == null) {
                    skuInfoModels = new ArrayList<>();
                } else {
                    skuInfoModels = cacheStallModel.skuInfoModels;
                }

                for (SkuInfoModel skuinfo : skuInfoModels) {
                    JSONObject jsonSku = new JSONObject();
                    jsonSku.put("pic", skuinfo.pic);
                    jsonSku.put("i_id", skuinfo.i_id);
                    jsonSku.put("sku_id", skuinfo.sku_id);
                    String name;
                    // An empty name falls back to text, so the saved line always carries a label
                    // field.
                    if (!StringUtil.isEmpty(skuinfo.name)) {
                        name = skuinfo.name;
                    } else {
                        name = skuinfo.text;
                    }
                    jsonSku.put("text", name);
                    jsonSku.put("sku_type", skuinfo.sku_type);
                    jsonSku.put("sale_price", skuinfo.sale_price);
                    jsonSku.put("properties_value", skuinfo.properties_value);
                    jsonSku.put("checked_qty", skuinfo.checked_qty);
                    jsonArr.add(jsonSku);
                }
                JSONObject otherInfo = new JSONObject();
                otherInfo.put("drp_name", cacheStallModel.drpModel.text);
                otherInfo.put("drp_id", cacheStallModel.drpModel.value);
                otherInfo.put("remark", cacheStallModel.remark);
                otherInfo.put("order_id", order_Id);
                // The server receives two positional JSON strings: first the lines, then the
                // distributor, remark and order id.
                List<Object> ls = new ArrayList<>();
                ls.add(jsonArr.toJSONString());
                ls.add(otherInfo.toJSONString());
                String urlParam = "?owner_co_id=" + cacheStallModel.wmsModel.value;
                JustRequestUtil.post(StallBaseActivity.this, "/app/storefront/bill/sale_new.aspx" + urlParam, "HangCheckout", ls, callBack);
            }
        });
    }

    //查看挂起
    public void unSaveData(boolean hasItems) {
        // With lines on the bill, the user confirms before the hung-order list opens; either way
        // the result returns under request code 106.
        if (hasItems) {
            String str = getString(R.string.jiazaiguaqihuiqingkongdangqianshuju);
            DialogJst.sendConfrimMessage(mBaseActivity, str, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Intent intent = new Intent();
                    intent.setClass(StallBaseActivity.this, ErpWholeSaleSaveDataActivity.class);
                    startActivityForResult(intent, 106);
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ErpWholeSaleSaveDataActivity.class);
            startActivityForResult(intent, 106);
        }
    }

    //校验订单，通过后加载订单明细
    public void checkPreOrder(final String order_id) {
        List<Object> ls = new ArrayList<>();
        ls.add(order_id);
        // LoadOrderItems is requested only after CheckPreOrder succeeds; on failure the server
        // message is shown in a confirm dialog with no handler.
        JustRequestUtil.post(StallBaseActivity.this, "/app/storefront/bill/sale_new.aspx", "CheckPreOrder", ls, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                loadOrderItems(order_id);
            }

            @Override
            public void onFailure(int errorCode, String strMsg) {
                DialogJst.sendConfrimMessage(StallBaseActivity.this, strMsg, null);
            }
        });
    }

    public void loadOrderItems(String order_id) {
        List<Object> ls = new ArrayList<>();
        ls.add(order_id);
        JustRequestUtil.post(StallBaseActivity.this, "/app/storefront/bill/sale_new.aspx", "LoadOrderItems", ls, new RequestCallBack<ArrayList<SkuInfoModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuInfoModel> skuInfoModels) {
                // Each loaded line's sale_price is replaced by its drp_price before it is added; a
                // null or empty result adds nothing and skips cacheData.
                if (skuInfoModels != null && skuInfoModels.size() > 0) {
                    for (SkuInfoModel model : skuInfoModels) {
                        model.sale_price = model.drp_price;
                    }
                    // The lines join the bill, and cacheData recounts and keeps it.
                    mAdapter.addData(skuInfoModels);
                    cacheData();
                }
            }

            @Override
            public void onFailure(int errorCode, String strMsg) {
                DialogJst.showError(mBaseActivity, strMsg, 2);
            }
        });
    }
}
