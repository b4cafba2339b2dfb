/*
 * Serializable shop record with id, names, phone, site and several status or type strings, with no
 * behaviour and no defaults.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class ShopModel implements Serializable {
    public String shop_id;
    public String nick;
    public String shop_name;
    public String phone;
    public String shop_site;
    public String session_status;
    public String shop_type;
    public String platform_status;
    public String short_name;
    public String is_shipping_set;
}
