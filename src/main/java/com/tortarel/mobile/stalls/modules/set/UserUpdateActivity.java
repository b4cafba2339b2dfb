/*
 * Shows a form for creating a user, or for editing one passed in as the "model" extra, and saves
 * it to the server. initView picks the mode from that extra and, when editing, fills the fields
 * through bindView. Tapping a role's icon opens PermissionAllocationActivity with that role's id.
 * The title-bar text runs updateUser, which checks the form through getRequestModel, posts it as
 * SaveUser, and on success returns RESULT_OK and closes.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.UserManageModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.UserUpdateRequestModel;

import java.util.ArrayList;
import java.util.List;

public class UserUpdateActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvRight;
    private EditText edAccount, edPwd, edPhone, edName;
    private SlideSwitch swichBind;
    private CheckBox btnAd, btnYyy, btnOther;
    private UserManageModel userModel;
    /**
     * Role ids that tie each checkbox to a role: bindView looks them up in the model's roles,
     * getRequestModel writes them into the roles string, and onClick passes them to the permission
     * screen.
     */
    private int managerId = 12, sellerId = 13, otherId = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update);
        initView();
    }

    private void initView() {
        tvRight = findViewById(R.id.right_title_text_view);
        tvRight.setOnClickListener(this);
        tvRight.setText(getString(R.string.baocun));
        edName = findViewById(R.id.ed_name);
        edAccount = findViewById(R.id.ed_account);
        edPhone = findViewById(R.id.ed_phone);
        edPwd = findViewById(R.id.ed_pwd);
        swichBind = findViewById(R.id.swich_bind);
        btnAd = findViewById(R.id.btn_ad);
        btnYyy = findViewById(R.id.btn_yyy);
        btnOther = findViewById(R.id.btn_other);
        setLefrDrawable();
        // A missing extra means create mode and a present one means edit mode; the account cannot
        // be changed when editing, so its field loses its background, focus and clickability.
        userModel = (UserManageModel) getIntent().getSerializableExtra("model");
        if (userModel == null) {
            initTitleLayout(getString(R.string.xinjianyonghu));
        } else {
            initTitleLayout(getString(R.string.bianjiyonghu));
            bindView();
            edAccount.setBackground(null);
            edAccount.setFocusable(false);
            edAccount.setClickable(false);
        }
        findViewById(R.id.iv_manager).setOnClickListener(this);
        findViewById(R.id.iv_seller).setOnClickListener(this);
        findViewById(R.id.iv_other).setOnClickListener(this);
    }

    private void bindView() {
        edAccount.setText(userModel.login_id);
        edName.setText(userModel.name);
        edPhone.setText(userModel.mobile);
        // Any value other than "true", in any letter case, turns the switch off.
        if (userModel.enabled.equalsIgnoreCase("true")) {
            swichBind.setState(true);
        } else {
            swichBind.setState(false);
        }
        // Only the matching checkboxes are set to checked here; none is unchecked.
        if (userModel.roles.contains(managerId)) {
            btnAd.setChecked(true);
        }
        if (userModel.roles.contains(sellerId)) {
            btnYyy.setChecked(true);
        }
        if (userModel.roles.contains(otherId)) {
            btnOther.setChecked(true);
        }
    }

    private void setLefrDrawable() {
        ViewUtil.setLeftBtnImg(btnAd, 20);
        ViewUtil.setLeftBtnImg(btnYyy, 20);
        ViewUtil.setLeftBtnImg(btnOther, 20);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_manager:
                permissionAllocation(managerId, getString(R.string.guanliyuanquanxianfenpei));
                break;
            case R.id.iv_seller:
                permissionAllocation(sellerId, getString(R.string.yingyeyuanquanxianfenpei));
                break;
            case R.id.iv_other:
                permissionAllocation(otherId, getString(R.string.qitaquanxianfenpei));
                break;
            case R.id.right_title_text_view://更新用户
                updateUser();
                break;
        }
    }

    /**
     * 权限分配
     */
    private void permissionAllocation(int key, String title) {
        // The role id goes as "key" and the screen title as "title"; this screen does not wait for
        // a result from it.
        Intent intent = new Intent(this, PermissionAllocationActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("title", title);
        startMActivity(intent);
    }


    /**
     * 本地创建 用于请求
     */
    private UserUpdateRequestModel getRequestModel() {
        // Builds the request from the form and returns null after a toast at the first failing
        // check, so the caller must not post. Name and phone are required in both modes, but
        // account and password only when creating, so an edit with an empty password still passes.
        UserUpdateRequestModel requestModel = new UserUpdateRequestModel();
        requestModel.name = edName.getText().toString();
        if (StringUtil.isEmpty(requestModel.name)) {
            showToast(getString(R.string.qingshuruyonghuxingming));
            return null;
        }
        requestModel.login_id = edAccount.getText().toString();
        if (userModel == null)
            if (StringUtil.isEmpty(requestModel.login_id)) {
                showToast(getString(R.string.qingshurudengluzhanghu));
                return null;
            }
        requestModel.mobile = edPhone.getText().toString();
        if (StringUtil.isEmpty(requestModel.mobile)) {
            showToast(getString(R.string.qingshurushoujihao));
            return null;
        }
        requestModel.password = edPwd.getText().toString();
        if (userModel == null)
            if (StringUtil.isEmpty(requestModel.password)) {
                showToast(getString(R.string.qingshurudenglumima));
                return null;
            }
        requestModel.enabled = swichBind.getState();
        // Roles become a comma-separated id list: with manager and seller checked the string is
        // "12,13," and the trim below makes it "12,13"; with all three it is "12,13,101", and with
        // none it stays empty.
        requestModel.roles = "";
        if (btnAd.isChecked()) {
            requestModel.roles += managerId + ",";
        }
        if (btnYyy.isChecked()) {
            requestModel.roles += sellerId + ",";
        }
        if (btnOther.isChecked()) {
            requestModel.roles += otherId;
        }
        if (requestModel.roles.endsWith(",")) {
            requestModel.roles = requestModel.roles.substring(0, requestModel.roles.length() - 1);
        }
        return requestModel;
    }

    private void updateUser() {
        List<Object> params = new ArrayList<>();
        // Parameters are sent by position: first the user id, 0 for a new user, then the form as
        // JSON, which is added only after the checks pass.
        params.add(userModel == null ? 0 : userModel.u_id);
        UserUpdateRequestModel requestModel = getRequestModel();
        if (requestModel == null)
            return;
        params.add(JSONObject.toJSONString(requestModel));
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "SaveUser", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                showToast(getString(R.string.caozuochenggong));
                // RESULT_OK tells the opening screen the save went through before this one closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(UserUpdateActivity.this, msg, 3);
            }
        });
    }
}
