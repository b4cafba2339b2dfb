/*
 * Static entry points for screen requests. Each one tags the callback with the method name, shows
 * the shared loading dialog unless the callback forbids it, and attaches an inner callback that
 * hides that dialog and logs failures when the request ends. The three short post overloads all
 * lead to the six-argument one, which sends through OkNetCore. postMX sends through MxOkNetCore.
 */
package com.tortarel.mobile.stalls.base;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.utils.okhttp.MxOkNetCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JustRequestUtil {


    public static void post(final Activity mContext, final String afterUrl, final String method, RequestCallBack callBack) {
        // A request with no data sends an empty list.
        post(mContext, afterUrl, method, new ArrayList(), callBack);

    }

    public static void post(final Activity mContext, final String afterUrl, final String method, List dataList,RequestCallBack callBack) {
        post(mContext, afterUrl, method, dataList, true, callBack);
    }

    /**
     * The map is turned into one JSON string, which becomes the only element of the data list.
     */
    public static void post(final Activity mContext, final String afterUrl, final String method, HashMap map,RequestCallBack callBack) {
        List<Object> ls = new ArrayList<>();
        String json = JSON.toJSON(map).toString();
        ls.add(json);
        post(mContext, afterUrl, method, ls, true, callBack);

    }

    public static void post(final Activity mContext, final String afterUrl, final String method, List<Object> dataList, boolean showDialog, final RequestCallBack callBack) {
        // A null activity means nothing is sent and the callback is never called.
        if(mContext!=null){
            if(callBack!=null){
                callBack.laoction=""+method;
            }
            // Read once and captured, so the inner callback stops the loading dialog only if this
            // call started it.
            final   boolean forBid=   callBack.forbidLoadingProgress;
            if(!forBid){
                DialogJst.startLoading(mContext);
            }


            OkNetCore.newInstance().post(mContext, afterUrl, method, dataList, callBack);
            callBack.setInnerRequestCallBack(new RequestCallBack(){
                @Override
                public void onSuccess(Object s) {
                    if(!forBid) {
                        DialogJst.stopLoading();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if(!forBid) {
                        DialogJst.stopLoading();
                    }
                    // The failure is logged. Showing the message is left to showDialog or the
                    // caller's callback.
                    Log.e("requestFailure", msg);
                }

                @Override
                public boolean showDialog(String msg) {
                    super.showDialog(msg);
                    // The message is also shown as a message dialog on the calling activity.
                    DialogJst.sendShowMessage(mContext, msg, null);
                    return false;
                }
            });

        }

    }

    /**
     * 米选消息接口：map 以 JSON 发往 URL_ROOT_MX + afterUrl（method 不发送），加载框与 post 相同。
     */
    public static void postMX(final Activity mContext, final String afterUrl, final String method, Map<String, String> map, final RequestCallBack callBack) {
        // Returns before any dialog is shown, so a missing activity or callback cannot leave the
        // loading dialog open.
        if (mContext == null || callBack == null) {
            return;
        }
        // "" + method turns a null method into the text "null".
        callBack.laoction = "" + method;
        final boolean forBid = callBack.forbidLoadingProgress;
        if (!forBid) {
            DialogJst.startLoading(mContext);
        }
        // The inner callback is attached before the request starts.
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object s) {
                if (!forBid) {
                    DialogJst.stopLoading();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!forBid) {
                    DialogJst.stopLoading();
                }
                Log.e("requestFailure", msg);
            }
        });
        // map may be null; MxKuanMsgListActivity sends null and puts its parameters in afterUrl.
        MxOkNetCore.newInstance().post(mContext, afterUrl, method, map, callBack);
    }

}
