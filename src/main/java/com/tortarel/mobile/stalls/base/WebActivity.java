/*
 * Builds the page as a WebView with a thin horizontal progress strip over its top edge, inside
 * HalfActivity's full-height sheet. onCreate sets up settings, clients and the bridge first, then
 * writes the stored cookies and loads getUrl(). A subclass changes the address by overriding
 * getUrl, which is called at the end of onCreate.
 */
package com.tortarel.mobile.stalls.base;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

/**
 * Web page screen: extras "url" (raw address), "title" and "isHalfTran" (see HalfActivity). The
 * cookies saved at login are put into the WebView for the server root, as the login screen does,
 * before the page loads, so server pages open in the user's session. Pages reach WebInterface as
 * "android". Back goes back in the page history first.
 */
public class WebActivity extends HalfActivity {
    /**
     * Protected so subclasses can reach the page.
     */
    protected WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, so the sheet fills the window and the content area
        // takes all the height below the title bar.
        fullScreen = true;
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mWebView = new WebView(this);
        layout.addView(mWebView);
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
        addContent(layout);
        String title = getIntent().getStringExtra("title");
        // A missing title shows as an empty title.
        setTitleText(title == null ? "" : title);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Same marker as the other web screens, so pages know they run inside the app.
        settings.setUserAgentString(settings.getUserAgentString().replace("Android", "JustErp Android"));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets every link load inside this WebView instead of leaving the
                // app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The strip shows again for each new page, including pages reached by links.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Like PayWebActivity: a certificate error cancels the load.
                handler.cancel();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Hidden once loading reaches 100 and shown again on any lower value.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // With no handler, the bridge's close and paySuccess finish this screen directly.
        mWebView.addJavascriptInterface(new WebInterface(this, mWebView, null), "android");

        String url = getUrl();
        // A null or empty address loads nothing and writes no cookies, which leaves a blank page.
        if (!StringUtil.isEmpty(url)) {
            // Cookies are written before loadUrl so that the first request already carries the
            // session.
            initCookie();
            mWebView.loadUrl(url);
        }
    }

    /** 要打开的地址 */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /** 把登录时保存的 cookie 写入 WebView（只对服务器根地址） */
    private void initCookie() {
        try {
            // Each stored row's value is set as one cookie string, all of them on URL_ROOT
            // whatever domain they were saved under.
            List<CookieDomain> domains = DbUtils.create(this).findAll(CookieDomain.class);
            // CookieSyncManager must be created before getInstance and sync are used.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (domains != null) {
                for (CookieDomain domain : domains) {
                    cookieManager.setCookie(MapiConfig.URL_ROOT, domain.getValue());
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history while there is any, and leaves the screen only at
        // the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView is released while the activity still
        // exists.
        mWebView.destroy();
        super.onDestroy();
    }
}
