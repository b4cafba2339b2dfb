/*
 * Shows a paged, pull-to-refresh list of after-sale return orders, each as a group row with its
 * SKU rows as children, and lets the user check orders and send them to a Bluetooth print service.
 * onCreateView builds the views, seeds one shared requestModel and fetches the first page.
 * Refresh, load-more and the filter screen's result all change that same requestModel and call
 * getReturnOrderList again, so page_index decides whether results replace or extend the adapter's
 * data. The print toolbar button switches the adapter into selection mode, and the bottom bar then
 * either leaves it or, after confirmation, posts the comma-joined ids from getIds to get print
 * code. The filter and print buttons belong to the host activity and are shown only while this
 * fragment is visible to the user.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.BaseFragment;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.ChildItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem;
import com.tortarel.mobile.stalls.modules.order.adapter.ExpandOrdersAdapter;
import com.tortarel.mobile.stalls.modules.order.model.ItemSkuModel;
import com.tortarel.mobile.stalls.modules.order.model.ReturnListItemModel;
import com.tortarel.mobile.stalls.modules.order.model.ReturnOrderListRequestModel;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrdersFragment extends BaseFragment implements
        BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private ExpandOrdersAdapter mAdapter;
    /**
     * Single query state shared by refresh, paging and filtering; page_index is raised before a
     * load-more request and lowered again if that request fails.
     */
    private ReturnOrderListRequestModel requestModel;
    /**
     * Looked up in the host activity's layout rather than this fragment's view, so it stays null
     * until initView runs; setUserVisibleHint relies on that null check.
     */
    ImageView fliteBtn;
    ImageView printBtn;
    private TextView cancelBtn;
    private TextView deleteBtn;
    private CheckBox allCheckBox;
    private RelativeLayout bottomLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // initView must run before the first fetch because the success callback writes to
        // allCheckBox and the adapter.
        initView(view);
        initRequestModel();
        getReturnOrderList();
        return view;
    }

    private void initView(View v){
        mSwipeLayout = v.findViewById(R.id.swipeLayout);
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ExpandOrdersAdapter(getActivity());
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnItemClickListener(this);
        mAdapter.openLoadAnimation();
        mSwipeLayout.setOnRefreshListener(this);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        cancelBtn=v.findViewById(R.id.btn_cal);
        deleteBtn=v.findViewById(R.id.btn_delete);
        bottomLayout=v.findViewById(R.id.layout_bottom);
        allCheckBox=v.findViewById(R.id.check_all);
        // Sets isDeleteChecked on every group row's model to the box's new state and relabels the
        // box with the count; child SKU rows fail the instanceof test and are skipped. With 3
        // orders loaded, checking it shows a count of 3 and unchecking shows 0.
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mAdapter!=null){
                    List<MultiItemEntity> list=mAdapter.getData();
                    int qty=0;
                    for(MultiItemEntity item:list){
                        if(item instanceof GroupItem){
                            ReturnListItemModel item1=(ReturnListItemModel)item.getData();
                            item1.isDeleteChecked=isChecked;
                            if(item1.isDeleteChecked){
                                qty=qty+1;
                            }
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                    allCheckBox.setText("全选("+qty+")");
                }
            }
        });

        // Recounts checked group rows over the full data on every single-row change instead of
        // tracking a delta, so the label stays correct after pages are added or replaced.
        mAdapter.setOnCheckQtyChangeListener(new ExpandOrdersAdapter.OnCheckQtyChangeListener() {
            @Override
            public void onCheckQtyChange() {
                List<MultiItemEntity> list=mAdapter.getData();
                int qty=0;
                for(MultiItemEntity item:list){
                    if(item instanceof GroupItem){
                        ReturnListItemModel item1=(ReturnListItemModel)item.getData();
                        if(item1.isDeleteChecked){
                            qty=qty+1;
                        }
                    }

                }
                allCheckBox.setText("全选("+qty+")");
            }
        });

        fliteBtn=getActivity().findViewById(R.id.btn_filte_return);
        fliteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ReturnOrderSearchFiltrateActivity.class);
                intent.putExtra("OrderListRequestModel",requestModel);
                // onActivityResult does not test the request code, so results from this request
                // (10) and from the detail screen (100) go through the same path.
                startActivityForResult(intent,10);
                getActivity().overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
            }
        });

        printBtn=getActivity().findViewById(R.id.btn_print);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters selection mode: shows the bottom bar, puts the adapter in edit state and
                // resets the label to have no count.
                bottomLayout.setVisibility(View.VISIBLE);
                mAdapter.setEditStatu(true);
                mAdapter.notifyDataSetChanged();
                allCheckBox.setText("全选");
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode; the isDeleteChecked flags on the models are not cleared
                // here.
                bottomLayout.setVisibility(View.GONE);
                mAdapter.setEditStatu(false);
                mAdapter.notifyDataSetChanged();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getIds returns an empty string when nothing is checked, which is what the
                // emptiness test catches; otherwise the Handler passed to the confirm dialog calls
                // PrintOrders with the captured ids when it gets a message.
                String ids=getIds();
                if(StringUtil.isEmpty(ids)){
                    showToast("请至少选择一个订单");
                }else{
                    DialogJst.sendConfrimMessage(getActivity(), "确认打印？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            PrintOrders(ids);
                        }
                    }, null);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the intent is non-null and its "model" extra is non-null; the
        // returned model replaces the current one whole, including page_index, so the filter
        // screen decides which page is fetched.
        if (data != null) {
            requestModel=(ReturnOrderListRequestModel) data.getSerializableExtra("model");
            if(requestModel!=null){
                getReturnOrderList();
            }

        }
    }

    private void initRequestModel(){
        // Defaults to page 1 with 20 rows and status "confirmed"; fastjson omits null fields by
        // default, so the empty strings make every filter key present in the request JSON.
        requestModel = new ReturnOrderListRequestModel();
        requestModel.page_index = 1;
        requestModel.page_size = 20;
        requestModel.status="confirmed";
        requestModel.as_id="";
        requestModel.o_id="";
        requestModel.receiver_name="";
        requestModel.shop_id="";
        requestModel.begin_date="";
        requestModel.end_date="";
    }

    private void getReturnOrderList(){
        List<Object> list=new ArrayList<>();
        // The whole request model travels as one JSON string, the only argument of
        // SearchAfterSale; the response is a list of JSON strings, one per order.
        list.add(JSONObject.toJSONString(requestModel));
        JustRequestUtil.post(getActivity(), BaseActivity.URL, "SearchAfterSale", list, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> strings) {
                allCheckBox.setText("全选");
                // Called before the emptiness check so an empty page still stops the spinner,
                // clears page 1 or ends paging.
                handleSwipeLayout(requestModel,strings.size());
                if (!strings.isEmpty()) {
                    List<MultiItemEntity> dataList=new ArrayList<>();
                    for(String result:strings){
                        // Each order becomes a GroupItem whose ChildItem sub-items wrap its SKUs;
                        // only groups go into dataList, and expandAll then inserts the children
                        // below their groups.
                        ReturnListItemModel itemModel=JSONObject.parseObject(result,ReturnListItemModel.class);
                        GroupItem groupItem=new GroupItem();
                        groupItem.setData(itemModel);
                        dataList.add(groupItem);
                        for(ItemSkuModel skuModel:itemModel.items){
                            ChildItem childItem=new ChildItem();
                            childItem.setData(skuModel);
                            groupItem.addSubItem(childItem);
                        }
                    }

                    // Page 1 replaces the list and later pages append; after two load-mores
                    // page_index is 3 and the rows are added to the end.
                    if(requestModel.page_index==1){
                        mAdapter.setNewData(dataList);
                    }else{
                        mAdapter.addData(dataList);
                    }

                    mAdapter.expandAll();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // For pages beyond 1 the increment is undone so the next load-more asks for the
                // same page again: a failure on page 3 sets page_index back to 2 and the retry
                // requests 3.
                DialogJst.sendShowMessage(getActivity(), msg, null);
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                if (requestModel.page_index > 1) {
                    requestModel.page_index--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * For page 1 it stops the refresh spinner and empties the list when nothing came back. For
     * later pages, a short page ends paging: with page_size 20, 12 rows call loadMoreEnd, while
     * exactly 20 call loadMoreComplete, so one more request follows and ends paging when it
     * returns 0 rows.
     */
    private void handleSwipeLayout(ReturnOrderListRequestModel model, int realDataSize) {
        if (model.page_index == 1) {
            if (mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(false);
            }
            if (realDataSize == 0) {
                mAdapter.getData().clear();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (realDataSize < model.page_size) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
            }
        }

    }

    @Override
    public void onRefresh() {
        // Refresh goes back to page 1 but keeps the current filter fields.
        requestModel.page_index=1;
        getReturnOrderList();
    }

    @Override
    public void onLoadMoreRequested() {
        requestModel.page_index++;
        getReturnOrderList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A click on a child SKU row is resolved to its parent group through getParentPosition, so
        // group and child rows open the same order detail by as_id.
        MultiItemEntity item=mAdapter.getItem(position);
        GroupItem item1=null;
        if(item instanceof GroupItem){
            item1=(GroupItem)item;
        }else{
            int parentPos=mAdapter.getParentPosition(item);
            item1=(GroupItem)mAdapter.getItem(parentPos);
        }
        if(item1!=null){
            ReturnListItemModel childItem=(ReturnListItemModel) item1.getData();
            Intent intent=new Intent(getActivity(), com.tortarel.mobile.stalls.modules.order.OrderDetailActivity.class);

            intent.putExtra("id", childItem.as_id);
            intent.putExtra("isReturn",true);

            // The result of this request (100) also reaches onActivityResult, which reloads only
            // if the returned intent carries a "model" extra.
            startActivityForResult(intent,100);
            getActivity().overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This callback can run before onCreateView, while the activity buttons are still null;
        // both are assigned together in initView, so checking fliteBtn covers printBtn.
        if(fliteBtn!=null){
            if(isVisibleToUser){
                fliteBtn.setVisibility(View.VISIBLE);
                printBtn.setVisibility(View.VISIBLE);
            }else{
                fliteBtn.setVisibility(View.GONE);
                printBtn.setVisibility(View.GONE);
            }
        }
    }

    public  void PrintOrders(String ids){
        List<Object> ls=new ArrayList<>();
        ls.add(ids);
        // Uses a fixed path instead of BaseActivity.URL; the response's printCode string goes to
        // the print service, then the cancel button's click handler runs to leave selection mode.
        JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx", "getPrintCodeReturns", ls, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject=JSONObject.parseObject(response);
                String printStr=jsonObject.getString("printCode");
                ServicesBlueThPrint.startPrint(getActivity(), printStr);
                cancelBtn.callOnClick();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendConfrimMessage(getActivity(), msg, null);
            }
        });
    }

    private String getIds(){
        // Joins the as_id of every checked group row with commas and then drops the trailing
        // comma, so checked ids 101 and 105 give "101,105"; an empty list or no checked rows give
        // an empty string.
        String ids="";
        List<MultiItemEntity> cache=mAdapter.getData();
        if(cache!=null&&!cache.isEmpty()){
            for(MultiItemEntity item:cache){
                if(item instanceof GroupItem){
                    ReturnListItemModel item1=(ReturnListItemModel)item.getData();
                    if(item1.isDeleteChecked){
                        ids=ids+item1.as_id+",";
                    }
                }
            }
            if(ids.endsWith(",")){
                ids=ids.substring(0,ids.length()-1);
            }
        }
        return ids;
    }
}
