/*
 * Fragment that collects a shop's basic details (name, district, market, address, contact) for
 * registration or shows them read-only. On creation it reads an optional "shopModel" extra from
 * the host activity, decides edit or view mode, binds views and requests the market list. EventBus
 * drives the rest: a DCShopDetialModel fills the form, EventMessage index 0 validates and then
 * creates the shop, registers an unauthorized one or goes straight on, each success ending in an
 * index 1 message carrying dcConfirmRequestModel, and index 3 locks the form. The market list and
 * the detail model can arrive in either order, so setMarkedDistric runs after each and acts only
 * once both exist.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.PickerWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class DCBaseMsgFragment extends Fragment implements View.OnClickListener{
    private View contentView;
    private TextView tvDistrict;
    private TextView tvMarcket;
    private TextView tvRefuseReason;
    private LinearLayout refuseLayout;
    private EditText edShopName;
    private EditText edAddress;
    private EditText edContactsName;
    private EditText edContactsPhone;
    private RelativeLayout btnDistrictSelect;
    private RelativeLayout btnMacketSelect;
    private PickerWindow marketWindow;
    private PickerWindow placeWindow;
    private ArrayList<MarketModel> marketModels;
    private ArrayList<MarkPlacesModel> placeList; //当前市场选择窗口展示的数据
    private MarketModel selectedMarketModel;
    /**
     * Single request object shared by bindShopData, the market picker, checkDataOk and saveData;
     * each writes its own fields into it before it is posted onward.
     */
    private AddShopRequestModel dcConfirmRequestModel=new AddShopRequestModel();

    private String imageUrl;
    private String shopId;
    ShopModel shopModel;
    private ShopModel erpShopModel;
    private TextView tvPhoneErrorTip;
    private CheckBox openExpressBox;

    /**
     * Last detail model received; kept so setMarkedDistric can still resolve the district if the
     * market list arrives after it.
     */
    DCShopDetialModel dcShopModel;

    public boolean isEditStatu =true; //编辑状态 或者 查看详情状态


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the inflated layout is not attached and its root layout params are not
        // resolved against the container.
        contentView = inflater.inflate(R.layout.layout_new_dcshop_1, null);

        // The extra may be absent, leaving erpShopModel null, which later means a brand-new shop
        // is being created.
        erpShopModel = (ShopModel) ((Activity) getContext()).getIntent().getSerializableExtra("shopModel");

        // Read-only only for an existing shop with a non-empty platform status other than the
        // audit-failed text; no shop, an empty status or a failed audit keep the fields editable
        // so they can be resubmitted.
        if(erpShopModel!=null && !StringUtil.isEmpty(erpShopModel.platform_status) && !erpShopModel.platform_status.equals("审核失败")){
            isEditStatu=false;
        }
        else{
            isEditStatu =true;
        }
        // Views must be bound before the request is sent, since its success callback writes into
        // tvDistrict.
        initView();
        searchMarketPlaces();

        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // for the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DCShopDetialModel model) { //展示查询界面的信息
        dcShopModel= model;
        bindShopData(model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        if(message.index ==0 ){ //下一步
            if(checkDataOk()){
                // checkDataOk has just copied the ERP shop id, so this branch runs only when there
                // is no ERP shop and saveData has not yet stored a new id.
                if(StringUtil.isEmpty(dcConfirmRequestModel.ShopId)){ //未创建
                    saveData();
                }else{
                    // Counted as authorized when there is no ERP shop or its session status
                    // contains the authorized text; e.g. after saveData created a shop,
                    // erpShopModel is null, so a second "next" posts directly without creating
                    // again.
                    boolean atuh = erpShopModel == null || erpShopModel.session_status.contains("已授权");
                    if(!atuh)
                        plusShopRegister(erpShopModel.shop_id);
                    else
                        postMsgToPicPage();
                }
            }
        }
        else if(message.index ==3){
            //默认是编辑状态，创建商家 或者 重新修改商家
            isEditStatu=false;
            setUnEditStatu();
        }
    }

    /**
     * Posts the shared request object itself, not a copy, so the receiver sees every field written
     * on this page.
     */
    private void postMsgToPicPage(){
        EventMessage m=new EventMessage();
        m.shopRequestModel=dcConfirmRequestModel;
        m.index = 1;
        EventBus.getDefault().post(m);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        refuseLayout=(LinearLayout)findViewById(R.id.layout_refuse);
        tvRefuseReason=(TextView)findViewById(R.id.tv_refuse_reason);
        edShopName=(EditText)findViewById(R.id.ed_shop_name);
        tvDistrict=(TextView)findViewById(R.id.tv_district);
        btnDistrictSelect=(RelativeLayout)findViewById(R.id.btn_district_select);
        tvMarcket=(TextView)findViewById(R.id.tv_marcket);
        btnMacketSelect=(RelativeLayout)findViewById(R.id.btn_macket_select);
        edAddress=(EditText)findViewById(R.id.ed_address);
        edContactsName=(EditText)findViewById(R.id.ed_contacts_name);
        edContactsPhone=(EditText)findViewById(R.id.ed_contacts_phone);
        tvPhoneErrorTip=(TextView) findViewById(R.id.tv_phone_error_tip);

        btnDistrictSelect.setOnClickListener(this);
        btnMacketSelect.setOnClickListener(this);

        // Prefills from the ERP shop; a later DCShopDetialModel event overwrites these through
        // bindShopData.
        if(erpShopModel!=null){
            edShopName.setText(erpShopModel.shop_name);
            edContactsPhone.setText(erpShopModel.phone);
        }

        openExpressBox = (CheckBox)findViewById(R.id.box_open_express);
        openExpressBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only unchecking raises the warning; "think again" runs the handler that
                // re-checks the box, while the confirm button has a null handler and leaves it
                // unchecked.
                if (!openExpressBox.isChecked()) {
                    DialogJst.sendConfrimMessage((Activity) getContext(), "关闭上传快递单功能，会导致抖仓订单发货信息不能上传，从而无法完成抖仓订单。建议请勿关闭", "我再想想", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            openExpressBox.setChecked(true);
                        }
                    },"确认",null);
                }
            }
        });
        ViewUtil.setLeftBtnImg(openExpressBox,18);

        // Applied here, after the click listeners are set, because setOnClickListener makes a view
        // clickable again and would undo setClickable(false).
        if(!isEditStatu)
            setUnEditStatu();
    }

    /**
     * Clearing both focus flags stops taps from focusing the fields or opening the keyboard; the
     * two picker rows stop reacting and the express option is hidden.
     */
    private void setUnEditStatu() {
        openExpressBox.setVisibility(View.GONE);
        edShopName.setFocusable(false);
        edShopName.setFocusableInTouchMode(false);
        edAddress.setFocusable(false);
        edAddress.setFocusableInTouchMode(false);
        edContactsName.setFocusable(false);
        edContactsName.setFocusableInTouchMode(false);
        edContactsPhone.setFocusable(false);
        edContactsPhone.setFocusableInTouchMode(false);

        btnDistrictSelect.setClickable(false);
        btnMacketSelect.setClickable(false);
    }

    private void bindShopData(DCShopDetialModel model) {
        if(model!=null){
            // The refusal reason is shown only when the detail carries a non-empty fail message.
            if(StringUtil.isEmpty(model.FailMsg)){
                refuseLayout.setVisibility(View.GONE);
            }else{
                refuseLayout.setVisibility(View.VISIBLE);
                tvRefuseReason.setText(model.FailMsg);
            }
            // The shop image is not edited on this page, so it is carried from the detail straight
            // into the request.
            dcConfirmRequestModel.ShopImage=model.ShopImage;
            edShopName.setText(model.ShopName);
            edContactsName.setText(model.LinkMan);
            edContactsPhone.setText(model.LinkPhone);

            tvMarcket.setText(model.FirstMarket);
            edAddress.setText(model.Address);

            // The district name is not in the detail; it is derived from the market id by
            // setMarkedDistric.
            dcConfirmRequestModel.FirstMarketId=model.FirstMarketId;
            setMarkedDistric();
        }
    }


    private View findViewById(int id){
        return contentView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Ignored until the market list has loaded.
            case R.id.btn_district_select: //区域选择
                if(marketModels !=null)
                    showMarkedWindow(marketModels);
                break;
            case R.id.btn_macket_select: //市场选择
                // The market picker needs a district chosen first and offers only that district's
                // places.
                if(selectedMarketModel !=null) {
                    ArrayList<MarkPlacesModel> markPlaces = selectedMarketModel.MarkPlaces;
                    if(markPlaces!=null && !markPlaces.isEmpty()){
                        showPlaceWindow(markPlaces);
                    }
                }
                break;
        }
    }

    /**
     * 搜索市场数据
     */
    private void searchMarketPlaces() {
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post((Activity) getContext(), BaseActivity.URL_DC_DC, "SearchMarketPlaces", list, new RequestCallBack<ArrayList<MarketModel>>() {
            @Override
            public void onSuccess(ArrayList<MarketModel> models) {
                marketModels=models;
                // Fills the district if the detail model arrived before the market list.
                setMarkedDistric();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError((Activity) getContext(), msg, 3);
            }
        });
    }

    /**
     * Scans every district's places for the detail's FirstMarketId; the first match sets the
     * district text and selectedMarketModel, e.g. an id found under district "A" shows "A" and
     * limits the market picker to A's places.
     */
    private void setMarkedDistric(){
        if(dcShopModel ==null || StringUtil.isEmpty(dcShopModel.FirstMarketId))
            return;

        if(marketModels==null)
            return;

        for (MarketModel disModel:marketModels) {//地区
            for (MarkPlacesModel marketModel:disModel.MarkPlaces) {
                if(marketModel.MarketId.equals(dcShopModel.FirstMarketId)){
                    tvDistrict.setText(disModel.DoMain);
                    selectedMarketModel = disModel;
                    return;
                }
            }
        }
    }

    private void showMarkedWindow(final ArrayList<MarketModel> list) {//区域选择
        // The window and its listener are built once; the listener indexes into the list passed on
        // that first call.
        if (marketWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_picker, null);
            marketWindow = new PickerWindow(view, (Activity) getContext());
            marketWindow.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    MarketModel model = list.get(position);
                    // Compared by reference; picking a different district clears the market text,
                    // so checkDataOk fails until a market is picked again.
                    if(selectedMarketModel != model){//如果是之前未选中
                        selectedMarketModel = model;
                        tvDistrict.setText(data.toString());
                        tvMarcket.setText("");
                    }
                }
            });
        }
        marketWindow.setDataList(list);
        marketWindow.showPop();
    }

    private void showPlaceWindow(ArrayList<MarkPlacesModel> list) {//市场选择
        // Stored in a field because the once-created listener reads placeList, letting it follow
        // the latest list given here.
        placeList = list;
        if (placeWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_picker, null);
            placeWindow = new PickerWindow(view, (Activity) getContext());
            placeWindow.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    // Guards against a position beyond the current list.
                    if (position < placeList.size()) {
                        MarkPlacesModel selectedMarkPlacesModel = placeList.get(position);
                        tvMarcket.setText(data.toString());
                        dcConfirmRequestModel.FirstMarketId=selectedMarkPlacesModel.MarketId;
                    }
                }
            });
        }
        placeWindow.setDataList(list);
        placeWindow.showPop();
    }

    private boolean checkDataOk() {
        String shopName = edShopName.getText().toString();
        String district = tvDistrict.getText().toString();
        String marcket = tvMarcket.getText().toString();
        String address = edAddress.getText().toString();
        String contactsName = edContactsName.getText().toString();
        String phone = edContactsPhone.getText().toString();

        boolean result = false;
        // Shows a toast and returns false when StringUtil.isEmpty reports the entered fields
        // empty.
        if (StringUtil.isEmpty(shopName, address, district, marcket, contactsName,phone)) {
            ToastUtil.getInstance().showToast("请完善信息");
        } else {
            dcConfirmRequestModel.ShopName=shopName;
            // The second market level is always sent as "0"; FirstMarketId is not set here but by
            // the market picker or bindShopData.
            dcConfirmRequestModel.SecondMarketId="0";
            dcConfirmRequestModel.Address=address;
            dcConfirmRequestModel.LinkMan=contactsName;
            dcConfirmRequestModel.LinkPhone=phone;
            // Reusing the ERP shop id makes onMessageEvent take the authorization branch instead
            // of creating a new shop.
            if(erpShopModel !=null)
                dcConfirmRequestModel.ShopId=erpShopModel.shop_id;
            result = true;
        }
        return result;
    }

    private void saveData() {
        shopModel = new ShopModel();
        shopModel.shop_site = "抖仓";
        shopModel.shop_type = "Doucang";
        shopModel.shop_name = edShopName.getText().toString();
        // Nick is "DC-" followed by the user id stored in shared preferences.
        shopModel.nick = "DC-" + new JustSP(getContext()).getUserCID();
        shopModel.short_name = "";
        shopModel.phone = edContactsPhone.getText().toString();
        // Stored as the text "true" or "false" from the checkbox state.
        shopModel.is_shipping_set = openExpressBox.isChecked() + "";

        SettingManager.postShopModel((Activity) getContext(), shopModel, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The returned string is kept as ShopId, so the next "next" press skips creation.
                dcConfirmRequestModel.ShopId=s;
                postMsgToPicPage();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The handler does nothing extra; no state changes, so the user can press "next"
                // again to retry.
                DialogJst.sendConfrimMessage((Activity) getContext(), msg, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                });
            }
        });
    }


    private void plusShopRegister(String shop_id) {
        List<Object> list = new ArrayList<>();
        // The shop id is the only argument of the PlusShopRegister call.
        list.add(shop_id);
        JustRequestUtil.post((Activity) getContext(), BaseActivity.URL_DC_DC, "PlusShopRegister", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                postMsgToPicPage();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError((Activity) getContext(), msg, 3);
            }
        });
    }
}
