/*
 * Bundles the SKU parameter list, the payment info and the other order data into one serializable
 * request, with a remark, isScan defaulting to "0" and TYPE to empty.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import java.io.Serializable;
import java.util.ArrayList;

public class PayRequestModel implements Serializable {

    public ArrayList<PaySkuParamsModel> skuModelList;
    public PayInfoModel payInfoModel;
    public PayOtherDataModel otherDataModel;

    public String remark;
    public String isScan = "0";    //1 微信扫码付款
    public String TYPE = "";    //1, CRT 销售单 2, 网络订单 0,退货单RTO 12,订单转退货单
}
