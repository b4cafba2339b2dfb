/*
 * Serializable id and text pair with a hasNext flag that starts false.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class ItemModel implements Serializable {
    //id
    public String id;
    //名称
    public String text;
    public boolean hasNext;
}
