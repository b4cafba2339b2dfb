/*
 * Serializable distributor record; remark and level start as empty strings, the other strings
 * start null, and both booleans start false.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class DistributorModel implements Serializable {
    public String id;
    public String name;
    public String remark = "";
    public String level = "";
    public String no;
    public String mnemonic;
    public String flag;
    public String status;
    public String unpay;
    public boolean ishasfit;

    public String levelStr;

    public boolean isEditStatu;

    /**
     * Returns only name, so any text built from this object shows the name and nothing else, or
     * null when name is unset.
     */
    public String toString() {
        return this.name;
    }
}
