/*
 * Login screen that goes straight to MainActivity when the stored login flag is set. Tapping the
 * logo six times, each tap within 2 seconds of the last, reveals two server-address fields.
 * Tapping the layout hides them again and restores the public server roots. A login runs as a
 * chain of steps: check the input, set MapiConfig.URL_ROOT/URL_ROOT_MX, post "Login" via
 * JustRequestUtil, save the user fields, then post the login form via HttpUtil. After that it
 * stores the Set-Cookie headers in the database and the WebView cookie manager, fetches the store
 * app config and opens MainActivity. The steps share the static MapiConfig roots and the mSp
 * settings.
 */
package com.tortarel.mobile.stalls.base.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.HttpUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.MainActivity;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.model.UserModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdDataCacheManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startMActivityForResult for the register and password-reset screens.
     */
    private static int REQUESTCODE_REGISTER = 100;
    private static int REQUESTCODE_PWD_RESET = 101;
    private EditText userEdit, pwdEdit, ipEdit, ipMxEdit;
    private ImageView seeImg;
    private View bgView;
    /**连续点击logo计时 2秒内未点满6次则清零**/
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (clickCount < 6) {
				clickCount = 0;
			}
		};
	};
	/**点击系统logo 满6次显示隐藏的ip输入框**/
	public int clickCount = 0;
    private boolean see = false;
    /**
     * Set from the u_pwd_valid cookie in initDomains.
     */
    private boolean isShowReUpdatePwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (mSp.isLogin()) {
            // 已登陆，转到主页
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            setContentView(R.layout.activity_login);
            initView();
            initListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        userEdit = (EditText) findViewById(R.id.ed_user);
        pwdEdit = (EditText) findViewById(R.id.ed_pwd);
        ipEdit = (EditText) findViewById(R.id.ed_ip);
        ipMxEdit = (EditText) findViewById(R.id.ed_ip_mx);
        seeImg = (ImageView) findViewById(R.id.iv_pwd_see);
        bgView = findViewById(R.id.iv_bg);
        // Test mode saved by the last login brings the fields back with their stored addresses.
        // The count starts at 6, so the logo stays inactive until the layout is tapped.
        if (mSp.getIsTest()){
            ipEdit.setVisibility(View.VISIBLE);
            ipMxEdit.setVisibility(View.VISIBLE);
            bgView.setAlpha(0.4f);
            clickCount = 6;
            ipEdit.setText(mSp.getJustSetting("ip"));
            ipMxEdit.setText(mSp.getJustSetting("ip_mx"));
        }

        String lastUerName = mSp.getJustSetting("lastUerName");
        if (!StringUtil.isEmpty(lastUerName)){     //自动填充上次登陆的账号
            userEdit.setText(lastUerName);
        }
    }

    private void initListener() {
        findViewById(R.id.tv_pwd_reset).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.iv_logo).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.layout).setOnClickListener(this);
        seeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout://layout被点击 点击次数大于零时隐藏ip输入框并清零
                // Only resets when something was counted. This also covers the fields shown in
                // test mode, where the count is 6.
                if(clickCount > 0){
                    bgView.setAlpha(1f);
                    clickCount = 0;
                    ipEdit.setVisibility(View.GONE);
                    ipMxEdit.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_logo://logo被点击 如果可点击次数小于 6 才生效
                // Example: five taps, each within 2s of the last, bring the count to 5. Each tap
                // cancels the pending reset and starts a new 2s wait. The sixth tap reveals the
                // fields without scheduling a reset.
                if (clickCount < 6) {
                    clickCount++;
                    if(clickCount == 6){
                        bgView.setAlpha(.4f);
                        ipEdit.setVisibility(View.VISIBLE);
                        ipMxEdit.setVisibility(View.VISIBLE);
                    }else{
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
                break;
            case R.id.iv_pwd_see://密码明文/秘闻 切换
                changeSee();
                break;
            case R.id.btn_login://登陆
                if (checkInputOK()) {
                    login();
                }
                break;
            case R.id.tv_pwd_reset:// 重置密码
                Intent intent = new Intent(this,PwdResetActivity.class);
                startMActivityForResult(intent,REQUESTCODE_PWD_RESET);
                break;
            case R.id.tv_register:// 注册
                intent = new Intent(this,RegisterActivity.class);
                startMActivityForResult(intent,REQUESTCODE_REGISTER);
                break;
        }

    }

    /**改变密码显示隐藏*/
    private void changeSee() {
        see = !see;
        if(see){
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            seeImg.setImageResource(R.drawable.erp_login_see);
        }else{
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            seeImg.setImageResource(R.drawable.erp_login_nosee);
        }
        try {
            // Changing the transformation method moves the caret, so it is put back at the end.
            // Any exception here is ignored.
            pwdEdit.setSelection(pwdEdit.length());
        } catch (Exception e) {
        }
    }

    /**
     * Checks the account before the password and shows a toast only for the first one that is
     * empty. getText().toString() gives "" rather than null for an empty field.
     */
    private boolean checkInputOK() {
        boolean ok = false;
        String user = userEdit.getText().toString();
        if (user == null || user.equals("")) {
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
        } else {
            String pwd = pwdEdit.getText().toString();
            if (pwd == null || pwd.equals("")) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                ok = true;
            }
        }
        return ok;
    }
    /**设置ip reset 再登陆*/
    private void login() {

        String ip = ipEdit.getText().toString();
        String ipMx = ipMxEdit.getText().toString();
        if(ipEdit.getVisibility() == View.VISIBLE){
            //如果显示 自己输入 ip
            if(ip.isEmpty()){
                ip =  MapiConfig.URL_ROOT_TEST;
            }else{
                if(!ip.contains("http")){
                    ip = "http://"+ip;
                }
            }
            if(ipMx.isEmpty()){
                ipMx =  MapiConfig.URL_ROOT_TEST_MX;
            }else{
                if(!ipMx.contains("http")){
                    ipMx = "http://"+ipMx;
                }
            }
            // 设置请求的根地址
            MapiConfig.URL_ROOT = ip;
            MapiConfig.URL_ROOT_MX = ipMx;
            mSp.addJustSetting("ip", ip.replace("http://", ""));
            mSp.addJustSetting("ip_mx", ipMx.replace("http://", ""));
        }else{
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
            MapiConfig.URL_ROOT_MX = MapiConfig.URL_ROOT_PUBLIC_MX;
        }
		// Saves whether the fields were visible, which initView reads on the next start to reopen
		// them.
		mSp.updateIsTest(ipEdit.getVisibility() == View.VISIBLE);
        final List<Object> list = new ArrayList<Object>();
        String user = userEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        // "---" in the account turns on the "test" setting and is removed, so "abc---" logs in as
        // "abc". The cleaned name is written back to the field because loginPost reads the field
        // again.
        if (user.contains("---")) {
            mSp.addJustSetting("test", "true");
            user = user.replace("---", "");
            userEdit.setText(user);
        } else {
            mSp.addJustSetting("test", "false");
        }

        mSp.addJustSetting("name", user);
        // Only an empty value is kept under "pwd"; the typed password is not stored.
        mSp.addJustSetting("pwd", "");
        // The server reads these arguments by position, so the order must stay user first, then
        // password.
        list.add(user);
        list.add(pwd);
        JustRequestUtil.post(this, "/app/user/login.aspx", "Login", list, new RequestCallBack<UserModel>() {

            @Override
            public void onSuccess(UserModel model) {
                // Recreates the settings helper if it is gone when the callback runs.
                if (mSp == null) {
                    mSp = new JustSP(LoginActivity.this);
                }
                // The user fields are saved first, then the second login request runs. That
                // request uses the field contents again, not this response.
                saveUsername(model);
                loginPost();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                DialogJst.showError(LoginActivity.this, errorMsg, 3);
            }
        });
    }

    /**
     * Second login step: a form post of login_id and password behind a loading dialog, which
     * onFinish closes. A success stores the session cookies and then asks for the app config.
     */
    private void loginPost(){
        final String userName = userEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("login_id", userName);
        paramMap.put("password", password);
        DialogJst.startLoading(this);
        HttpUtil.post(this, "/login.aspx?from=Android", paramMap, new JsonHrhander() {

            @Override
            public void onFinish() {
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                // An empty error text is shown as the fixed message about too many wrong
                // passwords.
                if(StringUtil.isEmpty(errorMsg)){
                    DialogJst.showError(LoginActivity.this, "密码输入错误多次,请到官网去验证密码!", 3);
                }else{
                    DialogJst.showError(LoginActivity.this, errorMsg, 3);
                }
            }

            @Override
            public void onSuccess(CallResponse result,
                                  HttpResponse response) {
                // A different account than last time clears the "sp_pfkd" and "sp_nhkd" settings
                // and the PfkdDataCacheManager data, so cached data from the previous user is not
                // reused.
                String lastUerName = mSp.getJustSetting("lastUerName");
                if (!lastUerName.equals(userName)){
                    mSp.addJustSetting("lastUerName",userName);
                    mSp.addJustSetting("sp_pfkd","");
                    mSp.addJustSetting("sp_nhkd","");
                    PfkdDataCacheManager p = PfkdDataCacheManager.getInstance(LoginActivity.this);
                    p.clearData();
                }
                
                // The login flag is set before the cookies are handled. If cookie handling fails,
                // the error is shown but requestServer still runs.
                try {
                    mSp.updateLoginFlag();
                    List<CookieDomain> domains = initDomains(response);
                    System.out.println("cookie=" + domains.toString());
                    saveDomains(domains);
                    initCookie();
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(LoginActivity.this, e, 4);
                }
                requestServer();
            }
        });
    }


    /***
     * 把保存的cookie写入webview
     */
    private void initCookie() {
        DbUtils db = DbUtils.create(this);
        try {
            List<CookieDomain> domains = db.findAll(CookieDomain.class);
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            for (CookieDomain domain : domains) {
                cookieManager.setCookie(MapiConfig.URL_ROOT, domain.getValue());
            }
            CookieSyncManager.getInstance().sync();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     *保存登陆返回的cookie
     */
    private void saveDomains(List<CookieDomain> domains) {
        DbUtils db = DbUtils.create(this);
        try {
            db.deleteAll(CookieDomain.class);
            db.saveAll(domains);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each Set-Cookie header becomes one CookieDomain holding the full header value. For the
     * u_pwd_valid cookie, the part before the first ';' is split on '='. For example,
     * "u_pwd_valid=0; path=/" gives "0" and sets isShowReUpdatePwd to true, and any other value
     * sets it to false.
     */
    private List<CookieDomain> initDomains(HttpResponse responseInfo) {
        List<CookieDomain> domains = new ArrayList<>();
        CookieDomain domain;
        for (Header header : responseInfo.getHeaders("Set-Cookie")) {
            domain = new CookieDomain();
            domain.setValue(header.getValue());
            String value = header.getValue().trim();
            if (value.startsWith("u_pwd_valid")) {
                String[] arrs = value.split(";");
                String[] vals = arrs[0].split("=");
                if (vals[1].equals("0")) {
                    isShowReUpdatePwd = true;
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            domains.add(domain);
        }
        return domains;
    }

    /**
     * 登录成功后把信息保存到本地
     */
    private void saveUsername(UserModel model) {
        String uid = model.u_id;
        String ulid = model.u_lid;
        String uname = model.u_name;
        String uconame = model.u_co_name;
        String ucoid = model.u_co_id;
        String u_shop = model.u_shop;

        // Besides these fields, the whole model is kept as fastjson text under "ReturnValue".
        mSp.updateUserInfo(ulid, uid, uconame, uname);
        mSp.addJustSetting("ucoid", ucoid);
        mSp.addJustSetting("u_shop", u_shop);
        mSp.addJustSetting("ReturnValue", JSONObject.toJSONString(model));
    }
    /**获取应用配置*/
    public void requestServer() {
        // On success it saves "AppMenus" only when the config has that key. It then opens
        // MainActivity and closes this screen.
        JustRequestUtil.post(this, "/mobile/service/base/config.aspx", "GetStoreAppConfig", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject value) {
                if (value.containsKey("AppMenus")) {
                    mSp.addJustSetting("AppMenus", value.getString("AppMenus"));
                }
                showToast("登录成功");
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startMActivity(intent);
                finish();
            }
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // An error mentioning re-login clears the stored login and restarts this screen
                // with a toast. Any other error is shown in a dialog, and the activity closes when
                // the dialog's handler gets its message.
                if (!errorMsg.contains("重新登录")){             //获取不到配置时显示错误消息后关闭页面
                    DialogJst.sendShowMessage(LoginActivity.this, errorMsg, new Handler(){
                        @Override
                        public  void handleMessage(Message m){
                            super.handleMessage(m);
                            finish();
                        }
                    });
                }else{
                    mSp.loginOut();
                    Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                    startActivity(intent);
                    showToast(errorMsg);
                    finish();
                }
            }
        });
    }
}
