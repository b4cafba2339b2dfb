/*
 * Shows a filter form for the order list and returns the user's choices as a new
 * OrderListRequestModel. onCreate reads the incoming model, or a default one, and copies it into
 * the status checkboxes, date fields, search box, order-source radio group and distributor chip.
 * The fields orderListRequestModel, orderSource and distributorModel hold the form state between
 * the listeners. Confirm rebuilds a model from the widgets and finishes with it as the "model"
 * extra under RESULT_OK. Distributors are fetched from the server on first use, cached in
 * drpModelList and picked in JstSearchListNewActivity under request code 11.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.BillingManager;
import com.tortarel.mobile.stalls.modules.distributor.DatePickerWindow;
import com.tortarel.mobile.stalls.modules.distributor.PickerWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.JstSearchListNewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @name: 订单搜索：筛选页面类
 */
public class OrderSearchFiltrateActivity extends BaseActivity {

    private RadioGroup radioGroupOrderSource;
    private CheckBox tvDistributor;
    private TextView tvReset, tvConfirm, tvDateStart, tvDateEnd;
    /**
     * Holds "开单" when the stall radio button is checked and "" otherwise; it is copied into
     * OrderFrom on confirm.
     */
    private String orderSource;
    private DatePickerWindow datePicker;
    private PickerWindow pickerWindow;
    private OrderListRequestModel orderListRequestModel;
    /**
     * Set from the incoming model or a picker result, and cleared by reset; it is sent on confirm
     * only while tvDistributor is checked.
     */
    private DistributorModel distributorModel; // 分销商
    private List<DistributorModel> mDistributorModelList = new ArrayList<>();
    private EditText edSearch;
    /**
     * Ten status checkboxes; each box's tag is the status string it stands for, and initStatuBox
     * and getStatusArray both rely on that.
     */
    private CheckBox statuBoxArray[] = new CheckBox[10];
    private String orderType;
    /**
     * Distributor entries cached after the first successful getDrpList, so later taps open the
     * picker without a new request.
     */
    private ArrayList<DrpModel> drpModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four calls below must keep this order: initViewData reads the model set by
        // getBundleData, and the views must exist before initEvent attaches listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search_filtrate_layout);
        // 获取上页参数
        getBundleData();
        //初始化控件
        initView();
        // 监听事件
        initEvent();
        // 填充数据
        initViewData();
    }

    // 获取上页参数
    private void getBundleData() {
        // The caller passes its current filter under the "OrderListRequestModel" key; a missing
        // extra falls back to the default filter.
        orderListRequestModel = (OrderListRequestModel) getIntent().getSerializableExtra("OrderListRequestModel");
        if (orderListRequestModel == null) {
            orderListRequestModel = OrderListRequestModel.getDefault();
        }
    }

    //初始化控件
    private void initView() {
        initTitleLayout(getString(R.string.shaixuan));
        tvDateStart = findViewById(R.id.tv_date_start);
        tvDateEnd = findViewById(R.id.tv_date_end);
        tvDateStart.setBackgroundResource(R.drawable.selector_bg);
        tvDateEnd.setBackgroundResource(R.drawable.selector_bg);
        radioGroupOrderSource = findViewById(R.id.radioGroup_orderSource);
        tvReset = findViewById(R.id.tv_reset);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvDistributor = findViewById(R.id.tv_distributor);
        edSearch = findViewById(R.id.ed_dis_num);
        statuBoxArray[0] = (CheckBox) findViewById(R.id.box_0);
        statuBoxArray[1] = (CheckBox) findViewById(R.id.box_1);
        statuBoxArray[2] = (CheckBox) findViewById(R.id.box_2);
        statuBoxArray[3] = (CheckBox) findViewById(R.id.box_3);
        statuBoxArray[4] = (CheckBox) findViewById(R.id.box_4);
        statuBoxArray[5] = (CheckBox) findViewById(R.id.box_5);
        statuBoxArray[6] = (CheckBox) findViewById(R.id.box_6);
        statuBoxArray[7] = (CheckBox) findViewById(R.id.box_7);
        statuBoxArray[8] = (CheckBox) findViewById(R.id.box_8);
        statuBoxArray[9] = (CheckBox) findViewById(R.id.box_9);
    }

    //初始化控件数据
    private void initStatuBox() {
        // 给checkBox赋值
        if (orderListRequestModel!= null && orderListRequestModel.Status != null){
            // Each box is first unchecked and then checked only if the model's Status list
            // contains its tag. For example, Status ["A"] checks only the box tagged "A".
            for (int i = 0; i < statuBoxArray.length; i++) {
                String statu = (String) statuBoxArray[i].getTag();
                statuBoxArray[i].setChecked(false);
                if (orderListRequestModel.Status.contains(statu)){
                    statuBoxArray[i].setChecked(true);
                }
            }
        }
    }

    // 填充数据
    private void initViewData() {

        initStatuBox();

        // Every widget is cleared first so that reset can reuse this method without keeping values
        // from the previous filter.
        tvDateStart.setText("");
        tvDateEnd.setText("");
        tvDateStart.setSelected(false);
        tvDateEnd.setSelected(false);
        tvDistributor.setText("");
        edSearch.setText("");
        if (orderListRequestModel.SendSearch != ""){
            edSearch.setText(orderListRequestModel.SendSearch);
        }

        // "2000-01-01" is the value fillOrderListRequestModel stores for an empty start date, so
        // it is shown as an empty field and the round trip stays blank.
        if (orderListRequestModel.Date_begin != null && !orderListRequestModel.Date_begin.equals("") && !orderListRequestModel.Date_begin.equals("2000-01-01")) {
            tvDateStart.setSelected(true);
            tvDateStart.setText(orderListRequestModel.Date_begin);
        }
        if (orderListRequestModel.Date_end != null && !orderListRequestModel.Date_end.equals("")) {
            tvDateEnd.setSelected(true);
            tvDateEnd.setText(orderListRequestModel.Date_end);
        }

        // Only "开单" selects the stall button; any other value selects the other button. Because
        // initEvent has already run, check() also fires the listener, which sets orderSource to
        // the same value.
        switch (orderListRequestModel.OrderFrom) {
            case "开单":
                radioGroupOrderSource.check(R.id.radio_stall);
                orderSource = "开单";
                break;
            default:
                radioGroupOrderSource.check(R.id.radio_qtl);
                orderSource = "";
                break;
        }

        // The distributor chip is visible only when the model carries a DrpCoId, and its id and
        // name are rebuilt from the model.
        tvDistributor.setVisibility(View.GONE);
        if (!StringUtil.isEmpty(orderListRequestModel.DrpCoId)) {
            distributorModel = new DistributorModel();
            distributorModel.id = orderListRequestModel.DrpCoId;
            distributorModel.name = orderListRequestModel.DrpName;
            tvDistributor.setText(distributorModel.name);
            tvDistributor.setVisibility(View.VISIBLE);
            tvDistributor.setChecked(true);
        }
    }

    // 监听事件
    private void initEvent() {
        // 订单来源单选
        radioGroupOrderSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_stall:
                        orderSource = "开单";
                        break;
                    default:
                        orderSource = "";
                        break;
                }
            }
        });
        // 日期
        tvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDateStart);
            }
        });
        tvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDateEnd);
            }
        });
        // 选择分销商
        findViewById(R.id.layout_choose_dis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap loads the list from the server, and getDrpList opens the picker
                // itself on success. Later taps reuse the cached list.
                if (drpModelList == null || drpModelList.isEmpty()) {
                    getDrpList();
                } else {
                    chooseListValue(getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModelList).toString(), 11);
                }
            }
        });

        // 重置
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });
        // 确认
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new model is built from the widgets rather than by editing the field, so the
                // incoming filter object is left unchanged.
                OrderListRequestModel orderListRequestModel = fillOrderListRequestModel();
                toFinish(orderListRequestModel);
            }
        });
    }

    protected void chooseListValue(String title, String jsonStr, int requestCode) {
        // The picker gets the title and the JSON-serialised DrpModel list, and it returns the
        // chosen entry in the "value" extra.
        Intent intent = new Intent(this, JstSearchListNewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("jsonStr", jsonStr);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void doReset() {
        // Restores the default filter and redraws the form without closing the screen; nothing is
        // returned until confirm.
        orderListRequestModel = OrderListRequestModel.getDefault();
        distributorModel = null;
        tvDistributor.setText("");
        initViewData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is parsed as a DrpModel from the "value" extra. Its text
        // becomes the distributor name and its value becomes the id, and the chip is shown
        // checked.
        if (resultCode == RESULT_OK && data != null) {
            String valueStr = data.getStringExtra("value");

            DrpModel drpModel = JSONObject.parseObject(valueStr, DrpModel.class);

            distributorModel = new DistributorModel();
            distributorModel.name = drpModel.text;
            distributorModel.id = drpModel.value;
            tvDistributor.setText(distributorModel.name);
            tvDistributor.setVisibility(View.VISIBLE);
            tvDistributor.setChecked(true);
        }
    }

    private void reset() {
    }

    private void toFinish(OrderListRequestModel orderListRequestModel) {
        Intent intent = new Intent();
        intent.putExtra("model", orderListRequestModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Collects the tags of the checked boxes in array order. With boxes 2 and 5 checked the list
     * is [tag2, tag5], and with none checked it is empty.
     */
    private ArrayList<String> getStatusArray() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i=0;i < statuBoxArray.length ;++i){
            CheckBox checkBox = statuBoxArray[i];
            if(checkBox.isChecked()){
                String tag = (String)checkBox.getTag();
                arrayList.add(tag);
            }
        }
        return arrayList;
    }

    private OrderListRequestModel fillOrderListRequestModel() {
        OrderListRequestModel orderListRequestModel = new OrderListRequestModel();
        orderListRequestModel.OrderFrom = orderSource;
        orderListRequestModel.Status = getStatusArray();
        orderListRequestModel.SendSearch = edSearch.getText().toString();

        String startTime;
        // An empty start date is sent as "2000-01-01". For example, a blank start and an end of
        // "2024-05-01" give Date_begin "2000-01-01" and Date_end "2024-05-01". An empty end date
        // is sent as "".
        if(tvDateStart.getText().toString().equals("")){
            startTime = "2000-01-01";
        }else {
            startTime = tvDateStart.getText().toString();
        }

        orderListRequestModel.Date_begin =     startTime;
        orderListRequestModel.Date_end = tvDateEnd.getText().toString();
        // Unchecking the chip drops the distributor from the filter even though distributorModel
        // is still set.
        if (distributorModel != null && tvDistributor.isChecked()) {
            orderListRequestModel.DrpCoId = distributorModel.id;
            orderListRequestModel.DrpName = distributorModel.name;
        }
        return orderListRequestModel;
    }


    private void showDatePicker(final TextView textView) {
        // One popup window is created lazily and reused for both date fields.
        if (datePicker == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_date_picker, null);
            datePicker = new DatePickerWindow(view, this);
            datePicker.setAlpha(1.0f);
        }
        // The listener is replaced on every show, so the picked date goes to whichever field was
        // tapped last and marks it selected.
        datePicker.setOnDateSelectedListener(new DatePickerWindow.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                textView.setText(date);
                textView.setSelected(true);
            }
        });
        datePicker.showPop();

    }

    private void loadData() {
        // Requests the distributor list through BillingManager and, on success, adds each group's
        // entries to mDistributorModelList. A failure leaves the list as it was.
        BillingManager.getDistributorList(this, new RequestCallBack<DistributorRequestModel>() {
            @Override
            public void onSuccess(DistributorRequestModel distributorRequestModel) {
                initDistributorList(distributorRequestModel);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void initDistributorList(DistributorRequestModel distributorRequestModel) {
        // The response data is a list of groups, and each group's v list is added to the flat list
        // in order.
        for (DistributorRequestModel.DistributorListModel distributorListModel : distributorRequestModel.data) {
            mDistributorModelList.addAll(distributorListModel.v);
        }
    }

    protected void getDrpList() {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject json = JSONObject.parseObject(result);
                        if (json != null) {
                            // The list is rebuilt on each successful response. If the guest key is
                            // present, a "散客" entry whose id is the guest value comes first.
                            drpModelList = new ArrayList<>();

                            if (json.containsKey("guest")) {
                                DrpModel drpModel = new DrpModel(json.getString("guest"), "散客");
                                drpModelList.add(drpModel);
                            }

                            // The data array holds groups, and each group's "v" array holds
                            // distributor objects. An object that lacks "id" or "name" is skipped,
                            // and a group without "v" adds nothing.
                            if (json.containsKey("data")) {
                                JSONArray dataArr = json.getJSONArray("data");
                                for (int i = 0; i < dataArr.size(); ++i) {
                                    JSONObject flagObject = dataArr.getJSONObject(i);
                                    if (flagObject.containsKey("v")) {
                                        JSONArray itemArr = flagObject.getJSONArray("v");
                                        for (int j = 0; j < itemArr.size(); ++j) {
                                            JSONObject drpObject = itemArr.getJSONObject(j);
                                            if (drpObject.containsKey("id") && drpObject.containsKey("name")) {
                                                DrpModel drpModel = new DrpModel(drpObject.getString("id"), drpObject.getString("name"));
                                                drpModelList.add(drpModel);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // This also catches an unparseable response, which leaves the list null,
                        // and a response with no usable entries; both show an error dialog instead
                        // of opening the picker.
                        if (drpModelList == null || drpModelList.isEmpty()) {
                            DialogJst.showError(OrderSearchFiltrateActivity.this, "没有分销商信息，请先绑定分销商", 2);
                        } else {
                            chooseListValue(getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModelList).toString(), 11);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On a failed request the message is shown as a toast and the cache stays
                        // unchanged, so the next tap retries.
                        showToast(msg);
                    }
                });
    }
}
