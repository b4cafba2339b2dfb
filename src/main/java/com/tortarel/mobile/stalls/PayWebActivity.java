/*
 * Shows a web page whose url and title come from the intent that open builds. onCreate sets up web
 * settings, a loading dialog tied to page start and finish, and a progress bar. It also adds a
 * JavaScript bridge and a marked user agent before loading the url. Any SSL error cancels the
 * load. On destroy, on API 19 and later, the page's CloseRun() function is run and its result
 * logged.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.WebInterface;

public class PayWebActivity extends BaseActivity {

    /**
     * Request code used by open, so the caller can match this activity's result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1002;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_flowwater_look);

        mWebView = (WebView) findViewById(R.id.webview);

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        //将页面缩放到适合webview的大小
        mWebSettings.setLoadWithOverviewMode(true);
        // JavaScript must be on for the android bridge added below to be callable from the page.
        mWebSettings.setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");


        initTitleLayout(title);

        mWebView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The dialog shown here is dismissed in onPageFinished.
                DialogJst.startLoading(PayWebActivity.this);

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                DialogJst.stopLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of continuing.
                handler.cancel();
            }
        });

        final ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden and never shown again, so later page loads show no
                // progress.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE); //加载完网页进度条消失
                } else {
                    pb.setProgress(newProgress); //设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        // Every "Android" in the default agent becomes "JustErp Android", e.g. "Linux; Android 9"
        // becomes "Linux; JustErp Android 9".
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString().replace("Android", "JustErp Android"));

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes a WebInterface to page scripts under the name android.
        mWebView.addJavascriptInterface(new WebInterface(this,mWebView,null), "android");
        // Loaded last, so the first page already has the bridge and the marked user agent.
        mWebView.loadUrl(url);

        Log.d("URL",url);
    }


    /**
     * 初始化标题布局
     */
    private void initTitle(String title) {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTxt = (TextView) findViewById(R.id.tv_title);
        titleTxt.setText(title);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Asks the page to run CloseRun() before the WebView is torn down; the result arrives
            // asynchronously and is only logged.
            mWebView.evaluateJavascript("CloseRun()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("CloseRun","====================================================");
                    Log.d("CloseRun",s);
                    Log.d("CloseRun","====================================================");

                }
            });
        }

        super.onDestroy();
    }


    /**
     * Starts this activity for a result with REQUEST_CODE; the url and title extras set here are
     * what onCreate reads.
     */
    public static void open(Activity context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, PayWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivityForResult(intent, REQUEST_CODE);
    }
}
