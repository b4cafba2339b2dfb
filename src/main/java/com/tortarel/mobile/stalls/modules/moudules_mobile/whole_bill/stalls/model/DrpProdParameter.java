package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

//商品查询的参数
public class DrpProdParameter {

    //分销商id
    public String drp_id="";
    //分类id
    public String c_id="";
    //商品编号
    public String sku_id = "";


}
