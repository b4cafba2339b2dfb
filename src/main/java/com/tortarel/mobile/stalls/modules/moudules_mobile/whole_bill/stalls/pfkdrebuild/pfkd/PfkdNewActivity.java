/*
 * Lists products for billing under a chosen warehouse (the WMS model) and distributor (the DRP
 * model), either paged over all products or as one "window" list. `PfkdDataCacheManager` is the
 * state every callback shares: the chosen warehouse, the chosen distributor and the selected SKU
 * list. Each load first checks that both are cached. If one is missing, the load only asks
 * `PfkdWmsAndDrpManager` to fetch the lists, and that manager's completion listener caches
 * defaults and refreshes. Tapping a product opens its SKUs in a popup, and an SKU search adds one
 * SKU straight to the cached cart. Both the scroll header and a fixed top bar carry a search box
 * and tab row, kept in sync.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.BadgeView;
import com.tortarel.JustErp.lib.style.view.MLinearLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.BillingManager;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpBaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.PfkdAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PaySuccessWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PfkdSkuWindow;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

/**
 * 批发开单：商品列表页面
 */
public class PfkdNewActivity extends ErpBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, PfkdAdapter.OnItemClickListener, PfkdAdapter.OnHandleGoodsListener {

    /**
     * Rows requested per all-products page. A reply shorter than this ends load-more, so with 42 a
     * reply of 30 rows is treated as the last page.
     */
    private int pageSize = 42;
    /**
     * 1-based page of the all-products list. `onRefresh` and a tab change reset it to 1, load-more
     * raises it, and a failed all-products request lowers it again.
     */
    private int pageIndex = 1;

    /**
     * Index of the tapped product in the adapter data, found by `indexOf`, so it is -1 if the
     * model is no longer in the list.
     */
    private int clickPosition = 0;
    // 切换按钮
    private RadioButton chuRbtn;
    /**
     * The header copies of the tab buttons have no checked listener of their own. Clicks on them
     * are forwarded to the fixed-bar buttons, which load data and check these back.
     */
    private RadioButton chuHeaderBtn;
    private RadioButton allRbtn;
    private RadioButton allHeaderBtn;

    // 刷新主控件
    private SwipeRefreshLayout refreshLayout;
    // 列表View
    private RecyclerView rvProductList;
    // 列表Adapter
    private PfkdAdapter mAdapter;

    /**
     * The fixed-bar search box. Its text is mirrored to and from `searchHeaderEdit`, so either box
     * holds the current query.
     */
    private EditText searchEdit;
    private EditText searchHeaderEdit;

    /**
     * Distributor and warehouse names shown in the list header; clicking either opens the matching
     * switch.
     */
    private TextView drpText;
    private TextView wmsText;

    /**
     * Search-type popup, built on first use and reused afterwards.
     */
    private EasyPopup searchTypeWindow;

    private MLinearLayout switchLayout, switchHeaderLayout;
    private TextView searchTypeText, searchTypeHeaderText;

    /**
     * 1 searches the product list by keyword, 2 looks up one SKU and adds it as a sale, 3 looks up
     * one SKU and adds it as a return.
     */
    private int searchType = 1;

    /**
     * Opens the cart, and is also the target of the add animation after an SKU search adds a line.
     */
    private View shoppingCartLayout;
    private BadgeView checkQtyText, checkQtyWindowText;
    private ImageView cartImg;
    /**
     * Animates the badge or the cart layout after something is added.
     */
    private CartAniUtil cartAniUtil = new CartAniUtil();

