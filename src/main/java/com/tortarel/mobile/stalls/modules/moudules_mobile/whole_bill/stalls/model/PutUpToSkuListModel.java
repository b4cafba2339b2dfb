/*
 * Serializable record of one document: order, distributor, warehouse, date, remark and its SKU
 * lines; wms_id is an int, while isreturn is a string flag.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;
import java.util.List;

public class PutUpToSkuListModel implements Serializable {

    //单据编号
    public String key;

    //订单编号
    public String order_id;
    //分销商id
    public String drp_id;

    //分销商名字
    public String drp_name;
    //仓库id
    public int wms_id;
    public String wms_name;
    public String date;
    //备注
    public String remark;
    //是否退货
    public String isreturn;


    public List<SkuModel> skus;


}
