/*
 * Carries a single skuId, the only payload of this event.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class SelectProductEvent {
    public String skuId;
}
