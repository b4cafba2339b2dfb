/*
 * Shows a paged list of orders fetched through OrderManager.getOrderList, where pull-to-refresh
 * reloads page one and the adapter's load-more appends the following pages. The shared
 * requestModel carries the filter and paging state: loadData resets its PageIndex to 1, and both
 * loaders increment it after each successful page so the next load-more asks for the page after
 * it. The filter can be replaced by an OrderListRequestModel delivered through EventBus or by a
 * result with request code 10, and either triggers a reload from page one. Tapping a row marks it
 * as the chosen one and opens OrderDetailActivity with request code 100, and any OK result reloads
 * the list.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderDetailModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListItemModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListRequestModel;
import com.tortarel.mobile.stalls.modules.order.adapter.OrderListAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private OrderListAdapter mAdapter;
    /**
     * Starts from the default filter; loadData and loadMoreData both mutate its PageIndex, so it
     * is the single source of which page comes next.
     */
    private OrderListRequestModel requestModel = OrderListRequestModel.getDefault();
    private LinearLayout layoutOrderSearch;//搜索框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        // The first fetch runs straight away with the default filter.
        loadData(requestModel);
    }


    private void initView() {
        initTitleLayout("订单列表");

        mAdapter = new OrderListAdapter(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mSwipeLayout = findViewById(R.id.swipeLayout);
        layoutOrderSearch = findViewById(R.id.layout_orderSearch);

        initRecycleView();
        // The adapter shows this layout whenever its data is empty, for example after an empty
        // result clears the list.
        mAdapter.setEmptyView(R.layout.empty_list_view);

        initEvent();
    }

    private void initEvent() {
        layoutOrderSearch.setOnClickListener(this);
    }

    private void initRecycleView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(requestModel);
            }
        });

        // Bound to mRecyclerView so it fires when the list is scrolled to its end; loadMoreData
        // then uses whatever PageIndex the previous success left.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OrderListItemModel orderListItemModel = mAdapter.getItem(position);
                // The previous choice is unmarked first so that at most one row has isChoice true;
                // notifyDataSetChanged then redraws both rows.
                if(choiceItemModel!=null){
                    choiceItemModel.isChoice=false;
                }
                choiceItemModel=orderListItemModel;
                choiceItemModel.isChoice=true;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                // Only the order id is passed; request code 100 falls into the else branch of
                // onActivityResult, which reloads page one.
                intent.putExtra("id", orderListItemModel.o_id);
                startMActivityForResult(intent, 100);
            }
        });
    }

    private void loadData(final OrderListRequestModel model) {
        // Every full reload starts at page one regardless of how far load-more had advanced.
        model.PageIndex = 1;
        OrderManager.getOrderList(this, model, new RequestCallBack<List<OrderListItemModel>>() {
            @Override
            public void onSuccess(List<OrderListItemModel> itemModelList) {
                // The adapter's list is cleared in place and then notified, so the empty view
                // replaces the old rows.
                if (itemModelList.size() == 0) {
                    mSwipeLayout.setRefreshing(false);
                    showToast("订单列表为空！");
                    mAdapter.getData().clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mSwipeLayout.setRefreshing(false);
                    // A short page is the last one: with PageSize 20 and 12 rows returned,
                    // loadMoreEnd stops further load-more requests.
                    if (itemModelList.size() < model.PageSize) {
                        mAdapter.loadMoreEnd();
                    }
                    mAdapter.setDataList(itemModelList);
                    // After page one succeeds PageIndex becomes 2, the page the next load-more
                    // will ask for.
                    model.PageIndex++;

                    // After each non-empty reload the first row becomes the chosen one.
                    choiceItemModel=itemModelList.get(0);
                    choiceItemModel.isChoice=true;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mSwipeLayout.setRefreshing(false);
                showToast(msg);
            }
        });
    }

    /**
     * Does not reset PageIndex; PageIndex is advanced only on success, so after loadMoreFail a
     * retry asks for the same page again.
     */
    private void loadMoreData() {
        OrderManager.getOrderList(this, requestModel, new RequestCallBack<List<OrderListItemModel>>() {
            @Override
            public void onSuccess(List<OrderListItemModel> itemModelList) {
                // A full page calls loadMoreComplete so another load-more may follow; a short page
                // ends paging.
                if (itemModelList.size() < requestModel.PageSize) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreComplete();
                }
                mAdapter.addData(itemModelList);
                requestModel.PageIndex++;
            }

            @Override
            public void onFailure(int code, String msg) {
                mAdapter.loadMoreFail();
                showToast(msg);
            }
        });
    }

    /**
     * Fetches the full detail first and hands the whole OrderDetailModel under the "model" extra
     * instead of just the id.
     */
    private void loadOrderDetail(String orderId) {
        OrderManager.getOrderDetail(this, orderId, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel orderDetailModel) {
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra("model", orderDetailModel);
                startMActivityForResult(intent, 100);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OrderListRequestModel model) {
        requestModel = model;
        loadData(requestModel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results reload; code 10 supplies a new filter as a serializable "model" extra,
        // while any other code keeps the current filter.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                requestModel = (OrderListRequestModel) data.getSerializableExtra("model");
                loadData(requestModel);
            }else{
                requestModel.PageIndex = 1;
                loadData(requestModel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OrderListFragment", "onDestroy()");
    }

    /**
     * Copies only status_text onto the first row with the same o_id, then redraws even when no row
     * matched; orderDetailModel.o_id must be non-null because equals is called on it.
     */
    public void refreshModel(OrderListItemModel orderDetailModel) {
        for (OrderListItemModel model : mAdapter.getData()) {
            if (orderDetailModel.o_id.equals(model.o_id)) {
                model.status_text=orderDetailModel.status_text;
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row currently marked with isChoice, or null before any load or tap.
     */
    private OrderListItemModel choiceItemModel;

    @Override
    public void onClick(View view) {
        if (view == layoutOrderSearch) {
        }
    }


}
