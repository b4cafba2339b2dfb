/*
 * Serializable set of paging and filter fields for a goods sales query, with paging defaults of
 * page 1 and 20 rows per page. Shop ids are held as integers.
 */
package com.tortarel.mobile.stalls.modules.home;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsSaleRequestBean implements Serializable {
    public int PageIndex=1;
    public int PageSize=20;
    public String ToDate;
    public String FromDate;
    public ArrayList<String> Flags;//流程标记
    public ArrayList<String> FlagsStr;//流程标记
    public ArrayList<Integer> Shops;//店铺
    public String OrderByFld;
    public String OrderByType;
    public String iid;
    public ArrayList<String> Tags;
    public ArrayList<String> TagsStr;
    public ArrayList<String> Labels;
    public ArrayList<String> LabelStr;
    public String shopNames;
    public String IId;

}
