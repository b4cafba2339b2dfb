/*
 * Runs the checkout screen for a storefront sale. It totals the SKU list passed in the launching
 * Intent, asks the server for the discount and the dealer balance, fills the payable and
 * received-amount fields, and then loads the payment methods on offer. Payment and shipment are
 * picked in child activities; their results come back through onActivityResult and rewrite
 * paymentData, shipmentData and freight. Submitting runs pay(), which checks the amounts and posts
 * a PosCheckout request. On success it either opens a web payment page or prints the order, and it
 * hands the server reply back to the caller with result code 100.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.PayWebActivity;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.BillingManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Field state is shared by the request callbacks and the child-activity results, so the order of
 * those events decides which amounts and choices pay() sends.
 */
public class ErpStoreFrontBillPayActivity extends ErpBaseActivity {

    private View backBtn;
    private View payBtn;
    private View shipBtn;
    private View returnAmount;
    private View editAmount;
    private View submitBtn;
    private TextView titleTxt;
    private TextView paymentTxt;
    private TextView shipmentTxt;
    private TextView returnAmountTxt;
    private TextView totalQtyTxt;
    private TextView ruleAmountTxt;
    private TextView itemAmountTxt;
    private EditText payAmountEdit;
    private EditText payNoEdit;
    private EditText amountEdit;
    private ImageView moreIv1;
    private ImageView moreIv2;

    /**
     * Entries of the form {value, text} built by initPayment; they are passed as JSON to the
     * payment picker.
     */
    private JSONArray paymentList = new JSONArray();

    /**
     * Chosen shipment; it starts holding only "shipment", and after the shipment picker returns it
     * is replaced by the picker's whole JSON, receiver and freight fields included.
     */
    private JSONObject shipmentData = new JSONObject();

    /**
     * Holds the chosen method under "payment"; pay() refuses to submit while it is unset.
     */
    private JSONObject paymentData = new JSONObject();

    /**
     * Parsed from the "wmsvalue" and "drpvalue" extras; they stay null when the extra is empty.
     */
    private JSONObject wmsvalue;
    private JSONObject drpvalue;

    private String remark;
    private String isScan;
    private String mSource;
    String id;
    private String mKey;
    private JSONArray skuList = new JSONArray();
    private double itemAmount = 0d;
    /**
     * Payable amount without freight. It is set from the server discount and changed when the
     * payable field is edited.
     */
    private double payAmount = 0d;//应付
    /**
     * Discount total; it starts at the server's free_amount and grows by any reduction the user
     * types into the payable field.
     */
    private double ruleAmount = 0d;//优惠
    /**
     * Running total of manual reductions only, sent to the server as "pamount".
     */
    private double pAmount = 0d;//原优惠
    private double drpBalance = 0d;//余额
    private String order_id = "";
    private boolean isdo = false;
    private double freight = 0.0;
    /**
     * Checkout endpoint; pay() switches it to the drpbill path for the "Distribution" source, and
     * the switch stays for the life of the activity.
     */
    private String mBaseUrl = "/app/storefront/bill/sale_new.aspx";
    private boolean hasFixPrice = false;
    //防重复提交标识
    private String timeStamp = "";

