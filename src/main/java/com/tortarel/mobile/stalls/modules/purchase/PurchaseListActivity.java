/*
 * A screen that lists purchase orders page by page from one of two server services: all purchase
 * orders, or the orders of one supplier when the starting intent carries a "name". Filters live in
 * a PurchaseSearchModel, restored from saved settings or returned by PurchaseSearchActivity. The
 * model is turned into a name/value JSON array and shown as tags in a header. pageIndex and
 * loadType are shared between the triggers and the response handler: search and refresh reset to
 * page 1 with loadType 1 so the list is replaced, and load-more moves to the next page with
 * loadType 2 so rows are appended. Replies from child screens and String events on EventBus
 * trigger a refresh. onCreate must set up views before initData and load only after both, because
 * loadData uses the search box, the model and the adapter.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseSearchModel;
import com.tortarel.mobile.stalls.view.FlowLayout.TagFlowLayout;
import com.tortarel.mobile.stalls.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseListActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener, android.view.View.OnClickListener {

    ImageView addImg;
    ImageView searchImg;
    /**
     * The add screen's reply is recognised in onActivityResult by the result code equalling this
     * value, not by the request code.
     */
    public static final int REQUEST_ADD = 100;
    public static final int REQUEST_CHOOSE = 110;
    public static final int REQUEST_ITEMCLICK = 111;

    private ListView mListView;
    private PurchaseListAdapter mAdapter;
    private View headerView;
    private EditText searchEdit;
    private TextView rightText;
    private TextView titleTxt;
    private PullToRefreshLayout mRefresh_view;
    private View emptyView;
    private TagFlowLayout headerFlaowLayout;

    private ArrayList<String> headerStrTagArray;

    /**
     * Chooses the service used by loadData, whether the add button works, and whether the search
     * screen offers a supplier filter.
     */
    private boolean isAllPurchaseListPage = true;
    private String companyid;

    /**
     * The first page is 1; onLoadMore increments this value, and every fresh load resets it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * 0 is the first load from onCreate, which appends to the empty list and finishes no pull
     * animation. 1 replaces the list and ends the refresh animation. 2 appends and ends the
     * load-more animation.
     */
    private int loadType = 0;
    /**
     * Passed to the adapter and indexed by row clicks. A fresh load (type 1) swaps in a new list,
     * which is then handed to the adapter again.
     */
    private List<PurchaseBean> dataList = new ArrayList<PurchaseBean>();
    private PurchaseSearchModel searchModel;
    /**
     * When true, the screen is opened from the purchase-in flow: saved filters are ignored, the
     * status is fixed to "Confirmed", rows open the in-detail screen and the header is not
     * rebuilt.
     */
    private boolean fromPurchaseIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerTool.getActivityManager().add(this);
        setContentView(R.layout.activity_purchase_list);
        initComponse();
        initData();
        setOnClickListener();
        loadData();
        EventBus.getDefault().register(this);
    }

    private void initComponse() {
        emptyView = findViewById(R.id.layout_empty);
        mListView = (ListView) this.findViewById(R.id.purchase_list_listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        searchEdit = (EditText) this.findViewById(R.id.search_text);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keycode,
                                          KeyEvent event) {
                // The search runs only when isKeyEnter accepts the key; returning true consumes
                // the editor action in every case.
                if (isKeyEnter(keycode, event)) {
                    pageIndex = 1;
                    loadType = 1;
                    loadData();
                }
                return true;
            }
        });
        this.findViewById(R.id.iv_search).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pageIndex = 1;
                        loadType = 1;
                        loadData();
                    }
                });
    }

    private void initData() {
        fromPurchaseIn = getIntent().getBooleanExtra("fromPurchaseIn", false);
        mAdapter = new PurchaseListAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        // The inline search bar stays hidden, so filtering is done through the search screen
        // opened from the title bar or the header.
        findViewById(R.id.layout_search).setVisibility(View.GONE);
        String provider = getIntent().getStringExtra("name");
        // A non-empty supplier name switches to supplier mode, which needs companyid for the
        // request.
        if(!StringUtil.isEmpty(provider)){
            isAllPurchaseListPage = false;
            companyid = getIntent().getStringExtra("companyid");
            initTitleLayout(provider);
        }else{
            initTitleLayout(getString(R.string.caichuangdanliebiao));
            isAllPurchaseListPage = true;
        }
        addImg = (ImageView) findViewById(R.id.top_right_btn1);
        searchImg = (ImageView) findViewById(R.id.top_home_btn);
        addImg.setVisibility(View.VISIBLE);
        searchImg.setVisibility(View.VISIBLE);
        addImg.setImageResource(R.drawable.menu_plus);
        searchImg.setImageResource(R.drawable.search_96);
        addImg.setOnClickListener(this);
        searchImg.setOnClickListener(this);

        String model = mSp.getJustSetting("purchaseSearchModle");
        // A saved model is used only outside the purchase-in flow, and only then is the header
        // shown on start.
        if (StringUtil.isEmpty(model) || fromPurchaseIn) {
            searchModel = new PurchaseSearchModel();
            if (fromPurchaseIn)
                searchModel.status = "Confirmed";
        } else {
            searchModel = JSONObject.parseObject(model,
                    PurchaseSearchModel.class);
            // The saved model keeps display labels in statuStr; they are turned into the status
            // codes the request filter needs.
            searchModel.status = getStatus(searchModel.statuStr);
            setHeaderView();
        }
    }

    private void setHeaderView() {
        // The header views are looked up and wired only once; later calls only rebuild the tag
        // adapter from the current model.
        if (headerView == null) {
            headerView = this.findViewById(R.id.view_header);
            headerView.setVisibility(View.VISIBLE);
            headerFlaowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_header);

            headerView.findViewById(R.id.allorder_list_more)
                    .setOnClickListener(this);
        }

        headerStrTagArray = getHeaderStrTagArray();
        headerFlaowLayout.setAdapter(new HeaderTagFlowAdapter(this,
                headerFlaowLayout, headerStrTagArray));
    }

    private void setOnClickListener() {
        mRefresh_view.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position is used directly as an index into dataList, so this relies on
                // the list view having no header rows.
                PurchaseBean bean = dataList.get(position);
                Intent intent = new Intent();
                intent.putExtra("poId", bean.po_id);
                if (!fromPurchaseIn) {// 采购入库跳转不一样
                    intent.setClass(PurchaseListActivity.this,
                            PurchaseInfoActivity.class);
                } else {
                    intent.setClass(PurchaseListActivity.this,
                            PurchaseInDetailActivity.class);
                }
                startActivityForResult(intent, REQUEST_ITEMCLICK);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            }
        });
    }
    /**
     * Builds the single argument for supplier mode: one JSON object with co_id, paging and the
     * filter, which is embedded as a parsed array rather than as text.
     */
    private String getArgStr(){
        JSONObject args = new JSONObject();
        args.put("co_id", companyid);
        args.put("pageIndex", pageIndex);
        args.put("pageSize", pageSize);
        args.put("filter", JSONObject.parseArray(getJsonArg()));
        return args.toJSONString();
    }
    private void loadData() {
        searchEdit.getText().toString().trim();
        List<Object> ls = new LinkedList<Object>();
        String url;
        String method;
        if(isAllPurchaseListPage){
            // Sends positional arguments in the order the all-orders service takes them: filter
            // JSON text, page, page size and a trailing true.
            ls.add(getJsonArg());
            ls.add(pageIndex);
            ls.add(pageSize);
            ls.add(true);
            url = "/mobile/service/scm/purchase.aspx";
            method = "GetPurchaseList";
        }else{
            method = "SearchSupplierOrders";
            url = "/mobile/service/o2o/supplier.aspx";
            ls.add(getArgStr());
        }
        // The Handler is created on the calling thread's looper, so the response is handled on the
        // main thread when loadData runs there.
        WMSHttpUtil.postObject(url, method, ls,this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A fresh load starts a new list so old rows are dropped; other load types
                    // append to the existing list.
                    if (loadType == 1) {
                        dataList = new ArrayList<PurchaseBean>();
                    }
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    // An empty reply or the literal "[]" counts as no data.
                    if (!StringUtil.isEmpty(jsonObj.SrcReturnValue)&&! jsonObj.SrcReturnValue.equals("[]")) {
                        mListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        String dataJson;
                        if(isAllPurchaseListPage){
                            JSONArray data = (JSONArray) jsonObj.Obj;
                            dataJson = jsonObj.SrcReturnValue;
                        }else{
                            // The supplier service wraps the rows in a "data" field of the
                            // returned object, while the all-orders service returns the array
                            // itself.
                            dataJson = ((JSONObject) jsonObj.Obj).getString("data");
                        }
                        dataList.addAll(JSONObject.parseArray(dataJson, PurchaseBean.class));
                        mAdapter.changeListData(dataList);
                    } else {
                       // The empty view replaces the list only on a fresh load. An empty load-more
                       // page keeps the shown rows and only shows the toast.
                       if (loadType == 1) {
                            mListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        showToast("没有数据了!");
                    }
                } catch (Exception e) {
                    // Any failure while parsing or casting the reply is shown as an error dialog
                    // instead of ending the activity.
                    DialogJst.showError(PurchaseListActivity.this, e, 4);
                } finally {
                    // Runs even after an error, so the pull animation matching the load type
                    // always ends.
                    if (loadType == 1) {
                        mRefresh_view.refreshFinish(0);
                    } else if (loadType == 2) {
                        mRefresh_view
                                .loadmoreFinish(0);
                    }
                }
            }
        });
    }

    /**
     * Adds one {"name","value"} object for each non-empty filter field. For example, status
     * "WaitConfirm,Confirmed" and po_id "123" give
     * [{"name":"status","value":"WaitConfirm,Confirmed"},{"name":"po_id","value":"123"}], and an
     * empty model gives "[]".
     */
    private String getJsonArg() {
        JSONArray result = new JSONArray();
        JSONObject dateStart = new JSONObject();
        JSONObject dateEnd = new JSONObject();
        JSONObject supplier = new JSONObject();
        JSONObject status = new JSONObject();
        JSONObject po_id = new JSONObject();
        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            dateStart.put("name", "po_date_start");
            dateStart.put("value", searchModel.po_date_start);
            result.add(dateStart);
        }
        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            dateEnd.put("name", "po_date_end");
            dateEnd.put("value", searchModel.po_date_end);
            result.add(dateEnd);
        }
        if (!StringUtil.isEmpty(searchModel.seller)) {
            supplier.put("name", "seller");
            supplier.put("value", searchModel.seller);
            result.add(supplier);
        }
        if (!StringUtil.isEmpty(searchModel.status)) {
            status.put("name", "status");
            status.put("value", searchModel.status);
            result.add(status);
        }
        if (!StringUtil.isEmpty(searchModel.po_id)) {
            po_id.put("name", "po_id");
            po_id.put("value", searchModel.po_id);
            result.add(po_id);
        }
        return result.toJSONString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                finish();
                overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);
                break;
            // The header's more button and the title search icon open the same search screen with
            // the current model and mode flags.
            case R.id.allorder_list_more:
                Intent intent = new Intent();
                intent.putExtra("poId", "");
                intent.putExtra("searchModel", searchModel);
                intent.putExtra("fromPurchaseIn", fromPurchaseIn);
                intent.putExtra("showSupplier", isAllPurchaseListPage);
                intent.setClass(this, PurchaseSearchActivity.class);
                startActivityForResult(intent, REQUEST_CHOOSE);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
                break;
            case R.id.top_right_btn1:
                if(isAllPurchaseListPage){//只有采购单列表界面才可以新建采购单
                    Intent intentAdd = new Intent();
                    intentAdd.putExtra("poId", "");
                    intentAdd.setClass(this, PurchaseInfoActivity.class);
                    startActivityForResult(intentAdd, REQUEST_ADD);
                    overridePendingTransition(R.anim.anim_from_right,
                            R.anim.anim_to_left);
                }
                break;
            case R.id.top_home_btn:
                Intent intent1 = new Intent();
                intent1.putExtra("poId", "");
                intent1.putExtra("searchModel", searchModel);
                intent1.setClass(this, PurchaseSearchActivity.class);
                intent1.putExtra("fromPurchaseIn", fromPurchaseIn);
                intent1.putExtra("showSupplier", isAllPurchaseListPage);
                startActivityForResult(intent1, REQUEST_CHOOSE);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
                break;
            default:
                break;
        }
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets to the first page and marks the load as a fresh one so the reply replaces the
        // list.
        pageIndex = 1;
        loadType = 1;
        loadData();
    }
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Asks for the next page and marks the load as an append.
        pageIndex++;
        loadType = 2;
        loadData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When the detail screen reports a change, the list is reloaded and RESULT_OK is passed on
        // to whoever opened this screen.
        if (requestCode == REQUEST_ITEMCLICK && resultCode == RESULT_OK) {
            onRefresh(mRefresh_view);
            setResult(RESULT_OK);
        }
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            // The search screen returns a new model; its status codes are rebuilt from the labels
            // before the header is redrawn and the list reloads.
            searchModel = (PurchaseSearchModel) intent
                    .getSerializableExtra("searchModel");
            searchModel.status = getStatus(searchModel.statuStr);
            if (!fromPurchaseIn) {
                setHeaderView();
            }
            onRefresh(mRefresh_view);
        }
        if (REQUEST_ADD == resultCode) {
            pageIndex = 1;
            loadType = 1;
            loadData();
        }
    }

    /**
     * Builds one tag per comma-separated status label and per comma-separated seller, plus one tag
     * each for start date, end date and order number. For example, statuStr "A,B" gives two status
     * tags.
     */
    public ArrayList<String> getHeaderStrTagArray() {
        ArrayList<String> list = new ArrayList<String>();
        if (!StringUtil.isEmpty(searchModel.statuStr)) {
            String[] status = searchModel.statuStr.split(",");
            for (String string : status) {
                list.add(getString(R.string.dingdanzhuangtai)+"："+string);
            }
        }

        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            list.add(getString(R.string.kaishishijian)+"："+searchModel.po_date_start);
        }

        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            list.add(getString(R.string.jieshushijian)+"："+searchModel.po_date_end);
        }

        if (!StringUtil.isEmpty(searchModel.po_id)) {
            list.add(getString(R.string.dingdanhao)+"："+searchModel.po_id);
        }

        if (!StringUtil.isEmpty(searchModel.seller)) {
            String[] sellers = searchModel.seller.split(",");
            for (String seller : sellers) {
                list.add(getString(R.string.gongyingshang)+"："+seller);
            }
        }
        return list;
    }

    /**
     * Matches each known label by substring and appends its code in a fixed order, whatever order
     * the labels come in. str must not be null, or contains throws.
     */
    private String getStatus(String str) {
        String status = "";
        if (str.contains("待审核")) {
            status += ("WaitConfirm" + ",");
        }
        if (str.contains("已确认")) {
            status += ("Confirmed" + ",");
        }
        if (str.contains("完成")) {
            status += ("Finished" + ",");
        }
        if (str.contains("归档")) {
            status += ("Archive" + ",");
        }
        if (str.contains("待发货")) {
            status += ("WaitDeliver" + ",");
        }
        if (str.contains("待收货")) {
            status += ("WaitReceive" + ",");
        }
        // Drops the last comma; when nothing matched the result is empty, so getJsonArg sends no
        // status filter.
        if (status.endsWith(",")) {
            status = status.substring(0, status.length() - 1);
        }
        return status;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed screen no longer receives
        // refresh events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any String posted on the default bus reloads the first page on the main thread; the text
     * itself is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String isto) {
        onRefresh(mRefresh_view);
    }
}
