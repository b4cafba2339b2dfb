/*
 * Lists stock-in or purchase-return orders, picked by the "type" extra, under three status tabs,
 * with pull-to-refresh and paged loading. pageIndex and curStatus are shared by every load: a tab
 * click or a refresh resets pageIndex to 1 and replaces the rows, while load-more increments it
 * and appends. Tapping an order opens RukuDetailActivity and the add icon opens
 * SupplierListActivity; when either returns RESULT_OK, the first page is loaded again.
 */
package com.tortarel.mobile.stalls.modules.stock.ruku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.stock.adapter.RukuListAdapter;
import com.tortarel.mobile.stalls.modules.stock.model.StockOrderModel;

import java.util.ArrayList;
import java.util.List;

public class RukuListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    private RecyclerView recyclerView;
    private RukuListAdapter mAdapter;
    private TextView btn0;
    private TextView btn1;
    private TextView btn2;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 1-based page number of the latest request; set back by one when a load-more fails, so the
     * same page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Page size sent to the server; a later page that returns exactly this many rows is taken to
     * mean more may follow.
     */
    private int pageSize = 20;
    /**
     * Status sent with every request; it starts at the first tab's value and is afterwards taken
     * from the clicked tab's view tag.
     */
    private String curStatus = "WaitConfirm";

    private String type = "in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_list);
        type = getIntent().getStringExtra("type");
        init();
        getList(curStatus);
    }

    private void init() {
        btn0 = (TextView) findViewById(R.id.btn_0);
        // The first tab starts selected to match curStatus; its selected state is also passed to
        // the detail screen as waitConfirm.
        btn0.setSelected(true);
        btn1 = (TextView) findViewById(R.id.btn_1);
        btn2 = (TextView) findViewById(R.id.btn_2);

        if (type.equals("in")) {
            initTitleLayout(getString(R.string.shangpinruku));
        }else {
            initTitleLayout("采购退货");
            btn0.setText("待退货");
            btn1.setText("已退货");
            btn2.setText("取消退货");

        }

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        ImageView rightImg = (ImageView) findViewById(R.id.iv_right_2);
        rightImg.setImageResource(R.drawable.add_96);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent (RukuListActivity.this, SupplierListActivity.class);
                it.putExtra("type",type);
                startMActivityForResult(it, 100);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RukuListAdapter(this);
        // Tells the adapter whether rows belong to stock-in or to returns.
        mAdapter.setIn(type.equals("in"));
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.openLoadAnimation();
        mAdapter.setEmptyView(R.layout.layout_empty);
        // Scrolling to the end calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this,recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<StockOrderModel> data = mAdapter.getData();
                Intent intent = new Intent(RukuListActivity.this, RukuDetailActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("id", data.get(position).io_id);
                intent.putExtra("name", data.get(position).receiver_name_en);
                // Whether the first tab is selected decides if the detail screen shows its bottom
                // action layout.
                intent.putExtra("waitConfirm", btn0.isSelected());
                startMActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts: RESULT_OK from the supplier screen or the detail screen reloads
        // page 1 of the current tab.
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        btn0.setSelected(false);
        btn1.setSelected(false);
        btn2.setSelected(false);
        v.setSelected(true);
        pageIndex = 1;
        // The status is read from the tag on each tab view, so the return-mode labels set in init
        // do not change what is sent.
        curStatus = (String) v.getTag();
        getList(curStatus);
    }

    /**
     * Posts a single JSON parameter with page_index, page_size, status, a fixed begin date and an
     * empty end date, calling SearchOtherIn or SearchOtherOut according to type.
     */
    private void getList(String status) {
        List<Object> postParams = new ArrayList<>();
        JSONObject js = new JSONObject ();
        js.put("page_index",pageIndex);
        js.put("page_size",pageSize);
        js.put ("status",status);
        js.put ("begin_date","2000-01-01");
        js.put ("end_date","");
        postParams.add (js.toJSONString ());

        // The loading progress is suppressed when the swipe spinner or the load-more footer
        // already shows progress, so it only shows for a first page started by onCreate or a tab
        // click.
        JustRequestUtil.post(RukuListActivity.this,"/app/storefront/wms/Inout.aspx", type.equals("in") ? "SearchOtherIn" : "SearchOtherOut",postParams,new RequestCallBack<ArrayList<StockOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<StockOrderModel> stockOrderModels) {
                // Only a pull-to-refresh of page 1 has a spinner to stop; a null list leaves the
                // adapter untouched.
                if (pageIndex == 1 && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (stockOrderModels != null) {
                    if (pageIndex == 1) {
                        mAdapter.setNewData(stockOrderModels);
                        if (stockOrderModels.size() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                    } else {
                        mAdapter.addData(stockOrderModels);
                        // Only later pages update the load-more footer: a full page keeps loading
                        // enabled and a short one ends it, e.g. 20 rows keeps it and 7 rows ends
                        // it.
                        if (stockOrderModels.size() == pageSize) {
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (pageIndex == 1 && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                } else if (pageIndex > 1) {
                    mAdapter.loadMoreFail();
                    // Undoes the increment from onLoadMoreRequested, so the next attempt asks for
                    // the same page.
                    pageIndex--;
                }
                showToast(error);
            }
        }.setforbidLoadingProgress(pageIndex == 1 && refreshLayout.isRefreshing() || pageIndex > 1));
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1 of the current tab and replaces the rows.
        pageIndex = 1;
        getList(curStatus);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request; onFailure steps it back if this page fails.
        pageIndex++;
        getList(curStatus);
    }

}
