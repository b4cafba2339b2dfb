/*
 * Fills one message row per company: convert hands each model's fields to the static bindRow, and
 * any screen holding a BaseActivity and a holder built from the same row layout can fill its rows
 * with that same method. The picture is loaded through the activity's gotoShowImgActUrl.
 */
package com.tortarel.mobile.stalls.modules.mixuan;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.model.MxMsgModel;

/**
 * 选款消息公司列表适配器：公司图、公司名、最后更新时间、未读数（为 0 时隐藏）、有待审核时显示标记。
 * 行布局 item_mx_msg 也用于 MxKuanMsgListActivity 的款式行。
 */
public class MxMsgAdapter extends BaseQuickAdapter<MxMsgModel, BaseViewHolder> {
    private final BaseActivity context;

    public MxMsgAdapter(Activity context) {
        super(R.layout.item_mx_msg);
        // The constructor accepts any Activity, but the cast means it must be a BaseActivity; any
        // other activity throws ClassCastException here.
        this.context = (BaseActivity) context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MxMsgModel item) {
        bindRow(context, helper, item.pic, item.companyName, item.updated, item.unreadMsgNum, item.checkNum);
    }

    static void bindRow(BaseActivity context, BaseViewHolder helper, String pic, String title, String content, int unread, int checkNum) {
        context.gotoShowImgActUrl(pic, (ImageView) helper.getView(R.id.iv_goods));
        ((TextView) helper.getView(R.id.tv_title)).setText(title);
        ((TextView) helper.getView(R.id.tv_content)).setText(content);
        TextView tvUnread = helper.getView(R.id.tv_count_unread);
        // The text is set even when the badge is about to be hidden, so a recycled row never keeps
        // the previous row's count.
        tvUnread.setText(String.valueOf(unread));
        // Zero and negative counts both hide the badge.
        tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        helper.getView(R.id.iv_flag).setVisibility(checkNum > 0 ? View.VISIBLE : View.GONE);
    }
}
