package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
    public static final int RESULT_CODE = 105;
    private static final int REQUEST_CATEGORY = 1;
    /** "true" 时按库存限制数量（由开单页传入） */
    public String check_qty;
    /** 橱窗商品模式，适配器按它选取接口 */
    public boolean isShowCase = false;
    private String drp_id, baseurl, c_id;
    private ErpStoreFrontSelectProductAdapter2 mAdapter;
    private EditText searchEdit;
    private Button categoryBtn, searchBtn, okBtn;
    private TextView amountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getIntent().getExtras();
        drp_id = bd.getString("drp_id");
        check_qty = bd.getString("check_qty");
        baseurl = bd.getString("baseurl");
        initView();
        setTitle("选择商品");
        mAdapter = new ErpStoreFrontSelectProductAdapter2("", drp_id, new JSONArray(), bd.getString("source"), this);
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        setSelectedAmount(0);
        search();
    }

    private void initView() {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setId(R.id.top_back_btn);
        back.setText("〈");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        back.setGravity(Gravity.CENTER);
        titleBar.addView(back, new LinearLayout.LayoutParams(48 * dp, 48 * dp));
        TextView title = new TextView(this);
        title.setId(R.id.top_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleBar.addView(title);
        root.addView(titleBar);

        LinearLayout searchBar = new LinearLayout(this);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        searchEdit = new EditText(this);
        searchEdit.setSingleLine(true);
        searchEdit.setHint("款号 / 商品编码");
        searchBar.addView(searchEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        categoryBtn = addButton(searchBar, "分类");
        searchBtn = addButton(searchBar, "搜索");
        root.addView(searchBar);

        ListView listView = new ListView(this);
        listView.setId(R.id.listview);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(15 * dp, 0, 0, 0);
        amountText = new TextView(this);
        bottomBar.addView(amountText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        okBtn = addButton(bottomBar, "确定");
        root.addView(bottomBar);
        setContentView(root);
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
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
            bd.putString("source", getIntent().getStringExtra("source"));
            intent.putExtras(bd);
            startMActivityForResult(intent, REQUEST_CATEGORY);
        } else if (v == searchBtn) {
            hideInputSoft(searchEdit);
            search();
        } else if (v == okBtn) {
            List<BillSkuInfo> skus = mAdapter.getSelectedData();
            if (skus.isEmpty()) {
                showToast("请先选择商品");
                return;
            }
            Intent data = new Intent();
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
            c_id = data.getStringExtra("index");
            categoryBtn.setText(data.getStringExtra("value"));
            search();
        }
    }

    private void search() {
        JSONObject select = new JSONObject();
        select.put("drp_id", drp_id);
        select.put("c_id", c_id);
        select.put("sku_id", searchEdit.getText().toString().trim());
        List<Object> ls = new ArrayList<Object>();
        ls.add(1);
        ls.add(100);
        ls.add(select.toJSONString());
        ls.add("");
        WMSHttpUtil.postObject(baseurl, "SearchItemPageApp", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (!ajaxInfo.IsSuccess) {
                    DialogJst.showError(ErpStoreFrontBillSelectProductActivity2.this, ajaxInfo.ErrorMsg, 3);
                    return;
                }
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
