/*
 * Plain, non-serializable holder of string fields tied to an order and a drp, with date and remark
 * text.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

public class UpItemModel {
    public String key;
    public String drp_id;
    public String drp_name;

    public String order_id;
    public String skumsg;
    public String date;
    public String remark;
}
