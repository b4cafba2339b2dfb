/*
 * Lets the user build a purchase-order filter from an order number, a supplier, a date range and
 * status tags, and returns it to the caller as a PurchaseSearchModel in the result intent.
 * onCreate reads the intent extras (an existing searchModel, fromPurchaseIn, showSupplier), builds
 * the views and the status tag adapter, then copies the model's fields into the inputs. The
 * supplier name comes back from SupplierListActivity under request code 104. Dates come from a
 * single TimeSelector whose target field is picked by isStartDateClick. doCommit copies the inputs
 * back into the model and finishes, while doReset clears them and rebuilds the tags.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.tortarel.mobile.stalls.modules.purchase.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.mobile.stalls.modules.purchase.bean.OrderSearchItemBean;
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseSearchModel;
import com.tortarel.mobile.stalls.modules.stock.ruku.SupplierListActivity;
import com.tortarel.mobile.stalls.view.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PurchaseSearchActivity extends BaseActivity implements View.OnClickListener,
        ShopsSelectWindow.OnShopSelectCommitListener {
    private TextView keyTypeText;
    private ImageView scanImg;
    private TextView suppliersText;
    private TextView selectGoodsText;
    private TagFlowLayout statuTagFlowLayout;
    private TagFlowAdapter statuTagAdaper;
    private List<OrderSearchItemBean> statuTagBeanList;
    /**
     * Labels for the status tags. onCreate replaces these with string resources before initCompose
     * runs. Index i here lines up with index i of statuTagBeanList, and getStatus relies on that.
     */
    private String[] statuTagArray = new String[]{"待审核", "已确认", "完成", "作废", "待发货", "待收货"};
    private String[] statuParamArray = new String[]{"WaitConfirm", "Confirmed", "Finished", "Archive", "Cancelled",
            "WaitDeliver", "WaitReceive"};
    private TextView startDateText;
    private TextView endDateText;
    private ArrayList<AllOrderInfoSearchShopInfo> tagBeanList;
    private EditText searchEdit;
    /**
     * Set by onClick just before the picker opens, and read later by the picker callback to decide
     * which date field receives the chosen time.
     */
    private boolean isStartDateClick;
    private ImageView goodsSelectImg;
    private TimeSelector timeSelector;
    private SupplierSelectWindow supplierSelectWindow;
    private PurchaseSearchModel searchModel;
    private boolean fromPurchaseIn;
    /**
     * Date the picker opens on. It starts as today in initCompose, follows the clicked field's
     * text when that text is not empty, and is cleared by doReset.
     */
    private String cacheDate = "";
    /**
     * Read from the intent, defaulting to true. When false, the supplier row is hidden and
     * doCommit also saves the model as JSON in settings.
     */
    boolean showSupplier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        ActivityManagerTool.getActivityManager().add(this);
        // This must run before initCompose, because initCompose builds the tag beans from this
        // array.
        statuTagArray = new String[]{getString(R.string.daishenhe), getString(R.string.yiqueren), getString(R.string.wancheng), getString(R.string.zuofei), getString(R.string.fahuozhong), getString(R.string.yifahuo)};
        // initCompose creates searchModel and finds the views; only then can initListener attach
        // handlers and bindData fill the inputs.
        initCompose();
        initListener();
        bindData();
    }


    private void initCompose() {
        fromPurchaseIn = getIntent().getBooleanExtra("fromPurchaseIn", false);
        // A model passed in is edited in place and returned; without one, a new empty model is
        // used.
        searchModel = (PurchaseSearchModel) getIntent().getSerializableExtra("searchModel");
        if (searchModel == null) {
            searchModel = new PurchaseSearchModel();
        }
        initTitleLayout(getString(R.string.shaixuan));
        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        keyTypeText.setText(getString(R.string.dingdanhao));
        findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.ed_search_flite);
        scanImg = (ImageView) findViewById(R.id.ordersearch_scan);
        scanImg.setVisibility(View.GONE);
        suppliersText = (TextView) findViewById(R.id.tv_shop_selected);
        suppliersText.setText("");
        startDateText = (TextView) findViewById(R.id.tv_date_start);
        endDateText = (TextView) findViewById(R.id.tv_date_end);
        if (!fromPurchaseIn) {
            findViewById(R.id.ordersearch_by_orderstatus).setVisibility(View.VISIBLE);
        }
        statuTagFlowLayout = (TagFlowLayout) this.findViewById(R.id.id_flowlayout1);
        // Tags come up pre-checked when their label appears in the incoming model's statuStr.
        statuTagBeanList = getTagBeanList(statuTagArray);
        statuTagAdaper = new TagFlowAdapter(this, statuTagFlowLayout, statuTagBeanList);
        statuTagFlowLayout.setAdapter(statuTagAdaper);
        // Today's date in yyyy-MM-dd form becomes the picker's first default.
        cacheDate = DateUtil.getNowTime("yyyy-MM-dd");
        TextView supplierTitleText = (TextView) findViewById(R.id.tv_title_shop);
        supplierTitleText.setText(getString(R.string.xuanzegonghuoshang));
        TextView dateTitleText = (TextView) findViewById(R.id.tv_titie_date);
        dateTitleText.setText(getString(R.string.xuanzedingdanshijian));
        showSupplier = getIntent().getBooleanExtra("showSupplier", true);
        if (!showSupplier) {
            findViewById(R.id.layout_shop).setVisibility(View.GONE);
        }
    }

    private void bindData() {
        // initCompose has already assigned searchModel, so the else branch does not run when
        // called from onCreate.
        if (searchModel != null) {
            searchEdit.setText(searchModel.po_id);
            startDateText.setText(searchModel.po_date_start);
            endDateText.setText(searchModel.po_date_end);
            // An empty seller leaves the supplier field as initCompose cleared it.
            if (!StringUtil.isEmpty(searchModel.seller)) {
                suppliersText.setText(searchModel.seller);
            }
        } else {
            searchModel = new PurchaseSearchModel();
        }
    }

    private void initListener() {
        findViewById(R.id.iv_shop_select).setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        findViewById(R.id.ordersearch_reset).setOnClickListener(this);
        findViewById(R.id.ordersearch_sure).setOnClickListener(this);
        scanImg.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_start:
                // The flag is set before the picker opens because the picker's callback reads it
                // only when a time is chosen.
                isStartDateClick = true;
                showTimeSelector();
                break;
            case R.id.tv_date_end:
                isStartDateClick = false;
                showTimeSelector();
                break;
            case R.id.iv_shop_select:
                Intent intent = new Intent(this, SupplierListActivity.class);
                intent.putExtra("isFromPurchaseSearchActivity", true);
                // Request code 104 is matched in onActivityResult to receive the chosen supplier
                // name.
                startMActivityForResult(intent, 104);
                break;
            case R.id.iv_goods_select:
                Intent intent1 = new Intent(this, ErpProductListActivity.class);
                Bundle bd = new Bundle();
                bd.putString("from", "js");
                intent1.putExtras(bd);
                startActivityForResult(intent1, 105);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.ordersearch_reset:
                doReset();
                break;
            case R.id.ordersearch_sure:
                doCommit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 105) {
            String goodsName = data.getStringExtra("name");
            selectGoodsText.setText(goodsName);
        } else if (requestCode == 104 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            suppliersText.setText(name);
        }

    }

    private void doCommit() {
        // The date fields' text is copied as is, so an unset date becomes an empty string in the
        // model.
        searchModel.po_date_start = startDateText.getText().toString();
        searchModel.po_date_end = endDateText.getText().toString();
        String suppliers = suppliersText.getText().toString();
        if (!suppliers.equals("")) {
            // Names joined by "|" become a comma list, for example "A|B" becomes "A,B".
            searchModel.seller = suppliers.replace("|", ",");
        } else {
            searchModel.seller = "";
        }
        if (!fromPurchaseIn) {
            // Normally the status is the comma-joined labels of the checked tags; when opened from
            // purchase-in, a fixed label is used instead.
            searchModel.statuStr = getStatus();
        } else {
            searchModel.statuStr = "已确认";
        }
        searchModel.po_id = searchEdit.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("searchModel", searchModel);
        if (!showSupplier) {
            // The model is saved to settings only when the supplier section was hidden, serialized
            // with fastjson under a fixed key.
            mSp.addJustSetting("purchaseSearchModle", JSONObject.toJSONString(searchModel));
        }
        // The caller reads the model back from the "searchModel" extra.
        setResult(RESULT_OK, intent);
        this.finish();

    }

    private void doReset() {
        // A new model drops every earlier choice; in purchase-in mode its status is preset to
        // "Confirmed".
        searchModel = new PurchaseSearchModel();
        if (fromPurchaseIn) {
            searchModel.status = "Confirmed";
        }
        searchEdit.setText("");
        startDateText.setText("");
        endDateText.setText("");
        cacheDate = "";
        tagBeanList = null;
        suppliersText.setText("");
        for (OrderSearchItemBean bean : statuTagBeanList) {
            bean.mIsChecked = false;
        }
        // The tags are rebuilt against the new model's statuStr, and the flow layout then gets a
        // new adapter so it redraws with the fresh beans.
        statuTagBeanList = getTagBeanList(statuTagArray);
        statuTagAdaper = new TagFlowAdapter(this, statuTagFlowLayout, statuTagBeanList);
        statuTagFlowLayout.setAdapter(statuTagAdaper);
    }

    private void showSupplierSelectWindow() {
        View view = getLayoutInflater().inflate(R.layout.view_popupwindow_ordersearch_selectshop, null);
        // The window is created once and reused, and the supplier list is handed to it only at
        // that first creation.
        if (supplierSelectWindow == null) {
            supplierSelectWindow = new SupplierSelectWindow(view, this);
            supplierSelectWindow.setShopBeanList(tagBeanList);
            supplierSelectWindow.setOnShopSelectCommitListener(this);
        }
        supplierSelectWindow.showPop(suppliersText, Gravity.CENTER, 0, 0, 0);
    }

    @Override
    public void onShopSelecteCommit(String selectedShop, List<Integer> ShopIdList) {
        // A null or empty selection clears the supplier field; otherwise the selected text is
        // shown as given.
        if (!StringUtil.isEmpty(selectedShop)) {
            suppliersText.setText(selectedShop);
        } else {
            suppliersText.setText("");
        }
    }


    private void showTimeSelector() {
        // Created once. Because its callback checks isStartDateClick at delivery time, the same
        // picker serves both the start and end fields.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        startDateText.setText(time);
                    } else {
                        endDateText.setText(time);
                    }
                }
            }, "");
        }
        timeSelector.setIsLoop(false);
        if (isStartDateClick) {
            timeSelector.setTitle(getString(R.string.kaishishijian));
            // The picker opens on the field's current value when set; otherwise it opens on the
            // last cacheDate, which is today at first and empty after a reset.
            if (!startDateText.getText().toString().equals("")) {
                cacheDate = startDateText.getText().toString();
            }
        } else {
            timeSelector.setTitle(getString(R.string.jieshushijian));
            if (!endDateText.getText().toString().equals("")) {
                cacheDate = endDateText.getText().toString();
            }
        }
        timeSelector.show(cacheDate);
    }


    /**
     * Posts to the supplier service with no parameters; the handler receives an AjaxInfo in
     * msg.obj.
     */
    private void getShopList() {
        List<Object> ls = new LinkedList<Object>();
        String Api = "/mobile/service/scm/supplier.aspx";
        String Method = "GetAllEnableSuppliers";
        WMSHttpUtil.postObject(Api, Method, ls, this, new Handler() {

            @SuppressWarnings({"unchecked", "unused"})
            @Override
            public void handleMessage(Message msg) {

                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONArray shops = (JSONArray) jsonObj.Obj;
                        // The list is rebuilt from scratch on every successful response.
                        tagBeanList = new ArrayList<AllOrderInfoSearchShopInfo>();
                        if (shops != null) {
                            for (int i = 0; i < shops.size(); i++) {
                                JSONObject obj = shops.getJSONObject(i);
                                AllOrderInfoSearchShopInfo bean = new AllOrderInfoSearchShopInfo();
                                bean.shop_name = obj.getString("name");
                                bean.shop_id = obj.getInteger("supplier_id");
                                // A supplier is preselected only when its name equals the whole
                                // seller string, so a comma-joined list of several names matches
                                // none.
                                if (!StringUtil.isEmpty(searchModel.seller) && searchModel.seller.equals(bean.shop_name)) {
                                    bean.isSelected = true;
                                } else {
                                    bean.isSelected = false;
                                }
                                tagBeanList.add(bean);
                            }
                            // The window opens only when the server returns a non-null array; a
                            // successful reply with no array shows nothing.
                            showSupplierSelectWindow();
                        }

                    } else {
                        DialogJst.showError(PurchaseSearchActivity.this, jsonObj.ErrorMsg, 2);
                    }
                } catch (Exception ex) {
                    // Any exception while reading the reply, such as a failed cast or a missing
                    // field, ends in an error dialog instead of a crash.
                    DialogJst.showError(PurchaseSearchActivity.this, ex, 4);
                }

            }
        });
    }


    /**
     * Creates one bean per label, checked when searchModel.statuStr contains that label as a
     * substring.
     */
    private List<OrderSearchItemBean> getTagBeanList(String[] tagNames) {
        List<OrderSearchItemBean> datas = new ArrayList<OrderSearchItemBean>();
        for (int i = 0; i < tagNames.length; i++) {
            OrderSearchItemBean bean = new OrderSearchItemBean();
            bean.mName = tagNames[i];
            if (!StringUtil.isEmpty(searchModel.statuStr) && searchModel.statuStr.contains(bean.mName)) {
                bean.mIsChecked = true;
            } else {
                bean.mIsChecked = false;
            }
            datas.add(bean);
        }
        return datas;
    }

    /**
     * Joins the labels of checked tags with commas: if the first and third tags are checked, the
     * result is label0 + "," + label2, and with none checked it is "".
     */
    public String getStatus() {
        String statu = "";
        for (int i = 0; i < statuTagBeanList.size(); i++) {
            OrderSearchItemBean tagBean = statuTagBeanList.get(i);
            if (tagBean.mIsChecked) {
                statu += statuTagArray[i] + ",";
            }
        }
        // Drops the comma left after the last label.
        if (statu.endsWith(",")) {
            statu = statu.substring(0, statu.length() - 1);
        }
        return statu;
    }

}
