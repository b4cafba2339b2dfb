/*
 * Plain data holder for one message entry tied to an item SPU, carrying text, picture, read flag,
 * ordering and audit fields, all public and set directly.
 */
package com.tortarel.mobile.stalls.model;

public class MxDetialItemModel {

    public String created;
    public String createby;
    public boolean deleted;
    public String id;
    public String itemSpuId;
    public String msgContent;
    public String msgPic;
    public boolean readStatus;
    public String updated;
    public String updateby;
    public String userName;
    public String userType;
    public int version;
    public String msgOrder;
}
