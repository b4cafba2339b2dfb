/*
 * Bill line item that extends SkuInfo with sale price, weight, short name, stock and checked
 * quantities, and a sale flag. FillWithData copies the JSON keys it knows onto these and inherited
 * fields, and clone gives a shallow copy of the item.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 单据明细商品基类
 */
public class BillSkuInfo extends SkuInfo implements Cloneable{

    /** 售价 */
    public float sale_price;
    /** 重量 */
    public float weight;
    /** 简称 */
    public String short_name;
    public int stock_qty;
    public int checked_qty;
    /**
     * True for every new instance; FillWithData never changes it.
     */
    public boolean isSale = true;

    /**
     * Object.clone copies fields shallowly, so the inherited skuSnsList is shared between the
     * original and the copy. The class implements Cloneable, so the catch branch that would return
     * null is not reached here.
     */
    @Override
    public BillSkuInfo clone() {
        BillSkuInfo bsi = null;
        try {
            bsi = (BillSkuInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bsi;
    }

    /**
     * Only keys present in skuData overwrite a field, and a null skuData changes nothing. The
     * "name" and "i_id" keys fill the capitalized Name and IId fields, not the lowercase name and
     * iId fields declared in SkuInfo.
     */
    public void FillWithData(JSONObject skuData) {
        if (skuData != null) {
            if (skuData.containsKey("i_id")) {
                this.IId = skuData.getString("i_id");
            }
            if (skuData.containsKey("sku_id")) {
                this.SkuId = skuData.getString("sku_id");
            }
            if (skuData.containsKey("name")) {
                this.Name = skuData.getString("name");
            }
            if (skuData.containsKey("short_name")) {
                this.short_name = skuData.getString("short_name");
            }
            if (skuData.containsKey("sale_price")) {
                // Fastjson getFloatValue and getIntValue give 0 when the key holds a JSON null, so
                // a present but null value resets the field to 0.
                this.sale_price = skuData.getFloatValue("sale_price");
            }
            if (skuData.containsKey("pic")) {
                this.pic = skuData.getString("pic");
            }
            if (skuData.containsKey("sku_code")) {
                this.SkuCode = skuData.getString("sku_code");
            }
            if (skuData.containsKey("properties_value")) {
                this.PropertiesValue = skuData.getString("properties_value");
            }
            if (skuData.containsKey("checked_qty")) {
                this.checked_qty = skuData.getIntValue("checked_qty");
            }
            if (skuData.containsKey("stock_qty")) {
                this.stock_qty = skuData.getIntValue("stock_qty");
            }

        }
    }
}
