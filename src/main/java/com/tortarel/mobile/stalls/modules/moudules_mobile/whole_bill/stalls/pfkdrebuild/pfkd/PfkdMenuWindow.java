/*
 * Shows a dimmed popup menu whose four entries clear the cached wholesale draft, hang it on the
 * server, open the list of hung bills, or open a binding web page. It reads and clears the draft
 * through PfkdDataCacheManager and tells the host through OnNotifyClearDataListener after the
 * draft is cleared. The Context must be an Activity, because the dialogs, the request and
 * startActivityForResult all cast it.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.TriangleDrawable;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.WebActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpWholeSaleSaveDataActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class PfkdMenuWindow extends EasyPopup implements View.OnClickListener {
    private Context mContext;
    private PfkdDataCacheManager dataCacheManager;

    public PfkdMenuWindow(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        init();
        dataCacheManager = PfkdDataCacheManager.getInstance(mContext);
    }

    public void init() {
        // Inflated with no parent, so the layout params are set by hand to wrap content.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_pfkd_menu, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((EasyPopup) setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContentView(contentView))
                .apply();
        findViewById(R.id.iv_arrow).setBackground(new TriangleDrawable(12, Color.parseColor("#ffffff")));
        findViewById(R.id.layout_clear).setOnClickListener(this);
        findViewById(R.id.layout_loadup).setOnClickListener(this);
        findViewById(R.id.layout_get_loadup).setOnClickListener(this);
        findViewById(R.id.layout_supplier).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case ends at the dismiss() below, except the early return for an empty SKU list,
        // which leaves the menu open.
        switch (v.getId()) {
            case R.id.layout_clear:
                // Clearing happens in the Handler given to the confirm dialog, so it runs when the
                // dialog posts to it, not when the entry is tapped.
                DialogJst.sendConfrimMessage((Activity) mContext, mContext.getString(R.string.shifouqingkongshuju), new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        dataCacheManager.clearData();
                        if(onNotifyClearDataListener!=null){
                            onNotifyClearDataListener.notifyClearData();
                        }
                    }
                });

                break;
            case R.id.layout_loadup:
                if (dataCacheManager.getAllSelectedSkuModels().isEmpty()) {
                    ToastUtil.getInstance().showToast(mContext.getString(R.string.meiyouxuyaoguaqideshangpinxinxi));
                    return;
                }
                // Hangs the draft with an empty order id. saveData asks for its own confirmation,
                // and only a successful request clears the local draft.
                saveData(dataCacheManager.getDataModel(), "", new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        dataCacheManager.clearData();
                        ToastUtil.getInstance().showToast(mContext.getString(R.string.guaqichenggong));
                        if(onNotifyClearDataListener!=null){
                            onNotifyClearDataListener.notifyClearData();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError((Activity) mContext, msg, 0);
                    }
                });

                break;
            case R.id.layout_get_loadup:
                // Passing whether SKUs are selected decides whether a confirm dialog comes first.
                unSaveData(!dataCacheManager.getAllSelectedSkuModels().isEmpty());
                break;
            case R.id.layout_supplier:
                showSupplierInfo();
                break;
        }

        // Runs right after a dialog is opened, before the user answers. The Handlers hold their
        // own references, so they still work after the menu closes.
        dismiss();
    }


    /**
     * 打开供应商绑定页面
     */
    protected void showSupplierInfo() {
        String url = "https://www.vendor.example/mobile/h5/pos/storefront/bill/bind.aspx";
        // Opens the fixed page in WebActivity, which receives it through the "url" extra.
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * 获取挂起的单子
     */
    public void unSaveData(boolean isHasSku) {
        // Both branches start ErpWholeSaleSaveDataActivity with request code 106, so its result
        // reaches the host Activity's onActivityResult. Only a non-empty draft adds a confirm
        // step.
        if (isHasSku) {
            String message = mContext.getString(R.string.jiazaiguaqihuiqingkongdangqianshuju);
            DialogJst.sendConfrimMessage((Activity) mContext, message, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ErpWholeSaleSaveDataActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 106);
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, ErpWholeSaleSaveDataActivity.class);
            ((Activity) mContext).startActivityForResult(intent, 106);
        }
    }

    /**
     * 挂起当前数据
     *
     * @param cacheStallModel
     * @param order_Id
     */
    public void saveData(final PfkdCacheDataModel cacheStallModel, String order_Id, RequestCallBack callBack) {
        String message = mContext.getString(R.string.guaqidangqian) + "?";
        DialogJst.sendConfrimMessage((Activity) mContext, message, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The request is built only once the user confirms, so it reads cacheStallModel as
                // it is at that moment.
                JSONArray jsonArr = new JSONArray();
                ArrayList<PfkdSkuModel> skuInfoModels;
                // A null SKU list is sent as an empty array rather than failing.
                if (cacheStallModel.skuInfoModels == null) {
                    skuInfoModels = new ArrayList<>();
                } else {
                    skuInfoModels = cacheStallModel.skuInfoModels;
                }

                for (PfkdSkuModel skuinfo : skuInfoModels) {
                    JSONObject jsonSku = new JSONObject();
                    jsonSku.put("pic", skuinfo.pic);
                    jsonSku.put("i_id", skuinfo.i_id);
                    jsonSku.put("sku_id", skuinfo.sku_id);
                    jsonSku.put("text", skuinfo.name);
                    jsonSku.put("sku_type", skuinfo.sku_type);
                    jsonSku.put("properties_value", skuinfo.properties_value);
                    // Sale and return values share one field pair: saleQty above zero sends
                    // salePrice and saleQty, otherwise the return pair is sent. For example,
                    // saleQty 0, returnQty -2 and returnPrice "50" send sale_price "50" and
                    // checked_qty -2.
                    jsonSku.put("sale_price", skuinfo.saleQty > 0 ? skuinfo.salePrice : skuinfo.returnPrice);
                    jsonSku.put("checked_qty", skuinfo.saleQty > 0 ? skuinfo.saleQty : skuinfo.returnQty);
                    jsonSku.put("stock_actualqty", skuinfo.stock_actualqty);
                    jsonSku.put("stock_qty", skuinfo.stock_qty);

                    // The discount uses the string fields sale_price and base_price, not the pair
                    // chosen above. It is sent only when both are non-empty, and a failed division
                    // sends "1".
                    if (!StringUtil.isEmpty(skuinfo.sale_price) && !StringUtil.isEmpty(skuinfo.base_price)) {
                        if (StringUtil.isEmpty(skuinfo.base_price))
                            skuinfo.base_price = skuinfo.sale_price;
                        try {
                            String disCount = CurrencyUtil.div(skuinfo.sale_price, skuinfo.base_price, 2);
                            jsonSku.put("sku_discount", disCount);
                        } catch (Exception e1) {
                            jsonSku.put("sku_discount", "1");
                        }
                    }
                    jsonSku.put("sku_remark", StringUtil.isEmpty(skuinfo.sku_remark) ? "" : skuinfo.sku_remark);

                    int checkQty = skuinfo.saleQty > 0 ? skuinfo.saleQty : skuinfo.returnQty;
                    // Continuing the example, checkQty -2 gives "1"; a line with both quantities
                    // zero is also sent as "1".
                    jsonSku.put("isreturn", checkQty > 0 ? "0" : "1");//0表示出  1表示入

                    jsonArr.add(jsonSku);
                }

                JSONObject otherInfo = new JSONObject();
                // drpModel and wmsModel must both be set before the user confirms, since their
                // fields are read directly.
                otherInfo.put("drp_name", cacheStallModel.drpModel.text);
                otherInfo.put("drp_id", cacheStallModel.drpModel.value);
                otherInfo.put("remark", cacheStallModel.remark);
                otherInfo.put("order_id", order_Id);

                // The key is added only when a submit key exists; otherwise the field is left out.
                if (!StringUtil.isEmpty(cacheStallModel.upKey))
                    otherInfo.put("key", cacheStallModel.upKey);

                // The server call takes positional arguments: the SKU array JSON first, then the
                // bill info JSON.
                List<Object> ls = new ArrayList<>();
                ls.add(jsonArr.toJSONString());
                ls.add(otherInfo.toJSONString());

                // wmsModel.value travels as the owner_co_id query parameter rather than in the
                // body.
                String urlParam = "?owner_co_id=" + cacheStallModel.wmsModel.value; // 添加分仓参数

                JustRequestUtil.post((Activity) mContext, "/app/storefront/bill/sale_new.aspx" + urlParam, "HangCheckout", ls, callBack);
            }
        });


    }


    /**
     * Set by the host. Both callers null-check it, so leaving it unset only skips the
     * notification.
     */
    OnNotifyClearDataListener onNotifyClearDataListener;
    public void setOnNotifyClearDataListener(OnNotifyClearDataListener onNotifyClearDataListener) {
        this.onNotifyClearDataListener = onNotifyClearDataListener;
    }

    public interface OnNotifyClearDataListener {
        void notifyClearData();
    }
}
