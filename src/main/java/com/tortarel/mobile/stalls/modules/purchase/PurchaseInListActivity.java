/*
 * Shows a paged list of purchase-in records fetched from the server, with a tag header that
 * summarises the active filter and a pull-to-refresh/load-more wrapper. onCreate wires the views,
 * restores a saved PurchaseSearchModel from settings, and then calls loadData, which posts page,
 * size, date range and status codes to the server. The Handler callback either replaces or appends
 * rows in dataList, depending on loadType. Each refresh path (keyboard Enter, search icon,
 * pull-down, a filter result, a returned list pick, an EventBus string) resets pageIndex to 1 and
 * loadType to 1, while pull-up increments pageIndex and uses loadType 2.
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
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseInBean;
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseSearchModel;
import com.tortarel.mobile.stalls.view.FlowLayout.TagFlowLayout;
import com.tortarel.mobile.stalls.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 采购的activity
 *
 */
public class PurchaseInListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    ImageView  addImg;
    private TextView rightText;
    ImageView  searchImg;
    private View headerView;
    private PullToRefreshLayout mRefresh_view;
    private TagFlowLayout headerFlaowLayout;
    private ListView mListView;
    private EditText searchEdit;
    private View emptyView;
    private String companyid;
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Also 0 for the first load from onCreate: with 0 the callback neither clears the list, nor
     * shows the empty view, nor stops either refresh animation.
     */
    private int loadType = 0;//1 下拉刷新  2 上拉加载更多
    /**
     * The same list object is handed to mAdapter, so row positions in the ListView index straight
     * into it; the callback swaps in a new list on refresh and passes it back through
     * changeListData to keep both pointing at one list.
     */
    private List<PurchaseInBean> dataList = new ArrayList<PurchaseInBean>();
    private PurchaseInListAdapter mAdapter;
    /**
     * Never changed in this class; it is only forwarded as the "showSupplier" extra when the top
     * search button opens the filter screen.
     */
    private boolean isAllPurchaseListPage = true;//是否要显示供应商
    private PurchaseSearchModel searchModel;
    private ArrayList<String>headerStrTagArray;
    /**
     * Compared with the result code, not the request code, in onActivityResult; any returned
     * result code of 100 reloads page 1.
     */
    public static final int REQUEST_ADD = 100;
    public static final int REQUEST_ITEMCLICK=111;
    public static final int REQUEST_CHOOSE=110;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerTool.getActivityManager().add(this);
        setContentView(R.layout.activity_purchase_list);

        // Order matters: initComponse binds mListView and searchEdit, which initData and loadData
        // use, and initData must set searchModel before loadData reads its fields.
        initComponse();
        initData();
        setOnClickListener();
        loadData();
        EventBus.getDefault().register(this);
    }

    private void initComponse() {
        emptyView=this.findViewById(R.id.layout_empty);
        mListView= (ListView) this.findViewById(R.id.purchase_list_listview);
        mRefresh_view= (PullToRefreshLayout) findViewById(R.id.refresh_view);
        searchEdit = (EditText) findViewById(R.id.search_text);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning true consumes every editor action, not only the Enter key, so the IME's
        // default handling never runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int keycode, final KeyEvent event) {
                //判断是否是回车键
                if (isKeyEnter(keycode ,event)) {
                    // Page 1 with loadType 1 makes the response handler clear the current rows
                    // before adding the new ones.
                    pageIndex = 1;
                    loadType = 1;
                    loadData();
                }
                return true;
            }
        });

        this.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                loadType = 1;
                loadData();
            }
        });
    }
    private void initData() {
        mAdapter=new PurchaseInListAdapter(this,dataList);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.layout_search).setVisibility(View.GONE);
        getIntent().getStringExtra("name");
        initTitleLayout( getString(R.string.caigouruku));

        addImg = (ImageView) findViewById(R.id.top_right_btn1);
        searchImg = (ImageView) findViewById(R.id.top_home_btn);
        addImg.setVisibility(View.VISIBLE);
        searchImg.setVisibility(View.VISIBLE);
        addImg.setImageResource(R.drawable.menu_plus);
        searchImg.setImageResource(R.drawable.search_96);
        addImg.setOnClickListener(this);
        searchImg.setOnClickListener(this);



        // A previously saved filter is stored as JSON under this key; the status codes are not
        // taken from the JSON but rebuilt from the display labels, and the header is only shown
        // when a saved filter exists.
        String jsonStr = mSp.getJustSetting("purchaseSearchModle");
        if(!StringUtil.isEmpty(jsonStr)){
            searchModel = JSONObject.parseObject(jsonStr,PurchaseSearchModel.class);
            searchModel.status = getStatus(searchModel.statuStr);
            setHeaderView();
        }else{
            searchModel = new PurchaseSearchModel();
        }

    }
    //设置筛选条件的header
    private void setHeaderView() {
        // The header views are looked up and the "more" listener set only once; later calls only
        // rebuild the tag adapter from the current searchModel.
        if(null==headerView){
            headerView=findViewById(R.id.view_header);
            headerView.setVisibility(View.VISIBLE);
            headerFlaowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_header);
            View more=headerView.findViewById(R.id.allorder_list_more);
            more.setOnClickListener(this);
        }
         headerStrTagArray=getHeaderStrTagArray();
        headerFlaowLayout.setAdapter(new HeaderTagFlowAdapter(this, headerFlaowLayout, headerStrTagArray));
    }
    //实例化点击事件
        private void setOnClickListener() {
            mRefresh_view.setOnRefreshListener(this);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // No header view is added to mListView in this class, so the click
                            // position maps directly to an index in dataList.
                            PurchaseInBean bean=dataList.get(position);
                            Intent intent = new Intent();
                            intent.putExtra("id", bean.io_id);
                            intent.setClass(PurchaseInListActivity.this, PurchaseInDetailActivity.class);
                            startActivity(intent);
                            PurchaseInListActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        }
                    }

            );

        }

    /**
     * The filter is parsed back from the string that getJsonArg returns, so it nests as a JSON
     * array rather than as a quoted string.
     */
    private String getArgStr() {
        JSONObject obj = new JSONObject();
        obj.put("co_id", companyid);
        obj.put("pageIndex", pageIndex);
        obj.put("pageSize", pageSize);
        obj.put("filter", JSONObject.parseArray(getJsonArg()));//获取条件参数



        return obj.toJSONString();
    }

    private void loadData() {
        searchEdit.getText().toString().trim();

        // The server call takes a positional argument list; its single entry is the JSON string of
        // paging and filter values, such as page_index 1, page_size 20 and status
        // "WaitConfirm,Finished".
        List<Object> ls = new LinkedList<Object>();
        JSONObject arg = new JSONObject();
        arg.put("page_index", pageIndex);
        arg.put("page_size", pageSize);
        arg.put("begin_date", searchModel.po_date_start);
        arg.put("end_date", searchModel.po_date_end);
        arg.put("status", searchModel.status);
        ls.add(arg.toJSONString());

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so the callback may touch views directly.
        WMSHttpUtil. postObject("/app/storefront/wms/Inout.aspx","SearchPurchaseIn", ls, PurchaseInListActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                // The list is cleared before the response is checked, so a refresh that returns
                // nothing or throws still removes the old rows.
                if(loadType== 1){
                     dataList = new ArrayList<>();
                     mAdapter.changeListData(dataList);
                }


                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    // An empty reply or "[]" counts as no data; the empty view replaces the list
                    // only on a refresh, so a load-more past the last page keeps the current rows
                    // and only shows the toast.
                    if (StringUtil.isEmpty(jsonObj.SrcReturnValue) || jsonObj.SrcReturnValue.equals("[]")) {
                        if(loadType == 1) {
                            mListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        showToast("没有数据了!");
                    }else {
                        mListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        JSONArray array = (JSONArray) jsonObj.Obj;
                        String jsonStr = jsonObj.SrcReturnValue;
                        // Rows are parsed from the raw reply string and appended, so on load-more
                        // page 2 follows page 1 in the same list.
                        dataList.addAll(JSONObject.parseArray(jsonStr, PurchaseInBean.class));
                        mAdapter.changeListData(dataList);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(PurchaseInListActivity.this, ex, 4);
                }finally {
                    // Done in finally so the pull widget's spinner stops even when parsing throws.
                    if (loadType == 1) {
                        mRefresh_view.refreshFinish(0);
                    } else if (loadType == 2) {
                        mRefresh_view.loadmoreFinish(0);
                    }
                }
            }
        });




    }
    /**
     * Each non-empty filter field becomes a {"name","value"} pair in a fixed order; with only
     * seller "A" and status "Finished" set, the result is
     * [{"name":"seller","value":"A"},{"name":"status","value":"Finished"}].
     */
    private String getJsonArg() {
        JSONArray jsonArray = new JSONArray();
        JSONObject json1 = new JSONObject();
        JSONObject json2 = new JSONObject();
        JSONObject json3 = new JSONObject();
        JSONObject json4 = new JSONObject();
        JSONObject json5 = new JSONObject();
        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            json1.put("name", "po_date_start");
            json1.put("value", searchModel.po_date_start);
            jsonArray.add(json1);
        }
        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            json2.put("name", "po_date_end");
            json2.put("value", searchModel.po_date_end);
            jsonArray.add(json2);
        }
        if (!StringUtil.isEmpty(searchModel.seller)) {
            json3.put("name", "seller");
            json3.put("value", searchModel.seller);
            jsonArray.add(json3);
        }
        if (!StringUtil.isEmpty(searchModel.status)) {
            json4.put("name", "status");
            json4.put("value", searchModel.status);
            jsonArray.add(json4);
        }
        if (!StringUtil.isEmpty(searchModel.po_id)) {
            json5.put("name", "po_id");
            json5.put("value", searchModel.po_id);
            jsonArray.add(json5);
        }
        return jsonArray.toJSONString();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_btn: {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }

            break;
            // Opens the filter screen with the current model; a RESULT_OK reply comes back through
            // the REQUEST_CHOOSE branch of onActivityResult.
            case R.id.allorder_list_more: {
                Intent intent = new Intent();
                intent.putExtra("poId", "");
                intent.putExtra("searchModel", searchModel);
                intent.setClass(PurchaseInListActivity.this, PurchaseInSearchActivity.class);
                startActivityForResult(intent,REQUEST_CHOOSE);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
            break;
            // Opens the purchase list in its purchase-in mode; a RESULT_OK reply reloads page 1.
            case R.id.top_right_btn1: {
                Intent intent = new Intent();
                intent.setClass(this,PurchaseListActivity.class);
                intent.putExtra("fromPurchaseIn",true);
                startActivityForResult(intent,REQUEST_ITEMCLICK);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
            break;
            case R.id.top_home_btn: {
                Intent intent = new Intent();
                intent.putExtra("poId", "");
                intent.putExtra("searchModel", searchModel);
                intent.setClass(PurchaseInListActivity.this, PurchaseInSearchActivity.class);
                intent.putExtra("showSupplier",isAllPurchaseListPage);
                startActivityForResult(intent,REQUEST_CHOOSE);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            break;
            default:
                break;


        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 1;
        loadType = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page number advances before the request, so the callback appends the next page's
        // rows.
        pageIndex++;
        loadType = 2;
        loadData();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_ITEMCLICK && resultCode == RESULT_OK){
            onRefresh( mRefresh_view );
        }
        if(requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK){
            // The returned model replaces the current one, and its status labels are converted
            // again to server codes before the header and list are rebuilt.
            searchModel = (PurchaseSearchModel) data.getSerializableExtra("searchModel");
            searchModel.status = getStatus(searchModel.statuStr);
            setHeaderView();
            onRefresh(mRefresh_view);
        }
        if(REQUEST_ADD == resultCode){
            pageIndex = 1;
            loadType = 1;
            loadData();
        }

    }

    /**
     * Builds one header tag per filter value; comma-separated status labels and sellers each give
     * one tag apiece, so a statuStr of "待审核,完成" yields two status tags.
     */
    public ArrayList<String> getHeaderStrTagArray() {
        ArrayList<String> array = new ArrayList<>();

        if(!StringUtil.isEmpty(searchModel.statuStr)){

            String[] st = searchModel.statuStr.split(",");
            for(String temp : st){
                array.add("订单状态：" + temp);
            }
        }

        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            array.add("开始时间：" + searchModel.po_date_start);
        }
        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            array.add("结束时间：" + searchModel.po_date_end);
        }

        if (!StringUtil.isEmpty(searchModel.po_id)) {
            array.add("采购单号：" + searchModel.po_id);
        }

        if (!StringUtil.isEmpty(searchModel.seller)) {
            String[] temps = searchModel.seller.split(",");

            for (String tempStr : temps) {
                array.add("供应商：" + tempStr);
            }
        }
        return array;
    }

    /**
     * Maps the Chinese status labels to server codes by substring match in a fixed order and trims
     * the trailing comma, so "待审核,完成" becomes "WaitConfirm,Finished" and an empty string stays
     * empty; statusStr must not be null.
     */
    private String getStatus(String statusStr){
        String status = "";
        if(statusStr.contains("待审核")){
            status += "WaitConfirm,";
        }
        if(statusStr.contains("已确认")){
            status += "Confirmed,";
        }
        if(statusStr.contains("完成")){
            status += "Finished,";
        }
        if(statusStr.contains("归档")){
            status += "Archive,";
        }
        if(statusStr.contains("待发货")){
            status += "WaitDeliver,";
        }
        if(statusStr.contains("待收货")){
            status += "WaitReceive,";
        }
        if(status.endsWith(",")){
            status = status.substring(0,status.length()-1);
        }
        return status;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the destroyed activity stops receiving refresh
        // events.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Any String posted on the default bus triggers a page-1 reload, whatever its content;
     * delivery happens on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String refresh) {
        onRefresh( mRefresh_view );
    }
}
