/*
 * Loads the WmsModel and DrpModel choices from the server and opens a search list so the user can
 * pick one. init fires both requests, and each success calls loadWmsAndDrpOver. That method
 * notifies OnLoadWmsAndDrpOverListener only when both lists are non-empty, so the later of the two
 * responses triggers it. The swich methods refetch a list that is still empty. Otherwise they open
 * JstSearchListNewActivity with request code 10 for WmsModel and 11 for DrpModel, confirming first
 * when a DrpModel or SKUs are already present. The Context must be an Activity.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.JstSearchListNewActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;

import java.util.ArrayList;

public class PfkdWmsAndDrpManager {

    private ArrayList<WmsModel> wmsModelList = new ArrayList<>();
    private ArrayList<DrpModel> drpModelList = new ArrayList<>();
    private Context context;
    PfkdDataCacheManager dataCacheManager ;


    public PfkdWmsAndDrpManager(Context context) {
        this.context = context;
        dataCacheManager = PfkdDataCacheManager.getInstance(context);
    }

    public void init() {
        // The WMS list can be null after getWmsList replaces it with a parse result, hence the
        // check. The DRP list is only ever appended to, so it is never null.
        if (wmsModelList != null) wmsModelList.clear();
        // Clearing is required because getDrpList appends, so a second load would otherwise
        // duplicate every entry.
        drpModelList.clear();
        getWmsList();
        getDrpList();
    }

    /**
     * 初始化经销商
     */
    public void initDrp(){
        // Reloads only the DRP list; once it arrives, the listener fires again if the WMS list is
        // still loaded.
        drpModelList.clear();
        getDrpList();
    }

    public ArrayList<DrpModel> getDrpModelList() {
        return drpModelList;
    }

    public ArrayList<WmsModel> getWmsModelList(){
        return wmsModelList;
    }


    protected void getWmsList() {
        JustRequestUtil.post((Activity) context, "/app/storefront/bill/sale_new.aspx", "GetWmsList", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                if (object.containsKey("data")) {
                    // Replaces the list outright; an empty or missing data array fires nothing and
                    // shows no error.
                    wmsModelList = (ArrayList<WmsModel>) JSONObject.parseArray(object.getString("data"), WmsModel.class);
                    if (wmsModelList != null && !wmsModelList.isEmpty())
                        loadWmsAndDrpOver();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });

    }

    /**
     * 获取分销商
     */
    protected void getDrpList() {
        // 获取分销商 DrpListWithFlag
        JustRequestUtil.post((Activity) context, "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject s = JSONObject.parseObject(result);
                if (s != null) {
                    // The guest entry, with its fixed label, is added before the server entries,
                    // so it comes first in the picker.
                    if (s.containsKey("guest")) {
                        DrpModel drpModel = new DrpModel(s.getString("guest"), "散客");
                        drpModelList.add(drpModel);
                    }

                    // Expects data as an array of groups whose "v" arrays hold id and name pairs.
                    // For example, {"guest":"g","data":[{"v":[{"id":"7","name":"A"}]}]} yields the
                    // guest entry, then (7, A). Items missing id or name are skipped.
                    if (s.containsKey("data")) {
                        // 解析经销商的数据结构
                        JSONArray dataArr = s.getJSONArray("data");
                        for (int i = 0; i < dataArr.size(); i++) {
                            JSONObject flagObject = dataArr.getJSONObject(i);
                            if (flagObject.containsKey("v")) {
                                // 把v的值取出来
                                JSONArray itemArr = flagObject.getJSONArray("v");
                                for (int j = 0; j < itemArr.size(); j++) {
                                    JSONObject drpObject = itemArr.getJSONObject(j);
                                    if (drpObject.containsKey("id") && drpObject.containsKey("name")) {
                                        DrpModel drpModel = new DrpModel(drpObject.getString("id"), drpObject.getString("name"));
                                        drpModelList.add(drpModel);
                                    }
                                }
                            }
                        }
                    }
                }
                // An empty result shows an error dialog instead of notifying, so the listener
                // never fires for this load.
                if (drpModelList != null && !drpModelList.isEmpty()) {
                    loadWmsAndDrpOver();
                } else {
                    DialogJst.showError((Activity) context, "没有分销商信息，请先绑定分销商", 2);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 切换分仓
     */
    protected void swichWms(DrpModel curDrpModel) {
        // With no WMS list yet, the tap only starts a refetch and returns; the user has to tap
        // again to pick.
        if (wmsModelList == null || wmsModelList.isEmpty()) {
            getWmsList();
            return;
        }
        // Confirmation is asked only when curDrpModel is non-null; with none, the picker opens at
        // once.
        if(curDrpModel != null){
            DialogJst.sendConfrimMessage((Activity) context, context.getString(R.string.qiehuanfencanghuiqingkongshuju), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (wmsModelList != null && wmsModelList.size() > 0) {
                        // The list goes to the picker as JSON in the "jsonStr" extra. The choice
                        // comes back to the host Activity's onActivityResult under request code
                        // 10.
                        chooseListValue(context.getString(R.string.xuanzefencang), JSONObject.toJSON(wmsModelList).toString(), 10);
                    }
                }
            });
        }else{
            chooseListValue(context.getString(R.string.xuanzefencang), JSONObject.toJSON(wmsModelList).toString(), 10);
        }

    }

    /**
     * 切换分销商
     */
    protected void swichDrp(ArrayList<PfkdSkuModel> skuInfoModels) {
        // The list is empty here, so the appends in getDrpList cannot duplicate entries.
        if (drpModelList == null || drpModelList.size() == 0) {
            getDrpList();
            return;
        }
        // Confirmation is asked only when SKUs are already selected.
        if (skuInfoModels != null && skuInfoModels.size() > 0) {
            DialogJst.sendConfrimMessage((Activity) context, context.getString(R.string.qiehuanfenxiaoshanghuiqingkongshuju), new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    chooseListValue(context.getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModelList).toString(), 11);
                }
            });
        } else {
            chooseListValue(context.getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModelList).toString(), 11);
        }
    }



    /**
     * 跳到查询界面
     */
    protected void chooseListValue(String title, String jsonStr, int requestCode) {
        Intent intent = new Intent(context, JstSearchListNewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("jsonStr", jsonStr);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Despite the name, shows the message through DialogJst.showError with 1 as the last argument.
     */
    public void showToast(String message){
        DialogJst.showError((Activity) context, message, 1);
    }

    /**
     * The listener is called without a null check, so setOnLoadWmsAndDrpOverListener must run
     * before init or any refetch.
     */
    private void loadWmsAndDrpOver() {
        if(wmsModelList != null && !wmsModelList.isEmpty() && !drpModelList.isEmpty()){
            onLoadWmsAndDrpOverListener.onLoadWmsAndDrpOver();
        }
    }

    OnLoadWmsAndDrpOverListener onLoadWmsAndDrpOverListener;

    public void setOnLoadWmsAndDrpOverListener(OnLoadWmsAndDrpOverListener onLoadWmsAndDrpOverListener) {
        this.onLoadWmsAndDrpOverListener = onLoadWmsAndDrpOverListener;
    }

    public interface  OnLoadWmsAndDrpOverListener{
        void onLoadWmsAndDrpOver();
    }

}
