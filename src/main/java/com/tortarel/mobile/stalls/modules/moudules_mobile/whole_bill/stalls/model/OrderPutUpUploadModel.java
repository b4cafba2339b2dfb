package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

//订单铺货上传
public class OrderPutUpUploadModel {

    //分销商id
    public String drp_id;
    //分销商名字
    public String drp_name;
    //订单id
    public String order_id;
    //铺货备注
    public String remark;


}
