/*
 * Lets the user create a new goods item or edit an existing one, including its photo, category,
 * prices and color/size variants, and saves it to the server. In onCreate, an empty "id" extra
 * means add mode, which only loads default color and size rows. Otherwise it calls LoadSkusByIid,
 * binds the result, and then loads the defaults while skipping values already shown. Each color or
 * size row is a ViewGroup whose first child is a selectable toggle and whose second is an
 * EditText. On save, every selected color is paired with every selected size, merged with the
 * loaded skus, and posted through SaveItem. The category and the photo reach the screen through
 * activity results and takeSuccess; they are kept as the category TextView's text and tag and as
 * imageUrl.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.FlowLinearLayout;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.style.view.MImageView;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.utils.TakePhotoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds on TakePhotoBaseActivity, which supplies getTakePhoto, showChoosePicWindow, showToast and
 * the takePhotoHelper field assigned in onCreate.
 */
public class AddGoodsActivity extends TakePhotoBaseActivity implements View.OnClickListener {
    /**
     * 分类选择
     */
    public static final int REQUEST_CODE_CATEGORY = 111;
    /**
     * Each child is a row inflated by addItem: child 0 is the toggle whose selected state decides
     * whether the row is used, and child 1 is the EditText holding the value; getSkusJsonArry
     * relies on this order.
     */
    private FlowLinearLayout layoutColor;
    private FlowLinearLayout layoutSize;
    /**
     * 商品信息
     */
    private EditText edName, edKuan, edStock, edCostPrice, edSalePrice;
    private MImageView ivGoods;
    private TextView tvCategory;
    private Button btnSave;
    private MButton btnColorAdd, btnSizeAdd;

