/*
 * Lists stock-count orders page by page for the status tab the user picks, and starts new counts.
 * The tabs, pull-to-refresh and load-more all feed getList, which uses the shared pageIndex and
 * curStatus fields to choose between replacing and appending rows. The add button fetches the
 * selectable warehouses or shops and stores the choice in pandianWHModel. It then opens the goods
 * picker with request code 100. When the picker returns, createPandianOrder sends that stored
 * choice with the picked SKUs. It then reloads the first tab.
 */
package com.tortarel.mobile.stalls.modules.stock.pandian;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.stock.StockGoodsListActivity;
import com.tortarel.mobile.stalls.modules.stock.adapter.PandianListAdapter;
import com.tortarel.mobile.stalls.modules.stock.model.SaveOtherInRequestModel;
import com.tortarel.mobile.stalls.modules.stock.model.ShopsModel;
import com.tortarel.mobile.stalls.modules.stock.model.StockOrderModel;
import com.tortarel.mobile.stalls.modules.stock.model.WareHouseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点list
 */

public class PandianListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * One-based page number for the next list request; page 1 replaces the rows and any higher
     * page appends to them.
     */
    private int pageIndex = 1;
    /**
     * Page length sent to the server; a page that comes back shorter than this ends load-more.
     */
    private int pageSize = 20;
    private RecyclerView recyclerView;
    private PandianListAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Status string sent with each list request; its default pairs with the first tab, which init
     * selects, and onClick replaces it with the tapped tab's tag.
     */
    private String curStatus = "WaitConfirm";
    /**
     * The three status tabs in layout order; index 0 is treated as the waiting-to-confirm tab both
     * here and when opening details.
     */
    private ArrayList<View> btnsArray;

    /**
     * Warehouse or shop picked for the next new count; it is set before the picker opens and read
     * in createPandianOrder after the picker returns.
     */
    private WareHouseModel pandianWHModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pandian_list);
        init();
        getList(curStatus);
    }

    private void init() {
        initTitleLayout(getString(R.string.kucunpandian));
        ImageView rightImg = (ImageView) findViewById(R.id.top_add_btn);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(this);
        btnsArray = new ArrayList<>();
        btnsArray.add(findViewById(R.id.btn_0));
        btnsArray.add(findViewById(R.id.btn_1));
        btnsArray.add(findViewById(R.id.btn_2));
        btnsArray.get(0).setSelected(true);

        for (View v : btnsArray) {
            v.setOnClickListener(this);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new PandianListAdapter(this);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.openLoadAnimation();
        mAdapter.setEmptyView(R.layout.layout_empty);
        // Load-more calls onLoadMoreRequested, which advances pageIndex before fetching.
        mAdapter.setOnLoadMoreListener(this, recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<StockOrderModel> data = mAdapter.getData();
                Intent intent = new Intent(PandianListActivity.this, PandianDetailActivity.class);
                // The detail screen gets the order's io_id and whether the first tab is active;
                // request code 99 makes onActivityResult refresh the list when it returns OK.
                intent.putExtra("id", data.get(position).io_id);
                intent.putExtra("waitConfirm", btnsArray.get(0).isSelected());
                startMActivityForResult(intent, 99);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The add button has no tag, so it must be handled before the tag is read as a status
        // below.
        if (v.getId() == R.id.top_add_btn) {
            getWarehousesOrPosShop();
            return;
        }

        // Only the tapped tab stays selected; switching tabs restarts at page 1 so the new status
        // replaces the old rows.
        for (View btn : btnsArray) {
            btn.setSelected(v == btn);
        }
        curStatus = (String) v.getTag();
        pageIndex = 1;
        getList(curStatus);
    }

    /**
     * Builds one JSON string of paging, status and a fixed date range and sends it as the only
     * positional argument of SearchInventoryCount; the callback uses pageIndex as it stands when
     * the reply arrives.
     */
    private void getList(String statu) {
        List<Object> objects = new ArrayList<>();
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("page_index", pageIndex);
        jsonObject.put("page_size", pageSize);
        jsonObject.put("status", statu);
        jsonObject.put("begin_date", "2000-01-01");
        jsonObject.put("end_date", "");
        objects.add(jsonObject.toJSONString());

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SearchInventoryCount", objects,
                new RequestCallBack<ArrayList<StockOrderModel>>() {
                    @Override
                    public void onSuccess(ArrayList<StockOrderModel> m) {
                        // Only a page-1 request can have been started by pull-to-refresh, so only
                        // then is the spinner stopped.
                        if (pageIndex == 1) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                        // A null result leaves the list and the load-more state unchanged.
                        if (m != null) {
                            if (pageIndex == 1) {
                                mAdapter.setNewData(m);
                                if (m.size() > 0) {
                                    recyclerView.scrollToPosition(0);
                                }
                            } else {
                                mAdapter.addData(m);
                                // With pageSize 20, a page of 20 rows keeps load-more open and a
                                // page of 7 rows marks the end.
                                if (m.size() == pageSize) {
                                    mAdapter.loadMoreComplete();
                                } else {
                                    mAdapter.loadMoreEnd();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (pageIndex == 1) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        } else if (pageIndex > 1) {
                            mAdapter.loadMoreFail();
                            pageIndex--;
                        }
                        showToast(msg);
                    }
                }.setforbidLoadingProgress(pageIndex == 1 && refreshLayout.isRefreshing() || pageIndex > 1)
        );
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getList(curStatus);
    }

    @Override
    public void onLoadMoreRequested() {
        pageIndex++;
        getList(curStatus);
    }


    /**
     * Asks AllocateShops for the places a count can be made in and ends with pandianWHModel set
     * and the goods picker open under request code 100.
     */
    private void getWarehousesOrPosShop() {

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "AllocateShops",
                new RequestCallBack<ShopsModel>() {
                    @Override
                    public void onSuccess(final ShopsModel shopsModels) {
                        ArrayList<WareHouseModel> out_shops = shopsModels.out_shops;
                        if (out_shops != null) {
                            // Every wh_id except "1" gets a "-" prefix, which createPandianOrder
                            // later sends as is; e.g. "7" becomes "-7".
                            for (WareHouseModel outShop : out_shops) {
                                if (outShop.wh_id.equals("1")) {
                                    continue;
                                }
                                outShop.wh_id = "-" + outShop.wh_id;
                            }
                        }
                        if (out_shops != null) {
                            // With exactly one place the choice dialog is skipped; with none the
                            // dialog opens with no items.
                            if (out_shops.size() == 1) {
                                pandianWHModel = out_shops.get(0);
                                Intent intent = new Intent(PandianListActivity.this, StockGoodsListActivity.class);
                                intent.putExtra("type", 5);
                                startMActivityForResult(intent, 100);
                                return;
                            }
                            // The dialog shows each entry's warehouse name in list order, so the
                            // tapped index maps straight back into out_shops.
                            String[] cities = new String[out_shops.size()];
                            for (int i = 0; i < cities.length; i++) {
                                cities[i] = out_shops.get(i).warehouse;
                            }

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PandianListActivity.this, R.style.AlertDialog);
                            builder.setTitle("选择仓位或店铺")
                                    .setItems(cities, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            pandianWHModel = out_shops.get(which);
                                            Intent intent = new Intent(PandianListActivity.this, StockGoodsListActivity.class);
                                            intent.putExtra("type", 5);
                                            startMActivityForResult(intent, 100);
                                        }
                                    });
                            builder.show();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(PandianListActivity.this, msg, 2);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 100 returns the SKUs counted in the picker and code 99 returns from an order's
            // details.
            if (requestCode == 100) {
                ArrayList<SkuModel> models = (ArrayList<SkuModel>) data.getSerializableExtra("models");
                createPandianOrder(models);
            } else if (requestCode == 99) {
                onRefresh();
            }
        }
    }

    /**
     * Sends SaveInventoryCount with two positional JSON strings: first the header holding the
     * chosen place, then one line per SKU.
     */
    private void createPandianOrder(ArrayList<SkuModel> models) {
        List<Object> objects = new ArrayList<>();
        SaveOtherInRequestModel saveOtherInRequestModel = new SaveOtherInRequestModel();
        saveOtherInRequestModel.param1 = new SaveOtherInRequestModel.Param1();
        saveOtherInRequestModel.param1.wh_id = pandianWHModel.wh_id;
        saveOtherInRequestModel.param1.warehouse = pandianWHModel.warehouse;
        saveOtherInRequestModel.param2s = new ArrayList<>();
        for (SkuModel model : models) {
            SaveOtherInRequestModel.Param2 p2 = new SaveOtherInRequestModel.Param2();
            p2.sku_id = model.sku_id;
            // r_qty carries the counted quantity entered in the picker, while qty carries the
            // SKU's own qty value.
            p2.r_qty = model.checked_qty;
            p2.qty = model.qty;
            p2.cost_price = model.cost_price;
            p2.sale_price = model.sale_price;
            p2.isdelete = model.delete;
            p2.ioi_id = model.ioi_id;
            saveOtherInRequestModel.param2s.add(p2);
        }
        objects.add(JSONObject.toJSONString(saveOtherInRequestModel.param1));
        objects.add(JSONObject.toJSONString(saveOtherInRequestModel.param2s));

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SaveInventoryCount", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast(getString(R.string.caozuochenggong));
                // onClick also selects the tab and resets pageIndex, so after saving, the list
                // reloads page 1 of the first status.
                btnsArray.get(0).setSelected(true);
                onClick(btnsArray.get(0));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToast(msg);
            }
        });
    }


}
