/*
 * Sends form-encoded POST requests to the app's API and reports the results through callbacks.
 * post starts a new thread that builds an Apache HttpClient and posts the sorted parameters to
 * MapiConfig.URL_ROOT plus the method name. That thread retries on status 500, reads the body and
 * hands it to a Handler, which parses it as a CallResponse and calls the JsonHrhander's onSuccess
 * or onFailure, then onFinish. Both Handlers are created while post runs, so their callbacks run
 * on the Looper of the thread that called post. POST is a separate fire-and-forget path through
 * xUtils with a cookie store, and it only logs the outcome.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {

    private static String TAG = "HttpUtil";

    /**
     * Returns at once, and delHandle is called later. Each run ends with exactly one message to
     * mHandler, so onFinish is always called. onSuccess or onFailure comes before it only when the
     * body parses as a CallResponse.
     */
    public static void post(FragmentActivity mContetx, final String method, final TreeMap<String, String> param, final JsonHrhander delHandle) {
        Thread downLoadData = new Thread(new Runnable() {
            @SuppressLint("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    delHandle.onFailure("001", "登录失败，接口签名错误");
                }
            };

            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bd = new Bundle();
                    // run sets isErrorStatus for a final status other than 200, for an exception
                    // while executing, and for a failure reading the body. Each of these leads
                    // only to onFinish.
                    boolean isErrorStatus = msg.getData().getBoolean("isErrorStatus");
                    if (!isErrorStatus) {
                        String responseStr = msg.getData().getString("responseStr");
                        CallResponse result = null;
                        try {
                            result = JSONObject.parseObject(responseStr, CallResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result == null) {
                            // An empty or non-JSON body only calls onFinish.
                        } else if (result.IsSuccess) {
                            // msg.obj is the last HttpResponse after any retries. run has already
                            // read its body stream into responseStr.
                            HttpResponse response = (HttpResponse) msg.obj;
                            delHandle.onSuccess(result, response);
                        } else {
                            // A parsed response with IsSuccess false passes the server's Message
                            // under the same code "001" that is used for transport failures.
                            delHandle.onFailure("001", result.Message);
                        }
                        delHandle.onFinish();
                    } else {
                        delHandle.onFinish();
                    }

                }
            };

            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                ApiRequestModel apilog = new ApiRequestModel();
                apilog.setStart_time(AsyncLogUtil.getFullNow(startTime));
                // Plain concatenation, so the method string must supply any separator that
                // URL_ROOT does not end with.
                String postUrl = MapiConfig.URL_ROOT + method;
                apilog.setUrl_method(method);
                apilog.setMethod("POST");
                apilog.setUrl(postUrl);
                // The TreeMap's toString lists the parameters in key order, the same order in
                // which getPostData sends them.
                apilog.setRequest_data(param.toString());
                HttpPost httpPost = new HttpPost(postUrl);
                ArrayList<BasicNameValuePair> postData = getPostData(param);
                // Same rewrite as getUserAgent, but it starts from the system http.agent property
                // instead of the xUtils agent.
                String userAgent = System.getProperty("http.agent").replace("Android", "JustErp Android");
                if (userAgent.indexOf("JustErp Android") < 0) {
                    userAgent = userAgent + "JustErp Android";
                }
                httpPost.addHeader("User-Agent", userAgent);
                HttpClient httpClient = null;
                UrlEncodedFormEntity entity;
                try {
                    // A new client and connection manager are built for each call and shut down at
                    // the end of run. https uses the platform SSL socket factory with the
                    // browser-compatible host name verifier.
                    HttpParams params = new BasicHttpParams();
                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    // ISO-8859-1 is only the default content charset; the form entity below is
                    // explicitly encoded as UTF-8.
                    HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
                    HttpProtocolParams.setUseExpectContinue(params, true);
                    SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                    sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    SchemeRegistry schReg = new SchemeRegistry();
                    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    schReg.register(new Scheme("https", sf, 443));
                    ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);
                    httpClient = new DefaultHttpClient(conManager, params);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    apilog.setSuccess(false);
                    apilog.setEnd_time(AsyncLogUtil.getFullNow(System.currentTimeMillis()));
                    apilog.setResponse_data(e2.toString());
                }
                apilog.setStart_time(AsyncLogUtil.getFullNow(startTime));
                // Only 0 and 2 are used: any exception, or a final status other than 200, sets 2.
                int httpStatus = 0;// 0 为正常
                HttpResponse response = null;
                try {
                    entity = new UrlEncodedFormEntity(postData, "UTF-8");
                    httpPost.setEntity(entity);
                    response = httpClient.execute(httpPost);
                    // 服务器返回500时最多重试两次
                    for (int i = 0; i < 2; i++) {
                        // The entity of a 500 reply is consumed before re-executing, which
                        // releases its connection to the manager. Example: replies 500, 500, 200
                        // mean three requests, and the 200 is used. Three 500 replies leave the
                        // last 500 in response.
                        String status = String.valueOf(response.getStatusLine().getStatusCode());
                        if (status.equals("500")) {
                            if (response.getEntity() != null) {
                                response.getEntity().consumeContent();
                            }
                            response = httpClient.execute(httpPost);
                        }
                        else break;
                    }

                    // Any final status except 200, including other 2xx codes, counts as an error,
                    // and the request is aborted.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        httpStatus = 2;
                        httpPost.abort();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    httpStatus = 2;
                    apilog.setResponse_data(e1.toString());
                    handler.sendEmptyMessage(0);
                }
                apilog.setSuccess(httpStatus == 0);
                apilog.setEnd_time(AsyncLogUtil.getFullNow(System.currentTimeMillis()));
                Message msg = new Message();
                Bundle bd = new Bundle();
                msg.obj = response;
                if (httpStatus == 0) {
                    try {
                        // readLine drops line breaks, so a multi-line body is joined without
                        // separators. The reader decodes with the platform default charset.
                        InputStream inputStream = response.getEntity().getContent();
                        StringBuffer buff = new StringBuffer();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String temp;
                        while ((temp = reader.readLine()) != null) {
                            buff.append(temp);
                        }
                        String responseStr = buff.toString();
                        System.out.println(responseStr);
                        apilog.setResponse_data(responseStr);
                        bd.putBoolean("isErrorStatus", false);
                        bd.putString("responseStr", responseStr);
                        msg.setData(bd);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bd.putBoolean("isErrorStatus", true);
                        msg.setData(bd);
                        apilog.setResponse_data(e.toString());
                        mHandler.sendMessage(msg);
                    }
                } else {
                    bd.putBoolean("isErrorStatus", true);
                    msg.setData(bd);
                    mHandler.sendMessage(msg);
                    apilog.setSuccess(false);
                    apilog.setResponse_data("状态码：httpStatus" + httpStatus + "异常原因：" + "http error");
                }
                // Shuts down the per-call manager after the message has been posted. The Handler
                // gets the body as a string that was read before this point.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

        });
        downLoadData.start();

    }

    /**
     * Converts the map to form fields in the TreeMap's ascending key order. A null map gives an
     * empty list, so the form body is sent empty.
     */
    private static ArrayList<BasicNameValuePair> getPostData(TreeMap<String, String> param) {
        ArrayList<BasicNameValuePair> postData = new ArrayList<>();
        if (param != null) {
            for (Map.Entry<String, String> m : param.entrySet()) {
                System.out.println(m.getKey());
                postData.add(new BasicNameValuePair(m.getKey(), m.getValue()));
            }
        }
        return postData;
    }

    /**
     * <p>
     * 功能描述：请求接口带cookie
     * </p>
     *
     * @param context
     * @param url     请求地址
     * @param cookie  cookie
     */
    public static void POST(Context context, String url, CookieStore cookie) {
        // Delegates with an empty parameter set.
        POST(context, url, new RequestParams(), cookie);
    }

    /**
     * <p>
     * 功能描述：请求接口带cookie
     * </p>
     *
     * @param context
     * @param url     请求地址
     * @param params  请求参数
     * @param cookie  cookie
     */
    public static void POST(Context context, String url, RequestParams params, CookieStore cookie) {
        // cookie is dereferenced for logging, so a null store throws before anything is sent.
        DebugLog.i("cookie=" + cookie.toString());
        HttpUtils http = new HttpUtils(getUserAgent());
        http.configCookieStore(cookie);
        // Configured after the passed-in store, using the one CookieUtil returns for
        // MapiConfig.URL_ROOT.
        http.configCookieStore(CookieUtil.get(context, MapiConfig.URL_ROOT));
        // Asynchronous. Both outcomes are only written to DebugLog, and nothing is returned to the
        // caller.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DebugLog.i("result=" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DebugLog.i("error=" + msg);
            }
        });
    }

    /**
     * <p>
     * 功能描述：获取useragent
     * </p>
     *
     * @return
     */
    public static String getUserAgent() {
        // Each "Android" becomes "JustErp Android". An agent without that word gets "JustErp
        // Android" appended with no separating space.
        String userAgent = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        if (userAgent.indexOf("JustErp Android") < 0) {
            userAgent = userAgent + "JustErp Android";
        }
        return userAgent;
    }
}
