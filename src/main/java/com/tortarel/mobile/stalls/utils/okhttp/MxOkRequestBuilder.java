/*
 * Turns a relative path and a string map into an OkHttp POST whose body is the map encoded as
 * JSON. The full URL is MapiConfig.URL_ROOT_MX followed by the path. Null values become empty
 * strings first, so every key appears in the JSON.
 */
package com.tortarel.mobile.stalls.utils.okhttp;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 功能：这里构造okhttp请求体
 */
public class MxOkRequestBuilder {
    private JustSP mSp;
    private String afterUrl;
    private String method;
    private Map<String, String> map;

    public MxOkRequestBuilder(JustSP mSp, String afterUrl, String method, Map<String, String> map) {
        this.mSp = mSp;
        this.afterUrl = afterUrl;
        this.method = method;
        this.map = map;
    }

    public Request getOkRequest() {
        String requestUrl = getUrl(afterUrl);
        HashMap<String, String> parameterMap = dataList2Map(method, map);
        // Backslashes are removed only in the logged text, to make escaped JSON readable; the
        // request still uses the map unchanged.
        Log.e("JustRequestUtil", "requestUrl=" + requestUrl + "      parameterMap=" + parameterMap.toString().replace("\\", ""));
        return buildOkRequest(requestUrl, parameterMap);
    }

    /***
     * map处理，保证map中, 无null的value
     */
    private HashMap<String, String> dataList2Map(String method, Map<String, String> map) {
        // Copies into a new map, so the caller's map is never modified. A null map gives an empty
        // body, "{}".
        HashMap<String, String> body = new HashMap<String, String>();
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                value = value == null ? "" : value;
                body.put(key, value);
            }
        }
        return body;
    }

    /***
     * 拼接根地址与接口地址
     */
    public String getUrl(String afterUrl) {
        String headUrl = MapiConfig.URL_ROOT_MX;
        return headUrl + afterUrl;
    }

    /**
     * 构造Okhttp请求体
     */
    private Request buildOkRequest(String url, HashMap<String, String> body) {
        // Serialised with fastjson and sent as application/json. For example, {a=null, b=2} is
        // sent as {"a":"","b":"2"}.
        String json = JSONObject.toJSONString(body == null ? new HashMap<String, String>() : body);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        return request;
    }
}
