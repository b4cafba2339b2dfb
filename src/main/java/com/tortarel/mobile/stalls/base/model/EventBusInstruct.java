/*
 * String constants naming event-bus instructions for cart actions and repeated checkout; each
 * value is the lowercase snake-case form of its constant's name.
 */
package com.tortarel.mobile.stalls.base.model;

public class EventBusInstruct {

    public static final String CLICK_ADD_CART = "click_add_cart"; //点击加入购物车
    /**
     * 刷新购物车数据
     */
    public static final String CART_DATA_UPDATE = "cart_data_update";
    public static final String AGAIN_CASHIER = "again_cashier"; // 重新收银实现连续收银功能

    public static final String CART_CLOSING = "cart_closing"; //购物车 关闭
}
