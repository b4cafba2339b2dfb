/*
 * Holds the filter for a payment data request: shop, status and payment lists plus a date range.
 */
package com.tortarel.mobile.stalls.modules.home.fragment;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PayDataReauestModel
{
    public List<String> Shops;
    public List<String> Status;
    public List<String> Payment;
    public String FromDate;
    public String ToDate;

    /**
     * Empty shop and status lists; both dates come from the same yyyy-MM-dd call with offset 0, so
     * they are equal. Payment stays null.
     */
    public static PayDataReauestModel getDefault(){
        PayDataReauestModel model = new PayDataReauestModel();
        model.Shops = new ArrayList<>();
        model.Status = new ArrayList<>();
        model.FromDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        model.ToDate = DateUtil.getNextDay("yyyy-MM-dd", 0);

        return model;
    }
}