    /**
     * i_id is the "id" intent extra, and an empty value means add mode. imageUrl stays null until
     * a photo is taken. auto_id is only filled from loaded goods, so it is sent as null when
     * adding.
     */
    private String i_id, imageUrl, auto_id;
    /**
     * Holds the server's existing SKUs in edit mode and stays null in add mode; getSkusJsonArry
     * uses it to keep SKU ids and stored prices.
     */
    public ArrayList<SkuModel> skus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);
        initView();
        takePhotoHelper = new TakePhotoHelper(getTakePhoto());
        i_id = getIntent().getStringExtra("id");
        if (StringUtil.isEmpty(i_id)) {
            setTitle("新增商品");
            // Empty lists mean no default values are filtered out; in edit mode this request is
            // made from bindView instead, after the loaded rows exist.
            getDefaulProperties(new ArrayList<>(), new ArrayList<>());
        } else {
            setTitle("编辑商品");
            getSkuByIid();
        }
    }

    /**
     * Appends one value row to layout. The toggle's clicks go to onClick. isSelected sets whether
     * the row counts toward SKUs, and isFocuse puts the cursor in the new field.
     */
    private void addItem(FlowLinearLayout layout, String name, boolean isSelected, boolean isFocuse) {
        // Inflated with a null parent, so the row is not attached until layout.addView below.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.item_goodsedit_spec, null);
        viewGroup.getChildAt(0).setSelected(isSelected);
        viewGroup.getChildAt(0).setOnClickListener(this);
        EditText tv = (EditText) viewGroup.getChildAt(1);
        tv.setText(name);
        // Only rows added empty by the add buttons ask for focus, so the user can type the new
        // value right away.
        if (isFocuse) {
            tv.requestFocus();
            tv.setFocusable(true);
        }
        layout.addView(viewGroup);
    }

    private void initView() {
        ivGoods = (MImageView) findViewById(R.id.iv_goods);
        ivGoods.setOnClickListener(this);
        edName = (EditText) findViewById(R.id.ed_name);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        tvCategory.setOnClickListener(this);
        edSalePrice = (EditText) findViewById(R.id.ed_sale_price);
        edCostPrice = (EditText) findViewById(R.id.ed_cost_price);
        edKuan = (EditText) findViewById(R.id.ed_kuan);
        edStock = (EditText) findViewById(R.id.ed_stock);
        btnColorAdd = (MButton) findViewById(R.id.btn_color_add);
        btnColorAdd.setOnClickListener(this);
        layoutColor = (FlowLinearLayout) findViewById(R.id.layout_color);
        btnSizeAdd = (MButton) findViewById(R.id.btn_size_add);
        btnSizeAdd.setOnClickListener(this);
        layoutSize = (FlowLinearLayout) findViewById(R.id.layout_size);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
    }

    /**
     * Fills the form from loaded goods. The item-level sale price is used first; if it is null,
     * the first SKU's sale price is used instead. The category is taken from the first SKU. Loaded
     * colors and sizes are added as selected rows before the defaults are requested, and those
     * lists are passed so duplicates are skipped.
     */
    private void bindView(GoodsModel goods) {
        ivGoods.requestFocus();
        edName.setText(goods.name);
        if (goods.sale_price != null) {
            edSalePrice.setText(goods.sale_price);
        } else if (goods.skus != null && !goods.skus.isEmpty()) {
            edSalePrice.setText(goods.skus.get(0).sale_price);
        }
        edKuan.setText(goods.i_id);
        edStock.setText(goods.qty);
        if (goods.skus != null && !goods.skus.isEmpty()) {
            tvCategory.setText(goods.skus.get(0).category);
            // The tag carries the category id that getParamList requires; the text is only the
            // display name.
            tvCategory.setTag(goods.skus.get(0).c_id);
        }
        auto_id = goods.autoid;
        // Shows the stored picture only; imageUrl is unchanged, so an edit with no new photo sends
        // an empty pic.
        ImageLoaderManager.loadImage(this, goods.pic, ivGoods);
        if (goods.colorList != null) {
            for (int i = 0; i < goods.colorList.size(); i++) {
                addItem(layoutColor, goods.colorList.get(i), true, false);
            }
        }
        if (goods.sizeList != null) {
            for (int i = 0; i < goods.sizeList.size(); i++) {
                addItem(layoutSize, goods.sizeList.get(i), true, false);
            }
        }
        getDefaulProperties(goods.colorList, goods.sizeList);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_goods:
                //选择商品图片
                showChoosePicWindow(findViewById(R.id.content));
                break;
            case R.id.tv_category:
                intent = new Intent(this, CategorySelectActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CATEGORY);
                break;
            case R.id.btn_color_add:
                addItem(layoutColor, "", true, true);
                break;
            case R.id.btn_size_add:
                addItem(layoutSize, "", true, true);
                break;
            // Flips a row toggle. Only selected rows with non-empty text enter the SKU list.
            case R.id.iv_statu:
                boolean isSelect = v.isSelected();
                v.setSelected(!isSelect);
                break;
            case R.id.btn_save:
                // getParamList returns null after showing a toast when validation fails, so
                // nothing is posted in that case.
                List list = getParamList();
                if (list != null) {
                    doCommit(list);
                }
                break;
        }
    }


    /**
     * Builds the SKU list as the cross product of selected, non-empty colors and sizes; each entry
     * has properties_value "color;size". For example, Red selected, Blue unselected, and S and M
     * selected give "Red;S" and "Red;M". Each entry starts from the form's name, stock and prices.
     * It is then overwritten by an existing SKU with the same color and size. Existing SKUs left
     * out of the pairs are appended afterward.
     */
    private JSONArray getSkusJsonArry() {
        int cCount = layoutColor.getChildCount();
        int sCount = layoutSize.getChildCount();
        JSONArray result = new JSONArray();
        for (int i = 0; i < cCount; i++) {
            ImageView ivColorStatu = (ImageView) ((ViewGroup) layoutColor.getChildAt(i)).getChildAt(0);
            EditText edColorName = (EditText) ((ViewGroup) layoutColor.getChildAt(i)).getChildAt(1);
            String color = edColorName.getText().toString();
            if (ivColorStatu.isSelected() && !StringUtil.isEmpty(color)) {
                for (int j = 0; j < sCount; j++) {
                    ImageView ivSizeStatu = (ImageView) ((ViewGroup) layoutSize.getChildAt(j)).getChildAt(0);
                    EditText edSizeName = (EditText) ((ViewGroup) layoutSize.getChildAt(j)).getChildAt(1);
                    String size = edSizeName.getText().toString();
                    if (ivSizeStatu.isSelected() && !StringUtil.isEmpty(size)) {
                        GoodsModel model = new GoodsModel();
                        model.properties_value = (color + ";" + size);
                        model.name = edName.getText().toString();
                        model.qty = edStock.getText().toString();
                        model.price = edSalePrice.getText().toString();
                        model.c_price = edCostPrice.getText().toString();
                        model.osku_id = "";
                        model.sku_id = "";
                        if (skus != null) {
                            for (int k = 0; k < skus.size(); k++) {
                                SkuModel sku = skus.get(k);
                                // A match needs both the SKU's color and size to be non-empty and
                                // equal. The loop does not break, so if several SKUs match, the
                                // last one's values win.
                                if (!StringUtil.isEmpty(sku.color) && !StringUtil.isEmpty(sku.size) && !StringUtil.isEmpty(color) && !StringUtil.isEmpty(size))
                                    if (sku.color.equals(color) && sku.size.equals(size)) {
                                        model.name = sku.name;
                                        model.sku_id = sku.sku_id;
                                        model.qty = sku.qty;
                                        model.pic = sku.pic;
                                        model.price = sku.sale_price;
                                        model.c_price = sku.cost_price;
                                        model.osku_id = sku.osku_id;
                                    }
                            }
                        }
                        result.add(model);

                    }
                }
            }
        }

        // Existing SKUs whose id is not already in the result are still sent, with sku_id cleared.
        // For example, a loaded "Blue;M" whose Blue row was deselected is appended with its own
        // properties_value, stock and prices.
        if (skus != null)
            for (SkuModel sku : skus) {
                if (!containSku(result, sku.sku_id)) {
                    GoodsModel model = new GoodsModel();
                    model.name = sku.name;
                    model.properties_value = sku.properties_value;
                    model.sku_id = "";
                    model.qty = sku.qty;
                    model.pic = sku.pic;
                    model.price = sku.sale_price;
                    model.c_price = sku.cost_price;
                    model.osku_id = sku.osku_id;
                    result.add(model);
                }
            }
        return result;
    }

    /**
     * Linear scan by sku_id. It calls equals on each entry's id, and those ids start as "" and
     * only change to a matched SKU's id.
     */
    private boolean containSku(JSONArray list, String sku_id) {
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            GoodsModel vo = (GoodsModel) list.get(i);
            if (vo.sku_id.equals(sku_id)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Validates in this order: name, category id, then sale price, stopping at the first failure
     * with a toast. On success it returns two positional request arguments: the item JSON string
     * and "erp".
     */
    private List getParamList() {
        List<String> list = new ArrayList<>();
        String base64Img = "";
        // Encoding errors are only printed, so the save goes ahead with an empty pic instead of
        // failing.
        try {
            if (!StringUtil.isEmpty(imageUrl))
                //处理商品图片
                base64Img = StringUtil.encodeBase64File(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String name = edName.getText().toString();
        if (StringUtil.isEmpty(name)) {
            showToast("请添加商品名称");
            return null;
        }


        String category = tvCategory.getText().toString();
        // Checks the tag rather than the text, because only bindView or a category result sets the
        // id.
        String c_id = (String) tvCategory.getTag();
        if (StringUtil.isEmpty(c_id)) {
            showToast("请添加商品类目");
            return null;
        }

        String price = edSalePrice.getText().toString();
        if (StringUtil.isEmpty(price)) {
            showToast("请添加商品售价");
            return null;
        }

        String iid = edKuan.getText().toString();
        String qty = edStock.getText().toString();

        JSONObject json = new JSONObject();
        json.put("i_id", iid);
        json.put("name", name);
        json.put("auto_id", auto_id);
        json.put("qty", qty);
        json.put("properties_value", "");
        // Tells the server whether this is a new item, based on whether an id came in the intent.
        json.put("is_add", StringUtil.isEmpty(i_id));
        json.put("pic", base64Img);
        JSONArray array = getSkusJsonArry();
        // getSkusJsonArry never returns null. It is empty when no selected pair has text and there
        // are no loaded SKUs.
        if (array == null || array.isEmpty()) {
            showToast("请添加商品颜色尺寸");
            return null;
        }
        json.put("skus", array);
        System.out.println(json.getString("skus"));
        json.put("price", price);
        json.put("c_price", edCostPrice.getText().toString());
        json.put("c_id", c_id);
        json.put("c_name", category);
        list.add(json.toJSONString());
        getPackageName();
        list.add("erp");
        return list;
    }

    /**
     * Saves the item. Only a response equal to "true" (any letter case) shows the success toast,
     * returns RESULT_OK and closes the screen. Any other successful response leaves the screen
     * open without a message.
     */
    private void doCommit(List list) {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SaveItem", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (t.equalsIgnoreCase("true")) {
                    if (StringUtil.isEmpty(i_id))
                        showToast("添加成功");
                    else
                        showToast("修改成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(AddGoodsActivity.this, msg, 3);
            }
        });
    }

    /**
     * Loads the item by i_id. skus is assigned before bindView because saving later reads it. A
     * null result leaves the form empty, and then no default rows are requested.
     */
    private void getSkuByIid() {
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "LoadSkusByIid", list, new RequestCallBack<GoodsModel>() {
            @Override
            public void onSuccess(GoodsModel t) {
                if (t != null) {
                    skus = t.skus;
                    bindView(t);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(AddGoodsActivity.this, msg, 3);
            }
        });
    }

    /**
     * Asks the server for default color and size values, sending empty color and size fields and a
     * false flag. Each default not already shown is added as an unselected row. An empty list from
     * the server is replaced by a single placeholder value, "均色" for color or "均码" for size.
     */
    private void getDefaulProperties(final ArrayList<String> color, final ArrayList<String> size) {
        List<Object> list = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("color", "");
        json.put("size", "");
        list.add(json.toJSONString());
        list.add(false);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DefaulProperties", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                JSONObject obj = (JSONObject) o;
                if (obj != null) {
                    if (obj.containsKey("color")) {
                        JSONArray jColorArr = obj.getJSONArray("color");
                        if (jColorArr != null) {
                            if (jColorArr.isEmpty()) {
                                jColorArr.add("均色");
                            }
                            if (color != null) {
                                for (int i = 0; i < color.size(); i++) {
                                    // Removes by value so loaded rows are not duplicated. For
                                    // example, defaults [Red, Blue] with bound [Red] add only
                                    // Blue, unselected.
                                    if (jColorArr.contains(color.get(i))) {
                                        jColorArr.remove(color.get(i));
                                    }
                                }
                            }
                            for (int i = 0; i < jColorArr.size(); i++) {
                                addItem(layoutColor, jColorArr.getString(i), false, false);
                            }
                        }
                    }
                    if (obj.containsKey("size")) {
                        JSONArray jSizeArr = obj.getJSONArray("size");
                        if (jSizeArr != null) {
                            if (jSizeArr.isEmpty()) {
                                jSizeArr.add("均码");
                            }
                            if (size != null) {
                                // Same filtering as for colors, applied to the loaded sizes.
                                for (int i = 0; i < size.size(); i++) {
                                    if (jSizeArr.contains(size.get(i))) {
                                        jSizeArr.remove(size.get(i));
                                    }
                                }
                            }
                            for (int i = 0; i < jSizeArr.size(); i++) {
                                addItem(layoutSize, jSizeArr.getString(i), false, false);
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(AddGoodsActivity.this, msg, 3);
            }
        });
    }

    /**
     * Keeps the compressed path of the last image in the result and previews it; the file is
     * Base64-encoded only when saving.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        imageUrl = images.get(images.size() - 1).getCompressPath();
        Glide.with(this).load(new File(imageUrl)).into(ivGoods);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CategorySelectActivity reports a choice with result code 100 rather than RESULT_OK, and
        // any other code is ignored. The name goes to the text and the cid to the tag that
        // getParamList checks.
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == 100) {
            CategoryModel category = (CategoryModel) data.getSerializableExtra("model");
            tvCategory.setText(category.name);
            tvCategory.setTag(category.cid);
        }
    }

}
