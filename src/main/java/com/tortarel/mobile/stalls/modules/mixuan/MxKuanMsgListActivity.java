/*
 * Fetches the style list from the message service with postMX and shows each row through
 * MxMsgAdapter.bindRow. The supplier id comes from the settings and the company id from the extra,
 * and both are passed in the query string. The list loads in onResume and again on
 * pull-to-refresh, and both paths stop the refresh spinner when the result arrives.
 */
package com.tortarel.mobile.stalls.modules.mixuan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.model.MxKuanMsgModel;
import com.tortarel.mobile.stalls.model.MxMsgModel;
import com.tortarel.mobile.stalls.view.superEasyRefreshLayout.SuperEasyRefreshLayout;

import java.util.ArrayList;

/**
 * Styles of one company (extra "model", an MxMsgModel) that have messages. Tapping a style opens
 * its conversation in MessageDetialActivity. The list reloads on every resume, so unread counts
 * drop after a conversation was read.
 */
public class MxKuanMsgListActivity extends BaseActivity {
    /**
     * Read in onCreate and on every load, so the screen needs the "model" extra; without it,
     * onCreate fails when it reads companyName.
     */
    private MxMsgModel model;
    private SuperEasyRefreshLayout refreshLayout;
    private BaseQuickAdapter<MxKuanMsgModel, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixuan_msg_list);
        model = (MxMsgModel) getIntent().getSerializableExtra("model");
        initTitleLayout(model.companyName);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<MxKuanMsgModel, BaseViewHolder>(R.layout.item_mx_msg) {
            @Override
            protected void convert(BaseViewHolder helper, MxKuanMsgModel item) {
                // Uses the same row binding as the company message list, with the style's picture,
                // name, code and counts.
                MxMsgAdapter.bindRow(MxKuanMsgListActivity.this, helper, item.pic, item.itemName, item.styleCode, item.unreadNum, item.checkNum);
            }
        };
        // Attaches the adapter to the RecyclerView.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MxKuanMsgListActivity.this, MessageDetialActivity.class);
                // Passes the tapped style row itself as the "model" extra of the conversation
                // screen.
                intent.putExtra("model", mAdapter.getData().get(position));
                startMActivity(intent);
            }
        });

        refreshLayout = (SuperEasyRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new SuperEasyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with the same request used on resume.
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate on first start, so this is the only initial load.
        getData();
    }

    private void getData() {
        // Parameters travel in the address. method is empty and the map is null, since postMX
        // sends no method.
        JustRequestUtil.postMX(this, "/open/purchase/msgApi/itemSpuMsgList?supplierId=" + mSp.getUserCID()
                        + "&companyId=" + model.companyId, "", null,
                new RequestCallBack<ArrayList<MxKuanMsgModel>>() {
                    @Override
                    public void onSuccess(ArrayList<MxKuanMsgModel> list) {
                        // Replaces the whole list rather than appending to it.
                        mAdapter.setNewData(list);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        refreshLayout.setRefreshing(false);
                        // The rows already shown stay on screen, and the server message is shown
                        // in a dialog.
                        DialogJst.sendShowMessage(MxKuanMsgListActivity.this, msg, null);
                    }
                });
    }
}
