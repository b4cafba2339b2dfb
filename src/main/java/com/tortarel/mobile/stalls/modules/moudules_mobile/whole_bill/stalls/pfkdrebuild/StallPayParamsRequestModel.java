/*
 * Serializable parameters for paying a bill. type holds one of the three TYPE_ constants for the
 * entry point and stays 0 when unset.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import java.io.Serializable;
import java.util.ArrayList;

public class StallPayParamsRequestModel implements Serializable{
    public static final int TYPE_PFKD = 1;
    public static final int TYPE_NHKD = 2;
    public static final int TYPE_FXBH = 3;

    public int type = 0;  //代表来自哪个业务入口
    public String wms_co_id;
    public String drp_id;
    public String drp_name;
    public String remark;
    public String order_id;
    public ArrayList<PaySkuParamsModel> skuModels;
    public boolean isautosaverule;

}
