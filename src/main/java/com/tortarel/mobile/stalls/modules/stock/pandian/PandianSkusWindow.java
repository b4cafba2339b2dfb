/*
 * Pop-up for counting one product's SKUs: rows come from PandianSkuItemAdapter and can be filtered
 * by color with radio buttons. A running total is kept in countText. allSelectedSkuModels outlives
 * each product and holds the committed SKUs. bindData restores earlier selections from it before
 * showing a product. Commit then replaces that product's entries with the rows ticked now.
 */
package com.tortarel.mobile.stalls.modules.stock.pandian;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.SkusWindow;

import java.util.ArrayList;

/**
 * 盘点专用选择窗口
 */
public class PandianSkusWindow extends SkusWindow implements View.OnClickListener, PandianSkuItemAdapter.OnSkuDataSelectedListener {

    private TextView goodsNameText, countText;
    private TextView specText;
    private ImageView goodsImg;
    private PandianSkuItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<SkuModel> allSkus;
    /**
     * Committed SKUs across every product shown so far; getAllSelectedSkuModels returns this same
     * list, not a copy.
     */
    private ArrayList<SkuModel> allSelectedSkuModels = new ArrayList<>();
    private RadioGroup radioGroup;
    /**
     * i_id of the product now shown, used by removeIId to find its earlier entries.
     */
    private String curIId = "";

    public PandianSkusWindow(View parent, Activity ctt) {
        super(parent, ctt);
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    @Override
    public ArrayList<SkuModel> getAllSelectedSkuModels() {
        return allSelectedSkuModels;
    }

    @Override
    protected void initView() {
        findViewById(R.id.layout_pandian).setVisibility(View.VISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctt);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PandianSkuItemAdapter(ctt);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnSkuDataSelectedListener(this);

        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        specText = (TextView) findViewById(R.id.tv_spec);
        goodsImg = (ImageView) findViewById(R.id.iv_goods);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        countText = (TextView) findViewById(R.id.tv_count);
        countText.setText("0");

        radioGroup = (RadioGroup) findViewById(R.id.group);
    }

    @Override
    public void showStock() {
        if (mAdapter != null) {
            mAdapter.setShowStock(true);
        }
    }

    @Override
    public void bindData(ProductModel selectedProductModel, ArrayList<SkuModel> skus, boolean isReturn) {
        // Earlier selections are copied onto the incoming list before it is shown, and allSkus
        // keeps the full list even while a color filter shows only part of it.
        allSkus = getSameSkus(skus);
        mAdapter.setReturn(isReturn);
        mAdapter.setNewData(allSkus);

        if (selectedProductModel != null) {
            // Without a product model, curIId keeps its previous value.
            curIId = selectedProductModel.i_id;
            ImageLoaderManager.loadImage(ctt, selectedProductModel.pic, goodsImg);
            goodsNameText.setText(selectedProductModel.name);
            specText.setText(selectedProductModel.i_id);
        }
    }

    @Override
    public void bindData(ProductModel selectedProductModel, ArrayList<SkuModel> skus, boolean isReturn, ArrayList<String> colorList) {
        bindData(selectedProductModel, skus, isReturn);
        // 筛选颜色
        radioGroup.removeAllViews();
        // With exactly one color no buttons are added and the group stays empty; otherwise an
        // "all" entry is inserted at index 0 of the caller's list and becomes the first button.
        if (colorList.size() != 1) {
            colorList.add(0, "全部");

            for (int i = 0; i < colorList.size(); i++) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(ctt).inflate(R.layout.radiobutton_2, null);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(12, 15, 12, 0);
                radioButton.setLayoutParams(params);
                radioButton.setText(colorList.get(i));
                radioButton.setTag(colorList.get(i));
                radioGroup.addView(radioButton);
            }

            // The first button is checked before the new listener is attached.
            radioGroup.check(radioGroup.getChildAt(0).getId());
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    String checkedColor = (String) radioGroup.findViewById(checkedId).getTag();
                    mAdapter.setNewData(getSameColorSkus(checkedColor));
                }
            });
        }
    }

    /**
     * Filters allSkus by color, ignoring case; when nothing matches, as with the "all" entry
     * unless a SKU has that color, the whole list is shown.
     */
    private ArrayList<SkuModel> getSameColorSkus(String color) {
        ArrayList<SkuModel> list = new ArrayList<>();

        for (SkuModel skuModel : allSkus) {
            if (skuModel.color.equalsIgnoreCase(color)) {
                list.add(skuModel);
            }
        }
        if (list.isEmpty()) {
            list = allSkus;
        }
        return list;
    }


    @Override
    public void clear() {
        mAdapter.setNewData(null);
    }

    /**
     * For each incoming SKU found in allSelectedSkuModels by sku_id, takes that entry's counted
     * quantity and sale price and marks it selected; SKUs not found are left as they came.
     */
    private ArrayList<SkuModel> getSameSkus(ArrayList<SkuModel> skus) {
        for (SkuModel skuModel : skus) {
            SkuModel m = getSameSkuIdModel(skuModel.sku_id, allSelectedSkuModels);
            if (m != null) {
                skuModel.checked_qty = m.checked_qty;
                skuModel.isSelected = true;
                skuModel.sale_price = m.sale_price;
            }
        }
        return skus;
    }

    private SkuModel getSameSkuIdModel(String sku_id, ArrayList<SkuModel> skus) {
        for (SkuModel m : skus) {
            if (m.sku_id.equals(sku_id)) {
                return m;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Every button dismisses the window, but only commit saves the ticked rows.
        if (v.getId() == R.id.btn_commit) {
            addSkusToAllSelectedModels();
        }
        dismiss();
    }

    @Override
    public void onDataSelected() {
        calculateCountAndAmount();
    }


    /**
     * Replaces this product's entries: old ones are removed, then each ticked SKU in allSkus is
     * put at the front, so ticked rows A then B end up as B, A, followed by other products.
     */
    private void addSkusToAllSelectedModels() {
        removeIId();
        for (SkuModel checkSku : allSkus) {//添加到allselected
            if (checkSku.isSelected) {
                allSelectedSkuModels.add(0, checkSku);
            }
        }
    }

    private void removeIId() {
        ArrayList<SkuModel> willRemove = new ArrayList<>();
        for (SkuModel selectedModel : allSelectedSkuModels) {//删掉已存在的sku
            if (selectedModel.i_id.equals(curIId)) {
                willRemove.add(selectedModel);
            }
        }
        for (SkuModel sku : willRemove) {
            // Each entry in willRemove came from allSelectedSkuModels, so remove normally finds
            // it.
            if (allSelectedSkuModels.contains(sku)) {
                allSelectedSkuModels.remove(sku);
            }
        }

    }

    /**
     * Adds up the counted quantities of the ticked SKUs in allSkus, including ones hidden by the
     * color filter; e.g. ticked rows with "3" and "2" show 5.
     */
    private void calculateCountAndAmount() {
        int count = 0;

        for (SkuModel checkSku : allSkus) {
            if (checkSku.isSelected) {
                count += StringUtil.toInt(checkSku.checked_qty);
            }
        }

        countText.setText("" + count);
    }
}
