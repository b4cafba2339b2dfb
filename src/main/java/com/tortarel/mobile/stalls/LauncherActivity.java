/*
 * Splash screen that first prepares the app environment and then routes the user. Non-Chinese
 * builds replace the static API roots. The screen then applies the saved language, or maps the
 * device language to zh-CN, en-GB or th-TH, with zh-CN as the fallback. A logged-in user triggers
 * a config request that leads to MainActivity on success; on failure, it logs out and opens
 * LoginActivity with the error shown. Otherwise LoginActivity opens after 1.5 seconds.
 */
package com.tortarel.mobile.stalls;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.login.LoginActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import stall.tortarel.com.lib_core.utils.Versions;

/**
 * 自定义的欢迎页
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The static roots are replaced before any request below is issued.
        if(!Versions.isChineseVersion()){ //如果是外文版
            MapiConfig.URL_ROOT  = "https://api.example";
            MapiConfig.URL_ROOT_PUBLIC  = "https://api.example";
        }

        String lan = mSp.getJustSetting("lan");
        String country = mSp.getJustSetting("country");
        // A stored "lan" setting takes priority over the device locale, and its "country" value is
        // passed along with it.
        if(!StringUtil.isEmpty(lan)){ //自定义过语言
            setLanguage(lan, country);
        }else{
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            System.out.println(language+"---------------------");
            if (language.equals("zh")) {
                setLanguage("zh", "CN");
            } else if (language.equals("en")){
                setLanguage("en", "GB");
            }else if (language.equals("th")){
                setLanguage("th", "TH");
            } else {
                setLanguage("zh", "CN");
            }
        }



        if (mSp.isLogin()) {
            requestServer();
        } else {
            //如果没有登陆逻辑
            final Timer time = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    time.cancel();
                    Intent main = new Intent(LauncherActivity.this, LoginActivity.class);
                    startActivity(main);
                    finish();

                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            };
            time.schedule(task, 1500);
        }
    }

    /**
     * Changes the locale in this activity's resource configuration, so strings loaded from
     * resources after this call use the chosen language.
     */
    private void setLanguage(String lan, String country){
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = new Locale(lan,country);
        resources.updateConfiguration(config,dm);
        System.out.println(lan+"---------------------" + country);
    }

    /**
     * 请求服务端
     */
    public void requestServer() {
        JustRequestUtil.post(this, "/mobile/service/base/config.aspx", "GetStoreAppConfig", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                //服务端通讯成功逻辑
                Intent main = new Intent(LauncherActivity.this, MainActivity.class);
                startActivity(main);
                finish();

                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

                // AppMenus is overwritten only when the response contains it; otherwise any
                // earlier saved value stays in place.
                if(object.containsKey("AppMenus")){ //保存动态菜单
                    mSp.addJustSetting("AppMenus", object.getString("AppMenus"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // 服务端请求失败逻辑
                mSp.loginOut();

                Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
                startActivity(intent);
                showToast(msg);
                finish();

                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
    }
}
