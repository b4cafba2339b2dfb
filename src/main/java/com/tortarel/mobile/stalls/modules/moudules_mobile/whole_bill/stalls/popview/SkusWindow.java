/*
 * Shows a popup for one product's SKUs, where the user sets a quantity, and optionally a price,
 * per SKU and then commits them to a selection list that persists across products. bindData adds a
 * header with a select-all box, a bulk quantity input and a bulk price field, then loads the
 * product's SKUs with any quantities and prices committed earlier restored. The optional colour
 * buttons only filter what the adapter shows, while allSkus keeps the full list for totals and
 * commit. The adapter calls onDataSelected to refresh the count and amount, and commit replaces
 * this product's earlier entries before dismissing. clear resets the header and removes it, and is
 * meant to run between bindData calls so that only one header exists.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.SkuItemAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.view.NumericalInputView;

import java.util.ArrayList;
import java.util.List;

/*
 * 商品 SKU 数量弹窗
 * */
public class SkusWindow extends MPopWindow implements View.OnClickListener, SkuItemAdapter.OnSkuDataSelectedListener {

    private TextView goodsNameText;
    private TextView specText;
    private ImageView goodsImg;
    private TextView amountText;
    private TextView countText;
    private RadioGroup radioGroup;

    private SkuItemAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private EditText allPriceEdit;
    private NumericalInputView numInputView;
    private CheckBox allBox;
    /**
     * The full SKU list of the current product after getSameSkus has merged earlier choices into
     * it. The adapter may hold only a colour-filtered subset of it.
     */
    private ArrayList<SkuModel> allSkus;

    /**
     * Committed SKUs of every product bound so far. clear() does not empty it, so choices survive
     * rebinding to another product.
     */
    private ArrayList<SkuModel> allSelectedSkuModels = new ArrayList<>();

    public ArrayList<SkuModel> getAllSelectedSkuModels() {
        return allSelectedSkuModels;
    }

