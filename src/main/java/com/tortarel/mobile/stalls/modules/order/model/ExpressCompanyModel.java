/*
 * Serializable holder for one express company entry: ids, name, number, a text/value pair, and a
 * binded flag that starts false.
 */
package com.tortarel.mobile.stalls.modules.order.model;

import java.io.Serializable;

public class ExpressCompanyModel implements Serializable{
    public boolean binded = false;
    public String lc_id;
    public String lc_name;
    public String num;
    public String text;
    public String value;
}
