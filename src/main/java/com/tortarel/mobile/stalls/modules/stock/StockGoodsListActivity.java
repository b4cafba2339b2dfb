/*
 * Shows a paged, category-filtered product list for stock work, opens a SKU picker for a tapped
 * product, and returns the picked SKUs to the caller. onCreate builds the views, then loads page 1
 * and the category buttons. Every list reload goes through loadDistributorProdList, which reads
 * the shared pageIndex, cId and search text. A sequence counter drops replies that a newer request
 * has already replaced. The "type" extra fixes the picker style and which price is totalled. The
 * "wms_co_id" extra switches the title and adds the warehouse to both requests.
 */
package com.tortarel.mobile.stalls.modules.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.model.CategoryModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.SkusWindow;
import com.tortarel.mobile.stalls.modules.stock.adapter.StockGoodsListAdapter;
import com.tortarel.mobile.stalls.modules.stock.pandian.PandianSkusWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :商品列表
 */
public class StockGoodsListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Values of the "type" intent extra. They decide whether the picker is the pandian variant and
     * whether totals use cost_price (ruku) or sale_price (all other values, including the default
     * 0).
     */
    public final static int TYPE_RUKU_NEW = 1;
    public final static int TYPE_RUKU_UPDATE = 2;
    public final static int TYPE_DIAOBO_NEW = 3;
    public final static int TYPE_DIAOBO_UPDATE = 4;
    public final static int TYPE_PANDIAN_NEW = 5;
    public final static int TYPE_PANDIAN_UPDATE = 6;


    private RadioGroup btnGroup;
    private HorizontalScrollView scrollView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * 1-based page number of the next request; it is reset to 1 by a refresh, a search or a
     * category change, and it is stepped back if a later page fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Incremented by every list request. A callback whose captured value no longer matches is
     * ignored. For example, switching category twice quickly issues seq 1 and seq 2, so a late
     * reply for seq 1 cannot overwrite the seq 2 list.
     */
    private int requestSeq = 0;
    private StockGoodsListAdapter mAdapter;
    private SkusWindow skusWindow;
    /**
     * Category id sent as c_id; an empty string means the "all" button, which carries no tag.
     */
    private String cId = "";
    private Button commitBtn;
    private TextView selectedCountText;
    private TextView selectedAmountText;
    //判断是哪种样式的规格窗口(入库,盘点)
    private int TYPE = 0;
    private View searchLayout;
    private EditText searchEdit;
    private ImageView searchImg;
    /**
     * The layout listener below stays attached and fires on every layout, so this flag limits the
     * initial off-screen move to the first pass where the bar has a width.
     */
    boolean first=true;
    /**
     * Tracks the slide state toggled by the right title icon.
     */
    boolean  isSearchLayoutVisible=false;
    private String wms_co_id;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the two requests, because loadDistributorProdList reads searchEdit,
        // mRefreshLayout and mAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_goods_list);
        init();
        loadDistributorProdList();
        getSearchBindCategory();
    }

    private void init() {
        wms_co_id=getIntent().getStringExtra("wms_co_id");
        if(!StringUtil.isEmpty(wms_co_id)){
            initTitleLayout(getString(R.string.shangpindiaobo));
        }else {
            initTitleLayout(getString(R.string.shangpinliebiao));
        }
        TYPE = getIntent().getIntExtra("type",0);
        btnGroup= (RadioGroup) findViewById(R.id.btngroup);
        // Checking "all" before the listener is attached keeps this call from triggering
        // onCheckedChanged and a second load on top of the one in onCreate.
        btnGroup.check(R.id.btn_all);
        btnGroup.setOnCheckedChangeListener(this);
        scrollView = (HorizontalScrollView) findViewById(R.id.sv);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.blue);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StockGoodsListAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.openLoadAnimation();
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnLoadMoreListener(this,mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuModel> data = mAdapter.getData();
                getLoadSkuListByIid(data.get(position).i_id);
            }
        });

        commitBtn = (Button) findViewById(R.id.btn_commit);
        selectedCountText = (TextView) findViewById(R.id.tv_count_selected);
        selectedAmountText = (TextView) findViewById(R.id.tv_amount_selected);
        commitBtn.setOnClickListener(this);
        searchLayout = findViewById(R.id.layout_search_stock);

        searchLayout.setVisibility(View.VISIBLE);
        // 首次布局完成后将搜索栏移出可见区域
        searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                if(first&&searchLayout.getWidth()>0){
                    // Duration 0 moves the bar instantly from its right edge to the same edge,
                    // which parks it just outside its own bounds until the icon slides it back in.
                    Animator.translate(searchLayout,searchLayout.getRight(),searchLayout.getRight(),searchLayout.getTop(),searchLayout.getTop(),0);
                    first=false;
                }
            }
        });
        searchEdit = (EditText) findViewById(R.id.ed_search_stock);
        searchImg = (ImageView) findViewById(R.id.iv_search);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    loadDistributorProdList();
                }
                // Returns true for every action, so the editor consumes all IME actions, not only
                // done and search.
                return true;
            }
        });

        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                loadDistributorProdList();
            }
        });



        ImageView rightImg = (ImageView)findViewById(R.id.iv_right);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView titleText= (TextView) findViewById(R.id.top_title);

                // The text is cleared on each toggle, but no reload is made; the list keeps its
                // last filter until a later search, refresh or category change.
                searchEdit.setText("");
                if(isSearchLayoutVisible){
                    Animator.translate(searchLayout,searchLayout.getLeft(),searchLayout.getRight(),searchLayout.getTop(),searchLayout.getTop(),300);
                    Animator.alpha(titleText,0.0f,1.0f,400);
                    Animator.alpha(searchLayout,1.0f,0.0f,300);
                }else {
                    Animator.translate(searchLayout,searchLayout.getRight(),searchLayout.getLeft(),searchLayout.getTop(),searchLayout.getTop(),300);
                    Animator.alpha(titleText,1.0f,0.0f,400);
                    Animator.alpha(searchLayout,0.0f,1.0f,300);
                }

                isSearchLayoutVisible=!isSearchLayoutVisible;
            }
        });


    }

   private void getSearchBindCategory(){
       JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx","SearchBindCategory",new RequestCallBack<ArrayList<CategoryModel>>(){

           @Override
           public void onSuccess(ArrayList<CategoryModel> categoryModels) {
               if(categoryModels!=null){
                   for (CategoryModel model : categoryModels) {
                       addBtn(model.name,model.cid);
                   }
                   // Gravity is set only after all category buttons have been added; if the reply
                   // is null, the group keeps only the buttons from the layout.
                   btnGroup.setGravity(Gravity.CENTER);
               }
           }


           @Override
           public void onFailure(int errorCode, String msg) {
                DialogJst.showError(StockGoodsListActivity.this, msg, 3);
           }
       }.setforbidLoadingProgress(true));
   }



    private void loadDistributorProdList(){
        List<Object> list= new ArrayList<>();
        // The server reads the parameters by position: page, page size, the filter JSON string,
        // then an empty string.
        list.add(pageIndex);
        list.add(pageSize);
        JSONObject json = new JSONObject();
        json.put("c_id",cId);
        // The same search text fills both sku_id and jx, so one box matches either field.
        json.put("sku_id",searchEdit.getText().toString());
        json.put("jx",searchEdit.getText().toString());
        if(!StringUtil.isEmpty(wms_co_id)){
            json.put("wms_co_id",wms_co_id);
        }
        list.add(json.toJSONString());
        list.add("");
        final int seq = ++requestSeq;
        // The page is captured so that the callback still knows which page it asked for even if
        // pageIndex changes before the reply arrives.
        final int page = pageIndex;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", list, new RequestCallBack<JSONObject>(){

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(seq!=requestSeq){
                    return;
                }
                if(jsonObject!=null&&jsonObject.containsKey("datas")){
                    String datas = jsonObject.getString("datas");
                    List<SkuModel> models = JSONObject.parseArray(datas, SkuModel.class);
                    // Page 1 replaces the list and stops the refresh spinner. Later pages append,
                    // and a short page ends paging; for example, 13 rows against a pageSize of 20
                    // calls loadMoreEnd.
                    if(page==1){
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setNewData(models);
                    }else {
                        mAdapter.addData(models);
                        if(models.size()<pageSize){
                            mAdapter.loadMoreEnd();
                        }else{
                            mAdapter.loadMoreComplete();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(seq!=requestSeq){
                    return;
                }
                showToast(msg);
                if(page == 1){
                    mRefreshLayout.setRefreshing(false);
                }else{
                    // Rolls pageIndex back to the failed page's predecessor, so the next load-more
                    // asks for the same page again.
                    pageIndex = page - 1;
                    mAdapter.loadMoreFail();
                }

            }
        }.setforbidLoadingProgress(!mRefreshLayout.isRefreshing()&&pageIndex<=1?false:true));
    }

    /**
     * 添加button
     */
    private void addBtn(String name,String id){
        // The category id is stored as the button tag; onCheckedChanged reads it back as cId.
        RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton,null);
        btn.setText(name);
        btn.setTag(id);
       btnGroup.addView(btn);
    }

    //获取商品对应sku信息
    private void getLoadSkuListByIid(String iid){
        String mothed = "LoadSkusByIid";
        List<Object> list = new ArrayList<>();
        list.add(iid);

        // With a warehouse id, the stock variant of the SKU query is called and the id becomes the
        // second parameter.
        if(!StringUtil.isEmpty(wms_co_id)){
            mothed = "LoadSkusStockByIid";
            list.add(wms_co_id);
        }
        JustRequestUtil.post(this, BaseActivity.URL, mothed, list, new RequestCallBack<GoodsModel>(){

            @Override
            public void onSuccess(GoodsModel goodsModel) {
                showSkusWindow(goodsModel);
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(StockGoodsListActivity.this, msg, 3);
            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton btn = (RadioButton) findViewById(checkedId);
        // Centres the checked button in the horizontal scroller. For a button with left 400 and
        // width 100 in a 600-wide scroller: 400 - 300 + 50 = 150.
        int scrollX = btn.getLeft() - scrollView.getWidth() / 2 + btn.getWidth() / 2;
        scrollView.smoothScrollTo(scrollX, 0);
        cId = (String) btn.getTag();
        if(cId==null){
            cId="";
        }
        pageIndex = 1;
        loadDistributorProdList();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDistributorProdList();
    }

    @Override
    public void onLoadMoreRequested() {
        // When the first page already held fewer rows than pageSize, there is nothing more to
        // fetch; for example, 12 rows ends paging without requesting page 2.
        if(pageIndex == 1){
            List<SkuModel> data = mAdapter.getData();
            if (data!=null&&data.size()<pageSize){
                mAdapter.loadMoreEnd();
                return;
            }
        }
        pageIndex++;
        loadDistributorProdList();
    }

    private void showSkusWindow(GoodsModel goodsModel){
        // The window is built once and reused. Its class and ruku flag are chosen from TYPE on the
        // first tap only, and the later calls only rebind data.
        if(skusWindow == null){
            View v = getLayoutInflater().inflate(R.layout.popu_skus, null);

            if(TYPE == TYPE_PANDIAN_NEW||TYPE==TYPE_PANDIAN_UPDATE){
                // The default inflated view is replaced by the pandian layout for the pandian
                // types.
                v = getLayoutInflater().inflate(R.layout.popu_skus_pandian, null);
                skusWindow = new PandianSkusWindow(v,this);
            }else{
                skusWindow = new SkusWindow(v,this);
                if(TYPE == TYPE_RUKU_NEW ||TYPE == TYPE_RUKU_UPDATE){
                    skusWindow.setIsRuku();
                }
            }

            skusWindow.showStock();
            skusWindow.setMissListener(new MPopWindow.MissListener() {
                @Override
                public void onMiss() {
                    // On dismissal, recomputes the footer from every selected SKU. The count adds
                    // up the checked quantities, and the amount adds up quantity times price using
                    // BigDecimal string math; for example, 2 at 15.50 plus 1 at 10 gives 3 and
                    // 41.00.
                    ArrayList<SkuModel> models = skusWindow.getAllSelectedSkuModels();
                    int count = 0;
                    String sum = "0";
                    for (SkuModel model : models) {
                        count += StringUtil.toInt(model.checked_qty);

                        String itemPrice = model.sale_price;
                        if(TYPE == TYPE_RUKU_NEW||TYPE==TYPE_RUKU_UPDATE){
                            itemPrice = model.cost_price;
                        }

                        String itemTotoal = CurrencyUtil.multiplyBigDecimal(model.checked_qty,itemPrice);
                        sum = CurrencyUtil.addBigDecimal(sum,itemTotoal);
                    }
                    selectedCountText.setText(count+"");
                    selectedAmountText.setText(CurrencyUtil.getCurrencyFormat(sum));
                    skusWindow.clear();
                }
            });
        }
        // Bound on every call, so the same window shows the newly tapped product's SKUs and
        // colours.
        skusWindow.bindData(goodsModel, goodsModel.skus, false, goodsModel.colorList);
        skusWindow.showPop();
    }



    @Override
    public void onClick(View v) {
        // Only the commit button uses this listener. If the picker was never opened, models stays
        // null and the user is asked to choose goods.
        ArrayList<SkuModel> models = null;
        if(skusWindow!=null){
            models = skusWindow.getAllSelectedSkuModels();
        }
        if(models!=null&&models.size()!=0){

            for (SkuModel model : models) {
                // A blank quantity becomes "0" before it is copied into qty, so the caller never
                // receives an empty qty for a returned SKU.
                if(StringUtil.isEmpty(model.checked_qty)){
                    model.checked_qty="0";
                }
                model.qty = model.checked_qty;
            }
            Intent intent = new Intent();
            // The selected SKUs go back to the calling activity under "models" with RESULT_OK.
            intent.putExtra("models",models);
            setResult(RESULT_OK,intent);
            finish();
            overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
        }else {
            showToast(getString(R.string.qingxuanzeshangpin));
        }
    }



}
