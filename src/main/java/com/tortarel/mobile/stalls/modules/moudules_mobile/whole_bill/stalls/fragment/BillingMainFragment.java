/*
 * Shows a searchable list of distributors grouped under headers and returns the one the user picks
 * to the hosting activity. Each time the fragment resumes it posts GetDrpListWithFlag and keeps
 * the reply in mDistributorRequestModel. assembleAdapterData flattens that reply into header and
 * distributor rows for the adapter. Searching filters a copy of the kept model, so clearing the
 * search restores the full list without a new request. The adapter is created in onViewCreated,
 * before onResume calls loadData, which setAdapterData depends on.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseFragment;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.DistributorListAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorListMultipleItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorRequestModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingMainFragment extends BaseFragment  {
    private EditText searchEdit;
    View mViewContent;
    private RecyclerView mRecyclerView;
    private View view;

    private DistributorListAdapter mAdapter;
    private DistributorRequestModel mDistributorRequestModel;
    private TextView tvShortstop;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and reused if the view is created again, but initView still
        // runs each time, so listeners are simply set again on the same widgets.
        if (mViewContent == null)
            mViewContent = inflater.inflate(R.layout.fragment_bill_main_layout, container, false);
        initView(mViewContent);
        initEvent();
        return mViewContent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycleView();
    }

    private void loadData() {
        JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<DistributorRequestModel>() {
            @Override
            public void onSuccess(DistributorRequestModel distributorRequestModel) {
                mDistributorRequestModel = distributorRequestModel;
                setAdapterData(mDistributorRequestModel);
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        });
    }

    private void setAdapterData(DistributorRequestModel distributorRequestModel) {
        List<DistributorListMultipleItem> itemList = assembleAdapterData(distributorRequestModel);
        mAdapter.setDataList(itemList);
    }

    private void initView(View mViewContent) {
        mRecyclerView = (RecyclerView) mViewContent.findViewById(R.id.recyclerView);
        searchEdit = (EditText) mViewContent.findViewById(R.id.search_keywords_text);
        searchEdit.setHint("请输入分销商名");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, including those that do not trigger
                // a search.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH)
                    toSearch();
                return true;
            }
        });
    }

    /**
     * Matching uses a case-sensitive String.contains on each distributor name and keeps only
     * groups that have at least one match. For example, with groups A[Zhang, Li] and B[Wang] and
     * input "Li", the result is just A[Li], and group B is dropped along with its header.
     */
    private void toSearch() {
        // Nothing to search until the list has been loaded
        if (mDistributorRequestModel == null) {
            return;
        }
        String input = searchEdit.getText().toString();
        if (StringUtil.isEmpty(input)) {
            setAdapterData(mDistributorRequestModel);
        } else {
            // Matches go into a fresh model so the loaded data stays whole, and a later empty
            // search can show it again.
            DistributorRequestModel temp = new DistributorRequestModel();
            for (DistributorRequestModel.DistributorListModel i : mDistributorRequestModel.data) {
                List<DistributorModel> ls = new ArrayList<>();
                for (DistributorModel j : i.v) {
                    if (j.name.contains(input))
                        ls.add(j);
                }
                if (ls.size() > 0) {
                    DistributorRequestModel.DistributorListModel item = new DistributorRequestModel.DistributorListModel();
                    item.k = i.k;
                    item.v.addAll(ls);
                    temp.data.add(item);//将数据放到临时变量中
                }
            }
            setAdapterData(temp);
        }
    }

    private void initRecycleView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DistributorListAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Group header rows are ignored. Only distributor rows return a result.
                if (adapter.getItemViewType(position) == DistributorListMultipleItem.ViewType.DISTRIBUTOR.ordinal()) {
                    DistributorModel distributorModel = (DistributorModel) ((DistributorListMultipleItem) mAdapter.getItem(position)).getData();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The choice is packed as a JSON string with "text" (the name) and "value"
                        // (the id), under the bundle key "value", with "method" set to "drp". The
                        // caller receives it with result code 100.
                        jsonObject.put("text",distributorModel.name);
                        jsonObject.put("value",distributorModel.id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bundle.putString("method","drp");
                    String value = jsonObject.toString();
                    bundle.putString("value", value);
                    intent.putExtras(bundle);
                    getActivity().setResult(100, intent);
                    getActivity().finish();
                }
            }
        });
    }

    private void initEvent() {
    }

    /**
     * Flattens the grouped model into one list, placing each group header just before its
     * distributors. For example, groups A[x, y] and B[z] become the rows A, x, y, B, z. A group
     * with no distributors still gets its header row.
     */
    public List<DistributorListMultipleItem> assembleAdapterData(DistributorRequestModel distributorRequestModel) {
        List<DistributorListMultipleItem> itemList = new ArrayList<>();
        List<DistributorRequestModel.DistributorListModel> distributorListModelList = distributorRequestModel.data;
        for (int i = 0; i < distributorListModelList.size(); i++) {
            DistributorRequestModel.DistributorListModel distributorListModel = distributorListModelList.get(i);
            DistributorListMultipleItem groupItem = new DistributorListMultipleItem();
            groupItem.setViewType(DistributorListMultipleItem.ViewType.GROUP);
            groupItem.setData(distributorListModel.k);
            itemList.add(groupItem);//添加到adapter数据集合中
            List<DistributorModel> distributorModelList = distributorListModel.v;
            for (int j = 0; j < distributorModelList.size(); j++) {
                DistributorModel distributorModel = distributorModelList.get(j);
                DistributorListMultipleItem childItem = new DistributorListMultipleItem();
                childItem.setViewType(DistributorListMultipleItem.ViewType.DISTRIBUTOR);
                childItem.setData(distributorModel);
                itemList.add(childItem);//添加到adapter数据集合中
            }
        }
        return itemList;
    }


    @Override
    public void onResume() {
        super.onResume();
        searchEdit.setVisibility(View.VISIBLE);
        // Reloads on every resume, so the list is refreshed after returning from another screen.
        // Any search filter then being shown is replaced by the full list when the reply arrives.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The search box is hidden while paused and shown again in onResume.
        searchEdit.setVisibility(View.GONE);
    }
}
