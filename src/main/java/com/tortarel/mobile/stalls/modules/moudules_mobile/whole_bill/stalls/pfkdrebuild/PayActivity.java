/*
 * Checkout screen that turns the SKUs passed in by intent into one point-of-sale order, with a
 * shipment mode, an optional address, freight, amounts and a payment method. onCreate builds the
 * views, initData builds a PayRequestModel from the intent, and getDiscount(false) then posts
 * "LoadRule" to fetch the discount and balance before getPayType loads the payment options. Text
 * watchers chain the amounts: freight changes adjust the amount due, the amount due is copied into
 * the paid field and drives the discount, and the paid field drives the change shown. Submitting
 * fills the request and posts "PosCheckout" through payOrder. An out-of-stock reply can strip SKUs
 * and restart through getDiscount(true), while a stored payResultModel makes later submits change
 * the payment or reopen the web payment instead of ordering again.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.mobile.stalls.PayWebActivity;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.AddressItemModel;
import com.tortarel.mobile.stalls.modules.distributor.AddressListActivity;
import com.tortarel.mobile.stalls.modules.distributor.BillingManager;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpBaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PayOrderModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PayInputWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PayStyleChooseWindow;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.Versions;

/**
 * Reached with a StallPayParamsRequestModel under "paramsModel"; finishes with RESULT_OK and the
 * filled PayRequestModel under "payModel" once an order is placed or its payment changed.
 */
