/*
 * Shows a registration form, or a supplier-binding form, and posts the company name, nickname,
 * phone, password and an optional invite code to the user.register endpoint, then reports the
 * server's answer in a dialog. onCreate binds the invite field in initView, then the other widgets
 * and click handlers in initComponse, then builds the user agent and mode defaults in initValue;
 * registerPost relies on all three having run. The mode comes from the shared AppConfig.r_type,
 * and in bindingSupplier mode AppConfig.r_name and r_phone prefill the form. A password visibility
 * toggle and a 300-second verification-code countdown share the activity's fields with the common
 * click listener.
 */
package com.tortarel.mobile.stalls.base.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterForeignActivity extends BaseActivity {
    EditText reg_companyName, reg_nickName, reg_phone, reg_code, login_password;
    Button register;
    /**
     * Whether the password is currently shown as plain text; it starts hidden and flips in
     * changeSee.
     */
    private boolean see = false;
    ImageView RegisterForeignActivityImageSee;
    private View backBtn;
    private TextView titleTxt;
    /**
     * Compared against the clicked view in btnClick, where it drives the code request and the
     * countdown label.
     */
    CountDownButton getCode;
    /**
     * A new Timer is created for each countdown and cancelled by the tick that brings recLen to
     * zero or below.
     */
    private Timer timer = null;
    /**
     * Seconds left on the code countdown; the request callbacks set it to -1 so that the next tick
     * ends the countdown.
     */
    private int recLen = 300;
    private EditText edInvite;
    /**
     * Sent as the User-Agent of every request made here; it is filled in initValue.
     */
    private String userAgent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is set before super.onCreate and setContentView so the window is
        // built without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_foreign);
        // initView must run before any registerPost call because that method reads edInvite;
        // initValue must follow initComponse because it writes into the bound fields.
        initView();
        initComponse();
        initValue();
    }

    private void initComponse() {
        reg_companyName = (EditText) findViewById(R.id.ed_company);
        reg_nickName = (EditText) findViewById(R.id.ed_name);
        reg_phone = (EditText) findViewById(R.id.ed_phone);
        reg_code = (EditText) findViewById(R.id.ed_code);
        login_password = (EditText) findViewById(R.id.ed_pwd);
        RegisterForeignActivityImageSee = (ImageView) findViewById(R.id.iv_pwd_see);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        register = (Button) findViewById(R.id.btn_register);
        RegisterForeignActivityImageSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSee();
            }
        });
        // register and backBtn share btnClick, which tells them apart by comparing view
        // references.
        register.setOnClickListener(btnClick);
        backBtn.setOnClickListener(btnClick);
    }

    private void initValue() {
        // Every "Android" in the stock agent becomes "JustErp Android"; for example "...; Android
        // 10; ..." becomes "...; JustErp Android 10; ...".
        userAgent = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        // If no "Android" was present, the tag is appended with no separator, so "abc" becomes
        // "abcJustErp Android".
        if (userAgent.indexOf("JustErp Android") < 0)
            userAgent = userAgent + "JustErp Android";
        // In bindingSupplier mode the stored name fills both the company and nickname fields, the
        // stored phone fills the phone field, and the button reads 绑定.
        if (AppConfig.r_type.equals("bindingSupplier")) {
            if (!StringUtil.isEmpty(AppConfig.r_name)) {
                reg_companyName.setText(AppConfig.r_name);
                reg_nickName.setText(AppConfig.r_name);
            }
            if (!StringUtil.isEmpty(AppConfig.r_phone)) {
                reg_phone.setText(AppConfig.r_phone);
            }
            register.setText("绑定");
        } else {
            register.setText(getString(R.string.zhuce));
            // Any other mode clears the shared r_coid, r_phone and r_name, so a later register
            // request sends an empty coid.
            AppConfig.r_coid = "";
            AppConfig.r_phone = "";
            AppConfig.r_name = "";
        }

        login_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Pressing Done on the password keyboard submits just as the register button does;
                // returning false leaves the event unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerPost();
                }
                return false;
            }
        });
    }

    /**
     * Reads the form and stops with a toast if the company, nickname, phone or password is empty.
     * Otherwise it POSTs every field plus type, coid and channel "intl", and the invite code may
     * be empty. The result arrives asynchronously in the callback below.
     */
    private void registerPost() {
        final String companyName = reg_companyName.getText().toString();
        final String nickName = reg_nickName.getText().toString();
        final String phone = reg_phone.getText().toString();
        // verify_code is always sent as an empty string from this screen.
        final String code = "";
        final String pass = login_password.getText().toString();
        final String inviteCode = edInvite.getText().toString();
        if (StringUtil.isEmpty(companyName) || StringUtil.isEmpty(nickName) || StringUtil.isEmpty(phone) || StringUtil.isEmpty(pass)) {
            showToast(getString(R.string.qingtianxiewanzhenghouzaitijiao));
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("company_name", companyName);
        params.addBodyParameter("user_nick", nickName);
        params.addBodyParameter("login_id", phone);
        params.addBodyParameter("verify_code", code);
        params.addBodyParameter("password", pass);
        params.addBodyParameter("type", AppConfig.r_type);
        params.addBodyParameter("coid", AppConfig.r_coid);
        params.addBodyParameter("invite_diy", inviteCode);
        params.addBodyParameter("channel","intl");
        HttpUtils httpUtils = new HttpUtils(userAgent);
        httpUtils.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.register", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DebugLog.i("result=" + responseInfo.result);
                JSONObject json = JSONObject.parseObject(responseInfo.result);
                // A positive err_code means the server rejected the request, and its err_message
                // is shown; zero or a negative value counts as success.
                int err = json.getInteger("err_code");
                if (err > 0) {
                    String msg = json.getString("err_message");
                    DialogJst.showError(RegisterForeignActivity.this, msg, 3);
                } else {
                    // On success the user must confirm the dialog, and confirming closes the
                    // activity with the to-left/from-right animation pair.
                    new AlertDialog.Builder(RegisterForeignActivity.this)
                            .setTitle(getString(R.string.tishi))
                            .setMessage(getString(R.string.zhucechenggong))
                            .setPositiveButton(getString(R.string.queren),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            RegisterForeignActivity.this.finish();
                                            overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right);
                                        }
                                    }).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DebugLog.i("error=" + msg);
                // Transport failures show the library's message, passing 4 where server errors
                // pass 3.
                DialogJst.showError(RegisterForeignActivity.this, msg, 4);
            }
        });
    }


    /**
     * Flips visibility: HideReturnsTransformationMethod shows the characters as typed,
     * PasswordTransformationMethod masks them, and the icon switches to match.
     */
    private void changeSee() {
        see = !see;
        if (see) {
            login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            RegisterForeignActivityImageSee.setImageResource(R.drawable.erp_login_see);
        } else {
            login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            RegisterForeignActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
        }

        try {
            // Puts the cursor back at the end of the text after the display mode changes; any
            // exception here is ignored.
            login_password.setSelection(login_password.length());
        } catch (Exception ex) {
        }
    }


    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Code request path: it runs only for a phone that StringUtil.isMobile accepts. It
            // disables the button, POSTs login_id to URL_CODE and starts a one-second countdown.
            if (v == getCode) {
                String phone = reg_phone.getText().toString();
                if (StringUtil.isMobile(phone)) {
                    getCode.setClickable(false);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("login_id", phone);
                    HttpUtils httpUtils = new HttpUtils(userAgent);
                    httpUtils.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT + MapiConfig.URL_CODE,
                            params, new RequestCallBack<String>() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onLoading(long total, long current,
                                                      boolean isUploading) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    JSONObject json = JSONObject.parseObject(responseInfo.result);
                                    int err = json.getInteger("err_code");
                                    if (err > 0) {
                                        String msg = json.getString("err_message");
                                        DialogJst.showError(RegisterForeignActivity.this, msg, 3);
                                        // Setting -1 makes the next tick decrement recLen to -2,
                                        // which ends the countdown early and makes the button
                                        // clickable again.
                                        recLen = -1;
                                    } else {
                                        int succeed = json.getInteger("succeed");
                                        // succeed 1 keeps the countdown running, 0 (发送失败) and 2
                                        // (repeat request) end it, and any other value changes
                                        // nothing.
                                        switch (succeed) {
                                            case 0:
                                                DialogJst.showError(RegisterForeignActivity.this, "发送失败！", 3);
                                                recLen = -1;
                                                break;
                                            case 1:
                                                DialogJst.showError(RegisterForeignActivity.this, "发送成功！", 0);
                                                break;
                                            case 2:
                                                DialogJst.showError(RegisterForeignActivity.this, "请不要重复请求！", 3);
                                                recLen = -1;
                                                break;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    recLen = -1;
                                    DialogJst.showError(RegisterForeignActivity.this, msg, 4);
                                }
                            });
                    // Resets the counter for this run; each tick is posted to the UI thread, so
                    // recLen and the button are only touched there.
                    recLen = 300;
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recLen--;
                                    getCode.setText("剩余" + recLen + "秒");
                                    // Example: starting from 300, the first tick at delay 0 shows
                                    // 299, and the 300th tick, about 299 seconds later, reaches 0,
                                    // cancels the timer and restores the label and clickability.
                                    if (recLen <= 0) {
                                        timer.cancel();
                                        getCode.setText("获取验证码");
                                        getCode.setClickable(true);
                                    }
                                }
                            });
                        }
                    };
                    timer = new Timer();
                    timer.schedule(task, 0, 1000);

                } else {
                    showToast("请输入正确的手机号！");
                }
            } else if (v == backBtn) {
                // Back closes the screen with the opposite animation pair to the one used after a
                // successful registration.
                RegisterForeignActivity.this.finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == register) {
                registerPost();
            }
        }
    };

    /**
     * Binds only the invite field; onCreate calls it before initComponse.
     */
    public void initView() {
        edInvite = (EditText)findViewById(R.id.ed_invite);
    }

}
