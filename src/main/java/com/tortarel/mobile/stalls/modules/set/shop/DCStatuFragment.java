package com.tortarel.mobile.stalls.modules.set.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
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
        View layout = inflater.inflate(R.layout.fragment_dc_statu, container, false);
        tvStatu = (TextView) layout.findViewById(R.id.tv_statu);
        tvFailMsg = (TextView) layout.findViewById(R.id.tv_fail_msg);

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
