/*
 * Lets the user pick at most one bound goods category as a filter and returns it to the caller. On
 * every resume it posts SearchBindCategory, rebuilds the category checkboxes and pre-checks the
 * one whose cid equals the categoryId extra. onCheckedChanged keeps selectedBox on the single
 * checked box, reset unchecks it, and confirm returns its CategoryModel, or a new empty one, as
 * the "model" extra with RESULT_OK. An empty response shows a toast and opens category binding,
 * but only the first time.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.CategoryBindActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;
import com.tortarel.mobile.stalls.view.FlowLayout.FlowLayout;

import java.util.ArrayList;

public class GoodsFilterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * selectedBox is the currently checked category box, or null; its tag is the CategoryModel
     * returned on confirm.
     */
    private CheckBox boxAll, boxDoucang, boxStall, selectedBox;
    private FlowLayout layoutCategory;
    private MButton btnRest, btnSure;

    /**
     * Taken from the intent with a default of true; when false the platform tip and section are
     * hidden.
     */
    private boolean showPlatform;
    private String categoryId;
    /**
     * Cleared after the first empty response, so coming back from the binding screen with still no
     * categories does not open it again.
     */
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_filter);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate picks up categories bound in CategoryBindActivity
        // once the user returns.
        getSearchBindCategory();
    }

    private void initView() {
        initTitleLayout(getString(R.string.shaixuan));
        categoryId = getIntent().getStringExtra("categoryId");
        showPlatform = getIntent().getBooleanExtra("showPlatform", true);
        layoutCategory = (FlowLayout) findViewById(R.id.layout_category);
        boxAll = (CheckBox) findViewById(R.id.box_all);
        boxDoucang = (CheckBox) findViewById(R.id.box_doucang);
        boxStall = (CheckBox) findViewById(R.id.box_stall);

        btnRest = (MButton) findViewById(R.id.btn_rest);
        btnRest.setOnClickListener(this);
        btnSure = (MButton) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);

        findViewById(R.id.tv_tip).setVisibility(showPlatform ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_platform).setVisibility(showPlatform ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rest:
                if (selectedBox != null) {
                    // Unchecking calls onCheckedChanged with false, which also clears
                    // selectedBox; it is cleared here as well.
                    selectedBox.setChecked(false);
                    selectedBox = null;
                }
                break;
            case R.id.btn_sure:
                // With nothing selected the caller still gets a model extra, just an empty
                // CategoryModel.
                CategoryModel model = selectedBox != null ? (CategoryModel) selectedBox.getTag() : new CategoryModel();
                Intent intent = new Intent();
                intent.putExtra("model", model);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void getSearchBindCategory() {
        // The callback receives the parsed list of CategoryModel; failures only show an error
        // dialog and leave the current boxes in place.
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchBindCategory", new RequestCallBack<ArrayList<CategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<CategoryModel> categoryModels) {
                if (!categoryModels.isEmpty()) {
                    setBindCategory(categoryModels);
                } else {
                    // Only redirect to category binding on the first empty result
                    if (first) {
                        first = false;
                        showToast("请先绑定类目");
                        Intent intent = new Intent(GoodsFilterActivity.this, CategoryBindActivity.class);
                        startMActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsFilterActivity.this, msg, 3);
            }
        });
    }

    private void setBindCategory(ArrayList<CategoryModel> categoryModels) {
        // Runs after every fetch, so the old boxes are removed before the list is rebuilt.
        layoutCategory.removeAllViews();
        for (int i = 0; i < categoryModels.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_goods_filter, null);
            CheckBox categoryBtn = (CheckBox) view.findViewById(R.id.box);
            categoryBtn.setText(categoryModels.get(i).name);
            categoryBtn.setTag(categoryModels.get(i));
            categoryBtn.setOnClickListener(this);
            layoutCategory.addView(view);

            // With no categoryId extra nothing is pre-checked; for example a categoryId of "12"
            // pre-checks the category whose cid is "12".
            if (!StringUtil.isEmpty(categoryId) && categoryModels.get(i).cid.equals(categoryId)) {
                categoryBtn.setChecked(true);
                selectedBox = categoryBtn;
            }
            // The change listener is added only after the pre-check, so that setChecked(true)
            // skips onCheckedChanged and selectedBox is assigned directly instead.
            categoryBtn.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps a single selection: checking one box unchecks the previous one. That nested
        // uncheck arrives here with false and is then replaced by the new box.
        if (isChecked) {
            // Comparing with buttonView keeps the box that was just checked from being unchecked
            // again.
            if (selectedBox != null && selectedBox != buttonView) {
                selectedBox.setChecked(false);
            }
            selectedBox = (CheckBox) buttonView;
        } else if (selectedBox == buttonView) {
            selectedBox = null;
        }
    }
}
