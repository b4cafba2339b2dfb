/*
 * Hosts the main screen: a three-page pager ("消息", "ERP", "我的") under a tab strip with custom icon
 * tabs, opened on the middle page. init first attaches the stored login and company values to
 * Bugly crash reports, then builds the adapter, tab views and title listener. onKeyDown needs two
 * back presses within a second to close the screen. Each onResume runs a version check through one
 * lazily created UpdateUtil, which also receives permission results. The handler starts a Bugly
 * upgrade check and records when it ran.
 */
package com.tortarel.mobile.stalls.modules.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.fragment.AboutFragment;
import com.tortarel.mobile.stalls.modules.fragment.HomeFragment;
import com.tortarel.mobile.stalls.modules.fragment.MsgFragment;
import com.tortarel.mobile.stalls.utils.UpdateUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 类描述：主页
 */
public class HomeActivity extends BaseActivity{
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleTxt;
    /**
     * Time of the last unconfirmed back press in milliseconds, kept as a string; empty means no
     * press is pending.
     */
    String lastTime = "";
    /**
     * Counts resumes, so the first onResume passes 0 to checkVersion, the next passes 1, and so
     * on.
     */
    private int versionCheckCount = 0;
    UpdateUtil updateUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        init();
    }

    private void init() {
        //信息统计
        String name = mSp.getJustSetting("name");
        // Each key/value pair is sent with later crash reports so a crash can be matched to the
        // account and company.
        CrashReport.putUserData(this, "login", name);
        CrashReport.putUserData(this, "uname", mSp.getUserName());
        CrashReport.putUserData(this, "cid", mSp.getUserCID());
        CrashReport.putUserData(this, "cname", mSp.getUserCoName());
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add("消息", MsgFragment.class)
                        .add("ERP", HomeFragment.class)
                        .add("我的", AboutFragment.class)
                        .create());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        titleTxt = (TextView) findViewById(R.id.top_title);
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, int position, PagerAdapter pagerAdapter) {
                View v = getLayoutInflater().inflate(R.layout.layout_tab, null);
                ImageView iconImg = (ImageView) v.findViewById(R.id.iv_icon);
                // Positions follow the order the pages were added to the adapter: 0 messages, 1
                // ERP, 2 "我的"; any other position keeps the layout's default icon.
                switch (position){
                    case 0:
                        iconImg.setImageResource(R.drawable.selector_src_msg);
                        break;
                    case 1:
                        iconImg.setImageResource(R.drawable.selector_src_home);
                        break;
                    case 2:
                        iconImg.setImageResource(R.drawable.selector_src_about);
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

                // Same position order as the adapter; the first two titles put the stored user
                // name in front of the page name.
                switch (i) {
                    case 0:
                        titleTxt.setText(mSp.getUserName() + " - 消息");
                        break;
                    case 1:
                        titleTxt.setText(mSp.getUserName() + " - ERP");
                        break;
                    case 2:
                        titleTxt.setText("我的");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setViewPager(viewPager);
        // Opens on the ERP page rather than on the first tab.
        viewPager.setCurrentItem(1);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // Only a back key-down is handled here; every other key or action goes to the superclass
        // and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String curTime = String.valueOf(System.currentTimeMillis());
            if (!StringUtil.isEmpty(lastTime)) {
                // Example: a first press at 5000 ms stores 5000; a second at 5600 gives 600 < 1000
                // and closes; a second at 6200 gives 1200, so the toast shows again and 6200
                // becomes the new reference.
                if (Long.parseLong(curTime) - Long.parseLong(lastTime) < 1000) {
                    finish();
                } else {
                    showToast(getString(R.string.zaianyicituchujiemian));
                    lastTime = curTime;
                }
            } else {
                showToast(getString(R.string.zaianyicituchujiemian));
                lastTime = curTime;
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public void finish() {
        // Resets the inherited finishAniIndex before the base finish runs.
        finishAniIndex = 0;
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created once and reused on every resume, so onRequestPermissionsResult can pass results
        // to the same instance.
        if (updateUtil == null) {
            updateUtil = new UpdateUtil(this, mSp);
        }
        updateUtil.checkVersion(versionCheckCount);
        versionCheckCount++;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (updateUtil != null) {
            // Skipped when no resume has happened yet, because updateUtil is still null then.
            updateUtil.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message triggers this, whatever its content; the run time is then stored under
            // "getVersionDate" in "yyyy-MM-dd HH:mm:ss" form.
            Beta.checkUpgrade(false, false);
            mSp.addJustSetting("getVersionDate", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
        }
    };
}
