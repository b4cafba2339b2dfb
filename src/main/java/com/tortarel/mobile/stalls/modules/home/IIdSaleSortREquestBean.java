/*
 * Serializable query for a sales ranking by item code or keyword, carrying sort order, shops, a
 * date range, order statuses and paging; getDefault builds the standard first query.
 */
package com.tortarel.mobile.stalls.modules.home;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class IIdSaleSortREquestBean implements Serializable {
    /**
     * 排序方式
     */
    public String OrderBy;

    /**
     * 选店铺
     */
    public ArrayList<String> Shops = new ArrayList<>();

    /**
     * 选日期
     */
    public String FromDate;
    public String ToDate;

    /**
     * 全部订单状态
     */
    public ArrayList<String> Status;

    /**
     * 分页页码 【默认1】
     */
    public int PageIndex;

    /**
     * 显示条数【默认20】
     */
    public int PageSize;

    /**
     * 默认查询
     */
    public static IIdSaleSortREquestBean getDefault() {
        // Default: one day, today, for both dates (offset 0), sorted by amount descending, page 1
        // of 20 rows, status "sent" only, no shop filter, and an empty keyword; IId stays null.
        IIdSaleSortREquestBean mRequestBaseBean = new IIdSaleSortREquestBean();
        mRequestBaseBean.OrderBy = "amount desc";
        mRequestBaseBean.PageIndex = 1;
        mRequestBaseBean.PageSize = 20;
        mRequestBaseBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        mRequestBaseBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        mRequestBaseBean.Shops = new ArrayList<String>();
        mRequestBaseBean.Status = new ArrayList<>();
        mRequestBaseBean.Status.add("sent");
        mRequestBaseBean.KeyWord = "";
        return mRequestBaseBean;
    }

    /**
     * 商家编码或商品编码
     */
    public String IId;

    /**
     * 搜索词 属性/商品名称
     */
    public String KeyWord;
}
