package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

//账号信息
public class DrpMsgModel {
    //公司编号
    public int co_id;
    //公司名字
    public String co_name;
    //创建时间
    public String created;
    //登录id
    public String login_id;
}
