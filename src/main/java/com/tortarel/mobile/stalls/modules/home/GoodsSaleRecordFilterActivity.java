/*
 * Lets the user edit an IIdSaleSortREquestBean that arrives under the "requestBean" extra: sale
 * statuses, shops, a date range and the sort order. Checkbox listeners change requestModel's
 * Status and Shops lists in place as boxes change. The dates and sort order are held in fields and
 * written back only in doCommit, which returns the bean under "requestModel" with RESULT_OK. init
 * must run before initDate, because initDate reads the checkboxes and radio buttons that init
 * looks up. The shop boxes appear only after the GetShopList request succeeds.
 */
package com.tortarel.mobile.stalls.modules.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.UrlConfig;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.view.FlowLayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class GoodsSaleRecordFilterActivity extends BaseActivity {

    /**
     * The three status boxes, in layout order. The string tag of each box is the value stored in
     * requestModel.Status.
     */
    private CheckBox[] saleStatuArray = new CheckBox[3];
    private CheckBox saleAllStatuBox;
    private TextView dateSelectorText;
    private String startDate;
    private String endDate;
    private RadioButton orderByCountBtn;
    private RadioButton orderByAmountBtn;
    private TimeSelector timeSelector;
    /**
     * The bean being edited. doReset replaces it with a fresh default, so listeners must read it
     * through this field and not keep their own reference.
     */
    private IIdSaleSortREquestBean requestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_record_filter);
        requestModel = (IIdSaleSortREquestBean) getIntent().getSerializableExtra("requestBean");
        init();
        initDate();
        getShopList();//从服务器获取店铺列表(里面相应作了默认勾选)
        initDate();
    }

    private void init() {
        initTitleLayout(getString(R.string.shaixuan));
        shopsLayout = findViewById(R.id.layout_shops);
        orderByCountBtn = (RadioButton) findViewById(R.id.btn_order_bycount);
        orderByAmountBtn = (RadioButton) findViewById(R.id.btn_order_byamount);
        ViewUtil.setLeftBtnImg((RadioButton) orderByCountBtn, 18);
        ViewUtil.setLeftBtnImg((RadioButton) orderByAmountBtn, 18);

        orderByCountBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestModel.OrderBy = "qty desc";
            }
        });
        findViewById(R.id.layout_data_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDateClick = true;
                showTimeSelector();
            }
        });
        dateSelectorText = findViewById(R.id.tv_date);
        dateSelectorText.setText(startDate + " ~ " + endDate);
        StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");

        saleAllStatuBox = findViewById(R.id.box_sale_all);
        saleStatuArray[0] = findViewById(R.id.box_sale_waitconfirm);
        saleStatuArray[1] = findViewById(R.id.box_sale_fhz);
        saleStatuArray[2] = findViewById(R.id.box_sale_yfh);

        // A click listener, not a check listener, is used here. The status listener calls
        // setChecked on this box, which does not fire onClick, so the two never call each other in
        // a loop.
        saleAllStatuBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = saleAllStatuBox.isChecked();
                for (CheckBox checkBox : saleStatuArray) {
                    checkBox.setChecked(checked);
                }
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
    }

    /**
     * Keeps Status free of duplicates by checking contains before adding or removing. It checks
     * the all box only when all three tags are present. For example, unchecking one of three
     * leaves size 2, which unchecks the all box.
     */
    CompoundButton.OnCheckedChangeListener saleStatuCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String status = (String) buttonView.getTag();
            ArrayList<String> statusList = requestModel.Status;
            if (isChecked && !statusList.contains(status)) {
                statusList.add(status);
            }
            if (!isChecked && statusList.contains(status)) {
                statusList.remove(status);
            }
            saleAllStatuBox.setChecked(statusList.size() == 3);
        }
    };

    /**
     * Loads the bean into the widgets. Each status box gets its listener before setChecked, so any
     * box whose state changes also updates the all box.
     */
    private void initDate() {
        ArrayList<String> status = requestModel.Status;
        for (CheckBox saleStatuCheckBox : saleStatuArray) {
            saleStatuCheckBox.setOnCheckedChangeListener(saleStatuCheckChangedListener);
            String tag = (String) saleStatuCheckBox.getTag();
            saleStatuCheckBox.setChecked(status.contains(tag));
        }
        startDate = requestModel.FromDate;
        endDate = requestModel.ToDate;

        dateSelectorText = findViewById(R.id.tv_date);
        dateSelectorText.setText(startDate + " ~ " + endDate);
        StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");

        // Only the exact value "amount desc" selects the amount button. Any other value falls back
        // to ordering by count.
        if (requestModel.OrderBy.equals("amount desc")) {
            orderByAmountBtn.setChecked(true);
        } else {
            orderByCountBtn.setChecked(true);
        }
    }

    /**
     * Posts GetShopList with the single argument "bind". A null or empty result, or a failure,
     * leaves the shop area with no boxes.
     */
    private void getShopList(){
        List<Object> args = new ArrayList();
        args.add("bind");
        JustRequestUtil.post(this, UrlConfig.URL, "GetShopList", args, new RequestCallBack<List<ShopModel>>() {
            @Override
            public void onSuccess(List<ShopModel> shopModels) {
                if (shopModels != null && !shopModels.isEmpty()) {
                    ShopModel allSelectModel = new ShopModel();
                    allSelectModel.shop_name = getString(R.string.quanxuan);
                    // This entry is added at index 0. shopClickListener relies on that when it
                    // calls shopBoxArray.get(0) for the select-all box.
                    allSelectModel.shop_id = "-10000";
                    shopModels.add(0, allSelectModel);
                    setShops(shopModels);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    FlowLayout shopsLayout;
    private ArrayList<CheckBox> shopBoxArray = new ArrayList<>();

    /**
     * Inflates one checkbox per shop, tags it with shop_id and adds it to shopBoxArray in list
     * order. A box is pre-checked when its id is already in requestModel.Shops.
     */
    private void setShops(List<ShopModel> dataList) {
        for (ShopModel data : dataList) {
            View v = getLayoutInflater().inflate(R.layout.layout_report_checkbox, null);
            shopsLayout.addView(v);
            CheckBox box = v.findViewById(R.id.box);
            box.setText(data.shop_name);
            box.setTag(data.shop_id);

            ArrayList<String> selectShops = requestModel.Shops;

            if (selectShops != null) {
                for (String selectShop : selectShops) {
                    if (data.shop_id.equals(selectShop)) {
                        box.setChecked(true);
                        break;
                    }
                }
            }
            shopBoxArray.add(box);
            // The listener is attached after the setChecked calls above. setChecked does not fire
            // onClick anyway, so pre-checking never changes Shops.
            box.setOnClickListener(shopClickListener);
        }
    }

    View.OnClickListener shopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox boxThis = (CheckBox) v;
            boolean isChecked = boxThis.isChecked();
            // The select-all box is recognised by its visible text, not by its tag. Its state is
            // copied to every other box, and each of those ids is added to or removed from Shops.
            if (boxThis.getText().equals(getString(R.string.quanxuan))) {
                for (CheckBox checkBox : shopBoxArray) {
                    if (boxThis != checkBox) {
                        setShopId(isChecked, (String) checkBox.getTag());
                        checkBox.setChecked(isChecked);
                    }
                }
            } else {
                setShopId(isChecked, (String) boxThis.getTag());
                // The select-all box is checked when Shops holds one id per real shop. For
                // example, 4 shops plus select-all make 5 boxes, so it is checked when Shops has 4
                // ids.
                shopBoxArray.get(0).setChecked(requestModel.Shops.size() == shopBoxArray.size() - 1);
            }
        }
    };

    /**
     * Adds or removes one id while keeping Shops free of duplicates. Repeated calls with the same
     * state do nothing.
     */
    private void setShopId(boolean selected, String shopId) {
        if (selected) {
            if (!requestModel.Shops.contains(shopId)) {
                requestModel.Shops.add(shopId);
            }
        } else {
            if (requestModel.Shops.contains(shopId)) {
                requestModel.Shops.remove(shopId);
            }
        }
    }

    /**
     * Shared between the date row click and the selector callback. It tells the callback whether
     * the pick that just arrived is the start or the end date.
     */
    boolean isStartDateClick;
    /**
     * Tentative picks. They are copied into startDate and endDate only after both checks in the
     * callback pass.
     */
    private String pickedStartDate;
    private String pickedEndDate;

    /**
     * Runs a two-step pick. The first call shows the start picker. Its callback stores the start,
     * clears the flag and calls this method again to show the end picker. The end pick is checked
     * against the start and against the span limit.
     */
    private void showTimeSelector() {
        // The selector is created once and reused. Its callback reads isStartDateClick each time
        // to know which step it is in.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        isStartDateClick = false;
                        pickedStartDate = time;
                        showTimeSelector();
                    } else {
                        pickedEndDate = time;
                        // The dialog is dismissed only on the success path. On either rejection a
                        // toast is shown, the dialog stays open and the flag stays false, so the
                        // next pick is checked again as an end date.
                        if (DateUtil.compareDate(pickedEndDate, pickedStartDate)) {
                            if (isSelectedTimesDelLessThan31Days()) {
                                timeSelector.dismiss();
                                startDate = pickedStartDate;
                                endDate = pickedEndDate;
                                dateSelectorText.setText(startDate + " ~ " + endDate);
                                StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");
                            }
                        } else {
                            showToast(getString(R.string.jieshushijianbunengzaoyukaishishijian));
                        }
                    }
                }
            }, "");
        }
        // Each picker opens at the date currently in force, not at the tentative pick.
        if (isStartDateClick) {
            timeSelector.setTitle(getString(R.string.kaishishijian));
            timeSelector.show(startDate, false);
        } else {
            timeSelector.setTitle(getString(R.string.jieshushijian));


            timeSelector.show(endDate, false);
        }
    }

    /**
     * Blocks submission while no status is selected. Shops may be left empty.
     */
    private void doCommit() {
        if (requestModel.Status.isEmpty()) {
            showToast(getString(R.string.qingzhishaoxanzeyigezhuangtai));
        } else {
            Intent intent = new Intent();
            requestModel.FromDate = startDate;
            requestModel.ToDate = endDate;
            // The sort order is taken from the radio state at commit time, so it overrides
            // whatever the check listener wrote earlier.
            requestModel.OrderBy = orderByCountBtn.isChecked() ? "qty desc" : "amount desc";
            intent.putExtra("requestModel", requestModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Replaces the bean with the default and redraws statuses, dates and sort from it. The shop
     * boxes are only unchecked on screen.
     */
    private void doReset() {
        requestModel = IIdSaleSortREquestBean.getDefault();
        initDate();
        for (CheckBox box : shopBoxArray) {
            box.setChecked(false);
        }
    }

    /**
     * Counts whole days between the picked start and end dates, truncating partial days. A
     * span of up to 90 days in either direction passes. For example, 91 days (7,862,400,000 ms /
     * 86,400,000) shows the toast and returns false.
     */
    private boolean isSelectedTimesDelLessThan31Days() {
        long subDateLong = DateUtil.subDateLong("yyyy-MM-dd", pickedStartDate, pickedEndDate);
        int del = (int) (subDateLong / (1000 * 60 * 60 * 24));
        if (Math.abs(del) <= 90) {
            return true;
        } else {
            showToast(getString(R.string.shijianjiangebunengchaoguo90tian));
            return false;
        }
    }
}
