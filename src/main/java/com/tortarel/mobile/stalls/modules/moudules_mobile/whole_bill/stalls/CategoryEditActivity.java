/*
 * Screen for the categories already bound: it shows them as chips in a flow layout and removes one
 * after the user confirms. onCreate requests the root category level into categoryAdapter and the
 * bound list into the flow layout. A successful remove or save refetches the bound list, so the
 * chips always come from a fresh server reply. selectedModels holds a path that starts at the
 * root, and TabClickListener cuts that path back and reloads the level of the tapped entry, in the
 * same way as the binding screen.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.FlowLinearLayout;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.CategoryAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途:分类修改 删除添加添加分类 ,修改分类
 */
public class CategoryEditActivity extends ErpBaseActivity implements CategoryAdapter.OnAddCategoryListener {

    private CategoryAdapter   categoryAdapter;
    private CategoryAdapter   subCategoryAdapter;
    private FlowLinearLayout  flowLinearLayout;
    private ArrayList<CategoryModel> models;
    /**
     * Path from the root downward; the root entry with cid "0" is added in initView.
     */
    private ArrayList<CategoryModel> selectedModels = new ArrayList<>();
    String cid = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_edit);
        // The reply handler writes into categoryAdapter, which initView creates, so this depends
        // on the reply arriving after initView.
        getSearchCategory("0");
        initView();
        getSearchBindCategory();
    }

    public void initView() {
        initTitleLayout(getString(R.string.yibangding));
        selectedModels.add(getRootModel());

        categoryAdapter = new CategoryAdapter(this, null);
        subCategoryAdapter = new CategoryAdapter(this, null);

        //适配器点击事件
        categoryAdapter.setOnAddCategoryListener(this);
        subCategoryAdapter.setOnAddCategoryListener(this);
        flowLinearLayout = (FlowLinearLayout) findViewById(R.id.layout_flow);
    }

    private CategoryModel getRootModel() {
        CategoryModel model = new CategoryModel();
        // Unlike the binding screen, the root name here is a fixed literal, not a string resource.
        model.name = "根目录";
        model.cid = "0";
        return model;
    }

    /**
     * Replaces models and the adapter data with the children of parent_cid; on failure an error
     * dialog is shown and the data is left unchanged.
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
                        DialogJst.showError(CategoryEditActivity.this, msg, 3);
                    }
                });
    }

    /**
     * c_id and name are sent as one JSON string parameter. Only a "true" reply, in any case,
     * counts as added, and it triggers a refetch of the bound chips.
     */
    private void saveCategory(String c_id, String name) {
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
                        if (o.equalsIgnoreCase("true")) {
                            showToast("添加成功");
                            getSearchBindCategory();
                        } else {
                            showToast("添加失败");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(CategoryEditActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Unbinds cid on the server; a "true" reply refetches and redraws the chips, and any other
     * reply only shows a toast.
     */
    private void removeCategory(String cid) {
        List<Object> params = new ArrayList<>();
        params.add(cid);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx"
                , "RemoveCategory", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String o) {
                        if (o.equalsIgnoreCase("true")) {
                            showToast("删除成功");
                            getSearchBindCategory();
                        } else {
                            showToast("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(CategoryEditActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Requests the full bound list with no parameters and hands it to setBindCategory, which
     * replaces every chip.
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
                        DialogJst.showError(CategoryEditActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Add requests from the adapters are ignored on this screen.
     */
    @Override
    public void onAddCategory(Button view) {
    }

    private DeleteClickListener deleteClickListener;

    /**
     * Removes every chip before adding one per bound category, so repeated refreshes never add
     * duplicate chips. The label and the delete icon both carry the cid and trigger the same
     * remove prompt.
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

    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cid comes from the tag set in setBindCategory. It is captured as final so the
            // Handler can use it.
            final String cid = (String) v.getTag();
            // removeCategory runs only when the dialog sends a message to this Handler; the
            // message content is not checked.
            DialogJst.sendConfrimMessage(CategoryEditActivity.this, "是否移除修改分类？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    removeCategory(cid);
                }
            });
        }
    }

    //       点击选择分类的switch
    TabClickListener tabClickListener;
    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CategoryModel tag = (CategoryModel) v.getTag();
            // Position of the tapped entry in the path; everything up to and including it is kept.
            // Example: [root, A, B] and tapping root gives [root] and reloads cid "0".
            int i = selectedModels.indexOf(tag);
            ArrayList<CategoryModel> newSelectedModels = new ArrayList<>();
            for (int j = 0; j <= i; j++) {
                newSelectedModels.add(selectedModels.get(j));
            }
            selectedModels = newSelectedModels;
            getSearchCategory(tag.cid);
        }
    }

}
