/*
 * Shows the Doucang service agreement in a web view and lets the user refuse or agree. Refusing
 * only closes the screen. Agreeing opens the add-shop screen with the DOUCANG shop type under the
 * "type" extra, then closes this screen so that going back skips the agreement.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.set.shop.ShopTypeEnum;

public class DoucangDealActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doucang_deal2);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("http://m.shop-agreement.example//jst1688/agreement.html");
        initTitleLayout("\"抖仓\"服务合作协议");
        findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enum goes into the intent as a Serializable extra, which the add-shop screen
                // reads back from the same "type" key.
                ShopTypeEnum types = ShopTypeEnum.DOUCANG;
                Intent intent = new Intent(DoucangDealActivity.this, AddNewShopActivity.class);
                intent.putExtra("type", types);
                startMActivityForResult(intent, 10);
                finish();
            }
        });
        
    }
}
