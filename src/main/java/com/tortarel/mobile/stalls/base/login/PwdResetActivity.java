/*
 * Runs the forgotten-password screen: a phone number that passes StringUtil.isMobile is posted to
 * the verification-code endpoint with type "reset", then the number, the received code and a new
 * password are posted to the user.resetPwd API. Both requests use xUtils HttpUtils with the user
 * agent built in initValue. While a code request runs, the code button is unclickable and a
 * java.util.Timer counts recLen down once a second on the UI thread. Refused or failed requests
 * set recLen to -1 so the next tick ends the countdown, and onDestroy cancels any timer still
 * running.
 */
package com.tortarel.mobile.stalls.base.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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

public class PwdResetActivity extends BaseActivity {
  private boolean see = false;
  EditText forgotActivityEditUsername;
  EditText reg_code;
  CountDownButton forgotActivityBtnYzm;
  EditText forgotActivityEditPassword;
  ImageView forgotActivityImageSee;
  Button forgotActivityBtnConfirm;
  private View backBtn;
  private TextView titleTxt;
  private Timer timer = null;
  /**
   * Seconds left before the code button can be clicked again. Each code request resets it to 300,
   * each timer tick lowers it by one, and a refused or failed request forces it to -1 so the
   * countdown ends on the next tick.
   */
  private int recLen = 300;
  /**
   * Empty until initValue builds it, so requests depend on onCreate having run initValue first.
   */
  private String userAgent = "";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_pwd_reset);

    initComponse();
    initValue();
  }

  /**
   * Binds the views by id and leaves the back, code and confirm buttons on the shared btnClick
   * listener, which branches on the view that was clicked.
   */
  private void initComponse() {
    forgotActivityEditUsername = (EditText) this.findViewById(R.id.forgot_activity_edit_username);
    forgotActivityBtnYzm = (CountDownButton) this.findViewById(R.id.forgot_activity_btn_yzm);
    forgotActivityEditPassword = (EditText) this.findViewById(R.id.forgot_activity_edit_password);
    forgotActivityImageSee = (ImageView) this.findViewById(R.id.forgot_activity_image_see);
    forgotActivityBtnConfirm = (Button) this.findViewById(R.id.forgot_activity_btn_confirm);
    this.reg_code = (EditText) this.findViewById(R.id.forgot_activity_send_code);
    backBtn = this.findViewById(R.id.image_back_btn);
    titleTxt = (TextView) this.findViewById(R.id.tv_title);
    forgotActivityBtnYzm.setTotalTime(60000);//设置倒计时总时间
    forgotActivityBtnYzm.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        sendConfirmcode();
      }
    });

    backBtn.setOnClickListener(btnClick);
    forgotActivityBtnYzm.setOnClickListener(btnClick);
    forgotActivityBtnConfirm.setOnClickListener(btnClick);
  }

  /**
   * Sets the title, builds the user agent, and lets the keyboard's Done action on the password
   * field submit the same way the confirm button does.
   */
  private void initValue() {
    titleTxt.setText(getString(R.string.zhaohuimima));

    // Each "Android" in the default user agent becomes "JustErp Android". If the default had none,
    // the marker is appended instead, so the header carries it either way.
    userAgent = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
    if (userAgent.indexOf("JustErp Android") < 0) {
      userAgent += "JustErp Android";
    }

    forgotActivityEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
    forgotActivityEditPassword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          forgotActivityBtnConfirmPost();
        }
        // Returning false leaves the Done key's default handling in place after the submit has
        // started.
        return false;
      }
    });
  }

  /**
   * Reads the three fields and posts only when none is empty by StringUtil.isEmpty. Otherwise a
   * toast asks for complete input and no request is sent.
   */
  private void forgotActivityBtnConfirmPost() {
    String userName = forgotActivityEditUsername.getText().toString();
    String sendcode = reg_code.getText().toString();
    String password = forgotActivityEditPassword.getText().toString();

    if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(sendcode)
        || StringUtil.isEmpty(password)) {
      showToast("请填写完整后再提交!");
    } else {
      RequestParams params = new RequestParams();
      params.addBodyParameter("login_id", userName);
      params.addBodyParameter("verify_code", sendcode);
      params.addBodyParameter("password", password);
      HttpUtils http = new HttpUtils(userAgent);
      http.send(HttpRequest.HttpMethod.POST,
          MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.resetPwd", params,
          new RequestCallBack<String>() {

            @Override public void onStart() {
              // 开始请求的时候调用,在UI线程中调用
              DialogJst.startLoading(PwdResetActivity.this);
            }

            @Override public void onLoading(long total, long current, boolean isUploading) {
              // 下载文件的时候的监听,在UI线程中调用
              // 比如下载一个apk（如果知道文件的长度），可以通过total计算下载该文件的百分比，current 表示当前下载的长度
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {

              // 请求完成时的监听, 在UI线程中调用
              // 得到一个json对象
              DebugLog.i("result=" + responseInfo.result);
              DialogJst.stopLoading();
              // An err_code above zero means the server refused the reset, and its err_message is
              // shown while the form stays open. Zero or below counts as success, and the success
              // dialog's button closes the screen.
              JSONObject jsonObj = JSONObject.parseObject(responseInfo.result);
              int err_code = jsonObj.getInteger("err_code");
              if (err_code > 0) {
                String err_message = jsonObj.getString("err_message");
                DialogJst.showError(PwdResetActivity.this, err_message, 3);
              } else {
                new AlertDialog.Builder(PwdResetActivity.this).setTitle("提示")
                    .setMessage("修改成功！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        PwdResetActivity.this.finish();
                        PwdResetActivity.this.overridePendingTransition(R.anim.anim_to_left,
                            R.anim.anim_from_right);
                      }
                    })
                    .show();
              }
            }

            // A transport failure shows a generic connection error. The loading dialog started in
            // onStart is stopped here as well as in onSuccess.
            @Override public void onFailure(HttpException error, String msg) {
              DialogJst.stopLoading();
              DebugLog.i("error=" + msg);
              // 请求失败的时候调用,在UI线程中调用
              DialogJst.showError(PwdResetActivity.this, "连接到服务器失败！", 4);
            }
          });
    }
  }

  /**
   * Starts the CountDownButton's own countdown.
   */
  private void sendConfirmcode() {
    forgotActivityBtnYzm.start();
  }

  /**
   * Shared click handler that compares the clicked view with the button fields by identity to
   * choose between requesting a code, going back or submitting.
   */
  View.OnClickListener btnClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v == forgotActivityBtnYzm) {//获取验证码
        String phoneNumber = forgotActivityEditUsername.getText().toString();
        // Only a number accepted by StringUtil.isMobile is sent. Otherwise a toast asks for a
        // valid phone number and the button stays clickable.
        if (StringUtil.isMobile(phoneNumber)) {
          forgotActivityBtnYzm.setClickable(false);//请求耗时，先禁止点击

          RequestParams params = new RequestParams();
          params.addBodyParameter("login_id", phoneNumber);
          // Marks this code request as a reset; the registration screen sends only login_id to the
          // same endpoint.
          params.addBodyParameter("type", "reset");
          HttpUtils http = new HttpUtils(userAgent);
          http.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT + MapiConfig.URL_CODE, params,
              new RequestCallBack<String>() {

                @Override public void onStart() {
                  // 开始请求的时候调用,在UI线程中调用
                  DialogJst.startLoading(PwdResetActivity.this);
                }

                @Override public void onLoading(long total, long current, boolean isUploading) {
                  // 下载文件的时候的监听,在UI线程中调用
                  // 比如下载一个apk（如果知道文件的长度），可以通过total计算下载该文件的百分比，current 表示当前下载的长度
                }

                @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                  // 请求完成时的监听, 在UI线程中调用
                  // 得到一个json对象
                  DialogJst.stopLoading();
                  JSONObject jsonObj = JSONObject.parseObject(responseInfo.result);
                  // Outcomes: err_code above zero, succeed 2 (already requested) or succeed 0
                  // (send failed) sets recLen to -1 and cuts the countdown short. Succeed 1 keeps
                  // the full countdown. Any other succeed value shows nothing and leaves the
                  // countdown running.
                  int err_code = jsonObj.getInteger("err_code");
                  if (err_code > 0) {
                    String err_message = jsonObj.getString("err_message");
                    DialogJst.showError(PwdResetActivity.this, err_message, 3);

                    recLen = -1;
                  } else {
                    int succeed = jsonObj.getInteger("succeed");
                    switch (succeed) {
                      case 1:
                        DialogJst.showError(PwdResetActivity.this, "发送成功！", 0);
                        break;
                      case 2:
                        DialogJst.showError(PwdResetActivity.this, "请不要重复请求！",
                            3);
                        recLen = -1;
                        break;
                      case 0:
                        DialogJst.showError(PwdResetActivity.this, "发送失败！", 3);
                        recLen = -1;
                        break;
                    }
                  }
                }

                @Override public void onFailure(HttpException error, String msg) {
                  DialogJst.stopLoading();
                  // 请求失败的时候调用,在UI线程中调用
                  recLen = -1;
                  DialogJst.showError(PwdResetActivity.this, msg, 4);
                }
              });
          // The countdown starts as soon as the request is sent, without waiting for the reply.
          // The callbacks that set recLen to -1 therefore arrive while it is already running.
          recLen = 300;
          // The Timer runs on its own thread, so each tick posts its work to the UI thread. recLen
          // and the button are then changed only there, on the same thread as the request
          // callbacks.
          TimerTask task = new TimerTask() {
            @Override public void run() {
              // UI thread
              runOnUiThread(new Runnable() {
                @Override public void run() {
                  recLen--;
                  forgotActivityBtnYzm.setText("剩余" + recLen + "秒");
                  // Example: after a normal send, the first tick runs at once and shows 299, and
                  // the count reaches 0 after 300 ticks. After recLen is set to -1, the next tick
                  // gives -2, which passes this check and restores the button.
                  if (recLen <= 0) {
                    timer.cancel();
                    forgotActivityBtnYzm.setText("获取验证码");
                    forgotActivityBtnYzm.setClickable(true);
                  }
                }
              });
            }
          };

          // A new Timer is made for each request, and the field keeps only the latest one for the
          // tick and onDestroy to cancel.
          timer = new Timer();
          timer.schedule(task, 0, 1000);
        } else {
          showToast("请输入正确的手机号！");
        }
      } else if (v == backBtn) {
        PwdResetActivity.this.finish();
        PwdResetActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
      } else if (v == forgotActivityBtnConfirm) {
        forgotActivityBtnConfirmPost();
      }
    }
  };

  /**
   * Cancels the countdown so its tasks stop posting to an activity that is being destroyed.
   */
  @Override protected void onDestroy() {
    if (timer != null) {
      timer.cancel();
    }
    super.onDestroy();
  }

}
