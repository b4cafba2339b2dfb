/*
 * One SKU line: id, quantity as text, name, supplier_i_id and spec.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class SkuBean {

    public String sku_id;
    public String qty;
    public String name;
    public String supplier_i_id;
    public String spec;
}
