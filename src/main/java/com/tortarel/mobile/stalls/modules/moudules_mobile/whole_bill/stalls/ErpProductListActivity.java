/*
 * Shows a paged, searchable product list in which each product row can expand into its SKU rows.
 * Tapping a product opens its details, or, when the screen is started with the fromPurchase extra,
 * lets the user pick SKUs and return them to the caller. getSkuList is the single loader: a search
 * submit, a refresh, a load-more, a category result or a return from the detail or add screens
 * first resets or advances pageIndex and then calls it. A sequence counter lets only the newest
 * response change the adapter. In pick mode, a product's SKUs are fetched on its first tap and
 * attached as child items, and header totals come from a separate request sent with every list
 * load.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.TriangleDrawable;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.goods.GoodsActivity;
import com.tortarel.mobile.stalls.modules.goods.GoodsFilterActivity;
import com.tortarel.mobile.stalls.modules.goods.UpLoadGoodsActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.ChildItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GoodsExpandListAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.doucang.GoodsSkusWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import stall.tortarel.com.lib_core.utils.ToastUtil;
import stall.tortarel.com.lib_core.utils.Versions;

public class ErpProductListActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    /**
     * Request codes for the add-goods, product-detail and category-filter screens;
     * onActivityResult reloads the first page whenever a returned result is RESULT_OK.
     */
    public static final int REQUEST_CODE_ADD = 10;
    public static final int REQUEST_CODE_ITEM = 11;
    public static final int REQUEST_CODE_CATEGORY = 12;

    /**
     * Items asked for per page; a page shorter than this tells the adapter there is nothing more
     * to load.
     */
    private int pageSize = 42;
    /**
     * One-based page number sent with the next list request; onLoadMoreRequested raises it before
     * the request, and a failed load-more lowers it again so a retry asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Incremented by each getSkuList call; its callbacks compare their captured copy against it
     * and do nothing if a newer request has started since.
     */
    private int requestSeq;

    private RecyclerView rvProductList;
    private SwipeRefreshLayout refreshLayout;
    private GoodsExpandListAdapter expandListAdapter;
    private EditText mEditText;
    private TextView goodsCountText;
    private TextView stockText;
    private View moreMenuBtn;
    private EasyPopup moreMenuWindow;
    /**
     * Pick mode, read from the launching intent; it decides whether taps expand SKUs or open
     * details and whether the bottom commit bar is shown.
     */
    private boolean fromPurchase = false;
    private TextView selectedCountText;
    private Button commitBtn;
    private boolean isDoucangStatuOpen = false;
    private GoodsSkusWindow skusWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initRecyclerView, which uses refreshLayout, selectedCountText
        // and fromPurchase as assigned there; the first page is loaded only once the adapter
        // exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        initView();
        initRecyclerView();
        getSkuList();
        // The status check runs only in the Chinese build and runs alongside the list load rather
        // than before it.
        if (Versions.isChineseVersion())
            checkDcStatus();
    }

    private void initView() {
        moreMenuBtn = findViewById(R.id.btn_more);
        moreMenuBtn.setOnClickListener(this);
        fromPurchase = getIntent().getBooleanExtra("fromPurchase", false);
        // The commit button and selected-count text are looked up only in pick mode, so outside it
        // selectedCountText stays null when it reaches the adapter.
        if (fromPurchase) {
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            commitBtn = (Button) findViewById(R.id.btn_commit);
            selectedCountText = (TextView) findViewById(R.id.tv_count_selected);
            initTitleLayout(getString(R.string.xuanzeshangpin));
            commitBtn.setOnClickListener(this);
        } else {
            initTitleLayout(getString(R.string.shangpin));
        }
        findViewById(R.id.btn_code).setOnClickListener(this);

        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        ImageView categoryImg = (ImageView) findViewById(R.id.btn_filte);
        categoryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ErpProductListActivity.this, GoodsFilterActivity.class);
                // The current category is passed so the filter screen can start from it; the
                // chosen category comes back through onActivityResult under REQUEST_CODE_CATEGORY.
                intent.putExtra("categoryId", c_id);
                intent.putExtra("showPlatform", false);
                startMActivityForResult(intent, REQUEST_CODE_CATEGORY);
            }
        });
        mEditText = (EditText) findViewById(R.id.edit_product);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the done or search key starts a new search from page 1 with the box's text;
                // returning true consumes every editor action, including ones that start no
                // search.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }

        });
        goodsCountText = (TextView) findViewById(R.id.tv_count_goods);
        stockText = (TextView) findViewById(R.id.tv_stock_all);
    }

    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(this);
        expandListAdapter = new GoodsExpandListAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.setOnItemClickListener(this);
        expandListAdapter.openLoadAnimation();
        // Scrolling near the end of the list calls onLoadMoreRequested on this activity.
        expandListAdapter.setOnLoadMoreListener(this, rvProductList);
        // Receives null outside pick mode, since the count view is only looked up then.
        expandListAdapter.setCountText(selectedCountText);
        expandListAdapter.setFromPurchase(fromPurchase);
        // The adapter's upload button opens the upload screen for that product's i_id.
        expandListAdapter.setOnUpToDoucangClickListener(new GoodsExpandListAdapter.OnUpToDoucangClickListener() {
            @Override
            public void onUpToDoucang(String i_id) {
                Intent intent = new Intent(ErpProductListActivity.this, UpLoadGoodsActivity.class);
                intent.putExtra("i_id", i_id);
                startMActivity(intent);
            }
        });
        // This layout shows whenever the adapter holds no rows, such as after an empty first page.
        expandListAdapter.setEmptyView(R.layout.layout_empty);
    }

    private void upToDoucang(String i_id) {
        List<Object> dcObjList = new ArrayList<>();
        dcObjList.add(i_id);
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx", "Submit", dcObjList, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.sendShowMessage(ErpProductListActivity.this, msg, null);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_more:
                showMoreMenuWindow();
                break;
            case R.id.btn_commit:
                // Commit in pick mode: each selected child's SkuModel gets its checked quantity
                // copied in as a string, so a checkQty of 3 becomes "3", and the list goes back
                // under "models" with result code 105 before the screen closes.
                List<ChildItem> goodsList = expandListAdapter.getSelectedChildItems();
                // With nothing selected, a toast is shown and the screen stays open.
                if (goodsList.size() == 0) {
                    showToast(getString(R.string.qingxuanzeshangpin));
                    return;
                }
                ArrayList<SkuModel> skuModelList = new ArrayList<>();
                for (ChildItem childItem : goodsList) {
                    SkuModel skuModel = (SkuModel) childItem.getData();
                    skuModel.checked_qty = "" + childItem.checkQty;
                    skuModelList.add(skuModel);
                }
                Intent intent = new Intent();
                intent.putExtra("models", skuModelList);
                setResult(105, intent);
                finish();
                break;
            case R.id.btn_code:
                // Barcode scan; request code 0 together with result code 7 is what
                // onActivityResult matches to put the scanned text into the search box.
                intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == RESULT_OK) {
            // A chosen category replaces c_id and clears the search text, so the reload below
            // filters by category alone.
            CategoryModel categoryModel = (CategoryModel) data.getSerializableExtra("model");
            c_id = categoryModel.cid;
            mEditText.setText("");
        }
        // A scan only fills the search box and moves the cursor to its end; result code 7 is not
        // RESULT_OK, so no reload follows until the user submits the search.
        if (requestCode == 0 && resultCode == 7) {
            String code = data.getStringExtra("text");
            mEditText.setText(code);
            mEditText.setSelection(code.length());
        }
        // Any successful return, including category selection and the detail or add-goods screens,
        // reloads from page 1.
        if (resultCode == RESULT_OK) {
            pageIndex = 1;
            getSkuList();
        }
    }

    boolean unusedFlag;
    View mViewContent;

    /**
     * 获取商品列表
     */
    private void getSkuList() {
        // Totals are refreshed on every call, load-more pages included.
        getTotal();
        // requestPage and seq are captured so the callbacks act on the page this call asked for,
        // not on pageIndex as it stands when the response arrives.
        final int requestPage = pageIndex;
        final int seq = ++requestSeq;
        List<Object> spObjList = new ArrayList<>();
        spObjList.add(pageIndex);
        spObjList.add(pageSize);
        JSONObject searchObj = new JSONObject();
        // The same search text goes into both jx and sku_id, with fuzzy matching on and an empty
        // i_id.
        searchObj.put("jx", mEditText.getText().toString());
        searchObj.put("sku_id", mEditText.getText().toString());
        searchObj.put("c_id", c_id);
        searchObj.put("i_id", "");
        searchObj.put("isfuzzy", true);
        spObjList.add(searchObj.toJSONString());
        spObjList.add("");
        // The loading progress is suppressed for pages after the first and while the swipe spinner
        // already shows, judged at the moment the request is sent.
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", spObjList, new RequestCallBack<ProductRequestModel>() {

            @Override
            public void onSuccess(ProductRequestModel data) {
                // A refresh or search started after this request makes its response stale;
                // dropping it means, for example, that a late page 2 cannot be appended to a
                // freshly loaded page 1.
                if (seq != requestSeq) {
                    return;
                }
                // A null data list is treated as an empty page, and each product becomes one
                // collapsed group row.
                List<ProductModel> productList = data.datas != null ? data.datas : new ArrayList<ProductModel>();
                List<MultiItemEntity> list = new ArrayList<>();
                for (ProductModel item : productList) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(item);
                    list.add(groupItem);
                }
                if (productList == null || productList.isEmpty()) {
                    // The no-data toast appears only for an empty first page; an empty later page
                    // just ends load-more.
                    if (requestPage == 1) {
                        ToastUtil.getInstance().showToast("未查询到相关数据");
                    }
                }
                // With pageSize 42, a page of 10 rows ends load-more, while exactly 42 rows leaves
                // it open for another page.
                if (productList.size() < pageSize) {
                    expandListAdapter.loadMoreEnd();
                }
                // The first page replaces the adapter data and stops the swipe spinner; later
                // pages are appended after the existing rows.
                if (requestPage == 1) {
                    refreshLayout.setRefreshing(false);
                    expandListAdapter.setNewData(list);
                } else {
                    // A later page of 42 or 43 rows marks the load-more as finished so the next
                    // scroll can request another page.
                    if (productList.size() == pageSize || productList.size() == pageSize + 1) {
                        expandListAdapter.loadMoreComplete();
                    }
                    expandListAdapter.addData(list);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // A stale failure returns above, before this point, so it neither stops the
                // spinner nor changes pageIndex for the newer request.
                if (requestPage == 1) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // Undoes the increment from onLoadMoreRequested so the retry asks for the same
                    // page.
                    pageIndex--;
                    expandListAdapter.loadMoreFail();
                }
                DialogJst.showError(ErpProductListActivity.this, msg, 3);
                expandListAdapter.loadMoreFail();
            }
        }.setforbidLoadingProgress(pageIndex > 1 || refreshLayout.isRefreshing()));

    }

    /**
     * Category filter sent as c_id in the search object; the category screen sets it and a swipe
     * refresh clears it.
     */
    String c_id = "";

    @Override
    public void onRefresh() {
        // A swipe refresh drops both the category filter and the search text before loading page
        // 1.
        c_id = "";
        pageIndex = 1;
        mEditText.setText("");
        getSkuList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances to the next page before loading; getSkuList appends the result or rolls this
        // back on failure.
        pageIndex++;
        getSkuList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only group rows react; taps on SKU child rows are ignored here.
        MultiItemEntity item = expandListAdapter.getItem(position);
        if (!(item instanceof ChildItem)) {
            GroupItem groupItem = (GroupItem) item;
            ProductModel productModel = (ProductModel) groupItem.getData();
            Intent intent = new Intent();
            intent.putExtra("id", productModel.i_id);
            if (fromPurchase) {
                // In pick mode, a product whose SKUs are already attached toggles open or closed;
                // one without them fetches them first, and getSkuByIid expands it when they
                // arrive.
                boolean hasChild = groupItem.hasSubItem();
                if (hasChild) {
                    if (groupItem.isExpanded()) {
                        expandListAdapter.collapse(position);
                    } else {
                        expandListAdapter.expand(position);
                    }
                } else {
                    getSkuByIid(productModel.i_id, position);
                }
            } else {
                // Outside pick mode the product's i_id goes to the detail screen under "id", and a
                // RESULT_OK return reloads the list.
                intent.setClass(this, GoodsActivity.class);
                startMActivityForResult(intent, REQUEST_CODE_ITEM);
            }
        }
    }

    /**
     * 根据款式获取sku列表
     */
    private void getSkuByIid(String i_id, int position) {
        // The group is captured at tap time because its row position can shift, for example
        // through other expansions, before the response arrives.
        final GroupItem groupItem = (GroupItem) expandListAdapter.getItem(position);
        List<Object> spObjList = new ArrayList<>();
        spObjList.add(i_id);
        JustRequestUtil.post(this, BaseActivity.URL, "LoadSkusByIid", spObjList, new RequestCallBack<GoodsModel>() {

            @Override
            public void onSuccess(GoodsModel data) {
                ArrayList<SkuModel> skuModels = data.skus;
                // The group captured at tap time is located again once the response arrives.
                int groupPosition = expandListAdapter.getData().indexOf(groupItem);
                // Returns if SKUs were already attached, as when an earlier tap's request answered
                // first, or if the group left the list through a reload.
                if (groupItem.hasSubItem() || groupPosition < 0) {
                    return;
                }
                // With more than one SKU an "all" child goes first: three SKUs give four child
                // rows, while a single SKU gives just one.
                if (skuModels.size() > 1) {
                    ChildItem allItem = new ChildItem();
                    allItem.isAll = true;
                    groupItem.addSubItem(allItem);
                }
                for (int j = 0; j < skuModels.size(); j++) {
                    ChildItem childItem = new ChildItem();
                    childItem.setData(skuModels.get(j));
                    childItem.i_id = skuModels.get(j).i_id;
                    childItem.sku_id = skuModels.get(j).sku_id;
                    groupItem.addSubItem(childItem);
                }
                // Expands at the group's current position, found again above, rather than at the
                // tapped position.
                expandListAdapter.expand(groupPosition);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(ErpProductListActivity.this, msg, 3);
            }
        });
    }

    private void checkDcStatus(String i_id) {
        List<Object> spObjList = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx", "CheckDouCangStatus", spObjList, new RequestCallBack<String>() {
            @Override
            public boolean showDialog(String msg) {
                showToast(msg);
                return true;
            }

            @Override
            public void onSuccess(String data) {
                if (data.equalsIgnoreCase("true")) {
                    isDoucangStatuOpen = true;
                    getSkuByIid(i_id);
                } else {
                    Intent intent = new Intent(ErpProductListActivity.this, UpLoadGoodsActivity.class);
                    intent.putExtra("singleUpLoad", true);
                    startMActivity(intent);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.sendShowMessage(ErpProductListActivity.this, msg, null);
            }
        });
    }


    private void getSkuByIid(String i_id) {
        List<Object> supObjList = new ArrayList<>();
        supObjList.add(i_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "LoadSkusByIid", supObjList, new RequestCallBack<GoodsModel>() {
            @Override
            public void onSuccess(GoodsModel data) {
                //获取商品成功
                //设置原始价格
                for (SkuModel skuModel : data.skus) {
                    skuModel.old_price = skuModel.sale_price;
                }
                showSkusWindow(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(ErpProductListActivity.this, msg, 3);
            }
        });
    }

    private void showSkusWindow(GoodsModel productModel) {
        if (skusWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popu_skus_doucang, null);
            skusWindow = new GoodsSkusWindow(view, this);
            skusWindow.setMissListener(new MPopWindow.MissListener() {
                @Override
                public void onMiss() {
                    ArrayList<SkuModel> skuModels = skusWindow.getAllSelectedSkuModels();
                    if (skuModels != null && !skuModels.isEmpty()) {
                        for (SkuModel skuModel : skuModels) {
                            skuModel.qty = skuModel.checked_qty;
                        }
                        upToDoucang2(skuModels.get(0).i_id, skuModels);
                    }
                    skusWindow.clear();
                }
            });
        }
        skusWindow.bindData(productModel, productModel.skus, false);
        skusWindow.showPop();
    }

    private void upToDoucang2(String i_id, ArrayList<SkuModel> skuModels) {
        List<Object> supObjList = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put(i_id, skuModels);
        supObjList.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx", "Submit", supObjList, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.sendShowMessage(ErpProductListActivity.this, msg, null);
            }
        });
    }

    /**
     * The menu is built on first use and reused afterwards; add-goods opens the goods screen under
     * REQUEST_CODE_ADD, so a successful return reloads the list.
     */
    private void showMoreMenuWindow() {
        if (moreMenuWindow == null) {
            moreMenuWindow = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContentView(this, R.layout.popu_product_list_more_menu)
                .apply();
            moreMenuWindow.findViewById(R.id.layout_add_goods).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(ErpProductListActivity.this, GoodsActivity.class);
                    startMActivityForResult(intent, REQUEST_CODE_ADD);
                    moreMenuWindow.dismiss();
                }
            });
            moreMenuWindow.findViewById(R.id.iv_arrow).setBackground(new TriangleDrawable(12, Color.parseColor("#ffffff")));

            // The upload row is hidden outside the Chinese build; in it, the row opens the upload
            // screen with singleUpLoad false.
            if (!Versions.isChineseVersion())
                moreMenuWindow.findViewById(R.id.layout_upload).setVisibility(View.GONE);
            else
                moreMenuWindow.findViewById(R.id.layout_upload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ErpProductListActivity.this, UpLoadGoodsActivity.class);
                        intent.putExtra("singleUpLoad", false);
                        startMActivity(intent);
                        moreMenuWindow.dismiss();
                    }
                });
        }
        // On API 19 and later the popup is shifted up by 30 from its spot below the button; older
        // versions use the default position.
        if (Build.VERSION.SDK_INT >= 19) {
            moreMenuWindow.showAsDropDown(moreMenuBtn, 0, -30);
        } else {
            moreMenuWindow.showAsDropDown(moreMenuBtn);
        }
    }

    /**
     * Sets DC_STATU_OK true only when the reply equals "true", ignoring case, and false for any
     * other reply. It runs without the loading progress, shows failures as a message, and its
     * showDialog override ignores the message and returns true.
     */
    private void checkDcStatus() {
        List<Object> spObjList = new ArrayList<>();
        JustRequestUtil.post(this, URL_DC_DC, "CheckDouCangStatus", spObjList, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String data) {
                if (data.equalsIgnoreCase("true"))
                    DC_STATU_OK = true;
                else
                    DC_STATU_OK = false;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.sendShowMessage(ErpProductListActivity.this, msg, null);
            }

            @Override
            public boolean showDialog(String msg) {
                return true;
            }

        }.setforbidLoadingProgress(true));
    }

    /**
     * Fills the header's item count and quantity from the itemcount and itemqty fields of the JSON
     * reply, with no request parameters and no loading progress. A reply that does not parse has
     * its stack trace printed and leaves both texts unchanged, and a failed request shows its
     * message.
     */
    private void getTotal() {
        List<Object> totalObjList = new ArrayList<>();
        JustRequestUtil.post(this, BaseActivity.URL_DATA, "ItemTotal", totalObjList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    org.json.JSONObject itemObj = new org.json.JSONObject(data);
                    goodsCountText.setText(itemObj.getString("itemcount"));
                    stockText.setText(itemObj.getString("itemqty"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.sendShowMessage(ErpProductListActivity.this, msg, null);
            }
        }.setforbidLoadingProgress(true));
    }

}
