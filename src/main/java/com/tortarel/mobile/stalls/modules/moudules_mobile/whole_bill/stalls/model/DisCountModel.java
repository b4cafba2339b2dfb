/*
 * Holds a revise type and five price-rate values, all as strings, so callers parse them before any
 * arithmetic.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

public class DisCountModel {
    //修改类型
    public String revise_type;
    //价格1
    public String price_rate_1;
    //价格2
    public String price_rate_2;
    //价格3
    public String price_rate_3;
    //价格4
    public String price_rate_4;
    //价格5
    public String price_rate_5;
}