    /**
     * Views are wired before initValue, because initValue and its server callbacks write into
     * those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront_bill_pay);
        initComponse();
        initValue();
        timeStamp = System.currentTimeMillis() + "";
    }

    /**
     * Binds views, restricts both amount fields to decimal input and attaches the enter-key
     * handlers and the click listener.
     */
    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        submitBtn = findViewById(R.id.btn_submit);
        titleTxt = findViewById(R.id.top_title);
        backBtn.setOnClickListener(btnClick);
        payBtn = findViewById(R.id.btn_payment);
        paymentTxt = findViewById(R.id.text_payment);
        shipBtn = findViewById(R.id.btn_shipment);
        shipmentTxt = findViewById(R.id.text_shipment);
        returnAmountTxt = findViewById(R.id.text_return_amount);
        totalQtyTxt = findViewById(R.id.sale_total_qty_txt);
        ruleAmountTxt = findViewById(R.id.sale_promote_total_price_txt);
        itemAmountTxt = findViewById(R.id.sale_product_total_price_txt);
        moreIv1 = findViewById(R.id.text_payment_more);
        moreIv2 = findViewById(R.id.text_shipment_more);
        returnAmount = findViewById(R.id.text_return_amount_view);
        editAmount = findViewById(R.id.edit_amount_view);
        payAmountEdit = findViewById(R.id.edit_pay_amount);
        payNoEdit = findViewById(R.id.edit_pay_no);
        amountEdit = findViewById(R.id.edit_amount);
        payAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Enter on the payable field treats the typed value as the new total, freight included,
        // and books the difference as extra discount.
        payAmountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode,
                                          KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    hideInputSoft(amountEdit);
                    String value = payAmountEdit.getText().toString();
                    if (!StringUtil.isEmpty(value)) {
                        if (!StringUtil.isIntOrPoint(value)) {
                            showToast("数字不合法");
                        } else {
                            double _payamount = StringUtil.toDouble(value);
                            if (_payamount <= 0) {
                                showToast("请输入大于零的金额!");
                            } else {
                                // Example: payAmount 100, freight 10, typed 105 gives _pamount 5,
                                // so pAmount and ruleAmount each rise by 5 and payAmount becomes
                                // 95. Typing 115 gives -5, which lowers the discount instead.
                                double _pamount = payAmount + freight - _payamount;
                                pAmount += _pamount;
                                ruleAmount += _pamount;
                                payAmount = _payamount - freight;
                                // Recomputes the change shown from the new payable text and the
                                // received amount.
                                CalcReturnAmount();
                            }
                        }
                    } else {
                        showToast("请输入应付金额!");
                    }
                }
                return true;
            }
        });
        // Enter on the received-amount field only refreshes the change; it does not alter any
        // stored amount.
        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode,
                                          KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    hideInputSoft(amountEdit);
                    String value = amountEdit.getText().toString();
                    if (!StringUtil.isEmpty(value)) {
                        CalcReturnAmount();
                    } else {
                        showToast("请输入实际金额!");
                    }
                }
                return true;
            }
        });

        payBtn.setOnClickListener(btnClick);
        shipBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);

        // Only warns about an empty serial number; the serial is not stored or sent by pay().
        payNoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode,
                                          KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    hideInputSoft(payNoEdit);
                    String value = StringUtil.formatInput(payNoEdit.getText().toString());
                    if (StringUtil.isEmpty(value)) {
                        showToast("流水号不能为空！");
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reads the launch extras, parses the JSON ones and starts the amount load; CalcAmount
     * dereferences drpvalue, so the "drpvalue" extra is expected.
     */
    private void initValue() {
        titleTxt.setText("结算");
        shipmentData.put("shipment", "现场取货");
        String wmsvalueStr = getIntent().getStringExtra("wmsvalue");
        String drpvalueStr = getIntent().getStringExtra("drpvalue");
        String skulistStr = getIntent().getStringExtra("skulist");
        // When true, submit asks the user before pay() sends isautosaverule.
        hasFixPrice = getIntent().getBooleanExtra("hasFixPrice", false);//价格是否修改

        isScan = getIntent().getStringExtra("isScan");//是否是扫码过来的
        mKey = getIntent().getStringExtra("key");
        remark = getIntent().getStringExtra("remark");
        order_id = getIntent().getStringExtra("order_id");
        mSource = getIntent().getStringExtra("source");
        if (!StringUtil.isEmpty(wmsvalueStr)) {
            wmsvalue = JSONObject.parseObject(wmsvalueStr);
        }
        if (!StringUtil.isEmpty(drpvalueStr)) {
            drpvalue = JSONObject.parseObject(drpvalueStr);
        }
        if (!StringUtil.isEmpty(skulistStr)) {
            skuList = JSONArray.parseArray(skulistStr);
        }
        // initAmount must run first: the LoadRule callback computes payAmount from the itemAmount
        // it sets.
        initAmount();
        CalcAmount();
        shipmentData.put("shipment", "现场取货");
        shipmentTxt.setText("现场取货");

    }

    /**
     * Sums checked_qty and sale_price × checked_qty over every SKU; for example two SKUs of 3 ×
     * 10.0 and 1 × 4.5 give a quantity of 4 and an amount of 34.5. The discount display is reset
     * to 0 until the server answers.
     */
    private void initAmount() {
        int length = skuList.size();
        int totalQty = 0;
        double _itemAmount = 0d;
        for (int i = 0; i < length; i++) {
            JSONObject sku = skuList.getJSONObject(i);
            int qty = sku.getIntValue("checked_qty");
            totalQty += qty;
            _itemAmount += sku.getDoubleValue("sale_price") * qty;
        }
        itemAmount = Formatdouble(_itemAmount, 2);
        totalQtyTxt.setText(String.valueOf(totalQty));
        ruleAmountTxt.setText(String.valueOf("0"));
        itemAmountTxt.setText(String.valueOf(itemAmount));
    }

    /**
     * Posts LoadRule with the SKU JSON and drp_id; the reply sets the discount, the balance and
     * the starting payable, and only then are the payment methods requested.
     */
    private void CalcAmount() {
        String mbaseUrl = "/app/storefront/bill/Pay.aspx";

        List<Object> ls = new ArrayList<>();
        ls.add(skuList.toJSONString());
        ls.add(drpvalue.getString("drp_id"));
        if ("Distribution".equals(mSource)) {
            mbaseUrl = "/app/storefront/drpbill/Pay.aspx";
        }
        WMSHttpUtil.postObject(mbaseUrl,
                "LoadRule", ls, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s != null) {
                                    ruleAmount = s.getDouble("free_amount");
                                    drpBalance = s.getDouble("drp_amount");
                                    // Example: items 34.5 and free_amount 4.5 give payAmount 30.0,
                                    // written into both the payable field and the received field,
                                    // so the change starts at 0.
                                    payAmount = itemAmount - ruleAmount;
                                    ruleAmountTxt
                                            .setText(String.valueOf(Formatdouble(ruleAmount, 2)));
                                    payAmountEdit
                                            .setText(String.valueOf(Formatdouble(payAmount, 2)));
                                    amountEdit
                                            .setText(String.valueOf(Formatdouble(payAmount, 2)));

                                    // The payment methods are fetched only after the balance is
                                    // known, because initPayment picks its default from
                                    // drpBalance.
                                    getPayType();

                                    setFocus(amountEdit);

                                }
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
    }

    /**
     * Returns amount rounded half-up to num decimals, as a double.
     */
    private double Formatdouble(double amount, int num) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so rounding acts on that.
        // E.g. 1.005 rounds to 1.01.
        BigDecimal bd = BigDecimal.valueOf(amount);
        double f = bd.setScale(num, BigDecimal.ROUND_HALF_UP).doubleValue();
        return f;
    }

    /**
     * Chooses the default payment method and fills paymentList from the server's list of method
     * names.
     */
    private void initPayment(ArrayList<String> list) {
        // A "-" in the total-quantity text means a negative total; in that case "当面付" is taken out
        // of the offered methods.
        if (totalQtyTxt.getText().toString().contains("-") && !list.isEmpty() && list.contains("当面付")) {
            list.remove("当面付");
        }

        // Any positive balance makes "余额支付" the default and overrides the saved preference.
        if (drpBalance > 0) {
            paymentData.put("payment", "余额支付");
            paymentTxt.setText("余额支付");
        } else {
            // Falls back to the method last picked, which onActivityResult saves under "payType".
            String value = this.mSp.getJustSetting("payType");  //取配置的支付
            if (StringUtil.isEmpty(value) || value.equals("余额支付")) {      //如果没有支付
                paymentData.put("payment", list.get(0));
                paymentTxt.setText(list.get(0));
            } else {                                           //不是余额支付则默认
                // A saved method the server no longer offers leaves the payment unset, so
                // submitting shows a prompt to choose one.
                if (list.contains(value)) {
                    paymentData.put("payment", value);
                    paymentTxt.setText(value);
                    if ("预支付".equals(value) && StringUtil.isEmpty(order_id)) {   //配置为预支付且没有订单号时设置为预支付
                        setYZF();
                    }
                }
            }
        }
        for (String str : list) {
            JSONObject payment = new JSONObject();
            payment.put("value", str);
            payment.put("text", str);
            // The balance entry shows the balance with two decimals, e.g. 12.5 is shown as "余额支付("
            // + currency + "12.50)", while its value stays the bare method name.
            if (str.equals("余额支付")) {
                DecimalFormat df = new DecimalFormat("0.00");
                payment.put("text", "余额支付(" + getString(R.string.currency) + df.format(drpBalance) + ")");
            }
            paymentList.add(payment);
        }

    }

    /**
     * Change = received − payable, both read from the text fields, with empty fields counted as 0.
     * For example, 120 − 107 shows 13.0.
     */
    private void CalcReturnAmount() {
        String payamoutStr = payAmountEdit.getText().toString();
        String amoutStr = amountEdit.getText().toString();
        double payamount = 0d;
        double amount = 0d;
        if (!StringUtil.isEmpty(payamoutStr)) {
            payamount = StringUtil.toDouble(payamoutStr);
        }
        if (!StringUtil.isEmpty(amoutStr)) {
            amount = StringUtil.toDouble(amoutStr);
        }
        returnAmountTxt.setText(String.valueOf(Formatdouble((amount - payamount), 2)));
    }

    /**
     * Both dialog handlers go on to pay(); the second one clears hasFixPrice first, so that
     * checkout sends isautosaverule false.
     */
    private void showHasFixPriceDialog() {
        DialogJst.sendConfrimMessage(this, "商品价格已修改，请确认是否自动生成特殊价格策略？", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                pay();
            }
        }, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hasFixPrice = false;
                pay();
            }
        });
    }

    /**
     * Opens the in-app web page for the face-to-face payment of the given order id.
     */
    private void doDmf(String order_id) {
        PayWebActivity.open(this, "支付宝支付", MapiConfig.URL_ROOT_PUBLIC + "/mobile/h5/pos/storefront/bill/1688pay.aspx?orderid=" + order_id);
    }

    /**
     * Checks the chosen method and the amounts, builds the pay, shipment and order JSON, and posts
     * PosCheckout; every check that fails shows a toast and sends nothing.
     */
    private void pay() {

        String payment = paymentData.getString("payment");
        if (StringUtil.isEmpty(payment)) {
            showToast("请选择支付方式");
            return;
        }
        JSONObject payData = new JSONObject();


        String amountStr = amountEdit.getText().toString();
        double amount = 0d;
        if (!StringUtil.isEmpty(amountStr)) {
            amount = Formatdouble(StringUtil.toDouble(amountStr), 2);
        }
        // For "预支付" the received field is ignored and the received amount equals the payable
        // without freight.
        if ("预支付".equals(payment)) {
            amount = payAmount;
        }
        // "余额支付" is rejected when the received amount is more than the balance.
        if (payment.equals("余额支付") && amount > drpBalance) {
            showToast("余额不足");
            return;
        }
        // Example: payAmount 95 plus freight 12 gives 107.00; a received amount of 100 is refused,
        // while 107 or more passes.
        double _payAmount = Formatdouble(payAmount + freight, 2);
        if (_payAmount > amount) {
            showToast("支付金额不能小于应付金额");
            return;
        }
        payData.put("amount", Formatdouble(_payAmount, 2));
        payData.put("pay_amount", _payAmount);
        payData.put("pamount", Formatdouble(pAmount, 2));
        payData.put("payment", payment);
        // With on-site pickup, shipmentData holds only "shipment", so the receiver and carrier
        // keys go out as null values.
        if (shipmentData != null) {
            payData.put("shipment", shipmentData.getString("shipment"));
            payData.put("receiver_name", shipmentData.getString("receiver_name"));
            payData.put("receiver_mobile", shipmentData.getString("receiver_mobile"));
            payData.put("receiver_state", shipmentData.getString("receiver_state"));
            payData.put("receiver_city", shipmentData.getString("receiver_city"));
            payData.put("receiver_district", shipmentData.getString("receiver_district"));
            payData.put("receiver_address", shipmentData.getString("receiver_address"));
            payData.put("lc_id", shipmentData.getString("lc_id"));
            payData.put("lc_name", shipmentData.getString("lc_name"));
            payData.put("lc_name", shipmentData.getString("lc_name"));
            payData.put("freight", shipmentData.getString("freight"));
        }
        // Distribution orders name the dealer under supplier_id/supplier_name; other orders use
        // drp_id/drp_name plus wms_co_id and need both wmsvalue and drpvalue present.
        JSONObject orderData = new JSONObject();
        orderData.put("_noRepeat", timeStamp);
        if ("Distribution".equals(mSource)) {
            if (drpvalue != null) {
                orderData.put("supplier_id", drpvalue.getString("drp_id"));
                orderData.put("supplier_name", drpvalue.getString("drp_name"));
                orderData.put("order_id", order_id);
                orderData.put("isautosaverule", hasFixPrice);
                if (payment.equals("当面付")) {
                    orderData.put("order_from", "erp.1688");
                }
            }
        } else {
            if (wmsvalue != null && drpvalue != null) {
                orderData.put("drp_id", drpvalue.getString("drp_id"));
                orderData.put("drp_name", drpvalue.getString("drp_name"));
                orderData.put("wms_co_id", wmsvalue.getString("wms_co_id"));
                orderData.put("order_id", order_id);
                orderData.put("isautosaverule", hasFixPrice);
                if (payment.equals("当面付")) {
                    orderData.put("order_from", "erp.1688");
                }
            }
        }


        // The server reads the arguments by position: SKUs, payData, orderData, remark, then
        // isScan, which defaults to "1".
        if (skuList != null && skuList.size() > 0) {
            List<Object> ls = new ArrayList<>();
            ls.add(skuList.toJSONString());
            ls.add(payData.toJSONString());
            ls.add(orderData.toJSONString());
            ls.add(remark);
            if (isScan != null) {
                ls.add(isScan);
            } else {
                ls.add("1");
            }
            if ("Distribution".equals(mSource)) {
                mBaseUrl = "/app/storefront/drpbill/sale_new.aspx";
            }
            JustRequestUtil.post(this, mBaseUrl, "PosCheckout", ls, new RequestCallBack<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject s) {
                    if (s != null) {

                        // Any SKU listed under "outstock" stops the flow with an error, and
                        // nothing is printed or returned to the caller.
                        String outstock = s.getString("outstock");
                        if (!StringUtil.isEmpty(outstock)) {
                            List<String> outSkuList = JSON.parseArray(outstock, String.class);
                            if (outSkuList != null && outSkuList.size() > 0) {
                                DialogJst.showError(mBaseActivity, "包含库存不足的商品", 2);
                                return;
                            }
                        }

                        final String orderId = s.getString("order_id");
                        // Kept so onActivityResult can print this order when request 1002 returns
                        // OK.
                        id = orderId;
                        final String ioId = s.getString("io_id");
                        if (StringUtil.isEmpty(orderId) && StringUtil.isEmpty(ioId)) {
                            showToast("订单生成不成功");
                        } else {
                            String msgStr = "";

                            if (!StringUtil.isEmpty(orderId)) {

                                // A face-to-face payment does not reach the print step. It opens
                                // the payment page only when err_msg is present and empty, and
                                // with no err_msg key it returns without doing anything.
                                if (payment.equals("当面付")) {
                                    if (s.containsKey("err_msg")) {
                                        if (!StringUtil.isEmpty(s.getString("err_msg"))) {
                                            DialogJst.showError(ErpStoreFrontBillPayActivity.this, s.getString("err_msg"), 2);
                                            return;
                                        } else {
                                            doDmf(orderId);
                                            order_id = orderId;
                                            Intent intent = new Intent();
                                            intent.putExtra("method", "poscheckout");
                                            intent.putExtra("value", s.toJSONString());
                                            // The result is set but the screen stays open while
                                            // the payment page runs.
                                            setResult(100, intent);
                                        }
                                    }
                                    return;
                                }

                                msgStr = "已生成订单：" + orderId + "\n";
                            }

                            try {
                                if (!StringUtil.isEmpty(orderId)) {
                                    // Prints only when an order id came back; an exception here is
                                    // shown without stopping the success message.
                                    PrintOrder(orderId);
                                }
                            } catch (Exception ex) {
                                DialogJst.showError(mBaseActivity, ex, 4);
                            }

                            if (!StringUtil.isEmpty(ioId)) {
                                // An after-sale id replaces the order message, so only the
                                // after-sale number is shown when both ids arrive.
                                msgStr = "已生成售后单：" + ioId;
                            }
                            // The caller receives the server reply with result 100 only after the
                            // user dismisses this dialog.
                            DialogJst.showError(mBaseActivity, msgStr, 0, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Intent intent = new Intent();
                                    intent.putExtra("method", "poscheckout");
                                    intent.putExtra("value", s.toJSONString());
                                    setResult(100, intent);
                                    finish();
                                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                                }
                            });
                            // The held-sale record named by mKey is deleted as soon as the success
                            // dialog appears, without waiting for it to close.
                            if (!StringUtil.isEmpty(mKey)) {
                                deleteSaveData(mKey);
                            }

                        }


                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    isdo = false;
                    // "请勿同时重复操作" is left silent; every other failure message is shown in a dialog.
                    if (!msg.equals("请勿同时重复操作")) {
                        DialogJst.sendShowMessage(mBaseActivity, msg, new Handler());
                    }
                }
            });

        } else {
            showToast("没有任何商品信息");
        }

    }

    /**
     * Prepayment mode: fixes shipment to on-site pickup, locks the shipment button and hides the
     * change and received-amount rows, and pay() then takes the received amount from payAmount.
     */
    private void setYZF() {
        shipBtn.setClickable(false);
        moreIv2.setVisibility(View.GONE);
        returnAmount.setVisibility(View.GONE);
        editAmount.setVisibility(View.GONE);
        paymentTxt.setText("预支付");
        shipmentTxt.setText("现场取货");
        paymentData.put("payment", "预支付");
        shipmentData.put("shipment", "现场取货");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1002 returning OK reprints the order whose id the last checkout stored.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            PrintOrder(id);
        }
        // Both pickers are started with request code 100 and return result 100; the "method" extra
        // tells them apart.
        if (resultCode == 100) {
            String vstr = intent.getStringExtra("value");
            String method = intent.getStringExtra("method");
            JSONObject data = JSONObject.parseObject(vstr);
            // Every picker result first undoes the prepayment lock, and choosing "预支付" again with
            // no order id puts the lock back.
            moreIv2.setVisibility(View.VISIBLE);
            returnAmount.setVisibility(View.VISIBLE);
            editAmount.setVisibility(View.VISIBLE);
            shipBtn.setClickable(true);
            if (method.equals("payment")) {
                String value = data.getString("value");
                paymentData.put("payment", value);
                paymentTxt.setText(value);
                if ("预支付".equals(value) && StringUtil.isEmpty(order_id)) {
                    setYZF();
                }
                // Saves the choice so initPayment can offer it as the default next time.
                this.mSp.addJustSetting("payType", value);
            } else if (method.equals("shipment")) {
                // "快递" shows the state, city and district and adds freight; a missing freight key
                // reads as 0. Example: payAmount 95 with freight 12 sets the payable field to
                // 107.0.
                if (data.getString("shipment").equals("快递")) {
                    try {
                        String address = data.getString("receiver_state") + " "
                                + data.getString("receiver_city") + " "
                                + data.getString("receiver_district");
                        shipmentTxt.setText(address);
                        freight = data.getDoubleValue("freight");
                        if (freight >= 0) {
                            payAmountEdit.setText(String.valueOf(Formatdouble(payAmount + freight, 2)));
                            CalcReturnAmount();
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 3);
                    }

                } else {
                    shipmentTxt.setText("现场取货");
                    // Pickup clears the freight, so the payable field goes back to payAmount
                    // alone.
                    freight = 0.0;
                    payAmountEdit.setText(String.valueOf(Formatdouble(payAmount + freight, 2)));
                    CalcReturnAmount();
                }
                // The whole picker reply becomes shipmentData, so pay() sends its receiver and
                // carrier fields.
                shipmentData = data;
            }
        } else if (6 == resultCode) {
            String text = intent.getStringExtra("text");
            showToast(text);
        }
    }

    /**
     * Posts DeleteHang for the held-sale key; only exceptions are reported, and the success flag
     * is read but not used.
     */
    private void deleteSaveData(String mKey) {

        List<Object> ls = new ArrayList<>();
        ls.add(mKey);
        if ("Distribution".equals(mSource)) {
            mBaseUrl = "/app/storefront/drpbill/sale_new.aspx";
        }

        WMSHttpUtil.postObject(
                "/app/storefront/bill/sale_new.aspx",
                "DeleteHang",
                ls, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            boolean success = jsonObj.IsSuccess;
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the view references and swaps in an empty content view before the base class tears
     * down.
     */
    @Override
    protected void onDestroy() {
        backBtn = null;
        titleTxt = null;
        setContentView(new View(getApplication()));
        super.onDestroy();

    }

    /**
     * One listener serves the back, payment, shipment and submit buttons and tells them apart by
     * view identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (view == payBtn) {
                Intent intent = new Intent(ErpStoreFrontBillPayActivity.this,
                        JstSearchListActivity.class);
                Bundle bd = new Bundle();
                bd.putString("title", "选择支付方式");
                bd.putString("method", "payment");
                // The picker gets the list built by initPayment; if that list was never filled,
                // the picker gets an empty array.
                bd.putString("jsonStr", paymentList.toJSONString());
                intent.putExtras(bd);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == shipBtn) {
                Intent intent = new Intent(ErpStoreFrontBillPayActivity.this,
                        ErpStoreFrontBillShipmentActivity.class);
                Bundle bd = new Bundle();
                bd.putString("title", "选择货运方式");
                bd.putString("method", "shipment");
                // The current shipment and source are passed along so the shipment screen can
                // start from them.
                bd.putString("shipmentData", shipmentData.toJSONString());
                bd.putString("source", mSource);
                intent.putExtras(bd);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == submitBtn) {
                // Submit is disabled for 300 ms to absorb double taps; on top of that the server
                // receives the _noRepeat token.
                submitBtn.setClickable(false);
                submitBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitBtn.setClickable(true);
                    }
                }, 300);
                if (hasFixPrice) {
                    showHasFixPriceDialog();
                } else {
                    pay();
                }
            }
        }
    };

    /**
     * Posts AppPayments with the single argument "1688" and hands the method names to initPayment;
     * on failure nothing runs, so no default method is set.
     */
    private void getPayType() {
        List<Object> list = new ArrayList<>();
        String url = "/app/storefront/bill/Pay.aspx";
        list.add("1688");
        JustRequestUtil.post(this, url, "AppPayments", list, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> strings) {
                initPayment(strings);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    //查询是否支持当面付，不支持时从支付列表中移除当面付
    private void getCanFacePay(final ArrayList<String> strings) {
        // Only a reply of exactly "true" keeps "当面付"; in every case the list then goes to
        // initPayment.
        BillingManager.getCanFacePay(this, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String canPay) {
                if (!canPay.equals("true")) {
                    strings.remove("当面付");
                }
                initPayment(strings);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
