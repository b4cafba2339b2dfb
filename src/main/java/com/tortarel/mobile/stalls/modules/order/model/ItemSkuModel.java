/*
 * Plain field holder for one SKU line of an order's details, with every quantity, price and amount
 * kept as a String.
 */
package com.tortarel.mobile.stalls.modules.order.model;

/**
 * 订单详情-SKU
 */

public class ItemSkuModel
{
    public String amount;

    public String i_id;

    public String name;

    public String pic;

    public String price;

    public String properties_value;

    public String qty;

    public String r_qty;

    public String sku_id;

    public String type;

    public String u_i_id;
}
