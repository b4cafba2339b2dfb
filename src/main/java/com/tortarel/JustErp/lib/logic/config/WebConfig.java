/*
 * Defines integer codes in three ranges: AT_ codes 1 to 10 plus 100, UI_ and WEB_ codes 88801 to
 * 88832, and DOWN_ codes 89001 to 89006, plus one changeable flag. The ranges do not overlap, so a
 * value places a code in its group; a new code should take an unused value inside its own range.
 */
package com.tortarel.JustErp.lib.logic.config;

public class WebConfig {
    public static final int AT_EMPTY = 1;
    public static final int AT_EXIST_APP = 2;
    public static final int AT_LOGIN_SUCCESS = 3;
    public static final int AT_REG_SUCCESS = 4;
    public static final int AT_REG_CANCEL = 5;
    public static final int AT_QR_FINISEHD = 6;
    public static final int AT_QR_FINISEHD_JS = 7;
    public static final int AT_MSG = 8;
    public static final int AT_WEB2BACK = 9;
    public static final int AT_BLUETOOTH = 10;
    /**
     * AT_DEFAULT and AT_SELECT are both 100, so comparing values cannot tell them apart, and a
     * Java switch cannot list both as case labels.
     */
    public static final int AT_DEFAULT = 100;//默认全部
    public static final int AT_SELECT = 100;//文件选择

    public static final int UI_SETTITLE = 88801;

    public static final int WEB_ERROR = 88803;
    public static final int WEB_UNLOAD = 88804;
    public static final int WEB_UNLOAD_ASK = 88805;
    public static final int WEB_UNLOAD_CLEAR = 88806;
    public static final int WEB_LOAD = 88807;
    public static final int WEB_NEW = 88808;
    public static final int WEB_BACK = 88809;
    public static final int WEB_BACK_DO = 88810;
    public static final int WEB_BACK_DO_FINISH = 88811;

    public static final int LOCATION_START = 88812;
    public static final int LOCATION_INFO = 88813;

    public static final int WEBMENU_SHOW = 88814;
    public static final int WEBMENU_CLICK = 88815;
    public static final int WEB_MSG_COUNT = 88816;
    public static final int WEB_CLOSE = 88817;
    public static final int WEB_RETURN = 88818;
    public static final int WEB_RETURN_DO = 88819;
    public static final int WEB_ALERT = 88820;
    public static final int WEB_CFM = 88821;
    public static final int WEB_SELECT = 88822;

    public static final int WEB_JS = 88823;
    public static final int WEB_FINISH_SERIAL = 88824;
    public static final int WEB_KEY_SHOW = 88825;
    public static final int WEB_KEY_HIDE = 88826;
    public static final int WEB_KEYPAD_HIDE = 88827;
    public static final int WEB_KEYPAD_SHOW = 88828;
    public static final int WEB_LANDSCAPE = 88829;
    public static final int WEB_TOWDA = 88830;
    public static final int WEB_KEYPAD_SYS_HIDE = 88831;
    public static final int WEB_KEYPAD_SYS_SHOW = 88832;

    /**
     * Fills 88802 between UI_SETTITLE and WEB_ERROR, so every value from 88801 to 88832 is taken.
     */
    public static final int WEB_RELOADHOME = 88802;

    public static final int DOWN_FINSH = 89001;
    public static final int DOWN_FINSH_ALL = 89002;
    public static final int DOWN_SIZE_COUNT = 89003;
    public static final int DOWN_SIZE_COUNT_IND = 89004;
    public static final int DOWN_COUNT = 89005;
    public static final int DOWN_ERROR = 89006;

    /**
     * Not final, so unlike the codes above it is one shared value that any class can change at run
     * time; it starts false.
     */
    public static boolean AT_FROM_MAIN = false;
}
