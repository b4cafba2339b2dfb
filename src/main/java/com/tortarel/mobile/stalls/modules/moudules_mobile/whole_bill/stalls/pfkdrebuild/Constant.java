/*
 * Integer codes for screens started for a result and for the result codes sent back, plus three
 * string keys. They are static final primitives and strings, so the compiler inlines them into
 * callers, and any change needs those callers recompiled.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

public class Constant {

    /*选择wms*/
    public static final int REQUEST_CODE_WMS = 10;
    /*选择供应商*/
    public static final int REQUEST_CODE_DRP = 11;
    /*选择仓位*/
    public static final int REQUEST_CODE_BIN = 12;
    /*支付回调*/
    public static final int REQUEST_CODE_PAY = 13;
    /*扫码回调*/
    public static final int REQUEST_CODE_SCAN = 14;
    /**
     * Request code for choosing a SKU, following the 10 to 14 run of picker codes.
     */
    public static final int REQUEST_CODE_SKU_CHOOSE = 15;

    //选择供应商返回
    public static final int REQUEST_CODE_CHOICE_SUP = 100;
    //选择订单返回
    public static final int REQUEST_CODE_SELECT_PRODUCT = 101;
    //选择支付方式返回
    public static final int REQUEST_CODE_SELECT_PAYMENT = 110;
    //选择配送方式返回
    public static final int REQUEST_CODE_SELECT_ShIPMENT = 111;
    //页面重置
    public static final int RESULT_CODE_CLEAR = 110;
    //页面切换
    public static final int RESULT_CODE_SWITCH = 111;
    /**
     * Result code sent after a successful payment, next after the clear and switch codes 110 and
     * 111.
     */
    public static final int RESULT_PAY_SUCCESS = 112;


    /**
     * String keys kept as constants so every user spells them the same way.
     */
    public static final String SP_PFKD = "sp_pfkd";
    public static final String SP_FXBH = "sp_fxbh";
    public static final String SP_NHKD = "sp_nhkd";

}
