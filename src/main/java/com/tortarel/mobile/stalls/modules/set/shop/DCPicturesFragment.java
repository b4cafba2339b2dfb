/*
 * Collects a shop's licence number, bank card, bank name and five photos, then uploads the local
 * photos to Qiniu and submits the form. Each photo's ImageView keeps its source in the R.id.img
 * tag: either an http URL from loaded details or a local path from the picker. An EventMessage
 * with index 1 supplies the request model, and one with index 2 starts validation. Validation
 * stores "/"+key for local paths; upPic then uploads those files one by one under the same keys.
 * After all uploads, PlusShopConfirm posts the model, the fields lock, and an index-3 event is
 * posted.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.BankCardEditText;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.qiniu.QnUploadHelper;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.distributor.PickerWindow;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.utils.PictureSelectorHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class DCPicturesFragment extends Fragment implements View.OnClickListener{

    private View contentView;
    public PictureSelectorHelper picPickHeleper;
    private Context context;
    private BankCardEditText bankCardEdit;
    private TextView bankText;
    private EditText yyzzEdit;
    private ImageView yyzzImg,bankImg,shopImg,IDImg,IDBackImg;
    private ImageView curClickImg;

    private ArrayList<ImageView> imgArray;
    private ArrayList<String> pathArray = new ArrayList<>();
    private String time = "";
    boolean isEditStatu;
    private ArrayList<String> bankList;
    private PickerWindow placeWindow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.layout_new_dcshop_2, null);

        picPickHeleper = PictureSelectorHelper.getInstance();
        context = getContext();
        ShopModel erpShopModel = (ShopModel) ((Activity)getContext()).getIntent().getSerializableExtra("shopModel");
        // Fields are editable when there is no shop model, when its status is empty, or when it
        // equals the audit-failed status. Any other status makes the form read-only.
        isEditStatu = erpShopModel == null || StringUtil.isEmpty(erpShopModel.platform_status) || erpShopModel.platform_status.equals("审核失败");
        initView();
        getBankList();
        // Fetches the upload token early without starting an upload, so a later submit can usually
        // skip the token round trip.
        getQiNiuToken(false);
        // The guard avoids a duplicate-registration error if the view is created again while still
        // registered. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);// 注册成为订阅者
        return contentView;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage eventMessage) {
        // Only index 1 and index 2 are handled. The index-3 event this fragment posts after
        // submitting reaches this method too, and is ignored.
        if(eventMessage.index == 1)
            shopRequestModel = eventMessage.shopRequestModel ;
        else if(eventMessage.index == 2)
            reigsterDCShop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DCShopDetialModel dcShopDetialModel) {
        yyzzEdit.setText(dcShopDetialModel.IdentityNo);
        bankText.setText(dcShopDetialModel.BankName);
        bankCardEdit.setText(dcShopDetialModel.BankCard);
        ImageLoaderManager.loadImage(getContext(),dcShopDetialModel.BusImage,yyzzImg);
        ImageLoaderManager.loadImage(getContext(),dcShopDetialModel.BankImage,bankImg);
        ImageLoaderManager.loadImage(getContext(),dcShopDetialModel.ShopImage,shopImg);
        ImageLoaderManager.loadImage(getContext(),dcShopDetialModel.PositiveIdImage,IDImg);
        ImageLoaderManager.loadImage(getContext(),dcShopDetialModel.NegativeIdImage,IDBackImg);

        yyzzImg.setTag(R.id.img,dcShopDetialModel.BusImage);
        bankImg.setTag(R.id.img,dcShopDetialModel.BankImage);
        shopImg.setTag(R.id.img,dcShopDetialModel.ShopImage);
        IDImg.setTag(R.id.img,dcShopDetialModel.PositiveIdImage);
        IDBackImg.setTag(R.id.img,dcShopDetialModel.NegativeIdImage);

        setTipGone(dcShopDetialModel.BusImage,yyzzImg);
        setTipGone(dcShopDetialModel.BankImage,bankImg);
        setTipGone(dcShopDetialModel.ShopImage,shopImg);
        setTipGone(dcShopDetialModel.PositiveIdImage,IDImg);
        setTipGone(dcShopDetialModel.NegativeIdImage,IDBackImg);
    }

    /**
     * Assumes the image's parent keeps the hint view as its first child. An empty path leaves the
     * hint visible.
     */
    private void setTipGone(String path,View v) {
        if(!StringUtil.isEmpty(path)){
            ViewGroup viewGroup = (ViewGroup)v.getParent();
            viewGroup.getChildAt(0).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);// 反注册EventBus
    }

    /**
     * Searches only inside the inflated layout, so it works only after onCreateView has set
     * contentView.
     */
    private View findViewById(int headerArea) {
        return contentView.findViewById(headerArea);
    }

    private void initView() {
        bankText = (TextView) findViewById(R.id.tv_bank);
        bankCardEdit = (BankCardEditText) findViewById(R.id.ed_bank);
        yyzzImg = (ImageView) findViewById(R.id.iv_yyzz);
        bankImg = (ImageView) findViewById(R.id.iv_bank);
        IDImg = (ImageView) findViewById(R.id.iv_id_1);
        shopImg = (ImageView) findViewById(R.id.iv_shop);
        IDBackImg = (ImageView) findViewById(R.id.iv_id_2);
        yyzzEdit = (EditText) findViewById(R.id.ed_yyzz);

        // This order is the order checkPathOK queues local images, so uploads and the progress
        // count follow it.
        imgArray = new ArrayList<>();
        imgArray.add(yyzzImg);
        imgArray.add(bankImg);
        imgArray.add(shopImg);
        imgArray.add(IDImg);
        imgArray.add(IDBackImg);
        setEditStatu();
    }

    /**
     * Passing null removes the click handler, so in read-only mode taps on the images and the bank
     * button do nothing. Also called again by switchStatuPage.
     */
    private void setEditStatu() {
        yyzzImg.setOnClickListener(isEditStatu?this:null);
        bankImg.setOnClickListener(isEditStatu?this:null);
        IDImg.setOnClickListener(isEditStatu?this:null);
        IDBackImg.setOnClickListener(isEditStatu?this:null);
        shopImg.setOnClickListener(isEditStatu?this:null);
        findViewById(R.id.btn_bank).setOnClickListener(isEditStatu?this:null);
        yyzzEdit.setFocusableInTouchMode(isEditStatu);
        yyzzEdit.setFocusable(isEditStatu);
        bankCardEdit.setFocusableInTouchMode(isEditStatu);
        bankCardEdit.setFocusable(isEditStatu);
    }

    @Override
    public void onClick(View v) {
        // The bank button opens the picker. Every other view routed here is one of the five
        // images, and is cast and remembered so onActivityResult knows which one to fill.
        if(v.getId() == R.id.btn_bank){
            showBankList();
            return;
        }
        curClickImg = (ImageView) v;
        picPickHeleper.choosePic(DCPicturesFragment.this,1);
    }


    /**
     * Checks each field in turn and stops at the first missing one with a toast. Local paths are
     * replaced by "/"+getKey(path). getKey fixes its time prefix on first use, so this gives the
     * same key upPic later uploads under. For example, prefix T and a path whose hash is 42 become
     * "/T42".
     */
    private void reigsterDCShop() {
        String yyzz = yyzzEdit.getText().toString();
        String bankCard = bankCardEdit.getBankCardText();
        String bank = bankText.getText().toString();
        if(StringUtil.isEmpty(yyzz)){
            ToastUtil.getInstance().showToast("请输入营业执照");
            return;
        }
        String yyzzurl = (String) yyzzImg.getTag(R.id.img);
        if(StringUtil.isEmpty(yyzzurl)){
            ToastUtil.getInstance().showToast("请上传营业执照图片");
            return;
        }
        if(!yyzzurl.startsWith("http"))
            yyzzurl = "/"+getKey(yyzzurl);
        if(StringUtil.isEmpty(bankCard)){
            ToastUtil.getInstance().showToast("请输入银行卡号");
            return;
        }
        if(StringUtil.isEmpty(bank)){
            ToastUtil.getInstance().showToast("请选择银行");
            return;
        }
        String bankImagurl = (String) bankImg.getTag(R.id.img);
        if(StringUtil.isEmpty(bankImagurl)){
            ToastUtil.getInstance().showToast("请上传银行卡图片");
            return;
        }
        if(!bankImagurl.startsWith("http"))
            bankImagurl = "/"+getKey(bankImagurl);
        String shopurl = (String) shopImg.getTag(R.id.img);
        if(StringUtil.isEmpty(shopurl)){
            ToastUtil.getInstance().showToast("请上传门头照");
            return;
        }
        if(!shopurl.startsWith("http"))
            shopurl = "/"+getKey(shopurl);
        String IDurl = (String) IDImg.getTag(R.id.img);
        if(StringUtil.isEmpty(IDurl)){
            ToastUtil.getInstance().showToast("请上传身份证正面图片");
            return;
        }
        if(!IDurl.startsWith("http"))
            IDurl = "/"+getKey(IDurl);
        String IDBackurl = (String) IDBackImg.getTag(R.id.img);
        if(StringUtil.isEmpty(IDBackurl)){
            ToastUtil.getInstance().showToast("请上传身份证反面图片");
            return;
        }
        if(!IDBackurl.startsWith("http"))
            IDBackurl = "/"+getKey(IDBackurl);
        shopRequestModel.IdentityNo =yyzz;
        shopRequestModel.BusImage =yyzzurl;
        shopRequestModel.BankCard =bankCard;
        shopRequestModel.BankName = bank;
        shopRequestModel.BankImage =bankImagurl;
        shopRequestModel.ShopImage =shopurl;
        shopRequestModel.PositiveIdImage =IDurl;
        shopRequestModel.NegativeIdImage =IDBackurl;

        // The model now holds final keys or URLs, so the confirm request can be sent as soon as
        // the uploads finish.
        upPicsToNiniu();
    }

    /**
     * Set only by an index-1 event. reigsterDCShop writes the collected fields into it.
     */
    AddShopRequestModel shopRequestModel;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 188://相册选择返回
                // Only the first selected item is used. Storing its local path in the tag marks
                // the image for upload at submit time, and the hint is hidden.
                if (resultCode == Activity.RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    String picPath =selectList.get(0).getPath();
                    Glide.with(context).load(picPath).into(curClickImg);
                    curClickImg.setTag(R.id.img,picPath);
                    ViewGroup viewGroup = (ViewGroup)curClickImg.getParent();
                    viewGroup.getChildAt(0).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Failure only shows an error. showBankList asks again when the list is still null or empty.
     */
    private void getBankList() {

        List<Object> paramArray = new ArrayList<>();
        JustRequestUtil.post((Activity) getContext(), BaseActivity.URL_DC_DC, "GetBankList", paramArray, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> bankModelArrayList) {
                bankList = bankModelArrayList;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                DialogJst.showError((Activity) getContext(), message, 3);
            }
        });
    }

    private void showBankList() {
        // The picker window is built once and reused, but its data is reset before each show. With
        // no list yet, this tap only starts a new request, and the user must tap again.
        if(bankList!=null && !bankList.isEmpty()) {
            if (placeWindow == null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_picker, null);
                placeWindow = new PickerWindow(view, (Activity) getContext());
                placeWindow.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(WheelPicker picker, Object data, int position) {
                        bankText.setText(data.toString());
                    }
                });
            }
            placeWindow.setDataList(bankList);
            placeWindow.showPop();
        }else{
            getBankList();
        }
    }

    private void upPicsToNiniu() {
        // With no token yet, this fetches one with isupPic true. Its success calls this method
        // again, so submitting resumes by itself.
        if(StringUtil.isEmpty(token)) {
            getQiNiuToken(true);
            return;
        }
        boolean haveNetImg = checkPathOK();
        // Taken after checkPathOK fills pathArray, so it counts only the local images for this
        // submission.
        upTotal = pathArray.size();
        // When every image is already remote, pathArray is empty and upPic goes straight to the
        // confirm request.
        if(haveNetImg)
            upPic();
        else
            DialogJst.stopLoading();
    }

    /**
     * Created the first time showDialog runs and reused for every image after that.
     */
    ProgressDialog dialog;
    private int upTotal;
    /**
     * Empty until GetQiNiuToken succeeds.
     */
    private String token;
    //所有图片都已选择时返回true，并收集需要上传的本地图片路径
    private boolean checkPathOK() {
        // Cleared first so a repeated submit does not queue the same paths twice.
        pathArray.clear();
        for(ImageView imageView:imgArray){
            String path = (String) imageView.getTag(R.id.img);
            if(StringUtil.isEmpty(path)){
                ToastUtil.getInstance().showToast("请完善图片");
                return false;
            }
            if(!path.startsWith("http")){
                pathArray.add(path);
            }
        }
        return true;
    }

    /**
     * Uploads one file per call. Each success callback calls this method again, so uploads run
     * strictly in sequence. An empty queue closes the dialog and sends the confirm request.
     */
    private void upPic() {
        if(pathArray.isEmpty()) {
            if(dialog!=null)
                dialog.dismiss();
            plusShopInfoConfirm();
            return;
        }
        // Removed before the upload starts, so the progress text can count finished images from
        // the queue size.
        final String path = pathArray.remove(0);
        final String key = getKey(path);

        QnUploadHelper.uploadPic(path, key, token,
                new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String url) {
                        Log.i("image_uri",url+"-----"+key);
                        upPic();
                    }
                    @Override
                    public void fail(String key, ResponseInfo info) {
                        Log.i("key",key+info.error);
                        // The failed image goes back to the front and the upload stops here.
                        pathArray.add(0,path);
                        if(dialog!=null)
                            dialog.dismiss();
                        ToastUtil.getInstance().showToast("图片上传失败");
                    }
                }, getUploadOptions());

    }

    /**
     * New options are built for each upload. The cancellation signal always returns false, so a
     * started upload is never cancelled from here.
     */
    private UploadOptions getUploadOptions() {
        UploadOptions uploadOptions = new UploadOptions(null, "", true,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // Two decimals on a percent value, so progress 0.5 shows as "50.00".
                        DecimalFormat df = new DecimalFormat("0.00");
                        String percentS = df.format(percent * 100);
                        // The current path was removed before its upload started. With n local
                        // images, the first shows n - (n - 1) = 1.
                        showDialog("正在上传第" + (upTotal -  pathArray.size()) + "张图片(" + percentS + "% )");
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        });
        return uploadOptions;
    }

    /**
     * Back can dismiss the dialog, but a touch outside cannot. Later progress calls show it again
     * if it is not showing.
     */
    private void showDialog(String message) {
        if(dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("");
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setMax(100);
        }
        dialog.setMessage(message);
        if(!dialog.isShowing())
            dialog.show();
    }

    private void getQiNiuToken(final boolean isupPic) {

        List<Object> paramArray = new ArrayList<>();
        JustRequestUtil.post((Activity) getContext(), BaseActivity.URL_DC_DC, "GetQiNiuToken", paramArray, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                token = s;
                // True only when called from upPicsToNiniu. The prefetch in onCreateView just
                // stores the token.
                if(isupPic)
                    upPicsToNiniu();
            }
            @Override
            public void onFailure(int errorCode, String message) {
                DialogJst.showError((Activity) getContext(), message, 3);
            }
        });
    }

    private void plusShopInfoConfirm() {
        List<Object> paramArray = new ArrayList<>();
        // The whole request model goes as one JSON string parameter.
        paramArray.add(JSONObject.toJSONString(shopRequestModel));
        JustRequestUtil.post((Activity) getContext(), BaseActivity.URL_DC_SHOP, "PlusShopConfirm", paramArray, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ToastUtil.getInstance().showToast("提交成功");
                ((Activity) getContext()).setResult(Activity.RESULT_OK);
                switchStatuPage();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                DialogJst.showError((Activity) getContext(), message, 3);
            }
        });
    }

    private void switchStatuPage() {
        // Locks every field the same way as a non-editable status does at creation, then tells
        // other subscribers with index 3.
        isEditStatu = false;
        setEditStatu();
        EventMessage eventMessage =new EventMessage();
        eventMessage.index = 3;
        EventBus.getDefault().post(eventMessage);
    }

    private String getKey(String path) {
        // The time is captured on the first call and kept for the fragment's life. The same path
        // therefore always maps to the same key. The pattern uses hh, a 12-hour clock.
        if(time.equals(""))
            time = DateUtil.getNowTime("yyyyMMddhhmmss");
        return time+path.hashCode();
    }
}
