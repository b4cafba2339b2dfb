/*
 * Keeps server endpoint paths and the root addresses they are joined to. The roots sit in mutable
 * static fields that isTest and changePublicRoot switch at runtime. Paths begin with a slash, and
 * several end in "=" so that a value can be appended last.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class MapiConfig {

    /*
     * 接口参数
     * */

    public static final String URL_LOGIN = "/login.aspx?from=Android";
    public static final String URL_MSG = "/mobile/msg.aspx";
    public static final String URL_SEARCH = "/mobile/h5/erp/order/list.aspx?search=";

    public static final String URL_WORK = "/mobile/h5/work.aspx";
    public static final String URL_START = "/mobile/h5/erp.aspx";
    public static final String URL_VER = "/mobile/version.aspx?from=Android2";

    public static final String URL_SCAN = "/mobile/scan.aspx?i=";
    public static final String URL_SCAN_LOGIN = "/mobile/scan.aspx?from=Android&type=login&i=";
    public static final String URL_APP_URL = "/mobile/version.aspx?from=Android&action=download";
    public static final String URL_REG = "/mobile/api.aspx?from=Android&method=user.register";
    public static final String URL_USER_EDIT = "/mobile/user/";
    public static final String URL_UPDATE_PASS = "/mobile/api.aspx?from=Android&method=user.changePwd";
    public static final String URL_FIND_PASS = "/mobile/api.aspx?from=Android&method=user.resetPwd";
    public static final String URL_VISIT = "/mobile/service/crm/visit.aspx";
    public static final String URL_CLIENT = "/mobile/service/crm/customer.aspx";
    public static final String URL_SUPPLIER = "/mobile/h5/plus/supplier.aspx?from=Android";
    public static final String URL_SUPPLIER_2 = "/mobile/h5/plus/supplier2.aspx?ud=";
    public static final String URL_DISTRIBUTOR = "/mobile/h5/plus/distributor.aspx?from=Android";
    public static String URL_ABOUT = "/mobile/about.aspx?from=Android&version=";
    public static String URL_CODE = "/mobile/api.aspx?from=Android&platform=Android&method=user.sendCode";
    public static String URL_TOKEN = "/mobile/api.aspx?from=Android&platform=Android&method=user.deviceToken&token=";
    public static final String URL_API = "/mobile/api.aspx?from=Android&platform=Android";
    public static final String URL_SET_MSG = "/mobile/h5/setting/msg/index.aspx";


    public static final String URL_SEED_WAVE = "/app/wms/Wave/SeedWave.aspx";

    public static String URL_ROOT_TEST = "http://test.example";
    public static String URL_ROOT_PUBLIC = "https://public.example";
    public static String URL_ROOT_SANZAO = "http://192.168.20.236";
    /**
     * Copied once from URL_ROOT_PUBLIC when the class loads. Strings are reassigned rather than
     * changed, so later edits to URL_ROOT_PUBLIC reach URL_ROOT only through isTest(false) or
     * through changePublicRoot with chooseTest false.
     */
    public static String URL_ROOT = URL_ROOT_PUBLIC;
    public static String MESSAGE_UPLOAD_PATH = "";
    public static String URL_ROOT_TEST_MX = "http://testmx.example/api/mx";
    public static String URL_ROOT_PUBLIC_MX = "https://mx.example/api/mx";
    /**
     * Set from URL_ROOT_PUBLIC_MX at class load; neither method here changes it.
     */
    public static String URL_ROOT_MX = URL_ROOT_PUBLIC_MX;

    public static final String URL_NEW = "http://www.pgyer.com/app-id-placeholder";

    public static final String URL_ROOT_PUBLIC_LINSHI = "http://203.0.113.10";

    public static String URL_IO_TEST = "/mobile/h5/demo/m.aspx";//IOTest

    public static String WMS_MAIN_MENU_URL = "";
    public static String WMS_MAIN_MENU_TITLE = "";


    /**
     * True selects the test root. False reads URL_ROOT_PUBLIC at call time, so it picks up any
     * rewrite made by changePublicRoot.
     */
    public static void isTest(boolean isAutoChange) {
        if (isAutoChange) {
            URL_ROOT = URL_ROOT_TEST;
        } else {
            URL_ROOT = URL_ROOT_PUBLIC;
        }
    }

    /**
     * Does nothing when StringUtil.isEmpty reports the name empty. Otherwise it prefixes w and
     * replaces every www in the public root, so the name abc turns www into wabc. The public root
     * itself is rewritten, so a later call changes it only if www is still present. With
     * chooseTest true, URL_ROOT keeps the test root and the new public root waits for
     * isTest(false).
     */
    public static void changePublicRoot(String subDomainName, boolean chooseTest) {
        if (StringUtil.isEmpty(subDomainName)) {
            return;
        }
        String pwd = "w" + subDomainName;
        URL_ROOT_PUBLIC = URL_ROOT_PUBLIC.replace("www", pwd);
        if (!chooseTest) {
            URL_ROOT = URL_ROOT_PUBLIC;
        }
    }

}
