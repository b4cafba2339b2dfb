/*
 * Holds a version number, its name, an update message, a must-update flag and a download address.
 * toString prints every field with the string fields quoted, for logging.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

/**
 * 获取新的版本
 */
public class VersionModel {
    public int version;
    public String versionname;
    public String updateMessage;
    public boolean mustUpdate;
    public String downloadUrl;

    @Override
    public String toString() {
        return "VersionModel{" +
                "version=" + version +
                ", versionname='" + versionname + '\'' +
                ", updateMessage='" + updateMessage + '\'' +
                ", mustUpdate=" + mustUpdate +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
