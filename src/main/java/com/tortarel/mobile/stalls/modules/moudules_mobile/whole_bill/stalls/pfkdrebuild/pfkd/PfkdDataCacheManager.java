/*
 * Keeps the wholesale-bill draft in one static PfkdCacheDataModel and mirrors it as JSON in JustSP
 * under "sp_pfkd". getInstance must run first, since it creates the store and loads the saved
 * draft. The getters return the live model, so edits made through them persist only after a later
 * cacheData or clearSkuInfo.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;

import java.util.ArrayList;

/**
 * 批发开单的数据缓存管理
 */
public class PfkdDataCacheManager {
    static PfkdDataCacheManager dataCacheManager;
    private static PfkdCacheDataModel dataModel;
    private static JustSP justSP;


    private PfkdDataCacheManager() {

    }

    /**
     * Returns dataCacheManager when it is set, otherwise a new manager. Loading happens only while
     * dataModel is null, so later calls reuse the first JustSP even when they pass another
     * Context.
     */
    public static synchronized PfkdDataCacheManager getInstance(Context context) {
        PfkdDataCacheManager manager;
        if (dataCacheManager == null) {
            if (dataModel == null) {
                justSP = new JustSP(context);

                String jsonStr = justSP.getJustSetting("sp_pfkd");
                if (!StringUtil.isEmpty(jsonStr)) {
                    dataModel = JSONObject.parseObject(jsonStr, PfkdCacheDataModel.class);
                    if (dataModel.skuInfoModels != null) {
                        //兼容老数据
                        for (PfkdSkuModel mdl : dataModel.skuInfoModels) {
                            // Upgrades entries that carry only checked_qty. For example, "-3"
                            // fills returnQty from StringUtil.toInt and copies sale_price to
                            // returnPrice, while "5" fills saleQty and salePrice.
                            if (mdl.returnQty == 0 && mdl.saleQty == 0 && !StringUtil.isEmpty(mdl.checked_qty)) {
                                if (mdl.checked_qty.contains("-")) {
                                    mdl.returnQty = StringUtil.toInt(mdl.checked_qty);
                                    mdl.returnPrice = mdl.sale_price;
                                } else {
                                    mdl.saleQty = StringUtil.toInt(mdl.checked_qty);
                                    mdl.salePrice = mdl.sale_price;
                                }
                                // Runs only for upgraded entries: "Red;XL" gives color "Red" and
                                // size "XL". The -1 limit keeps a trailing empty part, so "Red;"
                                // gives size "".
                                if (StringUtil.isEmpty(mdl.color) && !StringUtil.isEmpty(mdl.properties_value) && mdl.properties_value.contains(";")) {
                                    mdl.color = mdl.properties_value.split(";", -1)[0];
                                    mdl.size = mdl.properties_value.split(";", -1)[1];
                                }
                            }
                        }
                    }
                }
                if (dataModel == null)
                    dataModel = new PfkdCacheDataModel();
            }
            manager = new PfkdDataCacheManager();
        } else {
            manager = dataCacheManager;
        }
        return manager;
    }


    /**
     * Null arguments keep the current value, so a caller can update one part; the list is stored
     * by reference.
     */
    public void cacheData(WmsModel wmsModel, DrpModel drpModel, ArrayList<PfkdSkuModel> selectedSkuList) {
        if (dataModel == null)
            dataModel = new PfkdCacheDataModel();
        if (wmsModel != null) {
            dataModel.wmsModel = wmsModel;
        }
        if (drpModel != null) {
            dataModel.drpModel = drpModel;
        }
        if (selectedSkuList != null) {
            dataModel.skuInfoModels = selectedSkuList;
        }
        justSP.addJustSetting("sp_pfkd", JSONObject.toJSONString(dataModel));
    }

    public PfkdCacheDataModel getDataModel() {
        return dataModel;
    }


    public ArrayList<PfkdSkuModel> getAllSelectedSkuModels() {
        return dataModel.skuInfoModels;
    }

    public WmsModel getWmsModel() {
        return dataModel.wmsModel;
    }

    public DrpModel getDrpModel() {
        return dataModel.drpModel;
    }


    public void clearData() {
        dataModel = new PfkdCacheDataModel();
        // An empty string makes the next load in getInstance start from a fresh model.
        justSP.addJustSetting("sp_pfkd", "");
    }

    public void clearSkuInfo() {
        // Keeps WmsModel, DrpModel, remark and order_id; only the submit key and the SKUs are
        // dropped.
        dataModel.upKey = "";
        dataModel.skuInfoModels.clear();
        justSP.addJustSetting("sp_pfkd", JSONObject.toJSONString(dataModel));
    }


}
