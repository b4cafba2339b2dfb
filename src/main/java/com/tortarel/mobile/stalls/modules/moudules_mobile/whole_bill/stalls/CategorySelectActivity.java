/*
 * Half-screen picker for a single bound category. onCreate reads the current categoryId from the
 * intent and fetches the bound list, and setBindCategory adds one button per category, selecting
 * the one whose cid matches. Taps go through one onClick, which tells the reset, commit and
 * category buttons apart by identity. Commit returns the chosen model, or an empty one, with
 * result code 100 and closes the screen.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.FlowLinearLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;

import java.util.ArrayList;

public class CategorySelectActivity extends HalfActivity implements View.OnClickListener {
    private Button               commitBtn;
    private Button               resetBtn;
    /**
     * The one category button currently selected, or null when nothing is selected; its tag is the
     * CategoryModel returned on commit.
     */
    private Button               selectedBtn;
    private FlowLinearLayout     mLayoutFlow;
    private String categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContent(R.layout.layout_category_select);
        // A null or empty categoryId means no button is selected in advance.
        categoryId = getIntent().getStringExtra("categoryId");
        setTitleText(getString(R.string.leimu));
        // setBindCategory adds views to mLayoutFlow, which initView looks up, so the reply must
        // arrive after initView has run.
        getSearchBindCategory();
        initView();
    }

    public void initView() {
        mLayoutFlow = (FlowLinearLayout) findViewById(R.id.layout_flow);
        resetBtn = (Button) findViewById(R.id.btn_reset);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        resetBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    private void getSearchBindCategory() {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx"
                , "SearchBindCategory", new RequestCallBack<ArrayList<CategoryModel>>() {

                    @Override
                    public void onSuccess(ArrayList<CategoryModel> o) {
                        // A null reply is ignored, which leaves the flow layout empty.
                        if (o != null) {
                            setBindCategory(o);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(CategorySelectActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Adds buttons without clearing the layout first, so each call appends. If several categories
     * share the matching cid, all of them are highlighted and selectedBtn ends on the last one.
     */
    private void setBindCategory(ArrayList<CategoryModel> models) {
        for (int i = 0; i < models.size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.item_category_select, null);
            Button btn_category = (Button) item.findViewById(R.id.btn_category);
            btn_category.setText(models.get(i).name);
            btn_category.setTag(models.get(i));
            btn_category.setOnClickListener(this);
            mLayoutFlow.addView(item);
            if (!StringUtil.isEmpty(categoryId)) {
                if (models.get(i).cid.equals(categoryId)) {
                    btn_category.setSelected(true);
                    selectedBtn = btn_category;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == resetBtn) {
            if (selectedBtn != null) {
                selectedBtn.setSelected(false);
                selectedBtn = null;
            }
        } else if (view == commitBtn) {
            // With nothing selected, a new empty CategoryModel is returned, so the caller always
            // gets a "model" extra.
            CategoryModel model;
            if (selectedBtn != null) {
                model = (CategoryModel) selectedBtn.getTag();
            } else {
                model = new CategoryModel();
            }
            Intent intent = new Intent();
            intent.putExtra("model", model);
            setResult(100, intent);
            finish();
        } else {
            // Clears the previous highlight before selecting the tapped button, which keeps
            // exactly one selected. Tapping the selected button again leaves it selected.
            if (selectedBtn != null) {
                selectedBtn.setSelected(false);
            }
            view.setSelected(true);
            selectedBtn = (Button) view;
        }
    }
}
