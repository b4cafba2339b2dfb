/*
 * Lists stock-transfer orders page by page from SearchAllocate, filtered by the status held in the
 * tag of the tapped tab, with pull-to-refresh and load-more. pageIndex is shared state: refresh, a
 * tab change and a returned result reset it to 1, load-more raises it before requesting, and a
 * failed later page lowers it again. requestSeq numbers each request so that only the newest
 * response changes the list. Tapping a row opens its detail, the in and out buttons open the
 * warehouse picker, and any RESULT_OK coming back reloads the first page.
 */
package com.tortarel.mobile.stalls.modules.stock.diaobo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.stock.WareHouseListActivity;
import com.tortarel.mobile.stalls.modules.stock.adapter.DiaoboListAdapter;
import com.tortarel.mobile.stalls.modules.stock.model.StockOrderModel;

import java.util.ArrayList;
import java.util.List;

public class DiaoboListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private ArrayList<View> btnsArray;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DiaoboListAdapter mAdapter;
    /**
     * 1-based page number sent with each request.
     */
    private int pageIndex = 1;
    /**
     * Also the end-of-data test: a later page with fewer rows than this ends load-more.
     */
    private int pageSize = 20;
    /**
     * Starts empty and is replaced by the tag of the tapped tab; sent as the status filter.
     */
    private String curStatus = "";
    /**
     * Set to 2 by the in button and 1 by the out button, then passed to the warehouse picker.
     */
    private int diaoboIndex = 0;
    /**
     * Raised for every request; a callback whose captured number is no longer current is ignored.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaobo_list);
        init();
        getList(curStatus);
    }

    private void init() {
        initTitleLayout(getString(R.string.shangpindiaobo));
        btnsArray = new ArrayList<>();
        btnsArray.add(findViewById(R.id.btn_0));
        btnsArray.add(findViewById(R.id.btn_1));
        btnsArray.add(findViewById(R.id.btn_2));
        btnsArray.add(findViewById(R.id.btn_3));
        // The first tab starts selected to match the initial request.
        btnsArray.get(0).setSelected(true);
        for (View btn : btnsArray) {
            btn.setOnClickListener(this);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DiaoboListAdapter(this);
        mAdapter.bindToRecyclerView(recyclerView);
        //开启动画效果
        mAdapter.openLoadAnimation();
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnLoadMoreListener(this, recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<StockOrderModel> list_po = mAdapter.getData();
                Intent intent = new Intent(DiaoboListActivity.this, DiaoboDetailActivity.class);
                // The row's io_id becomes the "id" extra that the detail screen loads.
                intent.putExtra("id", list_po.get(position).io_id);
                startMActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.btn_in).setOnClickListener(this);
        findViewById(R.id.btn_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_in:
                diaoboIndex = 2;
                Intent intent = new Intent(this, WareHouseListActivity.class);
                intent.putExtra("diaoboIndex",diaoboIndex);
                // The in and out buttons use different request codes, but onActivityResult ignores
                // the code and refreshes on any RESULT_OK.
                startMActivityForResult(intent,99 );
                break;
            case R.id.btn_out:
                diaoboIndex = 1;
                intent = new Intent(this, WareHouseListActivity.class);
                intent.putExtra("diaoboIndex",diaoboIndex);
                startMActivityForResult(intent,100 );
                break;
            default:
                String status = "";
                for (View btn : btnsArray) {
                    btn.setSelected(false);
                    // Only the tapped tab stays selected; its tag becomes the filter and paging
                    // restarts at page 1.
                    if (v == btn) {
                        btn.setSelected(true);
                    }
                }
                curStatus = (String) v.getTag();
                pageIndex = 1;
                getList(curStatus);
                break;
        }
    }

    private void getList(String statu) {
        // If a second tab is tapped before the first reply arrives, seq 1's reply sees requestSeq
        // 2 and is dropped.
        final int seq = ++requestSeq;
        List list = new ArrayList();
        JSONObject object = new JSONObject();
        object.put("page_index", pageIndex);
        object.put("page_size", pageSize);
        object.put("status", statu);
        object.put("begin_date", "2000-01-01");
        object.put("end_date", "");
        list.add(object.toJSONString());
        // The loading progress is suppressed when the refresh spinner is already showing for page
        // 1 or when loading later pages.
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SearchAllocate", list, new RequestCallBack<ArrayList<StockOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<StockOrderModel> stockOrderModels) {
                if (seq != requestSeq) {
                    return;
                }
                // Only a first-page reply can end a pull-to-refresh spinner.
                if (pageIndex == 1) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                if (stockOrderModels != null) {
                    // Page 1 replaces the list and scrolls to the top if it has rows; later pages
                    // append, and with pageSize 20 a page of 20 allows another load while a page
                    // of 7 ends loading.
                    if (pageIndex == 1) {
                        mAdapter.setNewData(stockOrderModels);
                        if (stockOrderModels.size() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                    } else {
                        mAdapter.addData(stockOrderModels);
                        if (stockOrderModels.size() == pageSize) {
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (pageIndex == 1) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }else if (pageIndex > 1) {
                    // The failed page is undone so the next load-more asks for it again, e.g. page
                    // 3 fails, pageIndex returns to 2, and the retry requests 3.
                    pageIndex--;
                    mAdapter.loadMoreFail();
                }
                showToast(msg);
            }
        }.setforbidLoadingProgress((pageIndex == 1 && refreshLayout.isRefreshing() || (pageIndex > 1))));
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getList(curStatus);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page number is raised before the request; getList's failure path lowers it back.
        pageIndex++;
        getList(curStatus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any RESULT_OK result reloads from the first page.
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }
}
