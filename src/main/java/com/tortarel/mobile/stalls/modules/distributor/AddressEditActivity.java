/*
 * Screen for entering a receiver address and saving it for a distributor through
 * BillingManager.addAddress. The open methods pass drpId and an optional existing
 * AddressItemModel. When a model is given it prefills the form; otherwise a blank one is created,
 * so addressItemModel is never null once onCreate finishes. Province, city and district come only
 * from the wheel picker overlay. The text fields are copied into the model at submit, just before
 * validation. A successful save shows a toast and finishes.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aigestudio.wheelpicker.widgets.WheelAreaPicker;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;

/**
 * 编辑地址
 */
public class AddressEditActivity extends HalfActivity implements View.OnClickListener{
    private AddressItemModel addressItemModel;
    private EditText editReceiver;
    private EditText editPhone;
    private MTextView tvArea;
    private EditText editAddress;
    private MButton btnCommit;
    private String drpId;
    private EditText edFreight;
    private LinearLayout layoutReceiver;
    private WheelAreaPicker areaPicker;
    private MButton btnPickerCancel;
    private MButton btnPickerCommit;
    private RelativeLayout layoutAreaPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullScreen = true;
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_address_edit);
        // Kept only to pass on to the save call.
        drpId = getIntent().getStringExtra("drpId");
        addressItemModel = (AddressItemModel)getIntent().getSerializableExtra("addressItemModel");
        setTitleText("编辑地址");
        initView();
        if(addressItemModel != null){
            bindViewData();
        }
        else{
            addressItemModel = new AddressItemModel();
        }
    }

    private void initView(){
        editReceiver = (EditText)findViewById(R.id.edit_receiver);
        editPhone = (EditText)findViewById(R.id.edit_phone);
        tvArea = (MTextView)findViewById(R.id.tv_area);
        tvArea.setOnClickListener(this);
        editAddress = (EditText)findViewById(R.id.edit_address);
        edFreight = (EditText)findViewById(R.id.ed_freight);
        layoutReceiver = (LinearLayout)this.findViewById(R.id.layout_receiver);
        btnCommit = (MButton)findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        areaPicker = (WheelAreaPicker)this.findViewById(R.id.area_picker);
        btnPickerCancel = (MButton)this.findViewById(R.id.btn_picker_cancel);
        btnPickerCancel.setOnClickListener(this);
        btnPickerCommit = (MButton)this.findViewById(R.id.btn_picker_commit);
        btnPickerCommit.setOnClickListener(this);
        layoutAreaPicker = (RelativeLayout)this.findViewById(R.id.layout_area_picker);
        // Shows the receiver section and hides the freight row, so edFreight is found but not used
        // on this screen.
        layoutReceiver.setVisibility(View.VISIBLE);
        this.findViewById(R.id.layout_freight).setVisibility(View.GONE);
    }


    /**
     * 数据绑定
     */
    private void bindViewData(){
        editReceiver.setText(addressItemModel.receiver_name);
        editPhone.setText(addressItemModel.receiver_mobile);
        // Joins the three area parts with spaces; a missing part shows as the text "null" through
        // Java string concatenation.
        tvArea.setText(addressItemModel.receiver_state + " " + addressItemModel.receiver_city + "  " + addressItemModel.receiver_district);
        editAddress.setText(addressItemModel.receiver_address);
    }

    @Override
    public void onClick(View v) {
        // Tapping the area label and pressing cancel both toggle the overlay without taking the
        // picker's selection; only the picker's commit button copies it.
        switch (v.getId()){
            case R.id.tv_area:
            case R.id.btn_picker_cancel:
                dismissAreaPicker(false);
                break;
            case R.id.btn_picker_commit:
                dismissAreaPicker(true);
                break;
            case R.id.btn_commit:
                uploadAddressModel();
                break;
            default:
                break;
        }
    }

    /**
     * 上传地址数据
     */
    public void uploadAddressModel(){
        // checkInputLegal also copies the text fields into the model, so it has to run before
        // addAddress sends the model.
        if (checkInputLegal()) {
            BillingManager.addAddress(this, drpId, addressItemModel, new RequestCallBack() {
                @Override
                public void onSuccess(Object object) {
                    showToast("操作成功");
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    showToast(msg);
                }
            });
        }
    }

    /**
     * Area fields are not copied here; they are set only by a picker commit or come from the model
     * passed in.
     */
    private void fillData(){
        addressItemModel.receiver_name = editReceiver.getText().toString();
        addressItemModel.receiver_mobile = editPhone.getText().toString();
        addressItemModel.receiver_address = editAddress.getText().toString();
    }

    /**
     * Checks name, phone, province and detail address in that order and stops at the first empty
     * one with a toast; city and district are not checked.
     */
    private boolean checkInputLegal(){
        fillData();
        if(StringUtil.isEmpty(addressItemModel.receiver_name)){
            showToast("请输入名字");
            return false;
        }
        else if(StringUtil.isEmpty(addressItemModel.receiver_mobile)){
            showToast("请输入手机号");
            return false;
        }
        else if(StringUtil.isEmpty(addressItemModel.receiver_state)){
            showToast("请选择省市区");
            return false;
        }
        else if(StringUtil.isEmpty(addressItemModel.receiver_address)){
            showToast("请输入详细地址");
            return false;
        }
        return true;
    }

    /**
     * True while the overlay is hidden; dismissAreaPicker toggles between shown and hidden on each
     * call.
     */
    private boolean isAreaPickerDismiss = true;
    private void dismissAreaPicker(final boolean showArea) {
        // Showing makes the overlay visible before fading in; hiding fades out first and sets GONE
        // only when the animation ends, so the overlay stays visible while it fades.
        if(isAreaPickerDismiss){
            layoutAreaPicker.setVisibility(View.VISIBLE);
            Animator.alpha(layoutAreaPicker,0.0f,1.0f,300);
        }
        else{
            ObjectAnimator objectAnimator = Animator.alpha(layoutAreaPicker,1.0f,0.0f,300);
            objectAnimator.addListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    layoutAreaPicker.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {

                }
            });
        }

        isAreaPickerDismiss = !isAreaPickerDismiss;
        // Only the picker's commit button passes true. The picker's current province, city and
        // area then go into both the label and the model, which later lets the province check
        // pass.
        if(showArea){
            tvArea.setText(areaPicker.getProvince() + "  " + areaPicker.getCity() + "  "
                    + areaPicker.getArea());
            addressItemModel.receiver_state = areaPicker.getProvince();
            addressItemModel.receiver_city = areaPicker.getCity();
            addressItemModel.receiver_district = areaPicker.getArea();
        }
    }


    /**
     * Opens the screen for a new address, with no model to prefill.
     */
    public static void open(Context context,String drpId){
       open(context,drpId,null);
    }

    public static void open(Context context,String drpId,AddressItemModel addressItemModel){
        Intent intent = new Intent();
        intent.putExtra("drpId",drpId);
        // The model extra is added only when one is given, so onCreate reads null and starts from
        // a blank model.
        if(addressItemModel != null ){
            intent.putExtra("addressItemModel",addressItemModel);
        }
        intent.setClass(context,AddressEditActivity.class);
        context.startActivity(intent);
    }

}
