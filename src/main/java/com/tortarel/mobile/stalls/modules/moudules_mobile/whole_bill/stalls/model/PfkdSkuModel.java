/*
 * Serializable, cloneable SKU line carrying price strings, stock figures as text, separate int
 * counts for sale and return quantities, and first and last print flags that start false.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class PfkdSkuModel implements Serializable, Cloneable {
    //商品名
    public String name;
    //商品编码
    public String id;
    public String i_id;

    public String color;
    public String size;


    //商品图片
    public String pic;
    //商品现价
    public String price;
    public String sale_price;
    //商品原价
    public String old_price;
    public String cost_price;
    public String base_price;

    public String sku_remark;
    public String co_id;
    public String sku_id;
    public String sku_type;


    //售价、退货价
    public String salePrice;
    public String returnPrice;

    //已选数量
    public String checked_qty;

    //当前库存量
    public String stock_qty;
    public String stock_actualqty;
    //总量
    public String qty;

    //销售数量
    public int saleQty = 0;
    //退货数量
    public int returnQty = 0;
    public int dealType;


    public String properties_value;
    public String sale_amount;


    //第一条打印标记
    public boolean isFirst = false;
    //最后一条打印标记
    public boolean isEnd = false;

    public boolean isReturn = false;


    /**
     * Makes a shallow copy with super.clone(); every field is a String or a primitive, so changing
     * counts or prices on the copy leaves the original untouched. The class implements Cloneable,
     * so the catch is not reached and the result is non-null; callers cast it from Object.
     */
    public Object clone() {
        PfkdSkuModel o = null;
        try {
            o = (PfkdSkuModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

}
