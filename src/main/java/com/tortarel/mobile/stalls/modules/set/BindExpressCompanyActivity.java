/*
 * Shows the logistics companies the user can bind and marks the ones already bound, with a search
 * box that filters the list by name. onCreate sets up the views and then requests the full company
 * list. Only when that list arrives is the bound list requested. Each bound entry's value is then
 * matched against every company's lc_id to set its binded flag, so the second request depends on
 * allData being filled by the first. allData keeps the unfiltered list for both the search watcher
 * and that match, while the adapter shows whichever subset is current.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.widget.EditText;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.order.model.ExpressCompanyModel;

import java.util.ArrayList;
import java.util.List;

public class BindExpressCompanyActivity extends BaseActivity {
    private BindExpressComanyAdapter mAdapter;
    private RecyclerView mRecycleView;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_express_company);
        init();
        getExpressCompanyList();
    }

    private void init() {
        initTitleLayout("绑定快递公司");
        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BindExpressComanyAdapter(this);
        mAdapter.bindToRecyclerView(mRecycleView);

        searchEdit = (EditText) findViewById(R.id.ed_search);
        // The filter runs after every edit. An empty query restores the whole list; otherwise it
        // keeps companies whose lc_name contains the typed text, so typing "ab" keeps every name
        // with "ab" anywhere in it.
        searchEdit.addTextChangedListener(new FloatTextWatcher(20, 0) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                ArrayList<ExpressCompanyModel> curList = new ArrayList<ExpressCompanyModel>();
                if (StringUtil.isEmpty(s.toString())) {
                    // An empty query hands the adapter allData itself rather than the freshly
                    // built list, so the rows shown are the same objects the binding match marks.
                    curList = (ArrayList<ExpressCompanyModel>) allData;
                } else {
                    // the company list may not be loaded yet
                    if (allData != null) {
                        for (ExpressCompanyModel model : allData) {
                            // String.contains is a literal, case-sensitive substring test, so "AB"
                            // does not match "ab".
                            if (model.lc_name.contains(s.toString())) {
                                curList.add(model);
                            }
                        }
                    }
                    // Header views are cleared only when a non-empty query is applied.
                    mAdapter.removeAllHeaderView();
                }
                mAdapter.setNewData(curList);
            }
        });
    }

    /**
     * Null until the first request succeeds, which is why the watcher checks it before filtering.
     */
    List<ExpressCompanyModel> allData;

    private void getExpressCompanyList() {
        JustRequestUtil.post(this, URL_DATA, "LoadLogisticsCompany",
                new RequestCallBack<ArrayList<ExpressCompanyModel>>() {
                    @Override
                    public void onSuccess(ArrayList<ExpressCompanyModel> expressCompanyModels) {
                        // Stored before the bound list is requested, because that callback loops
                        // over allData.
                        allData = expressCompanyModels;
                        mAdapter.setNewData(expressCompanyModels);
                        // Chained here so the bound companies are matched only after allData
                        // exists.
                        getBindedExpressCompany();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.sendShowMessage(BindExpressCompanyActivity.this, msg, null);
                    }
                });
    }

    private void getBindedExpressCompany() {
        JustRequestUtil.post(this, "/app/storefront/bill/Pay.aspx",
                "GetLogisticsCompany", new RequestCallBack<ArrayList<ExpressCompanyModel>>() {
                    @Override
                    public void onSuccess(ArrayList<ExpressCompanyModel> expressCompanyModels) {

                        // Every bound entry is compared with every company. Pairs with an empty
                        // lc_id or value are skipped; a company with lc_id "12" is marked when any
                        // bound entry has value "12". Flags are only set to true here, never
                        // cleared.
                        for (ExpressCompanyModel bindedModel : expressCompanyModels) {
                            for (ExpressCompanyModel model : allData) {
                                if (!StringUtil.isEmpty(model.lc_id)
                                        && !StringUtil.isEmpty(bindedModel.value)) {
                                    if (model.lc_id.equals(bindedModel.value)) {
                                        model.binded = true;
                                    }
                                }
                            }
                        }
                        // The flags were changed in place on the listed objects, so a plain
                        // refresh is enough to redraw them.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failure messages containing this fixed text are dropped silently; any
                        // other message is shown in a dialog.
                        if (!msg.contains("数据解析异常")) {
                            DialogJst.sendShowMessage(BindExpressCompanyActivity.this, msg, null);
                        }
                    }
                });
    }

}
