package com.tortarel.mobile.stalls.modules.purchase.bean;

public class PurchaseInBean {

    public String o_id;//入库单编号

    public String type;//业务类型
    public String io_id;//入库单号
    public String creator_name;//操作人
    public String receiver_name_en;//供应商名称
    public String statusStr;//状态
    public String status;//状态
    public String created;
    /**
     * The only numeric field; it is 0 until assigned.
     */
    public int n;//总入库数
}
