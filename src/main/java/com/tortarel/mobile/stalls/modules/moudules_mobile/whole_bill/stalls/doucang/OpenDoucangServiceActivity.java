/*
 * Runs a two-step sign-up for the 抖仓 service: the user types a phone number, requests a
 * verification code, then submits phone and code. Both inputs are entered through a custom
 * on-screen keyboard that follows whichever field has focus. A successful SendCode reply starts a
 * countdown driven by the shared handler, which locks the send button until it runs out. The Apply
 * reply sets openSuccess, and the dialog callback later reads it to decide whether to close with
 * RESULT_OK.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.doucang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.view.KeyBordView;

import java.util.ArrayList;
import java.util.List;

public class OpenDoucangServiceActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText edPhone, edCode;
    private MButton btnSendCode, btnOpenService;
    private KeyBordView keyboardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_doucang_service);
        initTitleLayout("上传抖仓");
        initView();
    }

    /**
     * Drops any pending countdown ticks so the handler no longer updates the button after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        edPhone = (EditText) findViewById(R.id.ed_phone);
        edCode = (EditText) findViewById(R.id.ed_code);
        btnSendCode = (MButton) findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);
        btnOpenService = (MButton) findViewById(R.id.btn_open_service);
        btnOpenService.setOnClickListener(this);
        keyboardView = (KeyBordView) findViewById(R.id.keyboard_view);
        keyboardView.setPointText("");
        // Both fields share this one keyboard view, so the same limits apply to the phone and code
        // inputs.
        keyboardView.setMaxNum(11, 0);
        edPhone.setOnFocusChangeListener(this);
        edCode.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        String phone;
        switch (view.getId()) {
            case R.id.btn_send_code:
                phone = edPhone.getText().toString();
                // An empty phone blocks both requests. The text is not trimmed, so input made only
                // of spaces is still sent.
                if (phone.equals("")) {
                    showToast("请输入手机号码");
                } else {
                    sendCode(phone);
                }
                break;
            case R.id.btn_open_service:
                phone = edPhone.getText().toString();
                if (phone.equals("")) {
                    showToast("请输入手机号码");
                } else {
                    String code = edCode.getText().toString();
                    if (code.equals("")) {
                        showToast("请输入验证码");
                    } else {
                        verificationCode(phone, code);
                    }
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only gaining focus rebinds the keyboard. The cast is sound because this listener is
        // registered only on the two EditText fields.
        if (b) {
            keyboardView.bindEdit((EditText) view);
        }
    }

    /**
     * Countdown state: each tick lowers it by one. It starts at 61, so the first tick shows "60秒"
     * and the button counts 60 down to 0 at one-second steps. The tick that reaches -1 resets it
     * to 61 and re-enables the button, ready for the next send.
     */
    int leftSeconds = 61;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            leftSeconds--;
            if (leftSeconds < 0) {
                leftSeconds = 61;
                btnSendCode.setClickable(true);
                btnSendCode.setAlpha(1.0f);
                btnSendCode.setText("验证码");
            } else {
                btnSendCode.setText(leftSeconds + "秒");
                // Each tick schedules the next one, so a single sendEmptyMessage in sendCode
                // drives the whole countdown.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void sendCode(String phone) {
        List<Object> list = new ArrayList<>();
        list.add(phone);
        JustRequestUtil.post(this, "/app/storefront/drp/drp.aspx", "SendCode",
                list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Only a literal "true" (any case) starts the countdown and moves focus,
                        // and with it the keyboard, to the code field. Any other reply leaves the
                        // button usable.
                        if(result.equalsIgnoreCase("true")){
                            edCode.requestFocus();
                            // Disabling clicks during the countdown keeps repeated taps from
                            // starting overlapping tick chains.
                            btnSendCode.setClickable(false);
                            btnSendCode.setAlpha(0.4f);
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(int i, String msg) {
                        DialogJst.sendShowMessage(OpenDoucangServiceActivity.this, msg, null);
                    }
                });
    }

    private boolean openSuccess = false;
    private void verificationCode(String phone, String code) {
        // Reset before each attempt so a success flag left over from an earlier Apply cannot close
        // the screen.
        openSuccess = false;
        List<Object> list = new ArrayList<>();
        list.add(phone);
        list.add(code);
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx", "Apply",
                list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The flag is kept in addition to setResult because the dialog handler
                        // below may run later and needs the outcome.
                        openSuccess = result.equalsIgnoreCase("true");
                        if (result.equalsIgnoreCase("true")) {
                            OpenDoucangServiceActivity.this.setResult(Activity.RESULT_OK);
                            showToast("开通成功");
                        } else {
                            showToast("开通失败");
                        }
                    }

                    @Override
                    public void onFailure(int i, String msg) {
                        DialogJst.sendShowMessage(OpenDoucangServiceActivity.this, msg, null);
                    }

                    @Override
                    public boolean showDialog(String json) {
                        // Shows the server message. When DialogJst delivers a message to this
                        // handler, the activity closes with RESULT_OK only if the last Apply reply
                        // was "true"; otherwise it stays open for another try.
                        DialogJst.sendShowMessage(OpenDoucangServiceActivity.this, json, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if(openSuccess){
                                    OpenDoucangServiceActivity.this.setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        return true;
                    }
                });
    }
}
