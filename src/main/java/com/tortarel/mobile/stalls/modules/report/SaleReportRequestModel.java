/*
 * Carries the report query between screens; it is Serializable, so it can be passed as an Intent
 * extra. The list fields start empty, never null, so callers can add to them and call contains on
 * them directly.
 */
package com.tortarel.mobile.stalls.modules.report;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleReportRequestModel implements Serializable{

    public String begin_date;
    public String end_date;
    public String creator = "";
    public String shop_id;
    public String drp_co_id;
    public String creator_name = "";

    public ArrayList<String> shop_ids = new ArrayList<>();

    public ArrayList<String> status = new ArrayList<>();
    public ArrayList<String> aftersale_status = new ArrayList<>();

    /**
     * Builds the reset state: status "sent", after-sale status "Confirmed", no shops, and both
     * dates from DateUtil.getNextDay with offset 0 in yyyy-MM-dd format.
     */
    public static SaleReportRequestModel getDefault(){
        SaleReportRequestModel model = new SaleReportRequestModel();
        model.status.add("sent");
        model.aftersale_status.add("Confirmed");

        model.begin_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        model.end_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        return model;
    }
}
