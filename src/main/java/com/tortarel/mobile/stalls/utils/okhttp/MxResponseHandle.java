/*
 * Turns an OkHttp reply into a success or failure call on RequestCallBack, posting each call to
 * the main thread through the given Handler. handleResponse reads the body, rejects non-2xx
 * replies and one plain-text denial, and parses the rest into MxCallResponse. On success it
 * converts the data string into the entity type named by the callback's generic superclass. Every
 * failure path ends in callBackFailure with code 0 and a text message.
 */
package com.tortarel.mobile.stalls.utils.okhttp;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 数据返回处理类
 */
public class MxResponseHandle {
    private Handler handler;
    private RequestCallBack callBack;
    private boolean isAllowReturnValue;

    public MxResponseHandle(Handler handler, RequestCallBack callBack, boolean isAllowReturnValue) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;

    }

    /**
     * Runs on OkHttp's worker thread. body().string() can be read only once, so the text is kept
     * in responseStr. Any exception, including JSON parse errors and a failed Class cast in
     * getRecursiveTypeClass, is caught below and reported as "服务器数据异常" plus the exception message.
     */
    public void handleResponse(Response response) {
        try {
            String responseStr = response.body().string();
            System.out.println("=====================================================================================================================");
            System.out.println(responseStr.replace("\\", ""));
            System.out.println("==========================================================================================================================================================================");

            if (!response.isSuccessful()) {
                responseStr = responseStr.trim();
                MyLog.e("responseStr", responseStr);
                //这里处理服务器请求错误
                callBackFailure("请求失败，接口服务出现异常");
            } else {

                responseStr = responseStr.trim();
                // A reply that starts with this text is plain text, not JSON, so it goes to the
                // caller word for word and is not parsed.
                if (responseStr.startsWith("您没有访问")) {
                    callBackFailure(responseStr);
                    return;
                }

                MxCallResponse result = JSONObject.parseObject(responseStr, MxCallResponse.class);
                if (result == null) {
                    //这里说明服务器解析异常，也可能服务器根本没有数据返回
                    callBackFailure("服务器请求异常");
                    return;
                }
                // A successful reply with null or empty data is still a success and delivers "",
                // so callers never receive null here.
                if (result.success) {
                    //这里说明获取到数据了，若没有数据则返回空字符串
                    if (result.data == null || StringUtil.isEmpty(result.data)) {
                        callBackSuccess("");
                    } else {
                        handleSuccessData(result.data);
                    }
                    return;
                } else {
                    //这里是服务器请求错误
                    handleFailData(result);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            callBackFailure("服务器数据异常:" + (e == null ? "" : e.getMessage()));
        }

    }

    /**
     * The target type comes from the callback object's generic superclass. If no type argument is
     * found, the raw JSON string is delivered unchanged.
     */
    private void handleSuccessData(String result) {
        Type type = callBack.getClass().getGenericSuperclass();
        Class entityClass = getRecursiveTypeClass(type);
        if (entityClass == null) {
            callBackSuccess(result);
        } else {
            StringUtil.JSON_TYPE json_type = StringUtil.getJsonType(result);
            // A JSON object is parsed into one entity and an array into a list of entities.
            // JSON_TYPE_ERROR passes the raw string through.
            switch (json_type) {
                case JSON_TYPE_NULL:
                    callBackSuccess("");
                    break;
                case JSON_TYPE_OBJECT:
                    callBackSuccess(JSONObject.parseObject(result, entityClass));
                    break;
                case JSON_TYPE_ARRAY:
                    callBackSuccess(JSONObject.parseArray(result, entityClass));
                    break;
                case JSON_TYPE_ERROR:
                    callBackSuccess(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the server's message when it has one, else a fixed fallback, so the caller never gets
     * an empty text.
     */
    private void handleFailData(MxCallResponse result) {
        String message = result.message;

        if (StringUtil.isEmpty(message)) {
            message = result.message;
        }

        if (StringUtil.isEmpty(message)) {
            message = "服务器开了个小差";
        }
        callBackFailure(message);
    }

    /**
     * 获取泛型实体类（递归）
     */
    private Class getRecursiveTypeClass(Type type) {
        // Follows only the first type argument at each level. For a supertype parameterised as
        // List<Item>, the List is unwrapped to Item; for Map<String, Item>, the result is String.
        // A type variable or wildcard in that slot fails the Class cast.
        Class entityClass = null;
        if (type instanceof ParameterizedType) {
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            Type temp = typeArguments[0];
            if (temp instanceof ParameterizedType) {
                entityClass = getRecursiveTypeClass(temp);
            } else {
                entityClass = (Class) typeArguments[0];
            }
        }
        return entityClass;


    }

    private void callBackShowDialog(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null) {
                        boolean shown = callBack.showDialog(msg);
                        if (!shown) {
                            callBack.getInnerRequestCallBack().showDialog(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The inner callback, if present, is told first, then the outer one. If either throws, a
     * failure with "数据解析异常" is posted, so a caller can see onSuccess followed by onFailure.
     */
    private void callBackSuccess(final Object object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null) {
                        callBack.getInnerRequestCallBack().onSuccess(object);
                    }
                    callBack.onSuccess(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackFailure("数据解析异常:" + (e == null ? "" : e.getMessage()));
                }

            }
        });
    }

    /**
     * Same order as callBackSuccess. Exceptions from the listeners are swallowed and never reach
     * the Looper.
     */
    private void callBackFailure(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null) {
                        callBack.getInnerRequestCallBack().onFailure(0, msg);
                    }
                    callBack.onFailure(0, msg);
                } catch (Exception e) {
                }
            }
        });
    }
}
