/*
 * Shows a form for creating a new supplier or editing an existing one, and handles the supplier
 * actions reached from that form. The intent extras "add" and "id" choose the mode. In edit mode a
 * GetSupplierDetail post fills the fields and sets detailJson, isBind and supplier_co_id. Commit
 * turns the form into JSON through SupplierSavaRequestBean and posts SaveSupplier. In edit mode
 * the top-right button opens a popup with delete, bind or unbind, and cancel; each of these posts
 * another method name to the same supplier.aspx endpoint. A successful save, delete or unbind sets
 * RESULT_OK, shows a toast and finishes the activity.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.mobile.stalls.PinYinCodeUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 供应商添加
 * */
public class SupplierSaveActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Form inputs whose text is copied into SupplierSavaRequestBean by getArgsJson;
	 * setSupplierDeatilData fills them in edit mode.
	 */
	private EditText supplierNameEdit, supplierCodeEdit, addressEdit,
			managerEdit, subNameEdit, telPhoneEdit, mobileEdit, remark0Edit,
			remark1Edit, remark2Edit;
	private Button commitBtn;// 增加/更新供应商按钮
	View handleLayout;
	private TextView codeTxt, bindStatuTxt;// 后台定义代码，或显示代码
	private MPopWindow handleWindow;// 编辑按钮弹出框
	private ImageView rightImg;// 编辑按钮
	private SlideSwitch useSlide;// 是否启用
	/**
	 * Set from the intent; decides whether the name watcher rewrites the mnemonic and whether
	 * supplier_id is stripped from the save request.
	 */
	private boolean add = false;// 是否为添加状态
	private String id = "";// 供应商id
	/** 顶部添加供应商栏名称显示添加新的供应商  */
	private String mAddTitle = "新增供应商";
	/** 顶部添加供应商栏名称 更新供应商 */
	private String mUpdataTitle = "供应商详情";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_save);
		initComponse();

	}

	private void initComponse() {
		commitBtn = (Button) findViewById(R.id.btn_commit);
		useSlide = (SlideSwitch) findViewById(R.id.check_is_use);
		codeTxt = (TextView) findViewById(R.id.tv_code_custom);

		// getBooleanExtra falls back to false, so an intent without "add" opens edit mode, which
		// needs "id".
		add = getIntent().getBooleanExtra("add", false);
		id = getIntent().getStringExtra("id");// 供应商id

		initTitleLayout(getString(R.string.gongyingshang));// 供应商

		if (add) {
			useSlide.setState(true);
			codeTxt.setText(getString(R.string.zidongshengcheng));// 自动生成
		} else {
			getSupplierDetail();
			rightImg = (ImageView) findViewById(R.id.top_home_btn);
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(R.drawable.wholesale_more);
			rightImg.setOnClickListener(this);
		}

		bindStatuTxt = (TextView) findViewById(R.id.tv_statu_bind);// 是否绑定

		/** 供应商名称 */
		supplierNameEdit = (EditText) findViewById(R.id.ed_name_supplier);
		/** 供应商代码 */
		supplierCodeEdit = (EditText) findViewById(R.id.ed_code_supplier);
		addressEdit = (EditText) findViewById(R.id.ed_address);// 地址
		managerEdit = (EditText) findViewById(R.id.ed_manager);// 联系人
		telPhoneEdit = (EditText) findViewById(R.id.ed_telphone);// 电话
		mobileEdit = (EditText) findViewById(R.id.ed_phone);// 手机
		remark0Edit = (EditText) findViewById(R.id.ed_remark_0);// 备注1
		remark1Edit = (EditText) findViewById(R.id.ed_remark_1);// 备注2
		remark2Edit = (EditText) findViewById(R.id.ed_remark_2);// 备注3
		commitBtn.setOnClickListener(this);
		subNameEdit = (EditText) findViewById(R.id.tv_name_sub);
		// Keeps the mnemonic field following the name while typing, but only in add mode, so in
		// edit mode the loaded or user-edited mnemonic stays unchanged.
		supplierNameEdit.addTextChangedListener(new TextWatcher() { // 自动获取简称

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (add) {
							// The same getConvertCode call with argument 10 is the fallback in
							// getArgsJson, so typing and saving give the same mnemonic for the
							// same name.
							subNameEdit.setText(PinYinCodeUtil
									.getConvertCode(s.toString(), 10));// 更新简称
						}
					}
				});

	}

	/**
	 * 设置左边图标大小相同
	 * 
	 * @param btn
	 * @param w
	 */
	public void setLeftBtnImg(Button btn, int w) {
		// 更改drawableLeft的宽高
		Drawable[] drawables = btn.getCompoundDrawables();
		// drawables[0] is the left drawable, so the button must have one. It gets a square w by w
		// bound, and setCompoundDrawables keeps those bounds instead of the intrinsic size.
		drawables[0].setBounds(0, 0, w, w);
		// 设置到button里面
		btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
				drawables[3]);
	}

	/**
	 * Copies the detail response into the form and the fields that later actions read. Keys
	 * remark, remark2 and remark3 go to remark0Edit, remark1Edit and remark2Edit. Any exception
	 * thrown here lands in the caller's catch and is shown as an error.
	 */
	private void setSupplierDeatilData(JSONObject json) {
		codeTxt.setText(json.getString("supplier_id"));
		supplierNameEdit.setText(json.getString("name"));
		supplierCodeEdit.setText(json.getString("supplier_code"));
		addressEdit.setText(json.getString("address"));
		managerEdit.setText(json.getString("contacts"));
		subNameEdit.setText(json.getString("mnemonic"));
		boolean enabled = json.getBoolean("enabled");
		useSlide.setState(enabled);
		// isBind decides the bind button's label when the popup is first built, and whether that
		// button binds or unbinds.
		isBind = json.getBoolean("isBind");
		if (isBind) {
			bindStatuTxt.setText(getString(R.string.yibanding));
		} else {
			bindStatuTxt.setText(getString(R.string.weibangding));
		}

		telPhoneEdit.setText(json.getString("phone"));
		mobileEdit.setText(json.getString("mobile"));
		remark0Edit.setText(json.getString("remark"));
		remark1Edit.setText(json.getString("remark2"));
		remark2Edit.setText(json.getString("remark3"));
		// Supplier's company id from the detail response.
		supplier_co_id = json.getString("supplier_co_id");

	}

	/**
	 * 获取保存或修改的请求集合字串符
	 * 
	 * @return
	 */
	private String getArgsJson() {
		// Builds the save body from the current form text. For example, if the name is "abc" and
		// the mnemonic field is empty, mnemonic becomes getConvertCode("abc", 10).
		SupplierSavaRequestBean bean = new SupplierSavaRequestBean();
		bean.supplier_id = id;
		bean.name = supplierNameEdit.getText().toString();
		bean.supplier_code = supplierCodeEdit.getText().toString();
		bean.address = addressEdit.getText().toString();
		bean.contacts = managerEdit.getText().toString();
		bean.phone = telPhoneEdit.getText().toString();
		bean.mobile = mobileEdit.getText().toString();
		bean.remark = remark0Edit.getText().toString();
		bean.remark2 = remark1Edit.getText().toString();
		bean.remark3 = remark2Edit.getText().toString();
		String subName = subNameEdit.getText().toString();
		if (StringUtil.isEmpty(subName)) {
			subName = PinYinCodeUtil.getConvertCode(bean.name, 10);
		}
		bean.mnemonic = subName;
		// The switch state goes out as the string "true" or "false", not as a JSON boolean.
		if (useSlide.getState()) {
			bean.enabled = "true";
		} else {
			bean.enabled = "false";
		}
		// fastjson turns the bean's public fields into JSON keys, so renaming a bean field renames
		// the request key.
		JSONObject j = (JSONObject)JSONObject.toJSON(bean);
		// In add mode supplier_id is removed from the JSON, so the save request carries no id.
		if (j.containsKey("supplier_id")&&add) {
			j.remove("supplier_id");
		}
		return j.toString();

	}

	/**
	 * Shape of the SaveSupplier request. Field names must match the keys the server reads.
	 */
	class SupplierSavaRequestBean {
		public String supplier_id;
		/** 供应商名称 */
		public String name;
		/** 供应商代码 */
		public String supplier_code;
		/** 地址 */
		public String address;
		/** 联系人 */
		public String contacts;
		public String phone;
		public String mobile;
		public String remark;
		public String remark2;
		public String remark3;
		public String mnemonic;
		public String enabled;

	}

	@Override
	public void onClick(View v) {
		// Handles the top-right button, the commit button, and the three popup buttons wired in
		// showHandleWindow.
		switch (v.getId()) {
		case R.id.top_home_btn:
			showHandleWindow();
			break;
		case R.id.btn_commit:
			updataSupplier(getArgsJson());
			break;
		case R.id.btn_delete:// 删除
			// Asks for confirmation first. delSupplier runs only when the dialog sends a message
			// to this handler. The popup is dismissed at once either way.
			DialogJst.sendConfrimMessage(this,
					getString(R.string.querenshanchugaigongyingshang) + "？", new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							delSupplier();
						}
					});
			handleWindow.dismiss();
			break;
		case R.id.btn_bind:
			// isBind comes from the last detail load. Binding needs detailJson, which is null
			// until GetSupplierDetail succeeds; in that case the popup just closes.
			if (isBind) {
				removeSupplierBind();// 解除绑定
			} else {
				if (detailJson == null) {
					handleWindow.dismiss();
					break;
				}
				BindRequestBean bean = new BindRequestBean();
				// Literal request type sent with the bind request, kept as written.
				bean.type = "bingdingBuyers";
				bean.supplier_id = detailJson.getString("supplier_id");
				bean.name = detailJson.getString("name");
				bean.phone = detailJson.getString("phone");
				bean.coid = detailJson.getString("co_id");
				// The current user id from mSp goes into the bind request as userId.
				bean.userId = mSp.getUserID();
				String argsJson = JSONObject.toJSON(bean).toString();
				getUd(argsJson);// 绑定供应商
			}
			handleWindow.dismiss();
			break;
		case R.id.btn_cancel:
			handleWindow.dismiss();
			break;
		}

	}

	/**
	 * Written only by setSupplierDeatilData; false until a detail load succeeds.
	 */
	private boolean isBind;// 是否绑定

	/**
	 * Body of the GetUd bind request, serialized the same way as the save bean.
	 */
	class BindRequestBean {
		public String type;
		public String supplier_id;
		public String name;
		public String phone;
		public String coid;
		public String userId;
	}

	/**
	 * The popup is built once and reused. The bind label is chosen from isBind at that moment and
	 * is not refreshed on later opens.
	 */
	private void showHandleWindow() {
		if (handleWindow == null) {
			handleLayout = getLayoutInflater().inflate(R.layout.popu_supplier,
					null);
			handleWindow = new MPopWindow(handleLayout, this);
			Button bindBtn = (Button) handleLayout.findViewById(R.id.btn_bind);
			bindBtn.setOnClickListener(this);
			if (isBind) {// 如果已经绑定
				bindBtn.setText(getString(R.string.jiechubangding));
			} else {
				bindBtn.setText(getString(R.string.bangdinggongyingshang));
			}

			handleLayout.findViewById(R.id.btn_delete).setOnClickListener(this);
			handleLayout.findViewById(R.id.btn_cancel).setOnClickListener(this);
		}
		handleWindow.showPop();
	}

	/**
	 * Raw detail response; the bind branch of onClick reads supplier_id, name, phone and co_id
	 * from it.
	 */
	private JSONObject detailJson;

	private void getSupplierDetail() {

		// Positional arguments for GetSupplierDetail: the supplier id, then the string "true".
		List<Object> ls = new LinkedList<Object>();
		ls.add(id);
		ls.add("true");

		WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetSupplierDetail", ls, this,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							// msg.obj is expected to be an AjaxInfo. A failed cast or null goes to
							// the catch below and is shown as an error.
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							if (jsonObj.IsSuccess) {
								JSONObject json=(JSONObject) jsonObj.Obj;
								detailJson =json;
								setSupplierDeatilData(json);
							} else {
								DialogJst.showError(SupplierSaveActivity.this,
										jsonObj.ErrorMsg, 2);
							}
						} catch (Exception ex) {
							DialogJst.showError(SupplierSaveActivity.this, ex, 4);
						}
					};
				});

	}

	private String supplier_co_id;// 供应商所属公司的id

	/**
	 * 添加或者更新供应商
	 */
	private void updataSupplier(String argsJson) {
		// The whole form JSON is sent as the single positional argument.
		List<Object> ls = new LinkedList<Object>();
		ls.add(argsJson);
		DebugLog.d(argsJson);
		WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "SaveSupplier", ls, this,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							// On success the caller gets RESULT_OK and the screen closes. On
							// failure the server message is shown in a confirm dialog with no
							// follow-up handler, and the form stays open.
							if (jsonObj.IsSuccess) {
								JSONObject object = (JSONObject)jsonObj.Obj;
								setResult(RESULT_OK);
								showToast(getString(R.string.caozuochenggong));
								finish();
							} else {
								DialogJst.sendConfrimMessage(
										SupplierSaveActivity.this,
										jsonObj.ErrorMsg,null);
							}
						} catch (Exception ex) {
							DialogJst.sendConfrimMessage(
									SupplierSaveActivity.this, ex.toString(),null);
						}
					};
				});
	}

	/**
	 * 删除供应商
	 */
	private void delSupplier() {
		// Deletion is sent by id alone.
		List<Object> ls = new LinkedList<Object>();
		ls.add(id);
		WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "DelSupplier", ls, this,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							if (jsonObj.IsSuccess) {
								JSONObject object = (JSONObject)jsonObj.Obj;
								// Same success path as save: RESULT_OK, a toast, then finish.
								setResult(RESULT_OK);
								showToast(getString(R.string.shanchuchenggong));
				                finish();
							} else {
								DialogJst.showError(SupplierSaveActivity.this,
										jsonObj.ErrorMsg, 3);
							}
						} catch (Exception ex) {
							DialogJst.showError(SupplierSaveActivity.this, ex, 4);
						}
					};
				});
	}

	/**
	 * 解除供应商绑定
	 */
	private void removeSupplierBind() {

		// Unbinding sends only the supplier id; the rest of the bind request is not needed.
		List<Object> ls = new LinkedList<Object>();
		ls.add(id);

		WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "RemoveSupplierBind", ls, this,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							if (jsonObj.IsSuccess) {
								JSONObject object = (JSONObject)jsonObj.Obj;
								setResult(RESULT_OK);
								showToast(getString(R.string.caozuochenggong));
				                finish();
							} else {
								DialogJst.showError(SupplierSaveActivity.this,
										jsonObj.ErrorMsg, 3);
							}
						} catch (Exception ex) {
							DialogJst.showError(SupplierSaveActivity.this, ex, 4);
						}
					};
				});

	}

	/**
	 * 绑定供应商
	 */
	private void getUd(String argsJson) {
		// Sends the bind request built in onClick.
		List<Object> ls = new LinkedList<Object>();
		ls.add(argsJson);
		DebugLog.d(argsJson);
		WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetUd", ls, this,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							if (jsonObj.IsSuccess) {
								JSONObject object = (JSONObject)jsonObj.Obj;
								// Unlike save, delete and unbind, a successful bind only sets
								// RESULT_OK. There is no toast or finish, so the screen stays
								// open.
								setResult(RESULT_OK);
							} else {
								DialogJst.showError(SupplierSaveActivity.this,
										jsonObj.ErrorMsg, 3);
							}
						} catch (Exception ex) {
							DialogJst.showError(SupplierSaveActivity.this, ex, 4);
						}
					};
				});
		mSp.getUserID();
	}

}
