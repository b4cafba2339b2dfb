/*
 * Print options held as strings, including copies and template ids that PayOrderModel keeps as
 * ints, plus title, code and remark settings and a qrcodes JSONObject; aftertmp starts empty and
 * the rest start null.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PrintSettingModel {

    /**
     * 打印次数
     */
    public String copies;
    /**
     * 打印模版
     */
    public String printtmp;

    /**
     * 售后打印模版
     */
    public String aftertmp = "";

    /**
     * 纸张规格
     */
    public String print_size;
    public List<String> remarks;
    public String title;
    public String titlesize;
    public String qrname;
    public String qrcode;
    public String barcode;
    public String drp_amount;
    public String propertie;
    public JSONObject qrcodes;
    public String print_code;
}
