/*
 * Collects a shipping company and a tracking number and hands them back to the caller as one
 * ExpressCompanyModel. On start the company list is fetched from the server, the first company is
 * preselected and shown, and the names are copied into expressCompanyList for a wheel picker whose
 * positions are used as indexes into models. The tracking number comes either from a text input
 * popup or from a scan screen, and both paths write it to expressNum and to the label. Commit
 * returns a result only when a company is set and expressNum is non-empty, and it stores the
 * number in the model's num field.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MLinearLayout;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.PickerWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PayInputWindow;
import com.tortarel.mobile.stalls.modules.order.model.ExpressCompanyModel;

import java.util.ArrayList;

/**
 * 快递方式
 */

public class ExpressActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutTop;
    private MLinearLayout layoutName;
    private MLinearLayout layoutNum;
    private TextView tvExpressName;
    private TextView tvExpressNum;
    private Button btnCommit;
    private PickerWindow pickerWindow;
    private PayInputWindow payInputWindow;
    /**
     * Company list from the server; null until the first successful fetch.
     */
    private ArrayList<ExpressCompanyModel> models;
    /**
     * Currently chosen company: set to the first entry on load and replaced by picker selections.
     * Commit does nothing while it is null.
     */
    private ExpressCompanyModel expressCompanyModel;
    /**
     * Display names given to the picker, in the same order as models, so a picker position can
     * index models directly.
     */
    private ArrayList<String> expressCompanyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        initView();
        getLogisticsCompany(false);
    }

    private void initView() {
        initTitleLayout("货运方式");
        tvExpressName = (TextView) findViewById(R.id.tv_express_name);
        layoutName = (MLinearLayout) findViewById(R.id.layout_name);
        layoutName.setOnClickListener(this);
        tvExpressNum = (TextView) findViewById(R.id.tv_express_num);
        layoutNum = (MLinearLayout) findViewById(R.id.layout_num);
        layoutNum.setOnClickListener(this);
        layoutTop = (LinearLayout) findViewById(R.id.layout_top);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan screen is started with request code 0, and the text it reads comes back
                // through onActivityResult.
                Intent intent = new Intent(ExpressActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with result code 7 is handled; any other result leaves the number
        // unchanged.
        if (requestCode == 0 && resultCode == 7) {
            String text = data.getStringExtra("text");
            tvExpressNum.setText(text);
            // A null scan text is stored as an empty string so the equals check on commit still
            // works.
            expressNum = text == null ? "" : text;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_name:
                // If the companies are not loaded yet or came back empty, fetch them again and
                // open the picker once they arrive.
                if (models != null && !models.isEmpty()) {
                    showPickerWindow();
                } else {
                    getLogisticsCompany(true);
                }
                break;
            case R.id.layout_num:
                showPayInputWindow();
                break;
            case R.id.btn_commit:
                if (expressCompanyModel != null) {
                    // An empty number blocks commit with a toast. Because expressNum starts as "",
                    // this also covers the case where no number was ever entered.
                    if (expressNum.equals("")) {
                        showToast("请输入快递单号");
                    } else {
                        Intent intent = new Intent();
                        // The number travels inside the company model, so the caller gets both
                        // values in the single "expressModel" extra.
                        expressCompanyModel.num = expressNum;
                        intent.putExtra("expressModel", expressCompanyModel);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * show is false for the silent load in onCreate and true when the user taps the name row. It
     * decides whether the picker opens after a success and whether a failure message is shown.
     */
    private void getLogisticsCompany(final boolean show) {
        JustRequestUtil.post(this, "/app/storefront/bill/Pay.aspx", "GetLogisticsCompany", new RequestCallBack<ArrayList<ExpressCompanyModel>>() {
            @Override
            public void onSuccess(ArrayList<ExpressCompanyModel> expressCompanyModels) {
                models = expressCompanyModels;
                // A null or empty list leaves the previous selection and label untouched.
                if (expressCompanyModels != null && expressCompanyModels.size() > 0) {
                    expressCompanyModel = expressCompanyModels.get(0);
                    tvExpressName.setText(expressCompanyModel.text);
                    for (ExpressCompanyModel model : expressCompanyModels) {
                        expressCompanyList.add(model.text);
                    }
                    if (show)
                        showPickerWindow();
                }
            }

            @Override
            public void onFailure(int status, String strMsg) {

                if (show) {
                    DialogJst.sendShowMessage(ExpressActivity.this, strMsg, null);
                }
            }
        });
    }

    private void showPickerWindow() {
        // The picker is built once with the name list as it is at that moment, and is reused on
        // later taps.
        if (pickerWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.layout_picker, null);
            pickerWindow = new PickerWindow(v, ExpressActivity.this);
            pickerWindow.setDataList(expressCompanyList);
            pickerWindow.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    // position indexes models, which relies on expressCompanyList keeping the same
                    // order as models.
                    expressCompanyModel = models.get(position);
                    tvExpressName.setText(expressCompanyModel.text);
                }
            });
        }
        pickerWindow.showPop();
    }

    boolean isFirst = true;
    /**
     * Tracking number shared by the input popup, the scan result and commit. It starts empty, so
     * commit stays blocked until a number is entered.
     */
    String expressNum = "";

    private void showPayInputWindow() {
        // The popup is created once and reused; each commit from it overwrites expressNum with the
        // typed text.
        if (payInputWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.pupo_payinput, null);
            payInputWindow = new PayInputWindow(v, this);
            payInputWindow.init("快递单号", "快递单号");
            payInputWindow.setPointText("");
            payInputWindow.setOnCommitListener(new PayInputWindow.OnCommitListener() {
                @Override
                public void onCommit(String amount) {
                    tvExpressNum.setText(amount);
                    expressNum = amount;
                }
            });
        }
        payInputWindow.showPop();
    }
}
