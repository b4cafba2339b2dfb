/*
 * Lets the user walk a category tree one level at a time, give a category a bound name, and view
 * or remove the categories already bound. onCreate asks the server for the root level ("0") and
 * for the bound list. The list view shows the latest SearchCategory reply, kept in models. Tapping
 * a parent row loads its children and pushes it onto selectedModels, which setTab draws as a strip
 * of breadcrumb tabs; tapping a tab cuts the path back to that tab. An add request from the
 * adapter stores the tapped button and its model and then opens the name popup, and saveCategory
 * writes the result back into both. Each successful save or remove fetches the bound list again
 * and rebuilds the flow layout.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.FlowLinearLayout;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.CategoryAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途:商品分类绑定
 */
public class CategoryBindActivity extends ErpBaseActivity implements CategoryAdapter.OnAddCategoryListener {
    /**
     * Shows the categories of the current level, in the same order as models.
     */
    private ListView             mListView;
    private CategoryAdapter      categoryAdapter;
    private CategoryAdapter      subCategoryAdapter;
    private TextView             right_title_text_view;
    private EditText             nameEdit;
    private LinearLayout         tabLayout;
    private MPopWindow           mLoseClientPopWindow;
    private View                 requestLayout;
    private Button               addBtn;
    /**
     * Category whose button last raised onAddCategory; the popup's commit saves under its cid.
     */
    private CategoryModel        addCategoryModel;
    private FlowLinearLayout     flowLinearLayout;
    /**
     * Latest SearchCategory reply; item clicks index into it by list position, so it must match
     * what the adapter shows.
     */
    private ArrayList<CategoryModel> models;
    /**
     * Breadcrumb path from the root to the level being shown; index 0 is always the root added in
     * initView.
     */
    private ArrayList<CategoryModel> selectedModels = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_bind);
        // The reply handler uses categoryAdapter, which initView creates, so this relies on the
        // reply arriving after initView has run.
        getSearchCategory("0");
        initView();
        getSearchBindCategory();
    }

    public void initView() {
        initTitleLayout(getString(R.string.bangdingleimu));
        tabLayout = (LinearLayout) findViewById(R.id.layout_tab);
        right_title_text_view = (TextView) findViewById(R.id.right_title_text_view);
        right_title_text_view.setText(getString(R.string.chakanyibangding));
        // The root entry goes in before any tab is drawn, so the tab strip always starts with it
        // and a tab click can always cut back to it.
        selectedModels.add(getRootModel());
        setTab();
        mListView = (ListView) findViewById(R.id.listview);
        categoryAdapter = new CategoryAdapter(this, null);
        subCategoryAdapter = new CategoryAdapter(this, null);
        mListView.setAdapter(categoryAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Pushing the model onto the path happens at once, while the list itself only
                // changes when the child reply arrives.
                CategoryModel model = models.get(position);
                if (model.is_parent) {
                    getSearchCategory(model.cid);
                    selectedModels.add(model);
                    setTab(); //需要更新tab
                } else {
                    showToast("无下级分类");
                }
            }
        });
        //适配器点击事件
        categoryAdapter.setOnAddCategoryListener(this);
        subCategoryAdapter.setOnAddCategoryListener(this);
        flowLinearLayout = (FlowLinearLayout) findViewById(R.id.layout_flow);
        //右上角查看已绑定
        right_title_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CategoryBindActivity.this, CategoryEditActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The root is built locally with cid "0", the same parent id used for the first request, so
     * clicking the root tab reloads the top level.
     */
    private CategoryModel getRootModel() {
        CategoryModel model = new CategoryModel();
        model.name = getString(R.string.genmulu);
        model.cid = "0";
        return model;
    }

    /**
     * Fetches the children of parent_cid and replaces both models and the adapter data with the
     * reply; a failure shows an error dialog and leaves the current list in place.
     */
    private void getSearchCategory(String parent_cid) {
        List<Object> params = new ArrayList<>();
        params.add(parent_cid);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx"
                , "SearchCategory", params, new RequestCallBack<ArrayList<CategoryModel>>() {

                    @Override
                    public void onSuccess(ArrayList<CategoryModel> o) {
                        models = o;
                        categoryAdapter.notifyData(o);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(CategoryBindActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Sends c_id and name packed into one JSON string parameter. name is final because the reply
     * handler shows it on the button.
     */
    private void saveCategory(String c_id, final String name) {
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("c_id", c_id);
        jsonObject.put("name", name);
        String category = jsonObject.toJSONString();
        params.add(category);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx"
                , "SaveCategory", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String o) {
                        // Only a reply equal to "true", in any letter case, counts as success; any
                        // other text shows the failure toast.
                        if (o.equalsIgnoreCase("true")) {
                            showToast(getString(R.string.caozuochenggong));
                            // Refreshes the bound strip first, then puts the new name on the
                            // button that opened the popup and copies it into that model's
                            // bind_name, so the row keeps showing it.
                            getSearchBindCategory();
                            addBtn.setText(name);
                            addCategoryModel.bind_name = name;
                        } else {
                            showToast("添加失败");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(CategoryBindActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Asks the server to unbind cid and, on a "true" reply, rebuilds the bound strip from a fresh
     * fetch.
     */
    private void removeCategory(String cid) {
        List<Object> params = new ArrayList<>();
        params.add(cid);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx"
                , "RemoveCategory", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String o) {
                        if (o.equalsIgnoreCase("true")) {
                            showToast(getString(R.string.caozuochenggong));
                            getSearchBindCategory();
                        } else {
                            showToast("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(CategoryBindActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Takes no parameters and returns every bound category; the reply replaces the whole flow
     * layout through setBindCategory.
     */
    private void getSearchBindCategory() {
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx"
                , "SearchBindCategory", new RequestCallBack<ArrayList<CategoryModel>>() {

                    @Override
                    public void onSuccess(ArrayList<CategoryModel> o) {
                        System.out.println(o.toString());
                        setBindCategory(o);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(CategoryBindActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Redraws the whole tab strip from selectedModels. Each tab carries its model as a tag, and
     * all tabs share one lazily created listener.
     */
    private void setTab() {
        if (tabClickListener == null) {
            tabClickListener = new TabClickListener();
        }
        tabLayout.removeAllViews();
        int length = selectedModels.size();
        for (int i = 0; i < length; i++) {
            CategoryModel model = selectedModels.get(i);
            View tab = getLayoutInflater().inflate(R.layout.item_category_tab, null);
            TextView tv_tab = (TextView) tab.findViewById(R.id.tv_tab);
            tv_tab.setText(model.name);
            tab.setTag(model);
            // Only the last tab is highlighted, and only when the path is deeper than the root.
            // With just the root, no tab is highlighted.
            if (length > 1 && i == length - 1) {
                tv_tab.setSelected(true);
            }
            tabLayout.addView(tab);
            tab.setOnClickListener(tabClickListener);
        }
    }

    TabClickListener tabClickListener;

    @Override
    public void onAddCategory(Button view) {
        //添加点击添加添加进框
        addBtn = view;
        // The cast requires the add button's tag to be a CategoryModel.
        addCategoryModel = (CategoryModel) view.getTag();
        showNameEditWindow();

    }

    private DeleteClickListener deleteClickListener;

    /**
     * Clears the flow layout and adds one chip per bound category. The label and the delete icon
     * both carry the category's cid and share one listener, so tapping either asks to remove it.
     */
    private void setBindCategory(ArrayList<CategoryModel> models) {
        //代码添加
        if (deleteClickListener == null) {
            deleteClickListener = new DeleteClickListener();
        }
        flowLinearLayout.removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            View item_bind_category = getLayoutInflater().inflate(R.layout.item_category_bind, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            item_bind_category.setLayoutParams(layoutParams);
            TextView tv_bind = (TextView) item_bind_category.findViewById(R.id.tv_bind);
            tv_bind.setText(models.get(i).name);
            flowLinearLayout.addView(item_bind_category);
            ImageView iv = (ImageView) item_bind_category.findViewById(R.id.iv_delete);
            iv.setTag(models.get(i).cid);
            iv.setOnClickListener(deleteClickListener);
            tv_bind.setOnClickListener(deleteClickListener);
            tv_bind.setTag(models.get(i).cid);
        }
    }

    /**
     * The popup, its button handlers and nameEdit are created on the first call only and reused
     * afterwards, so nameEdit is null until the popup has been shown once.
     */
    private void showNameEditWindow() {
        if (mLoseClientPopWindow == null) {
            requestLayout = getLayoutInflater().inflate(R.layout.popu_lose_client, null);
            mLoseClientPopWindow = new MPopWindow(requestLayout, this);
            requestLayout.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = nameEdit.getText().toString();
                    // An empty name is rejected with a toast and the popup stays open.
                    if (StringUtil.isEmpty(s)) {
                        showToast("名称不可为空");
                    } else {
                        // Reads addCategoryModel when commit is tapped, so the save goes to the
                        // category whose button was tapped most recently. The field is then
                        // cleared for the next use.
                        saveCategory(addCategoryModel.cid, s);
                        nameEdit.setText("");
                        mLoseClientPopWindow.dismiss();
                    }

                }
            });
            requestLayout.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoseClientPopWindow.dismiss();
                }
            });
            nameEdit = (EditText) requestLayout.findViewById(R.id.ed_code);
        }
        // The popup is anchored to the tab strip and centred, with no offset.
        mLoseClientPopWindow.showPop(tabLayout, Gravity.CENTER, 0, 0);
    }


    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the cid set in setBindCategory. It is final so the Handler below can
            // capture it.
            final String cid = (String) v.getTag();
            // Removal runs in the Handler's handleMessage, that is, when the confirmation dialog
            // posts a message to it, whatever the message holds.
            DialogJst.sendConfrimMessage(CategoryBindActivity.this, "是否移除修改分类？", new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    removeCategory(cid);
                }

                ;

            });
        }
    }

    ;

    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tabs are tagged with the same objects stored in selectedModels, so indexOf finds the
            // tapped tab's position. Example: path [root, A, B], tap A, i = 1, the new path is
            // [root, A], and A's children are loaded again.
            CategoryModel tag = (CategoryModel) v.getTag();
            int i = selectedModels.indexOf(tag);
            ArrayList<CategoryModel> newSelectedModels = new ArrayList<>();
            for (int j = 0; j <= i; j++) {
                newSelectedModels.add(selectedModels.get(j));
            }
            selectedModels = newSelectedModels;
            setTab();
            getSearchCategory(tag.cid);
        }
    }

    ;
}
