/*
 * Plain data holder for a shop's identity, contact details, images, review status with its failure
 * message, and first- and second-level market names with their ids.
 */
package com.tortarel.mobile.stalls.modules.set;

public class AddShopRequestModel {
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
