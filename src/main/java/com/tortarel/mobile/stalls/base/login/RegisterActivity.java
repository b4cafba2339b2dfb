/*
 * Runs the registration screen, which doubles as a supplier-binding form when AppConfig.r_type is
 * "bindingSupplier". In that mode it prefills company, nickname and phone from AppConfig and
 * relabels the submit button; any other type clears those shared AppConfig values. A phone number
 * accepted by StringUtil.isMobile is posted to the verification-code endpoint. All form fields
 * plus r_type, r_coid, an optional invite code and a fixed channel then go to the user.register
 * API. The code button uses a recLen countdown driven by a java.util.Timer on the UI thread, ended
 * early by setting recLen to -1, and onDestroy cancels it.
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

public class RegisterActivity extends BaseActivity {

  /**
   * Whether the password is currently shown as plain text; changeSee flips it.
   */
  private boolean see = false;
  EditText reg_phone;
  EditText reg_code;
  CountDownButton getCode;
  EditText reg_nickName;
  EditText reg_companyName;
  EditText login_password;
  ImageView registerActivityImageSee;
  private View backBtn;
  private TextView titleTxt;
  private EditText edInvite;
  Button register;
  private Timer timer = null;
  /**
   * Countdown seconds for the code button: set to 300 for each request, lowered once per tick, and
   * forced to -1 to stop at the next tick.
   */
  private  int recLen = 300;
  private String userAgent = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Window flags are set before super.onCreate and before the content view is attached.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    // initView fills edInvite, which registerPost reads, so it has to run before any submit.
    this.initView();
    initComponse();
    initValue();
  }

  private void initComponse() {
    reg_companyName = (EditText) this.findViewById(R.id.ed_company);
    reg_nickName = (EditText) this.findViewById(R.id.ed_name);
    reg_phone = (EditText) this.findViewById(R.id.ed_phone);
    reg_code = (EditText) this.findViewById(R.id.ed_code);
    getCode = (CountDownButton) this.findViewById(R.id.register_activity_btn_yzm);
    login_password = (EditText) this.findViewById(R.id.ed_pwd);
    registerActivityImageSee = (ImageView) this.findViewById(R.id.iv_pwd_see);
    backBtn = this.findViewById(R.id.top_back_btn);
    titleTxt = (TextView) this.findViewById(R.id.top_title);
    register = (Button) this.findViewById(R.id.btn_register);

    // The eye icon toggles password visibility, while the other three buttons share btnClick.
    registerActivityImageSee.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        changeSee();
      }
    });
    getCode.setOnClickListener(btnClick);
    register.setOnClickListener(btnClick);
    backBtn.setOnClickListener(btnClick);
  }

  private void initValue() {
    userAgent = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
    if (userAgent.indexOf("JustErp Android") < 0) {
      userAgent += "JustErp Android";
    }

    // In binding mode the form is prefilled only from non-empty AppConfig values, and the button
    // reads "绑定". Otherwise r_coid, r_phone and r_name are cleared so values left from an earlier
    // binding are not carried into this registration, where r_coid is posted as coid.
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
      register.setText("注册");
      AppConfig.r_coid = "";
      AppConfig.r_phone = "";
      AppConfig.r_name = "";
    }

    login_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
    login_password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          registerPost();
        }
        return false;
      }
    });
  }

  /**
   * Requires company, nickname, phone, code and password to be non-empty. The invite code may be
   * empty and is still sent as invite_diy.
   */
  private void registerPost() {
    String companyName = reg_companyName.getText().toString();
    String nickName = reg_nickName.getText().toString();
    String phone = reg_phone.getText().toString();
    String code = reg_code.getText().toString();
    String pass = login_password.getText().toString();
    String invite = edInvite.getText().toString();
    if (StringUtil.isEmpty(companyName) || StringUtil.isEmpty(nickName) || StringUtil.isEmpty(
        phone) || StringUtil.isEmpty(code) || StringUtil.isEmpty(pass)) {
      showToast("请填写完整后再提交!");
    } else {
      RequestParams params = new RequestParams();
      params.addBodyParameter("company_name", companyName);
      params.addBodyParameter("user_nick", nickName);
      params.addBodyParameter("login_id", phone);
      params.addBodyParameter("verify_code", code);
      params.addBodyParameter("password", pass);
      // type and coid come from AppConfig. A binding request carries the supplier id set
      // elsewhere, while a plain registration sends the empty coid cleared in initValue.
      params.addBodyParameter("type", AppConfig.r_type);
      params.addBodyParameter("coid", AppConfig.r_coid);
      params.addBodyParameter("invite_diy", invite);
      params.addBodyParameter("channel", "alistore");
      HttpUtils http = new HttpUtils(userAgent);
      http.send(HttpRequest.HttpMethod.POST,
          MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.register", params,
          new RequestCallBack<String>() {

            // No loading dialog is shown for this request, so the user sees nothing until the
            // reply or failure dialog appears.
            @Override public void onStart() {
              // 开始请求的时候调用,在UI线程中调用
            }

            @Override public void onLoading(long total, long current, boolean isUploading) {
              // 下载文件的时候的监听,在UI线程中调用
              // 比如下载一个apk（如果知道文件的长度），可以通过total计算下载该文件的百分比，current 表示当前下载的长度
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {

              // 请求完成时的监听, 在UI线程中调用
              // 得到一个json对象
              DebugLog.i("result=" + responseInfo.result);
              JSONObject jsonObj = JSONObject.parseObject(responseInfo.result);
              int err_code = jsonObj.getInteger("err_code");
              // An err_code above zero shows the server's message and keeps the form open.
              // Otherwise the success dialog's button closes the screen with the same transition
              // as the reset screen.
              if (err_code > 0) {
                String err_message = jsonObj.getString("err_message");
                DialogJst.showError(RegisterActivity.this, err_message, 3);
              } else {
                new AlertDialog.Builder(RegisterActivity.this).setTitle("提示")
                    .setMessage("注册成功")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        RegisterActivity.this.finish();
                        RegisterActivity.this.overridePendingTransition(R.anim.anim_to_left,
                            R.anim.anim_from_right);
                      }
                    })
                    .show();
              }
            }

            @Override public void onFailure(HttpException error, String msg) {
              DebugLog.i("error=" + msg);
              // 请求失败的时候调用,在UI线程中调用
              DialogJst.showError(RegisterActivity.this, "连接到服务器失败！", 4);
            }
          });
    }
  }

  /**
   * Shared click handler that compares the clicked view with the button fields by identity to
   * choose between requesting a code, going back or registering.
   */
  View.OnClickListener btnClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v == getCode) {//获取验证码
        String phoneNumber = reg_phone.getText().toString();
        if (StringUtil.isMobile(phoneNumber)) {
          getCode.setClickable(false);//请求耗时，先禁止点击

          RequestParams params = new RequestParams();
          // Only login_id is sent to the code endpoint here, with no type field, unlike the reset
          // screen's "reset" request.
          params.addBodyParameter("login_id", phoneNumber);
          HttpUtils http = new HttpUtils(userAgent);
          http.send(HttpRequest.HttpMethod.POST,
              MapiConfig.URL_ROOT + MapiConfig.URL_CODE, params,
              new RequestCallBack<String>() {

                @Override public void onStart() {
                  // 开始请求的时候调用,在UI线程中调用
                }

                @Override public void onLoading(long total, long current, boolean isUploading) {
                  // 下载文件的时候的监听,在UI线程中调用
                  // 比如下载一个apk（如果知道文件的长度），可以通过total计算下载该文件的百分比，current 表示当前下载的长度
                }

                @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                  // 请求完成时的监听, 在UI线程中调用
                  // 得到一个json对象
                  JSONObject jsonObj = JSONObject.parseObject(responseInfo.result);
                  int err_code = jsonObj.getInteger("err_code");
                  // A refused or failed send (err_code above zero, succeed 2 or succeed 0) sets
                  // recLen to -1. The next tick then gives -2, ends the countdown and makes the
                  // button clickable again. Succeed 1 lets the full 300 seconds run.
                  if (err_code > 0) {
                    String err_message = jsonObj.getString("err_message");
                    DialogJst.showError(RegisterActivity.this, err_message, 3);

                    recLen = -1;
                  } else {
                    int succeed = jsonObj.getInteger("succeed");
                    switch (succeed) {
                      case 1:
                        DialogJst.showError(RegisterActivity.this, "发送成功！", 0);
                        break;
                      case 2:
                        DialogJst.showError(RegisterActivity.this, "请不要重复请求！", 3);
                        recLen = -1;
                        break;
                      case 0:
                        DialogJst.showError(RegisterActivity.this, "发送失败！", 3);
                        recLen = -1;
                        break;
                    }
                  }
                }

                // A transport failure shows the library's message text and also ends the countdown
                // early.
                @Override public void onFailure(HttpException error, String msg) {
                  // 请求失败的时候调用,在UI线程中调用
                  recLen = -1;
                  DialogJst.showError(RegisterActivity.this, msg, 4);
                }
              });
          // The countdown starts before the reply arrives. The callbacks above can still cut it
          // short because they run on the UI thread, like the ticks.
          recLen = 300;
          TimerTask task = new TimerTask() {
            @Override public void run() {
              // UI thread
              runOnUiThread(new Runnable() {
                @Override public void run() {
                  // Example: starting from 300, the immediate first tick shows 剩余299秒, and the
                  // button is re-enabled once recLen reaches 0.
                  recLen--;
                  getCode.setText("剩余" + recLen + "秒");
                  if (recLen <= 0) {
                    timer.cancel();
                    getCode.setText("获取验证码");
                    getCode.setClickable(true);
                  }
                }
              });
            }
          };

          // The field holds the latest Timer so that both the tick and onDestroy can cancel it.
          timer = new Timer();
          timer.schedule(task, 0, 1000);
        } else {
          showToast("请输入正确的手机号！");
        }
      } else if (v == backBtn) {
        RegisterActivity.this.finish();
        RegisterActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
      } else if (v == register) {
        registerPost();
      }
    }
  };

  /**
   * Flips see and swaps the transformation method with the matching eye icon:
   * HideReturnsTransformationMethod shows the password as typed, and PasswordTransformationMethod
   * masks it.
   */
  private void changeSee() {
    see = !see;
    if (see) {
      login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      registerActivityImageSee.setImageResource(R.drawable.erp_login_see);
    } else {
      login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());//输入框显示为******
      registerActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
    }
    try {
      // Any exception from moving the cursor is ignored, so the visibility toggle still completes.
      login_password.setSelection(login_password.length());//光标移动到文本后
    } catch (Exception e) {
    }
  }

  /**
   * Looks up the invite field, which initComponse does not bind.
   */
  public void initView() {
    edInvite = (EditText) findViewById(R.id.ed_invite);
  }

  /**
   * Stops the countdown timer so it posts no more ticks after the activity is gone.
   */
  @Override protected void onDestroy() {
    if (timer != null) {
      timer.cancel();
    }
    super.onDestroy();
  }
}
