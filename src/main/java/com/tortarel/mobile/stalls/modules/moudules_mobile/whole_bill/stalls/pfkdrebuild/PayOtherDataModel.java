/*
 * Serializable extra order data: drp id and name, a warehouse company id, an order source with a
 * fixed default, an auto-save-rule flag that starts false, and the order id.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import java.io.Serializable;

public class PayOtherDataModel implements Serializable {
    public String drp_id;
    public String drp_name;
    public String wms_co_id;
    public String order_from = "erp.1688";

    //是否自动保存规则
    public boolean isautosaverule = false;

    public String _noRepeat;
    public String order_id;
}
