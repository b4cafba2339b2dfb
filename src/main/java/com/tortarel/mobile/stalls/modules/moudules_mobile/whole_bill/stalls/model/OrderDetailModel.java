/*
 * Serializable snapshot of one order: header fields for buyer, receiver, payment, logistics,
 * amounts and status, plus nested lists of line items, action log entries and payments. The class
 * has no behaviour; every field is public and nearly all are strings, including money, weight and
 * flag values, so callers parse before comparing or computing. The three nested classes are static
 * and Serializable, so the whole object, lists included, can be serialized together as long as the
 * list instances are serializable types such as ArrayList.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailModel implements Serializable {

    public String shop_id;
    public String o_id;
    public String order_date;
    public String merge_so_id;
    public String cancel_desc;
    public String cancel_type;
    public String question_desc;
    /**
     * Fields named is_* are mixed: is_paid, is_print_express, is_split, is_question, is_print,
     * is_invoice and is_merge are strings, while is_cod, is_presend and is_up_send are booleans,
     * so each must be tested by its own type.
     */
    public String is_paid;
    public String creator_name;
    public String creator;
    public String seller_rate;
    public String l_id_type;
    public String remark;
    public String created;
    public String modifier;
    public String is_print_express;
    public String modified;
    public String question_type;
    public String buyer_rate;
    public String so_id;
    public String receiver_address;
    public String logistics_company;
    public String as_id;
    public String type;
    public String pay_date;
    /**
     * drp_co_id is an int while drp_co_id_to, drp_co_id_from and co_id are strings, so comparing
     * any of them with this one needs a conversion first.
     */
    public int drp_co_id;
    public String outer_pay_id;
    public String pay_confirmed;
    public String split_id;
    public String shop_name;
    public String weight;
    public String drp_co_id_to;
    public String receiver_city;
    /**
     * Money values such as this one are text; a value like "12.50" must be parsed before
     * arithmetic, and null or empty text handled before parsing.
     */
    public String pay_amount;
    public String payment;
    public String buyer_message;
    public String buyer_tax_no;
    public String f_weight;
    public String freight;
    public String drp_type;
    public String receiver_country;
    public String order_from;
    public String is_split;
    public String l_id;
    public String l_date;
    public String drp_co_id_from;
    public String all_free_amount;
    public String order_from_text;
    public String status;
    public String status_text;
    public String status_color;
    public String co_id;
    public String big_to;
    public String wms_co_id;
    public String seller_flag;
    public String receiver_name;
    public String receiver_name_en;
    public String invoice_title;
    public String f_freight;
    public String l_status;
    /**
     * Declared as a concrete ArrayList, unlike actions and pays which are List; it has no
     * initializer, so it is null until assigned and needs a check before iterating.
     */
    public ArrayList<OrderSkuItem> items;
    /**
     * Each OrderSkuItem carries its own ts list too; unboxing a null element into an int throws
     * NullPointerException.
     */
    public List<Integer> ts;
    public String currency;
    public String deliver_able;
    public String _is_owner;
    public List<ActionsBean> actions;
    public List<PaysBean> pays;
    //发货时间
    public String send_date;

    //是否问题件
    public String is_question;

    public String tag;

    //关联订单号
    public String link_o_id;
    //买家收货手机号
    public String receiver_mobile;
    //买家收货固定电话
    public String receiver_phone;
    //买家id
    public String shop_buyer_id;
    //买家id，明文
    public String shop_buyer_id_en;
    //买家收货手机号，明文
    public String receiver_mobile_en;
    //买家收货固定电话，明文
    public String receiver_phone_en;
    public String presend_status;
    /**
     * Primitive booleans default to false, so an order where this was never set reads as false,
     * the same as an explicit false.
     */
    public boolean is_presend;
    public boolean is_up_send;

    public String is_print;
    //区
    public String receiver_district;
    //省
    public String receiver_state;
    //市（列表）
    public String citys;
    //区（列表）
    public String districts;
    //完整地址
    public String full_address;
    //收货人证件类型
    public String receiver_idcard_type;
    //收货人证件号
    public String reiceiver_idcard;
    //实付金额
    public String paid_amount;
    /**
     * These totals and rates are text like the other money fields; nothing here computes them from
     * the items, so they hold whatever was assigned.
     */
    public String buyer_id;
    public String all_item_amount;
    public String all_item_qty;
    public String all_amount;
    public String amount;
    public String item_amount;
    public String free_amount;
    public String drp_amount;
    public String discount_rate;
    //计算时间
    public String calc_time;
    public String end_time;
    //邮编
    public String receiver_zip;
    //保存hash
    public String save_hashcode;
    public String shop_site;
    //店铺状态
    public String shop_status;
    //分销商名称
    public String drp_co_name;
    /**
     * skus and labels are single strings, not lists.
     */
    public String skus;
    public String labels;
    public String node;
    public String sender_address;
    //是否货到付款
    public boolean is_cod;
    //修改人姓名
    public String modifier_name;
    public String is_invoice;
    //发票类型
    public String invoice_type;
    //货运方式
    public String shipment;
    //物流公司id
    public String lc_id;
    //物流编码
    public String lc_code;
    //预计发货时间
    public String plan_delivery_date;
    public String item_cancelled_amount;
    public String seller_can_rate;
    public String is_merge;

    /**
     * One action log entry; oa_id, co_id, creator and o_id are ints here, though the order itself
     * stores co_id, creator and o_id as strings, so matching an entry to its order needs a
     * conversion.
     */
    public static class ActionsBean implements Serializable {

        public int oa_id;
        public String created;
        public int co_id;
        public int creator;
        public String remark;
        public String name;
        public String creator_name;
        public int o_id;

    }

    /**
     * One order line: qty is an int while refund_qty and partCount are strings, and price, amount
     * and base_price are text, so a line total needs parsing first.
     */
    public static class OrderSkuItem implements Serializable {
        //控制权符号
        public String item_sign;

        public String amount;
        public boolean is_gift;
        public String sku_tag;
        public String bin;
        public String created;
        public String co_id;
        public String total_weight;
        public int qty;
        public String img_60;
        public String i_id;
        public String shop_sku_id;
        public String name;
        public String full_name;
        public String o_id;
        public String seller_rate;
        public String buyer_rate;
        public String is_presale;
        public String presale_date;
        public String properties_value;
        public String remark;
        public String modified;
        public String oi_id;
        public String outer_oi_id;
        public String base_price;
        public String discount_rate;
        public String weight;
        public String modifier;
        public String il_id;
        public String sku_id;
        public String pic;
        public String drp_co_id_to;
        //金额
        public String price;
        public String creator;
        public String raw_so_id;

        public String refund_qty;
        public String refund_status;
        public String sku_type;

        public String refund_id;
        public String partCount;
        public String item_status;

        public String item_l_id;

        //物流指定公司
        public String item_lc_name;


        public String monitor_price;

        /**
         * Starts false; as a primitive it can never be null.
         */
        public boolean partSendStatu = false;
        public String item_pay_amount;
        public String item_send_date;

        public List<Integer> ts;
    }


    /**
     * One payment record; every field except is_order_pay is a string, including drp_co_id, which
     * is an int on the order itself.
     */
    public static class PaysBean implements Serializable {

        public String co_id;
        public String tmp_drp_co_id;
        public String pay_date;
        public String created;
        public String creator;
        public String outer_pay_id;
        public boolean is_order_pay;
        public String so_id;
        public String seller_account;
        public String drp_co_id;
        //    支付金额
        public String amount;
        public String confirmer;
        public String confirm_date;
        public String buyer_id;
        public String modified;
        public String remark;
        //    支付工具
        public String payment;
        public String buyer_account;
        public String status;
        public String link_o_id;
        public String buyer_opening_bank;
        public String buyer_account_name;
        public String as_id;
        public String pay_id;
        public String shop_buyer_id;

        public String drp_co_name;
        public String creator_name;
        public String modifier_name;
        public String shop_buyer_id_en;
        public String modifier;
        public String o_id;
        public String shop_id;
        public String final_pay_date;
        public String split_id;

        public String link_pay_id;

        public String pay_type;

    }


}
