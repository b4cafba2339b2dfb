/*
 * Five string filter fields for a distributor search; none has a default, so each starts null.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

public class DrpFliterModel {
    //分销商名字
    public String drpName;
    //分销商代码
    public String drpNo;
    //分销商等级
    public String level;
    //分销商标签
    public String remark;
    //启用状态
    public String statu;

}
