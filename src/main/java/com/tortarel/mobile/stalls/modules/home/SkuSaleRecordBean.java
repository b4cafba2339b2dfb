/*
 * One variant's sales quantity and amount, kept as strings.
 */
package com.tortarel.mobile.stalls.modules.home;

public class SkuSaleRecordBean {
    //销售数量
    public String qty;
    //销售金额
    public String amount;
    //商品颜色及规格信息
    public String properties_value;
    public String sku_id;
}
