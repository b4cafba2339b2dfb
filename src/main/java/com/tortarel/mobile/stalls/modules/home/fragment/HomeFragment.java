/*
 * Runs the home screen: a grid of shortcut buttons, a header with sales totals and a bar chart of
 * sales, all inside a pull-to-refresh list. Shortcut buttons come from the bundled topmenus.json
 * asset, minus the entries that the stored AppMenus permission list does not name. The date radio
 * buttons rewrite begin_date and end_date on requestModel, then call loadData. loadData fires a
 * sales-summary request and a chart request in parallel, and loadingIndex counts their callbacks
 * so the loading dialog closes only after both have returned. The chart range comes from
 * getChartStartDate, which widens a one-day range to three days.
 */
package com.tortarel.mobile.stalls.modules.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.BaseFragment;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.model.AppMenuModel;
import com.tortarel.mobile.stalls.modules.distributor.DistributorManageActivity;
import com.tortarel.mobile.stalls.modules.home.GoodsSaleRecordActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillDistributionActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.NhkdActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdNewActivity;
import com.tortarel.mobile.stalls.modules.order.OrdersActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInListActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseListActivity;
import com.tortarel.mobile.stalls.modules.purchase.SupplierListActivity;
import com.tortarel.mobile.stalls.modules.report.ChartModel;
import com.tortarel.mobile.stalls.modules.report.ReportActivity;
import com.tortarel.mobile.stalls.modules.report.SaleReportModel;
import com.tortarel.mobile.stalls.modules.report.SaleReportRequestModel;
import com.tortarel.mobile.stalls.modules.set.MenuModel;
import com.tortarel.mobile.stalls.modules.stock.diaobo.DiaoboListActivity;
import com.tortarel.mobile.stalls.modules.stock.pandian.PandianListActivity;
import com.tortarel.mobile.stalls.modules.stock.ruku.RukuListActivity;
import com.tortarel.mobile.stalls.view.superEasyRefreshLayout.SuperEasyRefreshLayout;
import com.nineoldandroids.view.ViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own grid-button clicks and date-range changes, so it is registered as the listener
 * for both.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private GridLayout mGridLayout;
    private RecyclerView mRecyclerView;
    private SuperEasyRefreshLayout refreshLayout;

    private View headerView;
    private RadioGroup rgroupDate;
    private BarChart mBarChart;
    private TextView saleAmountText, returnAmountText, goodsSaleCountText, orderSaleCountText, goodsReturnCountText, orderReturnCountText;
    private BarData mBarData;
    private String chartStartDate;
    /**
     * Shared query state: the date handlers write it, and both requests, the chart builder and the
     * x-axis label formatter read it each time they run.
     */
    private SaleReportRequestModel requestModel;

    private SaleFlowAdapter adapter;
    private ImageView expandImg;
    private RelativeLayout msgLayout;

    private boolean hasSaleFlow = true;
    /**
     * Counts finished callbacks of the two requests started by loadData; success and failure both
     * count, and reaching 2 closes the dialog and resets it to 0.
     */
    private int loadingIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home2, container, false);

        initView(v);

        return v;
    }

    /**
     * initRecycleView must come before initHeaderView because the header is added to the adapter
     * created there, and the chart is looked up inside headerView, so that lookup can only follow
     * it.
     */
    private void initView(View v) {
        mGridLayout = v.findViewById(R.id.gridlayout);

        initRecycleView(v);
        initHeaderView();

        initMenu();
        initRequestModel();

        // 图表
        mBarChart = headerView.findViewById(R.id.barChart);

        // Runs last, because it reads requestModel and the bar chart view set up above.
        loadData();
    }

    private void initRecycleView(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new SaleFlowAdapter(getContext());
        // The adapter is bound directly to the list; in this code its only content is the header
        // added in initHeaderView.
        adapter.bindToRecyclerView(mRecyclerView);

        refreshLayout = v.findViewById(R.id.refreshlayout);
        // Pull-to-refresh reloads both requests; the refresh indicator is cleared only by the
        // sales-summary callbacks in getSaleFlow.
        refreshLayout.setOnRefreshListener(new SuperEasyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void initHeaderView() {
        // Inflating with a null parent drops the root layout params from the XML, so width
        // MATCH_PARENT and height WRAP_CONTENT are set by hand before the view becomes the list
        // header.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_home_header, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addHeaderView(headerView);

        // 日期选择
        rgroupDate = headerView.findViewById(R.id.group);
        rgroupDate.setOnCheckedChangeListener(this);
        // Makes today the default range when the header is built.
        rgroupDate.check(R.id.btn_today);

        headerView.findViewById(R.id.layout_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                startMActivity(intent);
            }
        });

        saleAmountText = headerView.findViewById(R.id.tv_amount_sale);
        returnAmountText = headerView.findViewById(R.id.tv_amount_return);
        goodsSaleCountText = headerView.findViewById(R.id.tv_count_goods_sale);
        orderSaleCountText = headerView.findViewById(R.id.tv_count_order_sale);
        goodsReturnCountText = headerView.findViewById(R.id.tv_count_goods_return);
        orderReturnCountText = headerView.findViewById(R.id.tv_count_order_return);

        expandImg = headerView.findViewById(R.id.iv_expand);
        msgLayout = headerView.findViewById(R.id.layout_msg);
        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the message panel; the next line reads the new visibility, so the arrow
                // turns to 180 degrees when the panel is hidden and back to 0 when shown.
                msgLayout.setVisibility(msgLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ViewHelper.setRotation(expandImg, msgLayout.getVisibility() != View.VISIBLE ? 180 : 0);
            }
        });
    }

    /**
     * Builds one button per entry of topMenu after setMenus has filtered it; it must run after
     * setMenus because it iterates the list that method assigns.
     */
    private void initMenu() {
        setMenus();

        for (int i = 0; i < topMenu.size(); i++) {
            AppMenuModel model = topMenu.get(i);
            Button child = (Button) getLayoutInflater().inflate(R.layout.item_home_top, null);
            String name = model.name;
            // Only the four names matched here get a string resource as their label; any other
            // menu name is shown exactly as it appears in the asset.
            switch (name) {
                case "商品":
                    name = getString(R.string.shangpin);
                    break;
                case "批发开单":
                    name = getString(R.string.pifakaidan);
                    break;
                case "订单":
                    name = getString(R.string.dingdan);
                    break;
                case "分销商":
                    name = getString(R.string.fenxiaoshang);
                    break;
            }
            child.setText(name);
            // The tag keeps the untranslated name from the asset, and onClick switches on this tag
            // rather than on the visible label.
            child.setTag(model.name);

            child.setCompoundDrawables(null,
                    getResources().getDrawable(getImageResourceId(model.pic)),
                    null,
                    null);

            mGridLayout.addView(child);

            ViewUtil.setBtnImg(child, 25, 1);
            child.setOnClickListener(this);
        }
    }

    /**
     * Starts from the default request and adds the stored u_shop setting as a shop filter, unless
     * it is empty or "-1"; in those cases shop_ids keeps whatever the default holds.
     */
    private void initRequestModel() {
        requestModel = SaleReportRequestModel.getDefault();
        String u_shop = mSp.getJustSetting("u_shop");
        if (!StringUtil.isEmpty(u_shop) && !u_shop.equals("-1")) {
            requestModel.shop_ids.add(u_shop);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds for the grid buttons, which are the only views this listener is attached
        // to in initMenu.
        Button btn = (Button) v;
        String text = (String) btn.getTag();
        Intent intent = new Intent();
        // A tag that matches no case leaves the Intent with no component, so the check below
        // starts nothing for it.
        switch (text) {
            case "商品":
                intent.setClass(getActivity(), ErpProductListActivity.class);
                break;
            case "批发开单":
                intent.setClass(getActivity(), PfkdNewActivity.class);
                break;
            case "订单":
                intent.setClass(getActivity(), OrdersActivity.class);
                break;
            case "分销商":
                intent.setClass(getActivity(), DistributorManageActivity.class);
                break;
            case "商品销售记录":
                intent.setClass(getActivity(), GoodsSaleRecordActivity.class);
                break;
            case "分销报货":
                intent.setClass(getActivity(), ErpStoreFrontBillDistributionActivity.class);
                break;
            case "拿货开单":
                intent.setClass(getActivity(), NhkdActivity.class);
                break;
            case "采购入库":
                intent.setClass(getActivity(), PurchaseInListActivity.class);
                break;
            case "供应商":
                intent.setClass(getActivity(), SupplierListActivity.class);
                break;
            case "裁床单":
                intent.setClass(getActivity(), PurchaseListActivity.class);
                break;
            case "商品入库":
                intent.setClass(getActivity(), RukuListActivity.class);
                // RukuListActivity is opened with the extra type set to "in".
                intent.putExtra("type", "in");
                break;
            case "库存调拨":
                intent.setClass(getActivity(), DiaoboListActivity.class);
                break;
            case "库存盘点":
                intent.setClass(getActivity(), PandianListActivity.class);
                break;
        }

        if (intent != null && intent.getComponent() != null) {
            startMActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Today sets begin and end to the current day; yesterday sets both to day -1; this week
        // spans day -6 to day 0, seven days counting today.
        if (checkedId == R.id.btn_today) {  // 今天
            requestModel.begin_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
            requestModel.end_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        } else if (checkedId == R.id.btn_yesterday) {   // 昨天
            requestModel.begin_date = DateUtil.getNextDay("yyyy-MM-dd", -1);
            requestModel.end_date = DateUtil.getNextDay("yyyy-MM-dd", -1);
        } else if (checkedId == R.id.btn_curweek) {     // 本周
            requestModel.begin_date = DateUtil.getNextDay("yyyy-MM-dd", -6);
            requestModel.end_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        }

        // Reloads for every checked change, including an id not listed above, which leaves the
        // dates as they were.
        loadData();
    }

    private void loadData() {
        // Resets the counter before starting the two requests, since each of their callbacks adds
        // one and the dialog closes at 2.
        loadingIndex = 0;

        DialogJst.startLoading(getActivity());
        getSaleFlow();
        getChart();
    }

    // =================================================== 流水部分 ============================================================

    // 请求销售汇总数据
    private void getSaleFlow() {
        List<Object> list = new ArrayList<>();
        // The whole request model is serialized to one JSON string and sent as the only argument
        // of the call.
        list.add(JSONObject.toJSONString(requestModel));

        // setforbidLoadingProgress(true) is set on both requests, so the dialog started in
        // loadData and closed by the counter covers them both.
        JustRequestUtil.post(getActivity(), BaseActivity.URL, "SaleReport", list, new RequestCallBack<SaleReportModel>() {
            @Override
            public void onSuccess(SaleReportModel saleReportModel) {

                fillData(saleReportModel);

                // Only this request stops the pull-to-refresh spinner; the chart callbacks leave
                // it alone.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                loadingIndex++;

                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure still counts toward the two callbacks, so the dialog closes even when
                // one or both requests fail.
                DialogJst.showError(getActivity(), msg, 3);

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                loadingIndex++;

                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }
        }.setforbidLoadingProgress(true));
    }

    // 填充销售数据
    private void fillData(SaleReportModel model) {
        // Empty amounts show "0", and the refund amount gets a "- " prefix only when it is
        // present.
        saleAmountText.setText(!StringUtil.isEmpty(model.saleamount) ? CurrencyUtil.getCurrencyFormat(model.saleamount) : "0");
        returnAmountText.setText(!StringUtil.isEmpty(model.refundamount) ? "- " + CurrencyUtil.getCurrencyFormat(model.refundamount) : "0");

        // The sale and refund totals get the currency string with different size arguments, 14 and
        // 9.
        StringUtil.setSignedTxtSpan(saleAmountText, 14, 0, 0, getString(R.string.currency));
        StringUtil.setSignedTxtSpan(returnAmountText, 9, 0, 0, getString(R.string.currency));

        // The four count fields are shown as the server sent them, with "0" in place of an empty
        // value.
        goodsSaleCountText.setText(!StringUtil.isEmpty(model.saleqty) ? model.saleqty : "0");
        orderSaleCountText.setText(!StringUtil.isEmpty(model.salenum) ? model.salenum : "0");
        goodsReturnCountText.setText(!StringUtil.isEmpty(model.refundqty) ? model.refundqty : "0");
        orderReturnCountText.setText(!StringUtil.isEmpty(model.refundnum) ? model.refundnum : "0");
    }

    // ==================================== 菜单 =========================================

    List<AppMenuModel> topMenu;

    /**
     * Reads an asset line by line and joins the lines without separators, which is harmless for
     * JSON. On an IOException it returns whatever was read before the error, possibly an empty
     * string, and the reader is always closed in finally.
     */
    private String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = getActivity().getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Looks up a public static field of R.drawable by name through reflection. For any exception,
     * such as an unknown or null name, it keeps the fallback drawable id assigned before the
     * lookup. The field is static, so the instance passed to get is not used to read it.
     */
    public int getImageResourceId(String name) {
        R.drawable drawables = new R.drawable();
        int resId = R.drawable.abc_btn_switch_to_on_mtrl_00001;
        try {
            Field field = R.drawable.class.getField(name);
            resId = (Integer) field.get(drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public void setMenus() {
        // The full menu comes from the bundled asset, and the stored AppMenus setting decides
        // which entries remain.
        topMenu = JSON.parseArray(getJson("topmenus.json"), AppMenuModel.class);
        String appMenus = mSp.getJustSetting("AppMenus");

        ArrayList<MenuModel> menuModels = (ArrayList<MenuModel>) JSONObject.parseArray(appMenus, MenuModel.class);
        // If the setting does not parse to a list, filtering is skipped and every asset entry
        // stays.
        if (menuModels != null) {
            ArrayList<String> nameArray = new ArrayList<>();
            for (MenuModel model : menuModels) {
                // Permission names are compared with every "@" removed.
                nameArray.add(model.name.replace("@", ""));
            }
            // 去掉没有权限的菜单
            if (!nameArray.contains("商品")) {
                // Each block removes only the first entry with that name, and it breaks right
                // after remove because continuing the for-each over a modified list would throw
                // ConcurrentModificationException.
                for (AppMenuModel model : topMenu) {
                    if (model.name.equals("商品")) {
                        topMenu.remove(model);
                        break;
                    }
                }
            }

            if (!nameArray.contains("批发开单")) {
                for (AppMenuModel model : topMenu) {
                    if (model.name.equals("批发开单")) {
                        topMenu.remove(model);
                        break;
                    }
                }
            }

            // Each order entry needs the permission of its own name, as in all-apps.
            if (!nameArray.contains("订单")) {
                for (AppMenuModel model : topMenu) {
                    if (model.name.equals("订单")) {
                        topMenu.remove(model);
                        break;
                    }
                }
            }

            if (!nameArray.contains("订单列表")) {
                for (AppMenuModel model : topMenu) {
                    if (model.name.equals("订单列表")) {
                        topMenu.remove(model);
                        break;
                    }
                }
            }

            // The distributor shortcut stays only when its name is in the permission list.
            if (!nameArray.contains("分销商")) {
                for (AppMenuModel model : topMenu) {
                    if (model.name.equals("分销商")) {
                        topMenu.remove(model);
                        break;
                    }
                }
            }
        }
    }

    // =================================================== 图表部分 =========================================================

    /**
     * 请求支付方式
     */
    private void getPayData() {
        // Sends the chart date range, from the widened start to the request end date, to
        // LoadPayData, and shows the server message on failure.
        List<Object> list = new ArrayList<>();

        PayDataReauestModel model = PayDataReauestModel.getDefault();
        model.FromDate = getChartStartDate();
        model.ToDate = requestModel.end_date;

        list.add(JSONObject.toJSONString(model));

        JustRequestUtil.post(getActivity(), "/mobile/service/report/report.aspx", "LoadPayData", list, new RequestCallBack<ChartModel>() {
            @Override
            public void onSuccess(ChartModel chartModel) {
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(getActivity(), msg, 3);
            }
        }.setforbidLoadingProgress(true));
    }

    /**
     * 请求销售数据
     */
    private void getChart() {
        List<Object> list = new ArrayList<>();

        // The chart uses the widened start from getChartStartDate rather than begin_date, and
        // sends the status under the key "statuss".
        JSONObject object = new JSONObject();
        object.put("begin_date", getChartStartDate());
        object.put("end_date", requestModel.end_date);
        object.put("statuss", requestModel.status);
        list.add(object.toJSONString());

        JustRequestUtil.post(getActivity(), "/mobile/h5/pos/storefront/report/report.aspx", "LoadRpt", list, new RequestCallBack<ChartModel>() {
            @Override
            public void onSuccess(ChartModel chartModel) {
                // The bars are rebuilt and redrawn before the callback is counted, so the dialog
                // closes only after the chart has been updated.
                mBarData = getBarData(chartModel);
                showBarChart(mBarChart, mBarData);

                loadingIndex++;

                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(getActivity(), msg, 3);
                loadingIndex++;

                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }
        }.setforbidLoadingProgress(true));
    }

    /**
     * 获取图表的开始日期
     */
    private String getChartStartDate() {
        // A one-day range is stretched back to three days so the chart shows three bars. Today
        // gives day -2 to today, and yesterday gives day -3 to yesterday. The seven-day range, or
        // any other begin date, is returned unchanged.
        String chartStartDate = requestModel.begin_date;

        if (requestModel.begin_date.equals(DateUtil.getNextDay("yyyy-MM-dd", 0))) {      //当天再往前加两天
            chartStartDate = DateUtil.getNextDay("yyyy-MM-dd", -2);
        }

        if (requestModel.begin_date.equals(DateUtil.getNextDay("yyyy-MM-dd", -1))) {      //昨天再往前加两天
            chartStartDate = DateUtil.getNextDay("yyyy-MM-dd", -3);
        }

        return chartStartDate;
    }

    /**
     * Pop-up shown over a touched bar, holding the currency string and the bar's value.
     */
    public class XYMarkerView extends MarkerView {

        private TextView tvContent;
        private IAxisValueFormatter xAxisValueFormatter;
        private DecimalFormat format;

        public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
            super(context, R.layout.layout_marker);

            this.xAxisValueFormatter = xAxisValueFormatter;
            tvContent = findViewById(R.id.tv_content);
            // The pattern "###.0" always prints one decimal and no forced integer digit, so
            // 1234.56 shows as 1234.6 and 0.5 as .5.
            format = new DecimalFormat("###.0");
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            tvContent.setText(getString(R.string.currency) + format.format(e.getY()));

            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Moves the pop-up left by half its width and up by its full height, so it sits
            // centred above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

    private void showBarChart(BarChart barChart, BarData barData) {
        barChart.setDrawBorders(false);  // 是否添加边框
        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);// 数据描述
        barChart.setDrawGridBackground(false); // 是否显示表格颜色
        // Color.WHITE is 0xFFFFFFFF, so masking with 0x70FFFFFF gives white with alpha 0x70, which
        // is 112 of 255.
        barChart.setGridBackgroundColor(Color.WHITE & 0x70FFFFFF); // 表格的的颜色，在这里是是给颜色设置一个透明度

        barChart.setTouchEnabled(true); // 设置是否可以触摸
        barChart.setDragEnabled(true);// 是否可以拖拽
        barChart.setScaleEnabled(false);// 是否可以缩放 x和y轴
        barChart.setPinchZoom(false);  //设置x轴和y轴能否同时缩放
        barChart.setDrawBarShadow(false);

        // The data must be set before the legend and axes below are styled, because they are read
        // from the chart that holds it.
        barChart.setData(barData); // 设置数据

        Legend mLegend = barChart.getLegend(); // 设置比例图标示，就是那个一组y的value的
        mLegend.setForm(Legend.LegendForm.CIRCLE);// 样式
        mLegend.setFormSize(6f);// 图例形状大小
        mLegend.setTextColor(Color.TRANSPARENT);// 颜色

        XAxis xAxis = barChart.getXAxis();// x轴的标示
        xAxis.setGranularity(1f); // 最小间隔 --x轴刻度之间的最小间隔
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setDrawGridLines(false);// 是否绘制格网线
        //设置X轴文字的格式
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The mode is recomputed on every label call, using the same 31-day threshold as
                // getBarData, so labels and bars agree on day versus month mode.
                boolean isDayChartMode = DateUtil.getDiscrepantDays(getChartStartDate(), requestModel.end_date) <= 31;

                String v = "0";

                if (isDayChartMode) {
                    // Turns a bar index into a date by offsetting from today. Taking
                    // getDiscrepantDays as counting both end days, the today range starts at day
                    // -2 and the count is 3. Index 0 then gives 0-3+1 = -2, which is day -2, and
                    // index 2 gives today.
                    v = DateUtil.getNextDay("MM-dd",
                            (int) (value - DateUtil.getDiscrepantDays(getChartStartDate(),
                                    DateUtil.getNowTime("yyyy-MM-dd")) + 1));
                } else {
                    try {
                        List<String> monthList = DateUtil.getMonthBetween(chartStartDate, requestModel.end_date);

                        // In month mode the label is the month string at the bar index; any
                        // exception leaves the label as "0".
                        v = monthList.get((int) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return v;
            }
        });

        YAxis mRAxis = mBarChart.getAxisRight();
        // Only the left axis is shown, and it starts at 0, so every bar is measured from zero.
        mRAxis.setEnabled(false);//不显示右侧Y轴

        YAxis mLAxis = mBarChart.getAxisLeft();
        mLAxis.setTextColor(Color.parseColor("#999999"));
        mLAxis.setDrawAxisLine(true);
        mLAxis.setDrawGridLines(false);// 是否绘制格网线
        mLAxis.setAxisMinimum(0);

        // 动画
        barChart.animateX(500);

        // The marker gets no axis formatter and is attached to the chart so it can position itself
        // over the touched bar.
        XYMarkerView mv = new XYMarkerView(getActivity(), null);
        mv.setChartView(mBarChart);
        mBarChart.setMarker(mv);
    }

    /***
     * bar图表设置数据
     */
    private BarData getBarData(ChartModel chartModel) {
        int count = DateUtil.getDiscrepantDays(getChartStartDate(), requestModel.end_date);

        boolean isDayChartMode = count <= 31;

        ArrayList<BarEntry> yValues = new ArrayList<>();

        if (isDayChartMode) {
            // nextNum is the gap from end_date back to today. For the yesterday range, 2-1 gives
            // 1, so i from 3 down to 1 yields days -3, -2 and -1.
            int nextNum = DateUtil.getDiscrepantDays(requestModel.end_date, DateUtil.getNextDay("yyyy-MM-dd", 0)) - 1;
            ArrayList<ChartModel.ChartData> days_data = chartModel.days_data;

            int j = 0;
            for (int i = count; i > 0; i--) {
                String curDate = DateUtil.getNextDay("yyyy-MM-dd", -(i + nextNum - 1));
                String saleAmount = "0";

                // Matches the server rows by exact date string; a day with no row, or with an
                // empty sale_amount, becomes a zero bar.
                for (ChartModel.ChartData model : days_data) {
                    if (model.dt.equals(curDate)) {

                        if (!StringUtil.isEmpty(model.sale_amount)) {
                            saleAmount = model.sale_amount;
                        } else {
                            saleAmount = "0";
                        }

                        break;
                    }
                }

                float xValue = j++;

                BarEntry barEntry = new BarEntry(xValue, StringUtil.toFloat(saleAmount));
                yValues.add(barEntry);
            }
        } else {
            try {
                List<String> monthList = DateUtil.getMonthBetween(chartStartDate, requestModel.end_date);
                ArrayList<ChartModel.ChartData> months_data = chartModel.months_data;

                for (int i = 0; i < monthList.size(); i++) {
                    String saleAmount = "0";

                    for (ChartModel.ChartData model : months_data) {
                        // Month rows are matched by comparing dt with the month label string in
                        // the same way, defaulting to zero.
                        if (model.dt.equals(monthList.get(i))) {

                            if (!StringUtil.isEmpty(model.sale_amount)) {
                                saleAmount = model.sale_amount;
                            } else {
                                saleAmount = "0";
                            }

                            break;
                        }
                    }

                    float xValue = i;

                    BarEntry barEntry = new BarEntry(xValue, StringUtil.toFloat(saleAmount));
                    yValues.add(barEntry);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // y轴的数据集合
        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setValueTextColor(Color.parseColor("#eb6100"));
        //柱状图颜色
        barDataSet.setColor(Color.parseColor("#97D3FE"));
        //高亮的颜色
        barDataSet.setHighLightColor(Color.parseColor("#0C9AF8"));

        List<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet); // add the datasets

        // 创建 BarData 对象. 这个对象就是直方图要显示的数据对象.
        BarData barData = new BarData(barDataSet);
        // A bar width of 0.4 fills 40 percent of the one-unit gap that the granularity of 1 sets
        // between bars.
        barData.setBarWidth(0.4f);//设置柱子宽度

        barData.setValueFormatter(new DefaultValueFormatter(2) {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero-value bars are labelled "0" and all others get no label, leaving their
                // values to the marker; the two decimals passed to the base class do not affect
                // this method.
                return value == 0 ? "0" : "";
            }
        });

        return barData;
    }
}
