/*
 * Serializable data holder for one item's message summary, pairing item name, style code and
 * picture with unread and check counts plus audit fields.
 */
package com.tortarel.mobile.stalls.model;

import java.io.Serializable;

public class MxKuanMsgModel implements Serializable{

    public int checkNum;
    public String companyId;
    public String createby;
    public String created;
    public String dayCollectId;
    public boolean deleted;
    public String id;
    public String itemName;
    public String itemSpuId;
    public String pic;
    public String supplierId;
    public String styleCode;
    public int unreadNum;
    public String updated;
    public int version;
}
