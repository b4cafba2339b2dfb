/*
 * One SKU list result: item fields as strings, sku_qty as an int, and a list of ItemModel entries
 * holding per-SKU pictures.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

import java.util.ArrayList;

public class SkuListResponsedBean {

    public String i_id;
    public String name;
    public String pic;
    public String pic_big;
    public String properties_value;
    public String enabled_name;
    public String sale_price;
    public int sku_qty;
    public String sku_id;
    public ArrayList<ItemModel> items;

    /**
     * Non-static inner class, so each instance belongs to an enclosing SkuListResponsedBean.
     */
    public class ItemModel {
        public String sku_id;
        public String pic_big;
        public String pic;
    }

}
