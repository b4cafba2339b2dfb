/*
 * Popup for choosing the specs (SKUs) of one product, with a quantity and price per SKU, and a
 * header row that applies one quantity or price to all rows. Picks from several products build up
 * in allSelectedSkuModels. bindData restores earlier picks for the shown product. Commit replaces
 * that product's entries with its selected rows that have a non-zero quantity, and any other
 * button clears everything. Rows report edits through onDataSelected, which recomputes the count
 * and total. The header controls exist only after bindData, and clear removes the header so the
 * next bindData adds a fresh one.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.doucang;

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
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.SkuItemAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.view.NumericalInputView;

import java.util.ArrayList;
import java.util.List;

public class GoodsSkusWindow extends MPopWindow implements View.OnClickListener, SkuItemAdapter.OnSkuDataSelectedListener {
    /**
     * Holds picks from every product, newest first because commit inserts at index 0; the entries
     * are the adapter's row objects themselves.
     */
    private ArrayList<SkuModel> allSelectedSkuModels = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SkuItemAdapter mAdapter;
    private TextView goodsNameText, specText;
    private ImageView goodsImg;//商品图

    private TextView amountText, countText;

    private EditText allPriceEdit; //全部 售价
    private CheckBox allBox;
    private NumericalInputView numInputView; //全部 数量
    /**
     * i_id of the product now shown; removeIId uses it to drop this product's earlier picks before
     * commit adds them again.
     */
    private String curIId = "";

    public GoodsSkusWindow(View contentView, Activity ctt) {
        super(contentView, ctt);
        // The popup takes keyboard input and resizes, so the keyboard for the price and quantity
        // fields does not cover it.
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    public ArrayList<SkuModel> getAllSelectedSkuModels() {
        return allSelectedSkuModels;
    }

    private void initView() {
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
        amountText.setText(ctt.getString(R.string.currency) + " 0");
        countText.setText("0");
    }

    /**
     * Builds and adds a new header on each call; headers would stack unless clear() removes the
     * old one between binds.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(ctt).inflate(R.layout.layout_sku_header, null);
        mAdapter.addHeaderView(headerView);
        allBox = (CheckBox) headerView.findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 20);
        numInputView = (NumericalInputView) headerView.findViewById(R.id.numinput_all);
        allPriceEdit = (EditText) headerView.findViewById(R.id.edit_price_all);
        numInputView.setOnInputValueChangedListener(new NumericalInputView.OnInputValueChangedListener() {
            @Override
            public void onInputValueChanged(NumericalInputView numericalInputView) {
                // With the all box checked, the header quantity is copied to every row. Otherwise
                // the box is checked instead, and its listener then applies quantity and price to
                // all rows.
                if (allBox.isChecked()) {
                    int qty = numericalInputView.getInputNumericalValue();
                    List<SkuModel> models = mAdapter.getData();
                    if (models == null || models.isEmpty()) {
                        return;
                    }
                    for (SkuModel skuModel : models) {
                        skuModel.checked_qty = qty + "";
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    allBox.setChecked(true);
                }
            }
        });

        allPriceEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String s = editable.toString();
                // Keeps the field from being empty or having a leading zero: "" becomes "0", "05"
                // becomes "5", and "0.5" stays as it is.
                if (s.length() == 0) {
                    editable.insert(0, "0");
                } else if (s.length() > 1 && s.substring(0, 1).equals("0") && !s.substring(1, 2).equals(".")) {
                    editable.delete(0, 1);
                }

                if (allBox.isChecked()) {
                    String s1 = allPriceEdit.getText().toString();
                    float price = StringUtil.toFloat(s1);
                    // A zero price is not copied, so rows keep their own prices while the field
                    // reads 0.
                    if (price == 0)
                        return;
                    List<SkuModel> models = mAdapter.getData();
                    if (models == null || models.isEmpty())
                        return;
                    for (SkuModel model : models) {
                        model.sale_price = s1;
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box selects every row and sets its quantity, and its price too if
                // non-zero. Unchecking deselects every row and sets its quantity to "0" but keeps
                // its price.
                int qty = numInputView.getInputNumericalValue();
                String s = allPriceEdit.getText().toString();
                List<SkuModel> models = mAdapter.getData();
                if (models == null || models.isEmpty()) {
                    return;
                }
                for (SkuModel skuModel : models) {
                    skuModel.isSelected = b;
                    if (b) {
                        skuModel.checked_qty = qty + "";
                        float price = StringUtil.toFloat(s);
                        if (price != 0) {
                            skuModel.sale_price = s;
                        }
                    } else {
                        skuModel.checked_qty = "0";
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 绑定商品及其规格数据，并同步已选规格的状态
     */
    public void bindData(GoodsModel productModel, ArrayList<SkuModel> models, boolean isRefund) {
        initHeaderView();
        // In refund mode the header quantity is limited to the range from -999999999 up to 0.
        if (isRefund) {
            numInputView.setMaxNumericalValue(0);
            numInputView.setMinNumericalValue(-999999999);
        } else {
            numInputView.setMinimumHeight(0);
        }
        // Restores earlier picks for these SKUs before the rows are shown.
        ArrayList<SkuModel> newSkus = getSameSkus(models);
        mAdapter.setReturn(isRefund);
        mAdapter.setNewData(newSkus);

        // With a null product the header texts and curIId keep their previous values.
        if (productModel != null){
            curIId = productModel.i_id;
            ImageLoaderManager.loadImage(ctt, productModel.pic, goodsImg);
            goodsNameText.setText(productModel.name);
            specText.setText(productModel.i_id);
        }
    }

    /**
     * Empties the rows, drops the picks of every product and not only the shown one, resets the
     * header controls and removes the header view.
     */
    public void clear() {
        mAdapter.setNewData(null);
        allSelectedSkuModels.clear();
        allPriceEdit.setText("0");
        numInputView.setValue("0");
        allBox.setChecked(false);
        allBox.setTag(null);
        mAdapter.removeAllHeaderView();
    }

    //遍历弹窗内的skus，跟已选择的skusmodel对比，一致的话，将选择的数量，选择的状态统一过来
    private ArrayList<SkuModel> getSameSkus(ArrayList<SkuModel> models) {
        // Changes the given models in place and returns the same list. Example: a saved pick for
        // sku "A" with qty 3 and price 10 makes the incoming "A" selected with qty 3 and price 10;
        // unmatched SKUs keep their own values.
        for (SkuModel model : models) {
            SkuModel skuModel = getSameSkuIdModel(model.sku_id, allSelectedSkuModels);
            if (skuModel != null) {
                model.checked_qty = skuModel.checked_qty;
                model.isSelected = true;
                model.sale_price = skuModel.sale_price;
            }

        }

        return models;
    }

    /**
     * Linear search that returns the first entry with an equal sku_id, or null if none matches.
     */
    private SkuModel getSameSkuIdModel(String skuid, ArrayList<SkuModel> allData) {
        for (SkuModel skuModel : allData) {
            if (skuModel.sku_id.equals(skuid)) {
                return skuModel;
            }
        }
        return null;
    }


    @Override
    public void onClick(View view) {
        // Commit saves before closing; cancel and the close icon both clear all state; every
        // button dismisses the popup.
        if (view.getId() == R.id.btn_commit) {
            addSkusToAllSelectedModels();
        } else {
            clear();
        }
        dismiss();
    }

    @Override
    public void onDataSelected() {
        calculateCountAndAmount();
    }

    //将选择的商品添加到总的skumodels里
    private void addSkusToAllSelectedModels() {
        // Removing first means committing the same product again replaces its picks instead of
        // adding duplicates.
        removeIId();
        List<SkuModel> models = mAdapter.getData();
        for (SkuModel skuModel : models) {
            //数量不等于0的时候添加
            if (skuModel.isSelected) {
                // Selected rows with quantity 0 are left out.
                if (StringUtil.toInt(skuModel.checked_qty) != 0)
                    allSelectedSkuModels.add(0,skuModel);
            }
        }

    }

    /**
     * 先把当前弹出来的商品所选的规格剔除
     */
    private void removeIId(){
        // Matches are collected first and removed afterwards, because removing from the list
        // inside a for-each over it would throw ConcurrentModificationException.
        ArrayList<SkuModel> arr = new ArrayList<>();
        for (SkuModel skuModel : allSelectedSkuModels) {
            if (skuModel.i_id.equals(curIId)){
                arr.add(skuModel);
            }
        }

        for (SkuModel skuModel : arr) {
            if (allSelectedSkuModels.contains(skuModel)){
                allSelectedSkuModels.remove(skuModel);
            }
        }
    }

    //计算已选择的数量，及总金额
    private void calculateCountAndAmount() {
        List<SkuModel> models = mAdapter.getData();
        int qty = 0;
        String amount = "0";
        // Example: rows with qty 2 at price 10.5 and qty 1 at price 3 give a count of 3 and an
        // amount of 24, which CurrencyUtil multiplies and adds as strings.
        for (SkuModel skuModel : models) {
            //数量不等于0的时候累加
            if (skuModel.isSelected && StringUtil.toInt(skuModel.checked_qty) != 0) {
                qty += StringUtil.toInt(skuModel.checked_qty);
                String checkedAmount = CurrencyUtil.multiplyBigDecimal(skuModel.checked_qty, skuModel.sale_price);//数量乘以售价
                amount = CurrencyUtil.addBigDecimal(amount, checkedAmount);
            }
        }
        countText.setText("" + qty);
        amountText.setText(CurrencyUtil.getCurrencyFormat(amount));
    }

}
