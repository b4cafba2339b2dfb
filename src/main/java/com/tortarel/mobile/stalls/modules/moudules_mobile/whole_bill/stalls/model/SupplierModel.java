/*
 * Serializable supplier record holding identifiers, a code, contact details, and enabled and
 * check_qty flags.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class SupplierModel implements Serializable {
    public String value;
    public String text;
    public String supplier_id;
    public String name;
    public String contacts;
    public String mobile;
    public String address;
    public String supplier_code;
    public boolean enabled;
    public boolean check_qty;
}
