/*
 * Shows one product and its SKUs, and lets the user filter the SKUs by colour, bulk-edit price and
 * stock, save, delete or open the edit screen. onCreate reads the "id" extra into i_id, and
 * getSkuByIid loads the product with LoadSkusByIid. bindView then fills the header, the SKU list
 * and the colour choices. The colour popup narrows selectSkus, and the price popup writes into
 * those same SkuModel objects. doCommit then sends every entry of skus through getParamList, so
 * edits made under a colour filter are still saved. Results from the edit screen trigger a reload.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.GoodsDeatilAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.GoodsTabAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ValueCheckModel;

import customview.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页面
 */
public class GoodsDetailActivity extends ErpBaseActivity implements View.OnClickListener {

    private ImageView ivGoods, ivEdit;
    private TextView tvSku, tvName, tvCategory, tvStock, tvTab, fixPriceBtn;
    protected PopupWindow window, fixPriceWindow;
    private RecyclerView rcyclerview;
    private GoodsDeatilAdapter adapter;
    /**
     * Product id from the "id" extra; it is the key for loading, deleting and the edit screen.
     */
    private String i_id = "";
    /**
     * Set by the load callback; btn_commit and the price popup only save when it is non-null.
     */
    private GoodsModel goodModel;
    /**
     * Colour choices for the tab popup: an "全部" entry first, then one entry per colour. The list
     * instance is reused and refilled on each load.
     */
    private ArrayList<ValueCheckModel> valueCheckModels = new ArrayList<>();
    private EditText salePriceEdit, costPriceEdit, stockEdit;
    /**
     * Full SKU list from the last load; it stays null until a load returns skus.
     */
    private ArrayList<SkuModel> skus = null;
    /**
     * References into skus for the selected colour, so changing an element here also changes it in
     * skus.
     */
    private ArrayList<SkuModel> selectSkus = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        initView();
        i_id = getIntent().getStringExtra("id");
        setTitle(i_id);
        // Must run after initView, because bindView writes into the views and adapter created
        // there.
        getSkuByIid();
    }


    private void getSkuByIid() {
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        JustRequestUtil.post(GoodsDetailActivity.this, "/app/storefront/bill/sale_new.aspx", "LoadSkusByIid",
                list, new RequestCallBack<GoodsModel>() {
                    @Override
                    public void onSuccess(GoodsModel model) {
                        goodModel = model;
                        // A null model leaves the screen empty, but goodModel is still overwritten
                        // with null.
                        if (model != null) {
                            bindView(model);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(GoodsDetailActivity.this, msg, 3);
                    }
                });
    }

    private void initView() {
        ivGoods = (ImageView) findViewById(R.id.iv_goods);
        tvSku = (TextView) findViewById(R.id.tv_sku);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        tvStock = (TextView) findViewById(R.id.tv_stock);
        ivEdit = (ImageView) findViewById(R.id.iv_edit_goods);
        ivEdit.setOnClickListener(this);
        tvTab = (TextView) findViewById(R.id.tv_tab);
        tvTab.setOnClickListener(this);
        fixPriceBtn = (TextView) findViewById(R.id.tv_price_fix);
        fixPriceBtn.setOnClickListener(this);
        rcyclerview = (RecyclerView) findViewById(R.id.rcyclerview);
        adapter = new GoodsDeatilAdapter(this);
        rcyclerview.setLayoutManager(new LinearLayoutManager(this));
        rcyclerview.setAdapter(adapter);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        // The title bar's right text becomes the delete button; deletion runs only when the
        // confirm dialog reports 1.
        TextView delBtn = (TextView) findViewById(R.id.right_title_text_view);
        delBtn.setText("删除");
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(GoodsDetailActivity.this, new feature.Callback() {
                    @Override
                    public void callback(int i) {
                        if (i == 1) {
                            doDelete();
                        }
                    }
                }).setContent("确认删除该商品？").show();
            }
        });
    }

    /**
     * Fills the header and the SKU list, and rebuilds the colour choices when colorList is
     * present.
     */
    private void bindView(GoodsModel model) {
        ImageLoaderManager.loadImage(this, model.pic, ivGoods);
        tvName.setText(model.name);
        tvSku.setText(model.i_id);
        tvCategory.setText("类目：" + model.c_name);
        int count = 0;
        if (model.skus != null) {
            skus = model.skus;
            // A reload drops any earlier colour filter, so the price popup falls back to all skus.
            selectSkus.clear();
            for (SkuModel skuModel : model.skus) {
                String qty = skuModel.qty;
                // Blank quantities count as zero. For example, qty "3", "" and "5" give 库存：8.
                if (StringUtil.isEmpty(skuModel.qty)) {
                    qty = "0";
                }
                count += Integer.valueOf(qty);
            }
            adapter.setDataList(model.skus);
            tvStock.setText("库存：" + count);
        }
        if (model.colorList != null) {
            ValueCheckModel allCheckModel = new ValueCheckModel();
            // The leading entry starts checked. Picking it matches no SKU colour unless a SKU
            // really has that colour, so the empty-result fallback in onTabSelect shows all skus.
            allCheckModel.isChecked = true;
            allCheckModel.value = "全部";
            valueCheckModels.clear();
            valueCheckModels.add(allCheckModel);
            for (String color : model.colorList) {
                ValueCheckModel checkModel = new ValueCheckModel();
                checkModel.isChecked = false;
                checkModel.value = color;
                valueCheckModels.add(checkModel);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_goods:
                Intent intent = new Intent(GoodsDetailActivity.this, AddGoodsActivity.class);
                intent.putExtra("id", i_id);
                // Request code 10. onActivityResult ignores the code and reloads on any RESULT_OK.
                startMActivityForResult(intent, 10);
                break;
            case R.id.tv_tab:
                // The tab popup opens only after a load has produced colour choices.
                if (valueCheckModels.size() > 0) {
                    showChooseWindow();
                }
                break;
            case R.id.tv_price_fix:
                showFixPriceWindow();
                break;
            case R.id.btn_commit:
                if (goodModel != null) {
                    doCommit();
                }
                break;

        }

    }

    /**
     * Builds the colour popup once and reuses it until onActivityResult clears window.
     */
    protected void showChooseWindow() {
        if (window == null) {
            View v = getLayoutInflater().inflate(R.layout.popu_goods_tab_select, null);
            window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            window.setBackgroundDrawable(new ColorDrawable(0x80000000));
            window.setAnimationStyle(R.style.anim_fade_enter_exit);
            // Any touch on the dimmed popup area dismisses it. Returning false lets the touch
            // still reach the list rows.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    window.dismiss();
                    return false;
                }
            });

            ListView listview = (ListView) v.findViewById(R.id.listview);
            final GoodsTabAdapter tabAdapter = new GoodsTabAdapter(GoodsDetailActivity.this, valueCheckModels);
            listview.setAdapter(tabAdapter);
            tabAdapter.setOnTabSelectedListener(new GoodsTabAdapter.OnTabSelectedListener() {
                @Override
                public void onTabSelect(String value) {
                    // Rebuilds the filter from skus. A colour with no matching SKU falls back to
                    // the whole list, so the list is never left empty when skus has items.
                    selectSkus.clear();
                    if (value != null) {
                        for (SkuModel skuModel : skus) {
                            if (skuModel.color != null && skuModel.color.equals(value)) {
                                selectSkus.add(skuModel);
                            }
                        }
                        if (selectSkus.isEmpty()) {
                            selectSkus.addAll(skus);
                        }
                        adapter.setDataList(selectSkus);
                        tvTab.setText(value);
                        window.dismiss();
                    }

                }
            });
        }
        // On API 24 and above, the height is set to the screen space below tvTab. For example, a
        // 1920 px screen with the tab bottom at 400 gives 1520.
        if ((Build.VERSION.SDK_INT >= 24)) {
            Rect rect = new Rect();
            tvTab.getGlobalVisibleRect(rect);
            int h = tvTab.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            window.setHeight(h);
        }
        window.showAsDropDown(tvTab);


    }

    /**
     * Builds the bulk price/stock popup once and reuses it. It is anchored under tvTab the same
     * way as the colour popup.
     */
    protected void showFixPriceWindow() {
        if (fixPriceWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.popu_price_fix, null);
            fixPriceWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            fixPriceWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
            fixPriceWindow.setAnimationStyle(R.style.anim_fade_enter_exit);
            fixPriceWindow.setOutsideTouchable(true);

            salePriceEdit = (EditText) v.findViewById(R.id.ed_sale_price);
            costPriceEdit = (EditText) v.findViewById(R.id.ed_cost_price);
            stockEdit = (EditText) v.findViewById(R.id.ed_stock);

            // Both price fields get FloatTextWatcher(8, 2); the stock field gets no such watcher.
            salePriceEdit.addTextChangedListener(new FloatTextWatcher(8, 2));
            costPriceEdit.addTextChangedListener(new FloatTextWatcher(8, 2));
            v.findViewById(R.id.btn_cancel).setOnClickListener(onFixPriceClick);
            v.findViewById(R.id.btn_commit).setOnClickListener(onFixPriceClick);
        }
        if ((Build.VERSION.SDK_INT >= 24)) {
            Rect rect = new Rect();
            tvTab.getGlobalVisibleRect(rect);
            int h = tvTab.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            fixPriceWindow.setHeight(h);
        }
        fixPriceWindow.showAsDropDown(tvTab);


    }

    /**
     * Handles both popup buttons. It dismisses first, and only btn_commit applies the values.
     */
    View.OnClickListener onFixPriceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fixPriceWindow.dismiss();
            if (v.getId() == R.id.btn_commit) {
                String salePrice = salePriceEdit.getText().toString();
                String costPrice = costPriceEdit.getText().toString();
                String stock = stockEdit.getText().toString();
                // Edits apply to the filtered SKUs if a filter is active, otherwise to every SKU.
                // An empty field leaves that attribute unchanged.
                ArrayList<SkuModel> models = selectSkus.isEmpty() ? skus : selectSkus;
                if (models != null) {
                    for (SkuModel skuModel : models) {
                        if (!StringUtil.isEmpty(costPrice)) {
                            skuModel.cost_price = costPrice;
                        }
                        if (!StringUtil.isEmpty(salePrice)) {
                            skuModel.sale_price = salePrice;
                        }
                        if (!StringUtil.isEmpty(stock)) {
                            skuModel.qty = stock;
                        }
                    }
                    // Saves right away. Because selectSkus shares objects with skus, the request
                    // carries these edits.
                    if (goodModel != null) {
                        doCommit();
                    }
                }
            }
        }
    };

    /**
     * Builds the SaveItem arguments: the item JSON as a string, followed by "erp". Callers check
     * that goodModel is non-null first.
     */
    private List getParamList() {
        List list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("i_id", goodModel.i_id);
        object.put("name", goodModel.name);
        object.put("auto_id", goodModel.autoid);
        object.put("qty", "0");
        object.put("properties_value", "");
        object.put("pic", "");
        if (skus != null && !skus.isEmpty()) {
            // The category id and name come from the first SKU only.
            object.put("c_id", skus.get(0).co_id);
            object.put("c_name", skus.get(0).category);
        }
        object.put("price", "");

        JSONArray array = new JSONArray();
        // Each SKU is copied into a GoodsModel with sale_price as price and cost_price as c_price,
        // so the server receives those field names.
        for (int i = 0; i < skus.size(); i++) {
            SkuModel skuModel = skus.get(i);
            GoodsModel m = new GoodsModel();
            m.properties_value = skuModel.properties_value;
            m.name = skuModel.name;
            m.sku_id = skuModel.sku_id;
            m.qty = skuModel.qty;
            m.pic = skuModel.pic;
            m.price = skuModel.sale_price;
            m.c_price = skuModel.cost_price;
            m.osku_id = skuModel.osku_id;
            array.add(m);
            System.out.println(m.c_price + "---------------");
        }
        object.put("skus", array);
        list.add(object.toJSONString());
        list.add("erp");

        return list;
    }

    /**
     * 提交编辑的商品信息
     */
    private void doCommit() {
        List list = getParamList();
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SaveItem",
                list, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String result) {
                        // Only a "true" reply, in any letter case, closes the screen with
                        // RESULT_OK. Any other reply changes nothing.
                        if (result.equalsIgnoreCase("true")) {
                            showToast("修改成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(GoodsDetailActivity.this, msg, 3);
                    }
                });
    }

    /**
     * 删除商品
     */
    private void doDelete() {
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        // Posts only i_id to BaseActivity.URL. Any success reply closes the screen with RESULT_OK.
        JustRequestUtil.post(this, BaseActivity.URL, "DelItem", list, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String data) {
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(GoodsDetailActivity.this, msg, 3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing window makes the next showChooseWindow build a fresh popup and adapter over the
        // refilled valueCheckModels.
        window = null;
        if (resultCode == RESULT_OK) {
            // Forwards RESULT_OK so the caller also refreshes, then reloads this product.
            setResult(RESULT_OK);
            getSkuByIid();
        }
    }
}
