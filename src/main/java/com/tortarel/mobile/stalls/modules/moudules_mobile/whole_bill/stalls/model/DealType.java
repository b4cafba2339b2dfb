/*
 * Three-way trade filter: every trade, sales only, or returns only.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

//交易类型
public enum DealType implements Serializable {
    ALL, SELL, RETURN;
}
