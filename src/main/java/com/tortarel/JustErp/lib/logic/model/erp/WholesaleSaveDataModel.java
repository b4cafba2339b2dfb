/*
 * Public-field holder of six strings, all prefixed m, grouping values for a wholesale save.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class WholesaleSaveDataModel {
    public String mKey;
    public String mDate;
    public String mSkuSmg;
    public String mRemark;
    public String mDrp_id;
    public String mDrp_name;
}
