package com.tortarel.mobile.stalls.modules.set.shop;

/**
 * index values are listed below. DCPicturesFragment ignores the default 0.
 */
public class EventMessage {
    public int index =0; // 0 默认
    public AddShopRequestModel shopRequestModel;
}

// index =1; 携带店铺申请信息
// index =2; 提交信息时
// index =3; 提交成功后
