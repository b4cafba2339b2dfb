package com.tortarel.JustErp.lib.logic.storage;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JustRequestUtil2 {


    public static void post(final Activity mContext, final String afterUrl, final String method, RequestCallBack callBack) {
        post(mContext, afterUrl, method, new ArrayList(), callBack);

    }

    public static void post(final Activity mContext, final String afterUrl, final String method, List<Object> dataList,RequestCallBack callBack) {
        post(mContext, afterUrl, method, dataList, true, callBack);
    }

    public static void post(final Activity mContext, final String afterUrl, final String method, HashMap map,RequestCallBack callBack) {
        List<Object> ls = new ArrayList<>();
        String json = JSON.toJSON(map).toString();
        ls.add(json);
        post(mContext, afterUrl, method, ls, true, callBack);

    }

    public static void post(final Activity mContext, final String afterUrl, final String method, List<Object> dataList, boolean showDialog, final RequestCallBack callBack) {
        if(mContext!=null){
            if(callBack!=null){
                callBack.laoction=""+method;
            }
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
                    Log.e("requestFailure", msg);
                }

                @Override
                public boolean showDialog(String msg) {
                    super.showDialog(msg);
                    DialogJst.sendShowMessage(mContext, msg, null);
                    return false;
                }
            });

        }

    }

}
