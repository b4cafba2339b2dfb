/*
 * Plain holder for a menu entry's display name and local image resource name.
 */
package com.tortarel.mobile.stalls.base.model;

public class AppMenuModel {
    public String name;//app名字
    public String pic;//app图片本地资源名
}
