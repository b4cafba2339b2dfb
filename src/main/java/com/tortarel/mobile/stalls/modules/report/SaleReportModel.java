/*
 * Holds a sales report result: overall, sale and refund values of amount, num and qty, all kept as
 * strings, plus the datas list.
 */
package com.tortarel.mobile.stalls.modules.report;

import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SaleFlowModel;

import java.util.List;

public class SaleReportModel {

    public String amount;
    public String num;
    public String qty;

    public String saleamount;
    public String salenum;
    public String saleqty;

    public String refundamount;
    public String refundnum;
    public String refundqty;

    public List<SaleFlowModel> datas;

}
