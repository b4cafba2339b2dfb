/*
 * Serializable SKU line for a payment request. Prices stay strings, while checked_qty is an int,
 * unlike the string field of that name in SkuModel.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import java.io.Serializable;

public class PaySkuParamsModel implements Serializable {
    public String i_id;
    public String sku_id;
    public String sale_price;
    public int checked_qty;
    public String drp_price;
    public String text;
    public String sku_type;
    public String old_price;
}
