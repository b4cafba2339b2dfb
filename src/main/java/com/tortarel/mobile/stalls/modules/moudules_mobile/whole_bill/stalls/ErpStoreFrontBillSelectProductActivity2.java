/*
 * Lets the user search the supplier's goods and collect SKUs for a distribution bill. onCreate
 * reads the extras, builds the adapter with no rows and runs a first search. Each search posts the
 * current drp_id, c_id and trimmed search text, then replaces the adapter's goods rows with the
 * returned "datas". The category button opens a picker; its result sets c_id and searches again.
 * The adapter reports the picked quantity through setSelectedAmount, and the OK button hands the
 * adapter's selected SKUs back to the caller.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.ErpStoreFrontSelectProductAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Product picker of the distribution bill. Extras (Bundle): drp_id, check_qty, source and baseurl
 * (the supplier's drpbill page). Goods are searched on baseurl with SearchItemPageApp
 * [page 1, size 100, json {drp_id, c_id, sku_id}, ""] and can be narrowed to a category picked
 * in ErpStoreFrontBillSkuListActivity; each goods row opens its SKUs in the adapter. 确定 returns
 * the chosen SKUs with result code 105 as a JSON array string under "SkuList".
 */
public class ErpStoreFrontBillSelectProductActivity2 extends ErpBaseActivity implements View.OnClickListener {
    /**
     * The opening screen checks for this code to tell a confirmed pick apart from a plain back
     * press.
     */
    public static final int RESULT_CODE = 105;
    private static final int REQUEST_CATEGORY = 1;
    /** "true" 时按库存限制数量（由开单页传入） */
    public String check_qty;
    /** 橱窗商品模式，适配器按它选取接口 */
    public boolean isShowCase = false;
    /**
     * c_id stays null until a category is picked, so the first search carries no category.
     */
    private String drp_id, baseurl, c_id;
    private ErpStoreFrontSelectProductAdapter2 mAdapter;
    private EditText searchEdit;
    private Button categoryBtn, searchBtn, okBtn;
    private TextView amountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is null when the activity is started without extras, so the caller must always
        // pass the Bundle.
        Bundle bd = getIntent().getExtras();
        drp_id = bd.getString("drp_id");
        check_qty = bd.getString("check_qty");
        baseurl = bd.getString("baseurl");
        // initView must run before setSelectedAmount and search, because it assigns amountText and
        // searchEdit, which both of them read.
        initView();
        setTitle("选择商品");
        // The adapter receives this activity so that it can call setSelectedAmount and read
        // check_qty and isShowCase.
        mAdapter = new ErpStoreFrontSelectProductAdapter2("", drp_id, new JSONArray(), bd.getString("source"), this);
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        setSelectedAmount(0);
        // The first request has an empty keyword and no category.
        search();
    }

    private void initView() {
        setContentView(R.layout.activity_storefront_bill_select_product);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        categoryBtn = (Button) findViewById(R.id.btn_category);
        searchBtn = (Button) findViewById(R.id.btn_search);
        okBtn = (Button) findViewById(R.id.btn_ok);
        amountText = (TextView) findViewById(R.id.tv_selected_amount);
        categoryBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    /** 适配器每次改动数量后回调，显示已选总件数 */
    public void setSelectedAmount(int amount) {
        amountText.setText("已选 " + amount + " 件");
    }

    @Override
    public void onClick(View v) {
        if (v == categoryBtn) {
            Intent intent = new Intent(this, ErpStoreFrontBillSkuListActivity.class);
            Bundle bd = new Bundle();
            bd.putString("title", "选择分类");
            bd.putString("jsonStr", "");
            bd.putString("baseurl", baseurl);
            // source is copied from this screen's own intent, so the category picker queries the
            // same source as the goods list.
            bd.putString("source", getIntent().getStringExtra("source"));
            intent.putExtras(bd);
            startMActivityForResult(intent, REQUEST_CATEGORY);
        } else if (v == searchBtn) {
            hideInputSoft(searchEdit);
            search();
        } else if (v == okBtn) {
            List<BillSkuInfo> skus = mAdapter.getSelectedData();
            // An empty selection keeps the screen open instead of returning an empty list.
            if (skus.isEmpty()) {
                showToast("请先选择商品");
                return;
            }
            Intent data = new Intent();
            // The caller receives a fastjson array string and must parse it back into BillSkuInfo
            // objects.
            data.putExtra("SkuList", JSON.toJSONString(skus));
            setResult(RESULT_CODE, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分类页选到末级分类时以 100 返回：value 为名称，index 为 c_id
        if (requestCode == REQUEST_CATEGORY && resultCode == 100 && data != null) {
            // A new pick replaces the earlier category. This screen has no way to clear it back to
            // null.
            c_id = data.getStringExtra("index");
            categoryBtn.setText(data.getStringExtra("value"));
            search();
        }
    }

    private void search() {
        JSONObject select = new JSONObject();
        select.put("drp_id", drp_id);
        select.put("c_id", c_id);
        // The trimmed text goes into the sku_id field, so text that is only whitespace is sent as
        // an empty string.
        select.put("sku_id", searchEdit.getText().toString().trim());
        List<Object> ls = new ArrayList<Object>();
        // Only page 1 is requested; no later pages are ever fetched here.
        ls.add(1);
        ls.add(100);
        ls.add(select.toJSONString());
        ls.add("");
        // search is only called from onCreate, onClick and onActivityResult, which all run on the
        // main thread, so this Handler and its handleMessage run on the main looper and may touch
        // views.
        WMSHttpUtil.postObject(baseurl, "SearchItemPageApp", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                // On failure the current list and the selection are left as they were.
                if (!ajaxInfo.IsSuccess) {
                    DialogJst.showError(ErpStoreFrontBillSelectProductActivity2.this, ajaxInfo.ErrorMsg, 3);
                    return;
                }
                // A missing or non-object Obj, or a missing "datas" key, is treated as an empty
                // result. The list is then emptied and the toast below is shown.
                JSONArray datas = ajaxInfo.Obj instanceof JSONObject ? ((JSONObject) ajaxInfo.Obj).getJSONArray("datas") : null;
                // 换了条件后重新列出商品，已选的 SKU 仍保留在适配器里
                mAdapter.clearItemState();
                mAdapter.changeData(datas == null ? new JSONArray() : datas);
                if (datas == null || datas.isEmpty()) {
                    showToast("没有找到相关商品");
                }
            }
        });
    }
}
