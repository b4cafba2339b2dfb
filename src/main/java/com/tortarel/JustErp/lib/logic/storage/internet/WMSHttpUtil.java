/*
 * Wraps JustRequestUtil.post so each server reply reaches a Handler as an AjaxInfo in a Message.
 * postString, postObject and postObjectArray pick how the reply body is parsed and always show the
 * loading dialog; the public postDo overload lets callers skip it. On success the raw body goes
 * into SrcReturnValue and the parsed form into Obj. On failure the error code and message are
 * copied instead. getPrintUtil separately builds a PrintUtil from the PrinterSetting JSON in
 * AppConfig.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;
import java.util.Set;

public class WMSHttpUtil {

    public static final int HTTP_STATUS_SUCCESS = 0;// 操作成功,但不一定是成功成功
    public static final int HTTP_STATUS_ERROR = 1;// 操作异常,网络异常,读取失败
    public static final int HTTP_STATUS_SERVER_ERROR = 2;// 服务器内部异常
    public static final int HTTP_STATUS_PRASE_ERROR = 3;// 解析返回值异常
    /**
     * These return-type codes select the parse branch in onSuccess.
     */
    public static final int HTTP_RETYPE_STATUS_STRING = 0;// 返回类型是字符串
    public static final int HTTP_RETYPE_STATUS_OBJECT = 1;// 返回类型单个对象
    public static final int HTTP_RETYPE_STATUS_OBJECTARRAY = 2;// 返回类型是数组

    public static void postString(String nextUrl, String method, List<Object> dataList, Activity mBaseActivity, Handler delHandle) {
        postDo(nextUrl, method, dataList, mBaseActivity, HTTP_RETYPE_STATUS_STRING, delHandle);
    }

    public static void postObject(String nextUrl, String method, List<Object> dataList, Activity mBaseActivity, Handler delHandle) {
        postDo(nextUrl, method, dataList, mBaseActivity, HTTP_RETYPE_STATUS_OBJECT, delHandle);
    }

    public static void postObjectArray(String nextUrl, String method, List<Object> dataList, Activity mBaseActivity, Handler delHandle) {
        postDo(nextUrl, method, dataList, mBaseActivity, HTTP_RETYPE_STATUS_OBJECTARRAY, delHandle);
    }

    private static void postDo(String nextUrl, String method, List<Object> dataList, Activity mBaseActivity, int iReType, Handler delHandle) {
        postDo(nextUrl, method, dataList, mBaseActivity, iReType, delHandle, true);
    }


    public static PrintUtil getPrintUtil()
    {
        PrintUtil pUtil = new PrintUtil();

        String jsonValue = AppConfig.getMapVal("PrinterSetting");
        // PrinterSetting is a JSON object whose keys each map to a settings object, and every pair
        // is registered through AddPrintInfo. An empty setting yields a PrintUtil with nothing
        // added.
        if(! StringUtil.isEmpty(jsonValue)){
            JSONObject sysObj = JSONObject.parseObject(jsonValue);
            Set<String> keySet = sysObj.keySet();
            for (String key : keySet) {
                JSONObject keyObj = sysObj.getJSONObject(key);
                pUtil.AddPrintInfo(key, keyObj);
            }
        }
        return pUtil;
    }

    public static void postDo(String nextUrl, String method, List<Object> dataList, Activity mBaseActivity, int iReType,
                              final Handler delHandle, boolean isShowLoading) {
        if (isShowLoading) {
            DialogJst.startLoading(mBaseActivity);
        }
        JustRequestUtil.post(mBaseActivity, nextUrl, method, dataList, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj) {

                String returnValue = obj.toString();
                // The raw body is logged. A null result is stored as an empty string, so
                // SrcReturnValue is never null.
                if (returnValue != null) {
                    DebugLog.e(returnValue);
                } else {
                    returnValue = "";
                    DebugLog.e("返回数据是null");
                }
                Message message = new Message();
                AjaxInfo ajax = new AjaxInfo();
                ajax.IsSuccess = true;
                ajax.SrcReturnValue = returnValue;

                // STRING keeps the text as-is, and OBJECTARRAY always parses a JSON array. Any
                // other code falls into the content-sniffing branch below.
                if (iReType == HTTP_RETYPE_STATUS_STRING) {
                    ajax.Obj = returnValue;
                } else if (iReType == HTTP_RETYPE_STATUS_OBJECTARRAY) {
                    ajax.Obj = JSONObject.parseArray(returnValue);
                } else {
                    try {

                        // An empty body gives null. A body starting with '{' gives a JSONObject
                        // and one starting with '[' gives a JSONArray. Anything else stays a
                        // String, and a parse error also falls back to the raw text, e.g. "{bad"
                        // leaves Obj = "{bad".
                        if (StringUtil.isEmpty(returnValue)) {
                            ajax.Obj = null;
                        } else if (returnValue.startsWith("{")) {
                            ajax.Obj = JSONObject.parseObject(returnValue);
                        } else if (returnValue.startsWith("[")) {
                            ajax.Obj = JSONArray.parseArray(returnValue);
                        } else {
                            ajax.Obj = returnValue;
                        }
                    } catch (Exception e) {
                        ajax.Obj = returnValue;
                        e.printStackTrace();
                    }
                }
                message.obj = ajax;
                // message.what stays 0 in both callbacks, so the handler tells the outcomes apart
                // only by ajax.IsSuccess.
                delHandle.sendMessage(message);
            }

            @Override
            public void onFailure(int code, String msg) {
                Message message = new Message();
                AjaxInfo ajax = new AjaxInfo();
                ajax.IsSuccess = false;
                // The numeric code is stored as a string, so 500 becomes "500".
                ajax.ErrorCode = code + "";
                ajax.ErrorMsg = msg;
                message.obj = ajax;
                delHandle.sendMessage(message);

            }
        });
    }
}
