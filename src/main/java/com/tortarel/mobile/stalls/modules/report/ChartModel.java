/*
 * Two lists of ChartData rows, months_data and days_data. Each row holds sale and return amounts,
 * quantities and counts as text, keyed by its dt string.
 */
package com.tortarel.mobile.stalls.modules.report;

import java.util.ArrayList;

public class ChartModel {

    public ArrayList<ChartData> months_data;
    public ArrayList<ChartData> days_data;

    public class ChartData{

        public String dt;
        public String sale_amount;
        public String return_amount;
        public String sale_qty;
        public String return_qty;
        public String sale_cnt;
        public String return_cnt;


    }

}
