/*
 * A named, numbered menu entry whose selection flag starts false.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class MenuBean {
    public String name;
    public int id;
    public boolean isSelected =false;
}
