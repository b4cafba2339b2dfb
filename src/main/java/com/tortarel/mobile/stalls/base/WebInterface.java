package com.tortarel.mobile.stalls.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * JS bridge added to the app's web screens under the name "android". Page scripts call
 * android.paySuccess() when the payment has gone through, android.close() to leave the page and
 * android.showToast(msg) for a short message. Bridge calls arrive on a background thread, so the
 * work is moved to the UI thread. With a handler, close / pay success are sent to it as
 * messages (what = CLOSE / PAY_SUCCESS) and the host decides; without one the screen finishes,
 * with RESULT_OK (and an empty data intent) after a payment.
 */
public class WebInterface {
    public static final int CLOSE = 1;
    public static final int PAY_SUCCESS = 2;

    private final Activity mActivity;
    private final WebView mWebView;
    private final Handler mHandler;

    public WebInterface(Activity activity, WebView webView, Handler handler) {
        mActivity = activity;
        mWebView = webView;
        mHandler = handler;
    }

    @JavascriptInterface
    public void paySuccess() {
        finish(PAY_SUCCESS);
    }

    @JavascriptInterface
    public void close() {
        finish(CLOSE);
    }

    @JavascriptInterface
    public void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void finish(final int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (what == PAY_SUCCESS) {
                    mActivity.setResult(Activity.RESULT_OK, new Intent());
                }
                mActivity.finish();
            }
        });
    }
}
