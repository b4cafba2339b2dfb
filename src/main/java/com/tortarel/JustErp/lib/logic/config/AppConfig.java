/*
 * Keeps app-wide settings and runtime state in static fields, so any class can read or change them
 * without an instance. These include broadcast action names, handler and finish codes, HTTP result
 * codes, fragment ids, screen size and delays, and a shared key-value map. The map helpers read
 * and write one static HashMap and return a fixed default when a key is absent.
 */
package com.tortarel.JustErp.lib.logic.config;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class AppConfig {
    public static final String ADMINISTRATOR_PASSWORD = "*#*#jst#*#*"; // 管理员密码

    public static final String APP_AUTO_UPDATE_RESULT = "APP_AUTO_UPDATE_RESULT";
    public static final String MESSAGE_NEW_NOTIFILE_RESULT = "MESSAGE_NEW_NOTIFILE_RESULT";
    public static final String PDA_CHANGE_NOTIFILE_RESULT = "PDA_CHANGE_NOTIFILE_RESULT";
    public static final String PRINT_RESULT = "PRINT_RESULT";
    public static final String PRINT_STATUS_RESULT = "PRINT_STATUS_RESULT";

    /**
     * Each code is an offset from one base, so MSG_CK_CANEL is 88902 and MSG_CK_ALL is 88906;
     * changing the base shifts all six together.
     */
    public static final int MSG_VIEW_FRESH = 88901;
    public static final int MSG_CK_CANEL = MSG_VIEW_FRESH + 1;
    public static final int MSG_CK_DEL = MSG_VIEW_FRESH + 2;
    public static final int MSG_CK_READ = MSG_VIEW_FRESH + 3;
    public static final int MSG_CK_TOGGLE = MSG_VIEW_FRESH + 4;
    public static final int MSG_CK_ALL = MSG_VIEW_FRESH + 5;

    /**
     * Finish codes run from 89101 to 89104 in the same way, well apart from the message codes
     * above.
     */
    public static final int FINISH_NORMAL = 89101;
    public static final int FINISH_OPENED = FINISH_NORMAL + 1;
    //首页返回主页
    public static final int FINISH_HOME = FINISH_NORMAL + 2;
    //首页黑色返回主页
    public static final int FINISH_HOME_OPEN = FINISH_NORMAL + 3;

    /**
     * Result codes count up from 0, so only HTTP_STATUS_SUCCESS is zero and the three error kinds
     * are 1 to 3.
     */
    public static final int HTTP_STATUS_SUCCESS = 0;
    public static final int HTTP_STATUS_ERROR = HTTP_STATUS_SUCCESS + 1;
    public static final int HTTP_STATUS_SERVER_ERROR = HTTP_STATUS_SUCCESS + 2;
    public static final int HTTP_STATUS_PRASE_ERROR = HTTP_STATUS_SUCCESS + 3;

    public final static int FRAGMENT_MSG = 1;
    public final static int FRAGMENT_ERP = 2;
    public final static int FRAGMENT_WORK = 3;
    public final static int FRAGMENT_DISCOVER = 4;

    public static boolean isWelcome = false;
    public static String appName = "示例 ERP";
    public static String Ver = "2.5";

    public static int width = 1080, height = 1920, wms_POST_DELAY_TIME = 6000;
    public static int System_POST_DELAY_TIME = 600;

    /**
     * Starts at FINISH_NORMAL; as a mutable static it holds whatever value was written last.
     */
    public static int FINISH_NOW = FINISH_NORMAL;
    public static String FINISH_OPEN_URL = "";

    public static String r_type = "", r_coid = "", r_phone = "", r_name = "";
    public static int AT_MAIN_MSG = 1;
    public static Bundle bundle = new Bundle();
    public static Intent data = new Intent();

    //debug相关内容
    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    public static int FRAGMENT_CUR = FRAGMENT_ERP;
    public static boolean VOICE_TYPE = true;

    public static HashMap<String, Object> map = new HashMap<>();
    public static boolean DB2Map = false;

    /**
     * Returns "" only when the key is absent; a key stored with null returns null, and a
     * non-String value throws ClassCastException.
     */
    public static String getMapVal(String key) {
        if (map.containsKey(key)) {
            return (String) map.get(key);
        }
        return "";
    }

    public static Object getMapValObject(String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return null;
    }

    /**
     * Unboxes the stored value, so a key stored with null throws NullPointerException and a
     * non-Boolean value throws ClassCastException; an absent key gives false.
     */
    public static boolean getMapBoolean(String key) {
        if (map.containsKey(key)) {
            return (boolean) map.get(key);
        }
        return false;
    }

    public static void setMapVal(String key, Object value) {
        map.put(key, value);
    }
}
