/*
 * Serializable data holder for one company's message summary, holding push date and count, unread
 * message count, supplier ids and audit fields, all public fields.
 */
package com.tortarel.mobile.stalls.model;

import java.io.Serializable;

public class MxMsgModel implements Serializable{

    public int checkNum;
    public String id;
    public String companyId;
    public String createby;
    public String created;
    public boolean deleted;
    public String erpSupplierId;
    public String pushDate;
    public int pushNum;
    public int unreadMsgNum;
    public String supplierId;
    public Object updateby;
    public String updated;
    public int version;
    public String companyName;
    public String pic;

}
