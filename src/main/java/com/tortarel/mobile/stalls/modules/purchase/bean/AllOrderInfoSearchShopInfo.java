/*
 * Holds one shop's fields plus an isSelected flag; equals and hashCode both use shop_id alone, so
 * two objects for the same shop match in hash-based collections.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

/**
 * 单个店铺
 */

public class AllOrderInfoSearchShopInfo  {
    public String shop_site;
    public String shop_url;
    public int co_id;
    public int shop_id;
    public String shop_name;
    public String shop_type;
    public String created;
    public String modified;
    public boolean isSelected =false;
    @Override
    public boolean equals(Object o) {
        // An argument of any other type falls back to Object identity, and isSelected never
        // affects equality.
        boolean isEqual = false;
        if(o instanceof AllOrderInfoSearchShopInfo){
            AllOrderInfoSearchShopInfo info = (AllOrderInfoSearchShopInfo) o;
            isEqual = shop_id == info.shop_id?true:false;
        }else{
            isEqual = super.equals(o);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return shop_id;
    }
}
