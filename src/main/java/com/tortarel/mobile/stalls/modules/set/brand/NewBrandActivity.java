/*
 * Collects a brand application (name, own or authorised brand type, authorisation dates or an
 * open-ended flag, a description, a logo image and an authorisation image) and submits it. When
 * started with a "model" extra it fills the form from that bean, locks every input and hides the
 * submit button. Submitting runs a chain: checkDataOk validates and copies the form into model,
 * getQiNiuToken fetches an upload token unless both images already have uploaded URLs, upPic
 * uploads each newly picked image one at a time, and commit posts the model as JSON. Two
 * ImgUrlModel instances carry each image's state through these steps, while curImg and curDateText
 * record which image or date field a picker or time selector result belongs to.
 */
package com.tortarel.mobile.stalls.modules.set.brand;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.JustErp.lib.utils.qiniu.QnUploadHelper;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.utils.PictureSelectorHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewBrandActivity extends BaseActivity implements View.OnClickListener {

    private EditText brandNameEdit, summaryEdit;
    /**
     * curDateText points at whichever date field was last tapped, so the single shared time
     * selector knows where to write its result.
     */
    private TextView startDateText, endDateText, curDateText;
    private RadioGroup autuTypeRgroup;
    private RadioButton selfRBtn, authRBtn;
    private CheckBox foreverDateBox;
    /**
     * curImg is set just before the picture picker opens and read in onActivityResult to decide
     * which image slot receives the chosen file.
     */
    private ImageView logoImg, authImg, curImg;
    private TimeSelector timeSelector;
    PictureSelectorHelper pictureSelectorHelper;
    /**
     * Tracks one image through three stages: a local path waiting to upload, the URL returned by
     * this screen's upload, and the URL already stored on the bean; commit prefers the fresh
     * upload URL and falls back to the stored one.
     */
    public class ImgUrlModel {
        public String path;                 //要上传的图片地址
        public String beforeUrl;            //上传成功，但还未绑定在模型上的图片地址
        public String afterUrl;             //绑定在模型上的图片地址
        public ImageView img;
    }

    private ImgUrlModel logoImgUrlModel, authImgUrlModel;
    private Map<String, String> map = new HashMap<>();
    private String BrandId = "";
    ProgressDialog dialog;
    /**
     * Returning true consumes every touch, so the checkbox and radio buttons it is attached to in
     * view mode cannot be toggled.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    /**
     * Holds the bean passed in for viewing, or the one created by checkDataOk on first submit; the
     * same instance is later serialised by commit.
     */
    BrandItemBean model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_brand);
        // init must run first: initData writes into the ImgUrlModel objects and relies on the
        // checkbox listener that init creates.
        init();
        initData();
    }

    private void init() {
        initTitleLayout("申请品牌");
        pictureSelectorHelper = PictureSelectorHelper.getInstance();
        autuTypeRgroup = findViewById(R.id.rg_auth_type);
        brandNameEdit = findViewById(R.id.ed_brand_name);
        summaryEdit = findViewById(R.id.ed_summary);
        selfRBtn = findViewById(R.id.btn_type_self);
        authRBtn = findViewById(R.id.btn_type_auth);
        foreverDateBox = findViewById(R.id.check_date_forever);
        ViewUtil.setLeftBtnImg(selfRBtn, 18);
        ViewUtil.setLeftBtnImg(authRBtn, 18);
        ViewUtil.setLeftBtnImg(foreverDateBox, 18);
        logoImg = findViewById(R.id.iv_logo);
        authImg = findViewById(R.id.iv_auth);
        logoImg.setOnClickListener(this);
        authImg.setOnClickListener(this);
        startDateText = findViewById(R.id.tv_date_start);
        endDateText = findViewById(R.id.tv_date_end);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        logoImgUrlModel = new ImgUrlModel();
        logoImgUrlModel.img = logoImg;
        authImgUrlModel = new ImgUrlModel();
        authImgUrlModel.img = authImg;

        foreverDateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // While the open-ended box is checked, both date fields stop responding to clicks
                // and the start date's parent view is dimmed to 40% opacity.
                startDateText.setClickable(!b);
                endDateText.setClickable(!b);
                View p = (View) startDateText.getParent();
                p.setAlpha(b ? 0.4f : 1f);

            }
        });
    }

    private void initData() {
        model = (BrandItemBean) getIntent().getSerializableExtra("model");
        if (model != null) {
            brandNameEdit.setText(model.BrandName);
            // An empty AuthType selects the authorised option; "mybrand" in any letter case
            // selects the own-brand option, and any other value selects the authorised option.
            autuTypeRgroup.check(StringUtil.isEmpty(model.AuthType) ? R.id.btn_type_auth : (model.AuthType.equalsIgnoreCase("mybrand") ? R.id.btn_type_self : R.id.btn_type_auth));
            startDateText.setText(model.StartTime);
            endDateText.setText(model.EndTime);
            // Because the listener from init is already attached, checking the box here also
            // disables and dims the date fields.
            foreverDateBox.setChecked(model.IsNoEnd);
            summaryEdit.setText(model.Explain);
            logoImgUrlModel.afterUrl = model.ImageUrl;
            // Only afterUrl is filled, leaving path and beforeUrl empty, so the stored URLs pass
            // validation without a new upload.
            authImgUrlModel.afterUrl = model.AuthData;

            findViewById(R.id.btn_commit).setVisibility(View.GONE);
            brandNameEdit.setFocusable(false);
            brandNameEdit.setFocusableInTouchMode(false);
            summaryEdit.setFocusable(false);
            summaryEdit.setFocusableInTouchMode(false);
            startDateText.setClickable(false);
            endDateText.setClickable(false);
            foreverDateBox.setOnTouchListener(touchListener);
            selfRBtn.setOnTouchListener(touchListener);
            authRBtn.setOnTouchListener(touchListener);

            gotoShowImgActUrl(model.ImageUrl, logoImg);
            gotoShowImgActUrl(model.AuthData, authImg);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == startDateText) {
            curDateText = startDateText;
            showTimeSelector();
        } else if (view == endDateText) {
            curDateText = endDateText;
            showTimeSelector();
        } else if (view == logoImg) {
            curImg = logoImg;
            pictureSelectorHelper.choosePic(this, 1);
        } else if (view == authImg) {
            curImg = authImg;
            pictureSelectorHelper.choosePic(this, 1);
        } else if (checkDataOk()) {
            getQiNiuToken();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC){
                // Only the first selected item is used; a compressed copy is preferred over the
                // original path when one exists.
                LocalMedia lm = PictureSelector.obtainMultipleResult(data).get(0);
                String url;
                if (lm.isCompressed()){
                    url = lm.getCompressPath();
                }else {
                    url = lm.getPath();
                }
                Glide.with(this).load(url).into(curImg);
                // Any image other than the logo is treated as the authorisation image.
                if (curImg == logoImg){
                    logoImgUrlModel.path = url;
                }else {
                    authImgUrlModel.path = url;
                }
            }
        }
    }

    private void showTimeSelector(){
        // The selector is built once; its handler reads curDateText when the result arrives, so
        // one instance serves both date fields.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    curDateText.setText(time);
                }
            }, "");
        }
        timeSelector.setIsLoop(false);
        timeSelector.setTitle(curDateText == startDateText ? "开始时间" : "结束时间");
        // The field's current text is passed in as the starting value.
        timeSelector.show(curDateText.getText().toString());
    }

    private boolean checkDataOk(){
        boolean result = false;
        String BrandName = brandNameEdit.getText().toString();
        if (StringUtil.isEmpty(BrandName)){
            showToast("请输入品牌名称");
        }else {
            String AuthType = selfRBtn.isChecked() ? "MyBrand" : "AuthBrand";
            String StartTime = startDateText.getText().toString();
            String EndTime = endDateText.getText().toString();
            boolean IsNoEnd = foreverDateBox.isChecked();
            // Passes when either date is filled or the open-ended box is checked, e.g. a start
            // date with an empty end date is accepted.
            if (StringUtil.isEmpty(StartTime) && StringUtil.isEmpty(EndTime) && !foreverDateBox.isChecked()){
                showToast("请选择授权日期");
            }else {
                // An image is present if it was newly picked (path) or came with the loaded bean
                // (afterUrl).
                if (StringUtil.isEmpty(logoImgUrlModel.path) && StringUtil.isEmpty(logoImgUrlModel.afterUrl)){
                    showToast("请选择logo图片");
                }else {
                    if (StringUtil.isEmpty(authImgUrlModel.path) && StringUtil.isEmpty(authImgUrlModel.afterUrl)){
                        showToast("请选择授权图片");
                    }else {
                        // Form values are written into model only once every check passes; a
                        // failed check leaves model untouched and shows one toast.
                        result = true;
                        String Explain = summaryEdit.getText().toString();
                        if (model == null){
                            model = new BrandItemBean();
                        }
                        model.BrandName = BrandName;
                        model.BrandId = BrandId;
                        model.AuthType = AuthType;
                        model.StartTime = StartTime;
                        model.EndTime = EndTime;
                        model.IsNoEnd = IsNoEnd;
                        model.Explain = Explain;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 把model和上传成功的照片放入要提交的集合中
     */
    private void commit(){
        // A URL uploaded in this session wins over the one already on the bean.
        model.ImageUrl = StringUtil.isEmpty(logoImgUrlModel.beforeUrl) ? logoImgUrlModel.afterUrl : logoImgUrlModel.beforeUrl;
        model.AuthData = StringUtil.isEmpty(authImgUrlModel.beforeUrl) ? authImgUrlModel.afterUrl : authImgUrlModel.beforeUrl;
        List<Object> list = new ArrayList<>();
        // The bean is sent as a single JSON string inside a one-element argument list.
        list.add(JSONObject.toJSONString(model));
        JustRequestUtil.post(this, URL_DC_ITEM, "BrandComfirm", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                // RESULT_OK lets the calling screen react to the new application before this
                // screen closes.
                setResult(Activity.RESULT_OK);
                showToast("提交成功！");
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the screen stays open with both upload URLs kept, so a retry with
                // both beforeUrl values set skips straight to commit.
                DialogJst.sendShowMessage(NewBrandActivity.this, s, null);
            }
        });
    }

    private void getQiNiuToken() {
        // A token is needed whenever either image lacks an upload URL, including view mode where
        // nothing was uploaded; upPic then finds no paths and commits directly.
        if (StringUtil.isEmpty(logoImgUrlModel.beforeUrl) || StringUtil.isEmpty(authImgUrlModel.beforeUrl)) {
            List<Object> list = new ArrayList<>();
            JustRequestUtil.post(this, URL_DC_DC, "GetQiNiuToken", list, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    upPic(s);
                }

                @Override
                public void onFailure(int i, String s) {
                    DialogJst.showError(NewBrandActivity.this, s, 3);
                }
            });
        } else {
            commit();
        }
    }

    private void upPic(final String token) {
        if (!StringUtil.isEmpty(logoImgUrlModel.path) || !StringUtil.isEmpty(authImgUrlModel.path)) {
            // The logo is always uploaded before the authorisation image; with both picked, upPic
            // runs three times: logo upload, auth upload, then commit.
            final ImgUrlModel curUrlModel = !StringUtil.isEmpty(logoImgUrlModel.path) ? logoImgUrlModel : authImgUrlModel;
            final String key = getKey(curUrlModel.path);
            QnUploadHelper.uploadPic(curUrlModel.path, key, token, new QnUploadHelper.UploadCallBack() {
                @Override
                public void success(String s) {
                    curUrlModel.beforeUrl = s;
                    // Clearing path after the upload lets the recursive call move on to the next
                    // image, or to commit once none remain.
                    curUrlModel.path = "";
                    Log.i("image_uri", s + "-----" + key);
                    upPic(token);
                }

                @Override
                public void fail(String s, ResponseInfo responseInfo) {
                    Log.i("key", s + responseInfo.error);
                    curUrlModel.beforeUrl = s;
                    curUrlModel.path = "";
                    upPic(token);
                }
            }, getUploadOptions());
        } else {
            // The progress dialog only exists if an upload reported progress, hence the null
            // check.
            if (dialog != null) dialog.dismiss();
            commit();
        }
    }

    private UploadOptions getUploadOptions() {
        UploadOptions option = new UploadOptions(null, "", true, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                DecimalFormat df = new DecimalFormat("0.00");
                // The fraction is shown as a percentage with two decimals, e.g. 0.4567 becomes
                // "45.67".
                String r = df.format(percent * 100);
                // The label relies on the logo uploading first: until the logo has an upload URL,
                // progress is reported as the logo's.
                String picName = StringUtil.isEmpty(logoImgUrlModel.beforeUrl) ? "logo图片" : "授权资料图片";
                showDialog("正在上传" + picName + "(" + r + "% )");
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Always returning false means uploads are never cancelled through this signal.
                return false;
            }
        });
        return option;
    }

    private void showDialog(String message) {
        // The dialog is created once and reused, so each progress callback only updates its
        // message.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setTitle("");
            dialog.setIndeterminate(false);// 设置进度条是否为不明确
            dialog.setCanceledOnTouchOutside(false);// 是否点外部不消失
            dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
            dialog.setMax(100);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Captured once per screen instance, so every upload key from this screen shares the same time
     * prefix.
     */
    private String time = "";

    private String getKey(String path) {
        if (time.equals("")) time = DateUtil.getNowTime("yyyyMMddhhmmss");
        // The key is the time string followed by the path's hashCode, which can be negative and
        // then adds a minus sign; two different paths thus get different keys unless their hash
        // codes collide.
        String key = time + path.hashCode();
        return key;
    }
}
