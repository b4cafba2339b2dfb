/*
 * Lists products in pages of 50 fetched from the GetSkuList service, with pull-to-refresh,
 * load-more and a filter pop-up, and can return a picked product to its caller. onCreate builds
 * the views, reads the launch extras, builds a default JSON search condition and loads the first
 * page. Every later query goes through the searchCondition string and page[0]. loadData's response
 * handler reads page[0] to decide whether to replace or append rows. The filter pop-up calls back
 * into the public initSearchCondition overload, and scan results reach that pop-up through
 * onActivityResult.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.tortarel.mobile.stalls.modules.purchase.bean.SelectProductEvent;
import com.tortarel.mobile.stalls.modules.purchase.bean.SkuListRequestBean;
import com.tortarel.mobile.stalls.modules.purchase.bean.SkuListResponsedBean;
import com.tortarel.mobile.stalls.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SkuListActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private PullToRefreshLayout mRefresh_view;
    private ListView mSku_list_listview;
    private TextView titleTxt;
    private View backBtn;
    private ImageView clearImg;
    private ImageView mSku_list_open;
    private JSONArray mJSONArray;
    private String searchCondition;
    private SkuListAdapter mSkuListAdapter;
    private SkuListSelectPopView mSkuListSelectPopView;
    /**
     * 跳转来源
     */
    private String from;

    private String mTitle = "商品列表";
    /**
     * Holds the current page number in element 0. A value of 1 makes the next response replace the
     * list, and higher values append to it.
     */
    private int[] page = {1};
    /**
     * 数据对象集合
     */
    private ArrayList<SkuListResponsedBean> mResponsedBeanList = new ArrayList<SkuListResponsedBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_list);
        ActivityManagerTool.getActivityManager().add(this);
        initComponse();
        initData();
        // Must run before loadData, which sends searchCondition as its only parameter.
        initSearchCondition();// 初始化查询条件
        loadData();
        setOnClickListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (intent != null && bundle != null && bundle.containsKey("from")) {
            from = bundle.getString("from");
        }
    }

    private void initComponse() {
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        titleTxt.setText(mTitle);
        mSku_list_open = (ImageView) findViewById(R.id.sku_list_open);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mSku_list_listview = (ListView) findViewById(R.id.sku_list_listview);
        mSkuListAdapter = new SkuListAdapter(SkuListActivity.this,
                mResponsedBeanList);
        mSku_list_listview.setAdapter(mSkuListAdapter);
    }

    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);
        mSku_list_open.setOnClickListener(this);
        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long id) {
                Intent intent = new Intent();
                // The product is reported twice: as an EventBus SelectProductEvent, and as result
                // code 105 with skuid and name extras.
                if (!StringUtil.isEmpty(from)) {
                    SelectProductEvent selectPEvent = new SelectProductEvent();
                    selectPEvent.skuId = mResponsedBeanList.get(position).sku_id;
                    EventBus.getDefault().post(selectPEvent);
                    intent.putExtra("skuid",
                            mResponsedBeanList.get(position).sku_id);
                    intent.putExtra("name", mResponsedBeanList.get(position).name);
                    setResult(105, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn: {
                finish();
                overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);
                break;
            }
            case R.id.sku_list_open: {
                // Created on the first tap and reused afterwards; notifyView dims the screen,
                // shows the pop-up and clears the filter fields on every tap.
                if (mSkuListSelectPopView == null) {
                    mSkuListSelectPopView = new SkuListSelectPopView(this, "",
                            mSku_list_open);
                }
                mSkuListSelectPopView.notifyView();
                break;
            }
            default:
                break;
        }
    }

    private void loadData() {
        List<Object> params = new LinkedList<Object>();
        params.add(searchCondition);
        String mehtodName = "GetSkuList";
        WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx", mehtodName, params, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            // A successful reply carries the rows as a JSON array in Obj. Any
                            // other shape throws and falls to the catch below.
                            if (jsonObj.IsSuccess) {
                                JSONArray jsonArray = (JSONArray) jsonObj.Obj;
                                List<SkuListResponsedBean> dataList = JSONObject.parseArray(jsonArray.toJSONString(), SkuListResponsedBean.class);
                                // Page 1 comes from a refresh or a new search, so the old rows are
                                // dropped and the refresh spinner is stopped.
                                if (page[0] == 1) {
                                    mResponsedBeanList.clear();
                                    mRefresh_view.refreshFinish(0);
                                    if (dataList.isEmpty()) {
                                        showToast("未查到相关数据");
                                        mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));

                                    }

                                } else {
                                    mRefresh_view.loadmoreFinish(0);
                                    if (dataList.isEmpty()) {
                                        showToast("没有更多数据了");
                                        // Rolling back keeps page[0] at the last page that had
                                        // data. For example, if page 4 comes back empty, page[0]
                                        // returns to 3 and the next load-more asks for page 4
                                        // again.
                                        page[0] = page[0] - 1;
                                    }
                                }
                                // Rows are appended after the clear above, so page 1 replaces the
                                // list and later pages extend it.
                                mResponsedBeanList.addAll(dataList);
                                mSkuListAdapter.changeListData(mResponsedBeanList);
                            } else {
                                finishFailedLoad();
                                DialogJst.showError(SkuListActivity.this, jsonObj.ErrorMsg, 2);
                            }
                        } catch (Exception ex) {
                            // Also covers parse and cast failures, so the spinner still stops and
                            // an advanced page is rolled back.
                            finishFailedLoad();
                            DialogJst.showError(SkuListActivity.this, ex, 4);
                        }
                    }

                });
    }

    /**
     * Ends the running indicator after a failed request and rolls back an advanced page.
     */
    private void finishFailedLoad() {
        if (page[0] == 1) {
            mRefresh_view.refreshFinish(0);
        } else {
            mRefresh_view.loadmoreFinish(0);
            page[0] = page[0] - 1;
        }
    }

    /**
     * 初始化查询条件
     */
    private void initSearchCondition() {
        // Default query: page taken from page[0], 50 rows per page, all filters empty.
        SkuListRequestBean mRequestBean = new SkuListRequestBean();
        mRequestBean.PageIndex = page[0];
        mRequestBean.PageSize = 50;
        mRequestBean.sku_name = "";
        mRequestBean.sku_id = "";
        mRequestBean.i_id = "";
        searchCondition = JSONObject.toJSON(mRequestBean).toString();
    }

    /**
     * Called by the filter pop-up's confirm button. It starts a new search at page 1 with the
     * given filters and loads it at once.
     */
    public void initSearchCondition(String skuid, String skuname, String kuangid) {
        page[0] = 1;
        SkuListRequestBean mRequestBean = new SkuListRequestBean();
        mRequestBean.PageIndex = page[0];
        mRequestBean.PageSize = 50;
        mRequestBean.sku_name = skuname;
        mRequestBean.sku_id = skuid;
        mRequestBean.i_id = kuangid;
        searchCondition = JSONObject.toJSON(mRequestBean).toString();
        loadData();
    }

    private void handleData(JSONArray mDataArray) {
        mResponsedBeanList.clear();
        if (mDataArray != null) {
            for (int i = 0; i < mDataArray.size(); i++) {
                SkuListResponsedBean mBean = new SkuListResponsedBean();
                JSONObject mObj = mDataArray.getJSONObject(i);
                mBean.enabled_name = mObj.getString("enabled_name");
                mBean.name = mObj.getString("name");
                mBean.pic = mObj.getString("pic");
                mBean.pic_big = mObj.getString("pic_big");
                mBean.properties_value = mObj.getString("properties_value");
                mBean.sale_price = mObj.getString("sale_price");
                mBean.sku_id = mObj.getString("sku_id");
                mBean.sku_qty = mObj.getIntValue("sku_qty");
                mResponsedBeanList.add(mBean);
            }
            mSkuListAdapter.changeListData(mResponsedBeanList);
        }
        if (mResponsedBeanList.isEmpty()) {
            mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
        }
    }

    public void scan() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Result code 7 carries scanned text, which goes into the pop-up's product id field.
            case 7: {
                String text = data.getStringExtra("text");
                mSkuListSelectPopView.setScanEdit(text);
                break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Refresh rebuilds the default condition, so filters entered in the pop-up are not kept
        // for the reloaded list.
        page[0] = 1;
        initSearchCondition();
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more keeps the current filters by editing only PageIndex in the stored JSON. For
        // example, PageIndex 2 becomes 3 while sku_name and the other fields stay unchanged.
        JSONObject mJsonObj = (JSONObject) JSONObject.parse(searchCondition);
        page[0] += 1;
        mJsonObj.put("PageIndex", page[0]);
        searchCondition = mJsonObj.toJSONString();
        loadData();
    }

}
