/* Stand-in for the xUtils 2 HttpUtils (the library is not served by any registry): sends the request with
 * java.net.HttpURLConnection on a background thread (User-Agent, the configured cookie store's cookies, form body)
 * and calls the RequestCallBack back on the main looper; Set-Cookie answers go into the cookie store.
 * Status < 300 is a success with the body as a String result. Only the members the app calls. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;

    private final String userAgent;
    private CookieStore cookieStore = new BasicCookieStore();
    private long currentHttpCacheExpiry;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils(String userAgent) {
        this.userAgent = userAgent;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /** 本替身不缓存响应，只记下该值 */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentHttpCacheExpiry = currRequestExpiry;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
     * request, so a request started here cannot be stopped.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        final CookieStore store = cookieStore;
        mainHandler.post(callBack::onStart);
        // Each call starts its own thread, unlike xUtils, which runs requests on a shared thread
        // pool.
        new Thread(() -> {
            try {
                execute(method, url, params, store, callBack);
            } catch (Throwable e) {
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callBack.onFailure(new HttpException(e), msg));
            }
        }, "HttpUtils").start();
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params, CookieStore store,
                             final RequestCallBack<T> callBack) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestMethod(method.name());
        if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
        if (store != null) {
            StringBuilder ck = new StringBuilder();
            for (Cookie c : store.getCookies()) {
                if (c.isExpired(new Date())) continue;
                ck.append(ck.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
            }
            if (ck.length() > 0) conn.setRequestProperty("Cookie", ck.toString());
        }
        if (params != null && (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT)) {
            StringBuilder body = new StringBuilder();
            for (String[] p : params.getBodyParams()) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(p[0], "UTF-8"))
                        .append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
        }
        final int code = conn.getResponseCode();
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() == null) continue;
            for (String v : e.getValue()) {
                headers.add(new BasicHeader(e.getKey(), v));
                if (store != null && e.getKey().equalsIgnoreCase("Set-Cookie")) storeCookie(store, conn.getURL(), v);
            }
        }
        if (code >= 300) {
            final String reason = conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code;
            conn.disconnect();
            mainHandler.post(() -> callBack.onFailure(new HttpException(code, reason), reason));
            return;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        in.close();
        String charset = "UTF-8";
        String type = conn.getContentType();
        conn.disconnect();
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", "");
        }
        final long total = buf.size();
        final ResponseInfo<T> info = new ResponseInfo<T>(code, headers.toArray(new Header[0]), (T) buf.toString(charset));
        mainHandler.post(() -> {
            // onLoading is called once, after the whole body has been read, with both counts equal
            // to the body's byte size; xUtils calls it repeatedly while the transfer runs.
            callBack.onLoading(total, total, false);
            callBack.onSuccess(info);
        });
    }

    private static void storeCookie(CookieStore store, URL url, String setCookie) {
        try {
            for (HttpCookie hc : HttpCookie.parse(setCookie)) {
                BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
                c.setDomain(hc.getDomain() != null ? hc.getDomain() : url.getHost());
                c.setPath(hc.getPath() != null ? hc.getPath() : "/");
                if (hc.getMaxAge() >= 0) c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
                store.addCookie(c);
            }
        } catch (IllegalArgumentException ignored) {
            // 无法解析的 Set-Cookie 不保存
        }
    }
}
