/*
 * Shows the stall's sale orders as an expandable list, where each order is a group row and its SKU
 * lines are child rows, with pull-to-refresh, paged load-more, a filter screen and two batch
 * modes. onCreateView builds the views and a default request. If a shop is set, it first looks up
 * the shop list to decide the OrderFrom filter, then loads. Every load goes through getOrderList
 * on the shared requestModel, whose PageIndex decides whether rows replace or extend the adapter
 * data. LIST_STATU drives the bottom bar through changeEditStyle. Per-order checkbox state lives
 * in each order's isDeleteChecked flag, which the select-all box, getIds and cancelOrders all read
 * or write.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.TriangleDrawable;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.BaseFragment;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.ChildItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListItemModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.modules.order.adapter.ExpandOrdersAdapter;
import com.tortarel.mobile.stalls.modules.order.model.ItemSkuModel;
import com.tortarel.mobile.stalls.modules.order.model.ReturnListItemModel;
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单列表
 */
public class SaleOrdersFragment extends BaseFragment implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private ExpandOrdersAdapter mAdapter;
    private OrderListRequestModel requestModel;
    private View moreMenuBtn;
    private EasyPopup moreMenuWindow;
    private RelativeLayout bottomLayout;
    private TextView cancelBtn;
    private CheckBox allCheckBox;
    private TextView deleteBtn;
    /**
     * Set true only by getBindedShop, when u_shop matches a listed shop whose type is not
     * "Doucang"; initRequestModel reads it so resets keep the "开单" OrderFrom filter.
     */
    private boolean isBindedStallShop = false;
    /**
     * Read from settings in onCreateView; when empty, no shop lookup is made and the list loads at
     * once.
     */
    private String u_shop;

    /**
     * NORMAL hides the bottom bar, PRINT turns its action button into batch print, and EDIT is
     * batch delete over the wait-pay list with the filter button greyed out.
     */
    public static final int NORMAL = 0, PRINT = 1, EDIT = 2;
    /**
     * Current list mode, one of NORMAL, PRINT or EDIT; starts as NORMAL.
     */
    private int LIST_STATU = 0;

    /**
     * Both buttons belong to the host activity's layout and are found through getActivity, so the
     * fragment must sit in an activity that has these ids.
     */
    ImageView fliteBtn;
    ImageView editImg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyclerview, container, false);

        initView(view);

        // Must run before any load, since getOrderList and the shop lookup callback both write
        // into requestModel; here isBindedStallShop is still false, so OrderFrom starts empty.
        initRequestModel();

        this.u_shop = mSp.getJustSetting("u_shop");

        // With a shop set, the first load waits for the shop list answer, success or failure, so
        // the first page already carries the right OrderFrom.
        if (StringUtil.isEmpty(u_shop)) {
            isBindedStallShop = false;
            getOrderList();
        } else {
            getBindedShop();
        }

        return view;
    }

    private void initView(View v) {
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ExpandOrdersAdapter(getActivity());
        // The adapter is bound before setEmptyView, because the layout-id form of setEmptyView
        // inflates into the bound RecyclerView.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnItemClickListener(this);
        mAdapter.openLoadAnimation();
        mSwipeLayout.setOnRefreshListener(this);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        fliteBtn = (ImageView) getActivity().findViewById(R.id.btn_filte);
        editImg = (ImageView) getActivity().findViewById(R.id.iv_edit);
        bottomLayout = (RelativeLayout) v.findViewById(R.id.layout_bottom);
        allCheckBox = (CheckBox) v.findViewById(R.id.check_all);
        // Select-all writes isChecked into every order's flag, skipping SKU child rows, then
        // redraws and shows the count; with 3 orders loaded, checking shows "全选(3)" and unchecking
        // shows "全选(0)".
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mAdapter != null) {
                    List<MultiItemEntity> list = mAdapter.getData();
                    int checkedQty = 0;
                    for (MultiItemEntity model : list) {
                        if (model instanceof GroupItem) {
                            GroupItem item = (GroupItem) model;
                            ReturnListItemModel m = (ReturnListItemModel) item.getData();
                            m.isDeleteChecked = isChecked;
                            if (m.isDeleteChecked) {
                                checkedQty++;
                            }
                        } else {
                            continue;
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    allCheckBox.setText("全选(" + checkedQty + ")");
                }
            }
        });

        // Called by the adapter when one row's checkbox changes; it only recounts the flags so the
        // label stays in step, without touching any row's state.
        mAdapter.setOnCheckQtyChangeListener(new ExpandOrdersAdapter.OnCheckQtyChangeListener() {
            @Override
            public void onCheckQtyChange() {
                List<MultiItemEntity> list = mAdapter.getData();
                int checkedQty = 0;
                for (MultiItemEntity model : list) {
                    if (model instanceof GroupItem) {
                        GroupItem item = (GroupItem) model;
                        ReturnListItemModel m = (ReturnListItemModel) item.getData();
                        if (m.isDeleteChecked) {
                            checkedQty++;
                        }
                    }
                }
                allCheckBox.setText("全选(" + checkedQty + ")");
            }
        });

        cancelBtn = (TextView) v.findViewById(R.id.btn_cal);
        deleteBtn = (TextView) v.findViewById(R.id.btn_delete);

        fliteBtn.setOnClickListener(this);
        editImg.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        //显示更过菜单
        moreMenuBtn = getActivity().findViewById(R.id.btn_more);
        moreMenuBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The filter screen gets the current request; its result comes back in onActivityResult
        // under request code 10.
        if (view == fliteBtn) {
            Intent intent = new Intent(getActivity(), OrderSearchFiltrateActivity.class);
            intent.putExtra("OrderListRequestModel", requestModel);
            startActivityForResult(intent, 10);
            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (view == editImg) { //批量管理多选模式
            if (mAdapter == null || mAdapter.getData() == null) {
                return;
            }

            // Reloads either the full default list or the wait-pay list, depending on whether the
            // bottom bar is showing; LIST_STATU is left as it is, so the bar only changes if the
            // load finishes in EDIT mode.
            requestModel = bottomLayout.getVisibility() == View.VISIBLE ? OrderListRequestModel.getDefault() : OrderListRequestModel.getWaitPay();

            getOrderList();
        } else if (view == cancelBtn) {
            allCheckBox.setText("全选");
            // Leaving PRINT keeps the list as loaded; leaving EDIT resets the request and reloads,
            // because EDIT had narrowed the list to wait-pay orders.
            if (LIST_STATU == PRINT) {
                LIST_STATU = NORMAL;
                changeEditStyle();
            } else {
                LIST_STATU = NORMAL;
                changeEditStyle();
                initRequestModel();
                getOrderList();
            }
        } else if (view == deleteBtn) {
            // In PRINT mode the bottom button prints; the selection is checked before the confirm
            // dialog, and an empty selection only shows a toast.
            if (LIST_STATU == PRINT) {
                final String ids = getIds();
                if (StringUtil.isEmpty(ids)) {
                    showToast("请至少选择一个订单");
                } else {
                    DialogJst.sendConfrimMessage(getActivity(), "确认打印？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            PrintOrders(ids);
                        }
                    }, null);
                }
            } else {
                // The delete path asks for confirmation first; the empty-selection check happens
                // afterwards, inside cancelOrders.
                DialogJst.sendConfrimMessage(getActivity(), "确认删除？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        cancelOrders();
                    }
                });
            }
        } else if (view == moreMenuBtn) {
            showMoreMenuWindow();
        }
    }

    private void initRequestModel() {
        requestModel = OrderListRequestModel.getDefault();
        // "开单" keeps the list limited to that order source whenever a bound stall shop was found.
        requestModel.OrderFrom = isBindedStallShop ? "开单" : ""; //绑定店铺
    }

    private void getBindedShop() {
        SettingManager.getShopModelNew(getActivity(), new RequestCallBack<List<ShopModel>>() {
            @Override
            public void onSuccess(List<ShopModel> list) {
                // Cleared before the scan so no stale value survives; the first matching shop sets
                // the filter and the flag and ends the scan.
                requestModel.OrderFrom = "";

                for (ShopModel m : list) {
                    if (u_shop.equals(m.shop_id) && !m.shop_type.equals("Doucang")) {
                        requestModel.OrderFrom = "开单";
                        isBindedStallShop = true;
                        break;
                    }
                }
                getOrderList();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the list still loads, using the empty OrderFrom that initRequestModel
                // set.
                getOrderList();
                showToast(msg);
            }
        }.setforbidLoadingProgress(true));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                // Code 10 replaces the request with the filter screen's model as a whole; any
                // other OK result, such as 100 from the detail screen, resets to defaults. Both
                // then reload, and a result that is not OK changes nothing.
                OrderListRequestModel model = (OrderListRequestModel) data.getSerializableExtra("model");
                requestModel = model;
            } else {
                initRequestModel();
            }

            getOrderList();
        }
    }

    private void getOrderList() {
        final List<Object> list = new ArrayList<Object>();
        // SearchType is cleared on every call, and the whole request is sent as one JSON string
        // parameter.
        requestModel.SearchType = "";
        list.add(JSONObject.toJSONString(requestModel));
        JustRequestUtil.post(getActivity(), BaseActivity.ORDER_URL, "GetOrderList", list, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> strings) {
                // Runs before parsing, so the refresh spinner and load-more footer are settled
                // even when the page comes back empty.
                handleSwipeLayout(requestModel, strings.size());
                allCheckBox.setText("全选");
                // This is how entering EDIT from the menu shows its bottom bar and checkboxes:
                // only after the wait-pay list has arrived.
                if (LIST_STATU == EDIT) {
                    changeEditStyle();
                }
                if (!strings.isEmpty()) {
                    List<MultiItemEntity> orders = new ArrayList<>();
                    for (String s : strings) {
                        // Each JSON string is one order, which becomes a group row holding one
                        // child row per SKU; expandAll afterwards opens every group so the
                        // children are visible.
                        ReturnListItemModel model = JSONObject.parseObject(s, ReturnListItemModel.class);
                        GroupItem groupItem = new GroupItem();
                        groupItem.setData(model);
                        orders.add(groupItem);

                        for (ItemSkuModel subModel : model.items) {
                            ChildItem childItem = new ChildItem();
                            childItem.setData(subModel);
                            groupItem.addSubItem(childItem);
                        }
                    }

                    // Page 1, from a refresh, filter or mode change, replaces the adapter data;
                    // any later page is appended.
                    if (requestModel.PageIndex == 1) {
                        mAdapter.setNewData(orders);
                    } else {
                        mAdapter.addData(orders);
                    }
                    mAdapter.expandAll();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(getActivity(), msg, null);
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                // Undoes the increment made in onLoadMoreRequested: if page 3 fails, PageIndex
                // returns to 2, so the next load-more asks for page 3 again.
                if (requestModel.PageIndex > 1) {
                    requestModel.PageIndex = requestModel.PageIndex - 1;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * On page 1 it stops the spinner and empties the list when no rows came back. On later pages,
     * fewer rows than PageSize means no more pages: with PageSize 20, 7 rows calls loadMoreEnd,
     * while 20 rows calls loadMoreComplete and leaves load-more active.
     */
    private void handleSwipeLayout(OrderListRequestModel model, final int count) {
        if (model.PageIndex == 1) {
            if (mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(false);
            }

            if (count == 0) {
                mAdapter.getData().clear();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (count < model.PageSize) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
            }
        }
    }

    /**
     * Applies LIST_STATU to the bottom bar, the adapter's checkbox mode and the filter button;
     * every change of LIST_STATU that should be seen must be followed by this call.
     */
    private void changeEditStyle() {
        deleteBtn.setText(LIST_STATU == PRINT ? "批量打印" : "批量删除");
        bottomLayout.setVisibility(LIST_STATU == NORMAL ? View.GONE : View.VISIBLE);
        mAdapter.setEditStatu(LIST_STATU != NORMAL);
        mAdapter.notifyDataSetChanged();
        fliteBtn.setAlpha(LIST_STATU == EDIT ? 0.5f : 1f);
        fliteBtn.setClickable(!(LIST_STATU == EDIT));
    }

    private void showMoreMenuWindow() {
        // The popup is built once and reused; its listeners read LIST_STATU and requestModel at
        // click time, not at build time.
        if (moreMenuWindow == null) {
            moreMenuWindow = EasyPopup.create().setDimColor(Color.BLACK).setDimValue(0.4f)
                    .setBackgroundDimEnable(true).setContentView(getActivity(), R.layout.popu_order_list_more_menu).apply();

            moreMenuWindow.findViewById(R.id.iv_arrow).setBackground(new TriangleDrawable(12, Color.parseColor("#ffffff")));
            moreMenuWindow.findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EDIT is set before the reload, so the success callback in getOrderList shows
                    // the edit bar.
                    LIST_STATU = EDIT;//等待付款模式
                    moreMenuWindow.dismiss();
                    requestModel = OrderListRequestModel.getWaitPay();
                    getOrderList();
                }
            });

            moreMenuWindow.findViewById(R.id.layout_print).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coming from EDIT, the list holds only wait-pay orders, so the default
                    // request is reloaded; changeEditStyle below runs at once, before that reload
                    // returns.
                    if (LIST_STATU == EDIT) {
                        initRequestModel();
                        LIST_STATU = PRINT;
                        getOrderList();
                    }
                    //批量代打印
                    LIST_STATU = PRINT;
                    changeEditStyle();
                    moreMenuWindow.dismiss();
                }
            });
        }

        // On SDK 19 and above, the popup is shifted 30 px up toward its anchor.
        if (Build.VERSION.SDK_INT >= 19) {
            moreMenuWindow.showAsDropDown(moreMenuBtn, 0, -30);
        } else {
            moreMenuWindow.showAsDropDown(moreMenuBtn);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so its result replaces the list.
        requestModel.PageIndex = 1;
        getOrderList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request; the failure handler in getOrderList rolls it
        // back.
        requestModel.PageIndex = requestModel.PageIndex + 1;
        getOrderList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A click on a SKU child row resolves to its parent order through getParentPosition;
        // either row opens the detail screen under request code 100, and an OK result there
        // triggers a reset and reload.
        MultiItemEntity model = (MultiItemEntity) mAdapter.getItem(position);

        GroupItem groupItem = null;
        if (model instanceof GroupItem) {
            groupItem = (GroupItem) model;
        } else {
            int fPos = mAdapter.getParentPosition(model);
            groupItem = (GroupItem) mAdapter.getItem(fPos);
        }

        if (groupItem != null) {
            ReturnListItemModel m = (ReturnListItemModel) groupItem.getData();

            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("id", m.o_id);
            startActivityForResult(intent, 100);
            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    /**
     * 删除
     */
    private void cancelOrders() {
        // The ids are rebuilt here after the confirm dialog, so the selection is read as it stands
        // at that moment.
        String ids = getIds();
        if (StringUtil.isEmpty(ids)) {
            showToast("请至少选择一个订单");
        } else {
            // Three parameters are sent: the comma-joined ids, a fixed reason text and an empty
            // string.
            List<Object> ls = new LinkedList<>();
            ls.add(ids);
            ls.add("档口取消订单");
            ls.add("");

            JustRequestUtil.post(getActivity(), BaseActivity.ORDER_URL, "CancelOrders", ls, new RequestCallBack<List<OrderListItemModel>>() {
                @Override
                public void onSuccess(List<OrderListItemModel> o) {
                    showToast("删除成功");
                    // On success the checked orders and their SKU rows are removed from the
                    // adapter's own list, using the local flags rather than the response, then
                    // setNewData redraws.
                    List<MultiItemEntity> list = mAdapter.getData();
                    List<MultiItemEntity> array = new ArrayList<>();
                    for (MultiItemEntity model : list) {
                        if (model instanceof GroupItem) {
                            ReturnListItemModel rtnModel = (ReturnListItemModel) model.getData();
                            if (rtnModel.isDeleteChecked) {
                                array.add(model);
                                array.addAll(((GroupItem) model).getSubItems());
                            }
                        } else {
                            continue;
                        }
                    }

                    // Each pass takes the first pending row and removes it from both the adapter
                    // list and the pending list.
                    while (array.size() > 0) {
                        MultiItemEntity item = array.get(0);
                        if (list.contains(item)) {
                            list.remove(item);
                            array.remove(item);
                        }
                    }
                    mAdapter.setNewData(list);
                }

                @Override
                public void onFailure(int code, String msg) {
                    showToast(msg);
                }
            });
        }
    }

    /**
     * Returns the first checked order group in adapter order, or null when no order is checked.
     */
    private GroupItem deletedItemModel() {
        List<MultiItemEntity> data = mAdapter.getData();

        for (MultiItemEntity model : data) {
            if (model instanceof GroupItem) {
                GroupItem item = (GroupItem) model;
                ReturnListItemModel m = (ReturnListItemModel) model.getData();
                if (m.isDeleteChecked) {
                    return item;
                }
            } else {
                continue;
            }
        }

        return null;
    }

    /**
     * 获取多选的o_id
     *
     * @return 以,拼接的o_id
     */
    private String getIds() {
        // Joins the o_id of every checked order, for example 101 and 205 give "101,205," and then,
        // with the trailing comma cut, "101,205"; empty data or no checks give "".
        List<MultiItemEntity> data = mAdapter.getData();
        String ids = "";
        if (data != null && !data.isEmpty()) {
            for (MultiItemEntity model : data) {
                if (model instanceof GroupItem) {
                    ReturnListItemModel m = (ReturnListItemModel) model.getData();
                    if (m.isDeleteChecked) {
                        ids += m.o_id + ",";
                    }
                } else {
                    continue;
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }

        return ids;
    }

    /**
     * 打印
     */
    public void PrintOrders(final String oids) {
        // The joined ids go as the single parameter. The printCode field of the JSON reply is
        // passed to the Bluetooth print service, then the cancel click leaves PRINT mode without a
        // reload.
        List<Object> ls = new ArrayList<>();
        ls.add(oids);
        JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx", "getPrintCodes", ls, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                String code = JSONObject.parseObject(s).getString("printCode");
                ServicesBlueThPrint.startPrint(getActivity(), code);
                cancelBtn.callOnClick();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendConfrimMessage(getActivity(), msg, null);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, so the views are checked first; the host's
        // filter and more buttons show only while this page is visible.
        if (fliteBtn != null && editImg != null)
            if (isVisibleToUser) {
                fliteBtn.setVisibility(View.VISIBLE);
                moreMenuBtn.setVisibility(View.VISIBLE);
            } else {
                fliteBtn.setVisibility(View.GONE);
                moreMenuBtn.setVisibility(View.GONE);
            }
    }
}
