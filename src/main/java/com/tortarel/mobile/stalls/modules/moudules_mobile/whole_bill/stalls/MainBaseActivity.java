/*
 * Base activity that adds shared behaviour on top of BaseActivity: status-bar styling and HideUtil
 * setup whenever a layout is set by resource id, back navigation for the toolbar home item, an
 * activity launcher with a "PARAMS" extra and a slide animation, and one loading dialog.
 * startLoading and stopLoading share the prosDialog field. Starting a new dialog dismisses the one
 * already held, so the field refers to at most one dialog.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;

import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.utils.StatusBarUtil;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class MainBaseActivity extends BaseActivity {
    /**
     * Set only after super.onCreate returns, so code that runs during BaseActivity.onCreate sees
     * null here.
     */
    public MainBaseActivity mBaseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Runs after the layout is inflated so the status bar styling and HideUtil act on the new
        // views; other setContentView overloads are not overridden and skip both.
        super.setContentView(layoutResID);
        //统一出来状态栏
        setStatusBar();
        HideUtil.init(this);
    }

    @Override
    public void showToastNoSound(String msg) {
        ToastUtil.getInstance().showToast(msg);
    }

    /**
     * 设置ImageView类型布局全屏沉浸式
     *
     * @param needOffSetView 需要偏移的view
     */
    public void setImageTranslucent(View needOffSetView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setTranslucentForImageView(this, 0, needOffSetView);
        }
    }

    protected void goActivity(Class<?> activity, String params) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, activity);
        // The started activity must read its argument under the key "PARAMS".
        mainIntent.putExtra("PARAMS", params);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the home item was handled here, and the superclass result otherwise.
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On Lollipop and later, also finishes through the shared-element transition after the
        // default back handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    private Dialog prosDialog;

    public void startLoading() {
        try {
            // Dismisses any earlier dialog before replacing the reference, so it can't be left on
            // screen with nothing pointing to it.
            if (prosDialog != null) {
                prosDialog.dismiss();
            }
            DialogJst dj = new DialogJst();
            prosDialog = dj.createLoadingDialogNew(this);
            prosDialog.setCanceledOnTouchOutside(false);
            // The back key closes the dialog, but a tap outside it does not.
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        try {
            // stopLoading is harmless when no dialog was ever started or the user already
            // cancelled it.
            if (prosDialog != null && prosDialog.isShowing()) {
                prosDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
