/*
 * Holds the draft of one wholesale bill: the chosen WmsModel and DrpModel, the submit key, remark,
 * order id and the selected SKUs. PfkdDataCacheManager stores the whole object as one JSON string.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd;

import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 批发开单的缓存数据
 */
public class PfkdCacheDataModel implements Serializable {
    public WmsModel wmsModel;//分仓
    public DrpModel drpModel;//分销商
    public String upKey;//提交的key
    public String remark;
    public String order_id;

    /**
     * Starts empty so a new model can be cleared at once.
     */
    public ArrayList<PfkdSkuModel> skuInfoModels = new ArrayList<>();//sku列表

}
