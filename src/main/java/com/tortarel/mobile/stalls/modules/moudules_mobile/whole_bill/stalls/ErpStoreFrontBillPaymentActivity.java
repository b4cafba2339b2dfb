/*
 * Lets the user split a bill's total across at most two of five payment methods and hands the
 * split back to the caller. onCreate binds the views, then reads the total and the account balance
 * from the intent extras. Every button feeds one shared click listener, which puts a method into
 * the first free slot or frees the slot that already holds it. Two parallel slot states
 * (selectType1, payment, firstEdit and firstView, and their second counterparts) are shared by the
 * listener, showSelectPayment, cancelSelectPayment and CalcPayAmount. CalcPayAmount proposes each
 * slot's amount from the total, the balance and the other slot. Submit packs both slots into a
 * JSON string returned with result code 100.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

public class ErpStoreFrontBillPaymentActivity extends ErpBaseActivity {
	private View backBtn;
	private View cardBtn;
	private View alipayBtn;
	private View weixinBtn;
	private View xianjinBtn;
	private View balanceBtn;
	private View submitBtn;//提交
	private TextView titleTxt;
	private TextView payAmountTxt;
	private ImageView balanceImg;
	private ImageView xianjinImg;
	private ImageView cardImg;
	private ImageView alipayImg;
	private ImageView weixinImg;
	/**
	 * firstEdit and firstView form slot one; secondEdit and secondView form slot two.
	 * showSelectPayment finds the edit inside a slot view by its "edit" tag, and CalcPayAmount
	 * picks the slot by comparing that edit with firstEdit. So the tagged edit inside
	 * layout_first_pay must be the same view as firstEdit.
	 */
	private EditText firstEdit;
	private EditText secondEdit;
	private View firstView;
	private View secondView;
	
	/**
	 * Key of the method held by each slot (xianjin, alipay, weixin, card or balance); an empty
	 * string marks the slot as free. The click guards never let one key sit in both slots.
	 */
	private String selectType1 = "";
	private String selectType2 = "";
	/**
	 * Display name from payNames for each slot; submit returns these names, not the keys.
	 */
	private String payment = "";
	private String payment2 = "";
	
	/**
	 * The order fixes the index each branch passes along: 0 xianjin, 1 alipay, 2 weixin, 3 card, 4
	 * balance. initValue fills listImg in the same order, so one index picks both the label and
	 * the tick icon.
	 */
	private String[] payNames = new String[] {"现金支付","支付宝","微信支付","银行卡","余额支付"};
	private ImageView[] listImg = new ImageView[5];
	
	private float payAmount = 0f;//支付金额
	private float drpBalance = 0f;//余额
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_storefront_bill_payment);
		
		// Views must be bound first, because initValue writes into titleTxt, payAmountTxt and
		// balanceBtn.
		initComponse();
		initValue();
	}
	
	//初始化控件
	private void initComponse() {
		this.backBtn = this.findViewById(R.id.top_back_btn);
		this.submitBtn = this.findViewById(R.id.btn_submit);
		this.firstView = this.findViewById(R.id.layout_first_pay);
		this.secondView = this.findViewById(R.id.layout_second_pay);
		this.titleTxt = (TextView) this.findViewById(R.id.top_title);
		this.backBtn.setOnClickListener(btnClick);
		this.payAmountTxt = (TextView) this.findViewById(R.id.txt_pay_amount);
		this.balanceBtn = this.findViewById(R.id.btn_pay_balance);
		this.xianjinBtn = this.findViewById(R.id.btn_pay_xianjin);
		this.alipayBtn = this.findViewById(R.id.btn_pay_alipay);
		this.cardBtn = this.findViewById(R.id.btn_pay_card);
		this.weixinBtn = this.findViewById(R.id.btn_pay_weixin);
		this.balanceImg = (ImageView) this.findViewById(R.id.img_pay_balance);
		this.xianjinImg = (ImageView) this.findViewById(R.id.img_pay_xianjin);
		this.cardImg = (ImageView) this.findViewById(R.id.img_pay_card);
		this.alipayImg = (ImageView) this.findViewById(R.id.img_pay_alipay);
		this.weixinImg = (ImageView) this.findViewById(R.id.img_pay_weixin);
		this.firstEdit = (EditText)this.findViewById(R.id.edit_first_payment);
		this.secondEdit = (EditText)this.findViewById(R.id.edit_second_payment);
		
		this.balanceBtn.setOnClickListener(btnClick);
		this.xianjinBtn.setOnClickListener(btnClick);
		this.alipayBtn.setOnClickListener(btnClick);
		this.cardBtn.setOnClickListener(btnClick);
		this.weixinBtn.setOnClickListener(btnClick);
		this.submitBtn.setOnClickListener(btnClick);
	}
	
	private void initValue() {
		this.titleTxt.setText("选择支付方式");
		// Both amounts arrive as strings. An empty or missing one leaves its field at 0, and an
		// empty payAmount also leaves the amount text unset.
		Bundle bd = this.getIntent().getExtras();
		String payAmountStr = bd.getString("payAmount");
		String drpBalanceStr = bd.getString("drpBalance");
		if(!StringUtil.isEmpty(payAmountStr)) {
			this.payAmount = StringUtil.toFloat(payAmountStr);
			this.payAmountTxt.setText(payAmountStr);
		}
		if(!StringUtil.isEmpty(drpBalanceStr)) {
			this.drpBalance = StringUtil.toFloat(drpBalanceStr);
		}
		
		// INVISIBLE views take no clicks but keep their place in the layout, so the balance method
		// can't be chosen when the balance is 0 or less.
		if(this.drpBalance <= 0) {
			this.balanceBtn.setVisibility(View.INVISIBLE);
		}
		
		//初始化图片列表
		this.listImg[0] = this.xianjinImg;
		this.listImg[1] = this.alipayImg;
		this.listImg[2] = this.weixinImg;
		this.listImg[3] = this.cardImg;
		this.listImg[4] = this.balanceImg;
	}
	
	/**
	 * Frees whichever slot holds type, clears it and hides it. The other slot, if it holds a method,
	 * then falls into the one-method case and is refilled with the whole bill, or the capped
	 * balance. Returns false when type is
	 * in neither slot.
	 */
	private boolean cancelSelectPayment(String type) {
		boolean flag = false;
		if(this.selectType1.equals(type)) {
			this.selectType1 = "";
			this.payment = "";
			this.firstEdit.setText("");
			this.firstView.setVisibility(View.GONE);
			flag = true;
			// Runs after slot one is cleared, so CalcPayAmount takes its one-slot branch. For
			// example, with total 100 and balance 30, cancelling xianjin from slot one while slot
			// two holds balance rewrites slot two to 30.0.
			if(!StringUtil.isEmpty(this.selectType2)) CalcPayAmount(this.secondEdit);
		}
		// Both slots are tested rather than using else; since no key is ever in both slots, at
		// most one of them matches.
		if(this.selectType2.equals(type)) {
			this.selectType2 = "";
			this.payment2 = "";
			this.secondEdit.setText("");
			flag = true;
			this.secondView.setVisibility(View.GONE);
			if(!StringUtil.isEmpty(this.selectType1)) CalcPayAmount(this.firstEdit);
		}
		return flag;
	}
	
	private void showSelectPayment(int pos,View indexView) {
		// The balance label also carries the currency string and the current balance, so the user
		// can see the cap.
		indexView.setVisibility(View.VISIBLE);
		TextView firstT = (TextView)indexView.findViewWithTag("txt");
		String payment = this.payNames[pos];
		if(payment.equals("余额支付")) {
			payment = payment + "("+getString(R.string.currency)+this.drpBalance+")";
		}
		firstT.setText(payment+"金额：");
		// pos indexes payNames and listImg alike. A successful cancel in the click listener swaps
		// this icon back to ico_status_cancel.
		this.listImg[pos].setImageDrawable(this.getResources().getDrawable(R.drawable.ico_status_ok));
		EditText curEdit = (EditText)indexView.findViewWithTag("edit");
		// The caller must set selectType1 or selectType2 before this call, because CalcPayAmount
		// reads both to choose its branch.
		CalcPayAmount(curEdit);
	}
		
	//点击事件处理
	View.OnClickListener btnClick = new View.OnClickListener() {
		public void onClick(View view) {
			if(view == backBtn) {
				// Back finishes without calling setResult, so no payment data reaches the caller.
				finish();
				ErpStoreFrontBillPaymentActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if(view == xianjinBtn) {
				boolean flag = false;
				// Every method branch runs the same three tests. First, take slot one if it is
				// free and slot two lacks this key. Second, take slot two on the same terms.
				// Otherwise the key is either selected and gets cancelled, or both slots hold
				// other methods and a toast appears with nothing changed. For example, with
				// xianjin in slot one and slot two free, clicking xianjin fails both tests and
				// cancels it.
				if(StringUtil.isEmpty(selectType1) && !selectType2.equals("xianjin")) {
					selectType1 = "xianjin";
					payment = payNames[0];
					showSelectPayment(0,firstView);
				} else if(StringUtil.isEmpty(selectType2) && !selectType1.equals("xianjin")) {
					selectType2 = "xianjin";
					payment2 = payNames[0];
					showSelectPayment(0,secondView);
				} else {
					flag = cancelSelectPayment("xianjin");
					if(!flag) {
						showToast("请先取消其他支付方式！");
					} else {
						// The icon is reset only after a real cancel; on the toast path it is left
						// alone.
						listImg[0].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			} else if(view == alipayBtn) {
				boolean flag = false;
				// Same slot logic as the xianjin branch, with key alipay and index 1.
				if(StringUtil.isEmpty(selectType1) && !selectType2.equals("alipay")) {
					selectType1 = "alipay";
					payment = payNames[1];
					showSelectPayment(1,firstView);
				} else if(StringUtil.isEmpty(selectType2) && !selectType1.equals("alipay")) {
					selectType2 = "alipay";
					payment2 = payNames[1];
					showSelectPayment(1,secondView);
				} else {
					flag = cancelSelectPayment("alipay");
					if(!flag) {
						showToast("请先取消其他支付方式！");
					} else {
						listImg[1].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			} else if(view == weixinBtn) {
				boolean flag = false;
				if(StringUtil.isEmpty(selectType1) && !selectType2.equals("weixin")) {
					selectType1 = "weixin";
					payment = payNames[2];
					showSelectPayment(2,firstView);
				} else if(StringUtil.isEmpty(selectType2) && !selectType1.equals("weixin")) {
					selectType2 = "weixin";
					payment2 = payNames[2];
					showSelectPayment(2,secondView);
				} else {
					flag = cancelSelectPayment("weixin");
					if(!flag) {
						showToast("请先取消其他支付方式！");
					} else {
						listImg[2].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			} else if(view == cardBtn) {
				boolean flag = false;
				if(StringUtil.isEmpty(selectType1) && !selectType2.equals("card")) {
					selectType1 = "card";
					payment = payNames[3];
					showSelectPayment(3,firstView);
				} else if(StringUtil.isEmpty(selectType2) && !selectType1.equals("card")) {
					selectType2 = "card";
					payment2 = payNames[3];
					showSelectPayment(3,secondView);
				} else {
					flag = cancelSelectPayment("card");
					if(!flag) {
						showToast("请先取消其他支付方式！");
					} else {
						listImg[3].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			} else if(view == balanceBtn) {
				boolean flag = false;
				if(StringUtil.isEmpty(selectType1) && !selectType2.equals("balance")) {
					selectType1 = "balance";
					payment = payNames[4];
					showSelectPayment(4,firstView);
				} else if(StringUtil.isEmpty(selectType2) && !selectType1.equals("balance")) {
					selectType2 = "balance";
					payment2 = payNames[4];
					showSelectPayment(4,secondView);
				} else {
					flag = cancelSelectPayment("balance");
					if(!flag) {
						showToast("请先取消其他支付方式！");
					} else {
						listImg[4].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			} else if(view == submitBtn) {
				// The raw text of both edits is sent exactly as shown, so an unused slot goes out
				// as empty strings. The caller tells this result apart by the method extra
				// "payment" and result code 100.
				JSONObject payData = new JSONObject();
				payData.put("payment", ErpStoreFrontBillPaymentActivity.this.payment);
				payData.put("payment2", ErpStoreFrontBillPaymentActivity.this.payment2);
				payData.put("pay_amount", ErpStoreFrontBillPaymentActivity.this.firstEdit.getText().toString());
				payData.put("pay_amount2", ErpStoreFrontBillPaymentActivity.this.secondEdit.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("method", "payment");
				intent.putExtra("value", payData.toJSONString());
				ErpStoreFrontBillPaymentActivity.this.setResult(100,intent);
				finish();
				ErpStoreFrontBillPaymentActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}
	};
	
	private void CalcPayAmount(EditText payEdit) {
		// At most one slot is filled. That slot's edit gets the whole total, or for balance the
		// total capped at the balance. With total 100 and balance 30, balance gets 30.0 and any
		// other method gets 100.0.
		if(StringUtil.isEmpty(selectType1) || StringUtil.isEmpty(selectType2)) {
			float _payAmount = payAmount;
			if(_payAmount > drpBalance) _payAmount = drpBalance;
			if(payEdit.equals(firstEdit)) {
				if(selectType1.equals("balance")) {
					firstEdit.setText(String.valueOf(_payAmount));
				} else {
					firstEdit.setText(String.valueOf(payAmount));
				}
			} else {
				if(selectType2.equals("balance")) {
					secondEdit.setText(String.valueOf(_payAmount));
				} else {
					secondEdit.setText(String.valueOf(payAmount));
				}
			}
		} else {
			// Both slots are filled. This edit gets the total minus the amount already in the
			// other edit, capped at the balance when this slot is balance. With total 100 and
			// balance 30 in slot one, adding weixin to slot two gives 100 − 30 = 70.0. If the
			// other edit is empty, nothing is written.
			if(payEdit.equals(firstEdit)) {
				String secondStr = secondEdit.getText().toString();
				if(!StringUtil.isEmpty(secondStr)) {
					float secondVal = StringUtil.toFloat(secondStr);
					secondVal = this.payAmount - secondVal;
					if(selectType1.equals("balance") && secondVal > drpBalance) {
						secondVal = drpBalance;
					}
					// String.valueOf on a float always keeps a decimal point, so 70 appears as
					// 70.0.
					firstEdit.setText(String.valueOf(secondVal));
				}
			} else {
				String firstStr = firstEdit.getText().toString();
				if(!StringUtil.isEmpty(firstStr)) {
					float firstVal = StringUtil.toFloat(firstStr);
					firstVal = this.payAmount - firstVal;
					if(selectType2.equals("balance") && firstVal > drpBalance) {
						firstVal = drpBalance;
					}
					secondEdit.setText(String.valueOf(firstVal));
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// References are dropped and the content view is replaced by a bare View before the
		// superclass teardown, so the inflated layout stops being this activity's content.
		backBtn = null;
		titleTxt = null;
		setContentView(new View(this.getApplication()));
		super.onDestroy();
	}
}
