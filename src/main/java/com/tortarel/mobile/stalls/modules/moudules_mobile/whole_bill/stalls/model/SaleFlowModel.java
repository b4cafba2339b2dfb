/*
 * Sales summary row naming a creator and a distributor, with sale and refund amounts, counts and
 * quantities; every value is a string, so adding rows up means parsing each one first.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

public class SaleFlowModel {

    /**
     * 销售金额
     */
    public String sale_amount;
    /**
     * 退货金额
     */
    public String refund_amount;
    /**
     * 总金额
     */
    public String amount;
    /**
     * 创建人名字
     */
    public String creator_name;
    /**
     * 销售笔数
     */
    public String sale_num;
    /**
     * 退货笔数
     */
    public String refund_num;
    /**
     * 销售数量
     */
    public String sale_qty;
    /**
     * 退货数量
     */
    public String refund_qty;
    /**
     * 分销商名字
     */
    public String drp_co_name;
    /**
     * 分销商id
     */
    public String drp_co_id;
    /**
     * 创建人id
     */
    public String creator;
}
