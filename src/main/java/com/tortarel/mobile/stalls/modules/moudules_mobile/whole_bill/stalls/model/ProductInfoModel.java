/*
 * Serializable product summary whose drp_price and sale_price are ints, unlike the string prices
 * in ProductModel, plus a selectNum count and an isOpenSku flag.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class ProductInfoModel implements Serializable {
    public String name;
    public String weight;
    public String pic;
    public String pic_big;
    public String i_id;
    public String sku_id;
    public String properties_value;
    public int drp_price;
    public int sale_price;

    public int selectNum;

    public boolean isOpenSku;
}
