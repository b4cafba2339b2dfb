/*
 * Serializable row of per-item sales figures: ids, name, variant text, images, quantity and
 * amounts, plus a selection flag.
 */
package com.tortarel.mobile.stalls.modules.home;

import java.io.Serializable;

public class ReportGoodsReceptionBean implements Serializable{
    public String i_id;
    public String sku_id;
    //商品名称
    public String name;
    //商品颜色及规格
    public String properties_value;
    public String pic;
    public String pic_big;
    public boolean isSelect;
    //数量
    public String qty;
    //金额
    public String amount;
    //金额字符串
    public String sale_amount;
}
