/*
 * Lets the user pick one distributor from a list fetched from the server and returns it to the
 * calling screen. onCreate builds a two-column grid and then calls loadData, which asks
 * BillingManager for the list. On success the response is kept and flattened by
 * assembleAdapterData into a header-then-children item list, which is handed to the adapter. Group
 * headers span both columns and distributor items take one. Tapping a distributor item finishes
 * the screen with RESULT_OK and the chosen DistributorModel; tapping a header does nothing.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.distributor.BillingManager;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.DistributorListAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorListMultipleItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorRequestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分销商选择
 */

public class DistributionListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private DistributorListAdapter mAdapter;
    /**
     * Last response from the server, set only in onSuccess and null until then.
     */
    private DistributorRequestModel mDistributorRequestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bill_main_layout);

        // initView must run first because the success callback of loadData writes into the
        // mAdapter created there.
        initView();
        loadData();
    }

    private void initView() {
        initTitleLayout(getString(R.string.qingxuanzefenxiaoshang));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two spans per row: distributors sit side by side, and headers fill a whole row through
        // the span lookup below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DistributorListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // A GROUP item returns 2 and takes the full row; a DISTRIBUTOR item returns 1, so
                // two of them share a row.
                return mAdapter.getItemViewType(position) == DistributorListMultipleItem.ViewType.GROUP.ordinal() ? 2 : 1;
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only distributor rows produce a result; a tap on a group header falls through
                // and the screen stays open.
                if (adapter.getItemViewType(position) == DistributorListMultipleItem.ViewType.DISTRIBUTOR.ordinal()) {
                    DistributorListMultipleItem multipleItem = (DistributorListMultipleItem) mAdapter.getItem(position);
                    DistributorModel distributorModel = (DistributorModel) multipleItem.getData();
                    Intent intent = new Intent();
                    // The caller reads the selection from the "model" extra, so DistributorModel
                    // must be a type an Intent can carry.
                    intent.putExtra("model", distributorModel);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void loadData() {
        BillingManager.getDistributorList(this, new RequestCallBack<DistributorRequestModel>() {
            @Override
            public void onSuccess(DistributorRequestModel distributorRequestModel) {
                mDistributorRequestModel = distributorRequestModel;
                setAdapterData(mDistributorRequestModel);
            }

            @Override
            public void onFailure(int status, String strMsg) {

            }
        });
    }


    private void setAdapterData(DistributorRequestModel distributorRequestModel) {
        List<DistributorListMultipleItem> itemList = assembleAdapterData(distributorRequestModel);
        mAdapter.setDataList(itemList);
    }

    /**
     * Each group in data becomes one GROUP item carrying its key k, followed by one DISTRIBUTOR
     * item per DistributorModel in its v list. For example, two groups with 3 and 1 entries give
     * six items in the order G, D, D, D, G, D. It expects data and every v to be non-null.
     */
    public List<DistributorListMultipleItem> assembleAdapterData(DistributorRequestModel distributorRequestModel) {

        List<DistributorListMultipleItem> itemList = new ArrayList<>();
        List<DistributorRequestModel.DistributorListModel> distributorListModelList = distributorRequestModel.data;
        for (int i = 0; i < distributorListModelList.size(); i++) {
            DistributorRequestModel.DistributorListModel distributorListModel = distributorListModelList.get(i);
            DistributorListMultipleItem groupItem = new DistributorListMultipleItem();
            groupItem.setViewType(DistributorListMultipleItem.ViewType.GROUP);
            groupItem.setData(distributorListModel.k);
            itemList.add(groupItem);
            List<DistributorModel> distributorModelList = distributorListModel.v;
            for (int n = 0; n < distributorModelList.size(); n++) {
                DistributorModel distributorModel = distributorModelList.get(n);
                DistributorListMultipleItem childItem = new DistributorListMultipleItem();
                childItem.setViewType(DistributorListMultipleItem.ViewType.DISTRIBUTOR);
                childItem.setData(distributorModel);
                itemList.add(childItem);
            }
        }
        return itemList;

    }
}
