/*
 * Lets the user pick products and SKU quantities for a wholesale bill and returns them to the
 * caller as SkuInfoModel objects through setResult. Two radio buttons choose the list source.
 * "All" runs the paged SearchItemPage request, filtered by category and search text. "Chu" loads
 * the whole LoadShowData list in one request. Tapping a product fetches its SKUs with
 * LoadSkuFavorite and shows them in a SkusWindow. When that window closes, the count and amount
 * totals are recomputed and pushed to the adapter. The commit button reads every selected SKU back
 * from the same window. pageIndex is shared by refresh, load-more and the request callbacks, and
 * selectedProductModel and clickPosition link each tap to the SKU window and the row it refreshes.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.BillingManager;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GoodsExpandPfkdListAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuInfoModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.SkusWindow;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

//批发开单选择商品

public class PfkdProductsActivity extends ErpBaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Set by each product tap before its SKU request is sent; showSkusWindow binds this product to
     * the returned SKUs.
     */
    private ProductModel selectedProductModel;

    private Button commitBtn;
    private ImageView categoryBtnImg;
    private ImageView mImageView;
    private EditText searchEdit;
    private SwipeRefreshLayout refreshLayout;
    private RadioButton chuRbtn;
    private RadioButton allRbtn;
    private RecyclerView rvProductList;

    /**
     * Null until a category is chosen; it is sent as the c_id filter and handed back to the
     * category screen so that screen can show the current choice.
     */
    private String categroyId;
    private String categroyName;
    /**
     * Created on the first SKU display and reused afterwards; while it is null, commit treats the
     * selection as empty and shows a toast.
     */
    private SkusWindow skusWindow;
    private TextView selectedCountText;
    private TextView selectedAmountText;
    private GoodsExpandPfkdListAdapter expandListAdapter;
    /**
     * A response shorter than this ends load-more; for example, 30 items with a page size of 42
     * means there is no next page.
     */
    private int pageSize = 42;
    /**
     * One-based page number, reset to 1 by refresh and by any radio change before a request is
     * made.
     */
    private int pageIndex = 1;
    private View headView;
    String wms_id;
    String drp_id;
    /**
     * The value 2 turns off the adapter's add flag and makes bindData receive true.
     */
    int pfkdIndex = 0;//打开来源的页面

    View mViewContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list_pfkd_old);
        initData();
        initView();
        initRecyclerView();
    }

    private void initData() {
        // Expects extras to be present; drp_id goes into the search filter and the SKU request,
        // and wms_id becomes a URL parameter on the list requests.
        Bundle bd = this.getIntent().getExtras();
        this.drp_id = bd.getString("drp_id");
        this.wms_id = bd.getString("wms_id");
        pfkdIndex = bd.getInt("pfkdIndex", 0);
    }

    private void initView() {
        // The bottom bar holds the commit button and the count and amount labels.
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitBtn = (Button) findViewById(R.id.btn_commit);
        selectedCountText = (TextView) findViewById(R.id.tv_count_selected);
        selectedAmountText = (TextView) findViewById(R.id.tv_amount_selected);

        commitBtn.setOnClickListener(this);

        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        mImageView = (ImageView) findViewById(R.id.top_add_btn);

        categoryBtnImg = (ImageView) findViewById(R.id.iv_category);
        categoryBtnImg.setImageResource(R.drawable.icon_filter_white);
        categoryBtnImg.setOnClickListener(this);

        // searchEdit is assigned before allRbtn is checked below, because that check starts a
        // search that reads its text.
        searchEdit = (EditText) findViewById(R.id.edit_product);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If "all" is already checked, the list is refreshed directly; otherwise checking
                // it makes showChangeListener search. Either way one request is sent. The listener
                // returns true for every action, so all editor actions are consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (allRbtn.isChecked()) {
                        onRefresh();
                    } else {
                        allRbtn.setChecked(true);
                    }
                }
                return true;
            }
        });

        chuRbtn = (RadioButton) findViewById(R.id.btn_chu);
        allRbtn = (RadioButton) findViewById(R.id.btn_all);

        chuRbtn.setOnCheckedChangeListener(showChangeListener);
        allRbtn.setOnCheckedChangeListener(showChangeListener);
        // Checking "all" fires showChangeListener and starts the first search; the adapter that
        // its response fills is created in initRecyclerView.
        allRbtn.setChecked(true);
    }

    /**
     * Both radio buttons share this listener, which is called for the one being unchecked as well,
     * so the isChecked test lets only the newly checked mode load.
     */
    CompoundButton.OnCheckedChangeListener showChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                pageIndex = 1;
                if (buttonView == chuRbtn) {
                    LoadShowData();
                } else if (buttonView == allRbtn) {
                    SearchItemPage();
                }
            }
        }
    };

    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        // Exceptions raised during child layout or adjacent prefetch are logged rather than
        // allowed to end the activity.
        rvProductList.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try{
                    super.onLayoutChildren(recycler, state);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (IllegalArgumentException e) {
                    LogUtils.e("catch exception");
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        expandListAdapter = new GoodsExpandPfkdListAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.openLoadAnimation();
        // Load-more calls onLoadMoreRequested, which pages "all" mode and ends immediately in
        // "chu" mode.
        expandListAdapter.setOnLoadMoreListener(this, rvProductList);
        expandListAdapter.setCountText(selectedCountText);
        expandListAdapter.setEmptyView(R.layout.layout_empty);
        // Only pfkdIndex 2 changes the flag; every other value leaves the adapter default.
        if(pfkdIndex==2){
            expandListAdapter.add = false;
        }
        // The adapter takes two kinds of item-click listener: this one gets a flat position, and
        // the next gets the GroupItem and looks its position up. Both store the row for the SKU
        // window's close handler, request SKUs and highlight the product at once, before the SKUs
        // arrive.
        expandListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                clickPosition = position;
                GroupItem itemEntity = (GroupItem) adapter.getItem(position);
                selectedProductModel = (ProductModel) itemEntity.getData();
                getSkuByIid(selectedProductModel.i_id,clickPosition);

                expandListAdapter.setSelectedIId(selectedProductModel.i_id);
                expandListAdapter.notifyDataSetChanged();
            }
        });
        expandListAdapter.setOnItemClickListener(new GoodsExpandPfkdListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GroupItem pItem) {
                clickPosition = expandListAdapter.getParentPosition(pItem);
                selectedProductModel = (ProductModel) pItem.getData();
                getSkuByIid(selectedProductModel.i_id,clickPosition);

                expandListAdapter.setSelectedIId(selectedProductModel.i_id);
                expandListAdapter.notifyDataSetChanged();
            }
        });
        // Same as a tap, except that the selected-product highlight is not changed.
        expandListAdapter.setOnArrowClickListener(new GoodsExpandPfkdListAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(GroupItem groupItem) {
                clickPosition = expandListAdapter.getParentPosition(groupItem);
                selectedProductModel = (ProductModel) groupItem.getData();
                getSkuByIid(selectedProductModel.i_id,clickPosition);
            }
        });
        expandListAdapter.setOnHandleGoodListener(new GoodsExpandPfkdListAdapter.OnHandleGoodsListener() {
            @Override
            public void onHandleGoods(GroupItem item, int index) {
                // An index of 1 adds the product to the shop window, and any other index removes
                // it.
                if (index == 1) {
                    addShopWindow(item);
                } else {
                    removeShopWindow(item);
                }
            }
        });
    }

    /**
     * Row refreshed when the SKU window closes; it is overwritten by every tap, so it always
     * points at the last product opened.
     */
    private int clickPosition=0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                ArrayList<SkuModel> skuModels = null;
                if (skusWindow != null) {
                    skuModels = skusWindow.getAllSelectedSkuModels();
                }
                // A null window means no SKU list was ever opened.
                if (skuModels == null || skuModels.size() == 0) {
                    showToast(getString(R.string.qingxuanzeshangpin));
                    return;
                }
                ArrayList<SkuInfoModel> skuInfoModels = new ArrayList<SkuInfoModel>();

                for (SkuModel model : skuModels) {
                    SkuInfoModel info = new SkuInfoModel();

                    try {
                        // A quantity that can't be parsed counts as 0, so the SKU is left out. For
                        // example, quantities "3", "0" and "abc" return only the first SKU.
                        info.checked_qty = Integer.valueOf(model.checked_qty);
                    } catch (Exception e) {
                        info.checked_qty = 0;
                    }

                    if (info.checked_qty != 0) {
                        info.name = model.name;
                        info.pic = model.pic;
                        info.properties_value = model.properties_value;
                        info.sku_id = model.sku_id;
                        info.sale_price = model.sale_price;
                        info.old_price = model.old_price;
                        info.i_id = model.i_id;
                        info.sku_type = model.sku_type;
                        /** 回传门店的库存数*/
                        info.stock_qty = StringUtil.toInt(model.stock_qty);
                        skuInfoModels.add(info);
                    }
                }

                Intent intent = new Intent();
                // The list travels as a serializable extra, so every SkuInfoModel field must stay
                // serializable.
                intent.putExtra("skuModels", skuInfoModels);
                setResult(RESULT_OK, intent);
                finish();
                // Slides left to right, the reverse of the slide used by
                // MainBaseActivity.goActivity.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                break;
            case R.id.iv_category:
                Intent categoryIntent = new Intent(this, CategorySelectActivity.class);
                categoryIntent.putExtra("categoryId", categroyId);
                // The category screen is started with request code 100; onActivityResult below
                // tests resultCode for 100, not requestCode.
                startActivityForResult(categoryIntent, 100);
                break;
            //点击搜索按钮
            case R.id.search_btn:
                SearchItemPage();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from any started screen reloads the list. A resultCode of 100 with data
        // applies the returned category first.
        if (resultCode == RESULT_OK) {
            onRefresh();
        } else if (resultCode == 100 && data != null) {
            CategoryModel model = (CategoryModel) data.getSerializableExtra("model");
            // If no model is returned, the previous category is kept but the list still reloads.
            if (model != null) {
                categroyId = model.cid;
                categroyName = model.name;
            }
            // The list always reloads in "all" mode, either directly or through the radio
            // listener, as for the search key.
            if (allRbtn.isChecked()) {
                onRefresh();
            } else {
                allRbtn.setChecked(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the response replace the list instead of being appended.
        pageIndex = 1;
        //搜索全部商品
        if (allRbtn.isChecked()) {
            SearchItemPage();

        } else {
            //本地模式
            LoadShowData();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // In "chu" mode the local list is loaded whole, so everything is already shown. Otherwise the
        // page index is advanced and the next page comes from SearchItemPage.
        if (chuRbtn.isChecked()) {
            expandListAdapter.loadMoreEnd();
        } else {
            pageIndex++;
            SearchItemPage();
        }
    }


    /**
     * 获取sku——
     */
    private void getSkuByIid(final String i_id,final int position) {
        // The server takes the arguments by position: product id first, then the dealer id.
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        list.add(drp_id); //经销商Id
        JustRequestUtil.post(this, BaseActivity.URL, "LoadSkuFavorite", list, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> skus) {

                for (SkuModel model : skus) {
                    // Each SKU's old_price is set from the server sale price before display, and
                    // commit copies both fields into SkuInfoModel.
                    model.old_price = model.sale_price;
                }

                showSkusWindow(skus);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(PfkdProductsActivity.this, msg, 3);
            }
        });
    }

    /**
     * 分页搜索商品
     */
    private void SearchItemPage() {
        // The search text is sent as sku_id; i_id and name are never set here.
        SelectBean mSelectbean = new SelectBean();
        mSelectbean.drp_id = drp_id;
        mSelectbean.c_id = categroyId;
        mSelectbean.sku_id = searchEdit.getText().toString();
        String selectObj = JSONObject.toJSON(mSelectbean).toString();

        List<Object> list = new ArrayList<>();
        // Argument order is fixed: page number, page size, filter JSON, then an empty string.
        list.add(pageIndex);
        list.add(pageSize);
        list.add(selectObj);
        list.add("");

        // The paged search sends wms_id as owner_co_id, while LoadShowData sends it as wms_co_id.
        String urlParam = "?" + "isscan=1" + "&owner_co_id=" + wms_id;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx" + urlParam, "SearchItemPageApp",
                list, new RequestCallBack<ProductRequestModel>() {
                    @Override
                    public void onSuccess(ProductRequestModel productRequestModel) {
                        // Marks the adapter as holding the full "all" list rather than the "chu"
                        // list.
                        expandListAdapter.setAll(true);
                        List<ProductModel> productModels = productRequestModel.datas;
                        if (productModels == null) {
                            productModels = new ArrayList<>();
                        }
                        List<MultiItemEntity> items = new ArrayList<>();
                        for (ProductModel model : productModels) {
                            GroupItem item = new GroupItem();
                            item.setData(model);
                            items.add(item);
                        }

                        //没有数据时提示
                        if (productModels == null || productModels.isEmpty()) {
                            // The empty-result toast only appears for a first page, so an empty
                            // later page just ends load-more.
                            if (pageIndex == 1) {
                                ToastUtil.getInstance().showToast("" + getString(R.string.zanwuxiangguanshuju));
                            }
                        }

                        // Example with a page size of 42: if page 3 returns 42 items,
                        // loadMoreComplete runs and they are appended, so another page can be
                        // requested. If it returns 10, loadMoreEnd runs before they are appended.
                        if (productModels.size() < pageSize) {
                            expandListAdapter.loadMoreEnd();
                        }
                        // The first page replaces the adapter data and stops the pull-to-refresh
                        // spinner.
                        if (pageIndex == 1) {
                            refreshLayout.setRefreshing(false);
                            expandListAdapter.setNewData(items);
                        } else {
                            if (productModels.size() == pageSize) {
                                expandListAdapter.loadMoreComplete();
                            }
                            expandListAdapter.addData(items);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(PfkdProductsActivity.this, msg, 3);
                        // Steps back so a retry asks for the same page. For example, if page 3
                        // fails, pageIndex returns to 2 and the next load-more asks for 3 again.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        expandListAdapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 获取本地数据
     */
    private void LoadShowData() {
        // Sends no paging arguments, so the whole list arrives at once. Both callers set pageIndex
        // to 1 first, so the result replaces the list.
        String urlParam = "?" + "isscan=1" + "&wms_co_id=" + wms_id;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx" + urlParam, "LoadShowData", new RequestCallBack<ArrayList<ProductModel>>() {
            @Override
            public void onSuccess(ArrayList<ProductModel> productModels) {
                // Marks the adapter as holding the "chu" list.
                expandListAdapter.setAll(false);
                if (productModels == null) {
                    productModels = new ArrayList<>();
                }
                List<MultiItemEntity> items = new ArrayList<>();
                for (ProductModel model : productModels) {
                    GroupItem item = new GroupItem();
                    item.setData(model);
                    items.add(item);
                }

                //没有数据时提示
                if (productModels == null || productModels.isEmpty()) {
                    if (pageIndex == 1) {
                        ToastUtil.getInstance().showToast("" + getString(R.string.zanwuxiangguanshuju));
                    }
                }

                if (productModels.size() < pageSize) {
                    expandListAdapter.loadMoreEnd();
                }
                if (pageIndex == 1) {
                    refreshLayout.setRefreshing(false);
                    expandListAdapter.setNewData(items);
                } else {
                    if (productModels.size() == pageSize) {
                        expandListAdapter.loadMoreComplete();
                    }
                    expandListAdapter.addData(items);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(PfkdProductsActivity.this, msg, 3);
                // pageIndex is left alone on failure, because this request never advances it.
                expandListAdapter.loadMoreFail();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 移出橱窗并从列表删除
     *
     * @param groupItem 要移出的商品
     */
    private void removeShopWindow(final GroupItem groupItem) {
        ProductModel goodsModel = (ProductModel) groupItem.getData();
        // The row is removed only after the server confirms; its position is looked up at that
        // point, so earlier list changes can't make it stale.
        BillingManager.removeShopWindow(this, goodsModel, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast(getString(R.string.caozuochenggong));
                int position = expandListAdapter.getParentPosition(groupItem);
                expandListAdapter.remove(position);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 加入橱窗
     *
     * @param groupItem 要加入的商品
     */
    private void addShopWindow(final GroupItem groupItem) {
        ProductModel goodsModel = (ProductModel) groupItem.getData();
        // Adding leaves the list unchanged and only reports the outcome.
        BillingManager.addShopWindow(this, goodsModel, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast(getString(R.string.caozuochenggong));
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void showSkusWindow(final ArrayList<SkuModel> skus) {
        // The window and its dismiss listener are created once; later calls only rebind new data.
        if (skusWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.popu_skus, null);
            skusWindow = new SkusWindow(v, PfkdProductsActivity.this);
            skusWindow.showPfkdStock();
            skusWindow.setMissListener(new MPopWindow.MissListener() {
                @Override
                public void onMiss() {
                    // Count is the sum of checked_qty, and amount adds qty times sale_price as
                    // decimal strings. For example, 2 × 10.5 plus 1 × 4 gives a count of 3 and an
                    // amount of 25.
                    ArrayList<SkuModel> allSelectedSkuModels = skusWindow.getAllSelectedSkuModels();
                    int count = 0;
                    String amount = "0";
                    for (SkuModel sku : allSelectedSkuModels) {
                        count += StringUtil.toInt(sku.checked_qty);
                        amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(sku.checked_qty, sku.sale_price));
                    }
                    selectedCountText.setText(count + "");
                    selectedAmountText.setText(CurrencyUtil.getCurrencyFormat(amount));
                    // Gives the adapter the current selection and redraws only the last tapped
                    // row.
                    expandListAdapter.setAllSelectedSkuModels(allSelectedSkuModels);
                    expandListAdapter.notifyItemChanged(clickPosition);
                    // 关闭清理数据
                    skusWindow.clear();
                }

            });
        }

        // Binds the product chosen by the latest tap, so the window always shows the SKUs of that
        // product.
        skusWindow.bindData(selectedProductModel, skus,pfkdIndex ==2);
        skusWindow.showPop();
    }

    /****************************私用实体类***************************************/
    class SelectBean {
        public String drp_id ; //经销商Id
        public String i_id;
        public String sku_id;
        public String name; //商品名
        public String c_id; //分类ID

        public SelectBean() {
        }
    }
}
