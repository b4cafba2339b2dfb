/*
 * Moves cookie data between HTTP responses, the CookieDomain table, shared preferences and
 * AppConfig. get rebuilds a CookieStore for a target host from every stored CookieDomain row.
 * ResponseInfo2String flattens Set-Cookie headers into one string. Cookie2SP, Cookie2Reg and
 * getVal take single values out of such a string through filterValue.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtil {

    public static CookieStore get(Context context, String nowurl) {
        nowurl = nowurl.toLowerCase();
        nowurl = nowurl.replace("http://", "");
        nowurl = nowurl.replace("https://", "");
        nowurl = nowurl.replaceAll("/", "");

        CookieStore mycookieStore = new BasicCookieStore();
        DbUtils db = DbUtils.create(context);
        try {
            List<CookieDomain> cookie = db.findAll(CookieDomain.class);
            if (cookie != null) {

                // Every stored row is used whatever site it came from. Each value is split on ";",
                // and pieces named domain, expires or path are skipped as attributes.
                for (CookieDomain cookieModel : cookie) {
                        String[] cks = cookieModel.getValue().split(";");
                        for (String cki : cks) {

                            if (cki.indexOf("=") >= 0) {
                                // Only the text between the first and second "=" becomes the
                                // value, e.g. "a=b=c" gives cookie a with value b.
                                String[] cka = cki.split("=");
                                if (cka.length >= 2 && !cka[0].equals("domain") && !cka[0].equals("expires") && !cka[0].equals("path")) {
                                    BasicClientCookie cookie2 = new BasicClientCookie(cka[0], cka[1]);
                                    cookie2.setDomain(nowurl);
                                    mycookieStore.addCookie(cookie2);
                                }
                            }
                        }
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mycookieStore;
    }


    /**
     * Header values are concatenated in header order, each followed by ";". Returns
     * "" when there are no Set-Cookie headers.
     */
    public static String ResponseInfo2String(ResponseInfo<String> responseInfo) {
        String cks = "";
        Header[] colist = responseInfo.getHeaders("Set-Cookie");

        for (Header cookieContent : colist) {
            cks += cookieContent.getValue() + ";";
        }
        return cks;
    }

    /**
     * Saves login info only when the cookie holds a non-empty u_cid, which is checked but not
     * itself saved. co_name and u_name are URL-decoded before saving. The login flag is set before
     * the user fields are written.
     */
    public static void Cookie2SP(String cookie, JustSP mSP) {
        if (cookie == null || cookie.isEmpty()) {
            return;
        }

        String cid = filterValue(cookie, "u_cid");
        if (cid.isEmpty()) {
            return;
        }

        String lid = filterValue(cookie, "u_lid");
        String uid = filterValue(cookie, "u_id");

        String co_name = filterValue(cookie, "u_co_name");
        co_name = CookieUtil.urlDeocde(co_name);
        String u_name = filterValue(cookie, "u_name");
        u_name = CookieUtil.urlDeocde(u_name);
        mSP.updateLoginFlag();
        mSP.updateUserInfo(lid, uid, co_name, u_name);
    }


    /**
     * Parses the Banding_Supplier value as a JSON object and copies type, coid, name and phone
     * into static AppConfig fields. If the value is missing or cannot be parsed, the fields keep
     * their previous values.
     */
    public static void Cookie2Reg(String cookie) {
        if (cookie == null || cookie.isEmpty()) {
            return;
        }
        String val = filterValue(cookie, "Banding_Supplier");
        if (val == null || val.isEmpty()) {
            return;
        }
        try {
            JSONObject bmiJson = JSONObject.parseObject(val);
            AppConfig.r_type = bmiJson.getString("type");
            AppConfig.r_coid = bmiJson.getString("coid");
            AppConfig.r_name = bmiJson.getString("name");
            AppConfig.r_phone = bmiJson.getString("phone");
        } catch (Exception ex) {

        }
    }

    public static String getVal(String cookie, String findItem) {
        if (cookie == null || cookie.isEmpty()) {
            return "";
        }
        String val = filterValue(cookie, findItem);
        return val;

    }

    /**
     * Returns the trimmed value of the first pair whose trimmed name equals findStr. Pairs that do
     * not split into exactly two parts on "=" are skipped, e.g. "x=1=2". The contains check
     * returns "" early when findStr appears nowhere in the cookie.
     */
    private static String filterValue(String cookie, String findStr) {

        String[] cook = cookie.split(";");
        if (cook.length == 0) {
            return "";
        }


        if (!cookie.contains(findStr)) {
            return "";
        }

        for (String liScript : cook) {
            String[] singleArray = liScript.split("=");
            if (singleArray.length != 2) {
                continue;
            }
            if (singleArray[0].trim().equals(findStr)) {
                return singleArray[1].trim();
            }
        }

        return "";
    }

    /**
     * Decodes as UTF-8, so "+" becomes a space and percent escapes become characters. If the
     * encoding is unsupported, the input is returned unchanged.
     */
    public static String urlDeocde(String val) {
        try {
            val = URLDecoder.decode(val, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return val;
    }


}
