/*
 * Hosts the main screen: a three-page ViewPager with custom tabs, and a back key that exits only
 * on a second press within a second. Every onResume fetches the hide-price flag and the store menu
 * configuration, runs an upgrade check throttled by a stored timestamp, passes the resume count to
 * UpdateUtil and sets the JPush alias and tags again. If the server's menu list differs from the
 * stored one, the new list is saved, the user is logged out and LoginActivity opens. A local
 * broadcast receiver is registered in onCreate and removed in onDestroy, along with any pending
 * handler messages.
 */
package com.tortarel.mobile.stalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.login.LoginActivity;
import com.tortarel.mobile.stalls.modules.fragment.AboutFragment;
import com.tortarel.mobile.stalls.modules.fragment.MsgFragment;
import com.tortarel.mobile.stalls.modules.home.MoreMenuActivity;
import com.tortarel.mobile.stalls.modules.home.fragment.HomeFragment;
import com.tortarel.mobile.stalls.modules.set.MenuModel;
import com.tortarel.mobile.stalls.utils.UpdateUtil;
import com.tortarel.mobile.stalls.utils.jpush.ExampleUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashSet;

public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ImageView msgImg;
    private TextView titleTxt;
    /**
     * Offset added to the page index when choosing tab icons and titles; with 0, index 0 is the
     * first tab and setCurrentItem(1 - 0) opens index 1.
     */
    private int leftCount = 0;
    /**
     * Time of the previous back press in milliseconds, held as a string; it is empty until the
     * first press.
     */
    String lastTime = "";
    // for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private View orderTopLayout;
    /**
     * Counts completed onResume calls; 0 marks the first resume, which takes the delayed upgrade
     * path and passes 0 to checkVersion.
     */
    private int resumeCount = 0;
    UpdateUtil updateUtil = null;

    /**
     * Only the first onResume sends a message here, so any message runs an upgrade check and
     * stores its time for the throttle used on later resumes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Beta.checkUpgrade(false, false);
            mSp.addJustSetting("getVersionDate", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        init();
        registerMessageReceiver();
    }

    public void requestServer() {
        JustRequestUtil.post(this, "/mobile/service/base/config.aspx", "GetStoreAppConfig", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // A response without AppMenus leaves the stored menus and the session untouched.
                if (object.containsKey("AppMenus")) {
                    String arrayStr = object.getString("AppMenus");
                    ArrayList<MenuModel> resultModels = (ArrayList<MenuModel>) JSONObject.parseArray(arrayStr, MenuModel.class);
                    String appMenus = mSp.getJustSetting("AppMenus");
                    ArrayList<MenuModel> menuModels = (ArrayList<MenuModel>) JSONObject.parseArray(appMenus, MenuModel.class);
                    // An empty server list with no stored menus only shows a warning; nothing is
                    // saved and the user stays logged in.
                    if (resultModels.size() == 0 && (StringUtil.isEmpty(appMenus) || menuModels.isEmpty())) {
                        showToast("您没有任何菜单权限");
                    } else {
                        boolean same = false;
                        // Every server menu_id must appear in the stored list; a size mismatch or
                        // a missing stored list skips the loop and leaves same false. Example:
                        // server ids [1,2] against stored [1,3] stop at id 2 with same false.
                        if (menuModels != null && resultModels.size() == menuModels.size()) {
                            for (MenuModel model1 : resultModels) {
                                same = false;
                                for (MenuModel model2 : menuModels) {
                                    if (model2.menu_id == model1.menu_id) {
                                        same = true;
                                        break;
                                    }
                                }
                                if (!same) {
                                    break;
                                }
                            }
                        }

                        // Any difference stores the server list, ends the session and replaces
                        // this screen with LoginActivity; finish keeps the back key from returning
                        // here.
                        if (!same) {
                            showToast("菜单发生变化,请重新登录");
                            mSp.addJustSetting("AppMenus", arrayStr);
                            mSp.loginOut();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            }

            // Failures are ignored, so a network error never logs the user out.
            @Override
            public void onFailure(int code, String msg) {

            }
        }.setforbidLoadingProgress(true));
    }

    private void init() {
        // Attaches the logged-in identity to crash reports before the UI is built.
        String name = mSp.getJustSetting("name");
        CrashReport.putUserData(this, "login", name);
        CrashReport.putUserData(this, "uname", mSp.getUserName());
        CrashReport.putUserData(this, "cid", mSp.getUserCID());
        CrashReport.putUserData(this, "cname", mSp.getUserCoName());

        FragmentPagerItems.Creator pagerItems = FragmentPagerItems.with(this);
        // The page order here must match the index cases in the tab provider and the page listener
        // below.
        pagerItems.add(getString(R.string.zixun), MsgFragment.class).add("ERP", HomeFragment.class).add(getString(R.string.wode), AboutFragment.class);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        msgImg = (ImageView) findViewById(R.id.iv_msg);
        orderTopLayout = findViewById(R.id.layout_top_order);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pagerItems.create());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both neighbouring pages alive from the middle page, so all three
        // fragments stay created.
        viewPager.setOffscreenPageLimit(2);
        titleTxt = (TextView) findViewById(R.id.top_title);
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, int i, PagerAdapter pagerAdapter) {
                View v = getLayoutInflater().inflate(R.layout.layout_tab, null);
                ImageView iconImg = (ImageView) v.findViewById(R.id.iv_icon);
                TextView textView = (TextView) v.findViewById(R.id.tv_home_tip);
                // Tab content follows the page index plus leftCount; any index outside 0 to 2 gets
                // the inflated layout with no icon or text set.
                switch (i + leftCount) {
                    case 0:
                        iconImg.setImageResource(R.drawable.selector_src_msg);
                        textView.setText(getString(R.string.zixun));
                        break;
                    case 1:
                        iconImg.setImageResource(R.drawable.selector_src_home);
                        textView.setText(getString(R.string.zhuye));
                        break;
                    case 2:
                        iconImg.setImageResource(R.drawable.selector_img_mine);
                        textView.setText(getString(R.string.wode));
                        break;

                }
                return v;
            }
        });
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Visibility uses the raw index without leftCount: the order header shows only on
                // page 0 and the message icon only on page 1.
                orderTopLayout.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                msgImg.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
                switch (i + leftCount) {
                    case 0:
                        titleTxt.setText(getString(R.string.zixun));
                        break;
                    case 1:
                        // The ERP page title includes the current user name, read again on every
                        // selection.
                        titleTxt.setText(mSp.getUserName() + " - ERP");
                        break;
                    case 2:
                        titleTxt.setText(getString(R.string.wode));
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The pager is attached after the tab provider and the listener are set.
        tabLayout.setViewPager(viewPager);
        // Opens on the ERP page, which is index 1 when leftCount is 0.
        viewPager.setCurrentItem(1 - leftCount);


        msgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MoreMenuActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Only ACTION_DOWN is acted on, and the back key is consumed even on the first press,
            // so the activity stays open. Example: presses at t and t+800 ms exit; a press at
            // t+1500 ms shows the toast again and restarts the window.
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String curTime = String.valueOf(System.currentTimeMillis());
                    if (!StringUtil.isEmpty(lastTime) && Long.parseLong(curTime) - Long.parseLong(lastTime) < 1000) {
                        MainActivity.this.finish();
                    } else {
                        MainActivity.this.showToast(getString(R.string.zaianyicituchujiemian));
                        lastTime = curTime;
                    }
                    handled = true;
                }
                break;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void finish() {
        // Resets the inherited finishAniIndex to 0 before the base finish runs.
        finishAniIndex = 0;
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the hide-price flag on every resume, not only at creation.
        getHidePriceStatu();
        // Restarts JPush if it was stopped, then reports the resume to JPush.
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }

        JPushInterface.onResume(this);
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + JPushInterface.getRegistrationID(this));

        // The menu check runs on every resume, so a menu change is caught when the user returns to
        // this screen.
        requestServer();
        if (resumeCount == 0) {
            // The first resume puts off the upgrade check by 1000 ms through the handler, which
            // also records the check time.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            String lastDate = mSp.getJustSetting("getVersionDate");
            // Later resumes check again only when a stored time exists and the value from
            // DateUtil.subDateLong is above 60 * 1000; with no stored time, no check runs.
            if (!StringUtil.isEmpty(lastDate)) {
                long elapsed = DateUtil.subDateLong("yyyy-MM-dd HH:mm:ss", lastDate, DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
                Log.d("long", elapsed + "-----------------------");
                if (elapsed > 60 * 1000) {
                    Beta.checkUpgrade(false, false);
                    mSp.addJustSetting("getVersionDate", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
                }
            }
        }
        if (updateUtil == null) {
            updateUtil = new UpdateUtil(this, mSp);
        }
        // Gets the count before it is incremented: 0 on the first resume, 1 on the next.
        updateUtil.checkVersion(resumeCount);

        resumeCount++;

        // Posted to run on the UI thread after the current work. 999 and 998 are the sequence
        // numbers that JPush returns with the alias and tag results. The alias comes from
        // lastUerName, and the tag set holds only the user CID.
        msgImg.post(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setAlias(getApplicationContext(), 999, mSp.getJustSetting("lastUerName"));
                HashSet<String> tagAndAlias = new HashSet<String>();
                tagAndAlias.add(mSp.getUserCID());
                JPushInterface.setTags(getApplicationContext(), 998, tagAndAlias);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // UpdateUtil exists only after the first onResume, so earlier results are not forwarded.
        if (updateUtil != null) {
            updateUtil.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered with the local broadcast manager, so only broadcasts sent through it in this
        // process arrive; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }


    /**
     * For matching broadcasts, reads the message and extras into a text and adds the extras line
     * only when extras are not empty; any exception is caught and dropped.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");

                    }

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed upgrade message so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void getHidePriceStatu() {
        JustRequestUtil.post(this, "/app/storefront/common/Data.aspx", "HidePriceSet", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String o) {
                // Prices are hidden only when the response equals true, ignoring case; any other
                // text shows them.
                showPrice = !o.equalsIgnoreCase("true");
                System.out.println("------------------------" + o.toString() + "-------------------------------");
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed request falls back to showing prices.
                showPrice = true;
                System.out.println("HidePriceSet:" + msg);
            }
        }.setforbidLoadingProgress(true));
    }


}
