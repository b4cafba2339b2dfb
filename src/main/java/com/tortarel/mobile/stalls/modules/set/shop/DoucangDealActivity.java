/*
 * Shows the service agreement in a WebView. Refusing simply closes the screen. Agreeing opens
 * NewDCShopActivity with the DOUCANG shop type and then closes this screen, so it is not left on
 * the back stack.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

public class DoucangDealActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doucang_deal2);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("http://m.shop-host.example//stall/agreement.html");
        initTitleLayout("\"抖仓\"服务合作协议");
        findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopTypeEnum type = ShopTypeEnum.DOUCANG;
                Intent intent = new Intent(DoucangDealActivity.this, NewDCShopActivity.class);
                intent.putExtra("type", type);
                startMActivityForResult(intent, 10);
                finish();
            }
        });
    }
}
