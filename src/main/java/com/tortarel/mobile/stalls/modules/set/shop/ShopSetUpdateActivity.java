/*
 * Lets the user edit one shop record and submit it. A ShopModel passed as a serializable extra
 * fills the form; without one, a fresh model is created. An optional type extra picks the platform
 * label and tag on the website view. On commit the form is copied back into the same model, shop
 * name and main account are checked for emptiness, and the model is posted through SettingManager.
 * Success closes the screen, and failure shows the returned message.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;

public class ShopSetUpdateActivity extends HalfActivity implements View.OnClickListener {
    private EditText mEdShopname, mEdShortName, mEdPhone;
    private EditText mEdAccount;
    private TextView mEdWebsite;
    private Button mBtnCommit;
    /**
     * Either the record handed in by open or a new empty one. getIntentData and initViewData must
     * run before any click reaches saveData, which writes into it.
     */
    ShopModel shopModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_shopset_update);
        setTitleText(getString(R.string.dianpushezhi));
        // Views are looked up before the model is read and shown, since initViewData writes into
        // them.
        initView();
        getIntentData();
        initViewData();
    }

    private void getIntentData() {
        shopModel = (ShopModel) getIntent().getSerializableExtra("shopModel");
    }

    private void initViewData() {
        if (shopModel != null) {
            mEdShopname.setText(shopModel.shop_name);
            mEdAccount.setText(shopModel.nick);

            mEdShortName.setText(shopModel.short_name);
            mEdPhone.setText(shopModel.phone);
            // For an existing shop the main account is shown read-only and without its edit
            // background, so it keeps the loaded value.
            mEdAccount.setBackground(null);
            mEdAccount.setClickable(false);
            mEdAccount.setFocusable(false);
            mEdWebsite.setText(shopModel.shop_site);
        } else {
            shopModel = new ShopModel();

        }
        // Any non-empty type other than "1688" falls to the stall label. The tag set here is what
        // fillData later stores as shop_type.
        String type = getIntent().getStringExtra("type");
        if (!StringUtil.isEmpty(type)) {
            if (type.equals("1688")) {
                mEdWebsite.setText("阿里巴巴");
                mEdWebsite.setTag("Alibaba");
            } else {
                mEdWebsite.setText("档口");
                mEdWebsite.setTag("Storefront");
            }
        }
    }


    /**
     * Starts the editor with the given shop, and passing null opens it for a new shop. No type
     * extra is added here.
     */
    public static void open(Context context, ShopModel shopModel) {
        Intent intent = new Intent();
        intent.putExtra("shopModel", shopModel);
        intent.setClass(context, ShopSetUpdateActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        mEdShopname = findViewById(R.id.ed_shopname);
        mEdAccount = findViewById(R.id.tv_account);
        mEdShortName = findViewById(R.id.ed_short_name);
        mEdPhone = findViewById(R.id.ed_phone);
        mBtnCommit = findViewById(R.id.btn_commit);
        mEdWebsite = findViewById(R.id.ed_website);
        mBtnCommit.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                saveData();
                break;
        }

    }

    /**
     * Overwrites every form-backed field of the model from the views, including the website text
     * and its tag, before validation.
     */
    private void fillData() {
        shopModel.shop_site = mEdWebsite.getText().toString();
        shopModel.shop_type = (String) mEdWebsite.getTag();
        shopModel.shop_name = mEdShopname.getText().toString();
        shopModel.nick = mEdAccount.getText().toString();
        shopModel.short_name = mEdShortName.getText().toString();
        shopModel.phone = mEdPhone.getText().toString();
    }

    private void saveData() {
        fillData();

        // These checks run after fillData, so they see the current text. The first empty required
        // field stops the post with its own message.
        if (StringUtil.isEmpty(shopModel.shop_name)) {
            showToast(getString(R.string.dianpumingchengbunengweikong));
            return;
        }

        if (StringUtil.isEmpty(shopModel.nick)) {
            showToast(getString(R.string.dianpuzhuzhanghaobunengweikong));
            return;
        }

        SettingManager.postShopModel(this, shopModel, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                showToast(getString(R.string.caozuochenggong));
                ShopSetUpdateActivity.this.finish();
            }

            @Override
            public void onFailure(int errCode, String message) {
                showToast(message);
            }
        });

    }
}
