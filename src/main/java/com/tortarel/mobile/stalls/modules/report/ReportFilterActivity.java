/*
 * Edits a SaleReportRequestModel taken from the "requestModel" extra and returns it through
 * setResult under the same key. The filters are a date range, sale statuses, after-sale statuses
 * and shops. onCreate first finds the views in init, then fills them from the model in initDate,
 * then loads shops asynchronously. The check listeners write straight into the model's status,
 * aftersale_status and shop_ids lists, so the model always reflects the boxes. The dates are held
 * in startDate and endDate and are copied into the model only on commit.
 */
package com.tortarel.mobile.stalls.modules.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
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

public class ReportFilterActivity extends BaseActivity {

    private SaleReportRequestModel requestModel;
    private String startDate;
    private String endDate;

    private TextView dateSelectorText;
    private TimeSelector timeSelector;

    private CheckBox saleAllStatuBox;
    private CheckBox saleWaitConfirmStatuBox;
    private CheckBox saleFHZStatuBox;
    private CheckBox saleYFHStatuBox;

    private CheckBox returnAllStatuBox;
    private CheckBox returnConfirmStauBox;
    private CheckBox returnWaitConfirmStatuBox;

    private FlowLayout shopsLayout;

    /**
     * Three slots for the sale status boxes; the sale listener checks the "all" box only when
     * status holds exactly three tags.
     */
    private CheckBox[] saleStatuArray = new CheckBox[3];
    /**
     * Two slots for the return status boxes, matching the size == 2 check in
     * returnStatuCheckChangedListener.
     */
    private CheckBox[] returnStatuArray = new CheckBox[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_filter);

        // Edits go into this received object; the same object is later put back into the result
        // intent.
        requestModel = (SaleReportRequestModel) getIntent().getSerializableExtra("requestModel");

