/*
 * Shows orders in a paged, pull-to-refresh list, with a filter screen and a multi-select delete
 * mode. requestModel holds the current filter and page cursor. loadNewData resets it to page 1 and
 * replaces the list, while scrolling to the last row calls loadMoreData to append the next page as
 * long as the adapter reports more. The edit and cancel buttons reload with a preset request and
 * switch the edit layout only after that load succeeds, using the isChangeStyle flag. In edit mode
 * the checked orders are joined into an id string and posted as a cancel request, and they are
 * removed from the adapter's list on success.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListItemModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListRequestModel;
import com.tortarel.mobile.stalls.modules.order.adapter.orderList2Adapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderList2Activity extends BaseActivity implements View.OnClickListener {
    private final int TYPE_GROUP = 0x0A01;
    private final int TYPE_CHILD = 0x0A02;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private orderList2Adapter mAdapter;
    /**
     * Index of the last visible row. It is refreshed on every scroll so the idle check can tell
     * whether the end of the list is on screen.
     */
    private int lastVisibleItem = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OrderListRequestModel requestModel;
    private RelativeLayout bottomLayout;
    private View editImg;
    ImageView fliteBtn;//筛选
    private View cancelBtn;
    private View deleteBtn;
    /**
     * Set by the edit and cancel buttons. The next successful loadNewData toggles edit mode and
     * clears the flag, so the layout changes only once the matching data has arrived.
     */
    boolean isChangeStyle = false;
    private CheckBox allCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list2);
        initView();
        initData();
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new orderList2Adapter(OrderList2Activity.this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(new orderList2Adapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes the adapter's mList directly. The detail screen receives the
                // order's o_id with request code 100, and an OK result from it triggers a reload
                // from page 1.
                OrderListItemModel orderListItemModel = mAdapter.mList.get(position);
                Intent intent = new Intent(OrderList2Activity.this, OrderDetailActivity.class);
                intent.putExtra("id", orderListItemModel.o_id);
                startMActivityForResult(intent, 100);
            }
        });
    }

    private void initView() {
        initTitleLayout("订单列表");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManage = new LinearLayoutManager(this);
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManage);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the current filter and only restarts at page 1.
                loadNewData(requestModel);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only when scrolling stops with the last row visible. With 20
                // rows, lastVisibleItem 19 gives 19 + 1 == 20, which triggers a load; isHasMore
                // stops requests once a short page has been seen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter.isHasMore() && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    loadMoreData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManage.findLastVisibleItemPosition();
            }
        });

        fliteBtn = (ImageView) findViewById(R.id.iv_right);
        fliteBtn.setVisibility(View.VISIBLE);
        fliteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderList2Activity.this, OrderSearchFiltrateActivity.class);
                // The current filter is passed along so the filter screen starts from it; its OK
                // result under request 10 replaces requestModel.
                intent.putExtra("OrderListRequestModel", requestModel);
                OrderList2Activity.this.startMActivityForResult(intent, 10);
            }
        });

        editImg = findViewById(R.id.iv_edit);
        editImg.setVisibility(View.VISIBLE);
        cancelBtn = findViewById(R.id.btn_cal);
        deleteBtn = findViewById(R.id.btn_delete);
        editImg.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        allCheckBox = (CheckBox) findViewById(R.id.check_all);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // mAdapter is null until initAdapter runs, so a check change before then is
                // ignored.
                if (mAdapter != null) {
                    List<OrderListItemModel> data = mAdapter.mList;
                    for (OrderListItemModel model : data) {
                        // Marks only the orders loaded so far; pages that are not yet fetched are
                        // not included.
                        model.isDeleteChecked = b;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == editImg) {
            isChangeStyle = true;
            // A visible bottom bar means edit mode is on, so this leaves it and reloads with the
            // default request; otherwise it enters edit mode with the getWaitPay request. Either
            // way the previous filter is replaced.
            requestModel = bottomLayout.getVisibility() == View.VISIBLE ? OrderListRequestModel.getDefault() : OrderListRequestModel.getWaitPay();
            loadNewData(requestModel);
        } else if (view == cancelBtn) {
            isChangeStyle = true;
            // Same toggle as the edit button, so cancelling also drops any filter and reloads from
            // page 1.
            requestModel = bottomLayout.getVisibility() == View.VISIBLE ? OrderListRequestModel.getDefault() : OrderListRequestModel.getWaitPay();
            loadNewData(requestModel);
        } else if (view == deleteBtn) {
            // Orders are cancelled only after the confirm dialog posts to this handler.
            DialogJst.sendConfrimMessage(this, "确认删除？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    cancelOrders();
                }
            });
        }
    }

    private void changeEditStyle() {
        // Toggles between GONE and VISIBLE. The adapter's edit state, the filter button's dimming
        // and its clickability all follow the new visibility, so filtering is unavailable in edit
        // mode.
        bottomLayout.setVisibility(bottomLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        mAdapter.setEditStatu(bottomLayout.getVisibility() == View.VISIBLE);
        fliteBtn.setAlpha(bottomLayout.getVisibility() == View.GONE ? 1 : 0.5f);
        fliteBtn.setClickable(bottomLayout.getVisibility() == View.GONE);
    }

    private void initData() {
        // The first load uses the default, unfiltered request.
        requestModel = OrderListRequestModel.getDefault();
        loadNewData(requestModel);
    }

    private void loadMoreData() {
        OrderManager.getOrderList(this, requestModel, new RequestCallBack<List<OrderListItemModel>>() {
            @Override
            public void onSuccess(List<OrderListItemModel> itemModelList) {
                // A page shorter than PageSize marks the end: the rows are appended with hasMore
                // false and PageIndex stays. A full page is appended with hasMore true and
                // advances PageIndex. With PageSize 20, 20 results ask for the next page later,
                // while 7 results stop paging.
                if (itemModelList.size() == 0 || itemModelList.size() < requestModel.PageSize) {
                    mAdapter.updateList(itemModelList, false);
                } else {
                    mAdapter.updateList(itemModelList, true);
                    requestModel.PageIndex++;
                }
            }

            @Override
            public void onFailure(int status, String strMsg) {
                showToast(strMsg);
            }
        });
    }

    private void loadNewData(final OrderListRequestModel model) {
        // Always restarts at page 1; a full first page leaves PageIndex at 2 for loadMoreData.
        model.PageIndex = 1;
        OrderManager.getOrderList(this, model, new RequestCallBack<List<OrderListItemModel>>() {
            @Override
            public void onSuccess(List<OrderListItemModel> itemModelList) {
                // The edit-mode toggle waits for data from the new request, so the list and the
                // layout change together.
                if (isChangeStyle) {
                    changeEditStyle();
                    isChangeStyle = false;
                }
                mSwipeLayout.setRefreshing(false);
                // Old rows are cleared before the fresh first page is added, so results from an
                // earlier filter do not stay in the list.
                mAdapter.resetDatas();
                if (itemModelList.size() == 0 || itemModelList.size() < model.PageSize) {
                    mAdapter.updateList(itemModelList, false);
                } else {
                    mAdapter.updateList(itemModelList, true);
                    model.PageIndex++;
                }
            }

            @Override
            public void onFailure(int status, String strMsg) {
                mSwipeLayout.setRefreshing(false);
                showToast(strMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results reload. Request 10 brings a new filter in the "model" extra, which
        // becomes requestModel; any other request, such as 100 from the detail screen, reloads
        // with the current filter.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                OrderListRequestModel model = (OrderListRequestModel) data.getSerializableExtra("model");
                this.requestModel = model;
                loadNewData(requestModel);
            } else {
                loadNewData(requestModel);
            }
        }
    }

    /**
     * 作废订单
     */
    private void cancelOrders() {
        // ids is a comma-separated list of checked o_id values and is empty when nothing is
        // checked.
        String ids = getIds();
        if (StringUtil.isEmpty(ids)) {
            showToast("请至少选择一个订单");
        } else {
            // Parameters are posted in this order: the ids, a fixed reason text, and an empty
            // string.
            List<Object> ls = new LinkedList<Object>();
            ls.add(ids);
            ls.add("档口取消订单");
            ls.add("");
            JustRequestUtil.post(this, ORDER_URL, "CancelOrders", ls, new RequestCallBack<List<OrderListItemModel>>() {
                @Override
                public void onSuccess(List<OrderListItemModel> itemModelList) {
                    showToast("删除成功");
                    // Checked rows are collected first and removed afterwards, so mList is not
                    // modified while it is being iterated.
                    List<OrderListItemModel> data = mAdapter.mList;
                    List<OrderListItemModel> temp = new ArrayList<>();
                    for (OrderListItemModel model : data) {
                        if (model.isDeleteChecked)
                            temp.add(model);
                    }
                    while (temp.size() > 0) {
                        OrderListItemModel model = temp.get(0);
                        List<OrderListItemModel> datas = mAdapter.mList;
                        if (datas.contains(model)) {
                            // data and datas refer to the same mList, so indexOf and remove work
                            // on one list; each pass removes the first collected order.
                            datas.remove(data.indexOf(model));
                            temp.remove(model);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int status, String strMsg) {
                    showToast(strMsg);
                }
            });
        }
    }

    /**
     * Appends "o_id," for each checked model and then trims the last comma. For example, checked
     * orders 11 and 15 give "11,15", and no checked orders give "".
     */
    private String getIds() {
        List<OrderListItemModel> data = mAdapter.mList;
        String ids = "";
        if (data != null && !data.isEmpty()) {
            for (OrderListItemModel model : data) {
                if (model.isDeleteChecked) {
                    ids += model.o_id + ",";
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }
}
