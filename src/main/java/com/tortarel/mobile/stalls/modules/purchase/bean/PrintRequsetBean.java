/*
 * Groups a po_id and co_id with a list of SkuBean rows.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

import java.util.ArrayList;

public class PrintRequsetBean {
    public String po_id;
    public String co_id;
    public ArrayList<SkuBean> JsonData;
}
