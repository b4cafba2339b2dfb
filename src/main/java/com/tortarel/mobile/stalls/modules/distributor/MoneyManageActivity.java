/*
 * Shows a distributor's balance, credit limit and used credit, and records a payment or credit
 * entry for that distributor. onCreate builds the views, reads the distributor id from the
 * launching intent, requests the current amounts and works out from the stored login settings
 * whether the user has a manager role. The payment style comes from a wheel picker and the date
 * from a date picker window; both are built on first use and report back through the listener
 * methods implemented here. doPay checks the form and posts it, and on success clears the form and
 * requests the amounts again.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.HalfActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.List;

public class MoneyManageActivity extends HalfActivity implements View.OnClickListener, WheelPicker.OnItemSelectedListener, DatePickerWindow.OnDateSelectedListener {
    private EditText edPayNo;
    private EditText edPayAccount;
    private TextView tvPayDate;
    private TextView tvPayStyle;
    private EditText edPayAmount;
    private EditText edRemark;
    private TextView tvBalance;
    private TextView tvCreditAmount;
    private TextView tvCreditAmountExclude;
    private TextView tvCreditAmountFreeze;
    private PickerWindow pickerWindow;
    private DatePickerWindow datePicker;
    /**
     * Payment style options, filled only the first time the picker is built.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Distributor id taken from the "id" intent extra; sent with the amount request and with every
     * payment.
     */
    String drpId;
    /**
     * Looked up on the first picker selection and kept for later ones.
     */
    TextView tipText;
    private MRelativeLayout layoutPayStyle;
    private MRelativeLayout layoutPayDate;
    /**
     * True when the stored role list holds code 11 or 12; it lets onDateSelected accept any date.
     */
    boolean isManagerRole = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullScreen = true;
        super.onCreate(savedInstanceState);
        addContent(R.layout.layout_money_manage);
        setTitleText(getString(R.string.zijinguanli));
        // Views must be bound before getDrpAmount runs, because its callback writes into them.
        initView();
        drpId = getIntent().getStringExtra("id");
        getDrpAmount(drpId);

        // The ReturnValue setting is parsed as JSON, and its u_r entry is a comma-separated role
        // list. For example "3,12" splits into "3" and "12", and the "12" match sets the flag.
        // Items are compared exactly, so an entry with surrounding spaces does not match.
        String returnValue = mSp.getJustSetting("ReturnValue");
        JSONObject reObj = JSONObject.parseObject(returnValue);
        if (reObj.containsKey("u_r")) {
            String urole = reObj.getString("u_r");
            if (!StringUtil.isEmpty(urole)) {
                String[] split = urole.split(",");
                for (String item : split) {
                    if (item.equals("11") || item.equals("12")) {
                        isManagerRole = true;
                        break;
                    }
                }
            }
        }
    }


    private void initView() {
        //剩余金额
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvCreditAmountExclude = (TextView) findViewById(R.id.tv_credit_amount_exclude);
        //授信额度
        tvCreditAmount = (TextView) findViewById(R.id.tv_credit_amount);
        //冻结金额
        tvCreditAmountFreeze = (TextView) findViewById(R.id.tv_credit_amount_freeze);
        //支付号
        edPayNo = (EditText) findViewById(R.id.ed_pay_no);
        //打款账号
        edPayAccount = (EditText) findViewById(R.id.ed_pay_account);
        //打款时间
        tvPayDate = (TextView) findViewById(R.id.tv_pay_date);
        layoutPayDate = (MRelativeLayout) findViewById(R.id.layout_pay_date);
        layoutPayDate.setOnClickListener(this);
        //打款方式
        tvPayStyle = (TextView) findViewById(R.id.tv_pay_style);
        layoutPayStyle = (MRelativeLayout) findViewById(R.id.layout_pay_style);
        layoutPayStyle.setOnClickListener(this);
        //打款金额
        edPayAmount = (EditText) findViewById(R.id.ed_pay_amount);
        //备注
        edRemark = (EditText) findViewById(R.id.ed_remark);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    /**
     * Empties only the form inputs; the amount labels, the tip label and the pickers keep their
     * state.
     */
    private void clear() {
        edPayNo.setText("");
        edPayAccount.setText("");
        tvPayDate.setText("");
        tvPayStyle.setText("");
        edPayAmount.setText("");
        edRemark.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                clear();
                break;
            case R.id.btn_commit:
                doPay();
                break;
            case R.id.layout_pay_date:
                showDatePicker();
                break;
            case R.id.layout_pay_style:
                showPickerWindow();
                break;
        }
    }


    /**
     * The options and the window are created once. Because the list is filled inside the null
     * check, reopening the picker does not add the eight options again.
     */
    private void showPickerWindow() {
        if (this.pickerWindow == null) {
            list.add("授信");
            list.add("支付宝");
            list.add("快钱");
            list.add("招行直连");
            list.add("财付通");
            list.add("现金支付");
            list.add("银行转帐");
            list.add("微信支付");
            View view = this.getLayoutInflater().inflate(R.layout.layout_picker, null);
            this.pickerWindow = new PickerWindow(view, this);
            this.pickerWindow.setOnItemSelectedListener(this);

            this.pickerWindow.setDataList(list);
            this.pickerWindow.setAlpha(1.0F);
        }

        this.pickerWindow.showPop();
    }

    /**
     * Built once and reused on later taps, like the style picker.
     */
    private void showDatePicker() {
        if (this.datePicker == null) {
            View view = this.getLayoutInflater().inflate(R.layout.layout_date_picker, null);
            this.datePicker = new DatePickerWindow(view, this);

            this.datePicker.setAlpha(1.0F);
            this.datePicker.setOnDateSelectedListener(this);
        }

        this.datePicker.showPop();
    }

    /**
     * Requests the amounts for one distributor. Each value is written to its label only when the
     * response field is non-empty, so a missing field leaves the old text in place. Used credit
     * fills two labels at once, and a failed request changes nothing on screen.
     */
    private void getDrpAmount(String id) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        JustRequestUtil.post(this, BaseActivity.URL, "GetDrpAmount", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                if (!StringUtil.isEmpty(object.getString("drp_amount"))) {
                    tvBalance.setText(CurrencyUtil.getCurrencyFormat(object.getString("drp_amount")));

                }
                if (!StringUtil.isEmpty(object.getString("credit_amount"))) {
                    tvCreditAmount.setText(CurrencyUtil.getCurrencyFormat(object.getString("credit_amount")));

                }
                if (!StringUtil.isEmpty(object.getString("usedcredit_amount"))) {
                    String usedCreditAmount = object.getString("usedcredit_amount");
                    tvCreditAmountExclude.setText(CurrencyUtil.getCurrencyFormat(usedCreditAmount));
                    tvCreditAmountFreeze.setText(CurrencyUtil.getCurrencyFormat(usedCreditAmount));
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * The style text is whatever onItemSelected last put in the label, or empty after a reset.
     * Choosing the credit option sends the longer credit-limit wording as the payment and switches
     * the missing-amount prompt. The style is checked before the amount.
     */
    private void doPay() {
        String payStyle = tvPayStyle.getText().toString();
        String tip = "请输入充值金额";
        if (payStyle.equals("授信")) {
            payStyle = "授信额度";
            tip = "请输入信用额度";
        }
        if (StringUtil.isEmpty(payStyle)) {
            showToast("请选择支付方式");
            return;
        }
        String payAmount = edPayAmount.getText().toString();
        if (StringUtil.isEmpty(payAmount)) {
            showToast(tip);
            return;
        }
        // Only style and amount are required; pay number, account, date and remark are sent as
        // typed, even when empty. For example, the credit option with amount 500 sends payment
        // 授信额度 and amount "500".
        JSONObject object = new JSONObject();
        object.put("drp_co_id", drpId);
        object.put("outer_pay_id", edPayNo.getText().toString());
        object.put("buyer_account", edPayAccount.getText().toString());
        object.put("pay_date", tvPayDate.getText().toString());
        object.put("payment", payStyle);
        object.put("amount", payAmount);
        object.put("remark", edRemark.getText().toString());
        List<Object> list = new ArrayList<>();

        // The whole payment travels as one JSON string, the sole argument of SaveDrpPay.
        list.add(object.toJSONString());
        JustRequestUtil.post(this, BaseActivity.URL, "SaveDrpPay", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                // After a success the form is emptied and the amounts are fetched again, so the
                // labels show the values after the payment.
                showToast("支付成功");
                clear();
                getDrpAmount(drpId);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Shows the chosen style and relabels the amount field to match: the credit option labels
        // it as a credit limit, and every other option labels it as a recharge amount.
        tvPayStyle.setText(data.toString());
        if (tipText == null) {
            tipText = (TextView) findViewById(R.id.tv_tip);
        }
        if (data.toString().equals("授信")) {
            tipText.setText("信用额度");
        } else {
            tipText.setText("充值金额");
        }

    }


    @Override
    public void onDateSelected(String date) {
        // Managers may set any date. For other users the date is compared with DateUtil.getNextDay
        // at offset 0. When compareDate returns false, the date is not set and a toast refuses it.
        if(isManagerRole){
            tvPayDate.setText(date);
        }else {
            if(DateUtil.compareDate(date,DateUtil.getNextDay("yyyy-MM-dd",0),"yyyy-MM-dd")){
                tvPayDate.setText(date);
            }else {
                showToast("非管理员不能选择今天之前的日期");
            }
        }
    }
}
