/*
 * Lets the user pick a supplier from a paged, searchable list and then either hands the chosen
 * name back to the caller or runs a stock in or out flow for it. In the stock flow, a tap loads
 * the warehouses once and keeps the first one. It then opens the goods list with request 101, and
 * the SKUs that come back are posted as a SaveOtherIn or SaveOtherOut request. pageIndex drives
 * every supplier load. selectedSupplierModel and checkedWHModel are shared between the click
 * handler and saveOtherIn, so both must be set before a 101 result is handled.
 */
package com.tortarel.mobile.stalls.modules.stock.ruku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SupplierModel;
import com.tortarel.mobile.stalls.modules.purchase.SupplierSaveActivity;
import com.tortarel.mobile.stalls.modules.stock.StockGoodsListActivity;
import com.tortarel.mobile.stalls.modules.stock.adapter.SuplierListAdapter;
import com.tortarel.mobile.stalls.modules.stock.model.SaveOtherInRequestModel;
import com.tortarel.mobile.stalls.modules.stock.model.WareHouseModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as both the pull-to-refresh listener and the adapter's load-more listener, so both gestures
 * end up in getSuppliers.
 */
public class SupplierListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * One-based page number sent to the server; onRefresh resets it to 1 and onLoadMoreRequested
     * advances it.
     */
    private int pageIndex ;
    /**
     * Also used as the threshold that decides whether the list is shorter than one full page.
     */
    private int pageSize ;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private SuplierListAdapter mAdapter;
    private EditText searchEdit;
    private SupplierModel selectedSupplierModel;
    /**
     * Cached after the first warehouse load, so later taps on any supplier reuse the same
     * warehouse without asking the server again.
     */
    private WareHouseModel checkedWHModel;
    /**
     * Chooses the save method: "in" posts SaveOtherIn, and any other value posts SaveOtherOut.
     */
    private String type="in";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_supplier_list2);
        // Paging must be set before getSuppliers, which reads both fields.
        this.pageIndex =1;
         this.pageSize =60;
        // Replaces the "in" default with whatever the caller passed.
        this.type=getIntent().getStringExtra("type");
        init();
        // Runs after init because getSuppliers reads searchEdit, which init looks up.
        getSuppliers();
    }

    private void init() {
        initTitleLayout(getString(R.string.gongyingshangliebiao));
        isFromPurchaseSearchActivity = getIntent().getBooleanExtra("isFromPurchaseSearchActivity", false);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRefreshLayout.setColorSchemeResources(R.color.blue);
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new SuplierListAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Kept in a field because saveOtherIn needs its id and name after the goods list
                // returns.
                selectedSupplierModel = (SupplierModel) mAdapter.getItem(position);
                if (isFromPurchaseSearchActivity) {
                    //设置 供应商名称 ,关闭本页面
                    Intent intent = new Intent();
                    intent.putExtra("name", selectedSupplierModel.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }else if(checkedWHModel==null) {

                    // No warehouse yet: the goods list opens only after the warehouse request
                    // succeeds.
                    getWareHouse(selectedSupplierModel.name);

                }else{
                    //进入商品列表页面
                    Intent intent=new Intent(SupplierListActivity.this, StockGoodsListActivity.class);
                    // Unlike the path in getWareHouse, this launch passes no "type" extra.
                    startMActivityForResult(intent, 101);

                }

            }
        });


        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-null event comes from a hardware key such as a scanner's. Only ACTION_UP
                // reloads, so a single key press triggers one search instead of two.
                if (event != null) { /*如果是扫描枪*/
                    if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || KeyEvent.KEYCODE_ENDCALL == event.getKeyCode()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            onRefresh();
                        }
                    }
                } else { /*如果是键盘*/
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        onRefresh();
                    }
                }
                // Every editor action is consumed, including ones that did not trigger a search.
                return true;
            }
        });

        TextView addText=(TextView)findViewById(R.id.right_title_text_view);
        addText.setText(getString(R.string.xinzeng));
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupplierListActivity.this, SupplierSaveActivity.class);
                intent.putExtra("add",true);
                // Request 100: a successful save clears the search and reloads from page 1.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }
    private boolean isFromPurchaseSearchActivity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both requests.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                searchEdit.setText("");
                onRefresh();
            }
            else if(requestCode==101) {
                // The goods list returns the chosen SKUs as a serializable ArrayList under
                // "models".
                ArrayList<SkuModel> skuModels = (ArrayList<SkuModel>) data.getSerializableExtra("models");
                this.saveOtherIn(skuModels);
            }
        }
    }


    /**
     * //加载供应商数据
     */

    private void getSuppliers(){
        // Positional arguments: keyword, page, page size and a false flag. The order has to match
        // what GetSuppliers expects.
        List<Object> ls=new LinkedList<>();
        ls.add(searchEdit.getText().toString());
        ls.add(pageIndex);
        ls.add(pageSize);
        ls.add(false);
        // The blocking progress indicator is suppressed when the swipe spinner is already showing
        // or when a later page is loading.
        JustRequestUtil.post(this, "/mobile/service/scm/supplier.aspx", "GetSuppliers", ls, new RequestCallBack<ArrayList<SupplierModel>>() {
            @Override
            public void onSuccess(ArrayList<SupplierModel> models) {
                // Page 1 replaces the list, for example after a new search, while later pages are
                // appended.
                if (pageIndex == 1) {
                    mAdapter.setNewData(models);
                } else {
                    mAdapter.addData(models);
                }
                loadSuccess(mRefreshLayout, mAdapter, pageIndex, pageSize, models);
            }

            @Override
            public void onFailure(int code,String msg) {
                // Failures pass the current page to the shared handler; pageIndex is not rolled
                // back here.
                loadFail(mRefreshLayout, mAdapter, pageIndex);
            }
        }.setforbidLoadingProgress(mRefreshLayout.isRefreshing()||pageIndex>1));
    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
         getSuppliers();

    }


    @Override
    public void onLoadMoreRequested() {
        // pageIndex is 2 once the second page has been requested. If the adapter still holds fewer
        // than 60 rows (say 40), the list is treated as complete: paging resets to 1 and no
        // request is made.
        if (pageIndex == 2) {
            List<SupplierModel> data = mAdapter.getData();
            if (data.size() < pageSize) {
                pageIndex =1;
                return;
            }
        }
        // Otherwise the next page is requested, for example 2 becomes 3.
        pageIndex += 1;
        getSuppliers();

    }


    private void getWareHouse(final String supplierName) {
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadWarehousesOrPosShop", new RequestCallBack<ArrayList<WareHouseModel>>() {
            @Override
            public void onSuccess(ArrayList<WareHouseModel> models) {
                // A null or empty warehouse list does nothing: no toast and no navigation.
                if (models != null && models.size() > 0) {
                    // The first warehouse is used every time; the user never chooses one.
                    checkedWHModel = models.get(0);

                    //进入商品列表页面
                    Intent intent=new Intent(SupplierListActivity.this, StockGoodsListActivity.class);
                    // Only this launch path passes type 1 to the goods list.
                    intent.putExtra("type",1);
                    startMActivityForResult(intent, 101);
                }
            }

            @Override
            public void onFailure(int code,String msg) {
                showToast(msg);
            }
        });
    }



    /**
     * Builds one header from the selected supplier and warehouse plus one line per returned SKU,
     * then posts them.
     */
    private void saveOtherIn(ArrayList<SkuModel> skuModels) {
        List<Object> list = new ArrayList<>();
        SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();

        {
            SaveOtherInRequestModel.Param1 param1 = new SaveOtherInRequestModel.Param1();
            // Both selectedSupplierModel and checkedWHModel are set before request 101 can be
            // started, so the 101 result handled here finds them filled.
            param1.seller_id = selectedSupplierModel.supplier_id;
            param1.seller = selectedSupplierModel.name;
            param1.wh_id = checkedWHModel.wh_id;
            param1.warehouse = checkedWHModel.warehouse;
            requestModel.param1 = param1;
        }

        requestModel.param2s = new ArrayList<>();

        for (SkuModel model : skuModels) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = model.sku_id;
            // The quantity sent is the count checked in the goods list.
            param2.qty = model.checked_qty;
            param2.cost_price = model.cost_price;
            param2.sale_price = model.sale_price;
            // Each line's delete flag and ioi_id are passed through unchanged from the SKU.
            param2.isdelete = model.delete;
            param2.ioi_id = model.ioi_id;

            requestModel.param2s.add(param2);
        }

        // Two JSON strings are sent: the header first, then the array of lines. Swapping them
        // would mismatch the server's parameters.
        list.add(JSONObject.toJSONString(requestModel.param1));
        list.add(JSONObject.toJSONString(requestModel.param2s));
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", this.type.equals("in")?"SaveOtherIn":"SaveOtherOut", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast(getString(R.string.caozuochenggong));
                // On success the caller receives RESULT_OK and this screen closes; on failure it
                // stays open and shows the server's message.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code,String msg) {
                showToast(msg);
            }
        });
    }

}
