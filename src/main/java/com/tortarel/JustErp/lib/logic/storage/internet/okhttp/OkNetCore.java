/*
 * Sends form-encoded POST requests through one shared OkHttp client and delivers their outcomes on
 * the Android main thread. post strips an optional "#isAllowReturnValue=true" suffix from the
 * path, has OkRequestBuilder build the request, then enqueues it. RequestCall receives the
 * asynchronous result: network failures are posted straight to the main-looper Handler, and
 * responses are handed to a new ResponseHandle, which does its own posting. The client and handler
 * belong to the lazily created singleton, so every request shares them.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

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
 * 请求网络
 */
public class OkNetCore {
	private OkHttpClient client = initClient();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * volatile is required by the double-checked locking below, so another thread never sees a
	 * reference to a half-built instance.
	 */
	private static volatile OkNetCore netCore = null;

	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both saw null from each creating one.
	 */
	public static OkNetCore newInstance() {
		if (netCore == null) {
			synchronized (OkNetCore.class) {
				if (netCore == null) {
					netCore = new OkNetCore();
				}
			}
		}
		return netCore;
	}

	private OkNetCore() {
	}

	private OkHttpClient initClient() {
		OkHttpClient okClient = new OkHttpClient();
		return okClient;
	}

	public OkHttpClient getClient() {
		if (client == null)
			newInstance();
		return client;
	}

	/**
	 * mContext is used only to open the shared preferences; callBack receives the result later on
	 * the main thread.
	 */
	public void post(Activity mContext, String afterUrl, String method,
					 List<Object> dataList, RequestCallBack callBack) {
		JustSP mSp = new JustSP(mContext);
		String pix = "#isAllowReturnValue=true";
		boolean isAllowReturnValue = false;
		// indexOf > 0 means a marker at position 0 is not detected.
		if (afterUrl.indexOf(pix) > 0) {// 是否允许使用ReturnValue取值,默认不允许
			// A fixed number of characters is cut from the end, so the marker must be the last
			// thing in the path, e.g. "/a.aspx#isAllowReturnValue=true" becomes "/a.aspx".
			afterUrl = afterUrl.substring(0, afterUrl.length() - pix.length());// 去掉链接末尾的标记
			isAllowReturnValue = true;
		}

		OkRequestBuilder okRequestBuilder = new OkRequestBuilder(mSp, afterUrl,
				method, dataList);
		// The full URL, with the root prepended, is checked, so the scheme test sees the real
		// prefix.
		judgeAddHttps(okRequestBuilder.getUrl(afterUrl));
		// enqueue returns at once; the Callback runs on an OkHttp background thread.
		getClient().newCall(okRequestBuilder.getOkRequest()).enqueue(
				new RequestCall(callBack, isAllowReturnValue));
	}

	private void judgeAddHttps(String requestUrl) {
		if (requestUrl.startsWith("https")) {// https需要证书
			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, new TrustManager[] { new MyTrustManager() },
						new SecureRandom());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 请求结果回调，切回主线程处理 **/
	class RequestCall implements Callback {
		private RequestCallBack callBack;
		private boolean isAllowReturnValue;

		RequestCall(RequestCallBack callBack, boolean isAllowReturnValue) {
			this.callBack = callBack;
			this.isAllowReturnValue = isAllowReturnValue;
		}

		@Override
		public void onFailure(final Call call, final IOException e) {
			// Posting to the main-looper handler lets the callbacks touch the UI.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The inner callback is notified first with a fixed text, then the caller
						// with the IOException message appended; the code is always 0.
						if (callBack.getInnerRequestCallBack() != null) {
							callBack.getInnerRequestCallBack().onFailure(0,
									"服务器请求失败");
						}
						callBack.onFailure(0, "服务器请求失败" + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onResponse(final Call call, final Response response)
				throws IOException {
			// A new ResponseHandle per response keeps no state between calls.
			ResponseHandle responseHandle = new ResponseHandle(handler,
					callBack, isAllowReturnValue);
			responseHandle.handleResponse(response);
		}
	}

	/** 使用系统默认证书校验的TrustManager **/
	public static class MyTrustManager implements X509TrustManager {
		/**
		 * Resolved once per instance; construction throws IllegalStateException if the platform
		 * offers no X509TrustManager.
		 */
		private final X509TrustManager defaultTrustManager = platformTrustManager();

		private static X509TrustManager platformTrustManager() {
			try {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system's default trusted certificates.
				tmf.init((KeyStore) null);
				// The first X509TrustManager the factory returns is used.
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
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}

	}

	public static class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to the platform's default hostname check.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	}

}
