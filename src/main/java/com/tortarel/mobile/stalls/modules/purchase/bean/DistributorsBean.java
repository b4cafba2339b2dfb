/*
 * Holds one distributor record as public string fields, including several credit amounts kept as
 * text. Being Serializable, it can be written by Java serialization.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

import java.io.Serializable;

public class DistributorsBean implements Serializable {
    public String drp_level;
    public String status;
    public String co_id2;
    public String status_name;
    public String name;
    public String credit_amount;          //初始额度
    public String amount;             //可用额度
    public String autoid;
    public String lock_credit_amount;      //锁定额度
    public String nocredit_amount;        //已用额度
    public String created;

}
