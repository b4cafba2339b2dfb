/*
 * Plain holder of shop registration fields, every one a public String with no logic; the base-info
 * fragment fills shop id, name, address, contact and market ids into one instance and posts it
 * onward.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

public class AddShopRequestModel {
    public String ShopId;
    public String ShopName;
    public String FirstMarketId;
    public String SecondMarketId;
    public String Address;
    public String LinkMan;
    public String LinkPhone;
    public String NegativeIdImage;
    public String PositiveIdImage;
    public String BankName;
    public String BankCard;
    public String Status;
    public String IdentityNo;
    public String ShopImage;
    public String FailMsg;
    public String ImageUrl;
    public String BackgroundImageUrl;
    public String BankImage;
    public String BusImage;
    public String FirstMarket;
    public String SecondMarket;
}
