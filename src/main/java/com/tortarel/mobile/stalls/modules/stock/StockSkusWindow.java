/*
 * Shows one product's SKUs in a popup so the user can set a quantity and a sale price for each,
 * and keeps the chosen rows across several products in allSelectedSkuModels. bindData builds a
 * fresh header, restores earlier choices for rows whose sku_id was already chosen, and fills in
 * the product details. The header's "all" checkbox, quantity input and price field copy their
 * values onto every row. Row changes reported by the adapter recompute the count and amount
 * totals. Commit replaces the current product's stored rows with the checked rows that have a
 * nonzero quantity, while cancel or close resets the window and keeps the stored list; bindData
 * must run before clear, because clear uses views that only the header creates.
 */
package com.tortarel.mobile.stalls.modules.stock;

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
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.view.NumericalInputView;

import java.util.ArrayList;
import java.util.List;

public class StockSkusWindow extends MPopWindow implements View.OnClickListener, SkuItemAdapter.OnSkuDataSelectedListener {

    private RecyclerView mRecyclerView;
    private SkuItemAdapter mAdapter;
    private TextView amountText,countText,goodsNameText,specText;
    private ImageView goodsImg;
    private CheckBox allBox;
    private NumericalInputView numInputView;
    private EditText allPriceEdit;
    /**
     * Choices gathered across every product opened in this window, newest first; cancel keeps it,
     * and commit replaces only the current product's entries.
     */
    private ArrayList<SkuModel> allSelectedSkuModels = new ArrayList<>();
    /**
     * i_id of the product now shown, which removeIId matches against; it stays at its last value
     * when bindData gets a null product.
     */
    private String curIId = "";

