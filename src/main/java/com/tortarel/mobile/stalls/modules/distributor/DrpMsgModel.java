/*
 * Holds a company's id, name, application date and login account.
 */
package com.tortarel.mobile.stalls.modules.distributor;

public class DrpMsgModel {

    public int co_id;//供应商id
    public String co_name;//供应商名字
    public String created;//申请开通日期，只有供销辑商状态为待确认时才有
    public String login_id;//供销商账号，只有供销辑商状态为合作方时才有
}
