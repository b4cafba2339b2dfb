/*
 * Static logging settings: an error counter, an enable flag, a timeout and a ten-minute trigger
 * interval.
 */
package com.tortarel.JustErp.lib.logic.config;

public class LogConfig {
    public static int errCount = 0;
    public static boolean enable = false;
    public static long timeOut = 2000;
    public static int triggerTime = 1000 * 60 * 10; //10分钟
}
