/*
 * Search option holding a name, an optional tag and a checked state. The constructors only assign
 * fields, and the empty one leaves both strings null.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class OrderSearchItemBean {

    public OrderSearchItemBean(){};

    public OrderSearchItemBean(String name, boolean isChecked) {
        mName = name;
        mIsChecked = isChecked;
    }

    public OrderSearchItemBean(String name,String tag, boolean isChecked) {
        mName = name;
        mIsChecked = isChecked;
        this.tag = tag;
    }



    public String mName;
    public boolean mIsChecked;
    public String tag;
}