public class PayActivity extends ErpBaseActivity implements View.OnClickListener {
    private View freightLayout ;
    private View addressLayout ;
    private RadioGroup shipGroup;
    private View moveLayout1;
    private View moveLayout2;
    private TextView phoneText;
    private TextView freightText;
    private TextView tipText;
    private TextView tvPayment;
    private RelativeLayout layoutPaymentChoose;
    private Button btnSubmit ;
    private TextView editNeedPayAmount, editPaidAmount, editPayNo,
            tvExchange, tvDisCount, tvAmount, tvCount, tvShipment;
    private ArrayList<String> payStyleList;
    /**
     * Signed sum of sale_price × checked_qty, kept as a decimal string; returned lines lower it.
     */
    private String totalSkuAmount = "0";
    /**
     * Endpoint for "LoadRule" and "AppPayments"; payOrder always posts to its own fixed path.
     */
    private String BASE_RRL = "/app/storefront/bill/Pay.aspx";
    /**
     * Mirrors the amount-due field: the watcher on editNeedPayAmount rewrites it on every change,
     * and doAni and the freight watcher compute from it.
     */
    private String payAmount = "0";
    private EditText remarkEdit;
    private AddressItemModel addressModel;
    /**
     * Refreshed from priteSwitch on each successful checkout; read again when the order is later
     * printed after payment.
     */
    private boolean printeOrder = true;
    private PayRequestModel requestModel;
    private boolean isFromShopCart = true;
    PayStyleChooseWindow payStyleChooseWindow;
    /**
     * True until the first-layout collapse has run once.
     */
    boolean forbid = true;
    /**
     * Discount from "LoadRule"; stays null when the reply lacks "free_amount".
     */
    private String free_amount;
    private String drpBalance;
    /**
     * Entry mode from the params model: 2 marks the request as scanned, 3 switches BASE_RRL, and 1
     * to 3 select which cached cart clearCachedData empties.
     */
    private int TYPE;
    /**
     * Result of a checkout that created an order; non-null means submit must not create another
     * order.
     */
    PayOrderModel payResultModel;
    /**
     * Set when any SKU has a quantity of zero or less; it hides the "当面付" option and is passed to
     * the input window.
     */
    boolean containReturn = false;
    private PayInputWindow payInputWindow;
    SlideSwitch priteSwitch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_new);

        initView();
        initData();
		// Must follow initData, because it reads requestModel; its success callback goes on to
		// load the payment types.
		getDiscount(false);
        // After the first layout, collapse the address and freight rows once
        shipGroup.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
                        // The listener is never removed and fires on every layout pass, so forbid
                        // limits the jump to one run; the height check waits until views are
                        // measured, since before that getHeight() would be 0 and nothing would
                        // move.
                        if(shipGroup.getHeight()>0&&forbid) {
                            // Duration 0 moves the rows at once into the same place the "现场取货"
                            // branch of doAni animates them to.
                            Animator.translate(moveLayout1, moveLayout1.getLeft(), moveLayout1.getLeft(), moveLayout1.getTop(), moveLayout1.getTop() - addressLayout.getHeight(), 0);
                            Animator.translate(moveLayout2, moveLayout2.getLeft(), moveLayout2.getLeft(), moveLayout2.getTop(), moveLayout2.getTop() - freightLayout.getHeight(), 0);
							forbid=false;
                            freightLayout.setClickable(false);
                        }
					}
				});
	}

	/**
	 * Binds views and listeners only; the watchers read requestModel and free_amount, which
	 * initData and the LoadRule reply supply later.
	 */
	private void initView() {
        initTitleLayout("");
        moveLayout1 = findViewById(R.id.layout_move_1);
        moveLayout2 = findViewById(R.id.layout_move_2);
        shipGroup = (RadioGroup) findViewById(R.id.group_ship);
        addressLayout = findViewById(R.id.layout_address);
        addressLayout.setOnClickListener(this);
        freightLayout = findViewById(R.id.layout_freight);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        freightText = (TextView) findViewById(R.id.tv_freight);
        tipText = (TextView) findViewById(R.id.tv_tip);
		// Every switch of the shipment radio recomputes the amount due and animates the address
		// and freight rows.
		shipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				doAni();
			}
		});
		editNeedPayAmount = (TextView) findViewById(R.id.edit_need_pay_amount);
        tvPayment = (TextView) findViewById(R.id.tv_payment);
		layoutPaymentChoose = (RelativeLayout) findViewById(R.id.layout_payment_choose);
		layoutPaymentChoose.setOnClickListener(this);
		editPayNo = (TextView) findViewById(R.id.edit_pay_no);
        tvShipment = (TextView) findViewById(R.id.tv_shipment);
		editPaidAmount = (TextView) findViewById(R.id.edit_amount);
        tvExchange = (TextView) findViewById(R.id.tv_exchange);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvDisCount = (TextView) findViewById(R.id.tv_youhui);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        remarkEdit = (EditText) findViewById(R.id.ed_remark);

        // The tag holds the previous freight, so only the difference moves the amount due: freight
        // 5 → 8 gives div 3, and a due of 100 becomes 103.
        freightText.addTextChangedListener(new FloatTextWatcher(8, 4) {
            @Override
            public void afterTextChanged(Editable s) {
                String lastFreight =(String) freightText.getTag();
                freightText.setTag(s.toString());
                super.afterTextChanged(s);
                String div = CurrencyUtil.subtractBigDecimal(s.toString(), lastFreight);
                editNeedPayAmount.setText(CurrencyUtil.addBigDecimal(payAmount, div));
            }
        });
        // Discount is recomputed as (SKU total + freight for "快递") − (free_amount + amount due):
        // total 100, freight 10, free 5, due 100 gives 110 − 105 = 5. The value goes in the tag
        // because the text may be masked, and fillRequestData sends it as pamount.
        editNeedPayAmount.addTextChangedListener(new FloatTextWatcher(8, 4) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                payAmount = s.toString();
                // Resets the paid amount to the new due, which in turn fires the paid watcher and
                // refreshes the change.
                editPaidAmount.setText(editNeedPayAmount.getText().toString());
                btnSubmit.setText(getString(R.string.querenzhifu)+" "+(showPrice?CurrencyUtil.getCurrencyFormat(s.toString()):"***"));
                String a1 = totalSkuAmount;
                if(requestModel.payInfoModel.shipment.equals("快递"))
                    a1=CurrencyUtil.addBigDecimal(totalSkuAmount,freightText.getText().toString());
                String a2 = CurrencyUtil.addBigDecimal(free_amount,s.toString());
                String discount=CurrencyUtil.subtractBigDecimal(a1, a2);
                tvDisCount.setTag(discount);
                tvDisCount.setText(showPrice?discount:"***");
            }
        });
        // Change = paid − due: paid 120, due 105 shows 15; a paid below due gives a negative
        // value.
        editPaidAmount.addTextChangedListener(new FloatTextWatcher(8, 4) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                tvExchange.setText(CurrencyUtil.subtractBigDecimal(editPaidAmount.getText().toString(),editNeedPayAmount.getText().toString()));
            }
        });
        // Hides one shipment button outside the Chinese build.
        if (!Versions.isChineseVersion()) {
            findViewById(R.id.btn_kd).setVisibility(View.GONE);
        }
		priteSwitch = (SlideSwitch)findViewById(R.id.swich_printe);

    }

    /**
     * The setText calls go through the amount-due watcher, so payAmount, the paid field and the
     * discount follow. Pick-up removes the freight from the due and slides the rows up over the
     * address; the other branch adds it back and slides them down.
     */
    private void doAni() {
        if(shipGroup.getCheckedRadioButtonId()==R.id.btn_xcqh) {
            requestModel.payInfoModel.shipment = "现场取货";
            tipText.setVisibility(View.GONE);
            editNeedPayAmount.setText(CurrencyUtil.subtractBigDecimal(payAmount, freightText.getText().toString()));
            // The second row starts 150 ms later than the first, so the two rows move in a
            // staggered order.
            Animator.translate(moveLayout1, moveLayout1.getLeft(), moveLayout1.getLeft(), moveLayout1.getTop(), moveLayout1.getTop() - addressLayout.getHeight(), 300);
            Animator.translate(moveLayout2, moveLayout2.getLeft(), moveLayout2.getLeft(), moveLayout2.getTop(), moveLayout2.getTop() - freightLayout.getHeight(), 450);
            Animator.alpha(addressLayout,1,0,300);
            freightLayout.setClickable(false);
        }else {
            freightLayout.setClickable(true);
            requestModel.payInfoModel.shipment="快递";
            editNeedPayAmount.setText(CurrencyUtil.addBigDecimal(payAmount, freightText.getText().toString()));
            tipText.setVisibility(View.VISIBLE);
            Animator.alpha(addressLayout,0,1,300);
            Animator.translate(moveLayout1, moveLayout1.getLeft(), moveLayout1.getLeft(), moveLayout1.getTop() - addressLayout.getHeight(), moveLayout1.getTop(), 300);
            Animator.translate(moveLayout2, moveLayout2.getLeft(), moveLayout2.getLeft(), moveLayout2.getTop() - freightLayout.getHeight(), moveLayout2.getTop(), 450);
        }
    }

    /**
     * If "paramsModel" is absent, requestModel stays null and later calls that read it fail.
     */
    private void initData() {
        isFromShopCart = getIntent().getBooleanExtra("isFromShopCart", true);
        StallPayParamsRequestModel paramsRequestModel = (StallPayParamsRequestModel) getIntent().getSerializableExtra("paramsModel");
        if(paramsRequestModel!=null) {
            TYPE = paramsRequestModel.type;
            requestModel = new PayRequestModel();
            requestModel.skuModelList = paramsRequestModel.skuModels;
            requestModel.payInfoModel = new PayInfoModel();
            requestModel.otherDataModel = new PayOtherDataModel();
            // Timestamp sent with the order; payOrder renews it after some failures and stock
            // clean-ups, so a new value marks a new submission.
            requestModel.otherDataModel._noRepeat = DateUtil.timeStamp();
            requestModel.otherDataModel.drp_id = paramsRequestModel.drp_id;
            requestModel.otherDataModel.drp_name = paramsRequestModel.drp_name;
            requestModel.otherDataModel.order_id = paramsRequestModel.order_id;
            // Fixed order source sent with every checkout.
            requestModel.otherDataModel.order_from = "erp.1688";
            requestModel.otherDataModel.wms_co_id = paramsRequestModel.wms_co_id;
            requestModel.remark = paramsRequestModel.remark;
            if (!StringUtil.isEmpty(requestModel.remark)) {
                remarkEdit.setText(requestModel.remark);
            }
            // TYPE 2 sends isScan "1"; all other types send "0".
            requestModel.isScan = TYPE == 2 ? "1" : "0";
            calculateCountAndAmount();
            BASE_RRL = TYPE == 3 ? "/app/storefront/drpbill/sale_new.aspx" : "/app/storefront/bill/Pay.aspx";
            // isJustReturn stays true only if no SKU has a positive quantity, and containReturn
            // becomes true as soon as one SKU has zero or less; a mixed list sets both flags false
            // and true respectively.
            boolean isJustReturn=true;
            for (PaySkuParamsModel model : requestModel.skuModelList) {
                if (model.checked_qty>0)
                    isJustReturn=false;
                else
                    containReturn=true;
            }
            // With only returns, the actual-pay and paid rows can no longer be tapped and their
            // arrows are hidden.
            if(isJustReturn){
                findViewById(R.id.layout_actual_pay).setClickable(false);
                findViewById(R.id.layout_paid).setClickable(false);
                findViewById(R.id.arrow_1).setVisibility(View.INVISIBLE);
                findViewById(R.id.arrow_2).setVisibility(View.INVISIBLE);
            }
            // When prices are hidden, masked placeholders replace the amount fields.
            if(!showPrice){
                findViewById(R.id.edit_amount_xing).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_need_pay_amount_xing).setVisibility(View.VISIBLE);
                editPaidAmount.setVisibility(View.GONE);
                editNeedPayAmount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Count uses absolute quantities while the total keeps the sign: 2 × 10 plus −1 × 10 shows
     * count 3 and total 10. It is rerun after out-of-stock clean-up, because removed or reduced
     * lines change both values.
     */
    private void calculateCountAndAmount() {
        ArrayList<PaySkuParamsModel> skuModels = requestModel.skuModelList;
        int qty = 0;
		// Reset before the loop so only a price difference in the current list can switch it on.
		requestModel.otherDataModel.isautosaverule=false;
        totalSkuAmount = "0";
        for (int i = 0; i < skuModels.size(); i++) {
            PaySkuParamsModel model = skuModels.get(i);
            qty += Math.abs(model.checked_qty);
            String amount = CurrencyUtil.multiplyBigDecimal(model.sale_price, "" + model.checked_qty);
            totalSkuAmount = CurrencyUtil.addBigDecimal(totalSkuAmount, amount);
	        // drp_price is always overwritten with old_price, whether or not the sale price was
	        // edited.
	        model.drp_price=model.old_price;
	        // Any SKU whose sale_price differs from a non-empty old_price asks the server to save
	        // a price rule, and submit then asks the user first.
	        if(!StringUtil.isEmpty(model.old_price)&&!StringUtil.isEmpty(model.sale_price)&&!model.old_price.equals(model.sale_price))
		        requestModel.otherDataModel.isautosaverule = true;
        }
        tvCount.setText("" + qty);
        tvAmount.setText(showPrice?totalSkuAmount:"***");
    }

    /**
     * For "现场取货" every receiver field and the freight are sent empty; otherwise addressModel must
     * be set, which onClick checks before calling this.
     */
    private void fillRequestData() {
        boolean xcqh=requestModel.payInfoModel.shipment.equals("现场取货");
        requestModel.payInfoModel.receiver_state=xcqh?"":addressModel.receiver_state;
        requestModel.payInfoModel.receiver_city=xcqh?"":addressModel.receiver_city;
        requestModel.payInfoModel.receiver_district=xcqh?"":addressModel.receiver_district;
        requestModel.payInfoModel.receiver_address=xcqh?"":addressModel.receiver_address;
        requestModel.payInfoModel.receiver_mobile=xcqh?"":addressModel.receiver_mobile;
        requestModel.payInfoModel.receiver_name=xcqh?"":addressModel.receiver_name;
        requestModel.payInfoModel.freight = xcqh?"":freightText.getText().toString();
        requestModel.payInfoModel.amount = editNeedPayAmount.getText().toString();
        requestModel.payInfoModel.pay_amount = editPaidAmount.getText().toString();
        // Taken from the tag, not the text, so a masked "***" is never sent.
        requestModel.payInfoModel.pamount = (String) tvDisCount.getTag();
        requestModel.payInfoModel.outer_pay_id = editPayNo.getText().toString();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.layout_address) {//选择地址
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("drpId", requestModel.otherDataModel.drp_id);
                startMActivityForResult(intent, 10);
        } else if (i == R.id.layout_payment_choose) {
                showPayStyleChooseWindow();
        } else if (i == R.id.btn_submit) {
				// Express delivery cannot be submitted until an address was picked in
				// onActivityResult.
				if (requestModel.payInfoModel.shipment.equals("快递") && addressModel == null) {
					showToast(getString(R.string.qingxuanzedizhi));
                }else {
					fillRequestData();
                    // No order yet: place one, asking about price rules first only for a
                    // distributor other than "散客"; otherwise the flag is cleared so no rule is
                    // saved.
                    if (payResultModel == null) {
                        if(requestModel.otherDataModel.isautosaverule&&!requestModel.otherDataModel.drp_name.equals("散客")) {
	                        showHasFixPriceDialog();
                        }else {
	                        requestModel.otherDataModel.isautosaverule = false;
	                        payOrder();
                        }
                    }else {
                        if(requestModel.payInfoModel.payment.equals("当面付"))
                            if(!StringUtil.isEmpty(payResultModel.err_msg))
                                DialogJst.showError(this, payResultModel.err_msg, 3);
                            else
                                doDmf(payResultModel.order_id);
                        else
                            toChangePayment();
                    }
                }
        }
    }

	/**
	 * Both handlers place the order; the first keeps isautosaverule as set by
	 * calculateCountAndAmount, the second clears it so no price rule is saved.
	 */
	private void showHasFixPriceDialog() {
		DialogJst.sendConfrimMessage(this, "商品价格已修改，请确认是否自动生成特殊价格策略？", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				payOrder();
            }
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				requestModel.otherDataModel.isautosaverule = false;
				payOrder();
            }
		});
    }

	/**
	 * On success the activity returns the request and finishes, then prints if the switch was on
	 * at checkout; on failure it only shows the message and stays open.
	 */
	private void toChangePayment() {
        BillingManager.toChangePayment(this, payResultModel.order_id, requestModel.payInfoModel.payment, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                Intent intent = new Intent();
                intent.putExtra("payModel", requestModel);
                PayActivity.this.setResult(RESULT_OK, intent);
                finish();
                if (printeOrder)
                    PrintOrder(payResultModel.order_id);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                // Request code 10 is the address picker started from onClick. Request code 1002
                // below sets the result and finishes the activity, printing only when an order id
                // exists and printing is switched on.
                addressModel =(AddressItemModel) data.getSerializableExtra("addressItemModel");
                String address = addressModel.receiver_state + " " + addressModel.receiver_city + " "
                        + addressModel.receiver_district + " " + addressModel.receiver_address;
                tvShipment.setText(address);
                phoneText.setText(addressModel.receiver_name + "  " + addressModel.receiver_mobile);
            } else if (requestCode == 1002) {
				Intent intent = new Intent();
				intent.putExtra("payModel", requestModel);
				PayActivity.this.setResult(RESULT_OK, intent);
				finish();
                if (payResultModel != null && !StringUtil.isEmpty(payResultModel.order_id) && printeOrder)
                    PrintOrder(payResultModel.order_id);
            }
        }

    }

    /**
     * Runs once, after LoadRule supplies drpBalance. A positive balance always preselects "余额支付".
     * Otherwise the stored "payType" setting is used when it is in the list; an empty setting, or
     * the balance label, falls back to the first entry. A setting missing from the list leaves the
     * payment unchanged.
     */
    private void initPayment(ArrayList<String> list) {
        if(containReturn&&!list.isEmpty()) {
            if(list.contains("当面付"))
                list.remove("当面付");
        }
		if(StringUtil.toFloat(drpBalance)>0) {
			tvPayment.setText(getString(R.string.yuezhifu)+"("+ CurrencyUtil.getCurrencyFormat(drpBalance)+")");
			requestModel.payInfoModel.payment = "余额支付";
        }else {
			String value = mSp.getJustSetting("payType");
			if ((StringUtil.isEmpty(value) || value.equals(getString(R.string.yuezhifu))) && !list.isEmpty()) {
                requestModel.payInfoModel.payment = list.get(0);
                tvPayment.setText(list.get(0));
            } else {
                if (list.contains(value)) {
					requestModel.payInfoModel.payment = value;
					tvPayment.setText(value);
                }
            }
        }
        // The balance entry is relabelled with the formatted balance, e.g. label(12.50); the
        // chooser strips such labels back to "余额支付" before storing the payment.
        if(list.contains(getString(R.string.yuezhifu))) {
            int index = list.indexOf(getString(R.string.yuezhifu));
            String str=getString(R.string.yuezhifu)+"("+ CurrencyUtil.getCurrencyFormat(drpBalance)+")";
            list.remove(index);
            list.add(index,str);
        }

        payStyleList = list;
    }

	/**
	 * Posts the SKU JSON and distributor id. With pay false this is the first load and continues
	 * to getPayType; with pay true it comes after out-of-stock clean-up, so the totals are
	 * recalculated, freight is re-added for "快递", and the order is placed again without another
	 * tap.
	 */
	private void getDiscount(final boolean pay) {
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(requestModel.skuModelList));
        list.add(requestModel.otherDataModel.drp_id);
        JustRequestUtil.post(this, BASE_RRL, "LoadRule", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                if (!StringUtil.isEmpty(s)) {
                    JSONObject object=JSONObject.parseObject(s);
                    if (object !=null) {
                        if(object.containsKey("free_amount")){
                            free_amount=object.getString("free_amount");
                            tvDisCount.setText(showPrice?free_amount:"***");
                            tvDisCount.setTag(free_amount);
                        }
                        if(object.containsKey("drp_amount")){
                            drpBalance=object.getString("drp_amount");
                        }
                    }
                }
                // Amount due = SKU total − discount: 100 − 5 gives 95 in both amount fields.
                payAmount = CurrencyUtil.subtractBigDecimal(totalSkuAmount, free_amount);
                editNeedPayAmount.setText(payAmount);
                editPaidAmount.setText(payAmount);
                if(pay) {
					calculateCountAndAmount();
					payAmount = CurrencyUtil.subtractBigDecimal(totalSkuAmount, free_amount);
					if(requestModel.payInfoModel.shipment.equals("快递"))
						payAmount = CurrencyUtil.addBigDecimal(payAmount, freightText.getText().toString());
					editNeedPayAmount.setText(payAmount);
					editPaidAmount.setText(payAmount);
					fillRequestData();
					payOrder();
                }else {
	                getPayType();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Without the discount rule the screen cannot go on, so the error dialog closes
                // the activity.
                DialogJst.showError(mBaseActivity, msg, 2, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        finish();
                    }
                });
            }
        });
    }

    private void getPayType() {
        List<Object> list = new ArrayList<Object>();
        list.add("1688");
        JustRequestUtil.post(this, BASE_RRL, "AppPayments", list, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> jsonObject) {
                // Outside the Chinese build, only entries containing one of three known payment
                // names are kept, each replaced by its localized string; e.g. ["现金支付", "其它"]
                // becomes a list holding only the localized cash string.
                if (!Versions.isChineseVersion()) {
                    ArrayList<String> cacheList = new ArrayList<>();
                    for (int i = 0; i < jsonObject.size(); i++) {
                        String str = jsonObject.get(i);
                        if (str.contains("现金支付")) {
                            str = getString(R.string.xianjinzhifu);
                            cacheList.add(str);
                            continue;
                        } else if (str.contains("银行转")) {
                            str = getString(R.string.yinhangzhuanzhang);
                            cacheList.add(str);
                            continue;
                        } else if (str.contains("余额支付")) {
                            str = getString(R.string.yuezhifu);
                            cacheList.add(str);
                            continue;
                        }
                    }
                    jsonObject.clear();
                    jsonObject.addAll(cacheList);
                }
                initPayment(jsonObject);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }

    /**
     * The reply maps sku_id to the quantity that can be sold; listed SKUs take that quantity, and
     * those at zero or below are removed. Removal happens after the loop, because removing while
     * iterating would throw ConcurrentModificationException.
     */
    private void clearOutStockSku(JSONObject object) {
        ArrayList<PaySkuParamsModel> removeCacheList = new ArrayList<>();
        for (PaySkuParamsModel model : requestModel.skuModelList) {
            if (object.containsKey(model.sku_id)) {
				int qty = object.getInteger(model.sku_id);
				model.checked_qty=qty;
                if (qty <= 0)
                    removeCacheList.add(model);
            }
        }
        requestModel.skuModelList.removeAll(removeCacheList);
    }

    /**
     * Arguments go in a fixed order: SKU JSON, pay info JSON, other data JSON, remark text, scan
     * flag.
     */
    public void payOrder() {
        List<Object> list = new ArrayList<Object>();
        list.add(JSONObject.toJSONString(requestModel.skuModelList));
        list.add(JSONObject.toJSONString(requestModel.payInfoModel));
        list.add(JSONObject.toJSONString(requestModel.otherDataModel));
        list.add(remarkEdit.getText().toString());
        list.add(requestModel.isScan);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "PosCheckout", list, new RequestCallBack<PayOrderModel>() {
            @Override
            public void onSuccess(final PayOrderModel jsonObject) {
                payResultModel = jsonObject;
                if (jsonObject.outstock != null && jsonObject.outstock.size() > 0) {
                    // A stock problem means no order was created, so the stored result is cleared
                    // and the next submit places a new order.
                    payResultModel = null;
                    DialogJst.sendConfrimMessage(mBaseActivity, "有部分商品库存不足无法开单，是否自带清除库存不足商品\n" + jsonObject.outstock.toJSONString(),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    clearOutStockSku(jsonObject.outstock);
                                    // A new _noRepeat is set before the trimmed order is resent.
                                    requestModel.otherDataModel._noRepeat = DateUtil.timeStamp();
                                    if (requestModel.skuModelList.isEmpty()) {
                                        DialogJst.sendConfrimMessage(PayActivity.this, "抱歉，清除后没有任何商品可以开单", null);
                                    } else {
                                        getDiscount(true);
                                    }
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                }
                    });
                } else {
                    // The switch is read here so a later print after payment uses the choice made
                    // at checkout.
                    printeOrder = priteSwitch.getState();
                    // Nothing further happens unless an order id or an io_id came back.
                    if (!StringUtil.isEmpty(jsonObject.order_id) || !StringUtil.isEmpty(jsonObject.io_id)) {
                        // "当面付" only opens the web payment when an order id exists; the result is
                        // set without an intent and the screen stays open until the payment page
                        // returns with request code 1002.
                        if (requestModel.payInfoModel.payment.equals("当面付") && !StringUtil.isEmpty(jsonObject.order_id)) {
                            if (!StringUtil.isEmpty(jsonObject.err_msg)) {
                                DialogJst.showError(PayActivity.this, jsonObject.err_msg, 2);
                            } else {
                                doDmf(jsonObject.order_id);
                                showToast("已生成当面付订单");
                                PayActivity.this.setResult(RESULT_OK);
                            }
                        } else {
                            // Prints the sale order when there is one, otherwise the return order;
                            // a print failure only shows an error, and the confirmation still
                            // follows.
                            try {
                                if (!StringUtil.isEmpty(jsonObject.order_id) && printeOrder) {
                                    PrintOrder(jsonObject.order_id);
                                } else if (!StringUtil.isEmpty(jsonObject.as_id) && printeOrder) {
                                    PrintReturnOrder(jsonObject.as_id);
                                }
                            } catch (Exception ex) {
                                DialogJst.showError(mBaseActivity, ex, 4);
                            }
                            String msgStr = "";
                            if (!StringUtil.isEmpty(jsonObject.order_id)) {
                                if(printeOrder) msgStr = PayActivity.this.getString(R.string.yishengchengdingdanzhunbeidayin) + jsonObject.order_id + "\n";
                                else msgStr = "已生成订单:" + jsonObject.order_id + "\n";
                            }
                            if (!StringUtil.isEmpty(jsonObject.as_id)) {
                                if(printeOrder) msgStr += PayActivity.this.getString(R.string.yishengchengtuihuodanzhunbeidayin) + jsonObject.as_id;
                                else msgStr += "已生成退货单" + jsonObject.as_id + "\n";
                            }
                            // Only when this dialog is dismissed is the cached cart cleared, the
                            // request returned and the screen closed.
                            DialogJst.showError(mBaseActivity, msgStr, 0, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (isFromShopCart)
                                        clearCachedData();
                                    Intent intent = new Intent();
                                    intent.putExtra("payModel", requestModel);
                                    PayActivity.this.setResult(RESULT_OK, intent);
                                    finish();
                                    PayActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A new _noRepeat is set for every failure except those two request-error
                // messages, which keep the old value so a retry sends the same one.
                if (!msg.contains("请求异常") && !msg.contains("请求失败"))
                    requestModel.otherDataModel._noRepeat = DateUtil.timeStamp();
                DialogJst.sendShowMessage(mBaseActivity,msg,null);
            }
        });
    }

    private void doDmf(String order_id) {
        // Opens the public storefront payment page with the order id as the orderid query
        // parameter.
        PayWebActivity.open(this, "支付宝支付", MapiConfig.URL_ROOT_PUBLIC + "/mobile/h5/pos/storefront/bill/1688pay.aspx?orderid=" + order_id);
    }

    /**
     * TYPE 1, 2 and 3 each empty their own cached-cart setting; any other TYPE clears nothing.
     */
    private void clearCachedData() {
        switch (TYPE) {
            case 1:
                mSp.addJustSetting("sp_pfkd", "");
                break;
            case 2:
                mSp.addJustSetting("sp_nhkd", "");
                break;
            case 3:
                mSp.addJustSetting("sp_fxbh", "");
                break;
        }
    }

	/**
	 * The window and its listener are created once and reused; each open redraws the current list
	 * with the current payment selected.
	 */
	private void showPayStyleChooseWindow() {
        if (payStyleChooseWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.pupo_paystyle_choose, null);
            payStyleChooseWindow = new PayStyleChooseWindow(v, PayActivity.this);
            payStyleChooseWindow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        String payStr = (String) buttonView.getTag();
                        tvPayment.setText(payStr);
                        // Balance labels carry the formatted amount, so only the plain "余额支付" is
                        // stored as the payment.
                        if(payStr.contains("余额支付"))
                            payStr="余额支付";
						requestModel.payInfoModel.payment = payStr;
						payStyleChooseWindow.dismiss();
                    }
                }
            });
        }
        payStyleChooseWindow.showPop();
		payStyleChooseWindow.showPayList(payStyleList,requestModel.payInfoModel.payment);
    }
    /**
     * With prices hidden, only the freight and serial-number inputs open; amount inputs are
     * ignored.
     */
    private void showPayInputWindow(String hint,String content) {
        if (showPrice||hint.contains("运费")||hint.contains("流水")) {
            if (this.payInputWindow == null) {
                View v = getLayoutInflater().inflate(R.layout.pupo_payinput, null);
                payInputWindow = new PayInputWindow(v, PayActivity.this);
                // The listener reads inputType when the user commits, so the value goes to the
                // field tapped last, not the one open when the window was built.
                payInputWindow.setOnCommitListener(new PayInputWindow.OnCommitListener() {
                    @Override
                    public void onCommit(String amount) {
                        if (inputType.equals("运费")) {
                            // Setting the freight also runs the freight watcher, which shifts the
                            // amount due by the difference.
                            freightText.setText(amount);
                            tipText.setText("(含运费" + amount + "元)");
                        } else if (inputType.equals("实际支付")) {
                            editNeedPayAmount.setText(amount);
                        } else if (inputType.equals("付款金额")) {
                            editPaidAmount.setText(amount);
                        } else if (inputType.equals("支付流水")) {
                            editPayNo.setText(amount);
                        }
                    }
                });
            }
            // The freight input always gets false; other inputs get the screen's containReturn
            // flag.
            if(hint.equals("运费")) payInputWindow.setContainsReturn(false);
            else payInputWindow.setContainsReturn(containReturn);
            payInputWindow.showPop();
            payInputWindow.init(hint,content);
        }
    }
    String inputType="";
    /**
     * The tapped view's tag names the field to edit and gives its current text; an unknown tag
     * opens the window with empty content.
     */
    public void onInputClick(View v){
        inputType=(String)v.getTag();
        String content="";
        if((inputType).equals("运费")){
            content = freightText.getText().toString();
        }else if((inputType).equals("实际支付")){
            content = editNeedPayAmount.getText().toString();
        }else if((inputType).equals("付款金额")){
            content = editPaidAmount.getText().toString();
        }else if((inputType).equals("支付流水")){
            content = editPayNo.getText().toString();
        }
        showPayInputWindow(inputType,content);
    }
}
