package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class WebUtils {
    /**
     * 处理url,根据不同情况,对传递进来的url进行拼装或者不处理,保证url的正确 .
     *
     * @parameter url .
     */
    public static String urlAutoFull(String url) {
        String newUrl = "";
        if (StringUtil.isEmpty(url)) {
            newUrl = "";
        } else {
            newUrl = url;
            String tempUrl = newUrl.toUpperCase();
            // The scheme may appear anywhere, not only at the start, for the URL to be left as is.
            if (tempUrl.indexOf("HTTP://") < 0
                    && tempUrl.indexOf("HTTPS://") < 0) {
                // Adds exactly one slash between the root and a relative path, e.g. "a/b" and
                // "/a/b" both become URL_ROOT + "/a/b", assuming URL_ROOT has no trailing slash.
                if (tempUrl.startsWith("/")) {
                    newUrl = MapiConfig.URL_ROOT + newUrl;
                } else {
                    newUrl = MapiConfig.URL_ROOT + "/" + newUrl;
                }
            }
        }

        return newUrl;
    }

    /**
     * 弹出拨号的文本框 .
     *
     * @parameter phoneNumber .
     * @parameter activity
     */
    public static void showPhoneDialog(final String phoneNumber, final Activity activity) {
        String message = "是否现在拨打电话(" + phoneNumber + ")";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确认",             new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                try {
                    // ACTION_CALL starts the call directly without opening the dialer, and the
                    // runtime may refuse it without the call permission.
                    Intent intent = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + phoneNumber));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to start the call, for example a refused permission, is turned
                    // into an error dialog instead of ending the click handler with an exception.
                    DialogJst.showError(activity, "电话功能被系统禁用，请用户自行到设置->应用权限->示例应用 去开启！", 3);
                }
            }
        });
        builder.setNegativeButton("取消",
             new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }


         });
            Dialog dialog = builder.create();
            dialog.show();
    }

    /**
     * 将url加上http:// 前缀.
     * 已有http://或https://前缀时不处理。
     * @parameter url
     */
    public static String urlPlusHttp(String url) {

        String ret = "";
        if (StringUtil.isEmpty(url)) {
            ret = "";
        } else {

            ret = url;
            if (ret.toUpperCase().indexOf("HTTP://") < 0
                    && ret.toUpperCase().indexOf("HTTPS://") < 0) {
                ret = "http://" + ret;
            }

        }
        return ret;
    }

    /**
     * 將url裡的http://字符去除.
     */
    public static String urlClearHttp(String url) {

        String ret = "";
        if (StringUtil.isEmpty(url)) {
            ret = "";
        } else {
            String tempUrl = url.toUpperCase();
            ret = url;
            if (tempUrl.startsWith("HTTP://")) {
                ret = ret.replaceFirst("(?i)^http://", "");
            } else if (tempUrl.startsWith("HTTPS://")) {
                ret = ret.replaceFirst("(?i)^https://", "");
            }

        }
        return ret;
    }

    /**
     * 判断url是否为允许访问的地址.
     */
    public static boolean urlIsSafe(String url) {
        boolean ret =  false;
        if (!StringUtil.isEmpty(url)) {
            String tempUrl = url.toUpperCase();
            if (tempUrl.indexOf("HTTP://") >= 0
                    || tempUrl.indexOf("HTTPS://") >= 0) {
                // Prefixes are written in upper case because they are compared against the
                // upper-cased copy of the URL.
                if (startsWithHost(tempUrl, "HTTP://WWW.SAMPLE-HOST.EXAMPLE") ||
                        startsWithHost(tempUrl, "HTTPS://WWW.PGYER.COM") ||
                        startsWithHost(tempUrl, "HTTP://WWW.PGYER.COM") ||
                        startsWithHost(tempUrl, "HTTP://APP.PGYER.COM") ) {
                    ret= true;
                } else {

                    // 同时允许https形式的根地址
                    String tempurlRoot = MapiConfig.URL_ROOT.
                            replace("http:","https:");

                    if (startsWithHost(tempUrl, MapiConfig.URL_ROOT.toUpperCase()) ||
                            startsWithHost(tempUrl, tempurlRoot.toUpperCase())
                            ) {
                        ret= true;
                    }
                }
            } else {
                // Text with no http or https is allowed only if it parses with no scheme at all,
                // e.g. "/page" is accepted and "tel:123" is rejected.
                ret = Uri.parse(url).getScheme() == null;
            }
        }
        return ret;
    }

    /**
     * Requires the URL to begin with prefix and to have the host end right there, so a longer host
     * that merely starts with the same letters does not pass.
     */
    private static boolean startsWithHost(String url, String prefix) {
        if (!url.startsWith(prefix)) {
            return false;
        }
        if (url.length() == prefix.length() || prefix.endsWith("/")) {
            return true;
        }
        char next = url.charAt(prefix.length());
        return next == '/' || next == ':' || next == '?' || next == '#';
    }

}
