/*
 * Shows the lines of one stock-in or purchase-return order, picked by the "type" extra, and lets
 * the user search them, edit quantities, add or delete goods, and confirm or void the order.
 * getDetail loads the order into rukuOrderDetailModel and skuModels, and every later step reads
 * that state. saveOtherIn sends the whole skuModels list back and, on success, either reloads
 * through getDetail or drops a deleted row locally. Search fills the adapter with a filtered
 * temporary list and leaves skuModels itself unchanged. Saving, adding and deleting depend on an
 * earlier successful getDetail, because saveOtherIn reads fields of rukuOrderDetailModel.
 */
package com.tortarel.mobile.stalls.modules.stock.ruku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.stock.StockGoodsListActivity;
import com.tortarel.mobile.stalls.modules.stock.adapter.RukuDetailAdapter;
import com.tortarel.mobile.stalls.modules.stock.model.RukuOrderDetailModel;
import com.tortarel.mobile.stalls.modules.stock.model.SaveOtherInRequestModel;

import java.util.ArrayList;
import java.util.List;

public class RukuDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * "in" selects the stock-in wording and the SaveOtherIn call; any other value selects the
     * return wording and SaveOtherOut. onCreate overwrites this default with the intent extra.
     */
    private String type = "in";
    private String orderId;
    /**
     * Replaced by each successful getDetail; saveOtherIn copies its seller and warehouse fields
     * into every save request.
     */
    private RukuOrderDetailModel rukuOrderDetailModel;

    private RukuDetailAdapter mAdapter;

    private TextView totalCountText;
    private TextView totalAmountText;

    private View msgLayout;
    private View btnsLayout;

    /**
     * The loaded order's lines, the same list object as rukuOrderDetailModel.items. It stays null
     * until the first load succeeds. Added rows and delete flags are applied to it in place and
     * then saved from it.
     */
    private List<SkuModel> skuModels;

    private EditText searchEdit;
    /**
     * Holds the label picked in the key-type popup; show matches this label's text, not an index,
     * to choose which SkuModel field to search.
     */
    private TextView keyTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_detail);
        // Read before init, because init branches on type for the title and for the confirm button
        // text.
        type = getIntent().getStringExtra("type");
        init();
    }

    private void init() {
        String title = "";
        String supplierName = getIntent().getStringExtra("name");
        orderId = getIntent().getStringExtra("id");

        if (type.equals("in")) {
            title = getString(R.string.shangpinruku);
        }else {
            title = "采购退货";
        }

        initTitleLayout(supplierName + "-" + title);

        getDetail();

        boolean waitConfirm = getIntent().getBooleanExtra("waitConfirm", false);
        // The bottom layout appears only when the caller passes waitConfirm true; RukuListActivity
        // passes whether its first status tab is selected.
        findViewById(R.id.layout_bottom).setVisibility(waitConfirm ? View.VISIBLE : View.GONE);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RukuDetailAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.openLoadAnimation();
        mAdapter.setEmptyView(R.layout.layout_empty);

        mAdapter.setOnDeleteSkuListener(new RukuDetailAdapter.OnDeleteSkuListener() {
            @Override
            public void onDelete(SkuModel item) {
                // Only rows of the current skuModels are handled. The row is flagged rather than
                // removed, so the save request carries isdelete true for it alongside every other
                // row, and index 2 tells saveOtherIn to take it off the screen once the server
                // accepts.
                if (skuModels.contains(item)) {
                    item.delete = true;
                    saveOtherIn((ArrayList) skuModels,2);
                }
            }
        });

        TextView rukuBtn = (TextView) findViewById(R.id.btn_ruku);
        rukuBtn.setText(type.equals("in") ? getString(R.string.shangpinruku) : "确认退货");

        // Edit and commit share one handler that toggles edit mode through switchList.
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_add_goods).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        rukuBtn.setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        msgLayout = findViewById(R.id.layout_msg);
        btnsLayout = findViewById(R.id.layout_btns);
        totalCountText = (TextView) findViewById(R.id.tv_count);
        totalAmountText = (TextView) findViewById(R.id.tv_amount);

        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        findViewById(R.id.layout_keytype_select).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.ed_search_stock);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter reruns on every text change using the label currently in keyTypeText,
                // so picking a new key type alone does not refilter until the search text changes.
                String type = keyTypeText.getText().toString();
                String goodsString = searchEdit.getText().toString();

                show(type, goodsString);
            }
        });
    }

    /**
     * Keeps the skuModels rows whose field, chosen by the type label, contains goodsString as a
     * case-sensitive substring; before the first load succeeds skuModels is null and nothing
     * happens. For example, with type SKU and goodsString "12", a row with sku_id "A123" is kept
     * and one with "A456" is dropped.
     */
    private void show(String type, String goodsString) {

        if (skuModels != null) {
            List<SkuModel> tempList = new ArrayList<>();

            for (SkuModel p : skuModels) {
                String c = "";
                switch (type) {
                    case "款号":
                        c = p.i_id;
                        break;
                    case "SKU":
                        c = p.sku_id;
                        break;
                    case "商品名称":
                        c = p.name;
                        break;
                    case "规格属性":
                        c = p.properties_value;
                        break;
                }

                if (c.contains(goodsString)) {
                    tempList.add(p);
                }
            }

            // An empty search hands skuModels itself back to the adapter, so the adapter again
            // shows the list that saves and deletes act on.
            if (goodsString.equals("")) {
                mAdapter.setNewData(skuModels);
            }else {
                mAdapter.setNewData(tempList);
            }
        }

    }

    /**
     * Loads the order header and lines with the order id as the only parameter. On success it
     * replaces skuModels with the server's list, so any local changes not yet saved are dropped,
     * and then refreshes the rows and the totals.
     */
    private void getDetail() {
        List<Object> postParams = new ArrayList<>();
        postParams.add(orderId);
        JustRequestUtil.post(RukuDetailActivity.this,"/app/storefront/wms/Inout.aspx","LoadInOutDetail",postParams,new RequestCallBack<RukuOrderDetailModel>() {
            @Override
            public void onSuccess(RukuOrderDetailModel inOutDetailModel) {
                rukuOrderDetailModel = inOutDetailModel;
                skuModels = rukuOrderDetailModel.items;

                /**
                 * 缺省：可以不改，直接确认入库
                 * 否则：请修改数量后再入库
                 */
                for (SkuModel s : skuModels) {
                    // checked_qty is also what onActivityResult reads as a row's existing amount
                    // when the same SKU is picked again.
                    s.checked_qty = s.qty;
                }
                mAdapter.setNewData(skuModels);
                caculateCountAndAmount();
            }

            @Override
            public void onFailure(int code, String error) {
                showToast(error);
                // Without a loaded detail there is nothing to add to, save or delete.
                if (skuModels == null) finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
            case R.id.btn_commit:
                switchList();
                break;
            case R.id.btn_add_goods:
                Intent intent = new Intent(RukuDetailActivity.this, StockGoodsListActivity.class);
                // Opens the goods picker in mode 2; its result comes back to onActivityResult
                // under request code 100.
                intent.putExtra("type", 2);
                startMActivityForResult(intent, 100);
                break;
            case R.id.btn_ruku:
                doRuku();
                break;
            case R.id.btn_cancel:
                // doCancel runs from the Handler given to the confirm dialog, not directly from
                // this click.
                DialogJst.sendConfrimMessage(this, getString(R.string.zuofeidanju) + "？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        doCancel();
                    }
                }, null);
                break;
            case R.id.layout_keytype_select:
                showKeyTypeSelectWindow ();
                break;

        }
    }

    private void switchList() {
        // switchEditStatu returns the new mode. Entering edit mode hides the buttons layout and
        // shows the message layout; leaving it saves every line with index 1, which reloads the
        // detail on success.
        boolean isEdit = mAdapter.switchEditStatu();
        btnsLayout.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        msgLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        if (!isEdit) {
            saveOtherIn((ArrayList) skuModels,1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with request code 100 and RESULT_OK are merged.
        if (requestCode==100&&resultCode==RESULT_OK){
            //添加新商品
           ArrayList<SkuModel> m  = (ArrayList<SkuModel>) data.getSerializableExtra("models");

            // Merges the picked SKUs into skuModels by sku_id. On a match, the existing row's qty
            // becomes the picked checked_qty plus the row's own checked_qty, e.g. 3 picked onto a
            // row with checked_qty 5 gives qty "8". An SKU not yet present is inserted at the top,
            // and the whole list is then saved with index 0, which reloads from the server.
            for (int i = 0; i < m.size(); i++) {
                SkuModel m_ = m.get(i);

                boolean contains = false;
                for (int j = 0; j < skuModels.size(); j++) {
                    SkuModel s_ = skuModels.get(j);

                    if (m_.sku_id.equals(s_.sku_id)) {
                        contains = true;
                        //数据相加
                        int added =StringUtil.toInt(m_.checked_qty);
                        int old =StringUtil.toInt(s_.checked_qty);
                        s_.qty = (added + old) + "";
                    }

                }

                if (!contains) {
                    //添加数据
                    skuModels.add(0, m_);
                }
            }
            saveOtherIn((ArrayList) skuModels,0);
        }
    }

    /**
     * Adds up qty as integers for the count, and cost_price times qty through CurrencyUtil string
     * arithmetic for the amount. For example, rows (qty 2, price 1.50) and (qty 3, price 0.20)
     * give a count of 5 and an amount worth 3.60 before currency formatting.
     */
    private void caculateCountAndAmount() {
        int totalCount = 0;
        String totalAmount = "0";
        for (SkuModel skuModel : skuModels) {
            totalCount += StringUtil.toInt(skuModel.qty);
            String thisAmount = CurrencyUtil.multiplyBigDecimal(skuModel.cost_price, skuModel.qty);
            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, thisAmount);
        }

        totalCountText.setText(totalCount + "");
        totalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
    }

    /**
     * Builds one header object (param1) and one Param2 per row of data, each carrying sku_id, qty,
     * cost_price, the delete flag and ioi_id, and posts both as JSON strings. type picks
     * SaveOtherIn or SaveOtherOut. index only decides what happens after success.
     */
    private void saveOtherIn(ArrayList<SkuModel> data,int index) {

        List<Object> postParams = new ArrayList<>();
        SaveOtherInRequestModel m = new SaveOtherInRequestModel();
        m.param1 = new SaveOtherInRequestModel.Param1();
        m.param1.io_id = orderId;
        m.param1.seller_id = rukuOrderDetailModel.seller_id;
        m.param1.seller = rukuOrderDetailModel.receiver_name_en;
        m.param1.wh_id = rukuOrderDetailModel.wh_id;
        m.param1.warehouse = rukuOrderDetailModel.warehouse;

        m.param2s = new ArrayList<>();
        for (SkuModel model : data) {
            SaveOtherInRequestModel.Param2 p = new SaveOtherInRequestModel.Param2();
            p.sku_id = model.sku_id;
            p.qty = model.qty;
            p.cost_price = model.cost_price;
            p.isdelete = model.delete;
            p.ioi_id = model.ioi_id;
            m.param2s.add(p);
        }

        // The header goes first and the line list second.
        postParams.add(JSONObject.toJSONString(m.param1));
        postParams.add(JSONObject.toJSONString(m.param2s));

        JustRequestUtil.post(RukuDetailActivity.this,"/app/storefront/wms/Inout.aspx",type.equals("in") ? "SaveOtherIn" : "SaveOtherOut",postParams,new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                // index 0 means goods were added, 1 means edit mode was left, and 2 means a row
                // was deleted. Cases 0 and 1 reload the detail from the server; case 2 only drops
                // the row locally and recounts the totals.
                if (index==0) {
                    showToast(getString(R.string.caozuochenggong));
                    getDetail();
                }else if (index==1) {
                    showToast(getString(R.string.caozuochenggong));
                    getDetail();
                }else if (index==2) {
                    showToast(getString(R.string.shanchuchenggong));

                    // Only the first row flagged delete is removed, from the rows the adapter
                    // shows (which a search may have narrowed) and from data.
                    for (SkuModel s : data) {
                        if (s.delete) {
                            int p = mAdapter.getData().indexOf(s);
                            mAdapter.remove(p);
                            data.remove(s);
                            break;
                        }
                    }
                    caculateCountAndAmount();


                }
            }

            @Override
            public void onFailure(int code, String error) {
                // On failure nothing is rolled back: a delete flag set by the delete listener
                // stays on its row and goes out again with the next save.
                showToast(error);
            }
        });

    }

    /**
     * Confirms the whole order on the server by id. On success the bottom layout is hidden so it
     * cannot be confirmed again here, and RESULT_OK makes RukuListActivity reload when this screen
     * closes; the activity itself stays open.
     */
    private void doRuku() {
        List<Object> postParams = new ArrayList<>();
        postParams.add(orderId);
        JustRequestUtil.post(RukuDetailActivity.this,"/app/storefront/wms/Inout.aspx","ConfirmInOut",postParams,new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast(getString(R.string.caozuochenggong));
                findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String error) {
                showMsgDialog(error);
            }
        });
    }

    /**
     * Voids the order by id with the same success handling as doRuku: the bottom layout is hidden
     * and RESULT_OK is set so the list reloads.
     */
    private void doCancel() {
        List<Object> postParams = new ArrayList<>();
        postParams.add(orderId);
        JustRequestUtil.post(RukuDetailActivity.this,"/app/storefront/wms/Inout.aspx","CancelInOut",postParams,new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast("作废成功");
                findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String error) {
                showMsgDialog(error);
            }
        });
    }

    /**
     * Vertical offset for the popup: the bottom of the view with id layout plus the status bar
     * height, measured once when the popup is first built.
     */
    private int yOff = 0;
    private MPopWindow keyTypeSelectWindow;
    private View popuView = null;
    RadioGroup group;
    private int keyTypeIndex = 0;

    /**
     * Builds the popup on first use and reuses it afterwards. Checking the first radio button sets
     * the starting choice; each later pick writes the button's label into keyTypeText, which show
     * then matches, and closes the popup.
     */
    private void showKeyTypeSelectWindow () {
        if (null == keyTypeSelectWindow){
            popuView = getLayoutInflater().inflate(R.layout.popu_order_style_search, null);
            keyTypeSelectWindow = new MPopWindow(popuView, this, true );
            yOff = this.findViewById(R.id.layout).getBottom() + DisplayUtil.getStatusBarHeight(this);

            group = (RadioGroup) popuView.findViewById(R.id.group);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton btn = (RadioButton) popuView.findViewById(checkedId);
                    keyTypeText.setText(btn.getText().toString());
                    keyTypeSelectWindow.dismiss();
                }
            });

            RadioButton btn = (RadioButton) group.getChildAt(0);
            btn.setChecked(true);
        }

        keyTypeSelectWindow.showPop(keyTypeText,Gravity.LEFT | Gravity.TOP,0,yOff,0);

    }


    private ArrayList<SkuModel> sort(ArrayList<SkuModel> models){
        if (models==null){
            return null;
        }
        ArrayList<String> ls=new ArrayList<>();
        for (SkuModel model:models){
            if (!ls.contains(model.i_id)){
                ls.add(model.i_id);
            }
        }
        ArrayList<SkuModel> list=new ArrayList<>();
        for (String i_id:ls){
            for (SkuModel model:models){
                if(model.i_id!=null&&i_id.equals(model.i_id)){
                    list.add(model);
                }
            }
        }
        return list;
    }

}
