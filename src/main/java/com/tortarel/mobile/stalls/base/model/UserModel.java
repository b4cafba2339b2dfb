/*
 * Holds the logged-in user's session data in public fields: company id, name and database code,
 * user ids and name, role, app, shop and version permissions, login phone, signature and further
 * flags. The fields are read and written directly with no checks, and u_proxy is typed Object, so
 * it can hold any value.
 */
package com.tortarel.mobile.stalls.base.model;

public class UserModel {
    public String u_co_id; // 用户公司id
    public String u_co_name;// 用户公司名称
    public String u_id; // 当前用户登录id
    /**
     * 公司用户ID
     */
    public String u_cid;

    public String u_name; // 当前用户名
    public String u_dbc; //公司db 编码
    public String u_apps;//公司功能权限
    public String u_shop;//公司的店铺权限

    public String u_tt; //公司在线状态

    /**
     * 用户角色
     */
    public String u_r;

    public Object u_proxy;
    public String u_co_type; // 公司账套类型
    public String u_t; //公司版本功能权限
    public String u_lid; // 当前登录电话号码
    public String u_sign; // 签名
    public String u_drp;

    public String u_pwd_valid;

    public String u_ug_id;

    @Override
    public String toString() {
        // The output is labelled UserManageModel and prints every field except u_ug_id; u_proxy is
        // printed through its own toString without quotes.
        return "UserManageModel{" +
                "u_co_id='" + u_co_id + '\'' +
                ", u_co_name='" + u_co_name + '\'' +
                ", u_id='" + u_id + '\'' +
                ", u_name='" + u_name + '\'' +
                ", u_cid='" + u_cid + '\'' +
                ", u_dbc='" + u_dbc + '\'' +
                ", u_tt='" + u_tt + '\'' +
                ", u_r='" + u_r + '\'' +
                ", u_proxy=" + u_proxy +
                ", u_co_type='" + u_co_type + '\'' +
                ", u_t='" + u_t + '\'' +
                ", u_lid='" + u_lid + '\'' +
                ", u_sign='" + u_sign + '\'' +
                ", u_shop='" + u_shop + '\'' +
                ", u_apps='" + u_apps + '\'' +
                ", u_pwd_valid='" + u_pwd_valid + '\'' +
                ", u_drp='" + u_drp + '\'' +
                '}';
    }
}
