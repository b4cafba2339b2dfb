/*
 * Sends JSON POST requests through one shared OkHttpClient and routes each reply back to the UI
 * thread. post strips an optional return-value marker from the path, has MxOkRequestBuilder build
 * the request, and enqueues it; OkHttp then calls RequestCall on a background thread. Network
 * failures are posted straight to the main-looper Handler, while HTTP replies go to
 * MxResponseHandle, which parses them and posts its results through the same Handler. The client
 * and the Handler are created once, in the private constructor, and every call shares them.
 */
package com.tortarel.mobile.stalls.utils.okhttp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 *okhttp核心
 */
public class MxOkNetCore {
    private OkHttpClient client;
    /**
     * Volatile so that the double-checked lock in newInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile MxOkNetCore netCore;
    /**
     * Bound to the main Looper, so every callback is posted through it and listeners can touch
     * views.
     */
    private Handler handler;

    /**
     * Lazy singleton. The first null check skips the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each building an instance.
     */
    public static MxOkNetCore newInstance() {
        if (netCore == null) {
            synchronized (MxOkNetCore.class) {
                if (netCore == null) {
                    netCore = new MxOkNetCore();
                }
            }
        }
        return netCore;
    }

    private MxOkNetCore() {
        client = initClient();
        handler = new Handler(Looper.getMainLooper());
    }

    private OkHttpClient initClient() {

        OkHttpClient okClient = new OkHttpClient();
        return okClient;

    }

    public OkHttpClient getClient() {
        if (client == null) {
            newInstance();
        }
        return client;
    }

    /**
     * Returns as soon as the call is enqueued, and the outcome reaches callBack later on the main
     * thread. The Activity is used only to open JustSP for the request builder.
     */
    public void post(Activity mContext, String afterUrl, String method, Map<String, String> map, RequestCallBack callBack) {
        JustSP mSp = new JustSP(mContext);
        //#isAllowReturnValue=true  标识若是成功，则允许返回数据，否则不允许返回数据
        String pix = "#isAllowReturnValue=true";
        boolean isAllowReturnValue = false;
        // The marker is treated as a suffix: when it is found past position 0, its length is cut
        // from the end. For example, "goods/list#isAllowReturnValue=true" becomes "goods/list"
        // with the flag set. A path that starts with the marker is left as it is.
        if (afterUrl.indexOf(pix) > 0) {
            afterUrl = afterUrl.substring(0, afterUrl.length() - pix.length());
            isAllowReturnValue = true;
        }
        //构造okhttp请求体
        MxOkRequestBuilder okRequestBuilder = new MxOkRequestBuilder(mSp, afterUrl, method, map);
        //判断是否使用https
        judgeAddHttps(okRequestBuilder.getUrl(afterUrl));

        getClient().newCall(okRequestBuilder.getOkRequest())
                .enqueue(new RequestCall(callBack, isAllowReturnValue));
    }

    /**
     * 判断是否使用https
     */
    private void judgeAddHttps(String requestUrl) {
        if (requestUrl.startsWith("https")) {
            SSLContext sc = null;//这里使用系统默认的证书校验

            try {
                sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Hands all three checks to the first X509TrustManager from the platform's default
     * TrustManagerFactory, initialised with a null KeyStore. Certificates are therefore judged
     * against the system trust store.
     */
    public static class MyTrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager = platformTrustManager();

        /**
         * Throws IllegalStateException if the factory fails or offers no X509 manager. Because
         * this runs from a field initialiser, constructing MyTrustManager then fails.
         */
        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Defers to HttpsURLConnection's default verifier.
     */
    public static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }


    /**
     * Inner rather than static because it needs the outer Handler. It holds the callback and the
     * return-value flag for the single request it serves.
     */
    class RequestCall implements Callback {
        private RequestCallBack callBack;
        private boolean isAllowReturnValue;

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
        }

        /**
         * Runs on an OkHttp thread. The inner callback gets a fixed message and the outer one gets
         * the same text plus the IOException message, both with code 0. Exceptions thrown by
         * either listener are swallowed.
         */
        @Override
        public void onFailure(Call call, final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callBack.getInnerRequestCallBack().onFailure(0, "服务器请求失败");
                        callBack.onFailure(0, "服务器请求失败" + e.getMessage());
                    } catch (Exception e2) {
                    }
                }
            });
        }

        /**
         * A new MxResponseHandle is made for each reply. It reads the body on this background
         * thread and posts only the final result to the main thread.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            MxResponseHandle responseHandle = new MxResponseHandle(handler, callBack, isAllowReturnValue);
            responseHandle.handleResponse(response);
        }
    }

}
