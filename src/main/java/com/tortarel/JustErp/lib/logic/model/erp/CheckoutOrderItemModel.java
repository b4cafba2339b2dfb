/*
 * Public-field data holder for one item in a checkout order, with ids, display text, price, three
 * quantity counts, serial strings and a gift flag.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.util.List;

public class CheckoutOrderItemModel {
    public String i_id;
    public String sku_id;
    public String name;
    public String pic;
    public String properties_value;
    public double price;
    public int qty;
    public int checked_qty;
    public int left_qty;
    public List<String> sku_sn;
    public boolean is_gift;
    public String num_sku_id;
    public String sku_code;
}
