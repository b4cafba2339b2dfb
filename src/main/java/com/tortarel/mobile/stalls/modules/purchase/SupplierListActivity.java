/*
 * Shows a paged, searchable supplier list loaded from the server, and either opens a supplier for
 * editing or returns the chosen supplier to the caller. Pull-to-refresh, the Enter key or search
 * icon, and load-more each set the shared paging fields and flags, then call loadData. loadData
 * posts those fields to the supplier service, and its handler passes the result array to
 * handleData and closes whichever refresh or load-more animation the flags mark as pending. The
 * "from" intent extra picks the mode: empty means browse and edit, any other value means pick and
 * return, and "js" also keeps only enabled suppliers.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 供应商列表
 */
public class SupplierListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout mRefresh_view;
    private ListView mListView;
    private SupplierListAdapter mAdapter;
    private TextView addText;

    /**
     * Page numbers start at 1; refresh and search reset to it, load-more advances it.
     */
    private int pageIndex = 1;
    private int pageSize = 60;
    /**
     * Sent to the server as the string "true" or "false"; only onRefresh ever sets it.
     */
    private boolean isSimple = true;
    private String searchKey = "";
    /**
     * Tell the response handler which animation to finish; isLoadingMore also makes handleData
     * append rather than replace.
     */
    private boolean isRefreshing = false, isLoadingMore = false;
    /**
     * One map per supplier holding its JSON fields as strings; the same list object is handed to
     * the adapter, so both read the same rows.
     */
    private ArrayList<Map<String, String>> beanList = null;

    private EditText searchEdit = null;
    /**
     * Used for both the add and the edit screen; onActivityResult ignores the code and refreshes
     * on any RESULT_OK.
     */
    private int REQUEST_ADD = 100;
    /**
     * Stays empty unless the launching intent carries a "from" extra; every mode check compares
     * against it.
     */
    private String from = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_supplier_list);
        initComponse();
        initData();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A save in SupplierSaveActivity is expected to report RESULT_OK, which triggers a full
        // reload from page 1 with the search cleared.
        if (resultCode == RESULT_OK) {
            onRefresh(mRefresh_view);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingMore = true;
        // Advanced before the request; loadData's handler or endFailedLoad steps it back if the
        // page comes back empty or the load fails.
        pageIndex++;
        loadData();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefreshing = true;
        pageIndex = 1;
        isSimple = true;
        // A pull-to-refresh drops any search, so the whole list is reloaded.
        searchKey = "";
        searchEdit.setText("");
        loadData();
    }

    private void initComponse() {
        initTitleLayout(getString(R.string.gongyingshangliebiao));

        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.sku_list_listview);
        mAdapter = new SupplierListAdapter(this);
        mListView.setAdapter(mAdapter);

        searchEdit = (EditText) (findViewById(R.id.ed_search));
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter counts, so one press starts one search;
                // returning false still lets the EditText handle the key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    searchKey = searchEdit.getText().toString();
                    // Search reuses the refresh flag so the response replaces the list and calls
                    // refreshFinish.
                    isRefreshing = true;
                    pageIndex = 1;
                    loadData();
                }
                return false;
            }
        });

        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchKey = searchEdit.getText().toString();
                isRefreshing = true;
                pageIndex = 1;
                loadData();
            }
        });

        addText = (TextView) findViewById(R.id.right_title_text_view);
        addText.setText(getString(R.string.xinzeng));
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupplierListActivity.this, SupplierSaveActivity.class);
                intent.putExtra("add", true);
                startActivityForResult(intent, REQUEST_ADD);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // Empty "from" means browse mode: the tapped row opens for editing, keyed by its
                // supplier_id.
                if (StringUtil.isEmpty(SupplierListActivity.this.from)) {
                    intent.putExtra("id", beanList.get(position).get("supplier_id"));
                    intent.setClass(SupplierListActivity.this, SupplierSaveActivity.class);
                    startActivityForResult(intent, REQUEST_ADD);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else {
                    intent.putExtra("supplyId", beanList.get(position).get("supplier_id"));//要用的id
                    intent.putExtra("name", beanList.get(position).get("name"));
                    // Pick mode returns supplyId and name under result code 106, which the caller
                    // must check instead of RESULT_OK.
                    setResult(106, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }
        });
    }

    private void initData() {
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        if (intent != null) {
            if (extras != null) {
                if (extras.containsKey("from")) {
                    this.from = extras.getString("from");
                    if (from.equals("js")) {

                    }
                }
            }
        }

    }

    private void loadData() {
        // The service reads these arguments by position: search key, page index, page size, simple
        // flag, all as strings.
        List<Object> ls = new LinkedList<>();
        ls.add(searchKey);
        ls.add("" + pageIndex);
        ls.add("" + pageSize);
        ls.add("" + isSimple);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetSuppliers", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONArray s = (JSONArray) (jsonObj.Obj);
                        handleData(s);
                        if (isRefreshing) {
                            mRefresh_view.refreshFinish(0);
                            isRefreshing = false;
                        }
                        if (isLoadingMore) {
                            mRefresh_view.loadmoreFinish(0);
                            isLoadingMore = false;
                            // Example: page 2 comes back empty, so pageIndex drops back to 1 and
                            // the next load-more asks for page 2 again.
                            if (s != null && s.isEmpty()) {
                                pageIndex--;
                            }
                        }
                    } else {
                        endFailedLoad();
                        DialogJst.showError(SupplierListActivity.this, jsonObj.ErrorMsg, 2);
                    }
                } catch (Exception ex) {
                    endFailedLoad();
                    DialogJst.showError(SupplierListActivity.this, ex, 4);
                }
            }
        });
    }

    private void endFailedLoad() {
        if (isRefreshing) {
            mRefresh_view.refreshFinish(0);
            isRefreshing = false;
        }
        if (isLoadingMore) {
            mRefresh_view.loadmoreFinish(0);
            isLoadingMore = false;
            // A failed load-more gives back the page number it took, like the empty-page case.
            pageIndex--;
        }
    }

    private void handleData(JSONArray s) {
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        // Refresh and search replace the rows; only load-more appends to them.
        if (!isLoadingMore) {
            beanList.clear();
        }
        if (s != null && s.size() > 0) {
            for (int i = 0; i < s.size(); i++) {
                Map<String, String> bean = new HashMap<>();
                JSONObject item = s.getJSONObject(i);
                Set<String> set = item.keySet();
                for (String key : set) {
                    // getString turns every field value into a string, so later checks compare
                    // against "true" rather than a boolean.
                    bean.put(key, item.getString(key));
                }
                String enabled = bean.get("enabled");
                // In "js" mode disabled suppliers are dropped, so a page can show fewer than
                // pageSize rows.
                if (this.from.equals("js")) {
                    if (enabled.equals("true")) {
                        beanList.add(bean);
                    }
                } else {
                    beanList.add(bean);
                }
            }
        }

        // The empty placeholder is attached only once no rows remain, and ListView then shows it
        // whenever the adapter count is 0.
        if (beanList.isEmpty()) {
            mListView.setEmptyView(findViewById(R.id.layout_empty));
        }
        mAdapter.changeListData(beanList);
    }
}
