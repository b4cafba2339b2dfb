package com.tortarel.mobile.stalls.modules.set.shop;

/**
 * Saved shop data posted on EventBus. DCPicturesFragment reads IdentityNo, BankName, BankCard and
 * the five image fields from it to fill its inputs and image tags.
 */
public class DCShopDetialModel {
    /*
    FirstMarket	string	一级市场
    FirstMarketId	string	一级市场ID
    SecondMarket	string	二级市场
    SecondMarketId	string	二级市场ID
    IdentityNo	string	营业执照号
    BusImage	string	营业执照图片
    BankName	string	开户银行
    BankCard	string	银行账号
    BankImage	string	银行卡图片
    ShopName	string	档口名称

    Address	string	档口地址
    LinkMan	string	联系人
    LinkPhone	string 联系人电话
    ShopImage	string	门头照
    PositiveIdImage string	身份证正面照
    NegativeIdImage	string 身份证反面照
    ImageUrl	string 头像图片地址
    BackgroundImageUrl	string	背景图片地址*/

    public String ShopId;
    public String ShopName;
    public String FirstMarket;
    public String FirstMarketId;
    public String SecondMarket;
    public String SecondMarketId;
    public String SecondMarketIdX;
    public String IdentityNo;
    public String Address;
    public String BusImage;
    public String BankImage;
    public String BankCard;
    public String NegativeIdImage;
    public String LinkPhone;
    public String LinkMan;
    public String BankName;
    public String PositiveIdImage;
    public String ShopImage;

    public String ImageUrl;
    public String BackgroundImageUrl;

    //审核状态
    public String Status;
    public String FailMsg;
}