        init();
        initDate();
        getShopList();
    }

    private void init() {
        initTitleLayout(getString(R.string.shaixuan));
        findViewById(R.id.layout_data_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date row always restarts the two-step pick at the start date.
                isStartDateClick = true;
                showTimeSelector();
            }
        });

        saleAllStatuBox = (CheckBox) findViewById(R.id.box_sale_all);
        saleStatuArray[0] = saleWaitConfirmStatuBox = (CheckBox) findViewById(R.id.box_sale_waitconfirm);
        saleStatuArray[1] = saleFHZStatuBox = (CheckBox) findViewById(R.id.box_sale_fhz);
        saleStatuArray[2] = saleYFHStatuBox = (CheckBox) findViewById(R.id.box_sale_yfh);


        // Toggling "all" sets each sale box. Each setChecked fires saleStatuCheckChangedListener,
        // which updates requestModel.status and then resets the "all" box from the resulting list
        // size.
        saleAllStatuBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = saleAllStatuBox.isChecked();
                for (CheckBox box : saleStatuArray) {
                    if (box != saleAllStatuBox) {
                        box.setChecked(isChecked);
                    }
                }
            }
        });

        returnAllStatuBox = (CheckBox) findViewById(R.id.box_return_all);
        returnStatuArray[0] = returnConfirmStauBox = (CheckBox) findViewById(R.id.box_return_confirm);
        returnStatuArray[1] = returnWaitConfirmStatuBox = (CheckBox) findViewById(R.id.box_return_waitconfirm);

        // The return "all" box works the same way: both boxes' checked-change listeners rewrite
        // aftersale_status.
        returnAllStatuBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = returnAllStatuBox.isChecked();
                returnConfirmStauBox.setChecked(checked);
                returnWaitConfirmStatuBox.setChecked(checked);
            }
        });

        shopsLayout = (FlowLayout) findViewById(R.id.layout_shops);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });
    }

    /**
     * Listeners are attached before setChecked, so setting each box from its tag also syncs the
     * model's lists and the "all" boxes. Example: with status holding only "sent", the box tagged
     * "sent" is checked, the other two are unchecked, and the "all" box ends unchecked because the
     * list size is 1, not 3.
     */
    private void initDate() {
        ArrayList<String> status = requestModel.status;
        for (CheckBox box : saleStatuArray) {
            box.setOnCheckedChangeListener(saleStatuCheckChangedListener);
            String tag = (String) box.getTag();
            box.setChecked(status.contains(tag));
        }
        ArrayList<String> retrunSatatus = requestModel.aftersale_status;
        for (CheckBox box : returnStatuArray) {
            box.setOnCheckedChangeListener(returnStatuCheckChangedListener);
            String tag = (String) box.getTag();
            box.setChecked(retrunSatatus.contains(tag));
        }

        // The dates are reloaded from the model, so after a reset the shown range becomes the
        // default one.
        startDate = requestModel.begin_date;
        endDate = requestModel.end_date;
        dateSelectorText = (TextView) findViewById(R.id.tv_date);
        dateSelectorText.setText(startDate + " ~ " + endDate);
        StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");
    }

    /**
     * Checks run in this order: shops, then sale statuses, then after-sale statuses. Only the
     * first empty list gets a toast.
     */
    private void doCommit() {
        if (requestModel.shop_ids.isEmpty()) {
            showToast(getString(R.string.xuanzedianpu));
        } else if (requestModel.status.isEmpty()) {
            showToast(getString(R.string.xuanzexiaoshoudanzhuangtai));
        } else if (requestModel.aftersale_status.isEmpty()) {
            showToast(getString(R.string.xuanzetuikuandanzhuangtai));
        } else {
            Intent intent = new Intent();
            // Only here do the picked dates reach the model; picking a range and then leaving
            // without committing returns nothing.
            requestModel.begin_date = startDate;
            requestModel.end_date = endDate;
            intent.putExtra("requestModel", requestModel);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Replaces the model with the defaults and reruns initDate so the status boxes and dates match
     * it. The new model's shop_ids is empty, which matches unchecking every shop box here.
     */
    private void doReset() {
        requestModel = SaleReportRequestModel.getDefault();
        initDate();
        // setChecked does not trigger shopClickListener, so this only changes how the boxes look
        // and leaves shop_ids as it is.
        for (CheckBox box : shopBoxArray) {
            box.setChecked(false);
        }
    }

    /**
     * The selector is built once and reused. isStartDateClick decides whether it opens on
     * startDate with the start title or on endDate with the end title.
     */
    private void showTimeSelector() {
        if (null == timeSelector) {

            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    // The first pick is only parked in pendingStartDate, and the selector reopens
                    // for the end date. startDate and endDate change only after a valid second
                    // pick, so an unfinished pick keeps the old range.
                    if (isStartDateClick) {
                        isStartDateClick = false;
                        pendingStartDate = time;
                        showTimeSelector();
                        showToast(getString(R.string.jieshushijian));
                    } else {
                        // When compareDate returns true the range is stored, the selector is
                        // dismissed and the label is redrawn. Otherwise a toast is shown and the
                        // selector stays open for another end date.
                        boolean bo = DateUtil.compareDate(time, pendingStartDate);
                        if (bo) {
                            startDate = pendingStartDate;
                            endDate = time;
                            timeSelector.dismiss();
                            dateSelectorText.setText(startDate + " ~ " + endDate);
                            StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");
                        } else {
                            showToast(getString(R.string.jieshushijianbunengzaoyukaishishijian));
                        }

                    }
                }
            }, "");
        }
        if (isStartDateClick) {
            timeSelector.setTitle(getString(R.string.kaishishijian));
            timeSelector.show(startDate, false);
        } else {
            timeSelector.setTitle(getString(R.string.jieshushijian));
            timeSelector.show(endDate, false);
        }
    }

    /**
     * Shared between the date row's click handler and the selector callback to track which half of
     * the range is being picked.
     */
    boolean isStartDateClick;
    private String pendingStartDate;

    /**
     * Adds or removes the box's tag so that status has no duplicates. It also runs for setChecked
     * calls made from code, which is what lets the "all" box and initDate drive the model.
     */
    CompoundButton.OnCheckedChangeListener saleStatuCheckChangedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String tag = (String) buttonView.getTag();
                    ArrayList<String> status = requestModel.status;
                    if (isChecked && !status.contains(tag)) {
                        status.add(tag);
                    }
                    if (!isChecked && status.contains(tag)) {
                        status.remove(tag);
                    }
                    // The "all" box is checked exactly when all three sale tags are present.
                    saleAllStatuBox.setChecked(status.size() == 3);
                }
            };

    CompoundButton.OnCheckedChangeListener returnStatuCheckChangedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String tag = (String) buttonView.getTag();
                    ArrayList<String> status = requestModel.aftersale_status;
                    if (isChecked && !status.contains(tag)) {
                        status.add(tag);
                    }
                    if (!isChecked && status.contains(tag)) {
                        status.remove(tag);
                    }
                    // The return "all" box is checked exactly when both after-sale tags are
                    // present.
                    returnAllStatuBox.setChecked(status.size() == 2);
                }
            };

    /**
     * Posts "GetShopList" with the single argument "bind". A failure is ignored, so no shop boxes
     * are added.
     */
    private void getShopList() {
        List<Object> list = new ArrayList<>();
        list.add("bind");
        JustRequestUtil.post(this, UrlConfig.URL, "GetShopList", list, new RequestCallBack<List<ShopModel>>() {

            @Override
            public void onSuccess(List<ShopModel> model) {
                // An empty or null result adds no boxes, not even "全选".
                if (null != model && !model.isEmpty()) {
                    ShopModel allSelectModel = new ShopModel();
                    allSelectModel.shop_name = "全选";
                    // The "全选" entry is put at index 0 with a sentinel id. shopClickListener
                    // relies on it staying first in shopBoxArray.
                    allSelectModel.shop_id = -10000 +"";
                    model.add(0, allSelectModel);
                    setShops(model);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }


    /**
     * Holds the shop boxes in the order of the shop list, with "全选" at index 0 when shops were
     * loaded.
     */
    private ArrayList<CheckBox> shopBoxArray = new ArrayList<>();

    private void setShops(List<ShopModel> models) {
        for (ShopModel model : models) {
            View v = getLayoutInflater().inflate(R.layout.layout_report_checkbox, null);
            shopsLayout.addView(v);
            CheckBox box = (CheckBox) v.findViewById(R.id.box);
            box.setText(model.shop_name);
            // The tag holds the shop id, which setShopId adds to or removes from shop_ids.
            box.setTag(model.shop_id);

            // A box starts checked when its id is already in the model's shop_ids.
            ArrayList<String> shops = requestModel.shop_ids;
            for ( String shop : shops ){
                if ( model.shop_id.equals(shop) ){
                    box.setChecked(true);
                    break;
                }
            }

            shopBoxArray.add(box);
            box.setOnClickListener(shopClickListener);
        }
    }

    /**
     * This is a click listener, not a checked-change listener, so it runs only on user taps and
     * has to update shop_ids itself.
     */
    View.OnClickListener shopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox box = (CheckBox) v;
            boolean isChecked = box.isChecked();
            // The "全选" box is recognised by its label. It applies its state to every other box and
            // shop id, and its own sentinel id is never added to shop_ids.
            if (box.getText().equals("全选")) {
                for (CheckBox b : shopBoxArray) {
                    if (box != b) {
                        String id = (String) b.getTag();
                        setShopId(isChecked, id);
                        b.setChecked(isChecked);
                    }
                }
            } else {
                String shop_id = (String) box.getTag();
                setShopId(isChecked, shop_id);
                // "全选" is checked when every real shop is selected. Example: 3 shops give 4 boxes,
                // so "全选" is checked when shop_ids holds 3 ids.
                shopBoxArray.get(0).setChecked(requestModel.shop_ids.size() == shopBoxArray.size()-1);
            }
        }
    };

    /**
     * Adding skips an id that is already present and removing skips one that is absent, so
     * shop_ids stays a list of distinct ids.
     */
    private void setShopId(boolean checked, String shop_id ){
        if (checked) {
            if ( !requestModel.shop_ids.contains(shop_id) ) {
                requestModel.shop_ids.add(shop_id);
            }
        } else {
            if (requestModel.shop_ids.contains(shop_id)) {
                requestModel.shop_ids.remove(shop_id);
            }
        }
    }

}
