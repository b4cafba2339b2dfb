/*
 * Groups distributors into named buckets, each holding its own list; both the outer and inner
 * lists start empty rather than null, so a fresh instance can be iterated at once.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.util.ArrayList;
import java.util.List;

public class DistributorRequestModel {
    //分销商数据列表
    public List<DistributorListModel> data = new ArrayList<>();

    //常用或者最近分销商
    public String guest;

    public static class DistributorListModel {
        //分销商分组名
        public String k;
        //分销商信息列表
        public List<DistributorModel> v = new ArrayList<>();
    }
}
