package com.tortarel.mobile.stalls.base;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Full-screen web page for messages and the about page. The address comes URL-encoded under
 * "url" in the Serializable map extra "arguments" (an optional "title" is shown too).
 */
public class JstWebViewActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHalfTran = false;
        super.onCreate(savedInstanceState);
        String title = getArgument("title");
        if (title != null) {
            setTitleText(title);
        }
    }

    @Override
    protected String getUrl() {
        String url = getArgument("url");
        if (url == null) {
            return getIntent().getStringExtra("url");
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    @SuppressWarnings("unchecked")
    private String getArgument(String key) {
        Object args = getIntent().getSerializableExtra("arguments");
        return args instanceof Map ? (String) ((Map<String, String>) args).get(key) : null;
    }
}
