/*
 * Shows an agreement screen that must be accepted before the service-opening screen starts. Two
 * buttons open the agreement and authorization pages in WebActivity, and cancel closes the screen.
 * Commit needs the checkbox ticked and then starts OpenDoucangServiceActivity for a result. If
 * that screen returns RESULT_OK, this one finishes too.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.doucang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.WebActivity;

public class DoucangDealActivity extends BaseActivity implements View.OnClickListener {
    private MButton btnCheckDeal, btnCancel, btnCommit;
    private CheckBox checkAgree;
    private boolean isFirst = true;

    private boolean isVisible = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_doucang_deal);
        initView();
    }

    private void initView() {
        initTitleLayout("上传抖仓");
        checkAgree = (CheckBox) findViewById(R.id.check_agree);
        ViewUtil.setLeftBtnImg(checkAgree, 20);
        btnCheckDeal = (MButton) findViewById(R.id.btn_check_deal);
        btnCheckDeal.setOnClickListener(this);
        btnCancel = (MButton) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnCommit = (MButton) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        findViewById(R.id.btn_check_shouquan).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays empty unless one of the two page buttons is pressed.
        String url = "";
        switch (view.getId()) {
            case R.id.btn_commit:
                // Commit is blocked with a toast until the agreement box is ticked.
                if (!checkAgree.isChecked()) {
                    showToast("请勾选协议");
                    return;
                }
                Intent intent = new Intent(this, OpenDoucangServiceActivity.class);
                // Request code 10; onActivityResult does not check it.
                startMActivityForResult(intent, 10);
                break;
            case R.id.btn_check_deal:
                url = "https://m.shop-docs.example/docs/agreement.html";
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", url);
                startMActivity(intent);
                break;
            case R.id.btn_check_shouquan:
                url = "https://m.shop-docs.example/docs/authorization.html";
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", url);
                startMActivity(intent);
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this screen whatever the request code, while a cancelled result
        // keeps it open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
