package com.tortarel.mobile.stalls.modules.set.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Third page of the shop application: the review status. It starts from the platform status of
 * the shop passed to the activity, follows the saved shop data (Status, FailMsg) posted on
 * EventBus, and shows "审核中" once the pictures page reports a successful submit (index 3).
 */
public class DCStatuFragment extends Fragment {
    private TextView tvStatu, tvFailMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        layout.setPadding(pad, pad * 2, pad, pad);
        tvStatu = new TextView(getActivity());
        tvStatu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvStatu.setTextColor(Color.parseColor("#333333"));
        layout.addView(tvStatu);
        tvFailMsg = new TextView(getActivity());
        tvFailMsg.setTextColor(Color.parseColor("#999999"));
        tvFailMsg.setPadding(0, pad / 2, 0, 0);
        layout.addView(tvFailMsg);

        ShopModel shopModel = (ShopModel) getActivity().getIntent().getSerializableExtra("shopModel");
        showStatu(shopModel == null ? null : shopModel.platform_status, null);
        EventBus.getDefault().register(this);
        return layout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DCShopDetialModel model) {
        showStatu(model.Status, model.FailMsg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        if (message.index == 3) { //提交成功
            showStatu("审核中", null);
        }
    }

    private void showStatu(String statu, String failMsg) {
        tvStatu.setText("审核状态：" + (StringUtil.isEmpty(statu) ? "未提交申请" : statu));
        tvFailMsg.setText(StringUtil.isEmpty(failMsg) ? "" : "原因：" + failMsg);
        tvFailMsg.setVisibility(StringUtil.isEmpty(failMsg) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