    public SkusWindow(View view, Activity ctt) {
        super(view, ctt);
        // Needing the input method and resizing on the soft keyboard keeps the quantity and price
        // fields visible while typing.
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctt));

        mAdapter = new SkuItemAdapter(ctt);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnSkuDataSelectedListener(this);

        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        specText = (TextView) findViewById(R.id.tv_spec);
        goodsImg = (ImageView) findViewById(R.id.iv_goods);

        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        amountText = (TextView) findViewById(R.id.tv_amount);
        countText = (TextView) findViewById(R.id.tv_count);

        // The footer starts at zero until the adapter first reports a change through
        // onDataSelected.
        amountText.setText(ctt.getString(R.string.currency) + " " + 0);
        countText.setText(0 + "");

        radioGroup = (RadioGroup) findViewById(R.id.group);
    }

    public void showStock() {
        if (mAdapter != null) {
            mAdapter.setShowStock(true);
        }
    }

    public void showPfkdStock() {
        if (mAdapter != null) {
            mAdapter.setShowPfkdStock(true);
        }
    }

    /**
     * Once set, totals are priced with cost_price instead of sale_price.
     */
    boolean isRuku = false;

    public void setIsRuku() {
        if (mAdapter != null) {
            isRuku = true;
            mAdapter.setRuku(true);
        }
    }

    private void initHeaderView() {
        // Each call adds another header, so clear(), which removes all headers, has to run before
        // the next bindData.
        View headerView = LayoutInflater.from(ctt).inflate(R.layout.layout_sku_header, null);
        mAdapter.addHeaderView(headerView);

        allBox = (CheckBox) headerView.findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 20);
        numInputView = (NumericalInputView) headerView.findViewById(R.id.numinput_all);
        allPriceEdit = (EditText) headerView.findViewById(R.id.edit_price_all);

        numInputView.setOnInputValueChangedListener(new NumericalInputView.OnInputValueChangedListener() {
            @Override
            public void onInputValueChanged(NumericalInputView numView) {
                // Bulk changes reach only the rows the adapter currently holds, which is the
                // filtered colour when a filter is active. The totals are not recalculated here.
                if (allBox.isChecked()) {
                    int qty = numView.getInputNumericalValue();

                    List<SkuModel> data = mAdapter.getData();
                    if (data != null && !data.isEmpty()) {
                        for (SkuModel model : data) {
                            model.checked_qty = qty + "";
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Typing a quantity while the box is unchecked checks it. The check listener
                    // then selects every row and copies the quantity and price to all of them.
                    allBox.setChecked(true);
                }
            }
        });

        //批量改变价格
        allPriceEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {
            @Override
            public void afterTextChanged(Editable edt) {
                super.afterTextChanged(edt);
                String temp = edt.toString();
                // The field is never left empty, and a leading zero is dropped unless a dot
                // follows it. For example "05" becomes "5", while "0.5" stays. The edits
                // themselves fire this watcher again.
                if (temp.length() == 0) {
                    edt.insert(0, "0");
                } else if (temp.length() > 1 && temp.substring(0, 1).equals("0") && !temp.substring(1, 2).equals(".")) {
                    edt.delete(0, 1);
                }

                if (allBox.isChecked()) {
                    String price = allPriceEdit.getText().toString();
                    // A zero price, including the "0" inserted for an empty field, is not copied,
                    // so row prices are not overwritten with zero.
                    if (StringUtil.toFloat(price) != 0) {

                        List<SkuModel> data = mAdapter.getData();
                        if (data != null && !data.isEmpty()) {
                            for (SkuModel model : data) {
                                model.sale_price = price;
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        //选中按钮
        allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int qty = numInputView.getInputNumericalValue();
                String price = allPriceEdit.getText().toString();

                List<SkuModel> data = mAdapter.getData();
                if (data != null && !data.isEmpty()) {
                    for (SkuModel model : data) {
                        model.isSelected = isChecked;

                        if (isChecked) {
                            model.checked_qty = qty + "";
                            if (StringUtil.toFloat(price) != 0) {
                                model.sale_price = price;
                            }
                        } else {
                            model.checked_qty = 0 + "";
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /*
     * 绑定单条商品数据
     * */
    public void bindData(ProductModel selectedProductModel, ArrayList<SkuModel> skus, boolean isReturn) {
        initHeaderView();

        // For returns the bulk quantity is limited to zero or below, so quantities are entered as
        // negative numbers.
        if (isReturn) {
            numInputView.setMaxNumericalValue(0);
            numInputView.setMinNumericalValue(-999999999);
        } else {
            numInputView.setMinimumHeight(0);
        }

        allSkus = getSameSkus(skus);

        mAdapter.setReturn(isReturn);
        mAdapter.setNewData(allSkus);

        if (selectedProductModel != null) {
            // curIId is only updated when a product is given. Otherwise the previous product's id
            // stays and decides which entries commit replaces.
            curIId = selectedProductModel.i_id;

            ((BaseActivity) ctt).gotoShowImgActUrl(selectedProductModel.pic, goodsImg);
            goodsNameText.setText(selectedProductModel.name);
            specText.setText(selectedProductModel.i_id);
        }
    }

    private String curIId = "";

    /*
     * 绑定商品数据，并按颜色生成筛选按钮
     *
     * */
    public void bindData(ProductModel selectedProductModel, ArrayList<SkuModel> skus,
                         boolean isReturn, ArrayList<String> colorList) {
        bindData(selectedProductModel, skus, isReturn);
        radioGroup.removeAllViews();

        // A single colour gets no buttons. Otherwise a leading "all" label is inserted into the
        // caller's list, so colours [red, blue] give three buttons: all, red, blue.
        if (colorList.size() != 1) {
            colorList.add(0, ctt.getString(R.string.quanbu));
            for (int i = 0; i < colorList.size(); i++) {
                RadioButton btn = (RadioButton) LayoutInflater.from(ctt).inflate(R.layout.radiobutton_2, null);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(12, 15, 12, 0);
                btn.setLayoutParams(layoutParams);
                btn.setText(colorList.get(i));
                btn.setTag(colorList.get(i));
                radioGroup.addView(btn);
            }
            // The first button is checked before the listener is attached, so this initial check
            // does not trigger a filter.
            radioGroup.check(radioGroup.getChildAt(0).getId());
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The tag carries the colour text. The "all" label normally matches no SKU
                    // colour, so getSameColorSkus falls back to the full list.
                    String colorStr = (String) radioGroup.findViewById(checkedId).getTag();
                    mAdapter.setNewData(getSameColorSkus(colorStr));
                }
            });
        }
    }

    private ArrayList<SkuModel> getSameColorSkus(String color) {
        ArrayList<SkuModel> sameColorSkus = new ArrayList<>();
        for (SkuModel skuModel : allSkus) {
            if (skuModel.color.equalsIgnoreCase(color)) {
                sameColorSkus.add(skuModel);
            }
        }
        // When no SKU matches, the full list itself, not a copy, is returned and shown.
        if (sameColorSkus.isEmpty()) {
            sameColorSkus = allSkus;
        }
        return sameColorSkus;
    }

    public void clear() {
        // The adapter data is emptied first, so the uncheck below finds no rows to reset.
        mAdapter.setNewData(null);
        allPriceEdit.setText("0");
        numInputView.setValue("0");
        allBox.setChecked(false);
        allBox.setTag(null);
        mAdapter.removeAllHeaderView();
    }

    private ArrayList<SkuModel> getSameSkus(ArrayList<SkuModel> skus) {
        // The models are changed in place and the same list is returned. Any SKU whose sku_id is
        // already committed gets back that entry's quantity and price and is marked selected.
        for (SkuModel skuModel : skus) {
            SkuModel model = getSameSkuIdModel(skuModel.sku_id, allSelectedSkuModels);
            if (model != null) {
                skuModel.checked_qty = model.checked_qty;
                skuModel.isSelected = true;
                skuModel.sale_price = model.sale_price;
            }
        }
        return skus;
    }

    private SkuModel getSameSkuIdModel(String skuId, ArrayList<SkuModel> models) {
        // Linear search that returns the first model with an equal sku_id, or null when there is
        // none.
        for (SkuModel model : models) {
            if (model.sku_id.equals(skuId)) {
                return model;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Cancel and close only dismiss. Commit stores the choices first.
        if (v.getId() == R.id.btn_commit) {
            addSkusToAllSelectedModels();
        }
        this.dismiss();
    }

    @Override
    public void onDataSelected() {
        calculateCountAndAmount();
    }

    private void addSkusToAllSelectedModels() {
        // Removing this product's earlier entries first makes a repeated commit replace them
        // instead of adding duplicates.
        removeIId();

        // It walks allSkus rather than the adapter data, so selections hidden by a colour filter
        // are still committed.
        List<SkuModel> data = allSkus;
        for (SkuModel model : data) {
            // Rows with quantity zero are skipped. Negative return quantities count as non-zero
            // and are kept. Each kept row goes to index 0, so the newest entries come first.
            if (model.isSelected && StringUtil.toInt(model.checked_qty) != 0) {
                allSelectedSkuModels.add(0, model);
            }
        }
    }

    /**
     * 从已选列表中移除当前商品（curIId）的所有 sku
     */
    private void removeIId() {
        // Matches are collected first and removed in a second loop, because removing inside the
        // for-each over the same list would throw ConcurrentModificationException.
        ArrayList<SkuModel> cacheModel = new ArrayList<>();
        for (SkuModel skuModel : allSelectedSkuModels) {
            if (skuModel.i_id.equals(curIId)) {
                cacheModel.add(skuModel);
            }
        }
        for (SkuModel skuModel : cacheModel) {
            if (allSelectedSkuModels.contains(skuModel)) {
                allSelectedSkuModels.remove(skuModel);
            }
        }
    }


    /**
     * Sums the quantities and quantity × price over every selected row of allSkus, including
     * filtered-out rows, with BigDecimal string arithmetic. For example, rows of 2 at "10" and 3
     * at "5" give a count of 5 and an amount of 35.
     */
    private void calculateCountAndAmount() {
        int count = 0;
        String amount = "0";

        List<SkuModel> data = allSkus;
        for (SkuModel model : data) {
            if (model.isSelected && StringUtil.toInt(model.checked_qty) != 0) {
                count += StringUtil.toInt(model.checked_qty);
                amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(model.checked_qty, isRuku ? model.cost_price : model.sale_price));
            }
        }

        countText.setText(count + "");
        amountText.setText(CurrencyUtil.getCurrencyFormat(amount));
    }

}
