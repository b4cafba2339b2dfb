/*
 * Search filters that each start as an empty string rather than null, so a filter that was never
 * set reads as "".
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

import java.io.Serializable;

public class PurchaseSearchModel implements Serializable {

    public String po_date_start= "";
    public String po_date_end= "";
    public String seller= "";
    public String status= "";
    public String po_id= "";
    public String statuStr= "";

}