    /**
     * Product last tapped in the list; the SKU popup is bound to it together with the SKUs
     * returned for it.
     */
    private ProductModel selectedProductModel;
    private RelativeLayout goodsImgLayout;
    private ImageView scanImg, scanHeaderImg;
    /**
     * Recreated each time a payment result is shown.
     */
    PaySuccessWindow paySuccessWindow;
    /**
     * Created on the first product tap and reused for every later tap.
     */
    PfkdSkuWindow pfkdSkuWindow;
    /**
     * 数据管理
     */
    private PfkdDataCacheManager dataCacheManager;
    /**
     * wms、drp模块
     */
    private PfkdWmsAndDrpManager wmsAndDrpManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. `initRecyclerView` inflates the header whose warehouse and
        // distributor views `initValue` writes to, so `initValue` must run last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list_pfkd);
        initView();
        initRecyclerView();
        initValue();
    }


    private void initView() {
        initTitleLayout("开单");

        shoppingCartLayout = findViewById(R.id.layout_shopping_cart);
        shoppingCartLayout.setOnClickListener(this);
        // Badge is drawn over the cart image, kept to one line and capped at 999.
        checkQtyText = new BadgeView(this);
        checkQtyText.setMaxLines(1);
        checkQtyText.setMaxCount(999);
        cartImg = (ImageView) findViewById(R.id.img_cart);
        checkQtyText.setTargetView(cartImg);

        searchEdit = (EditText) findViewById(R.id.edit_product);
        // On Enter, search type 1 reloads the list by keyword, and any other type looks up a
        // single SKU by the typed code. Returning true consumes every editor action, not only
        // Enter.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    searchHeaderEdit.setText(searchHeaderEdit.getText().toString());
                    if (searchType == 1) {
                        doKeySearch();
                    } else {
                        loadSkuInfo(searchEdit.getText().toString());
                    }
                }
                return true;
            }
        });
        ((EditText) searchEdit).addTextChangedListener(new FloatTextWatcher(100, 2) {
            @Override
            public void afterTextChanged(Editable s) {
                // Copies the text to the header box only while this box has focus. The header's
                // own watcher then sees an unfocused box and does not copy back, which stops an
                // endless echo.
                super.afterTextChanged(s);
                if (searchEdit.isFocused()) {
                    searchHeaderEdit.setText(searchEdit.getText().toString());
                    searchHeaderEdit.setSelection(searchEdit.getSelectionStart());
                }
            }
        });

        chuRbtn = (RadioButton) findViewById(R.id.btn_chu_kaidan);
        allRbtn = (RadioButton) findViewById(R.id.btn_all_kaidan);
        // Checked before the listener is attached, so no request fires during setup.
        allRbtn.setChecked(true);
        chuRbtn.setOnCheckedChangeListener(this);
        allRbtn.setOnCheckedChangeListener(this);
        scanImg = (ImageView) findViewById(R.id.iv_scan);
        scanImg.setOnClickListener(this);

        // Both the fixed bar and the header use the id `layout_switch`, so `onClick` serves both
        // with one case.
        switchLayout = (MLinearLayout) findViewById(R.id.layout_switch);
        searchTypeText = (TextView) findViewById(R.id.tv_search_type);
        switchLayout.setOnClickListener(this);
    }


    private void initRecyclerView() {
        // 刷新主控件
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        refreshLayout.setOnRefreshListener(this);

        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        // Exceptions thrown during child layout are printed, and those thrown during prefetch are
        // logged, instead of propagating out of the layout pass.
        rvProductList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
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


        mAdapter = new PfkdAdapter(this);
        mAdapter.bindToRecyclerView(rvProductList);
        // Load-more calls `onLoadMoreRequested` when the list nears its end.
        mAdapter.setOnLoadMoreListener(this, rvProductList);

        // Keeps the header, with its search box and tabs, on screen when the empty view shows.
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.setEmptyView(R.layout.layout_empty);
        // The header must be added before `initHeaderView`, which finds its views through
        // `getHeaderLayout`.
        mAdapter.addHeaderView(getLayoutInflater().inflate(R.layout.layout_pfkd_top,null));

        // List条目点击
        mAdapter.setOnItemClickListener(this);

        mAdapter.setOnHandleGoodListener(this);

        initHeaderView();
    }

    private void initHeaderView() {
        // The header copies of the warehouse and distributor names; only these are written by
        // `initValue` and `onActivityResult`.
        wmsText = (TextView) mAdapter.getHeaderLayout().findViewById(R.id.tv_warehouse);
        drpText = (TextView) mAdapter.getHeaderLayout().findViewById(R.id.tv_drp);
        ViewUtil.setRightBtnImg(wmsText, 0, 0, 8, 15);
        ViewUtil.setRightBtnImg(drpText, 0, 0, 8, 15);
        wmsText.setOnClickListener(this);
        drpText.setOnClickListener(this);

        searchHeaderEdit = (EditText) mAdapter.getHeaderLayout().findViewById(R.id.edit_product);
        // Same Enter handling as the fixed-bar box, copying this box's text over first.
        searchHeaderEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    searchEdit.setText(searchHeaderEdit.getText().toString());
                    if (searchType == 1) {
                        doKeySearch();
                    } else {
                        loadSkuInfo(searchHeaderEdit.getText().toString());
                    }
                }
                return true;
            }
        });
        ((EditText) searchHeaderEdit).addTextChangedListener(new FloatTextWatcher(100, 2) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Mirrors to the fixed box only while focused, for the same reason as the fixed
                // box's watcher.
                if (searchHeaderEdit.isFocused()) {
                    searchEdit.setText(searchHeaderEdit.getText().toString());
                    searchEdit.setSelection(searchHeaderEdit.getSelectionStart());
                }
            }
        });

        switchHeaderLayout = (MLinearLayout) mAdapter.getHeaderLayout().findViewById(R.id.layout_switch);
        searchTypeHeaderText = (TextView) mAdapter.getHeaderLayout().findViewById(R.id.tv_search_type);
        switchHeaderLayout.setOnClickListener(this);
        scanHeaderImg = (ImageView) mAdapter.getHeaderLayout().findViewById(R.id.iv_scan);
        scanHeaderImg.setOnClickListener(this);

        chuHeaderBtn = (RadioButton) mAdapter.getHeaderLayout().findViewById(R.id.btn_chu_kaidan);
        allHeaderBtn = (RadioButton) mAdapter.getHeaderLayout().findViewById(R.id.btn_all_kaidan);
        allHeaderBtn.setChecked(true);
        // Forwards to the fixed-bar button so its checked listener runs the load.
        allHeaderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allRbtn.setChecked(true);
            }
        });
        chuHeaderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chuRbtn.setChecked(true);
            }
        });

        // Top part of the header, made visible here and measured on each scroll.
        final View itemTopView = (View) mAdapter.getHeaderLayout().findViewById(R.id.layout_top_top);
        itemTopView.setVisibility(View.VISIBLE);
        rvProductList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The sum goes negative once the header's top part has scrolled fully above the
                // list, and then the fixed `layout_top` copy is shown. For example, a header top
                // of -120 with a part 100 tall gives -20, so the copy shows; a top of -50 gives
                // 50, so it stays hidden.
                int position = mAdapter.getHeaderLayout().getTop() + itemTopView.getHeight();
                System.out.println(dy + "---" + itemTopView.getHeight() + "  " + (mAdapter.getHeaderLayout().getTop() + itemTopView.getHeight()));
                if (position < 0) {
                    findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_top).setVisibility(View.GONE);
                }
            }
        });
    }

    private void initValue() {
        // Restores any warehouse, distributor and selection cached from earlier use.
        dataCacheManager = PfkdDataCacheManager.getInstance(this);
        if (dataCacheManager.getWmsModel() != null) {
            wmsText.setText(dataCacheManager.getWmsModel().text);
        }
        // With a distributor already cached, the list loads at once. Otherwise loading waits for
        // the manager's completion listener below.
        if (dataCacheManager.getDrpModel() != null) {
            drpText.setText(dataCacheManager.getDrpModel().text);
            onRefresh();
        }
        wmsAndDrpManager = new PfkdWmsAndDrpManager(this);
        // Fetches the warehouse and distributor lists; the listener below runs when they are in.
        wmsAndDrpManager.init();
        wmsAndDrpManager.setOnLoadWmsAndDrpOverListener(new PfkdWmsAndDrpManager.OnLoadWmsAndDrpOverListener() {
            @Override
            public void onLoadWmsAndDrpOver() {
                // With exactly one warehouse it is cached outright, and the warehouse text is made
                // unclickable and loses its arrow icon, since there is nothing to switch to.
                if (wmsAndDrpManager.getWmsModelList() != null && wmsAndDrpManager.getWmsModelList().size() == 1) {
                    dataCacheManager.cacheData(wmsAndDrpManager.getWmsModelList().get(0), null, null);
                    wmsText.setText(wmsAndDrpManager.getWmsModelList().get(0).text);
                    wmsText.setClickable(false);
                    wmsText.setCompoundDrawables(null, null, null, null);
                }
                // When either choice is still missing, the first distributor is shown and cached.
                // The first warehouse is used too if none is cached, and `null` is passed for the
                // warehouse when one already is. The list then refreshes.
                if (dataCacheManager.getWmsModel() == null || dataCacheManager.getDrpModel() == null) {
                    drpText.setText(wmsAndDrpManager.getDrpModelList().get(0).text);
                    if (dataCacheManager.getWmsModel() == null) {
                        wmsText.setText(wmsAndDrpManager.getWmsModelList().get(0).text);
                    }
                    dataCacheManager.cacheData(dataCacheManager.getWmsModel() == null ? wmsAndDrpManager.getWmsModelList().get(0) : null, wmsAndDrpManager.getDrpModelList().get(0), null);
                    updateCheckQty();
                    onRefresh();
                }
            }
        });
        // Shows the badge for any selection restored from the cache.
        updateCheckQty();
    }

    private void doKeySearch() {
        // Keyword search always runs on the all-products list. If the window tab is active,
        // checking the all tab triggers `onCheckedChanged`, which resets the page and loads with
        // the current text.
        if (allRbtn.isChecked()) {
            onRefresh();
        } else {
            allRbtn.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener fires for both buttons of the pair; only the newly checked one acts, and it
        // starts from page 1.
        if (isChecked) {
            pageIndex = 1;
            if (buttonView == chuRbtn) {
                getWindowProducts();
                if (chuHeaderBtn != null)
                    chuHeaderBtn.setChecked(true);
            } else if (buttonView == allRbtn) {
                if (allHeaderBtn != null)
                    allHeaderBtn.setChecked(true);
                // Guards the window before `initValue` has created the manager.
                if (wmsAndDrpManager != null) getAllProducts();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the scanner. Its result comes back as request 0, result 7, with the code in
            // the `text` extra.
            case R.id.iv_scan:
                Intent intentScan = new Intent(this, CaptureActivity.class);
                intentScan.putExtra("from", "js");
                intentScan.putExtra("jsFun", "");
                startActivityForResult(intentScan, 0);
                break;
            case R.id.layout_shopping_cart:
                // Passes the current selection to the cart screen.
                Intent intent = new Intent(PfkdNewActivity.this, ShoppingCartActivity.class);
                intent.putExtra("models", dataCacheManager.getAllSelectedSkuModels());
                startMActivityForResult(intent, 10);
                break;
            case R.id.search_btn:
                getAllProducts();
                break;
            case R.id.tv_warehouse:
                // Warehouse switching is given the current distributor, and distributor switching
                // the current selection.
                wmsAndDrpManager.swichWms(dataCacheManager.getDrpModel());
                break;
            case R.id.tv_drp:
                wmsAndDrpManager.swichDrp(dataCacheManager.getAllSelectedSkuModels());
                break;
            case R.id.layout_switch:
                showSearchTypeWindow(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with `RESULT_OK` carry their chosen item as JSON in the `value` extra.
        if (resultCode == RESULT_OK) {
            String vstr = "";
            if (data != null) {
                vstr = data.getStringExtra("value");
            }
            switch (requestCode) {
                case 10:  //选择仓库回得
                    // A different warehouse clears every cached choice and selection, caches the
                    // new warehouse with an empty SKU list, resets the badge and reloads
                    // distributors. Picking the same warehouse changes nothing.
                    WmsModel wmsModel = JSONObject.parseObject(vstr, WmsModel.class);
                    if (dataCacheManager.getWmsModel() == null || !wmsModel.value.equals(dataCacheManager.getWmsModel().value)) {
                        dataCacheManager.clearData();
                        dataCacheManager.cacheData(wmsModel, null, new ArrayList<>());
                        wmsText.setText(wmsModel.text);
                        updateCheckQty();
                        wmsAndDrpManager.initDrp();
                    } else
                        return;
                    break;
                case 11://选择经销商回的
                    // A different distributor clears only the selected SKUs and keeps the
                    // warehouse. Picking the same one changes nothing.
                    DrpModel drpModel = JSONObject.parseObject(vstr, DrpModel.class);
                    if (dataCacheManager.getDrpModel() == null || !drpModel.value.equals(dataCacheManager.getDrpModel().value)) {
                        dataCacheManager.clearSkuInfo();
                        dataCacheManager.cacheData(null, drpModel, new ArrayList<>());
                        drpText.setText(drpModel.text);
                        updateCheckQty();
                    } else
                        return;
                    break;
                // Payment done: close the SKU popup and show the result.
                case 13:  //支付成功的正常开单
                    if (pfkdSkuWindow != null) {
                        pfkdSkuWindow.dismiss();
                    }
                    if (data != null)
                        showPaySuccess(data);
                    break;
            }
        }
        // Scanned code: it is put into both boxes with the cursor at the end, then searched the
        // same way as an Enter key press.
        if (requestCode == 0 && resultCode == 7) {
            if (data == null) return;
            String text = data.getStringExtra("text");
            if (text != null) {
                searchEdit.setText(text);
                searchEdit.setSelection(searchEdit.getText().toString().length());
                searchHeaderEdit.setText(text);
                searchHeaderEdit.setSelection(searchHeaderEdit.getText().toString().length());
                if (searchType == 1) {
                    doKeySearch();
                } else {
                    loadSkuInfo(text);
                }
            }
        }
        // The result codes below are checked whatever the request code was. 110 reloads the
        // warehouse and distributor lists, and the completion listener sets defaults and
        // refreshes.
        if (resultCode == 110) { //开单页面选择仓库后
            wmsAndDrpManager.init();
        } else if (resultCode == 111) {//开单页面选择经销商后
            if (dataCacheManager.getWmsModel() != null)
                wmsText.setText(dataCacheManager.getWmsModel().text);
            if (dataCacheManager.getDrpModel() != null)
                drpText.setText(dataCacheManager.getDrpModel().text + "");
            onRefresh();
        } else if (resultCode == 112) { //结算页面结算之后使用
            if (dataCacheManager != null && dataCacheManager != null && dataCacheManager.getDataModel() != null && !StringUtil.isEmpty(dataCacheManager.getDataModel().upKey)) {
                List<Object> ls = new ArrayList<>();
                ls.add(dataCacheManager.getDataModel().upKey);
                WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "DeleteHang", ls, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {

                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }

            dataCacheManager.clearSkuInfo();
            if (data != null) showPaySuccess(data);
        }
    }

    private void showPaySuccess(Intent data) {

        // Shown only if the intent carries a `payModel` extra.
        final PayRequestModel model = (PayRequestModel) data.getSerializableExtra("payModel");
        if (model != null) {
            // Posted on the search box's handler with a 200 ms delay, instead of being shown
            // inside the result callback.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPaySuccessWindow(model);
                }
            }, 200);
        }
    }

    private void showPaySuccessWindow(PayRequestModel requestModel) {
        // A new view and window are built on every call, and bound after being shown.
        View v = getLayoutInflater().inflate(R.layout.popu_pay_success, null);
        paySuccessWindow = new PaySuccessWindow(v, this);
        paySuccessWindow.showPop();
        paySuccessWindow.bindView(requestModel);
    }

    @Override
    public void onItemClick(View v, ProductModel model) {
        // Remembers the product, then asks for its SKUs; the popup opens only when they arrive.
        clickPosition = mAdapter.getData().indexOf(model);
        selectedProductModel = model;
        getSkuByIid(selectedProductModel.i_id, clickPosition);
    }

    @Override
    public void onHandleGoods(ProductModel groupItem, int type) {
        // Type 1 adds the product to the window; any other value removes it.
        if (type == 1) {//添加商品进入窗口
            addShopWindow(groupItem);
        } else {//从窗口移除商品
            removeShopWindow(groupItem);
        }
    }

    @Override
    public void onRefresh() {
        // Both tabs restart from page 1.
        pageIndex = 1;
        if (allRbtn.isChecked()) {
            getAllProducts();
        } else {
            getWindowProducts();
        }

    }

    @Override
    public void onLoadMoreRequested() {
        // The all tab always asks for the next page. The window tab loads in one request with no
        // page arguments, so paging ends there.
        if (!chuRbtn.isChecked()) {
            // Raised before the request. If the request fails, `getAllProducts` lowers it again,
            // so a failed page 3 drops back to 2 and the next load-more asks for page 3 again.
            pageIndex++;
            getAllProducts();
        } else {
            mAdapter.loadMoreEnd();
        }

    }

    /**
     * 获取商品对应的SKU信息
     */
    private void getSkuByIid(String i_id, final int position) {
        // Without a distributor the tap only starts loading distributors, and the tap is not
        // retried afterwards. Otherwise it sends the product id and the distributor id to
        // `LoadSkuFavorite`, with the warehouse id used as both `owner_co_id` and `wms_co_id`, and
        // opens the SKU popup with the reply.
        if (dataCacheManager.getDrpModel() == null) {
            wmsAndDrpManager.initDrp();
        } else {
            List<Object> list = new ArrayList<>();
            list.add(i_id);
            list.add(dataCacheManager.getDrpModel().value);
            String urlParam = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + dataCacheManager.getWmsModel().value + "&wms_co_id=" + dataCacheManager.getWmsModel().value;
            JustRequestUtil.post(PfkdNewActivity.this, urlParam, "LoadSkuFavorite", list, new RequestCallBack<ArrayList<PfkdSkuModel>>() {
                @Override
                public void onSuccess(ArrayList<PfkdSkuModel> skus) {
                    showSkusWindow(skus);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(PfkdNewActivity.this, msg, 3);
                }
            });
        }
    }

    /**
     * 请求全部商品
     */
    private void getAllProducts() {
        // Needs a warehouse and a distributor. Without a warehouse it reloads both lists, and
        // without a distributor it reloads only distributors; either way no products are requested
        // on this call.
        if (dataCacheManager.getWmsModel() == null) {
            wmsAndDrpManager.init();
        } else if (dataCacheManager.getDrpModel() == null) {
            wmsAndDrpManager.initDrp();
        } else {
            // Filter sent as a JSON string, with the search text put into both the keyword field
            // and the SKU field.
            SelectBean mSelectbean = new SelectBean();
            mSelectbean.drp_id = dataCacheManager.getDrpModel().value;
            mSelectbean.c_id = "";
            mSelectbean.jx = searchEdit.getText().toString();
            mSelectbean.sku_id = searchEdit.getText().toString();
            mSelectbean.i_id = "";
            String s = JSONObject.toJSON(mSelectbean).toString();

            // Arguments are sent in order: page, page size, filter JSON, empty string.
            List<Object> list = new ArrayList<>();
            list.add(pageIndex);
            list.add(pageSize);
            list.add(s);
            list.add("");
            String urlParam = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + dataCacheManager.getWmsModel().value + "&wms_co_id=" + dataCacheManager.getWmsModel().value;

            JustRequestUtil.post(PfkdNewActivity.this, urlParam, "SearchItemPageApp", list, new RequestCallBack<ProductRequestModel>() {
                @Override
                public void onSuccess(ProductRequestModel productRequestModel) {
                    // Tells the adapter the rows come from the all tab.
                    mAdapter.setAll(true);
                    List<ProductModel> productModels = productRequestModel.datas;
                    if (productModels == null) productModels = new ArrayList<>();
                    // The toast shows only for an empty first page; an empty later page just ends
                    // paging.
                    if ((productModels == null || productModels.isEmpty()) && pageIndex == 1) {
                        ToastUtil.getInstance().showToast("" + getString(R.string.zanwuxiangguanshuju));
                    }
                    // A short page ends load-more. For example, 30 rows against a page size of 42
                    // means nothing is left.
                    if (productModels.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    }

                    // Page 1 replaces the list and stops the pull-to-refresh spinner; later pages
                    // are appended.
                    if (pageIndex == 1) {
                        refreshLayout.setRefreshing(false);
                        mAdapter.setNewData(productModels);
                    } else {
                        // Load-more is re-armed only when 42 or 43 rows came back.
                        if (productModels.size() == pageSize || productModels.size() == pageSize + 1) {//返回满一页时才允许继续加载下一页
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.addData(productModels);
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(PfkdNewActivity.this, msg, 3);
                    // Lowers the page so the next attempt asks for the same page again.
                    if (pageIndex > 1) pageIndex--;
                    mAdapter.loadMoreFail();
                    refreshLayout.setRefreshing(false);
                }
            });

        }
    }

    /**
     * 请求橱窗商品
     */
    private void getWindowProducts() {
        // Same preconditions as `getAllProducts`. It sends a single 0 argument and only the
        // warehouse id in the URL, with no paging or search text, so the whole window list comes
        // in one reply.
        if (dataCacheManager.getWmsModel() == null) {
            wmsAndDrpManager.init();
        } else if (dataCacheManager.getDrpModel() == null) {
            wmsAndDrpManager.initDrp();
        } else {
            List<Object> list = new ArrayList<>();
            list.add(0);
            String developStr = "?isscan=1";
            String urlParam = developStr + "&wms_co_id=" + dataCacheManager.getWmsModel().value;
            JustRequestUtil.post(PfkdNewActivity.this, "/app/storefront/bill/sale_new.aspx" + urlParam, "LoadShowData", list, new RequestCallBack<ArrayList<ProductModel>>() {
                @Override
                public void onSuccess(ArrayList<ProductModel> productModels) {
                    // Tells the adapter the rows come from the window tab.
                    mAdapter.setAll(false);
                    if (productModels == null) productModels = new ArrayList<>();
                    if ((productModels == null || productModels.isEmpty()) && pageIndex == 1) {
                        ToastUtil.getInstance().showToast("" + getString(R.string.zanwuxiangguanshuju));
                    }
                    // A list shorter than 42 ends load-more at once; `onLoadMoreRequested` ends it
                    // for this tab in any case.
                    if (productModels.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    }

                    if (pageIndex == 1) {
                        refreshLayout.setRefreshing(false);
                        mAdapter.setNewData(productModels);
                    } else {
                        if (productModels.size() == pageSize) {//返回满一页时才允许继续加载下一页
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.addData(productModels);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure the page number is left as it is, since this tab does not page.
                    DialogJst.showError(PfkdNewActivity.this, msg, 3);
                    mAdapter.loadMoreFail();
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 从窗口移除商品列表
     */
    private void removeShopWindow(final ProductModel groupItem) {
        // On success the item is looked up again, because its index may have changed while the
        // request ran. A missing item (index -1) is skipped.
        BillingManager.removeShopWindow(PfkdNewActivity.this, groupItem, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast(getString(R.string.caozuochenggong));
                int position = mAdapter.getData().indexOf(groupItem);
                if (position >= 0) mAdapter.remove(position);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }

        });
    }

    /**
     * 添加商品入窗口
     */
    private void addShopWindow(ProductModel groupItem) {

        // Only confirms with a toast; the list shown stays as it is.
        BillingManager.addShopWindow(PfkdNewActivity.this, groupItem, new RequestCallBack() {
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

    /**
     * Filter serialized to JSON by fastjson through its public fields. `getAllProducts` fills
     * `c_id`, `drp_id`, `i_id`, `jx` and `sku_id`; `name` is not set.
     */
    class SelectBean {
        public String c_id;
        public String drp_id;
        public String i_id;
        public String jx;
        public String name;
        public String sku_id;
    }

    private void showSkusWindow(ArrayList<PfkdSkuModel> skus) {
        // Built once, when its listener is attached. After that the listener refreshes the badge
        // and animates it whenever the popup reports added data.
        if (pfkdSkuWindow == null) {
            pfkdSkuWindow = new PfkdSkuWindow(PfkdNewActivity.this);
            goodsImgLayout = (RelativeLayout) pfkdSkuWindow.findViewById(R.id.layout_goods_img);
            pfkdSkuWindow.setOnHasDataChangedListener(new PfkdSkuWindow.OnHasDataChangedListener() {
                @Override
                public void onHasDataChanged(boolean hasChanged) {
                    if (hasChanged) {
                        showToast("添加成功");
                        updateCheckQty();
                        cartAniUtil.doAlph(checkQtyText);
                    }
                }
            });
        }
        // Reset on every show, then bound to the tapped product and its SKUs.
        pfkdSkuWindow.setAddSkuToCart(false);
        pfkdSkuWindow.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        pfkdSkuWindow.bindData(selectedProductModel, skus);
    }

    private void updateCheckQty() {
        // Sums `saleQty - returnQty` over lines with an SKU id. Returns are stored as -1 per unit,
        // so each one adds to the count: a line with sale 3 and return -1 counts 3 - (-1) = 4.
        int checkQty = 0;
        for (PfkdSkuModel skuModel : dataCacheManager.getAllSelectedSkuModels()) {
            if (!StringUtil.isEmpty(skuModel.sku_id)) {
                checkQty = checkQty + skuModel.saleQty - skuModel.returnQty;
            }
        }
        String lastQtyStr = checkQtyText.getText().toString();
        // A zero total is not written while the badge is still blank, so no "0" badge appears
        // before anything was chosen. Once a count has been shown, zero is written too.
        if(!StringUtil.isEmpty(lastQtyStr)||checkQty!=0){
            checkQtyText.setBadgeCount(checkQty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge after returning from other screens that may have changed the
        // selection.
        if (dataCacheManager!=null) {
            updateCheckQty();
        }
    }

    private void showSearchTypeWindow(View v) {

        // Built on first use. Each option closes the popup, updates the label and hint in both
        // search bars, and sets `searchType` to 1, 2 or 3.
        if (searchTypeWindow == null) {
            searchTypeWindow = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setContentView(this, R.layout.popu_goods_search_type)
                    .apply();
            searchTypeWindow.findViewById(R.id.tv_kuan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchTypeWindow.dismiss();
                    searchTypeText.setText("款号/名称");
                    searchTypeHeaderText.setText("款号/名称");
                    searchEdit.setHint("输入商品名称/款号");
                    searchHeaderEdit.setHint("输入商品名称/款号");
                    searchType = 1;
                }
            });
            searchTypeWindow.findViewById(R.id.tv_sku_sale).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchTypeWindow.dismiss();
                    searchTypeText.setText("SKU(售)");
                    searchTypeHeaderText.setText("SKU(售)");
                    searchEdit.setHint("输入商品SKU(售)");
                    searchHeaderEdit.setHint("输入商品SKU(售)");
                    searchType = 2;
                }
            });
            searchTypeWindow.findViewById(R.id.tv_sku_return).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchTypeWindow.dismiss();
                    searchTypeText.setText("SKU(退)");
                    searchTypeHeaderText.setText("SKU(退)");
                    searchEdit.setHint("输入商品SKU(退)");
                    searchHeaderEdit.setHint("输入商品SKU(退)");
                    searchType = 3;
                }
            });

        }
        // Drops below the tapped switch, 20 pixels lower.
        searchTypeWindow.showAsDropDown(v, 0, 20);
    }

    /**
     * 加载sku数据
     */
    private void loadSkuInfo(String strKey) {
        // Same preconditions as the list loads. The arguments are the scanned or typed key, the
        // distributor id and 0, and the reply is a JSON string whose `sku` member is the matched
        // SKU.
        if (dataCacheManager.getWmsModel() == null) {
            wmsAndDrpManager.init();
        } else if (dataCacheManager.getDrpModel() == null) {
            wmsAndDrpManager.initDrp();
        } else {
            List<Object> ls = new ArrayList<Object>();
            ls.add(strKey);
            ls.add(dataCacheManager.getDrpModel().value);
            ls.add(0);

            String urlParam = "?isscan=1&owner_co_id=" + dataCacheManager.getWmsModel().value + "&wms_co_id=" + dataCacheManager.getWmsModel().value;
            JustRequestUtil.post(PfkdNewActivity.this, "/app/storefront/bill/sale_new.aspx" + urlParam, "LoadSkuInfo", ls, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    PfkdSkuModel skuModel = null;
                    if (!StringUtil.isEmpty(s)) {
                        JSONObject result = JSONObject.parseObject(s);
                        if (result != null && result.containsKey("sku")) {
                            {
                                skuModel = JSONObject.parseObject(result.getString("sku"), PfkdSkuModel.class);
                                // With no color set, the color and size are taken from the first
                                // two parts of `properties_value` when it holds a semicolon
                                // ("Red;XL" gives Red and XL). Otherwise placeholder color and
                                // size are used.
                                if (StringUtil.isEmpty(skuModel.color)) {
                                    if (!StringUtil.isEmpty(skuModel.properties_value) && skuModel.properties_value.contains(";")) {
                                        skuModel.color = skuModel.properties_value.split(";")[0];
                                        skuModel.size = skuModel.properties_value.split(";")[1];
                                    } else {
                                        skuModel.color = "均色";
                                        skuModel.size = "均码";
                                    }
                                }
                                // Type 2 adds one unit sold at the SKU's sale price. Otherwise
                                // (type 3, since type 1 never reaches here) it adds one return,
                                // stored as -1, priced at the same sale price.
                                if (searchType == 2) {
                                    skuModel.salePrice = skuModel.sale_price;
                                    skuModel.saleQty = 1;
                                } else {
                                    skuModel.returnPrice = skuModel.sale_price;
                                    skuModel.returnQty = -1;
                                }
                                // Merge into the cache first so the badge counts the new line,
                                // then clear both boxes for the next scan.
                                addSkuToAllSkuList(skuModel);
                                updateCheckQty();
                                searchEdit.setText("");
                                searchHeaderEdit.setText("");
                                showToast("已添加购物车");
                                cartAniUtil.doAlph(shoppingCartLayout);
                            }
                        }
                    }
                    // Also reached when the reply is empty or has no `sku` member.
                    if(skuModel==null){
                        showToast("未查询倒相关商品");
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(mBaseActivity, msg, 2);

                }
            });
        }
    }

    private void addSkuToAllSkuList(PfkdSkuModel skuModel) {
        // An SKU already in the selection gets its sale and return quantities added together, and
        // both prices are taken from the new entry. For example, a line with sale 2 and return -1
        // becomes 3 and -1 after one more sale. An SKU not yet selected is appended, and the list
        // is written back to the cache.
        ArrayList<PfkdSkuModel> allSkuModels = dataCacheManager.getAllSelectedSkuModels();
        PfkdSkuModel sameSku = getSameSku(allSkuModels, skuModel.sku_id);
        if (sameSku != null) {
            sameSku.saleQty = sameSku.saleQty + skuModel.saleQty;
            sameSku.returnQty = sameSku.returnQty + skuModel.returnQty;
            sameSku.salePrice = skuModel.salePrice;
            sameSku.returnPrice = skuModel.returnPrice;
        } else {
            allSkuModels.add(skuModel);
        }
        dataCacheManager.cacheData(null, null, allSkuModels);
    }

    private PfkdSkuModel getSameSku(ArrayList<PfkdSkuModel> allSkuModels, String sku_id) {
        // Returns the first line with the same SKU id, skipping lines that have none, or `null`
        // when nothing matches.
        for (PfkdSkuModel skuModel : allSkuModels) {
            if (!StringUtil.isEmpty(skuModel.sku_id)) {
                if (skuModel.sku_id.equals(sku_id)) return skuModel;
            }
        }
        return null;
    }
}
