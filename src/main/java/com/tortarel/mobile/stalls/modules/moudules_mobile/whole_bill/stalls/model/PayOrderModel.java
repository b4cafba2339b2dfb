/*
 * Holds ids for an order, an after-sale and an outbound record, outbound details as a fastjson
 * JSONObject, print template numbers and a copy count as ints that read 0 when unset, and an error
 * message.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import com.alibaba.fastjson.JSONObject;

public class PayOrderModel {
    /**
     * 订单id
     */
    public String order_id;
    /**
     * 售后单号
     */
    public String as_id;

    /**
     * 出库单id
     */
    public String io_id;

    /**
     * 出库信息
     */
    public JSONObject outstock;

    /**
     * 售后打印模版
     */
    public int printAfterTemplate;

    /**
     * 订单打印的份数
     */
    public int copies;


    /**
     * 打印模版
     */
    public int printTemplate;

    public String err_msg;
}
