package com.tortarel.mobile.stalls.modules.order.model;

import java.util.ArrayList;

/**
 * 退货列表item
 */

public class ReturnListItemModel
{

    /**
     * All values here, amount included, are kept as strings.
     */
    public String o_id;      //订单号

    public String order_date;    //下单时间

    public String drp_co_name;  //分销商名称

    public String amount;    //金额

    public String status;   //状态

    public String status_text;     //状态显示

    public String as_id;        //售后单号

    public String as_date;        //申请时间

    /**
     * Never initialized here; null until assigned.
     */
    public ArrayList<ItemSkuModel> items;  //商品列表

    public boolean isChoice = false;    //用来标记列表item选中或不选中

    public boolean isDeleteChecked = false; //是否在删除列表中选中

    public boolean is_split;

}
