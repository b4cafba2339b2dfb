/*
 * Shows the distributor list for editing and filtering, and can also act as a picker that returns
 * the tapped entry. getDrpList loads every distributor into models and the adapter. The search
 * box, level popup and status popup all lead to doFliter, which rebuilds fliterModel from the
 * on-screen views and hands a filtered copy to the adapter. Row buttons carry either a distributor
 * id string or a DrpUpdateParamsModel as their view tag. Saves and status-switch changes go
 * through updateDrp, which patches the row in place on success instead of reloading.
 * Pull-to-refresh clears all filter inputs before reloading.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.WebActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;

import java.util.ArrayList;
import java.util.List;

/*
 * 分销商管理
 */
public class DistributorManageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DistributionListAdapter mAdapter;
    private View emptyView;
    private View noDataFindView;
    private TextView tvLevel;
    private View layoutStatu;
    private TextView tvStatu;
    private View layoutLevel;
    /**
     * Dimming overlay that is shown while either popup is open and hidden again by each popup's
     * dismiss listener.
     */
    private View tranBg;
    PopupWindow levelWindow;
    PopupWindow statuWindow;
    /**
     * Filled lazily in showLevelWindow with six buttons, index 0 being the btn_all choice; it
     * stays null until the level popup is first opened.
     */
    RadioButton[] levelArray;
    /**
     * Filled lazily in showStatuWindow with three buttons whose text is matched against tvStatu.
     */
    RadioButton[] statuArray;
    private EditText searchEdit;
    /**
     * Full unfiltered list from the last successful load; it stays null until then, and filtering
     * does nothing while it is null.
     */
    private List<DistributorModel> models;
    /**
     * Current filter criteria; doFliter overwrites every field from the views, and clearSearchData
     * replaces the whole object.
     */
    private DrpFliterModel fliterModel;
    /**
     * Model of the row last acted on, read from the clicked view's tag; the commit button and the
     * status switch's open handler both use it.
     */
    private DrpUpdateParamsModel curDrpUpdateParamsModel;
    //item上的按钮监听器
    View.OnClickListener adapterItemClickListener = new View.OnClickListener() {
        // Handles every row button: the clicked view's id picks the action and its tag supplies
        // the data.
        @Override
        public void onClick(View v) {

            // Stays empty when the tag is a DrpUpdateParamsModel, so the id-based actions only get
            // a real id from buttons tagged with a String.
            String dro_co_id = "";

            Intent it = new Intent();

            int id = v.getId();
            // A String tag is the distributor's drp_co_id, and any other tag is cast to
            // DrpUpdateParamsModel; a null tag leaves curDrpUpdateParamsModel null.
            Object object = v.getTag();
            if (object instanceof String) {
                dro_co_id = (String) object;
            } else {
                curDrpUpdateParamsModel = (DrpUpdateParamsModel) object;
            }

            switch (id) {
                case R.id.btn_address:
                    it.setClass(DistributorManageActivity.this, AddressListActivity.class);
                    // The address list is started with request code 10, and the id travels under
                    // the key drpId.
                    it.putExtra("drpId", dro_co_id);

                    startActivityForResult(it, 10);
                    break;
                case R.id.btn_money_manage:
                    it.setClass(DistributorManageActivity.this, MoneyManageActivity.class);
                    it.putExtra("id", dro_co_id);
                    startActivity(it);
                    break;

                case R.id.tv_flow_look:
                    // The id is appended to the query string exactly as the tag held it; an empty
                    // id yields drp_co_id= with no value.
                    String url = MapiConfig.URL_ROOT + "/mobile/h5/pos/storefront/report/salelist.aspx?drp_co_id=" + dro_co_id;
                    it.setClass(DistributorManageActivity.this, WebActivity.class);
                    it.putExtra("url", url);
                    it.putExtra("title", "往来流水");
                    startActivity(it);
                    break;

                case R.id.btn_commit:
                    // Reads the tag again, which must be a DrpUpdateParamsModel for the commit
                    // button.
                    curDrpUpdateParamsModel = (DrpUpdateParamsModel) v.getTag();

                    //店铺的搜索备注
                    curDrpUpdateParamsModel.remark = curDrpUpdateParamsModel.edRemark.getText().toString();

                    // The level is the 1-based index of the first checked button, so the third
                    // button gives "3"; if none is checked, the model keeps the level it already
                    // held.
                    RadioButton[] levelBtnArray = curDrpUpdateParamsModel.levelBtnArray;
                    for (int i = 0; i < levelBtnArray.length; i++) {
                        RadioButton levelBtn = levelBtnArray[i];
                        if (levelBtn.isChecked()) {
                            curDrpUpdateParamsModel.level = (i + 1) + "";
                            break;
                        }
                    }

                    // Position is the row in the adapter's list, the filtered one shown.
                    DistributorModel drp = mAdapter.getItem(curDrpUpdateParamsModel.position);

                    //判断分销商的数据是否修改过
                    if (drp != null && curDrpUpdateParamsModel != null && drp.level != null && curDrpUpdateParamsModel.level != null && drp.remark != null && curDrpUpdateParamsModel.level != null) {
                        // When both level and remark equal the row's stored values, the row just
                        // leaves edit mode and the break skips the server call; any difference, or
                        // a null in the checked fields, falls through to updateDrp.
                        if (drp.level.equals(curDrpUpdateParamsModel.level) && drp.remark.equals(curDrpUpdateParamsModel.remark)) {
                            drp.isEditStatu = false;
                            //更新当前item
                            mAdapter.notifyItemChanged(curDrpUpdateParamsModel.position);
                            break;
                        }
                    }

                    // Sends the edited level and remark along with whatever status the model
                    // already holds.
                    if (curDrpUpdateParamsModel != null)
                        updateDrp(curDrpUpdateParamsModel);

                    break;
                case R.id.btn_money_look:
                    // Same pattern as the flow report, but pointing at the payment list page for
                    // this distributor.
                    String url2 = MapiConfig.URL_ROOT + "/mobile/h5/pos/storefront/report/paylist.aspx?drp_co_id=" + dro_co_id;
                    it.setClass(DistributorManageActivity.this, WebActivity.class);
                    it.putExtra("url", url2);
                    it.putExtra("title", "往来资金");
                    startActivity(it);

                    break;
            }
        }
    };

    /**
     * 滑块开关被点击的监听器
     */
    SlideSwitch.SlideSwitchListener swichListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch slideView) {
            // Enabling changes the row's tagged model directly: it sets the status to Confirmed
            // and marks the update as switch-driven, so a failed request can flip the switch back.
            curDrpUpdateParamsModel = (DrpUpdateParamsModel) slideView.getTag();
            curDrpUpdateParamsModel.status = "Confirmed";//confirmed可用
            curDrpUpdateParamsModel.isUpdatingStatus = true;
            updateDrp(curDrpUpdateParamsModel);

        }

        @Override
        public void close(final SlideSwitch slideView) {

            // Disabling needs confirmation first: the first handler runs on confirm and the second
            // on cancel.
            DialogJst.sendConfrimMessage(DistributorManageActivity.this, "是否解除供销关系", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // A shallow clone carries the cancel status, so the tagged row model's own
                    // status is untouched here; the clone still shares the same slideSwitch, so a
                    // failure can flip it back.
                    DrpUpdateParamsModel curDrpUpdateParamsModel = ((DrpUpdateParamsModel) slideView.getTag()).clone();
                    curDrpUpdateParamsModel.status = "cancel";
                    curDrpUpdateParamsModel.isUpdatingStatus = true;

                    updateDrp(curDrpUpdateParamsModel);
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Cancelling the dialog puts the switch back to on, since the user's slide had
                    // already turned it off.
                    slideView.setState(true);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and the adapter must exist before getDrpList runs, because its callback writes to
        // refreshLayout and mAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_distributor_list);
        initView();
        initRecyclerView();

        getDrpList();
    }

    private void initView() {

        initTitleLayout(getString(R.string.fenxiaoshangguanli));

        tvLevel = (TextView) findViewById(R.id.tv_level);
        layoutLevel = findViewById(R.id.layout_level);
        layoutLevel.setOnClickListener(this);

        tvStatu = (TextView) findViewById(R.id.tv_statu);
        layoutStatu = findViewById(R.id.layout_statu);
        layoutStatu.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        // Starts with all fields null, which filterModelList treats as no restriction.
        fliterModel = new DrpFliterModel();

        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the search text filters the loaded list again locally; no request
                // is made.
                doFliter();
            }
        });

        ImageView rightImg = (ImageView) findViewById(R.id.top_add_btn);
        // Made visible and routed to onClick, which opens AddDrpActivity.
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(this);


        tranBg = findViewById(R.id.tranbg);

    }

    private void initRecyclerView() {

        mAdapter = new DistributionListAdapter(this);
        // Row buttons and switches call back into the two listeners above.
        mAdapter.setListener(adapterItemClickListener, swichListener);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        refreshLayout.setColorSchemeResources(R.color.blue_text);

        //RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //refresh
        refreshLayout.setOnRefreshListener(this);
        //绑定adapter
        mAdapter.bindToRecyclerView(recyclerView);

        mAdapter.openLoadAnimation();

        // setEmptyView with a layout id inflates against the bound RecyclerView, so
        // bindToRecyclerView has to run first.
        mAdapter.setEmptyView(R.layout.layout_empty);

        //空布局
        emptyView = findViewById(R.id.iv_empty);

        //搜索空布局
        noDataFindView = findViewById(R.id.iv_empty_nodata);

        // The plain empty view and the no-search-result view are passed to the adapter as found
        // here.
        mAdapter.setV1(emptyView);
        mAdapter.setV2(noDataFindView);

        // Callers that want a distributor picked set needResultBack; only then does a row tap
        // finish the activity.
        boolean needResultBack = getIntent().getBooleanExtra("needResultBack", false);

        if (needResultBack) {//要选中返回
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    DistributorModel item = (DistributorModel) mAdapter.getItem(position);

                    Intent it = new Intent();
                    it.putExtra("method", "drp");

                    JSONObject obj = new JSONObject();
                    obj.put("text", item.name);
                    obj.put("value", item.id);
                    it.putExtra("value", obj.toJSONString());
                    // Returns result code 100 with method drp and a JSON value such as
                    // {"text":"East Stall","value":"12"}, built from the item's name and id.
                    setResult(100, it);
                    finish();
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.top_add_btn:
                Intent it = new Intent(this, AddDrpActivity.class);
                startActivity(it);
                break;
            case R.id.layout_level:

                showLevelWindow();

                break;
            case R.id.layout_statu:
                showStatuWindow();
                break;
        }
    }

    private void showLevelWindow() {
        // The popup and its buttons are built once and reused; levelArray stays null until this
        // first call.
        if (levelWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.popu_level, null);
            levelWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            levelWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.half_transparent)));

            levelWindow.setOutsideTouchable(true);

            levelWindow.setTouchable(true);

            levelArray = new RadioButton[6];

            levelArray[0] = (RadioButton) v.findViewById(R.id.btn_all);
            levelArray[1] = (RadioButton) v.findViewById(R.id.btn_one);
            levelArray[2] = (RadioButton) v.findViewById(R.id.btn_two);
            levelArray[3] = (RadioButton) v.findViewById(R.id.btn_three);
            levelArray[4] = (RadioButton) v.findViewById(R.id.btn_four);
            levelArray[5] = (RadioButton) v.findViewById(R.id.btn_five);

            // Every button gets an 18-unit right-side image and the shared levelClick handler.
            for (RadioButton btn : levelArray) {
                ViewUtil.setRightBtnImg(btn, 18, 18, 18, 18);
                btn.setOnClickListener(levelClick);
            }
            // Hides the dimming overlay however the popup closes, including an outside touch.
            levelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tranBg.setVisibility(View.GONE);
                }
            });
        }


        // Preselects the button whose text equals the shown level; blank text, as after
        // clearSearchData, selects the button showing R.string.quanbu.
        String level = tvLevel.getText().toString();
        if (level.equals("")) {
            level = getString(R.string.quanbu);
        }

        for (RadioButton btn : levelArray) {
            String btnText = btn.getText().toString();
            if (level.equals(btnText)) {
                btn.setChecked(true);
                break;
            }
        }

        // Drops down under the parent of the filter bar, with the overlay shown until dismissal.
        levelWindow.showAsDropDown((View) layoutLevel.getParent());
        tranBg.setVisibility(View.VISIBLE);
    }

    private void showStatuWindow() {

        // Built lazily once, mirroring showLevelWindow but with three buttons wired to statuClick.
        if (statuWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.popu_statu, null);
            statuWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            statuWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.half_transparent)));

            statuWindow.setOutsideTouchable(true);

            statuWindow.setTouchable(true);

            statuArray = new RadioButton[3];

            statuArray[0] = (RadioButton) v.findViewById(R.id.btn_all);
            statuArray[1] = (RadioButton) v.findViewById(R.id.btn_able);
            statuArray[2] = (RadioButton) v.findViewById(R.id.btn_unable);

            for (RadioButton btn : statuArray) {
                ViewUtil.setRightBtnImg(btn, 18, 18, 18, 18);
                btn.setOnClickListener(statuClick);
            }
            statuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tranBg.setVisibility(View.GONE);
                }
            });
        }

        // Blank status text preselects the R.string.quanbu button, the same rule as the level
        // popup.
        String statu = tvStatu.getText().toString();
        if (statu.equals("")) {
            statu = getString(R.string.quanbu);
        }

        for (RadioButton btn : statuArray) {
            String btnStatu = btn.getText().toString();
            if (statu.equals(btnStatu)) {
                btn.setChecked(true);
                break;
            }
        }

        // Anchored to the parent of layoutLevel, so it drops from the same place as the level
        // popup.
        statuWindow.showAsDropDown((View) layoutLevel.getParent());
        tranBg.setVisibility(View.VISIBLE);
    }

    View.OnClickListener levelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped button's text becomes the bar's label, and doFliter later reads it back
            // from tvLevel rather than from fliterModel.
            TextView tvBtn = (TextView) v;

            String level = tvBtn.getText().toString();
            tvLevel.setText(level);

            fliterModel.level = level;

            levelWindow.dismiss();
            //设置层级控件是否选中
            tvLevel.setSelected(!level.equals(getString(R.string.quanbu)));

            // Level matching compares this display text against each model's levelStr.
            doFliter();

        }
    };

    View.OnClickListener statuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvBtn = (TextView) v;

            String statu = tvBtn.getText().toString();
            tvStatu.setText(statu);

            // fliterModel.statu holds the display text only until doFliter maps it to Confirmed,
            // Cancelled or the R.string.quanbu text.
            fliterModel.statu = statu;

            statuWindow.dismiss();
            //设置状态控件是否选中
            tvStatu.setSelected(!statu.equals(getString(R.string.quanbu)));

            doFliter();

        }
    };

    /**
     * Rebuilds every criterion from the views, so calling it from the search box or from either
     * popup gives the same result for the same screen state.
     */
    private void doFliter() {

        // The one search text fills name, number and remark alike; filterModelList keeps a row
        // when any of the three contains it.
        fliterModel.drpName = searchEdit.getText().toString();
        fliterModel.drpNo = searchEdit.getText().toString();
        fliterModel.remark = searchEdit.getText().toString();

        // The level stays as display text, because models carry the same labels in levelStr.
        fliterModel.level = tvLevel.getText().toString();

        String statu = tvStatu.getText().toString();
        // Status text is turned into server values: blank or R.string.quanbu stays
        // R.string.quanbu, R.string.qiyong becomes Confirmed, and anything else becomes Cancelled.
        if (statu.equals(getString(R.string.quanbu)) || statu.equals("")) {
            fliterModel.statu = getString(R.string.quanbu);
        } else if (statu.equals(getString(R.string.qiyong))) {
            fliterModel.statu = "Confirmed";
        } else {
            fliterModel.statu = "Cancelled";
        }

        filterModelList(fliterModel);
    }

    /**
     * 清楚搜索条件数据
     */
    private void clearSearchData() {
        // Blank labels are what the popups and doFliter read as the R.string.quanbu choice.
        tvLevel.setText("");
        tvStatu.setText("");

        // setText fires the watcher and therefore a doFliter pass; the guard skips that pass when
        // the box is already empty.
        if (!searchEdit.getText().toString().equals("")) {
            searchEdit.setText("");
        }

        // Replaced after the labels and box are cleared, so no old criteria survive into the
        // reload.
        fliterModel = new DrpFliterModel();
    }

    private void filterModelList(DrpFliterModel fliterModel) {
        // Before the first load there is nothing to filter, so the adapter keeps what it already
        // shows.
        if (models == null || fliterModel == null) {
            return;
        }

        // Starts from a copy holding every model and removes the ones that fail; models itself is
        // not changed here.
        ArrayList<DistributorModel> filterModels = new ArrayList<>();
        filterModels.addAll(models);

        for (int i = 0; i < models.size(); i++) {
            DistributorModel model = models.get(i);
            // Stays false until one of the three text checks passes, and with an empty search all
            // three pass. Example: the text A1 keeps a row named Alpha whose number is A12,
            // because the number check alone is enough.
            boolean containsSerachEditInput = false;

            //搜索条件
            if (StringUtil.isEmpty(fliterModel.drpName)
                    || model.name.contains(fliterModel.drpName)
                    || !filterModels.contains(model)) {
                containsSerachEditInput = true;
            }
            if (StringUtil.isEmpty(fliterModel.drpNo)
                    || model.no.contains(fliterModel.drpNo)
                    || !filterModels.contains(model)) {
                containsSerachEditInput = true;
            }
            if (StringUtil.isEmpty(fliterModel.remark)
                    || (model.remark != null && model.remark.contains(fliterModel.remark))
                    || !filterModels.contains(model)) {
                containsSerachEditInput = true;
            }

            //不匹配搜索内容的移除
            if (!containsSerachEditInput) {
                filterModels.remove(model);
            }

            //搜索等级
            if (!StringUtil.isEmpty(fliterModel.level)
                    && !model.levelStr.equals(fliterModel.level)
                    && !fliterModel.level.equals(getString(R.string.quanbu))
                    && filterModels.contains(model)) {
                // A row is dropped for level only when a level is chosen, that level is not
                // R.string.quanbu, and the row's levelStr differs.
                filterModels.remove(model);
            }

            //搜索状态
            if (!StringUtil.isEmpty(fliterModel.statu)
                    && !model.status.equals(fliterModel.statu)
                    && !fliterModel.statu.equals(getString(R.string.quanbu))
                    && filterModels.contains(model)) {
                // Status compares the server value set by doFliter, Confirmed or Cancelled,
                // against model.status.
                filterModels.remove(model);
            }

            // Called on every pass, so the adapter sees the copy as it stands at that point; the
            // last pass leaves the final result.
            mAdapter.setFilterData(filterModels);
        }
    }

    /**
     * 当下滑刷新时
     */
    @Override
    public void onRefresh() {
        // Filters are cleared first, so the reloaded list is shown unfiltered and the labels match
        // it.
        clearSearchData();
        getDrpList();
    }

    //获取供销商列表
    private void getDrpList() {
        // Posts the DrpList method to BaseActivity.URL with no parameters; the callback delivers
        // the parsed list.
        JustRequestUtil.post(this, BaseActivity.URL, "DrpList", new RequestCallBack<ArrayList<DistributorModel>>() {
            @Override
            public void onSuccess(ArrayList<DistributorModel> distributorListModel) {
                if (distributorListModel != null) {
                    // The returned list becomes the unfiltered source for filterModelList.
                    models = distributorListModel;

                    //转换等级字符串
                    for (int i = 0; i < distributorListModel.size(); i++) {
                        DistributorModel model = distributorListModel.get(i);

                        // Levels 1 to 5 get their display labels, which the level filter matches
                        // against the popup's button text; any other level leaves levelStr unset.
                        if (model.level.equals("1")) {
                            model.levelStr = getString(R.string.yiji);
                        } else if (model.level.equals("2")) {
                            model.levelStr = getString(R.string.erji);
                        } else if (model.level.equals("3")) {
                            model.levelStr = getString(R.string.sanji);
                        } else if (model.level.equals("4")) {
                            model.levelStr = getString(R.string.siji);
                        } else if (model.level.equals("5")) {
                            model.levelStr = getString(R.string.wuji);
                        }
                    }

                    // Stops the pull-to-refresh spinner only when a refresh started this load, as
                    // opposed to onCreate.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Shows the full list, replacing any filtered view.
                    mAdapter.setNewData(models);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the error and stops the spinner; the previous list stays in place.
                DialogJst.showError(DistributorManageActivity.this, msg, 3);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * 修改供销商信息
     *
     * @param paramsModel 更新字段model
     */
    private void updateDrp(final DrpUpdateParamsModel paramsModel) {


        // The server takes one parameter: the four fields as a JSON string, e.g.
        // {"drp_co_id":"12","level":"2","remark":"x","status":"Confirmed"}.
        List<Object> params = new ArrayList<>();
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("drp_co_id", paramsModel.drp_co_id);
        jsonObject.put("level", paramsModel.level);
        jsonObject.put("remark", paramsModel.remark);
        jsonObject.put("status", paramsModel.status);
        params.add(jsonObject.toJSONString());

        // EditDrp is posted to the user endpoint, not to the BaseActivity.URL used for loading.
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "EditDrp", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast("修改成功");
                //直接更新数据而不请求
                DistributorModel model = (DistributorModel) mAdapter.getItem(paramsModel.position);
                model.level = paramsModel.level;
                // Uses the same 1-to-5 label mapping as getDrpList, so the level filter keeps
                // matching after an edit.
                if (model.level.equals("1")) {
                    model.levelStr = getString(R.string.yiji);
                } else if (model.level.equals("2")) {
                    model.levelStr = getString(R.string.erji);
                } else if (model.level.equals("3")) {
                    model.levelStr = getString(R.string.sanji);
                } else if (model.level.equals("4")) {
                    model.levelStr = getString(R.string.siji);
                } else if (model.level.equals("5")) {
                    model.levelStr = getString(R.string.wuji);
                }
                model.remark = paramsModel.remark;
                // The request status cancel is stored as Cancelled, the value the status filter
                // compares against.
                model.status = "cancel".equals(paramsModel.status) ? "Cancelled" : paramsModel.status;

                // Edit mode is left only on success, so a failed save keeps the row editable.
                model.isEditStatu = false;

                //更新当前item
                mAdapter.notifyItemChanged(paramsModel.position);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(DistributorManageActivity.this, msg, 3);
                // Only switch-driven updates roll back: the switch is flipped to its previous side
                // and the status is restored from lastStatus. A failed save from the commit button
                // only shows the error.
                if (paramsModel.isUpdatingStatus) {
                    paramsModel.isUpdatingStatus = false;
                    paramsModel.slideSwitch.setState(!paramsModel.slideSwitch.getState());
                    paramsModel.status = paramsModel.lastStatus;
                }
            }
        });
    }
}
