/*
 * Builds a SkuInfo from a JSON reply about a scanned SKU. Absent keys fall back to an empty string
 * or zero, CommonRequest decides the serial-number flag, and supplier fields are filled only when
 * asked for.
 */
package com.tortarel.mobile.stalls.utils;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class SkuUtil {
    /**
     * Same as the three-argument form, with the supplier fields left unset.
     */
    public static SkuInfo GetSkuInfo(String skuReturnValue, String scanskuid) {
        return GetSkuInfo(skuReturnValue, scanskuid, false);
    }

    public static SkuInfo GetSkuInfo(String skuReturnValue, String scanskuid, boolean isSup) {
        try {
            JSONObject data = JSONObject.parseObject(skuReturnValue);
            SkuInfo skuinfo = new SkuInfo();
            // The scanned code is kept exactly as passed, while NumSkuId comes from the reply's
            // own ScanSkuId key, so the two can differ.
            skuinfo.ScanSkuId = scanskuid;
            skuinfo.NumSkuId = StringUtil.getString(data, "ScanSkuId", "");
            skuinfo.SkuId = StringUtil.getString(data, "SkuId", "");
            skuinfo.SkuCode = StringUtil.getString(data, "SkuCode", "");
            skuinfo.PropertiesValue = StringUtil.getString(data, "PropertiesValue", "");
            skuinfo.IId = StringUtil.getString(data, "IId", "");
            skuinfo.pic = StringUtil.getString(data, "pic", "");
            CommonRequest Comrq = new CommonRequest();
            // Decided from both the scanned id and the id the reply resolved it to.
            skuinfo.IsSkuSN = Comrq.isSkuSN(scanskuid, skuinfo.NumSkuId);
            skuinfo.Qty = StringUtil.getIntValue(data, "Qty", 0);
            if (isSup) {
                skuinfo.SupplierId = StringUtil.getIntValue(data, "SupplierId", 0);
                skuinfo.SupplierName = StringUtil.getString(data, "SupplierName", "");
            }
            return skuinfo;
        } catch (Exception ex) {
            // Any parse or lookup failure goes back to the caller unchanged.
            throw ex;
        }
    }

}
