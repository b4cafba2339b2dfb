/*
 * Serializable, cloneable SKU entry with int stock and selection counts, string prices, and return
 * and selection flags that start false.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SkuInfoModel implements Serializable, Cloneable {
    public String name;
    public String pic;
    public String i_id;
    public String sku_id;
    public String properties_value;

    public int selectNum;
    public int checked_qty = 0;
    public String weight;
    public String sale_price;
    public String drp_price;
    public int stock_qty;
    public String category;
    public String text;
    public String color;
    public String size;
    public String old_price;
    public boolean isreturn;
    //是否被选中
    public boolean isSelect;

    /**
     * A raw ArrayList; clone copies only the reference, so a clone and its original share one list
     * and changes to it show in both.
     */
    public ArrayList bins;


    public String sku_type;

    /**
     * Shallow copy via super.clone(), returned as SkuInfoModel so callers need no cast.
     */
    public SkuInfoModel clone() {
        SkuInfoModel o = null;
        try {
            o = (SkuInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
