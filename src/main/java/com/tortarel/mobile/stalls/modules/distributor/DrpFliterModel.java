package com.tortarel.mobile.stalls.modules.distributor;

/**
 * Filter state. level and statu hold label text, and doFliter rewrites statu to the server status
 * values.
 */
public class DrpFliterModel {
    public String drpName;// 供销商名称
    public String drpNo;// 供销商编号
    public String remark;// 备注
    public String level;// 层级
    public String statu;// 状态
}
