/*
 * Shows the shopping cart of SKUs selected in PfkdDataCacheManager and turns them into a pay
 * request. initData splits rows that hold both a sale and a return quantity, then groups rows by
 * i_id and by color, with a generated header row per color that carries totals, and hands them to
 * ShoppingCartAdapter. Tapping a color header loads that item's SKUs from the server into
 * PfkdSkuWindow, and any change there reloads the cart. Submit copies the priced adapter rows into
 * a StallPayParamsRequestModel and starts PayActivity with request code 13, whose OK result is
 * passed back to the caller with code 112.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.ShoppingCartAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PaySkuParamsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.StallPayParamsRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.PfkdSkuWindow;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity {

    private RecyclerView mRecycleView;
    private PfkdMenuWindow moreMenuWindow;
    private PfkdDataCacheManager dataCacheManager;
    private TextView totalAmountText;
    private TextView submitBtn;
    private View menuBtn;
    private ShoppingCartAdapter mAdapter;
    /**
     * Holds the list returned by getAllSelectedSkuModels; initData splits rows in this list in
     * place before sorting it for the adapter.
     */
    private ArrayList<PfkdSkuModel> skuModels;
    PfkdSkuWindow pfkdSkuWindow;

    /**
     * Expects the clicked view's tag to be a PfkdSkuModel, normally a color header row, and uses
     * its i_id and color to fetch and preselect SKUs.
     */
    View.OnClickListener onColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PfkdSkuModel model = (PfkdSkuModel) v.getTag();
            getSkuByIid(model.i_id,model.color);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        // init must run first because initData uses the dataCacheManager and mAdapter that init
        // creates.
        init();
        initData();
    }

    private void init() {
        initTitleLayout("购物车");

        dataCacheManager = PfkdDataCacheManager.getInstance(this);

        menuBtn = findViewById(R.id.layout_menu);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenuWindow();
            }
        });
        totalAmountText = (TextView) findViewById(R.id.tv_amount);
        submitBtn = (TextView) findViewById(R.id.btn_commit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check reads the cache manager, not the adapter, so a cart emptied
                // through the menu still goes to pay() if the cache has selections.
                if (dataCacheManager.getAllSelectedSkuModels().isEmpty()) {
                    showToast(getString(R.string.meiyourenheshangpinxinxi));
                } else {
                    pay();
                }
            }
        });

        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ShoppingCartAdapter(this);



        // The adapter keeps both text views so it can update the amount and the submit label
        // itself.
        mAdapter.setTotalQtyAndAmountText(totalAmountText,submitBtn);
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setOnColorClickListener(onColorClickListener);
        mAdapter.setEmptyView(R.layout.layout_empty);
    }
    private void initData() {

        skuModels = dataCacheManager.getAllSelectedSkuModels();

        spliteReturnAndSale(skuModels);

        mAdapter.setNewData(sortSku(skuModels));
        mAdapter.updateColorCheckQtyAndAmount("");

    }

    /**
     * 分离出退货和销售
     *
     * @param skuModels
     */
    private void spliteReturnAndSale(ArrayList<PfkdSkuModel> skuModels) {
        // Example: a row with returnQty 2 and saleQty 3 is removed and replaced by a return clone
        // (2, 0) and a sale clone (0, 3). Originals are gathered in removeModels because removing
        // inside the for-each would throw ConcurrentModificationException.
        ArrayList<PfkdSkuModel> cloneModels = new ArrayList<>();
        ArrayList<PfkdSkuModel> removeModels = new ArrayList<>();
        for (PfkdSkuModel model : skuModels) {
            if (model.returnQty != 0 && model.saleQty != 0) {
                removeModels.add(model);
                PfkdSkuModel cloneSaleModel = (PfkdSkuModel) model.clone();
                PfkdSkuModel cloneReturnModel = (PfkdSkuModel) model.clone();
                cloneSaleModel.returnQty = 0;
                cloneReturnModel.saleQty = 0;
                cloneModels.add(cloneReturnModel);
                cloneModels.add(cloneSaleModel);
            }
        }
        skuModels.removeAll(removeModels);
        skuModels.addAll(cloneModels);
    }

    private ArrayList<PfkdSkuModel> sortSku(ArrayList<PfkdSkuModel> skuModels) {
        ArrayList<PfkdSkuModel> iIdArrayModels = new ArrayList<>();

        ArrayList<String> iIdArray = new ArrayList<>();
        for (PfkdSkuModel model : skuModels) {
            // Only a negative returnQty marks a row as a return; the flag is recomputed on every
            // reload.
            model.isReturn = model.returnQty <0;
            // Keeps distinct i_ids in first-seen order; rows with a null i_id match no group and
            // are left out of the result.
            if (!iIdArray.contains(model.i_id) && model.i_id != null) {
                iIdArray.add(model.i_id);
            }
        }

        for (String i_id : iIdArray) {
            ArrayList<PfkdSkuModel> iIdSortModels = new ArrayList<>();
            for (PfkdSkuModel model : skuModels) {
                if (model.i_id != null && model.i_id.equals(i_id)) {
                    iIdSortModels.add(model);
                }
            }

            iIdArrayModels.addAll(sortColorSku(iIdSortModels));

        }

        return iIdArrayModels;
    }

    /**
     * For each distinct non-empty color in first-seen order, inserts a new header model followed
     * by that color's rows; rows with an empty color are dropped. Example: red rows A (saleQty 3,
     * salePrice "10") and B (returnQty 2, returnPrice "8") give qty 3 then 3-2=1, and totalPrice
     * 3*10 + 2*8 = 46, stored as "1" and "46.0".
     */
    private ArrayList<PfkdSkuModel> sortColorSku(ArrayList<PfkdSkuModel> skus) {

        ArrayList<String> colorList = new ArrayList<>();
        for (PfkdSkuModel model : skus) {
            if (!StringUtil.isEmpty(model.color) && !colorList.contains(model.color)) {
                colorList.add(model.color);
            }
        }

        ArrayList<PfkdSkuModel> sortModels = new ArrayList<>();
        for (String color : colorList) {
            PfkdSkuModel colorModel = new PfkdSkuModel();
            colorModel.color = color;
            int qty = 0;
            float totalPrice = 0;
            sortModels.add(colorModel);
            for (PfkdSkuModel model : skus) {
                if (model.color != null && model.color.equals(color)) {
                    // Name, picture and i_id are overwritten by each matching row, so the header
                    // shows the last matching row's values.
                    colorModel.name = model.name;
                    colorModel.pic = model.pic;
                    colorModel.i_id = model.i_id;
                    sortModels.add(model);
                    // Missing sale and return prices fall back to sale_price on the row itself, so
                    // pay() later reads the filled values.
                    if (StringUtil.isEmpty(model.salePrice)) {
                        model.salePrice = model.sale_price;
                    }
                    if (StringUtil.isEmpty(model.returnPrice)) {
                        model.returnPrice = model.sale_price;
                    }
                    colorModel.returnQty += model.returnQty;
                    colorModel.saleQty += model.saleQty;
                    qty = qty - model.returnQty + model.saleQty;
                    totalPrice = totalPrice + (model.returnQty * StringUtil.toFloat(model.returnPrice)) + (model.saleQty * StringUtil.toFloat(model.salePrice));
                }
                // Flags are cleared on every row of the group on each color pass, so only the
                // flags set after the loops remain.
                model.isFirst = false;
                model.isEnd = false;
            }
            colorModel.price = totalPrice + "";
            colorModel.qty = qty + "";
        }
        // The first entry is always a header row; since this runs once per i_id, each item group
        // gets its own first and end row.
        if (sortModels.size() > 0) {
            sortModels.get(0).isFirst = true;
            sortModels.get(sortModels.size() - 1).isEnd = true;
        }
        return sortModels;
    }


    private void showMoreMenuWindow() {
        // Created once, so the clear listener is registered only once.
        if (moreMenuWindow == null) {
            moreMenuWindow = new PfkdMenuWindow(this);
            moreMenuWindow.setOnNotifyClearDataListener(new PfkdMenuWindow.OnNotifyClearDataListener() {
                @Override
                public void notifyClearData() {
                    // Clearing empties the adapter, blanks upKey on the cached data model, reports
                    // result code 110 and resets the amount and the submit label to zero.
                    mAdapter.setNewData(null);
                    if (dataCacheManager != null && dataCacheManager.getDataModel() != null) {
                        dataCacheManager.getDataModel().upKey = "";
                    }
                    setResult(110);
                    totalAmountText.setText(CurrencyUtil.getCurrencyFormat("0"));
                    submitBtn.setText("结算(0)");
                }
            });
        }
        moreMenuWindow.showAsDropDown(menuBtn, 0, -30);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 106 for request 106 reloads the cart from the cache and reports code 111 to the
        // caller.
        if (requestCode == 106 && resultCode ==106){
            initData();
            setResult(111);
        }
        // Code 13 is the request from pay(); on success the result data is forwarded with code 112
        // and the cart closes.
        if (requestCode == 13 && resultCode == RESULT_OK){
            setResult(112,data);
            finish();
        }
    }
    private void getSkuByIid(String i_id,final String color) {

        // Posted parameters are ordered i_id then the DRP value; the URL sends the WMS value as
        // both owner_co_id and wms_co_id.
        final List<Object> list = new ArrayList<>();
        list.add(i_id);
        list.add(dataCacheManager.getDrpModel().value);
        String urlParam = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id="
                + dataCacheManager.getWmsModel().value + "&wms_co_id=" + dataCacheManager.getWmsModel().value;

        JustRequestUtil.post(this, urlParam,"LoadSkuFavorite", list, new RequestCallBack<ArrayList<PfkdSkuModel>>() {
            @Override
            public void onSuccess(ArrayList<PfkdSkuModel> skus) {
                showSkusWindow(skus,color);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ShoppingCartActivity.this,msg,3);
            }
        });
    }

    private void showSkusWindow(ArrayList<PfkdSkuModel> skus,String color) {
        // Window and listener are built once; a reported change reloads the cart from the cache so
        // the new SKUs appear.
        if (pfkdSkuWindow ==null){
            pfkdSkuWindow = new PfkdSkuWindow(this);
            pfkdSkuWindow.setOnHasDataChangedListener(new PfkdSkuWindow.OnHasDataChangedListener() {
                @Override
                public void onHasDataChanged(boolean hasChanged) {
                    if (hasChanged){
                        initData();
                        showToast("添加成功");
                    }
                }
            });
            pfkdSkuWindow.setNoPayBtn();
        }

        // Shown first, then given the color, set to add-to-cart mode and bound, on every call with
        // freshly loaded skus.
        pfkdSkuWindow.showAtLocation(decorView, Gravity.BOTTOM,0,0);
        pfkdSkuWindow.setSelectedColor(color);
        pfkdSkuWindow.setAddSkuToCart(true);
        pfkdSkuWindow.bindData(null,skus);
    }
    private void pay() {
        WmsModel wmsModel = dataCacheManager.getWmsModel();
        DrpModel drpModel = dataCacheManager.getDrpModel();
        Intent intent = new Intent(this, PayActivity.class);
        StallPayParamsRequestModel paramsRequestModel = new StallPayParamsRequestModel();
        paramsRequestModel.drp_id = drpModel.value;
        paramsRequestModel.drp_name = drpModel.text;
        paramsRequestModel.wms_co_id = wmsModel.value;
        paramsRequestModel.skuModels = new ArrayList<>();
        paramsRequestModel.type = 1;
        PfkdSkuModel skuModel;
        List<PfkdSkuModel> data = mAdapter.getData();

        // Header rows from sortColorSku never get a sku_id assigned in this activity, so the
        // sku_id check leaves them out and only real SKU rows are sent.
        for (int i = 0, size = data.size(); i < size; i++) {
            skuModel = data.get(i);
            // 没有 sku_id 或数量为 0 的行不加入结算列表
            if (StringUtil.isEmpty(skuModel.sku_id) || (skuModel.saleQty == 0 && skuModel.returnQty == 0)) continue;
            PaySkuParamsModel skuParamsModel = new PaySkuParamsModel();
            skuParamsModel.sku_id = skuModel.sku_id;
            skuParamsModel.old_price = skuModel.sale_price;
            // After spliteReturnAndSale a row has at most one non-zero quantity, so only one
            // branch sets checked_qty and sale_price; old_price is always sale_price.
            if (skuModel.saleQty !=0){
                skuParamsModel.checked_qty = skuModel.saleQty;
                skuParamsModel.sale_price = skuModel.salePrice;//销售价
            }
            if (skuModel.returnQty !=0){
                skuParamsModel.checked_qty = skuModel.returnQty;
                skuParamsModel.sale_price = skuModel.returnPrice;//退货价

            }
            skuParamsModel.i_id = skuModel.i_id;
            skuParamsModel.text = skuModel.name;
            skuParamsModel.sku_type = skuModel.sku_type;
            paramsRequestModel.skuModels.add(skuParamsModel);
        }
        // Request code 13 matches the handler in onActivityResult.
        intent.putExtra("paramsModel", paramsRequestModel);
        startMActivityForResult(intent,13);
    }
}
