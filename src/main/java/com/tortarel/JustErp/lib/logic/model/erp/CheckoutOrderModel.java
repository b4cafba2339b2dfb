/*
 * Public-field data holder for a checkout order. It nests two CheckoutOrderItemModel lists, Items
 * and Gifts, and keeps OrderCodes as a raw fastjson JSONObject beside its ids, status, remarks and
 * flags.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CheckoutOrderModel {
    public long io_id;
    public String l_id;
    public String status;
    public long o_id;
    public boolean is_checkout;
    public List<CheckoutOrderItemModel> Items;
    public List<CheckoutOrderItemModel> Gifts;
    public int co_id;
    public String Remark;
    public String BuyerMessage;
    public boolean PrintExpress;
    public String lc_id;
    public String lc_name;
    public JSONObject OrderCodes;
    public List<String> SeedSkuSns;
    public long bin_id;
    public String WaveRemark;
    public long wave_id;
}
