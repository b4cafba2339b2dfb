/*
 * Serializable warehouse choice; saveData sends value as owner_co_id, and check_qty defaults to an
 * empty string.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import java.io.Serializable;

public class WmsModel implements Serializable
{
    public String value;
    public String text;
    public boolean packactivated;
    public String check_qty="";
}
