package com.tortarel.mobile.stalls.base;

/**
 * 接口页面路径（不含主机），与 BaseActivity.URL / DRP_URL 相同；主机由 MapiConfig.URL_ROOT 决定。
 */
public class UrlConfig {
    /** 档口开单页面 */
    public static final String URL = "/app/storefront/bill/sale_new.aspx";
    /** 分销商页面 */
    public static final String DRP_URL = "/app/storefront/drp/drp.aspx";
}
