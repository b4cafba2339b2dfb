/*
 * A value and text pair with an integer quantity attached.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

public class BinModel {
    public int qty;
    public String value;
    public String text;
}
