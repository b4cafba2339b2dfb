/*
 * Holds one purchase item line as public strings for SKU identity, pictures, dates and quantities.
 * Numbers such as qty and price are kept as text, so callers must parse them.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class PurchaseItemBean {

    public String sku_id;
    public String pic;
    public String big_pic;
    public String item_i_id;
    public String name;
    public String properties_value;
    public String delivery_date;
    public String qty;
    public String plan_arrive_date;
    public String poi_id;
    public String in_qty;
    public String plan_arrive_qty;
    public String price;
    public String ioQty;        //入库数量
    public String supplier_i_id;
    public String po_id;
}
