/*
 * Serializable summary row of an order list with ids, date, distributor, status label, amount and
 * its SKU lines, plus two selection booleans that both start false.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListItemModel implements Serializable {
    public String so_id;
    public String o_id;
    //订单时间
    public String order_date;
    //分销商
    public String drp_co_name;
    //订单状态标签
    public String status_text;
    //订单总金额
    public String amount;
    public ArrayList<SkuModel> items;
    //复选框是否默认选中
    public boolean isChoice = false;
    //是否被选中
    public boolean isDeleteChecked = false;
}
