/*
 * Lists message groups for the supplier id from mSp.getUserCID() and opens the per-item message
 * list when a row is tapped. Data loads once on create and again on each pull to refresh, each
 * time replacing the adapter contents.
 */
package com.tortarel.mobile.stalls.modules.mixuan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.model.MxMsgModel;
import com.tortarel.mobile.stalls.view.superEasyRefreshLayout.SuperEasyRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class MixuanMsgListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    private SuperEasyRefreshLayout refreshLayout;

    private MxMsgAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixuan_msg_list);
        // init must run first so the adapter and refresh layout exist when getData's callbacks use
        // them.
        init();
        getData();
    }

    public void init() {
        initTitleLayout("密选-选款消息");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MxMsgAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's model is passed as the "model" extra; the Serializable cast
                // throws at runtime if MxMsgModel does not implement it.
                Intent intent = new Intent(MixuanMsgListActivity.this, MxKuanMsgListActivity.class);
                intent.putExtra("model", (Serializable) mAdapter.getData().get(position));
                startMActivity(intent);
            }
        });

        refreshLayout = (SuperEasyRefreshLayout) findViewById(R.id.refreshlayout);
        // Refresh reloads at once, with no delay.
        refreshLayout.setOnRefreshListener(new SuperEasyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    private void getData() {
        JustRequestUtil.postMX(this, "/open/purchase/msgApi/mxMsg?supplierId=" + mSp.getUserCID(), "", null,
                new RequestCallBack<ArrayList<MxMsgModel>>() {

                    @Override
                    public void onSuccess(ArrayList<MxMsgModel> mxMsgModels) {
                        // The new list replaces the old data. The refreshing state is cleared in
                        // both callbacks, so the spinner stops whether the request succeeds or
                        // fails.
                        mAdapter.setNewData(mxMsgModels);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        refreshLayout.setRefreshing(false);
                        DialogJst.sendShowMessage(MixuanMsgListActivity.this, msg, null);
                    }
                });
    }


}
