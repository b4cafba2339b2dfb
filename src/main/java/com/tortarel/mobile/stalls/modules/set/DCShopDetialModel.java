/*
 * Public-field data holder with the same fields as the add-shop request model: shop identity,
 * contact details, images, review status and market names with ids.
 */
package com.tortarel.mobile.stalls.modules.set;

public class DCShopDetialModel {
    public String ShopId;
    public String ShopName;
    public String BackgroundImageUrl;
    public String ShopImage;
    public String LinkMan;
    public String LinkPhone;
    public String Address;
    public String Status;
    public String FailMsg;
    public String FirstMarket;
    public String FirstMarketId;
    public String SecondMarket;
    public String SecondMarketId;
    public String ImageUrl;
}
