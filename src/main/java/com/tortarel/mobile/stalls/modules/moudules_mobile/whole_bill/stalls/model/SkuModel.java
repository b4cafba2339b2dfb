/*
 * Serializable SKU record with public fields for codes, prices, stock and inspection counts, plus
 * selection, delete and dealType flags. For equals and hashCode, identity rests only on sku_id and
 * dealType, so hash-based collections treat two records with the same code and deal type as one
 * item whatever their price or quantity.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class SkuModel implements Serializable {
    public String i_id;                //款式编码
    public String sku_id;            //商品编码
    public String properties_value;//商品属性
    public String qty;
    public String sale_price;        //售价
    public String pic;
    public String name;                //名称
    public String price;
    public String sellingPrice;
    public String id;                //库存id
    public String color;//取了商品规格属性
    public String size;
    public String ioi_id;
    public String sku_type;            //Virtual 虚拟商品
    public String list_status;
    public String stock_status;
    public String stock;            //存库量
    public String stock_qty;        //合作方库存
    public boolean isSelected = false;//是否选择
    public String c_id;
    public String co_id;
    public String checked_qty;        // 验货数量
    public int r_qty;//成功数量
    public String osku_id;
    public String cost_price;        //供货价
    public String cost_amount;
    public String old_price;
    public String category;//商品分类
    public String autoid;

    //移动盘点参数
    public String sale_amount;
    public boolean delete;

    public int dealType;

    /**
     * Another SkuModel with a null sku_id is never equal to a different instance. Anything that is
     * not a SkuModel falls back to Object identity, which gives false here because the
     * same-reference case is handled first.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && o instanceof SkuModel) {
            if (((SkuModel) o).sku_id == null) {
                result = false;
            } else if (((SkuModel) o).sku_id.equals(this.sku_id) && ((SkuModel) o).dealType == this.dealType) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = super.equals(o);
        }

        return result;
    }

    /**
     * Hashes the same two fields that equals compares, and a null sku_id counts as 0; for sku_id
     * "A" and dealType 2 the result is 31*65+2 = 2017.
     */
    @Override
    public int hashCode() {
        int h = sku_id == null ? 0 : sku_id.hashCode();
        return 31 * h + dealType;
    }
}
