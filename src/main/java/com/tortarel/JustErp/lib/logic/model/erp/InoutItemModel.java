/*
 * Public-field holder for one inout item's ids, text and two quantities.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class InoutItemModel {
    public long ioi_id;
    public int qty;
    public int seed_qty;
    public String sku_id;
    public String properties_value;
}
