/*
 * Shows a report for one salesperson or one distributor: a header with sale and return totals, and
 * below it a paged, expandable list of either sale orders or after-sale returns, chosen by a radio
 * group. onCreate reads the report request and the mode from the Intent and fetches the totals. It
 * then builds the list and header, derives both list request models from the report request, and
 * loads the first page of orders. Both lists share one adapter, each callback drops results once
 * the other tab is selected, and a failed later page steps its page index back.
 */
package com.tortarel.mobile.stalls.modules.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.ChildItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SaleFlowModel;
import com.tortarel.mobile.stalls.modules.order.OrderDetailActivity;
import com.tortarel.mobile.stalls.modules.order.model.ItemSkuModel;
import com.tortarel.mobile.stalls.modules.order.model.ReturnListItemModel;
import com.tortarel.mobile.stalls.modules.order.model.ReturnOrderListRequestModel;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailActivity extends BaseActivity {



    /**
     * GetOrderList paging and filters, built from saleReportRequestModel in initSaleRequestModel.
     * Load-more increments PageIndex, and selecting the sale tab resets it to 1.
     */
    private OrderListRequestModel requestModel;
    /**
     * Shared by both tabs; it holds GroupItem and ChildItem entries for whichever list was loaded
     * last.
     */
    private ReportDetialAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    /**
     * Report filters from the Intent. onCreate adds the creator or distributor id to it, and both
     * list request models copy dates and filters from it, so it must be set before they are built.
     */
    private SaleReportRequestModel saleReportRequestModel;
    /**
     * SearchAfterSale paging and filters, built in initRetrunRequestModel.
     */
    private ReturnOrderListRequestModel returnModel;
    /**
     * True means salesperson mode, filtered by creator; false means distributor mode, filtered by
     * drp_co_id. Only the matching pair of extras is read.
     */
    private boolean isSellType = false;
    private String creator;
    private String creator_name;
    private String drp_co_id;
    private String drp_co_name;

    private TextView saleAmountText;
    private TextView returnAmountText;
    private TextView goodsSaleCountText;
    private TextView orderSaleCountText;
    private TextView goodsReturnCountText;
    private TextView orderReturnCountText;
    /**
     * The checked button decides which list load-more and item clicks act on, and which late
     * responses are dropped.
     */
    private RadioGroup mRadioGroup;
    /**
     * Inflated in initRecycleView; initHeaderView finds the totals views and radio group inside
     * it.
     */
    private View headerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // The caller must supply a SaleReportRequestModel under "requestModel", because the
        // branches below write into it without a null check.
        saleReportRequestModel = (SaleReportRequestModel) getIntent().getSerializableExtra("requestModel");
        isSellType = getIntent().getBooleanExtra("sellType",false);

        // Salesperson mode tags the request with creator and name and asks SalesmanReport for
        // totals; distributor mode tags it with drp_co_id and asks SaleReport. fillData needs the
        // header views created further down, so these callbacks must run after onCreate returns.
        if(isSellType){
            creator  = getIntent().getStringExtra("creator");
            creator_name  = getIntent().getStringExtra("creator_name");
            saleReportRequestModel.creator = creator;
            saleReportRequestModel.creator_name = creator_name;
            getSalesmanReport();
            initTitleLayout(creator_name);
        }else{
            drp_co_id  = getIntent().getStringExtra("drp_co_id");
            drp_co_name  = getIntent().getStringExtra("drp_co_name");
            saleReportRequestModel.drp_co_id = drp_co_id;
            getSaleFlow(JSONObject.toJSONString(saleReportRequestModel));
            initTitleLayout(drp_co_name);
        }


            // The order matters: initHeaderView needs headerView from initRecycleView, both
            // request builders read the fields set above, and getOrderList needs requestModel and
            // mRadioGroup.
            initRecycleView();
            initHeaderView();
            initSaleRequestModel();
            initRetrunRequestModel();
            getOrderList();

    }

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //创建适配器
        mAdapter = new ReportDetialAdapter(ReportDetailActivity.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReportDetailActivity.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);


        mAdapter.bindToRecyclerView(mRecyclerView);
        // Keeps the header, with its totals and tabs, visible while the empty view shows, so the
        // user can still switch tabs when a list is empty.
        mAdapter.setHeaderAndEmpty(true);
        // Inflated without a parent, so full-width layout params are set by hand on the next line.
        headerView = getLayoutInflater().inflate(R.layout.layout_report_detial_top,null); 
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headerView);
        mAdapter.setEmptyView(R.layout.layout_empty);

        //加载更多逻辑
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Loads the next page of the list the selected tab shows, by incrementing
                // PageIndex or page_index. For example, after page 1 the sale tab asks for page 2,
                // rows 21 to 40. The callbacks undo the increment if the request fails.
                if(mRadioGroup.getCheckedRadioButtonId() == R.id.btn_sale){
                    requestModel.PageIndex ++;
                    getOrderList();
                }else{
                    returnModel.page_index ++;
                    getReturnOrderList();
                }

            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tapped row is a GroupItem or one of its ChildItems; for a child, the parent
                // position leads to the owning group, so both open the same order.
                MultiItemEntity item =(MultiItemEntity) mAdapter.getItem(position);
                GroupItem groupItem;
                if(item instanceof GroupItem){
                    groupItem = (GroupItem) item;
                }else{
                    int parentPosition = mAdapter.getParentPosition(item);
                    groupItem = (GroupItem) mAdapter.getItem(parentPosition);
                }
                // Both lists store a ReturnListItemModel in each group. The sale tab passes its
                // o_id, and the return tab passes its as_id together with isReturn=true.
                ReturnListItemModel data = (ReturnListItemModel) groupItem.getData();
                Intent intent = new Intent(ReportDetailActivity.this,OrderDetailActivity.class);
                if(mRadioGroup.getCheckedRadioButtonId() == R.id.btn_sale){
                    if(groupItem != null)
                    intent.putExtra("id",data.o_id);
                }else{
                    if(groupItem != null) {
                        intent.putExtra("id", data.as_id);
                        intent.putExtra("isReturn", true);
                    }
                }
                startMActivity(intent);

            }
        });

    }

    private void initHeaderView() {

        saleAmountText = (TextView) headerView.findViewById(R.id.tv_amount_sale);
        returnAmountText= (TextView) headerView.findViewById(R.id.tv_amount_return);
        goodsSaleCountText = (TextView) headerView.findViewById(R.id.tv_count_goods_sale);
        orderSaleCountText= (TextView) headerView.findViewById(R.id.tv_count_order_sale);
        goodsReturnCountText= (TextView) headerView.findViewById(R.id.tv_count_goods_return);
        orderReturnCountText= (TextView) headerView.findViewById(R.id.tv_count_order_return);
        mRadioGroup = (RadioGroup) headerView.findViewById(R.id.group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs sets that tab's page to 1 and reloads it, and page 1 makes the
                // callback replace the adapter data instead of appending to it.
                if(checkedId == R.id.btn_sale){
                    requestModel.PageIndex = 1;
                    getOrderList();
                }else  if(checkedId == R.id.btn_return){
                    returnModel.page_index = 1;
                    getReturnOrderList();
                }
            }
        });
    }

    /**
     * Fills the header totals from one model. An empty field shows "0", amounts go through
     * CurrencyUtil, and the refund amount gets a "- " prefix, so refund_amount "35" shows "- "
     * plus the formatted 35.
     */
    private void fillData(SaleFlowModel flowModel) {
        saleAmountText.setText(StringUtil.isEmpty(flowModel.sale_amount) ?"0": CurrencyUtil.getCurrencyFormat(flowModel.sale_amount));
        returnAmountText.setText(StringUtil.isEmpty(flowModel.refund_amount) ?"0": "- "+CurrencyUtil.getCurrencyFormat(flowModel.refund_amount));
        goodsSaleCountText.setText(StringUtil.isEmpty(flowModel.sale_qty)?"0": flowModel.sale_qty);
        orderSaleCountText.setText(StringUtil.isEmpty(flowModel.sale_num)?"0": flowModel.sale_num);
        goodsReturnCountText.setText(StringUtil.isEmpty(flowModel.refund_qty)? "0":flowModel.refund_qty);
        orderReturnCountText.setText(StringUtil.isEmpty(flowModel.refund_num)? "0":flowModel.refund_num);


    }

    /**
     * Posts the serialized report request to SaleReport. An empty datas string or an empty parsed
     * list leaves the header unchanged, and a failure shows an error dialog.
     */
    private void getSaleFlow(String request) {

        List<Object> params = new ArrayList<>();

        params.add(request);

        // 数据请求
        JustRequestUtil.post(this, URL, "SaleReport", params, new RequestCallBack<JSONObject> () {
            @Override
            public void onSuccess(JSONObject object) {
                String datas = object.getString("datas");
                if(StringUtil.isEmpty(datas)){
                    return;
                }
                // datas holds a JSON array of SaleFlowModel rows, and only the first row fills the
                // header.
                ArrayList<SaleFlowModel> orderList = (ArrayList<SaleFlowModel>) JSONObject.parseArray(datas, SaleFlowModel.class);

                if(orderList != null && !orderList.isEmpty()){
                    fillData(orderList.get(0));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ReportDetailActivity.this, msg, 3);
            }
        });
    }

    /**
     * Starts from OrderListRequestModel.getDefault2() and copies the dates, status and shop_ids. A
     * non-empty creator filters by creator; otherwise DrpCoId is used. getOrderList compares
     * results against the page size of 20 to decide whether more pages exist.
     */
    private void initSaleRequestModel() {
        requestModel  = OrderListRequestModel.getDefault2();
        if(!StringUtil.isEmpty(creator)){
            requestModel.creator = creator;
        }else{
            requestModel.DrpCoId = drp_co_id;
        }
        requestModel.Date_begin = saleReportRequestModel.begin_date;
        requestModel.Date_end = saleReportRequestModel.end_date;
        requestModel.PageSize = 20;
        requestModel.PageIndex = 1;
        requestModel.Status = saleReportRequestModel.status;
        requestModel.ShopId = saleReportRequestModel.shop_ids;
    }
    private void getOrderList() {

        List<Object> params = new ArrayList<>();

        params.add(JSONObject.toJSONString(requestModel));

        // 数据请求
        JustRequestUtil.post(this, ORDER_URL, "GetOrderList", params, new RequestCallBack<ArrayList<String>> () {
            @Override
            public void onSuccess(ArrayList<String> jsonModels) {
                // A response that arrives after the return tab was selected is dropped, so it
                // cannot overwrite the return list in the shared adapter.
                if(mRadioGroup.getCheckedRadioButtonId() == R.id.btn_return){
                    return;
                }
                // Only load-more pages change the load-more state. A full page of 20 allows
                // another load, and a shorter page ends loading; for example, page 3 with 7 rows
                // calls loadMoreEnd.
                if(requestModel.PageIndex > 1) {
                    if(jsonModels.size()  == requestModel.PageSize){
                        mAdapter.loadMoreComplete();
                    }else{
                        mAdapter.loadMoreEnd();
                    }
                }
                // Each order becomes a GroupItem with one ChildItem per SKU, and each child
                // records its parent. itemModel.items must not be null, because it is iterated
                // directly.
                List<MultiItemEntity> entities  = new ArrayList<>();
                for(String json : jsonModels) {
                    ReturnListItemModel itemModel = JSONObject.parseObject(json, ReturnListItemModel.class);
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(itemModel);
                    entities.add(groupItem);
                    for (ItemSkuModel itemSkuModel : itemModel.items){
                        ChildItem childItem = new ChildItem();
                        childItem.setParent(groupItem);
                        childItem.setData(itemSkuModel);
                        groupItem.addSubItem(childItem);
                    }
                }
                // Page 1 replaces the adapter data; later pages are appended.
                if(requestModel.PageIndex == 1){
                    mAdapter.setNewData(entities);
                }else{
                    mAdapter.addData(entities);
                }


            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(ReportDetailActivity.this, msg,null);
                // A failed load-more page marks the load as failed and steps PageIndex back, so
                // the next attempt asks for the same page again. For example, a failed page 2
                // resets PageIndex to 1, and the retry asks for 2.
                if(requestModel.PageIndex > 1){
                    mAdapter.loadMoreFail();
                    requestModel.PageIndex --;
                }
            }
        });
    }


    /**
     * Builds the SearchAfterSale request: page 1 of 20 rows, dates from the report, and either
     * creator or drp_id, following the same rule as initSaleRequestModel.
     */
    private void initRetrunRequestModel() {
        returnModel = new ReturnOrderListRequestModel();
        returnModel.page_index = 1;
        returnModel.page_size = 20;

        ArrayList<String> aftersale_status = saleReportRequestModel.aftersale_status;
        returnModel.status = "";
        // Joins the statuses with commas and then strips the trailing comma, so ["A","B"] gives
        // "A,B" and an empty list leaves "". aftersale_status must not be null.
        for (String sta : aftersale_status) {
            returnModel.status = returnModel.status +sta+",";
        }
        if(returnModel.status.endsWith(",")){
            returnModel.status = returnModel.status.substring(0,returnModel.status.length()-1);
        }
        // These filters are sent as empty strings rather than left null.
        returnModel.as_id = "";
        returnModel.o_id = "";
        returnModel.receiver_name = "";
        returnModel.shop_id = "";
        returnModel.begin_date = saleReportRequestModel.begin_date;
        returnModel.end_date = saleReportRequestModel.end_date;
        if(!StringUtil.isEmpty(creator)){
            returnModel.creator = creator;
        }else{
            returnModel.drp_id = drp_co_id;
        }
    }
    /**
     * Posts returnModel to SearchAfterSale and builds the same group and child entries as
     * getOrderList.
     */
    private void getReturnOrderList() {

        List<Object> params = new ArrayList<>();

        params.add(JSONObject.toJSONString(returnModel));

        // 数据请求
        JustRequestUtil.post(this, URL, "SearchAfterSale", params, new RequestCallBack<ArrayList<String>> () {
            @Override
            public void onSuccess(ArrayList<String> jsonModels) {
                // This mirrors getOrderList: a late after-sale response is dropped once the sale
                // tab is selected.
                if(mRadioGroup.getCheckedRadioButtonId() == R.id.btn_sale){
                    return;
                }
                // The same paging rule as for orders, checked against page_size 20.
                if(returnModel.page_index > 1) {
                    if(jsonModels.size()  == returnModel.page_size){
                        mAdapter.loadMoreComplete();
                    }else{
                        mAdapter.loadMoreEnd();
                    }
                }
                List<MultiItemEntity> entities  = new ArrayList<>();
                for(String json : jsonModels) {
                    ReturnListItemModel itemModel = JSONObject.parseObject(json, ReturnListItemModel.class);
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(itemModel);
                    entities.add(groupItem);
                    // items must not be null here either.
                    for (ItemSkuModel itemSkuModel : itemModel.items){
                        ChildItem childItem = new ChildItem();
                        childItem.setParent(groupItem);
                        childItem.setData(itemSkuModel);
                        groupItem.addSubItem(childItem);
                    }
                }

                if(returnModel.page_index == 1){
                    mAdapter.setNewData(entities);
                }else{
                    mAdapter.addData(entities);
                    // After a later page is appended, a full notifyDataSetChanged is posted to run
                    // 100 ms later, which rebinds every row.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    },100);

                }


            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(ReportDetailActivity.this, msg,null);
                // Steps page_index back after a failed load-more, so the next attempt fetches that
                // page again.
                if(returnModel.page_index > 1){
                    mAdapter.loadMoreFail();
                    returnModel.page_index --;
                }
            }
        });
    }
    /**
     * Sends the report request, which onCreate already tagged with creator, to SalesmanReport, and
     * the response arrives parsed as a SaleReportModel.
     */
    private void getSalesmanReport() {
        List<Object> params = new ArrayList<>();

        params.add(JSONObject.toJSONString(saleReportRequestModel));

        // 数据请求
        JustRequestUtil.post(this, URL, "SalesmanReport", params, new RequestCallBack<SaleReportModel> () {
            @Override
            public void onSuccess(SaleReportModel data) {
                // Only the first entry of datas fills the header, and a failure shows an error to
                // the user.
                if(data.datas != null && !data.datas.isEmpty()){
                    fillData(data.datas.get(0));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ReportDetailActivity.this, msg, 3);
            }
        });
    }
}
