/*
 * Serializable pair of int totals, totalNum and totalNumForProduct, both starting at zero.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class SelectSkuNumData implements Serializable {
    public int totalNum;

    public int totalNumForProduct;
}
