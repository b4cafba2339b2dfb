/*
 * Lets a user create or edit one goods item, split across two tabs. The base tab holds the name,
 * style code, category, main picture and color and size checkboxes, and the checked colors and
 * sizes expand into SKU rows with prices and stock. The more tab holds up to nine detail pictures,
 * one video, per-color pictures, brand, remark and a platform listing switch. onCreate loads an
 * existing item by id, or only the default properties for a new one. Saving runs a strict
 * asynchronous chain: upErpPicToQiniu, doCommit, upLoadVedioToQiniu, upDatePicToQiniu, the SKU
 * picture upload, then uploadDCDeteil, which finishes the screen. The checkbox lists, skuModels,
 * removedSkuModels, token, urlArray and picPathArray are shared, changing state along that chain.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.JustErp.lib.utils.qiniu.QnUploadHelper;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.ShowImageActivity;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.DialogWindow;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpBaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.set.brand.BrandItemBean;
import com.tortarel.mobile.stalls.modules.set.brand.BrandListActivity;
import com.tortarel.mobile.stalls.modules.set.shop.ShopSetActivity;
import com.tortarel.mobile.stalls.utils.PictureSelectorHelper;
import com.tortarel.mobile.stalls.view.FlowLayout.FlowLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import customview.ConfirmDialog;
import feature.Callback;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stall.tortarel.com.lib_core.utils.Versions;

/**
 * Acts as the click listener for the buttons it registers and as the checked-change listener for
 * every color and size checkbox made by addItem.
 */
public class GoodsActivity extends ErpBaseActivity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{

