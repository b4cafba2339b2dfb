/*
 * Lets the user edit the filters for a return-order list and hands the edited filters back to the
 * caller. The incoming ReturnOrderListRequestModel, read from the intent extra
 * "OrderListRequestModel", fills the date fields, the number search box, the distributor checkbox
 * and the two status checkboxes. On confirm, a new model is built from the widgets and returned
 * under "model" with RESULT_OK. The distributor list is fetched from the server on first use and
 * cached in drpModelList. It is shown in JstSearchListNewActivity with request code 11, and the
 * picked entry comes back through onActivityResult.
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
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.JstSearchListNewActivity;
import com.tortarel.mobile.stalls.modules.order.model.ReturnOrderListRequestModel;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrderSearchFiltrateActivity extends BaseActivity {

    /**
     * Filter state the screen is showing. It comes from the intent or from doReset, and confirm
     * builds a separate instance rather than editing this one.
     */
    private ReturnOrderListRequestModel orderListRequestModel;
    private TextView tvDateStart, tvDateEnd;
    private TextView tvReset, tvConfirm;
    private CheckBox tvDistributor;
    /**
     * Distributor currently chosen, taken either from the model's drp_id or from the picker
     * result. It is copied into the result only while tvDistributor is still checked.
     */
    private DistributorModel distributorModel;
    private RadioGroup radioGroupOrderSource;
    private EditText edSearch;
    private String orderSource;
    private DatePickerWindow datePicker;
    private PickerWindow pickerWindow;
    /**
     * Filled by initDistributorList with addAll and never cleared, so each call appends to what is
     * already there.
     */
    private List<DistributorModel> mDistributorModelList = new ArrayList<>();
    /**
     * Null until the first successful fetch, after which later taps reuse it without another
     * request.
     */
    private ArrayList<DrpModel> drpModelList;
    private CheckBox comfirmBox, cancelBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search_filtrate_layout);
        // getBundleData and initView must run before initViewData, because initViewData reads the
        // model and writes into the widgets.
        getBundleData();
        initView();
        initEvent();
        initViewData();
    }

    private void getBundleData() {
        orderListRequestModel = (ReturnOrderListRequestModel) getIntent().getSerializableExtra("OrderListRequestModel");
        // A missing extra leaves a default model, so initViewData always has an object to read.
        if(orderListRequestModel==null){
            orderListRequestModel = new ReturnOrderListRequestModel();
        }
    }

    private void initView() {
        initTitleLayout(getString(R.string.shaixuan));
        tvDateStart = (TextView) findViewById(R.id.tv_date_start);
        tvDateEnd = (TextView) findViewById(R.id.tv_date_end);
        tvDateStart.setBackgroundResource(R.drawable.selector_bg);
        tvDateEnd.setBackgroundResource(R.drawable.selector_bg);
        radioGroupOrderSource = (RadioGroup) findViewById(R.id.radioGroup_orderSource);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvDistributor = (CheckBox) findViewById(R.id.tv_distributor);
        edSearch = (EditText) findViewById(R.id.ed_dis_num);
        edSearch.setHint("退货单号");

        findViewById(R.id.layout_statu_return).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_from_title).setVisibility(View.GONE);
        findViewById(R.id.layout_statu).setVisibility(View.GONE);
        findViewById(R.id.layout_statu_2).setVisibility(View.GONE);
        findViewById(R.id.layout_statu_3).setVisibility(View.GONE);
        radioGroupOrderSource.setVisibility(View.GONE);
        comfirmBox = (CheckBox) findViewById(R.id.box_0_return);
        cancelBox = (CheckBox) findViewById(R.id.box_1_return);
    }

    private void initViewData() {
        // Every widget is cleared first so doReset can call this method to reload the screen from
        // a fresh model.
        tvDateStart.setText("");
        tvDateEnd.setText("");
        tvDateStart.setSelected(false);
        tvDateEnd.setSelected(false);
        tvDistributor.setText("");
        edSearch.setText("");

        if (orderListRequestModel.as_id != "") {
            edSearch.setText(orderListRequestModel.as_id);
        }
        // "2000-01-01" is what fillOrderListRequestModel writes for a blank start date, so it is
        // treated as empty here. A model sent back with a blank start therefore reopens with the
        // field still blank.
        if (orderListRequestModel.begin_date != null && !orderListRequestModel.begin_date.equals("") &&
                !orderListRequestModel.begin_date.equals("2000-01-01")) {
            tvDateStart.setSelected(true);
            tvDateStart.setText(orderListRequestModel.begin_date);
        }
        if (orderListRequestModel.end_date != null && !orderListRequestModel.end_date.equals("")) {
            tvDateEnd.setSelected(true);
            tvDateEnd.setText(orderListRequestModel.end_date);
        }
        // The distributor checkbox stays hidden unless the model carries a drp_id.
        tvDistributor.setVisibility(View.GONE);
        if (!StringUtil.isEmpty(orderListRequestModel.drp_id)) {
            distributorModel = new DistributorModel();
            distributorModel.id = orderListRequestModel.drp_id;
            distributorModel.name = orderListRequestModel.drp_name;
            tvDistributor.setText(distributorModel.name);
            tvDistributor.setVisibility(View.VISIBLE);
            tvDistributor.setChecked(true);
        }
        // status is a comma-joined list, so "confirmed,cancelled" checks both boxes and
        // "confirmed" checks only the first.
        comfirmBox.setChecked(orderListRequestModel.status.contains("confirmed"));
        cancelBox.setChecked(orderListRequestModel.status.contains("cancelled"));
    }

    private void initEvent() {
        // Maps the checked radio id to orderSource: radio_stall gives one fixed label and any
        // other id gives an empty string. The group is hidden in initView.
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
        tvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDateStart);
            }
        });
        tvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvDateEnd);
            }
        });
        findViewById(R.id.layout_choose_dis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached list is used when present; otherwise getDrpList fetches it and opens
                // the picker itself.
                if (drpModelList != null && !drpModelList.isEmpty()) {
                    chooseListValue(getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModelList).toString(), 11);
                } else {
                    getDrpList();
                }
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local model shadows the field, so the field keeps its earlier value.
                ReturnOrderListRequestModel orderListRequestModel = fillOrderListRequestModel();
                toFinish(orderListRequestModel);
            }
        });
    }

    /**
     * The picker receives a title and the list serialized as JSON. Its result arrives in
     * onActivityResult under the same request code.
     */
    protected void chooseListValue(String title, String jsonStr, int requestCode) {
        Intent intent = new Intent(ReturnOrderSearchFiltrateActivity.this, JstSearchListNewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("jsonStr", jsonStr);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void doReset() {
        // Only the screen's model is replaced here, and nothing is sent to the caller until
        // confirm is pressed.
        orderListRequestModel = new ReturnOrderListRequestModel();
        distributorModel = null;
        tvDistributor.setText("");
        // After a reset, only the confirmed box ends up checked.
        orderListRequestModel.status = "confirmed";
        initViewData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is read as a distributor pick. The "value" JSON is
        // parsed into a DrpModel, whose text becomes the name and whose value becomes the id.
        if (resultCode == RESULT_OK && data != null) {
            String vstr = data.getStringExtra("value");
            DrpModel drpModel = JSONObject.parseObject(vstr, DrpModel.class);
            distributorModel = new DistributorModel();
            distributorModel.name = drpModel.text;
            distributorModel.id = drpModel.value;
            tvDistributor.setText(distributorModel.name);
            tvDistributor.setVisibility(View.VISIBLE);
            tvDistributor.setChecked(true);
        }
    }

    private void toFinish(ReturnOrderListRequestModel orderListRequestModel) {
        Intent it = new Intent();
        // The caller reads the edited filters under the key "model".
        it.putExtra("model", orderListRequestModel);
        setResult(RESULT_OK, it);
        finish();
    }

    private ReturnOrderListRequestModel fillOrderListRequestModel() {
        // A fresh model is built, so any field not set below keeps the constructor's default.
        ReturnOrderListRequestModel orderListRequestModel = new ReturnOrderListRequestModel();
        orderListRequestModel.as_id = edSearch.getText().toString();
        String startTime = "";
        // A blank start date becomes "2000-01-01", which initViewData later shows as blank again.
        if (tvDateStart.getText().toString().equals(""))
            startTime = "2000-01-01";
        else
            startTime = tvDateStart.getText().toString();
        orderListRequestModel.begin_date = startTime;
        orderListRequestModel.end_date = tvDateEnd.getText().toString();
        // Unchecking the distributor box drops the distributor even when one was picked.
        if (distributorModel != null && tvDistributor.isChecked()) {
            orderListRequestModel.drp_id = distributorModel.id;
            orderListRequestModel.drp_name = distributorModel.name;
        }
        // Both boxes checked gives "confirmed," plus "cancelled", which is "confirmed,cancelled".
        // Only confirmed gives "confirmed,", which the trailing-comma strip turns into
        // "confirmed". Neither box checked gives an empty string.
        orderListRequestModel.status = "";
        if (comfirmBox.isChecked())
            orderListRequestModel.status = "confirmed" + ",";
        if (cancelBox.isChecked())
            orderListRequestModel.status += "cancelled";
        if (orderListRequestModel.status.endsWith(","))
            orderListRequestModel.status = orderListRequestModel.status.substring(0,
                    orderListRequestModel.status.length() - 1);
        return orderListRequestModel;
    }

    private void showDatePicker(final TextView textView) {
        // The popup is created on first use and reused afterwards.
        if (datePicker == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_date_picker, null);
            datePicker = new DatePickerWindow(view, this);
            datePicker.setAlpha(1.0f);
        }
        // The listener is replaced on every call, so the chosen date goes to whichever field was
        // tapped.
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
        // Fetches distributors through BillingManager and appends them to mDistributorModelList.
        // onFailure does nothing.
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
        // Each group's v list is appended in the order the groups arrive.
        for (DistributorRequestModel.DistributorListModel distributorListModel : distributorRequestModel.data) {
            mDistributorModelList.addAll(distributorListModel.v);
        }
    }

    /**
     * 获取分销商列表
     */
    protected void getDrpList() {
        // Posts the GetDrpListWithFlag action to the storefront billing endpoint and builds the
        // picker list from the JSON reply.
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject s = JSONObject.parseObject(result);
                // When parsing yields null, drpModelList keeps its earlier value (null on the
                // first call), which leads to the error dialog below.
                if (s != null) {
                    drpModelList = new ArrayList<>();
                    if (s.containsKey("guest")) {
                        // When the reply has a "guest" key, a guest entry is added first, with
                        // that key's value as its id.
                        DrpModel drpModel = new DrpModel(s.getString("guest"), "散客");
                        drpModelList.add(drpModel);
                    }
                    if (s.containsKey("data")) {
                        JSONArray dataArr = s.getJSONArray("data");
                        for (int i = 0; i < dataArr.size(); i++) {
                            JSONObject flagObject = dataArr.getJSONObject(i);
                            if (flagObject.containsKey("v")) {
                                JSONArray itemArr = flagObject.getJSONArray("v");
                                for (int j = 0; j < itemArr.size(); j++) {
                                    JSONObject drpObject = itemArr.getJSONObject(j);
                                    // Entries missing either id or name are skipped, so groups are
                                    // walked but only complete entries reach the picker.
                                    if (drpObject.containsKey("id") && drpObject.containsKey("name")) {
                                        DrpModel drpModel = new DrpModel(drpObject.getString("id"), drpObject.getString("name"));
                                        drpModelList.add(drpModel);
                                    }
                                }
                            }
                        }
                    }
                }
                // A non-empty list opens the picker with request code 11. An empty or missing list
                // shows an error dialog asking the user to bind a distributor.
                if (drpModelList != null && !drpModelList.isEmpty()) {
                    chooseListValue(getString(R.string.xuanzefenxiaoshang), JSONObject.toJSON(drpModelList).toString(), 11);
                } else {
                    DialogJst.showError(ReturnOrderSearchFiltrateActivity.this, "没有分销商信息，请先绑定分销商", 2);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Network or server failures show the returned message as a toast and leave the
                // cache unchanged.
                showToast(msg);
            }
        });
    }
}
