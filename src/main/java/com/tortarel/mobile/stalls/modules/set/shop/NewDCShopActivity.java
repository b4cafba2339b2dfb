/*
 * Runs a three-step shop application flow: base info, pictures and status pages held in a
 * CustomViewPager, with three step labels and a commit button. The ShopModel extra decides edit
 * mode, which is editable when the extra is absent, has an empty platform_status, or has the
 * failure status, and read-only otherwise. In edit mode, commit and step clicks post EventMessage
 * objects on EventBus for the pages to act on. The activity moves pages when EventMessage index 1
 * or 3 arrives on the main thread. When the model has a status, the fetched DCShopDetialModel is
 * posted on EventBus for whichever subscriber takes that type.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.view.CustomViewPager;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewDCShopActivity extends BaseActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    private Button commitBtn;
    private TextView stepFirstText, stepSecondText, stepThirdText;
    /**
     * Set in init, and set to false when event index 3 arrives. It decides whether commit and
     * forward step clicks post events or just change page.
     */
    public boolean isEditStatu = true; //是否可编辑状态 true:可编辑状态  false:不可编辑状态

    /**
     * Null means the shop is applying for the first time, and getShopDetial is then skipped.
     */
    private ShopModel erpShopModel; //传过来的erp端平台店铺的model  判断有没有为null 是否有平台状态平台状态判断是否是审核失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dcshop);

        // init must run first: initViewPager reads isEditStatu to set swiping, and getShopDetial
        // reads erpShopModel.
        init();
        initViewPager();
        if (erpShopModel != null)//该店铺不是第一次开店
            getShopDetial();
        // Registering after initViewPager means onMessageEvent never runs before viewPager is
        // assigned.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // Index 1 moves to the pictures page. Index 3 leaves edit mode before jumping to the
        // status page, so later step clicks navigate instead of posting.
        if (event.index == 1) { //第一个界面点击下一步
            viewPager.setCurrentItem(1);
        } else if (event.index == 3) { // 第一个界面点击编辑执行
            isEditStatu = false;
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        initTitleLayout("申请开店");
        commitBtn = (Button) findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(this);

        // The key matches the extra that ShopSetActivity puts when a shop's apply button is
        // clicked.
        erpShopModel = (ShopModel) getIntent().getSerializableExtra("shopModel");
        //审核失败和第一次开店状态下 是可编辑状态 否则为不可编辑状态
        if (erpShopModel == null || StringUtil.isEmpty(erpShopModel.platform_status) || erpShopModel.platform_status.equals("审核失败"))
            isEditStatu = true;
        else
            isEditStatu = false;
        // In read-only mode the commit button is gone, so only swiping and the step labels
        // navigate.
        commitBtn.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);

        stepFirstText = (TextView) findViewById(R.id.step_1);
        stepSecondText = (TextView) findViewById(R.id.step_2);
        stepThirdText = (TextView) findViewById(R.id.step_3);
        // onClick parses each step label's tag as a page index, so each of these views needs a
        // numeric string tag.
        stepFirstText.setOnClickListener(this);
        stepSecondText.setOnClickListener(this);
        stepThirdText.setOnClickListener(this);
    }

    private void initViewPager() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        // The add order fixes the page indexes 0, 1 and 2 that onClick, switchLayout and the event
        // handler rely on. The titles are empty because the steps are shown by the labels.
        creator.add("", DCBaseMsgFragment.class).add("", DCPicturesFragment.class)
                .add("", DCStatuFragment.class);

        FragmentPagerItemAdapter fragAdapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), creator.create());

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(fragAdapter);
        // A limit of 2 keeps all three pages alive while any one is shown, so none is destroyed
        // between steps.
        viewPager.setOffscreenPageLimit(2);
        // Swiping is enabled only in read-only mode. In edit mode, pages advance only through
        // commit or step clicks, so each page can validate first.
        viewPager.setScanScroll(!isEditStatu); //如果是不可编辑状态  右滑进入下一步
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the labels and button text in step with swipes as well as programmatic
                // page changes.
                switchLayout(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int curIndex = viewPager.getCurrentItem(); //当前位置
        if (v.getId() == R.id.btn_commit) { //提交
            EventMessage message = new EventMessage();

            // Page 0 does not move here. It posts index 0, and the page change waits for index 1
            // to come back.
            if (curIndex == 0) { //第一个界面校验完之后进入下一个界面
                message.index = 0;
                EventBus.getDefault().post(message);
            } else if (curIndex == 1) {//第二个界面保存照片之后点击下一步或确认
                // In edit mode, page 1 posts index 2 so the pictures can be saved first. In
                // read-only mode it jumps straight to the status page.
                if (isEditStatu) { //可编辑状态
                    message.index = 2;
                    EventBus.getDefault().post(message);
                } else { //不可编辑状态 执行下一步
                    viewPager.setCurrentItem(2);
                }

            } else { //点击确认退出
                finish();
            }
        } else {
            int index = Integer.valueOf((String) v.getTag()); //所点击的位置

            // Example in edit mode on page 0: tapping step index 1, or index 0, clicks commit and
            // so posts index 0 for validation, while tapping an earlier step than the current one
            // jumps back directly. In read-only mode, every tap jumps.
            if (index >= curIndex && isEditStatu) //可编辑状态下点击当前或之后的位置 按提交处理
                commitBtn.callOnClick();
            else {
                viewPager.setCurrentItem(index);
                switchLayout(index);
            }
        }
    }

    /**
     * The first label is never changed. Each page selects the labels up to its own step, so page 2
     * selects both later labels and page 0 clears them.
     */
    private void switchLayout(int index) {
        switch (index) {
            case 0:
                stepSecondText.setSelected(false);
                stepThirdText.setSelected(false);
                commitBtn.setText("下一步");
                break;
            case 1:
                stepSecondText.setSelected(true);
                stepThirdText.setSelected(false);
                commitBtn.setText("确认");
                break;
            case 2:
                stepSecondText.setSelected(true);
                stepThirdText.setSelected(true);
                commitBtn.setText("确认");
                break;
            default:
                break;
        }
    }

    /**
     * 获取平台店铺详情信息
     */
    private void getShopDetial(){
        // Repeats the onCreate test with the status check added, so a model with an empty
        // platform_status sends no request.
        if(erpShopModel == null || StringUtil.isEmpty(erpShopModel.platform_status))
            return;
        List<Object> paramList = new ArrayList<>();
        JustRequestUtil.post(this, URL_DC_SHOP, "PlusShopData", paramList, new RequestCallBack<DCShopDetialModel>() {
            @Override
            public void onSuccess(DCShopDetialModel shopDetialModel) {
                // The activity has no subscriber for this type; the post reaches only other
                // registered subscribers.
                EventBus.getDefault().post(shopDetialModel);
            }

            @Override
            public void onFailure(int requestCode, String message) {
                DialogJst.showError(NewDCShopActivity.this, message, 3);
            }
        });
    }

}
