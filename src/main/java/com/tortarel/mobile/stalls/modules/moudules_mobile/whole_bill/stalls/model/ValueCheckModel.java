/*
 * A string value paired with a checked flag that starts false.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

public class ValueCheckModel {

    public boolean isChecked = false;

    public String value;
}
