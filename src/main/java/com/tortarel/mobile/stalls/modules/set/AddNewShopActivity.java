/*
 * Lets a user fill in and submit a shop-opening application: shop name, picture, district, market
 * place, address and contact. The form can be prefilled from a ShopModel passed in the intent and
 * from shop details fetched from the server. On create, three independent requests start (market
 * list, upload token, existing shop details), and their callbacks fill shared fields. checkDataOk
 * both validates the form and copies its values into dcConfirmRequestModel, and its result drives
 * the commit button's selected state. Commit runs in stages: token, then picture upload when a new
 * local picture was picked, then shop creation via saveData when no shop id exists yet, then
 * PlusShopConfirm.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.qiniu.QnUploadHelper;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.PickerWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.modules.set.shop.AddShopRequestModel;
import com.tortarel.mobile.stalls.modules.set.shop.DCShopDetialModel;
import com.tortarel.mobile.stalls.modules.set.shop.MarkPlacesModel;
import com.tortarel.mobile.stalls.modules.set.shop.MarketModel;
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;
import com.tortarel.mobile.stalls.utils.PictureSelectorHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开店申请
 */
public class AddNewShopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request body for PlusShopConfirm, filled piecemeal by checkDataOk, the picker callbacks,
     * bindShopData, the upload callback and saveData. A null ShopImage together with a non-empty
     * imageUrl means a newly picked picture still has to be uploaded.
     */
    private AddShopRequestModel dcConfirmRequestModel = new AddShopRequestModel();
    private EditText edShopName, edContactsName, edContactsPhone, edAddress;
    private RelativeLayout btnDistrictSelect, btnMacketSelect;
    private TextView tvDistrict, tvMarcket, tvPhoneErrorTip, tvRefuseReason;
    private ImageView ivShop;
    private MButton btnCommit;
    /**
     * Shop details returned by PlusShopData; stays null unless an ERP shop with a non-empty
     * platform_status was passed in and the request succeeded.
     */
    DCShopDetialModel dcShopModel;
    /**
     * Shop passed in under the "shopModel" extra; when present, its shop_id overrides ShopId in
     * checkDataOk and doCommit skips creating a new shop.
     */
    private ShopModel erpShopModel;
    /**
     * District chosen in the first picker or matched by setMarkedDistric; its MarkPlaces feed the
     * market-place picker.
     */
    private MarketModel selectedMarketModel;
    /**
     * token is the upload token from GetQiNiuToken; imageUrl is the local path of a picture picked
     * in this session and stays null until one is chosen.
     */
    private String token, imageUrl;
    private LinearLayout refuseLayout;
    /**
     * District list from SearchMarketPlaces; null until that request succeeds, which keeps the
     * district picker from opening.
     */
    private ArrayList<MarketModel> marketModels;

    ShopModel shopModel;
    /**
     * Id returned by saveData; once set, a repeated commit goes straight to PlusShopConfirm
     * instead of creating another shop.
     */
    private String shopId;
    /**
     * Set once commit is pressed with valid data, so that a token arriving later continues
     * straight into the upload.
     */
    private boolean commitRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_shop);
        initView();
        // The picker helper is initialised here because the picture click calls choosePicture on
        // it.
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        QnUploadHelper.init();
        searchMarketPlaces();
        getQiNiuToken();
        getShopDetial();
        // Initial button state; with no picked picture and no server details this is always false.
        btnCommit.setSelected(checkDataOk());
    }

    private void initView() {
        initTitleLayout("申请开店");
        erpShopModel = (ShopModel) getIntent().getSerializableExtra("shopModel");
        refuseLayout = (LinearLayout)findViewById(R.id.layout_refuse);
        tvRefuseReason = (TextView)findViewById(R.id.tv_refuse_reason);
        edShopName = (EditText) findViewById(R.id.ed_shop_name);
        ivShop = (ImageView) findViewById(R.id.iv_shop);
        tvDistrict = (TextView) findViewById(R.id.tv_district);
        btnDistrictSelect = (RelativeLayout)findViewById(R.id.btn_district_select);
        tvMarcket = (TextView) findViewById(R.id.tv_marcket);
        btnMacketSelect = (RelativeLayout)findViewById(R.id.btn_macket_select);
        edAddress = (EditText) findViewById(R.id.ed_address);
        edContactsName = (EditText) findViewById(R.id.ed_contacts_name);
        edContactsPhone = (EditText) findViewById(R.id.ed_contacts_phone);
        tvPhoneErrorTip = (TextView) findViewById(R.id.tv_phone_error_tip);
        btnCommit = (MButton) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        btnDistrictSelect.setOnClickListener(this);
        btnMacketSelect.setOnClickListener(this);
        ivShop.setOnClickListener(this);
        edShopName.addTextChangedListener(watcher);
        edContactsPhone.addTextChangedListener(watcher);
        edContactsName.addTextChangedListener(watcher);
        edAddress.addTextChangedListener(watcher);
        // setText fires the shared watcher, so the button state is recomputed for the prefilled
        // values.
        if (erpShopModel != null) {
            edShopName.setText(erpShopModel.shop_name);
            edContactsPhone.setText(erpShopModel.phone);
        }
    }

    /**
     * Fills the form from the server's shop details and shows the refusal reason only when FailMsg
     * is non-empty. The existing ShopImage is carried into the request, so no upload happens
     * unless a new picture is picked. FirstMarketId is copied so the market place counts as chosen
     * without opening the picker.
     */
    private void bindShopData(DCShopDetialModel dcShopModel) {
        if(StringUtil.isEmpty(dcShopModel.FailMsg)){
            refuseLayout.setVisibility(View.GONE);
        }else {
            refuseLayout.setVisibility(View.VISIBLE);
            tvRefuseReason.setText(dcShopModel.FailMsg);
        }
        // Spaces are stripped from the stored image address before loading it into the view.
        ImageLoaderManager.loadImage(this, dcShopModel.ShopImage.replace(" ",""), ivShop);
        dcConfirmRequestModel.ShopImage = dcShopModel.ShopImage;
        edShopName.setText(dcShopModel.ShopName);
        edContactsName.setText(dcShopModel.LinkMan);
        edContactsPhone.setText(dcShopModel.LinkPhone);
        tvMarcket.setText(dcShopModel.FirstMarket);
        edAddress.setText(dcShopModel.Address);
        dcConfirmRequestModel.FirstMarketId = dcShopModel.FirstMarketId;
        // Resolves the district name only if the market list has already arrived; otherwise
        // searchMarketPlaces does it when the list arrives.
        setMarkedDistric();
        checkDataOk();
    }


    /**
     * One watcher is shared by all four text fields, so every edit re-evaluates whether the commit
     * button looks enabled.
     */
    FloatTextWatcher watcher = new FloatTextWatcher(100, 0) {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            btnCommit.setSelected(AddNewShopActivity.this.checkDataOk());
        }
    };

    /**
     * Returns false unless a picture exists (a newly picked local path, or else the server's
     * ShopImage) and the multi-argument StringUtil.isEmpty check over the seven values does not
     * match. Empty district or market texts mean the pickers were not used. On success it also
     * writes the current field values into dcConfirmRequestModel, so the call just before doCommit
     * is what puts the latest text into the request.
     */
    private boolean checkDataOk() {
        String shopName = edShopName.getText().toString();
        String district = tvDistrict.getText().toString();
        String marcket = tvMarcket.getText().toString();
        String address = edAddress.getText().toString();
        String contacts = edContactsName.getText().toString();
        String phone = edContactsPhone.getText().toString();
        String url = imageUrl;
        if (StringUtil.isEmpty(imageUrl)) {
            if (dcShopModel != null) {
                url = dcShopModel.ShopImage;
            }
        }


        // With no picked picture and no server details there is no picture to submit at all.
        if (StringUtil.isEmpty(imageUrl) && dcShopModel == null) {
            return false;
        }
        if (StringUtil.isEmpty(shopName, address, district, marcket, contacts, phone, url)) {
            return false;
        }
        // ShopId falls back to the id from saveData, or "" before any shop exists; an ERP shop's
        // shop_id then wins over both. SecondMarketId is always sent as "0".
        dcConfirmRequestModel.ShopId = shopId == null ? "" : shopId;
        dcConfirmRequestModel.ShopName = shopName;
        dcConfirmRequestModel.SecondMarketId = "0";
        dcConfirmRequestModel.Address = address;
        dcConfirmRequestModel.LinkMan = contacts;
        dcConfirmRequestModel.LinkPhone = phone;

        if (erpShopModel != null) {
            dcConfirmRequestModel.ShopId = erpShopModel.shop_id;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                if (checkDataOk()) {
                    // The phone format is checked only here, not in checkDataOk, so the tip under
                    // the phone field is shown or hidden only when commit is pressed.
                    boolean isPhone = StringUtil.isMobile(edContactsPhone.getText().toString());
                    tvPhoneErrorTip.setVisibility(isPhone ? View.GONE : View.VISIBLE);
                    if (!isPhone) {
                        showToast("请填写正确的手机号码");
                        break;
                    }
                    commitRequested = true;

                    // Without a token, it fetches one and stops here; the token callback resumes
                    // with the upload if a picture was picked. With a new picture not yet uploaded
                    // (ShopImage null, imageUrl set), it uploads, and the upload callback calls
                    // doCommit. Otherwise it commits directly.
                    if (StringUtil.isEmpty(token)) {
                        getQiNiuToken();
                        break;
                    } else if (StringUtil.isEmpty(dcConfirmRequestModel.ShopImage) && !StringUtil.isEmpty(imageUrl)) {
                        uploadPicToQiniu();
                        break;
                    }
                    this.doCommit();
                }
                break;
            case R.id.iv_shop:
                picPickHeleper.choosePicture();
                break;
            case R.id.btn_district_select:
                // The district picker opens only after the market list has loaded.
                if(marketModels!=null)
                    showMarkedWindow(marketModels);
                break;
            case R.id.btn_macket_select:
                // The market-place picker needs a chosen district that has a non-empty place list.
                if (selectedMarketModel != null) {
                    ArrayList<MarkPlacesModel> markPlacesModelList = selectedMarketModel.MarkPlaces;
                    if (markPlacesModelList != null && !markPlacesModelList.isEmpty()) {
                        showPlaceWindow(markPlacesModelList);
                    }
                }
                break;
        }
    }
    
    /**
     * Creates a shop first when there is neither a passed-in ERP shop nor an id from an earlier
     * saveData; otherwise it confirms against the existing id.
     */
    private void doCommit(){
        if(erpShopModel==null && StringUtil.isEmpty(shopId))
            saveData();
        else
            plusShopInfoConfirm();
    }

    public PictureSelectorHelper picPickHeleper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the first picked item's local path. Clearing ShopImage marks the picture for
        // upload on the next commit: after a server image was shown, picking a new one sets
        // imageUrl and nulls ShopImage, so commit goes through uploadPicToQiniu.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            imageUrl = selectList.get(0).getPath();
            File file = new File(imageUrl);
            Glide.with(this).load(file).into(ivShop);
            btnCommit.setSelected(checkDataOk());
            dcConfirmRequestModel.ShopImage = null;
        }
    }

    /**
     * Both picker windows are built once on first use; later calls only replace the data list and
     * show them again.
     */
    private PickerWindow marketWindow, placeWindow;

    private void showMarkedWindow(final ArrayList<MarketModel> list) {
        if (marketWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_picker, null);
            marketWindow = new PickerWindow(view, this);
            marketWindow.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker wheelPicker, Object o, int index) {
                    MarketModel marketModel = list.get(index);
                    // Picking the same district again changes nothing. A different district clears
                    // the market-place text, because its places belong to the previous district.
                    if (selectedMarketModel == marketModel)
                        return;
                    selectedMarketModel = marketModel;
                    tvDistrict.setText(o.toString());
                    tvMarcket.setText("");
                    btnCommit.setSelected(checkDataOk());
                }
            });

        }
        marketWindow.setDataList(list);
        marketWindow.showPop();
    }

    private void showPlaceWindow(final ArrayList<MarkPlacesModel> list) {
        if (placeWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_picker, null);
            placeWindow = new PickerWindow(view, this);
            placeWindow.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker wheelPicker, Object o, int index) {
                    MarkPlacesModel markPlacesModel = list.get(index);
                    tvMarcket.setText(o.toString());
                    btnCommit.setSelected(checkDataOk());
                    // The chosen place's MarketId is the market id sent in the request.
                    dcConfirmRequestModel.FirstMarketId = markPlacesModel.MarketId;
                }
            });

        }
        placeWindow.setDataList(list);
        placeWindow.showPop();
    }

    /**
     * Fetches the upload token. If commit was already pressed and a picture was picked, the upload
     * starts as soon as the token arrives. The upload failure path also calls this to retry.
     */
    private void getQiNiuToken() {
        List<Object> paramas = new ArrayList<>();
        JustRequestUtil.post(this, URL_DC_DC, "GetQiNiuToken", paramas, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                token = s;
                if (commitRequested && !StringUtil.isEmpty(imageUrl)) {
                    uploadPicToQiniu();
                }
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.showError(AddNewShopActivity.this, message, 3);
            }
        });
    }

    /**
     * Searches every district's MarkPlaces for the place whose MarketId equals the saved
     * FirstMarketId, selects that district and stops at the first match. It needs both the shop
     * details and the market list, so it is called from both callbacks and does nothing until both
     * are present.
     */
    private void setMarkedDistric() {
        if (dcShopModel != null && !StringUtil.isEmpty(dcShopModel.FirstMarketId) && marketModels != null) {
            for (MarketModel disModel : marketModels) {
                if (disModel.MarkPlaces == null)
                    continue;
                for (MarkPlacesModel marketModel : disModel.MarkPlaces) {
                    if (marketModel.MarketId.equals(dcShopModel.FirstMarketId)) {
                        tvDistrict.setText(disModel.DoMain);
                        selectedMarketModel = disModel;
                        return;
                    }
                }
            }
        }
    }

    private void searchMarketPlaces() {
        List<Object> paramas = new ArrayList<>();
        JustRequestUtil.post(this, URL_DC_DC, "SearchMarketPlaces", paramas, new RequestCallBack<ArrayList<MarketModel>>() {
            @Override
            public void onSuccess(ArrayList<MarketModel> big) {
                marketModels = big;
                setMarkedDistric();
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.showError(AddNewShopActivity.this, message, 3);
            }
        });
    }


    /**
     * Count of consecutive upload failures; reset to 0 on success or after giving up.
     */
    public int index = 0;

    /**
     * Creates a new shop record from the typed name and phone, with a nick built from "DC-" and
     * the user's CID. The returned id goes into both shopId and the request before continuing to
     * PlusShopConfirm. On failure the message is shown, and the activity finishes when that
     * dialog's handler receives its message.
     */
    private void saveData(){
        shopModel= new ShopModel();
        shopModel.shop_site = "抖仓";
        shopModel.shop_type =  "Doucang";
        shopModel.shop_name =  edShopName.getText().toString();
        shopModel.nick =  "DC-"+mSp.getUserCID();
        shopModel.short_name =  "";
        shopModel.phone = edContactsPhone.getText().toString();

        SettingManager.postShopModel(this, shopModel, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String model) {
                shopId = model;
                dcConfirmRequestModel.ShopId = model;
                plusShopInfoConfirm();
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.sendConfrimMessage(AddNewShopActivity.this, message, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                       finish();
                    };
                });
            }
        });
    }

    private void uploadPicToQiniu() {
        DialogJst.startLoading(this);
        // The upload key is "android-" followed by a timestamp, so each attempt uses a new key.
        QnUploadHelper.uploadPic(imageUrl, "android-" + DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
            @Override
            public void success(String uri) {
                index = 0;
                // The uploaded key is appended to a fixed base address, with spaces removed, to
                // form the image address the server receives.
                dcConfirmRequestModel.ShopImage = "https://static.shop-images.example/"+uri;
                dcConfirmRequestModel.ShopImage = dcConfirmRequestModel.ShopImage.replace(" ", "");
                doCommit();
                Log.i("image_uri", uri);
                DialogJst.stopLoading();
            }

            @Override
            public void fail(String key, ResponseInfo info) {
                Log.i("key", key + info.error);
                DialogJst.stopLoading();
                // Failures 1 to 3 fetch a fresh token, whose callback re-uploads because
                // commitRequested is already true. The fourth consecutive failure resets the
                // counter and shows the error, which gives four attempts in all.
                index++;
                // retry with a fresh token a limited number of times
                if (index <= 3) {
                    getQiNiuToken();
                } else {
                    index = 0;
                    DialogJst.sendConfrimMessage(AddNewShopActivity.this, "上传图片失败，请稍后重试", null);
                }
            }
        });
    }

    /**
     * Sends the whole request model as one JSON string parameter. On success it returns RESULT_OK
     * to the caller and closes.
     */
    private void plusShopInfoConfirm() {
        List<Object> paramas = new ArrayList<>();
        paramas.add(JSONObject.toJSONString(dcConfirmRequestModel));
        JustRequestUtil.post(this, URL_DC_SHOP, "PlusShopConfirm", paramas, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String big) {
                showToast("提交成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.showError(AddNewShopActivity.this, message, 3);
            }
        });
    }

    /**
     * Loads existing shop details only when an ERP shop was passed in with a non-empty
     * platform_status; otherwise the form keeps only the intent's name and phone.
     */
    private void getShopDetial() {
        if(erpShopModel==null)
            return;
        if(StringUtil.isEmpty(erpShopModel.platform_status))
            return;
        List<Object> paramas = new ArrayList<>();
        JustRequestUtil.post(this, URL_DC_SHOP, "PlusShopData", paramas, new RequestCallBack<DCShopDetialModel>() {
            @Override
            public void onSuccess(DCShopDetialModel big) {
                dcShopModel = big;
                bindShopData(dcShopModel);
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.showError(AddNewShopActivity.this, message, 3);
            }
        });
    }
}