    /**
     * Picker for the main picture, the detail pictures and the video; its results come back
     * through onActivityResult.
     */
    public PictureSelectorHelper picPickHeleper;
    private View deleteBtn,focusView, baseLayout, moreLayout;
    private RecyclerView mRecycleView;
    private EditText edName, edKuan, allSalePriceEdit, allCostPriceEdit, allStockEdit,remarkEdit;
    private RadioButton baseBtn;
    private RadioGroup swichGroup;
    /**
     * SKU rows shown by mAdapter. addSku and removeSku keep this list equal to every checked color
     * paired with every checked size.
     */
    public ArrayList<SkuModel> skuModels;
    /**
     * Id of the item being edited, taken from the "id" extra. It stays empty for a new item until
     * doCommit stores the id returned by the save call.
     */
    private String i_id;
    private String auto_id;
    private TextView tvCategory,subNameCountText,brandText;
    private GoodsSkuAdaper mAdapter;
    private ViewGroup colorLayout, sizeLayout;
    /**
     * Request codes that onActivityResult uses to tell the category screen's result from the brand
     * screen's.
     */
    private int REQUEST_CODE_CATEGORY = 1000;
    private int REQUEST_CODE_BRAND = 1001;
    /**
     * Makes the focus grab in the tab listener happen only the first time the more tab is shown.
     */
    private boolean first = true;
    private View addColorBtn, addSizeBtn, chooseCategoryBtn,addPicBtn,addVedioBtn;
    private ArrayList<CheckBox> colorBoxArray = new ArrayList<>();
    private ArrayList<CheckBox> sizeBoxArray = new ArrayList<>();
    /**
     * Checkboxes that are checked now, kept in the order they were checked; addSku walks these two
     * lists to build the color and size pairs.
     */
    private ArrayList<CheckBox> checkColorBoxArray = new ArrayList<>();
    private ArrayList<CheckBox> checkSizeBoxArray = new ArrayList<>();
    /**
     * Tells the shared input dialog whether the entered text becomes a color or a size checkbox.
     */
    private boolean addColor;
    private ImageView goodImg;
    /**
     * Local path of a newly picked main picture; upErpPicToQiniu uploads the picture only when
     * this is set.
     */
    private String imageUrl;
    /**
     * Main picture URL sent as "pic"; it comes from the loaded item and is replaced after a
     * successful upload.
     */
    private String erpPic;
    /**
     * Starts true and is overwritten by checkDcStatus. When false, the more tab shows the
     * no-permission popup and the save chain stops after the base save.
     */
    private boolean hasDoucangAuth = true;
    /**
     * SKUs that already had a sku_id and were unchecked. They are kept so re-checking the same
     * pair restores their prices, and getSkusJsonArry still sends them, with an empty sku_id.
     */
    private ArrayList<SkuModel> removedSkuModels = new ArrayList<>();
    /**
     * Tells onActivityResult how to use a plain picture result: 0 sets the main picture, 1 adds
     * detail pictures.
     */
    public int typeIndex = 0;
    public int limit = 1;
    private FlowLayout picLayout,singeleColorPicLyout;
    private String vedioPath="";
    private String vedioUrl="";
    private View progressLayout;
    private TextView progressTipText ,platformStatuText,failMsgText;
    private SlideSwitch slideSwitch;
    /**
     * Number of detail picture tiles in picLayout; the add button hides at 9 and the picker limit
     * is 9 minus this count.
     */
    private int picCount = 0;
    /**
     * Listing status of the item on the platform, read from ItemDetail and sent back by
     * upToDoucang.
     */
    private String platformStatu = "none";
    /**
     * Uploaded or loaded detail picture keys, stored without the CDN host prefix; uploadDCDeteil
     * adds the prefix back before sending.
     */
    private ArrayList<String> urlArray = new ArrayList<>();
    /**
     * Local picture paths still waiting to upload; upDatePicToQiniu takes from the front and puts
     * a path back at the front after a failed upload.
     */
    private ArrayList<String> picPathArray = new ArrayList<>();
    private boolean isUpLoadingVedio = false;
    private boolean isUpLoadingPic = false;
    /**
     * Upload token from GetQiNiuToken, fetched once and reused by the video and picture uploads.
     */
    private String token;
    private SkuImgHolder skuImgHolder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: init reads the id extra and creates mAdapter, which the load
        // branches then use, and initMore creates skuImgHolder before any network result can reach
        // it.
        setContentView(R.layout.activity_goods);
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        init();
        initMore();
        QnUploadHelper.init();
        if(!StringUtil.isEmpty(i_id)){
            initTitleLayout(getString(R.string.shangpinxiangqingye));
            getSkuByIid();
        }else{
            initTitleLayout(getString(R.string.xinzengshangpin));
            skuModels = new ArrayList<>();
            mAdapter.setNewData(skuModels);
            // Empty lists mean no default color or size is filtered out, because a new item has no
            // existing ones.
            getDefaulProperties(new ArrayList<String>(), new ArrayList<String>());
            findViewById(R.id.tv_tip_platform).setVisibility(View.GONE);
            findViewById(R.id.layout_swich).setVisibility(View.GONE);
        }
        // The permission check runs only in the Chinese build; elsewhere hasDoucangAuth keeps its
        // initial true.
        if(Versions.isChineseVersion()) {
            checkDcStatus();
        }
        // Platform details are requested even for a new item, in which case the id sent is empty.
        getDCDetial();

    }

    private void init() {
        i_id = getIntent().getStringExtra("id");
        deleteBtn = findViewById(R.id.btn_delete);
        // The delete button is shown only when an existing item is opened.
        deleteBtn.setVisibility(StringUtil.isEmpty(i_id)?View.GONE: View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(GoodsActivity.this, new Callback() {

                    @Override
                    public void callback(int type) {
                        // A callback type of 1 means the user confirmed, and only that starts the
                        // delete request.
                        if (type == 1) {
                            doDelete();
                        }
                    }
                }).setContent(getString(R.string.shanchushangpin) + "？").show();
            }
        });
        goodImg = (ImageView) findViewById(R.id.img_goods);
        goodImg.setOnClickListener(this);
        baseLayout = findViewById(R.id.layout_base_msg);
        moreLayout = findViewById(R.id.layout_more_msg);
        edName = (EditText) findViewById(R.id.ed_name);
        edKuan = (EditText) findViewById(R.id.ed_kuan);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        focusView = findViewById(R.id.focus);
        baseBtn = (RadioButton) findViewById(R.id.btn_base);
        // Checking the base button shows the base layout; unchecking it, because the more button
        // was chosen, shows the more layout.
        baseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moreLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                baseLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Moves focus onto focusView the first time the more tab opens, so focus lands
                // there rather than elsewhere in that tab.
                if(!isChecked&&first){
                    focusView.setFocusableInTouchMode(true);
                    focusView.setFocusable(true);
                    focusView.requestFocus();
                    first = false;
                }
                // Each switch to the more tab without permission opens the popup, and its cancel
                // and close buttons switch back to the base tab.
                if(!isChecked&&!hasDoucangAuth){
                    showNeedDoucangAuthWindow();
                }
            }
        });
        swichGroup = (RadioGroup) findViewById(R.id.group);
        // Starts on the base tab; the more tab button is hidden outside the Chinese build.
        swichGroup.check(R.id.btn_base);
        if(!Versions.isChineseVersion()){
            findViewById(R.id.btn_more).setVisibility(View.GONE);
        }
        colorLayout = (ViewGroup) findViewById(R.id.layout_color);
        sizeLayout = (ViewGroup) findViewById(R.id.layout_size);
        addColorBtn = findViewById(R.id.btn_add_color);
        addSizeBtn = findViewById(R.id.btn_add_size);
        chooseCategoryBtn = findViewById(R.id.btn_category);
        addColorBtn.setOnClickListener(this);
        addSizeBtn.setOnClickListener(this);
        chooseCategoryBtn.setOnClickListener(this);
        allSalePriceEdit = (EditText) findViewById(R.id.ed_sale_price_all);
        allCostPriceEdit = (EditText) findViewById(R.id.ed_cost_price_all);
        allStockEdit = (EditText) findViewById(R.id.ed_stock_all);
        // Bulk sale price: each edit copies the whole text into every SKU row and redraws the
        // list, so typing "12.5" sets every row to "12.5" and clearing the field clears every row.
        allSalePriceEdit.addTextChangedListener(new FloatTextWatcher(8, 2){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if(skuModels!=null){
                    for (SkuModel m:skuModels){
                        if(m!=null){
                            m.sale_price = allSalePriceEdit.getText().toString();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Bulk cost price, copied into every SKU's cost_price in the same way.
        allCostPriceEdit.addTextChangedListener(new FloatTextWatcher(8, 2){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if(skuModels!=null){
                    for (SkuModel m:skuModels){
                        m.cost_price = allCostPriceEdit.getText().toString();
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        // Bulk stock, copied into every SKU's qty in the same way.
        allStockEdit.addTextChangedListener(new FloatTextWatcher(8, 2){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if(skuModels!=null){
                    for (SkuModel m:skuModels){
                        m.qty = allStockEdit.getText().toString();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mRecycleView = (RecyclerView) findViewById(R.id.listview);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsSkuAdaper(this);
        // The adapter is bound now with no data; onCreate or bindView supplies the list through
        // setNewData.
        mAdapter.bindToRecyclerView(mRecycleView);
    }

    //更多
    private void initMore() {
        progressTipText = (TextView) findViewById(R.id.tv_tip_progress);
        progressLayout = findViewById(R.id.layout_progerss);
        platformStatuText = (TextView) findViewById(R.id.tv_statu_platform);
        addPicBtn = findViewById(R.id.layout_pic);
        addVedioBtn = findViewById(R.id.layout_vedio);
        singeleColorPicLyout = (FlowLayout) findViewById(R.id.layout_color_pic);
        picLayout  = (FlowLayout) findViewById(R.id.layout_parent);
        skuImgHolder = new SkuImgHolder(this,singeleColorPicLyout);
        addPicBtn.setOnClickListener(this);
        addVedioBtn.setOnClickListener(this);
        slideSwitch = (SlideSwitch) findViewById(R.id.swich);
        slideSwitch.setSlideable(false);
        slideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpDoucangTipWindow();
            }
        });
        remarkEdit = (EditText) findViewById(R.id.ed_remark);
        failMsgText = (TextView) findViewById(R.id.tv_reason_fail);
        subNameCountText = (TextView) findViewById(R.id.tv_subname_count);
        // Updates the counter under the remark field to show its current length against 20.
        remarkEdit.addTextChangedListener(new FloatTextWatcher(30, 0){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                subNameCountText.setText(remarkEdit.getText().toString().length()+"/20");
            }
        });

        // Stores "true" under the dcStatu setting when no value is saved yet.
        String dcStatu = mSp.getJustSetting("dcStatu");

        if(StringUtil.isEmpty(dcStatu)){
            dcStatu = "true";
            mSp.addJustSetting("dcStatu",dcStatu);
        }
        // The upload-to-platform row stays hidden; listing is driven by slideSwitch instead.
        findViewById(R.id.layout_up_to_doucang).setVisibility(View.GONE);
        findViewById(R.id.layout_brand).setOnClickListener(this);
        brandText = (TextView) findViewById(R.id.tv_brand_name);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in addItem, "color" or "size", decides which checked list this box belongs
        // to.
        String type = (String) buttonView.getTag();
        ArrayList<CheckBox> checkBoxes = null;
        if(type.equals("color")){
            checkBoxes = checkColorBoxArray;
        }else if(type.equals("size")){
            checkBoxes = checkSizeBoxArray;
        }
        // The contains checks make repeated events for the same box harmless: a box is added or
        // removed only once.
        if(isChecked&&!checkBoxes.contains(buttonView)){
            checkBoxes.add((CheckBox) buttonView);
            // addSku only adds the pairs that are missing, so checking size M with colors A and B
            // checked adds A;M and B;M.
            addSku();
        }
        if(!isChecked&&checkBoxes.contains(buttonView)){
            checkBoxes.remove(buttonView);
            // Unchecking removes every SKU that uses this box's text as its color or as its size.
            removeSku(buttonView.getText().toString(),type.equals("color"));
        }
        mAdapter.notifyDataSetChanged();

        // Compared by reference, so only color changes rebuild the per-color picture slots, from
        // the checked color names in the order they were checked.
        if(checkBoxes==checkColorBoxArray){//选择颜色，添加图片框
            ArrayList<String> colorsArray = new ArrayList<>();
            for (CheckBox box:checkColorBoxArray){
                colorsArray.add(box.getText().toString());
            }
            skuImgHolder.addSkuImgs(colorsArray);
        }
    }


    /**
     * Builds the cross product of checked colors and sizes. When either list is empty nothing is
     * added. A pair that is already present is skipped; a pair removed earlier is brought back
     * with its ids and prices; any other pair becomes a new SkuModel whose properties_value is
     * "color;size".
     */
    private void addSku() {
        for (CheckBox colorBox:checkColorBoxArray){
            String color = colorBox.getText().toString();
            for (CheckBox sizeBox:checkSizeBoxArray){
                String size = sizeBox.getText().toString();
                SkuModel sameSku = getSameSku(color, size, skuModels);

                if(sameSku==null){
                    SkuModel removedModel = getSameSku(color, size, removedSkuModels);
                    if(removedModel!=null){
                        // Moved back out of removedSkuModels so the save does not send this SKU
                        // twice.
                        skuModels.add(removedModel);
                        removedSkuModels.remove(removedModel);
                    }else{
                        SkuModel model = new SkuModel();
                        model.color = color;
                        model.size = size;
                        model.properties_value = color + ";" + size;
                        skuModels.add(model);
                    }

                }
            }

        }
    }

    /**
     * Gathers the matches first and removes them afterwards, so skuModels is not changed while it
     * is being iterated.
     */
    private void removeSku(String str, boolean removeColor) {
        ArrayList<SkuModel> cacheModels = new ArrayList<>();
        for (SkuModel sku:skuModels){
            if(removeColor){
                if(!StringUtil.isEmpty(sku.color)&&sku.color.equals(str)){
                    cacheModels.add(sku);
                }
            }else{
                if(!StringUtil.isEmpty(sku.size)&&sku.size.equals(str)){
                    cacheModels.add(sku);
                }
            }
        }
        for (SkuModel model:cacheModels){
            // Only SKUs with a sku_id are kept for the save; a row that was never saved is simply
            // dropped.
            if(!StringUtil.isEmpty(model.sku_id)){
                if(!removedSkuModels.contains(model))
                    removedSkuModels.add(model);
            }
        }
        skuModels.removeAll(cacheModels);
    }

    /**
     * Returns the first model whose color and size both equal the given values; models with an
     * empty color or size never match.
     */
    private SkuModel getSameSku(String color, String size, ArrayList<SkuModel> models) {
        for (SkuModel model:models){
            if(!StringUtil.isEmpty(model.color)&&!StringUtil.isEmpty(model.size)){
                if(model.color.equals(color)&&model.size.equals(size))
                    return model;
            }
        }
        return null;
    }

    /**
     * Inflates one checkbox into the color or size layout. With foucs true it is appended at the
     * end, which is used for user-typed entries; otherwise it goes to the front, so a batch added
     * this way ends up in reverse order.
     */
    private void addItem(ViewGroup layout, String str, boolean select, boolean foucs) {
        ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.item_color_spec_checkbox, null);
        CheckBox box = (CheckBox) group.getChildAt(0);
        if(foucs){
            layout.addView(group);
        }else{
            layout.addView(group, 0);
        }
        // Anything other than colorLayout is treated as the size layout.
        if(layout==colorLayout){
            colorBoxArray.add(box);
            box.setTag("color");
        }else{
            sizeBoxArray.add(box);
            box.setTag("size");
        }


        // The tag, text and listener are set before setChecked, because a true value fires
        // onCheckedChanged at once, and that reads the tag and text and then calls addSku.
        box.setText(str);
        box.setOnCheckedChangeListener(this);
        box.setChecked(select);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_goods:
                // The main picture is a single image (limit 1, typeIndex 0), picked at low
                // quality.
                limit = 1;
                typeIndex = 0;
                picPickHeleper.choosePicLowQuality(this, 1);
                break;
            case R.id.btn_category:
                Intent intent = new Intent(this, GoodsFilterActivity.class);
                // Opens category selection with the platform option off; the chosen category comes
                // back as REQUEST_CODE_CATEGORY.
                intent.putExtra("showPlatform",false);
                startMActivityForResult(intent, REQUEST_CODE_CATEGORY);
                break;
            case R.id.btn_add_color:
                addColor = true;
                showDialog();
                break;
            case R.id.btn_add_size:
                addColor = false;
                showDialog();
                break;
            case R.id.layout_brand:
                Intent intent1 = new Intent(this, BrandListActivity.class);
                intent1.putExtra("choose",true);
                startMActivityForResult(intent1, REQUEST_CODE_BRAND);
                break;
            case R.id.layout_pic:
                typeIndex = 1;
                // The picker may return only as many pictures as slots remain: with 3 tiles shown,
                // it allows 6.
                limit = 9 - picCount;
                picPickHeleper.choosePic(this,limit);
                break;
            case R.id.layout_vedio:
                picPickHeleper.chooseVedio();
                break;
            case R.id.btn_commit:
                // getParamList runs here only as a check that shows a toast or dialog and stops
                // the save; upErpPicToQiniu builds the list again later, once the main picture URL
                // may have changed.
                List paramList = getParamList();

                if(paramList!=null)
                   upErpPicToQiniu();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The code one above the normal picture code marks a picture for one color slot; only
            // the first selected picture is used.
            if(requestCode==PictureSelectorHelper.REQUEST_CODE_PICK_PIC+1){//单个颜色图片
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia media = selectList.get(0);
                String url = media.getPath();
                skuImgHolder.loadImag(url);

            }else if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (typeIndex == 0) {
                    LocalMedia media = selectList.get(0);
                    // The compressed file is preferred when the picker made one.
                    if (media.isCompressed()) {
                        imageUrl = media.getCompressPath();
                    } else {
                        imageUrl = media.getPath();
                    }
                    Glide.with(this).load(imageUrl).into(goodImg);
                } else if (typeIndex == 1) {
                    String path;
                    for (LocalMedia m : selectList) {
                        if (m.isCompressed()) {
                            path = m.getCompressPath();
                        } else {
                            path = m.getPath();
                        }
                        // A path is queued for upload once, but a tile is still added for every
                        // selected picture.
                        if (!picPathArray.contains(path)) {
                            picPathArray.add(path);
                        }
                        File file = new File(path);
                        addPicItem(file,"");
                    }
                }
            }else if(requestCode==PictureSelectorHelper.REQUEST_CODE_PICK_VEDIO){
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected video is used. vedioPath is set only here, which is what
                // makes upLoadVedioToQiniu upload it.
                vedioPath = selectList.get(0).getPath();
                addVedioItem(vedioPath);
                File file = new File(vedioPath);
                System.out.println("-----"+file.length()+"--------");
            }else if (requestCode == REQUEST_CODE_CATEGORY) {
                CategoryModel categoryModel = (CategoryModel) data.getSerializableExtra("model");
                // The category id is kept as the label's tag; getParamList reads it and refuses to
                // save without it.
                if (!StringUtil.isEmpty(categoryModel.name)) {
                    tvCategory.setText(categoryModel.name);
                    tvCategory.setTag(categoryModel.cid);
                }
            }else if(requestCode == REQUEST_CODE_BRAND){
                BrandItemBean brandItemBean = (BrandItemBean) data.getSerializableExtra("model");
                brandText.setText(brandItemBean.BrandName);
                // The brand id is kept as the tag and sent as BrandId by uploadDCDeteil.
                brandText.setTag(brandItemBean.BrandId);
            }
        }
    }

    /**
     * Asks the server for the default color and size names and adds each as an unchecked checkbox,
     * leaving out any name already in the given lists so an existing item does not show
     * duplicates.
     */
    private void getDefaulProperties(final ArrayList<String> colorList, final ArrayList<String> sizeList) {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("color", "");
        object.put("size", "");
        // Request body: a JSON object with empty color and size, followed by false.
        list.add(object.toJSONString());
        list.add(false);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DefaulProperties", list, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                if (jsonObject != null) {
                    if (jsonObject.containsKey("color")) {
                        JSONArray colorJsonArray = jsonObject.getJSONArray("color");
                        if (colorJsonArray != null) {
                            // An empty list from the server is replaced by one fixed default
                            // entry, so there is always at least one choice.
                            if(colorJsonArray.isEmpty()){
                                colorJsonArray.add("均色");
                            }
                            for(int j=0;j<colorList.size();j++){
                                // Names that are already present are removed from the server list
                                // before the boxes are added.
                                if(colorJsonArray.contains(colorList.get(j)))
                                    colorJsonArray.remove(colorList.get(j));
                            }
                            for (int i = 0; i < colorJsonArray.size(); i++) {
                                // select and foucs are both false, so these boxes go to the front
                                // unchecked and create no SKU rows.
                                addItem(colorLayout, colorJsonArray.getString(i), false, false);
                            }
                        }
                    }
                    if (jsonObject.containsKey("size")) {
                        JSONArray sizeJsonArray = jsonObject.getJSONArray("size");
                        if (sizeJsonArray != null) {
                            if(sizeJsonArray.isEmpty()){
                                sizeJsonArray.add("均码");
                            }
                            for(int j=0;j<sizeList.size();j++){
                                if(sizeJsonArray.contains(sizeList.get(j)))
                                    sizeJsonArray.remove(sizeList.get(j));
                            }
                            for (int i = 0; i < sizeJsonArray.size(); i++) {
                                addItem(sizeLayout, sizeJsonArray.getString(i), false, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsActivity.this, msg, 3);
            }
        });
    }

    /**
     * One input dialog, built on first use and shared by add-color and add-size; addColor picks
     * its title, its hint and where the text goes.
     */
    DialogWindow dialogWindow;
    private void showDialog() {
        if (dialogWindow == null) {
            dialogWindow = new DialogWindow(this);
            dialogWindow.setCommitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String input = dialogWindow.getInput();
                    if (!StringUtil.isEmpty(input)) {
                        // Typed entries are added checked and at the end, so they create SKU rows
                        // at once through onCheckedChanged.
                        addItem(addColor ? colorLayout : sizeLayout, input, true, true);
                        dialogWindow.clear();
                        dialogWindow.dismiss();
                    } else {
                        showToast("请填写新增"+(addColor ? "颜色" : "尺码"));
                        if(addColor){
                            showToast(getString(R.string.qingtianxiexinzengyanse));
                        }else{
                            showToast(getString(R.string.tianjiachima));
                        }

                    }
                }
            }).setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogWindow.dismiss();
                }
            });
        }
        if(addColor){
            dialogWindow.setTitle(getString(R.string.xinzengyanse)).setHint(getString(R.string.qingtianxiexinzengyanse));
        }else{
            dialogWindow.setTitle(getString(R.string.tianjiachima)).setHint(getString(R.string.tianjiachima));
        }
        // Anchored on addSizeBtn but shown centered.
        dialogWindow.showPop(addSizeBtn, Gravity.CENTER,0,0);
    }

    /**
     * Adds one detail picture tile to picLayout, either from a local file or from a remote URL
     * when file is null.
     */
    private void addPicItem(File file,String imageUrl) {
        ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.item_goods_pic, null);
        ImageView ivGoods = (ImageView) group.findViewById(R.id.iv_goods);
        ivGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsActivity.this, ShowImageActivity.class);
                // Tapping the tile shows the picture full screen, using the file path when there
                // is one and the URL otherwise.
                intent.putExtra("imgurl", file !=null?file.getPath():imageUrl);
                startMActivity(intent);
            }
        });
        Glide.with(this).load(file==null?imageUrl:file).into(ivGoods);
        View deleteBtn= group.findViewById(R.id.iv_delete);
        // The delete tag must match the stored entry: a remote URL has the CDN host prefix
        // removed, as urlArray stores it, and a local file uses its path, as picPathArray stores
        // it.
        if(!StringUtil.isEmpty(imageUrl)){
            deleteBtn.setTag(imageUrl.replace("https://static.cdn.example",""));
        }else if(file!=null){
            deleteBtn.setTag(file.getPath());
        }

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View p = (View) v.getParent();
                picLayout.removeView(p);
                // Freeing a slot always shows the add button again, even at fewer than 9 pictures.
                picCount--;
                if(addPicBtn.getVisibility()==View.GONE)
                    addPicBtn.setVisibility(View.VISIBLE);
                String url = (String) v.getTag();
                if(!StringUtil.isEmpty(url)){
                    if(urlArray.contains(url)){
                        urlArray.remove(url);
                    }
                    // Removes the entry from whichever list holds it; removing from a list that
                    // lacks it does nothing.
                    picPathArray.remove(url);
                }
            }
        });
        // Inserted before the last two children of picLayout, so those two stay at the end; with 5
        // children the new tile goes to index 3.
        picLayout.addView(group, picLayout.getChildCount()-2);
        picCount++;
        if(picCount==9)
            addPicBtn.setVisibility(View.GONE);
    }

    /**
     * Adds the single video tile at the front of picLayout and hides the add-video button; an
     * empty path adds nothing.
     */
    private void addVedioItem(final String path) {
        if(!StringUtil.isEmpty(path)){
            ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.item_goods_pic, null);
            final ImageView ivGoods = (ImageView) group.findViewById(R.id.iv_goods);
            ivGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping plays the video through the picture library's external player.
                    PictureSelector.create(GoodsActivity.this).externalPictureVideo(path);
                }
            });
            // A remote video gets its thumbnail from a frame read on a background thread, then set
            // on the UI thread; a local path is loaded through Glide.
            if(path.startsWith("http")){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap videoThumbnail = createVideoThumbnail(path, 200, 200);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivGoods.setImageBitmap(videoThumbnail);
                            }
                        });
                    }
                }).start();
            }else{
                Glide.with(this).load(path).into(ivGoods);
            }
            group.findViewById(R.id.vedio_icon).setVisibility(View.VISIBLE);
            group.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View p = (View) v.getParent();
                    picLayout.removeView(p);
                    addVedioBtn.setVisibility(View.VISIBLE);
                    // Clearing both values means the save chain neither uploads nor sends a video.
                    vedioPath = "";
                    vedioUrl = "";
                }
            });
            addVedioBtn.setVisibility(View.GONE);
            picLayout.addView(group,0);
        }
    }




    /**
     * Loads the platform details for i_id and fills the more tab with them: remark, detail
     * pictures, video, listing status, failure reason, per-color pictures and brand.
     */
    private void getDCDetial() {
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        JustRequestUtil.post(this, BaseActivity.URL_DC_ITEM, "ItemDetail", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The literal text "null" is treated as no data, the same as an empty reply.
                if(!StringUtil.isEmpty(s)&&!s.equals("null")){
                    DoucangGoodsDetialModel model = JSONObject.parseObject(s, DoucangGoodsDetialModel.class);
                    remarkEdit.setText(model.SubName);
                    if(model.DetailImages!=null){
                        for(String url:model.DetailImages){
                            // Stored without the host prefix so the keys match the delete tags and
                            // newly uploaded keys; uploadDCDeteil adds the prefix back.
                            urlArray.add(url.replace("https://static.cdn.example",""));
                            addPicItem(null, url);
                        }
                        // The video is read only when DetailImages is present.
                        vedioUrl = model.VideoUrl;
                        addVedioItem(model.VideoUrl);
                    }

                    // An empty PlusStatus leaves platformStatu at its previous value, "none" at
                    // first, and sets the model's field to "none" so the Fail check below has a
                    // value.
                    if(StringUtil.isEmpty(model.PlusStatus)){
                        model.PlusStatus = "none";
                    }else{
                        platformStatu = model.PlusStatus;
                    }
                    switch (platformStatu){
                        case "InWareHouse":
                            platformStatuText.setText("仓库中");
                            break;
                        case "UnAudit":
                            platformStatuText.setText("审核中");
                            // Under review and approved both show the switch as on, so the next
                            // tap offers to take the item down.
                            slideSwitch.setState(true);
                            break;
                        case "Audit":
                            platformStatuText.setText("审核通过");
                            slideSwitch.setState(true);
                            break;
                        case "Fail":
                            platformStatuText.setText("审核失败");
                            break;
                    }

                    // The failure reason is shown only when the status is Fail, in any letter
                    // case.
                    if(!StringUtil.isEmpty(model.FailMsg)&&model.PlusStatus.equalsIgnoreCase("Fail")){
                        failMsgText.setVisibility(View.VISIBLE);
                        failMsgText.setText(model.FailMsg);
                    }
                    if(model.Skus!=null&&!model.Skus.isEmpty()){
                        JSONObject colorJson = new JSONObject();
                        for (DoucangGoodsDetialModel.Sku sku:model.Skus){

                            // Maps each color name to its picture for the per-color slots; when
                            // one color has several SKUs, the last SKU's picture wins.
                            colorJson.put(sku.ColorName,sku.Pic);
                        }
                        skuImgHolder.setColorImgJson(colorJson);
                    }
                    brandText.setText(model.BrandName);
                    brandText.setTag(model.BrandId);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(GoodsActivity.this, msg, null);
            }

            @Override
            public boolean showDialog(String msg) {
                showToast(msg);
                return true;
            }
        });
    }


    /**
     * Loads an existing item with its SKU list and binds it; the returned skus become the live
     * skuModels.
     */
    private void getSkuByIid() {
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx","LoadSkusByIid",list, new RequestCallBack<GoodsModel>() {


            @Override
            public void onSuccess(GoodsModel model) {
                if(model!=null){
                    skuModels = model.skus;
                    bindView(model);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsActivity.this, msg, 3);
            }
        });
    }

    /**
     * Fills the base tab from the loaded item. Its colors and sizes are added as checked boxes,
     * which run addSku; that finds each pair already in skuModels, so the loaded rows are kept
     * rather than duplicated. The defaults are then requested without those names.
     */
    private void bindView(GoodsModel model) {

        mAdapter.setNewData(skuModels);
        erpPic = model.pic;
        edName.setText(model.name);
        edKuan.setText(model.i_id);
        tvCategory.setText(model.c_name);
        tvCategory.setTag(model.c_id);
        auto_id = model.autoid;
        ImageLoaderManager.loadImage(this,model.pic, goodImg);

        if(model.colorList!=null){
            for(int i=0;i<model.colorList.size();i++){
                addItem(colorLayout, model.colorList.get(i), true, false);
            }
        }

        if(model.sizeList!=null){
            for(int i=0;i<model.sizeList.size();i++){
                addItem(sizeLayout, model.sizeList.get(i), true, false);
            }
        }
        getDefaulProperties(model.colorList!=null?model.colorList:new ArrayList<String>(),
                model.sizeList!=null?model.sizeList:new ArrayList<String>());
    }


    //获取提交商品所有参数
    private List getParamList(){
        List list = new ArrayList();
        try{
            if(!StringUtil.isEmpty(imageUrl)) {
                StringUtil.encodeBase64File(imageUrl);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String name = edName.getText().toString();
        if (StringUtil.isEmpty(name)) {
            showToast(getString(R.string.shurushangpinmingcheng));
            return null;
        }
        String cName = tvCategory.getText().toString();
        String cid = (String) tvCategory.getTag();
        if (StringUtil.isEmpty(cid)) {
            showToast(getString(R.string.qingshurushangpinleimu));
            return null;
        }
        String kuan = edKuan.getText().toString();
        JSONObject object = new JSONObject();
        object.put("i_id", kuan);
        object.put("name",name);
        object.put("auto_id", auto_id);
        object.put("qty", "");
        // isnew is true when no id was passed in, meaning this save creates the item.
        object.put("isnew", StringUtil.isEmpty(i_id));
        object.put("properties_value","");
        object.put("pic",erpPic);
        JSONArray array = getSkusJsonArry();
        // null means getSkusJsonArry has already shown a dialog; an empty array means no color and
        // size pair is checked.
        if (array == null) {
            return null;
        } else if(array.isEmpty()){
            showToast(getString(R.string.yansechimajunyaoshuru));
            return null;
        }else{
            object.put("skus", array);
        }
        System.out.println(object.getString("skus"));
        object.put("price", "");
        object.put("c_price", "");
        object.put("c_id",cid);
        object.put("c_name",cName);
        list.add(object.toJSONString());
        list.add("erp");
        return list;
    }
    /**
     * Serializes the live SKUs, then every removed SKU with an empty sku_id. It stops at the first
     * live SKU whose sale price is empty or parses to zero, so "0.00" on the row "A;M" names that
     * row in a dialog and returns null.
     */
    private JSONArray getSkusJsonArry() {
        JSONArray array = new JSONArray();
        for (SkuModel model : skuModels) {
            String sale_price = model.sale_price;
            if (StringUtil.isEmpty(sale_price)||StringUtil.toFloat(sale_price) == 0f) {
                DialogJst.sendConfrimMessage(this, getString(R.string.qingshurushangpinshoujia)+":" + model.color + ";" + model.size, null);
                return null;
            }
            JSONObject object = new JSONObject();
            object.put("name", edName.getText().toString());
            object.put("c_price", model.cost_price);
            object.put("osku_id", model.osku_id);
            object.put("price",model.sale_price);
            object.put("properties_value", model.properties_value);
            object.put("qty", model.qty);
            object.put("sku_id", model.sku_id);
            object.put("autoid", model.autoid);
            array.add(object);
        }

        for (SkuModel model: removedSkuModels){
            JSONObject object = new JSONObject();
            object.put("name", edName.getText().toString());
            object.put("c_price", model.cost_price);
            object.put("osku_id", model.osku_id);
            object.put("price",model.sale_price);
            object.put("properties_value", model.properties_value);
            object.put("qty", model.qty);
            object.put("sku_id", "");
            object.put("autoid", model.autoid);
            array.add(object);
        }
        return array;
    }

    /**
     * Deletes the item by id; on success it reports RESULT_OK to the caller and closes.
     */
    private void doDelete() {
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        JustRequestUtil.post(this, BaseActivity.URL, "DelItem", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String o) {
                showToast(getString(R.string.shanchuchenggong));
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsActivity.this, msg, 3);
            }
        });
    }

    /**
     * Confirmation window for the listing switch, built once and reused; its text is set again on
     * every tap from the switch state.
     */
    DialogWindow upDoucangTipWindow;
    private void showUpDoucangTipWindow() {
        if(upDoucangTipWindow==null){
            upDoucangTipWindow = new DialogWindow(this);
            upDoucangTipWindow.setCommitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upDoucangTipWindow.dismiss();
                    boolean up;
                    // The switch cannot be dragged, so its state is the current listing: off means
                    // this confirmation lists the item, on means it takes the item down.
                    if(!slideSwitch.getState()){
                        up = true;
                    }else{
                        up = false;
                    }
                    // Nothing is sent for an item that has not been saved yet.
                    if(!StringUtil.isEmpty(i_id)){
                        if(up){
                            upToDoucang();
                        }else{
                            downFromDoucang();
                        }
                    }
                }
            }).setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upDoucangTipWindow.dismiss();
                }
            });
        }
        upDoucangTipWindow.setContent(!slideSwitch.getState()?"是否将商品上传至抖仓？":"是否将商品从抖仓下架？");
        upDoucangTipWindow.showPop(addSizeBtn, Gravity.CENTER,0,0);
    }

    /**
     * Sends a JSON object mapping the item id to its current platformStatu. On success the switch
     * flips, and the status becomes under review with any failure text hidden. Nothing is sent
     * when platformStatu is empty.
     */
    private void upToDoucang() {
        if(!StringUtil.isEmpty(platformStatu)){
            JSONObject object = new JSONObject();
            object.put(i_id,platformStatu);
            List<Object> list = new ArrayList<>();
            list.add(object.toJSONString());
            JustRequestUtil.post(this,BaseActivity.URL_DC_ITEM, "ItemsOnSale", list, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    showToast("提交成功,请等待审核");
                    slideSwitch.setState(!slideSwitch.getState());
                    platformStatu = "UnAudit";
                    platformStatuText.setText("审核中");
                    failMsgText.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.sendShowMessage(GoodsActivity.this, msg, null);
                }

                @Override
                public boolean showDialog(String msg) {
                    showToast(msg);
                    return true;
                }
            });
        }

    }
    /**
     * Sends the id inside a one-element JSON array. On success the switch flips and the label
     * shows in-warehouse; platformStatu itself is left unchanged.
     */
    private void downFromDoucang(){
        ArrayList<String> idArray = new ArrayList<>();
        idArray.add(i_id);
        List<Object>list = new ArrayList<>();
        list.add(JSONObject.toJSONString(idArray));
        JustRequestUtil.post(this, BaseActivity.URL_DC_ITEM, "ItemsUnSale", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                showToast("下架成功");
                slideSwitch.setState(!slideSwitch.getState());
                platformStatuText.setText("仓库中");
            }
            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(GoodsActivity.this, msg, null);
            }

            @Override
            public boolean showDialog(String msg) {
                showToast(msg);
                return true;
            }
        });
    }
    /**
     * Reads one frame of the video at url, from a remote source when the map overload is used. It
     * returns null when the source cannot be read, and always releases the retriever.
     */
    public Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        }
        catch (IllegalArgumentException ex) {
            // no thumbnail for this source
        } catch (RuntimeException ex) {
            // no thumbnail for this source
        }
        finally {
            try {
                retriever.release();
            }
            catch (RuntimeException | java.io.IOException ex) {
                // ignored on release
            }
        }
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    //上传图片到七牛
    private void upErpPicToQiniu(){
        // Without a new local main picture, or outside the Chinese build, the item is saved at
        // once with the current erpPic.
        if(StringUtil.isEmpty(imageUrl)||!Versions.isChineseVersion()){
            doCommit(getParamList());
            return ;
        }
        List<Object>list = new ArrayList<>();
        JustRequestUtil.post(this, BaseActivity.URL_DC_DC, "GetQiNiuToken", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The token is also given to skuImgHolder so the per-color pictures can upload
                // later in the chain.
                skuImgHolder.setToken(s);
                token = s;
                // The main picture is stored under a timestamp key. On success erpPic becomes the
                // host prefix plus that key; on failure the save still goes ahead with the old
                // erpPic.
                QnUploadHelper.uploadPic(imageUrl, DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String url) {
                        erpPic = "https://static.cdn.example/" + url;
                        doCommit(getParamList());
                    }

                    @Override
                    public void fail(String key, com.qiniu.android.http.ResponseInfo info) {
                        doCommit(getParamList());
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsActivity.this, msg, 3);
            }
        });
    }

    /**
     * Saves the base item. The reply is the item id, which replaces i_id so the later UpdateItem
     * call targets it, even for a new item; the chain then continues with the video upload.
     */
    private void doCommit(List list){
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx","SaveItemForDoucang",list,new RequestCallBack<String>() {
            @Override
            public void onSuccess(String o) {
                i_id = o;
                setResult(Activity.RESULT_OK);
                //上传视频到七牛
                upLoadVedioToQiniu(vedioPath,"android-"+DateUtil.timeStamp(),token);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsActivity.this, msg, 3);
            }
        });
    }


    //上传视频到七牛
    private  void upLoadVedioToQiniu(final String path, final String key, String t) {
        if(!hasDoucangAuth){
            showToast(getString(R.string.caozuochenggong));
            setResult(Activity.RESULT_OK);
            finish();
        }else if(StringUtil.isEmpty(path)){//上传图片到七牛
            upDatePicToQiniu();

        }else if(StringUtil.isEmpty(token)){
            // With no token yet, one is fetched and the method runs again with the same path and
            // key.
            JustRequestUtil.post(this, BaseActivity.URL_DC_DC, "GetQiNiuToken", new RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    token = s;
                    upLoadVedioToQiniu(path, key, token);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(GoodsActivity.this, msg, 3);
                }
            });
        }else{
            progressLayout.setVisibility(View.VISIBLE);
            progressTipText.setText("正在上传视频，请等待");
            isUpLoadingVedio = true;
            UploadManager uploadManager = QnUploadHelper.uploadManager();

            uploadManager.put(path, key, t,
                    new UpCompletionHandler() {

                        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                            Log.d("", "response = " + response);
                            // A failed upload hides the progress and shows the error, and the
                            // chain stops here, so the detail pictures and UpdateItem are not
                            // sent.
                            if(!info.isOK()){
                                isUpLoadingVedio = false;
                                progressLayout.setVisibility(View.GONE);
                                DialogJst.showError(GoodsActivity.this, info.error, 3);
                                return;
                            }
                            // Only the key is kept; uploadDCDeteil adds the host prefix.
                            vedioUrl = key;
                            progressLayout.setVisibility(View.GONE);
                            upDatePicToQiniu();
                        }
                    }, getUploadOptions());
        }
    }

    /**
     * Upload options whose progress handler writes the percentage to two decimals, so 0.4567 shows
     * "45.67". The picture message is written after the video one, so it is the one left on screen
     * when both flags are set.
     */
    private UploadOptions getUploadOptions(){
        UploadOptions uploadOptions = new UploadOptions(null, "", true,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        DecimalFormat df=new DecimalFormat("0.00");
                        String str = df.format(percent*100);
                        if(isUpLoadingVedio){
                            progressTipText.setText("正在上传视频，请等待(" + str + "%)");
                        }
                        if(isUpLoadingPic){
                            // The number shown is the count of entries in urlArray plus one, and
                            // that count includes pictures loaded from the server.
                            progressTipText.setText("正在上传第" + (urlArray.size()+1) + "张图片(" + str + "% )");
                        }

                    }
                },
                new UpCancellationSignal() {
                    public boolean isCancelled() {
                        // Uploads are never cancelled through this signal.
                        return false;
                    }
                });
        return uploadOptions;
    }


    //上传商品详情图片到七牛
    private void upDatePicToQiniu(){
        if(picPathArray.isEmpty()){
              skuImgHolder.upLoadSkuImgToNiNiu(new SkuImgHolder.OnUpLoadPicsToNiNiuOverListener() {
                  @Override
                  public void onLoadOver(JSONObject colorImgJson) {
                      uploadDCDeteil(colorImgJson);
                  }
              });
            // The loading indicator and progress are hidden as soon as the per-color upload
            // starts, without waiting for it to finish.
            DialogJst.stopLoading();
            progressLayout.setVisibility(View.GONE);

        }else{
            isUpLoadingPic = true;
            if(StringUtil.isEmpty(token)){
                JustRequestUtil.post(this, BaseActivity.URL_DC_DC, "GetQiNiuToken", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        token = s;
                        upDatePicToQiniu();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(GoodsActivity.this, msg, 3);
                    }
                });
            }else{
                progressLayout.setVisibility(View.VISIBLE);
                progressTipText.setText("正在上传图片，请等待");
                // The path is taken off the queue before uploading; a failed upload puts it back
                // at the front.
                String path = picPathArray.remove(0);

                // Retry limit: each time the same path comes straight back the counter rises, and
                // at four it is dropped (it is already off the queue) and the next path starts. A
                // path that keeps failing is therefore tried four times.
                if(path.equals(curLoadingPath)){
                    loadingCount++;
                    if(loadingCount==4){
                        loadingCount = 0;
                        curLoadingPath="";
                        upDatePicToQiniu();
                        return;
                    }
                }
                curLoadingPath = path;
                final File file = new File(curLoadingPath);
                // The key is the path's hash code as text, so the same path always uploads under
                // the same key.
                final String name = ""+ curLoadingPath.hashCode();
                QnUploadHelper.uploadPic(file.getPath(), name, token, new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String url) {
                        Log.i("image_uri", "\\" + url);
                        // A key that is already present is not added again, so a re-upload cannot
                        // list one picture twice.
                        if(!urlArray.contains(url))
                            urlArray.add(url);
                        upDatePicToQiniu();
                    }

                    @Override
                    public void fail(String key, com.qiniu.android.http.ResponseInfo info) {
                        Log.i("key", key + info.error);
                        picPathArray.add(0,curLoadingPath);
                        upDatePicToQiniu();
                    }
                },getUploadOptions());
            }
        }
    }
    /**
     * Path of the picture that was uploading most recently; the retry check compares against it.
     */
    private String curLoadingPath;
    /**
     * Counts how many times the same path has come back in a row; it is reset when a path is
     * dropped.
     */
    int loadingCount = 0;
    /**
     * Sends the platform details: the item id, detail pictures, video, brand, remark and per-color
     * pictures.
     */
    private void uploadDCDeteil(JSONObject colorImgJson) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("i_id", i_id);
        ArrayList<String> arrays = new ArrayList<>();
        for (int i=0;i<urlArray.size();i++){
            String url = urlArray.get(i);
            // Keys are turned into full URLs: a leading slash is removed and the host prefix
            // added, so "/a.jpg" becomes the prefix followed by "a.jpg". Entries already starting
            // with "http" are kept as they are.
            if(!url.startsWith("http")){
                url = "https://static.cdn.example/"+(url.startsWith("/")?url.substring(1):url);
            }
            arrays.add(url);
        }
        jsonObject.put("detailimages", arrays);
        // A video key gets the host prefix the same way; an empty value is sent unchanged.
        if(!StringUtil.isEmpty(vedioUrl)&&!vedioUrl.startsWith("http")){
            vedioUrl = "https://static.cdn.example/"+vedioUrl;
        }
        jsonObject.put("videourl", vedioUrl);
        jsonObject.put("BrandName",brandText.getText().toString());
        jsonObject.put("BrandId",(String)brandText.getTag());
        jsonObject.put("remark",remarkEdit.getText().toString());
        jsonObject.put("colorimages",colorImgJson);
        List<Object>list = new ArrayList<>();
        list.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, BaseActivity.URL_DC_ITEM, "UpdateItem", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // isFinish makes the success toast, the result and finish happen only once, even
                // if this callback runs again.
                if(!isFinish){
                    isFinish = true;
                    showToast(getString(R.string.caozuochenggong));
                    setResult(Activity.RESULT_OK);
                    finish();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(GoodsActivity.this, msg, null);
            }
            @Override
            public boolean showDialog(String msg) {
                DialogJst.sendShowMessage(GoodsActivity.this, msg, null);
                return true;
            }
        });

    }

    /**
     * Set by the first UpdateItem success; it keeps later successes from finishing the screen
     * again.
     */
    boolean isFinish = false;
    /**
     * Popup telling the user the platform shop is not enabled. It is built once and then only
     * shown again.
     */
    EasyPopup noAuthWindow;
    private void showNeedDoucangAuthWindow(){
        if(noAuthWindow==null){
            noAuthWindow = EasyPopup.create()
                    .setContentView(this, R.layout.popu_dialog)
                    .setBackgroundDimEnable(true)
                    .setFocusAndOutsideEnable(false)
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .apply();

            noAuthWindow.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button opens the shop settings screen and leaves the popup open.
                    Intent intent = new Intent(GoodsActivity.this, ShopSetActivity.class);
                    startMActivity(intent);
                }
            });
            noAuthWindow.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking the base button makes the tab listener show the base layout again.
                    swichGroup.check(R.id.btn_base);
                    noAuthWindow.dismiss();
                }
            });

            noAuthWindow.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swichGroup.check(R.id.btn_base);
                    noAuthWindow.dismiss();
                }
            });
            TextView tvContent = (TextView) noAuthWindow.findViewById(R.id.tv_content);

            // The message text comes from str; the spans then restyle given parts of it at size
            // 13, two parts in a lighter gray and the settings path in a darker gray.
            tvContent.setText(str);
            Spannable span = StringUtil.setSignedTxtSpan(null, tvContent, 13, Color.parseColor("#999999"), 0, "可在");
            StringUtil.setSignedTxtSpan(span, tvContent, 13, Color.parseColor("#999999"), 0,"中申请开通抖仓店铺");
            StringUtil.setSignedTxtSpan(span, tvContent, 13, Color.parseColor("#666666"), 0,"我的>店铺设置");

        }
        noAuthWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Text of the no-permission popup, styled in parts by showNeedDoucangAuthWindow.
     */
    String str="您还未开通抖仓店铺哟！\n可在 我的>店铺设置 中申请开通抖仓店铺";
    /**
     * hasDoucangAuth is true only when the reply equals "true", ignoring case.
     */
    private void checkDcStatus() {
        List<Object>list = new ArrayList<>();
        JustRequestUtil.post(this,BaseActivity.URL_DC_DC, "CheckDouCangStatus", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // Until this reply arrives, hasDoucangAuth keeps its initial true; a failed
                // request leaves it at true.
                hasDoucangAuth = s.equalsIgnoreCase("true");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(GoodsActivity.this, msg, null);
            }

            @Override
            public boolean showDialog(String msg) {
                // Returning true here means no message is shown for this check.
                return true;
            }
        });
    }
}
