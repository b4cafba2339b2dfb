/*
 * Holds a shared event key string for the message tab.
 */
package com.tortarel.JustErp.lib.utils;

public class MTAEventKey {
    public static String tabMsg = "tab_msg";
}
