/*
 * Shows a sales report screen with a totals header, a date range with preset buttons, a bar chart
 * of sale amounts and a list of per-distributor or per-salesman rows. One SaleReportRequestModel
 * holds the filter. The preset buttons, the two-step time selector and the filter screen's result
 * each update startDate and endDate plus that model, then call loadData. loadData opens a loading
 * dialog and sends two requests: the chart, and one list report picked by the lower radio group.
 * Each callback bumps loadingIndex, and whichever finishes second closes the dialog. Bars and
 * x-axis labels come from the same chart start and end dates, by day up to 31 days and by month
 * beyond that.
 */
package com.tortarel.mobile.stalls.modules.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.home.fragment.PayDataReauestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SaleFlowModel;
import com.nineoldandroids.view.ViewHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Report screen and the lower radio group's owner; it also listens to the upper preset-date group
 * through onCheckedChanged.
 */
public class ReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView saleAmountText, returnAmountText, goodsSaleCountText, orderSaleCountText, goodsReturnCountText, orderReturnCountText, dateSelectorText;
    private RadioGroup group;
    private BarChart mBarChart;
    private BarData mBarData;
    private ImageView expandImg;
    private RelativeLayout msgLayout;
    private RadioGroup radioGroup;
    private TextView typeText;
    /**
     * Date pattern used by getBarData to get today's date when it places day bars.
     */
    public String FORMAT = "yyyy-MM-dd";
    protected RecyclerView mRecyclerView;
    private ReportAdapter mAdapter;
    /**
     * Shared filter sent with both list reports, handed to the filter and detail screens, and
     * replaced wholesale by the filter screen's result.
     */
    private SaleReportRequestModel requestModel;
    private View headerView;
    /**
     * Current range shown in the header; getChart and the chart helpers read these fields
     * directly, not the request model.
     */
    private String startDate;
    private String endDate;
    /**
     * Start date from the first step of the time selector, held until the end date is accepted.
     */
    private String pickedStartDate;
    /**
     * True while the next time selector pick is the start date; read both when the selector opens
     * and when it returns a pick.
     */
    boolean isStartDateClick;
    private TimeSelector timeSelector;
    /**
     * Starts false, so the detail layout is hidden until the expand icon is first tapped.
     */
    private boolean isMsgLayoutVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_activity);
        init();
        initRecycleView();
        initHeaderView();
        loadData();
    }

    private void init() {
        initTitleLayout(getString(R.string.baobiao));
        ImageView rightImg=(ImageView)findViewById(R.id.iv_right);
        rightImg.setImageResource(R.drawable.icon_filter_white);
        rightImg.setVisibility(View.VISIBLE);
        // Opens the filter screen with the current model under request code 10; onActivityResult
        // takes any RESULT_OK result as a new model.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ReportActivity.this,ReportFilterActivity.class);
                intent.putExtra("requestModel",requestModel);
                startMActivityForResult(intent,10);
            }
        });
        requestModel = SaleReportRequestModel.getDefault();
        // A missing setting or "-1" leaves shop_ids as the default model built it.
        String u_shop = mSp.getJustSetting("u_shop");
        if (!StringUtil.isEmpty(u_shop) && !u_shop.equals("-1")) {
            try {
                // only numeric shop ids are added to the filter
                Integer.valueOf(u_shop);
                // Only reached when Integer.valueOf did not throw, so a non-numeric value goes to
                // the catch and is not added.
                requestModel.shop_ids.add(u_shop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new ReportAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Keeps the header shown while the empty view is displayed, so the date controls and chart
        // stay reachable when a report has no rows.
        mAdapter.setHeaderAndEmpty(true);
        headerView = getLayoutInflater().inflate(R.layout.layout_report_top, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headerView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ReportActivity.this, ReportDetailActivity.class);
                List<SaleFlowModel> data = mAdapter.getData();
                SaleFlowModel saleFlowModel = data.get(position);
                // The lower radio group decides what a row stands for: under btn_dis the detail
                // screen gets sellType false and the distributor id and name, otherwise sellType
                // true and the creator id and name. The request model is passed in both cases.
                if (radioGroup.getCheckedRadioButtonId() == R.id.btn_dis) {
                    intent.putExtra("sellType", false);
                    intent.putExtra("drp_co_id", saleFlowModel.drp_co_id);
                    intent.putExtra("drp_co_name", saleFlowModel.drp_co_name);
                } else {
                    intent.putExtra("sellType", true);
                    intent.putExtra("creator", saleFlowModel.creator);
                    intent.putExtra("creator_name", saleFlowModel.creator_name);
                }
                intent.putExtra("requestModel", requestModel);
                startMActivity(intent);
            }
        });
    }


    private void initHeaderView() {
        dateSelectorText = (TextView) headerView.findViewById(R.id.tv_date_selector);
        // Both ends start as today, matching the btn_today button checked below.
        startDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        dateSelectorText.setText(startDate + " ~ " + endDate);
        StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");

        saleAmountText = (TextView) headerView.findViewById(R.id.tv_amount_sale);
        returnAmountText = (TextView) headerView.findViewById(R.id.tv_amount_return);
        goodsSaleCountText = (TextView) headerView.findViewById(R.id.tv_count_goods_sale);
        orderSaleCountText = (TextView) headerView.findViewById(R.id.tv_count_order_sale);
        goodsReturnCountText = (TextView) headerView.findViewById(R.id.tv_count_goods_return);
        orderReturnCountText = (TextView) headerView.findViewById(R.id.tv_count_order_return);

        group = (RadioGroup) headerView.findViewById(R.id.group);
        // Checked before the listener is attached, so this does not start a load; loadData in
        // onCreate handles the first load.
        group.check(R.id.btn_today);
        group.setOnCheckedChangeListener(this);

        mBarChart = (BarChart) headerView.findViewById(R.id.barChart);

        headerView.findViewById(R.id.layout_date_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the date row restarts the two-step pick with the start date.
                isStartDateClick = true;
                showTimeSelector();
            }
        });

        expandImg = (ImageView) headerView.findViewById(R.id.iv_expand);
        msgLayout = (RelativeLayout) headerView.findViewById(R.id.layout_msg);
        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMsgLayoutVisible = !isMsgLayoutVisible;
                msgLayout.setVisibility(isMsgLayoutVisible ? View.VISIBLE : View.GONE);
                // The arrow turns 180 degrees while the detail layout is open and back to 0 when
                // it closes.
                ViewHelper.setRotation(expandImg, isMsgLayoutVisible ? 180 : 0);
            }
        });
        radioGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
        typeText = (TextView) headerView.findViewById(R.id.tv_type);
        // Switching between distributor and salesman view reloads only the list report, not the
        // chart; the counter is reset first.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadingIndex = 0;
                if (checkedId == R.id.btn_dis) {
                    getSaleFlow();
                } else {
                    getSalesmanReport();
                }
            }
        });
        // The listener is attached already, so this check fires it and sends a SaleReport request
        // during setup, before loadData runs.
        radioGroup.check(R.id.btn_dis);


    }

    /**
     * Counts finished requests in the current load; each callback adds one, and on reaching 2 the
     * loading dialog is closed and the count reset to 0.
     */
    private int loadingIndex = 0;

    /**
     * Fills the header totals from a list report response. Any empty field shows "0", and a
     * non-empty refund amount gets a "- " prefix, e.g. a refund amount of 20 becomes "- " plus its
     * currency format.
     */
    private void fillData(SaleReportModel model) {
        saleAmountText.setText(!StringUtil.isEmpty(model.saleamount) ? CurrencyUtil.getCurrencyFormat(model.saleamount) : "0");
        returnAmountText.setText(!StringUtil.isEmpty(model.refundamount) ? "- " + CurrencyUtil.getCurrencyFormat(model.refundamount) : "0");
        StringUtil.setSignedTxtSpan(saleAmountText, 14, 0, 0, getString(R.string.currency));
        StringUtil.setSignedTxtSpan(returnAmountText, 9, 0, 0, getString(R.string.currency));

        goodsSaleCountText.setText(!StringUtil.isEmpty(model.saleqty) ? model.saleqty : "0");
        orderSaleCountText.setText(!StringUtil.isEmpty(model.salenum) ? model.salenum : "0");
        goodsReturnCountText.setText(!StringUtil.isEmpty(model.refundqty) ? model.refundqty : "0");
        orderReturnCountText.setText(!StringUtil.isEmpty(model.refundnum) ? model.refundnum : "0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned model replaces the whole filter, and its dates drive the header text and
        // the next load.
        if(resultCode== Activity.RESULT_OK){
            requestModel= (SaleReportRequestModel) data.getSerializableExtra("requestModel");
            startDate =requestModel.begin_date;
            endDate =requestModel.end_date;
            dateSelectorText.setText(startDate + " ~ " + endDate);
            StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");
            loadData();
            // Unchecks the preset buttons because the range now comes from the filter. The -1
            // callback this fires returns early in onCheckedChanged, so it does not start a second
            // load.
            group.clearCheck();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup also calls back for clearCheck with id -1. findViewById returns null for a
        // negative id, so those calls return here.
        RadioButton btn = (RadioButton) findViewById(checkedId);
        if (btn == null || !btn.isChecked())
            return;
        switch (checkedId) {
            case R.id.btn_today:
                startDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                onDateSelect();
                break;
            case R.id.btn_yesterday:
                // Yesterday is a single-day range one day back; getChartStartDate still widens it
                // for the chart.
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                onDateSelect();
                break;
            case R.id.btn_curweek:
                // the last seven days, including today
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                onDateSelect();
                break;
            default:
                break;
        }
    }


    private void showTimeSelector() {
        // The selector is built once and reused for both steps, so its handler reads
        // isStartDateClick at the moment each pick comes in.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    // The time selector is a two-step pick. The first pick holds the start date
                    // aside and reopens the selector for the end date. Both picks are applied only
                    // when compareDate accepts the end date against the start date.
                    if (isStartDateClick) {
                        isStartDateClick = false;
                        pickedStartDate = time;
                        showTimeSelector();
                        showToast("\u8bf7\u9009\u62e9\u7ed3\u675f\u65f6\u95f4");
                    } else {
                        // Only an end date that compareDate accepts against the held start date
                        // commits both dates. Otherwise the selector stays open for another end
                        // pick, and pickedStartDate is kept.
                        if (DateUtil.compareDate(time, pickedStartDate)) {
                            startDate = pickedStartDate;
                            endDate = time;
                            timeSelector.dismiss();
                            onDateSelect();
                            // A custom range matches none of the presets, so they are unchecked;
                            // the resulting -1 callback is ignored.
                            group.clearCheck();
                        } else {
                            showToast(getString(R.string.jieshushijianbunengzaoyukaishishijian));
                        }
                    }
                }
            }, "");
        }

        // The start step opens on the current startDate and the end step on the current endDate,
        // each with its own title.
        if (isStartDateClick) {
            timeSelector.setTitle(getString(R.string.kaishishijian));
            timeSelector.show(startDate, false);
        } else {
            timeSelector.setTitle(getString(R.string.jieshushijian));
            timeSelector.show(endDate, false);
        }
    }

    /**
     * Copies the range into requestModel so the list reports use it; getChart reads startDate and
     * endDate itself.
     */
    private void onDateSelect() {
        dateSelectorText.setText(startDate + " ~ " + endDate);
        StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");
        requestModel.begin_date = startDate;
        requestModel.end_date = endDate;
        loadData();
    }

    private void loadData() {
        loadingIndex = 0;
        // One dialog covers both requests sent below and is closed through the loadingIndex count,
        // not by either request alone.
        DialogJst.startLoading(this);
        getChart();
        if (radioGroup.getCheckedRadioButtonId() == R.id.btn_dis) {
            getSaleFlow();
        } else {
            getSalesmanReport();
        }
    }

    private void getSaleFlow() {
        List<Object> list = new ArrayList<>();
        // The whole filter model goes as a single JSON string parameter to the SaleReport method
        // at the activity's URL.
        list.add(JSONObject.toJSONString(requestModel));
        JustRequestUtil.post(this, URL, "SaleReport", list, new RequestCallBack<SaleReportModel>() {
            @Override
            public void onSuccess(SaleReportModel saleReportModel) {
                fillData(saleReportModel);
                // Adapter type 0 with the distributor column label; getSalesmanReport sets type 1
                // instead.
                mAdapter.setTYPE(0);
                typeText.setText("\u5206\u9500\u5546");
                // When the response has no datas list, the rows from the last load stay in the
                // adapter.
                if (saleReportModel.datas != null)
                    mAdapter.setNewData(saleReportModel.datas);
                loadingIndex++;
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure still counts toward the two finished requests, so the dialog closes
                // even if one request fails.
                loadingIndex++;
                DialogJst.showError(ReportActivity.this, msg, 3);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }
        });
    }

    private void getSalesmanReport() {
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(requestModel));
        // Same request body as getSaleFlow, sent to the SalesmanReport method; a success fills the
        // same header totals.
        JustRequestUtil.post(this, URL, "SalesmanReport", list, new RequestCallBack<SaleReportModel>() {
            @Override
            public void onSuccess(SaleReportModel saleReportModel) {
                fillData(saleReportModel);
                typeText.setText("\u4e1a\u52a1\u5458");
                mAdapter.setTYPE(1);
                if (saleReportModel.datas != null)
                    mAdapter.setNewData(saleReportModel.datas);
                loadingIndex++;
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingIndex++;
                DialogJst.showError(ReportActivity.this, msg, 3);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }
        });
    }


    private void getChart() {
        List<Object> list = new ArrayList<>();
        // The chart request builds its own JSON instead of serializing requestModel: the begin
        // date comes from getChartStartDate, while the status list and shop ids are taken from the
        // filter.
        JSONObject object = new JSONObject();
        object.put("begin_date", getChartStartDate());
        object.put("end_date", endDate);
        object.put("statuss", requestModel.status);
        object.put("shopids", requestModel.shop_ids);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/mobile/h5/pos/storefront/report/report.aspx", "LoadRpt", list, new RequestCallBack<ChartModel>() {
            @Override
            public void onSuccess(ChartModel chartModel) {
                loadingIndex++;
                // The bar data is rebuilt from the current startDate and endDate each time the
                // chart loads.
                mBarData = getBarData(chartModel);
                showBarChart(mBarChart, mBarData);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingIndex++;
                DialogJst.showError(ReportActivity.this, msg, 3);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }
        });
    }

    /**
     * Start date for the chart: a single-day range of today or yesterday is
     * widened so that the chart shows three days.
     *
     * @return the chart's start date
     */
    private String getChartStartDate() {
        // Any other start date is used as it is. A start of today gives a chart start two days
        // back, and a start of yesterday gives three days back.
        String chartStartDate = startDate;
        if (startDate.equals(DateUtil.getNextDay("yyyy-MM-dd", 0))) {
            chartStartDate = DateUtil.getNextDay("yyyy-MM-dd", -2);
        }
        if (startDate.equals(DateUtil.getNextDay("yyyy-MM-dd", -1))) {
            chartStartDate = DateUtil.getNextDay("yyyy-MM-dd", -3);
        }
        return chartStartDate;
    }

    private void getPayData() {
        List<Object> list = new ArrayList<>();
        PayDataReauestModel model = PayDataReauestModel.getDefault();
        // The same widened start date as the chart, with the filter's end date.
        model.FromDate = getChartStartDate();
        model.ToDate = requestModel.end_date;
        list.add(JSONObject.toJSONString(model));
        JustRequestUtil.post(this, "/mobile/service/report/report.aspx", "LoadPayData", list, new RequestCallBack<ChartModel>() {
            @Override
            public void onSuccess(ChartModel chartModel) {
            }
            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ReportActivity.this, msg, 3);
            }
        }.setforbidLoadingProgress(true));
    }

    private void showBarChart(BarChart barChart, BarData barData) {
        barChart.setDrawBorders(false);

        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);
        barChart.setDrawGridBackground(false);
        barChart.setGridBackgroundColor(0x70FFFFFF);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        // Dragging stays on while scaling and pinch zoom are off, so the chart can be panned but
        // not zoomed.
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setData(barData);

        Legend mLegend = barChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(6f);
        // Transparent legend text hides the empty data set label and leaves only the circle form.
        mLegend.setTextColor(Color.TRANSPARENT);

        XAxis xAxis = barChart.getXAxis();
        // A granularity of 1 keeps one x label per bar index, since bars sit at whole-number x
        // positions.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setDrawGridLines(false);


        xAxis.setValueFormatter(new IAxisValueFormatter() {
                                    @Override
                                    public String getFormattedValue(float v, AxisBase axisBase) {
                                        // Uses the same 31-day limit as getBarData, so labels
                                        // follow the same mode as the bars.
                                        boolean isDayChartMode = DateUtil.getDiscrepantDays(getChartStartDate(), endDate) <= 31 ? true : false;
                                        String value;
                                        if (isDayChartMode) {
                                            // Turns a bar index into a date relative to today:
                                            // offset = v - days(chart start, today) + 1. With a
                                            // day count of 3, v = 2 gives 2 - 3 + 1 = 0, today's
                                            // date.
                                            value = DateUtil.getNextDay("MM-dd", (int) (v - DateUtil.getDiscrepantDays(getChartStartDate(), DateUtil.getNowTime("yyyy-MM-dd")) + 1f));
                                        } else {
                                            try {
                                                // Month labels index the month list between
                                                // startDate and endDate, the same list getBarData
                                                // uses. A bad index or parse failure shows "0".
                                                List<String> monthList = DateUtil.getMonthBetween(startDate, endDate);
                                                value = monthList.get((int) v);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                value = "0";
                                            }
                                        }
                                        return value;
                                    }


                                }

        );

        // The only caller passes mBarChart, so these axis and marker settings apply to the same
        // chart as the barChart parameter.
        YAxis mRAxis = mBarChart.getAxisRight();
        mRAxis.setEnabled(false);
        YAxis mLAxis = mBarChart.getAxisLeft();
        mLAxis.setTextColor(Color.parseColor("#999999"));

        mLAxis.setDrawAxisLine(true);
        mLAxis.setDrawGridLines(false);
        // The y axis starts at 0, so sale amounts are drawn from zero.
        mLAxis.setAxisMinimum(0f);
        barChart.animateX(500);


        // The marker shows the highlighted bar's value; no x formatter is passed.
        XYMarkerView mv = new XYMarkerView(ReportActivity.this, null);
        mv.setChartView(mBarChart);
        mBarChart.setMarker(mv);

    }


    private BarData getBarData(ChartModel chartModel) {

        // The day count from the chart start to endDate picks the mode: 31 or fewer makes one bar
        // per day, more makes one bar per month.
        int count = DateUtil.getDiscrepantDays(getChartStartDate(), endDate);
        boolean isDayChartMode = count <= 31 ? true : false;
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        if (isDayChartMode) {//天模式
            // del shifts the day bars back when endDate is before today. When del is 0, the last
            // bar (i = 1) falls on today.
            int del = DateUtil.getDiscrepantDays(endDate, DateUtil.getNextDay(FORMAT, 0)) - 1;
            ArrayList<ChartModel.ChartData> days_data = chartModel.days_data;
            int j = 0;
            // Runs from the oldest day to the newest, so x index j grows with the date from 0 to
            // count - 1.
            for (int i = count; i > 0; i--) {
                String curDate = DateUtil.getNextDay("yyyy-MM-dd", -(i + del - 1));
                String saleAmount = "0";
                // Linear search for the server row whose dt matches; a missing row or an empty
                // amount leaves the bar at 0.
                for (ChartModel.ChartData model : days_data) {
                    if (!model.dt.equals(curDate))
                        continue;
                    if (!StringUtil.isEmpty(model.sale_amount)) {
                        saleAmount = model.sale_amount;
                    } else {
                        saleAmount = "0";
                    }
                    break;
                }
                BarEntry entry = new BarEntry(j, StringUtil.toFloat(saleAmount));
                j++;
                yValues.add(entry);
            }

        } else {//月模式

            try {
                // Months come from startDate, not the widened chart start, and each month is
                // placed at its index i in the list.
                List<String> monthList = DateUtil.getMonthBetween(startDate, endDate);
                ArrayList<ChartModel.ChartData> months_data = chartModel.months_data;
                for (int i = 0; i < monthList.size(); i++) {
                    String saleAmount = "0";
                    for (ChartModel.ChartData model : months_data) {
                        if (!model.dt.equals(monthList.get(i)))
                            continue;
                        if (!StringUtil.isEmpty(model.sale_amount)) {
                            saleAmount = model.sale_amount;
                        } else {
                            saleAmount = "0";
                        }
                        break;
                    }
                    BarEntry entry = new BarEntry(i, StringUtil.toFloat(saleAmount));
                    yValues.add(entry);
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }

        }


        BarDataSet barDataSet = new BarDataSet(yValues, "");


        barDataSet.setValueTextColor(Color.parseColor("#eb6100"));
        barDataSet.setColor(Color.parseColor("#97D3FE"));
        barDataSet.setHighLightColor(Color.parseColor("#0C9AF8"));

        List<BarDataSet> barSets = new ArrayList<BarDataSet>();
        barSets.add(barDataSet);


        BarData mBarData = new BarData(barDataSet);
        // A narrow range gets thin bars: a day count of 1 gives width 0.1, 2 gives 0.2, and
        // anything else 0.4.
        int c = DateUtil.getDiscrepantDays(getChartStartDate(), endDate);
        if (c == 1)
            mBarData.setBarWidth(0.1f);
        else if (c == 2)
            mBarData.setBarWidth(0.2f);
        else
            mBarData.setBarWidth(0.4f);
        mBarData.setValueFormatter(new DefaultValueFormatter(2) {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                // only zero values get a label
                return v ==0f ? "0" : "";
            }
        });
        return mBarData;
    }


    /**
     * Chart popup for a tapped bar, attached to mBarChart in showBarChart.
     */
    public class XYMarkerView extends MarkerView {

        private TextView tvContent;
        private DecimalFormat format;
        private IAxisValueFormatter xAxisValueFormatter;

        public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
            // The superclass inflates layout_marker, so tv_content can be looked up right after
            // this call.
            super(context, R.layout.layout_marker);
            this.xAxisValueFormatter = xAxisValueFormatter;
            tvContent = (TextView) findViewById(R.id.tv_content);
            format = new DecimalFormat("###.0");
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Shows the entry's y value, the bar's sale amount, in currency format; the superclass
            // call then applies the marker's layout.
            tvContent.setText(CurrencyUtil.getCurrencyFormat("" + e.getY()) );
            super.refreshContent(e, highlight);
        }


        /**
         * Centers the marker horizontally above the highlighted bar.
         */
        @Override
        public MPPointF getOffset() {
            // The negative height puts the marker's bottom edge at the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

    }

}
