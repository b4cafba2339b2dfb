/*
 * Lists products page by page from a search service, lets the user tick products, and submits the
 * ticked ones. When no "disId" extra is passed, they go in one ItemsOnSale request; otherwise
 * there is one UpdateItemsMiXuan request per product for that disId. A search, a scanned code or a
 * category from the filter screen restarts paging at page one, and swipe-to-refresh and load-more
 * fetch further pages. In the upToDoucang mode each fetched page is checked with a SearchItems
 * call, and rows with other statuses are dropped, pulling more pages until a page's worth is
 * collected. Ticked products stay in selectProductModels across reloads and feed the selected-only
 * view.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductRequestModel;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

/**
 * 全部批量上传
 */

public class LotGoodsUpLoadActivity extends BaseActivity {

    private UpLoadGoodsListAdapter mAdapter;
    private EditText seardchEdit;
    private RadioButton allBtn;
    private RadioButton selectedBtn;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Page size sent to the server; a response shorter than this is taken as the last page.
     */
    private int pageSize = 20;
    /**
     * One-based index of the next page to request; reset to 1 for a new search and advanced after
     * each page is shown.
     */
    private int pageIndex = 1;
    /**
     * Rows of the full list; after each load it is re-pointed at the adapter's own data list, so
     * both refer to the same rows.
     */
    private ArrayList<ProductModel> models = new ArrayList<>();
    /**
     * Ticked products kept across page loads and shown by the selected view; entries are matched
     * to fresh rows by i_id.
     */
    private ArrayList<ProductModel> selectProductModels = new ArrayList<>();
    private String disId;
    private boolean upToDoucang;
    /**
     * Responses received so far in one per-product submission, counting successes and failures;
     * reset to 0 once it reaches the selection size.
     */
    int count = 0;
    /**
     * Guards against overlapping load-more requests: cleared when one starts and set again when a
     * page response arrives.
     */
    private boolean canLoading = true;
    /**
     * Category id from the filter screen, sent with every search; empty when no category was
     * chosen.
     */
    String c_id = "";
    /**
     * Set while a collection is under way; searchItems sets it when the kept rows fall short but
     * the server page was full.
     */
    private boolean notEnough = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and init must create the views and adapter before getSkuList and
        // the listeners use them.
        setContentView(R.layout.activity_lot_goods_up_load);
        init();
        getSkuList();
        initListener();
    }


    private void init() {
        initTitleLayout("批量上传");
        disId = getIntent().getStringExtra("disId");
        // With no disId extra, submission uses the single ItemsOnSale request instead of
        // per-product requests.
        upToDoucang = StringUtil.isEmpty(disId);
        seardchEdit = (EditText) findViewById(R.id.ed_serch);
        allBtn = (RadioButton) findViewById(R.id.btn_all);
        selectedBtn = (RadioButton) findViewById(R.id.btn_selected);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UpLoadGoodsListAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.openLoadAnimation();
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.setEmptyView(R.layout.layout_empty);
        // Starts with no rows so the empty view shows until the first page arrives.
        mAdapter.setNewData(null);

    }

    private void initListener() {
        findViewById(R.id.btn_filte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LotGoodsUpLoadActivity.this, GoodsFilterActivity.class);
                intent.putExtra("showPlatform", false);
                // Request code 10 is matched in onActivityResult to read the chosen category.
                startMActivityForResult(intent, 10);
            }
        });
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LotGoodsUpLoadActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // Request code 0 is matched in onActivityResult, which reads the scanned "text"
                // only when the result code is 7.
                startActivityForResult(intent, 0);
            }
        });
        seardchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the done and search keys start a new search from page one; returning true
                // consumes every editor action. The full view is checked first so the results land
                // in the list being refilled.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH) {
                    allBtn.setChecked(true);
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });
        allBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Swaps the adapter between the full list and the selection. Refresh and load-more
                // are only on for the full list, since the selection is held locally and has no
                // pages.
                mAdapter.setNewData(b ? models : selectProductModels);
                refreshLayout.setEnabled(b);
                mAdapter.setEnableLoadMore(b);
                mAdapter.setAllStatu(b);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Taps toggle a row only in the full view; in the selected view they do nothing.
                if (allBtn.isChecked()) {
                    List<ProductModel> productModels = adapter.getData();
                    ProductModel productModel = productModels.get(i);
                    productModel.isSelected = !productModel.isSelected;
                    // Adapter positions include header rows, so the header count is added to reach
                    // the right view.
                    mAdapter.notifyItemChanged(i + mAdapter.getHeaderLayoutCount());
                    if (productModel.isSelected) {
                        // The contains check keeps a product from being added twice when it is
                        // ticked again.
                        if (!selectProductModels.contains(productModel))
                            selectProductModels.add(productModel);
                    }
                    if (!productModel.isSelected) {
                        for (ProductModel model : selectProductModels) {
                            // Removal matches on i_id because the row may be a different instance
                            // after a reload. The break leaves the loop at once, since carrying on
                            // after removing from the list being iterated would throw
                            // ConcurrentModificationException.
                            if (model.i_id.equals(productModel.i_id)) {
                                selectProductModels.remove(model);
                                break;
                            }
                        }
                    }
                    notifySelectBtnText();
                }

            }
        });
        mAdapter.setOnDeleteItemListener(new UpLoadGoodsListAdapter.OnDeleteItemListener() {
            @Override
            public void onDeleteItem(String i_id) {
                // Refreshes the count label and clears the tick on every full-list row with that
                // i_id, keeping the full list in step with the selection.
                notifySelectBtnText();
                for (ProductModel model : models) {
                    if (model.i_id.equals(i_id)) {
                        model.isSelected = false;
                    }
                }
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (canLoading) {
                    canLoading = false;
                    getSkuList();
                }
            }
        }, mRecyclerView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the full list and loads again from page one.
                pageIndex = 1;
                models.clear();
                getSkuList();
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectProductModels.isEmpty()) {
                    showToast("请至少选择一件商品");
                } else {
                    // Without a disId the whole selection goes in one request; otherwise one
                    // request per product runs under one loading dialog, closed by the counter in
                    // upToDistrtibutor.
                    if (upToDoucang)
                        upToDoucang();
                    else {
                        DialogJst.startLoading(LotGoodsUpLoadActivity.this);
                        for (ProductModel m : selectProductModels) {
                            upToDistrtibutor(disId, m.i_id);
                        }
                    }
                }
            }
        });
    }

    private void upToDoucang() {
        // Maps each selected i_id to the dcStatu that searchItems filled in. For example, A with
        // "none" and B with "InWareHouse" is sent as {"A":"none","B":"InWareHouse"} in one string
        // parameter.
        JSONObject jsonObject = new JSONObject();
        for (ProductModel model : selectProductModels) {
            jsonObject.put(model.i_id, model.dcStatu);
        }
        List<Object> params = new ArrayList<>();
        params.add(jsonObject.toJSONString());

        JustRequestUtil.post(LotGoodsUpLoadActivity.this, BaseActivity.URL_DC_ITEM, "ItemsOnSale", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String o) {
                showToast("提交成功,请等待审核");
                // Success, failure and dialog outcomes all clear the selection and reload from
                // page one; only success also sets RESULT_OK for the caller.
                pageIndex = 1;
                models.clear();
                selectProductModels.clear();
                notifySelectBtnText();
                getSkuList();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                pageIndex = 1;
                models.clear();
                selectProductModels.clear();
                notifySelectBtnText();
                getSkuList();
                DialogJst.sendShowMessage(LotGoodsUpLoadActivity.this, msg, null);
            }

            @Override
            public boolean showDialog(String msg) {
                pageIndex = 1;
                models.clear();
                selectProductModels.clear();
                notifySelectBtnText();
                getSkuList();
                DialogJst.sendShowMessage(LotGoodsUpLoadActivity.this, msg, null);
                return true;
            }
        });
    }

    private void upToDistrtibutor(String disId, final String iId) {
        JSONObject jsonObject = new JSONObject();
        // Each request carries disId and a one-entry JSON object mapping this product's i_id to an
        // empty string.
        jsonObject.put(iId, "");
        List<Object> params = new ArrayList<>();
        params.add(disId);
        params.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, BaseActivity.URL_DC_ITEM, "UpdateItemsMiXuan", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String o) {
                        count++;
                        // Both success and failure advance count, so the batch ends after one
                        // response per product. With three products answering success, failure,
                        // success, count goes 1, 2, 3. The reload and reset then run only because
                        // the third answer was a success.
                        if (count == selectProductModels.size()) {
                            showToast("提交成功");
                            pageIndex = 1;
                            models.clear();
                            selectProductModels.clear();
                            notifySelectBtnText();
                            getSkuList();
                            setResult(RESULT_OK);
                            DialogJst.stopLoading();
                            count = 0;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        count++;
                        // When the last response is a failure, only the dialog is closed and the
                        // counter reset; the selection and list are kept.
                        if (count == selectProductModels.size()) {
                            DialogJst.stopLoading();
                            count = 0;
                        }
                        DialogJst.sendShowMessage(LotGoodsUpLoadActivity.this, msg, null);
                    }

                    @Override
                    public boolean showDialog(String msg) {
                        showToast(msg);
                        return true;
                    }
                }.setforbidLoadingProgress(true)
        );
    }

    private void getSkuList() {
        // Entry point for loading the page at pageIndex; page one starts a fresh collection
        // buffer.
        notEnough = true;
        // A load from page one starts a fresh collection that replaces the list when shown.
        collectFromFirstPage = pageIndex == 1;
        if (collectFromFirstPage)
            curPageProductList.clear();
        // skip while the first page is still loading for the upload-to-warehouse flow
        if (pageIndex == 1 && isLoadingFirstPage && upToDoucang) {

        } else
            getDataList();
    }

    private void notifySelectBtnText() {
        selectedBtn.setText("已选商品(" + selectProductModels.size() + ")");
    }

    private void getDataList() {
        if (pageIndex == 1)
            isLoadingFirstPage = true;
        List<Object> params = new ArrayList<>();
        // Parameters go in this order: page index, page size, a JSON filter, then an empty string.
        // The search text is sent as both sku_id and jx, together with c_id.
        params.add(pageIndex);
        params.add(pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sku_id", seardchEdit.getText().toString());
        jsonObject.put("jx", seardchEdit.getText().toString());
        jsonObject.put("c_id", c_id);
        params.add(jsonObject.toJSONString());
        params.add("");
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "SearchItemPageAppNoDrp", params,
                new RequestCallBack<ProductRequestModel>() {
                    @Override
                    public void onSuccess(ProductRequestModel noticeMode) {
                        List<ProductModel> productModels = noticeMode.datas;
                        if ((productModels == null || productModels.isEmpty()) && pageIndex == 1)
                            ToastUtil.getInstance().showToast("未查询到相关数据");
                        if (productModels == null)
                            productModels = new ArrayList<>();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        // A short page ends load-more and a full page only completes this round.
                        // With pageSize 20, 7 rows ends paging and 20 allows another load.
                        if (productModels.size() < pageSize) {
                            mAdapter.loadMoreEnd();
                            canLoading = true;
                        } else {
                            if (productModels.size() == pageSize) {
                                mAdapter.loadMoreComplete();
                                canLoading = true;
                            }
                        }
                        // Without the warehouse check the page is shown as it is. Tick state is
                        // first copied from the selection onto fresh rows with the same i_id, so
                        // ticks survive a reload.
                        if (!upToDoucang) {
                            for (ProductModel m : selectProductModels) {
                                for (ProductModel model : productModels) {
                                    if (m.i_id.equals(model.i_id)) {
                                        model.isSelected = m.isSelected;
                                        m = model;
                                    }
                                }
                            }
                            if (pageIndex == 1) {
                                mAdapter.setNewData(productModels);
                            } else {
                                mAdapter.addData(productModels);
                            }
                            // models is re-pointed at the adapter's list so the full view and
                            // later taps work on the rows shown.
                            models = (ArrayList<ProductModel>) mAdapter.getData();
                            pageIndex++;
                        } else {
                            // In the upToDoucang mode the page's i_ids are sent for a status
                            // check; an empty page goes straight to showing whatever has been
                            // collected.
                            if (productModels != null && !productModels.isEmpty()) {
                                ArrayList<String> iIdAry = new ArrayList<>();
                                for (ProductModel model : productModels) {
                                    iIdAry.add(model.i_id);
                                }
                                searchItems(iIdAry, productModels);
                            } else {
                                showCollectedRows();
                            }
                            isLoadingFirstPage = false;
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        isLoadingFirstPage = false;
                        // Page one only needs the refresh spinner stopped; a later page marks
                        // load-more failed and lets loading be tried again.
                        if (pageIndex == 1) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            mAdapter.loadMoreFail();
                            canLoading = true;
                        }
                        DialogJst.showError(LotGoodsUpLoadActivity.this, msg, 3);
                        mAdapter.loadMoreFail();

                    }
                }.setforbidLoadingProgress(true));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 7) {
            // A scanned code becomes the search text, with the cursor at its end, and the search
            // restarts from page one in the full view.
            String input = data.getStringExtra("text");
            seardchEdit.setText(input);
            seardchEdit.setSelection(input.length());
            allBtn.setChecked(true);
            pageIndex = 1;
            getSkuList();
        }
        if (requestCode == 10 && resultCode == RESULT_OK) {
            CategoryModel categoryModel = (CategoryModel) data.getSerializableExtra("model");
            // A chosen category replaces c_id and clears the search text before restarting from
            // page one.
            c_id = categoryModel.cid;
            allBtn.setChecked(true);
            pageIndex = 1;
            seardchEdit.setText("");
            getSkuList();
        }

    }

    private void searchItems(final ArrayList<String> iIdAry, final List<ProductModel> productModels) {
        List<Object> params = new ArrayList<>();
        // Sends the i_ids as one JSON array string; the response object is read with each i_id as
        // a key holding that product's status.
        params.add(JSONArray.toJSONString(iIdAry));

        JustRequestUtil.post(this, BaseActivity.URL_DC_ITEM,
                "SearchItems", params, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject mJsonObject) {
                        List<ProductModel> nMProducts = new ArrayList<>();
                        for (ProductModel m : productModels) {
                            String statu = mJsonObject.getString(m.i_id);
                            m.dcStatu = statu;
                            // Only rows whose status is "none" or "InWareHouse" are kept, each
                            // with its status stored in dcStatu for submission.
                            if (statu.equals("none") || statu.equals("InWareHouse")) {
                                nMProducts.add(m);
                            }
                        }
                        curPageProductList.addAll(nMProducts);
                        // Another page is fetched only when fewer than pageSize rows are collected
                        // and the server page was full. With pageSize 20: 20 returned and 12 kept
                        // fetches the next page; then 20 returned and 9 kept makes 21, which is
                        // shown. If the server returns 15, whatever was collected is shown.
                        notEnough = curPageProductList.size() < pageSize && productModels.size() == pageSize;
                        if (notEnough) {
                            pageIndex++;
                            getDataList();
                        } else {
                            showCollectedRows();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.sendShowMessage(LotGoodsUpLoadActivity.this, msg, null);
                    }
                });
    }

    private void showCollectedRows() {
        // Carries tick state from the selection onto the collected rows by i_id, as the
        // distributor path does for a plain page.
        for (ProductModel m : selectProductModels) {
            for (ProductModel model : curPageProductList) {
                if (m.i_id.equals(model.i_id)) {
                    model.isSelected = m.isSelected;
                    m = model;
                }
            }
        }
        // A collection that began at page one refills models in place before display.
        if (collectFromFirstPage) {
            // models is the adapter's list, so it is cleared and refilled in place before being
            // set as the adapter data.
            models.clear();
            models.addAll(curPageProductList);
            mAdapter.setNewData(models);
        } else {
            mAdapter.addData(curPageProductList);
        }
        models = (ArrayList<ProductModel>) mAdapter.getData();
        curPageProductList.clear();
        // pageIndex is advanced here as well as in searchItems. After pages 1 and 2 are merged
        // into one display, the next load asks for page 3.
        pageIndex++;
    }

    /**
     * True when the current collection began at page one, so its rows replace the list.
     */
    private boolean collectFromFirstPage = true;
    /**
     * Rows accepted from one or more server pages, waiting to be shown by showCollectedRows, which
     * then empties it.
     */
    private List<ProductModel> curPageProductList = new ArrayList<>();
    /**
     * Set when a page-one request is sent and cleared when the upToDoucang path handles the
     * response or the request fails. While set, getSkuList drops further page-one loads in that
     * mode.
     */
    private boolean isLoadingFirstPage = false;
}
