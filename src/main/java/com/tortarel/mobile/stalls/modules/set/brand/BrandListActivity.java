/*
 * Lists brands from the SearchBrand call and lets the user either pick one or open it for editing.
 * With the "choose" extra set, tapping a row returns that brand as the "model" result. Otherwise
 * the row opens NewBrandActivity with that brand, and the add button opens NewBrandActivity empty.
 * Any RESULT_OK that comes back reloads the list, so saved changes show.
 */
package com.tortarel.mobile.stalls.modules.set.brand;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌管理页面
 */
public class BrandListActivity extends BaseActivity {
    private RecyclerView mRecycleView;
    private BrandListAdapter mAdapter;
    /**
     * Starts empty so the adapter has a list before the first load replaces it.
     */
    private ArrayList<BrandItemBean> beanList = new ArrayList<>();
    private boolean choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list);
        initTitleLayout("品牌管理");
        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BrandListAdapter(this);
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setNewData(beanList);
        // When true this screen acts as a brand picker for its caller instead of a management
        // list.
        choose = getIntent().getBooleanExtra("choose", false);
        findViewById(R.id.layout_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BrandListActivity.this, NewBrandActivity.class);
                // Add and edit both use request code 10; onActivityResult does not tell them
                // apart.
                startMActivityForResult(intent, 10);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The bean comes from the adapter's current data, which the last load replaced,
                // not from beanList.
                BrandItemBean brandItemBean = mAdapter.getData().get(position);
                if (choose) {
                    intent.putExtra("model", brandItemBean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    intent.setClass(BrandListActivity.this, NewBrandActivity.class);
                    intent.putExtra("model", brandItemBean);
                    startMActivityForResult(intent, 10);

                }
            }
        });
        mAdapter.setEmptyView(R.layout.layout_empty);
        getBrandList();
    }

    private void getBrandList() {
        List<Object> params = new ArrayList<>();
        // Sends no parameters and replaces the whole adapter list with the response; on failure
        // the rows already shown stay and an error dialog appears.
        JustRequestUtil.post(this, URL_DC_ITEM, "SearchBrand", params, new RequestCallBack<ArrayList<BrandItemBean>>() {
            @Override
            public void onSuccess(ArrayList<BrandItemBean> data) {
                mAdapter.setNewData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(BrandListActivity.this, msg, 3);
            }
        });
    }

    private void getSearchBrandValid() {
        List<Object> params = new ArrayList<>();
        JustRequestUtil.post(this, URL_DC_ITEM, "SearchBrandValid", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(BrandListActivity.this, msg, 3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so RESULT_OK from either the add or the edit screen
        // triggers a reload; a cancelled return leaves the list as it is.
        switch (resultCode) {
            case RESULT_OK:
                getBrandList();
                break;
        }
    }
}
