/*
 * Serializable product with its SKU list, price and quantity strings, and size and color lists;
 * GoodsModel extends it without adding anything.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductModel implements Serializable {
    public String name;
    public String weight;
    public String pic;
    public String category;
    public String market_price;
    /**
     * skus, sizeList and colorList have no initializer, so they stay null until assigned.
     */
    public ArrayList<SkuModel> skus;
    public String sale_price;
    public String price;
    public String pic_big;
    public String i_id;
    public String short_name;
    public String qty;
    public String sku_id;
    public String properties_value;
    public String c_name;

    //判断商品是否已选
    public boolean isSelected;

    //代销商品
    public String dcStatu;

    public String autoid;

    public String co_id;

    public String created;

    //尺寸
    public ArrayList<String> sizeList;
    //颜色
    public ArrayList<String> colorList;

    public String n;

    public String osku_id;


    public String c_price;

    public String c_id;


}