    public StockSkusWindow(View view, Activity ctt) {
        super(view, ctt);
        // The popup must accept keyboard input for the price and quantity fields, and resize mode
        // lets the window shrink above the keyboard.
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    public ArrayList<SkuModel> getAllSelectedSkuModels() {
        return allSelectedSkuModels;
    }

    /**
     * Runs once from the constructor; allBox, numInputView and allPriceEdit belong to the header
     * and stay null until initHeaderView.
     */
    private void initView(){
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

        amountText.setText(ctt.getString(R.string.currency)+" 0");
        countText.setText("0");
    }

    /**
     * A new header is inflated on every bind, and the old one is removed first so headers don't
     * stack; the listeners below capture the new views.
     */
    private void initHeaderView(){
        View headerView = LayoutInflater.from(ctt).inflate(R.layout.layout_sku_header,null);
        mAdapter.removeAllHeaderView();
        mAdapter.addHeaderView(headerView);
        allBox = (CheckBox) headerView.findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 20);
        numInputView = (NumericalInputView) headerView.findViewById(R.id.numinput_all);
        allPriceEdit = (EditText) headerView.findViewById(R.id.edit_price_all);
        numInputView.setOnInputValueChangedListener(new NumericalInputView.OnInputValueChangedListener() {
            @Override
            public void onInputValueChanged(NumericalInputView numView) {
                // If "all" is unchecked, checking it hands the work to the checkbox listener,
                // which applies both quantity and price; if it is already checked, only the
                // quantity is copied.
                if(allBox.isChecked()){
                    int qty = numView.getInputNumericalValue();
                    List<SkuModel> data = mAdapter.getData();
                    if(data==null||data.isEmpty())return;
                    for(SkuModel model:data){
                        model.checked_qty = qty+"";
                    }
                    mAdapter.notifyDataSetChanged();
                }else{
                    allBox.setChecked(true);
                }
            }
        });
        allPriceEdit.addTextChangedListener(new FloatTextWatcher(8,4) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String str = s.toString();
                // An empty field becomes "0", and a leading zero not followed by a point is
                // dropped ("05" becomes "5", "0.5" stays); each edit of s fires this method again,
                // and the second pass changes nothing.
                if (str.length() == 0) {
                    s.insert(0, "0");
                } else if (str.length() > 1 && str.substring(0, 1).equals("0") && !str.substring(1, 2).equals(".")) {
                    s.delete(0, 1);
                }
                if(allBox.isChecked()){
                    String price = allPriceEdit.getText().toString();
                    // A zero price is never pushed, so clearing the field doesn't wipe the prices
                    // of the rows.
                    if(StringUtil.toFloat(price)==0){
                        return;
                    }
                    List<SkuModel> data = mAdapter.getData();
                    if(data==null||data.isEmpty())return;
                    for(SkuModel model:data){
                        model.sale_price = price;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sets every row to the bulk quantity, plus the bulk price if it is
                // nonzero; unchecking sets every quantity to "0" and leaves the prices alone.
                int qty = numInputView.getInputNumericalValue();
                String price = allPriceEdit.getText().toString();
                List<SkuModel> data = mAdapter.getData();
                if(data==null||data.isEmpty())return;
                for(SkuModel model:data){
                    model.isSelected = isChecked;
                    if(isChecked){
                        model.checked_qty = qty+"";
                        if(StringUtil.toFloat(price)!=0){
                            model.sale_price = price;
                        }
                    }else{
                        model.checked_qty = "0";
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void bindData(ProductModel selectedProductModel,ArrayList<SkuModel> skus,boolean isReturn){
        initHeaderView();
        if(isReturn){
            // In return mode the bulk quantity is capped at 0 and may go down to -999999999, so
            // returned amounts are entered as negatives.
            numInputView.setMaxNumericalValue(0);
            numInputView.setMinNumericalValue(-999999999);
        }else{
            numInputView.setMinimumHeight(0);
        }
        // Changes the passed models in place, so reopening a product shows the quantities and
        // prices committed for it before.
        skus = getSameSkus(skus);
        mAdapter.setReturn(isReturn);
        mAdapter.setNewData(skus);
        if(selectedProductModel!=null){
            curIId = selectedProductModel.i_id;
            ImageLoaderManager.loadImage(ctt,selectedProductModel.pic,goodsImg);
            goodsNameText.setText(selectedProductModel.name);
            specText.setText(selectedProductModel.i_id);
        }
    }

    /**
     * The data is emptied before allBox is unchecked, so the checkbox listener finds no rows and
     * returns early.
     */
    public void clear(){
        mAdapter.setNewData(null);
        allSelectedSkuModels.clear();
        allPriceEdit.setText("0");
        numInputView.setValue("0");
        allBox.setChecked(false);
        allBox.setTag(null);
        mAdapter.removeAllHeaderView();
    }

    private ArrayList<SkuModel> getSameSkus(ArrayList<SkuModel> skus){
        for(SkuModel model:skus){
            SkuModel sameSkuIdModel = getSameSkuIdModel(model.sku_id,allSelectedSkuModels);
            if(sameSkuIdModel!=null){
                model.checked_qty = sameSkuIdModel.checked_qty;
                model.isSelected = true;
                model.sale_price = sameSkuIdModel.sale_price;
            }
        }
        return skus;
    }

    /**
     * Linear search that returns the first model with an equal sku_id, or null if none matches.
     */
    private SkuModel getSameSkuIdModel(String skuId,ArrayList<SkuModel> models){
        for(SkuModel model:models){
            if(model.sku_id.equals(skuId)){
                return model;
            }
        }
        return  null;
    }

    @Override
    public void onClick(View v) {
        // Commit stores the current rows; cancel and close both call clear, which also empties the
        // stored list, so it is copied first and restored afterwards.
        if(v.getId()==R.id.btn_commit){
            addSkusToAllSelectedModels();
        }else{
            ArrayList<SkuModel> kept = new ArrayList<>(allSelectedSkuModels);
            clear();
            allSelectedSkuModels.addAll(kept);
        }
        dismiss();
    }

    @Override
    public void onDataSelected() {
        calculateCountAndAmount();
    }

    /**
     * Each qualifying row is inserted at index 0, so the rows end up ahead of older entries, in
     * reverse adapter order.
     */
    private void addSkusToAllSelectedModels(){
        removeIId();
        List<SkuModel> data = mAdapter.getData();
        for(SkuModel model:data){
            if(model.isSelected&&StringUtil.toInt(model.checked_qty)!=0) allSelectedSkuModels.add(0,model);
        }
    }

    /**
     * Matches are collected first and removed in a second loop, because removing from a list while
     * iterating over it with for-each throws ConcurrentModificationException.
     */
    private void removeIId(){
        ArrayList<SkuModel> cacheModel = new ArrayList<>();
        for(SkuModel model:allSelectedSkuModels){
            if(model.i_id.equals(curIId)){
                cacheModel.add(model);
            }
        }
        for(SkuModel model:cacheModel){
            if(allSelectedSkuModels.contains(model)){
                allSelectedSkuModels.remove(model);
            }
        }
    }

    /**
     * Rebuilt from scratch on each callback: it sums the quantities of the checked nonzero rows
     * and adds up quantity times price with BigDecimal string helpers; for rows 2 at 1.5 and 3 at
     * 2, count is 5 and amount is 9.
     */
    private void calculateCountAndAmount(){
        int qty = 0;
        String amount = "0";
        List<SkuModel> data = mAdapter.getData();
        for(SkuModel model:data){
            if(model.isSelected&&StringUtil.toInt(model.checked_qty)!=0){
                qty+=StringUtil.toInt(model.checked_qty);
                String p = model.sale_price;
                if(StringUtil.isEmpty(p)){
                    p = model.sale_price;
                }
                amount = CurrencyUtil.addBigDecimal(amount,CurrencyUtil.multiplyBigDecimal(model.checked_qty,p));
            }
        }
        countText.setText(qty+"");
        amountText.setText(CurrencyUtil.getCurrencyFormat(amount));
    }

}
