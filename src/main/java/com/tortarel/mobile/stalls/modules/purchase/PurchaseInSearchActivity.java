/*
 * Filter screen for the purchase-in list. It takes a PurchaseSearchModel from the "searchModel"
 * extra, shows its start and end dates, and lets the user pick new ones with a shared
 * TimeSelector. Confirming copies the two date fields into the model and returns it with
 * RESULT_OK. Reset clears the model and fields but stays open, so nothing is returned until
 * confirm. Status, seller and order number pass through unchanged unless reset drops them.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseSearchModel;

/**
 * 商品采购的筛选activity
 *
 */
public class PurchaseInSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView startDateText;//开始日期（点击弹出日期对话框）
    private TextView endDateText;//结束日期

    private PurchaseSearchModel searchModel;
    /**
     * Set before the picker opens; the picker's callback reads it at selection time to decide
     * which field receives the date.
     */
    private boolean isStartDateClick; //当前选择的是否为开始日期
    private TimeSelector timeSelector;
    /**
     * The date the picker opens on: today at start, then the last non-empty field text, and empty
     * after a reset.
     */
    private String cacheDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        ActivityManagerTool.getActivityManager().add(this);
        initCompose();
        initListener();
        bindData();
    }

    private void initCompose() {
        // Absent when the caller sent no model, in which case an empty one is used.
        searchModel = (PurchaseSearchModel)getIntent().getSerializableExtra("searchModel");
        if( searchModel == null){
            searchModel = new PurchaseSearchModel();
        }
        initTitleLayout(getString(R.string.shaixuan));
        findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        startDateText = (TextView) findViewById(R.id.tv_date_start);
        endDateText = (TextView) findViewById(R.id.tv_date_end);
        cacheDate = DateUtil.getNowTime("yyyy-MM-dd");


        TextView dateTitleText = (TextView) findViewById(R.id.tv_titie_date);
        dateTitleText.setText(getString(R.string.anxiadanshijianshaixuan));
        // Hides the sections of the shared order-search layout that this filter does not use.
        findViewById(R.id.layout_shop).setVisibility(View.GONE);
        findViewById(R.id.layout).setVisibility(View.GONE);

    }

    private void bindData() {

        if(searchModel != null){
            startDateText.setText(searchModel.po_date_start);
            endDateText.setText(searchModel.po_date_end);
        }else{
            searchModel = new PurchaseSearchModel();
        }

    }

    private void initListener() {
        findViewById(R.id.iv_shop_select).setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        findViewById(R.id.ordersearch_reset).setOnClickListener(this);
        findViewById(R.id.ordersearch_sure).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_start:
                isStartDateClick = true;
                showTimeSelector();
                break;
            case R.id.tv_date_end:
                isStartDateClick = false;
                showTimeSelector();
                break;

            case R.id.ordersearch_reset:
                doReset();
                break;
            case R.id.ordersearch_sure:
                doCommit();
                break;
            default:
                break;
        }
    }


    private void doCommit() {
        // Empty date fields become empty strings in the model, so a cleared date replaces any
        // earlier value.
        searchModel.po_date_start = startDateText.getText().toString();
        searchModel.po_date_end = endDateText.getText().toString();


        Intent intent = new Intent();
        intent.putExtra("searchModel", searchModel);
        // The caller reads the "searchModel" extra from this result, so the key must stay the same
        // on both sides.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void doReset() {
        // A new model also drops status, seller and order number, not only the dates.
        searchModel=new PurchaseSearchModel();
        startDateText.setText("");
        endDateText.setText("");
        cacheDate = "";
    }

    private void showTimeSelector() {
        // Created once and reused; its one callback serves both date fields through
        // isStartDateClick.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick)
                        startDateText.setText(time);
                    else endDateText.setText(time);
                }
            }, "");
        }
        timeSelector.setIsLoop(false);
        if (isStartDateClick) {
            timeSelector.setTitle("选择订单开始时间");
            // The picker opens at the chosen field's current date when it has one; otherwise it
            // keeps cacheDate, which may hold today's date or a date taken from the other field.
            if (!startDateText.getText().toString().equals(""))
                cacheDate = startDateText.getText().toString();
        } else {
            timeSelector.setTitle("选择订单结束时间");
            if (!endDateText.getText().toString().equals(""))
                cacheDate = endDateText.getText().toString();
        }

        timeSelector.show(cacheDate);
    }


}
