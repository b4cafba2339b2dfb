/*
 * SKU list query filters as strings, plus integer PageSize and PageIndex for paging.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

public class SkuListRequestBean {
    public String sku_id;
    public String i_id;
    public String sku_name;
    public String sort;

    public int PageSize;
    public int PageIndex;
}
