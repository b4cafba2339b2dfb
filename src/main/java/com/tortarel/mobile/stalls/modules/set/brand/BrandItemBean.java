/*
 * Serializable brand record filled from the brand list response and passed between screens as an
 * Intent extra; the list adapter matches its Status and AuthType text.
 */
package com.tortarel.mobile.stalls.modules.set.brand;

import java.io.Serializable;

public class BrandItemBean implements Serializable {
    //品牌名称
    public String BrandName;
    //图片
    public String ImageUrl;
    //品牌id
    public String BrandId;
    /**
     * Audit审核通过，Fail审核失败，UnAudit审核中
     */
    public String Status;
    //授权日期
    public String AuthData;
    //权限类型:MyBrand自有品牌，其它为授权品牌
    public String AuthType;
    //开始时间
    public String StartTime;
    //结束时间
    public String EndTime;
    //自有品牌说明
    public String Explain;
    //永久有效
    public boolean IsNoEnd;
}
