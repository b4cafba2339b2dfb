/*
 * One item line as public strings, with a separate in_qty and a selection flag that starts false.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class PurchaseInDetailBean {

    public String i_id;
    public String name;
    public String sku_id;
    public String pic;
    public String price;
    public String cost_price;
    public String properties_value;
    public String qty;

    public String in_qty;//入库数量

    public boolean isSelected; // 是否选中
}
