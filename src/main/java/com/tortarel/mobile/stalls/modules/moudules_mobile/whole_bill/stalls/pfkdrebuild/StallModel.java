/*
 * Serializable snapshot of one bill: the chosen warehouse and distributor, a remark, the SKU lines
 * and an order id. saveData reads every field except order_id.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuInfoModel;

import java.io.Serializable;
import java.util.ArrayList;

public class StallModel implements Serializable {
    public WmsModel wmsModel;
    public DrpModel drpModel;
    public String remark;
    public ArrayList<SkuInfoModel> skuInfoModels;
    public String order_id;
}
