/*
 * Pairs a tab's display name with the class of the fragment it shows.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

public class TabItemModel {

    public String tabName;

    public Class tabFragmentCls;
}
