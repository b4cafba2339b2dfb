/*
 * Holds one purchase order record as public strings, from po_id and po_date through the status
 * fields to sub_type.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class PurchaseBean {
    public String po_id;
    public String po_date;
    public String status;
    public String statusname;
    public String seller;//下单人
    public String supplier_status;
    public String statusStr;
    public String sub_type;
    public String sub_type_name;
}
