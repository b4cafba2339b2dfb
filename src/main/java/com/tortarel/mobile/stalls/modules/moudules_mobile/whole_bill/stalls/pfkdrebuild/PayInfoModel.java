/*
 * Serializable payment details for an order: amounts as strings, a first and a second payment
 * method with their outer pay ids, freight and discount, delivery and logistics, and the
 * receiver's address.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import java.io.Serializable;

public class PayInfoModel implements Serializable {
    public String amount;
    public String pay_amount;   //付款
    public String payment;      //支付方式
    public String freight;      //付款运费金额
    public String pamount;      //优惠减免
    /**
     * Shipment starts as the on-site pickup text, and the logistics id and name start empty, so
     * fields that are never set hold these values rather than null.
     */
    public String shipment = "现场取货";//配送方式
    public String lc_id = "";     //物流ID
    public String lc_name = "";//物流名称
    public String pay_amount2;
    public String outer_pay_id;
    public String payment2;
    public String outer_pay_id2;
    public String receiver_address;
    public String receiver_city;
    public String receiver_district;
    public String receiver_mobile;
    public String receiver_name;
    public String receiver_state;
}
