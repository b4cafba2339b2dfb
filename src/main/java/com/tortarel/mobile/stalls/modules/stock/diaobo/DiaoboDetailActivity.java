/*
 * Shows one stock-transfer order and lets the user ship, receive, cancel or edit it. getDetail
 * loads the order by id, seeds each row's checked_qty, fills the adapter, updates totals and sets
 * up the bottom buttons from the order status. Added goods, edited quantities and deleted rows all
 * go through saveOtherIn, which posts the whole row list with the order's warehouse to
 * SaveInventoryCount; its index argument picks the follow-up: a reload after an add or an edit, or
 * a local row removal after a delete. Any save needs getDetail to have succeeded first, because it
 * reads the warehouse from rukuOrderDetailModel.
 */
package com.tortarel.mobile.stalls.modules.stock.diaobo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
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

public class DiaoboDetailActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private RukuDetailAdapter mAdapter;
    private String orderId;
    /**
     * Last loaded order header and rows; replaced on every successful getDetail, and its status
     * drives both the buttons and the confirm and success texts.
     */
    private RukuOrderDetailModel rukuOrderDetailModel;
    private Button commitBtn;
    private TextView totalCountText, totalAmountText;
    private View btnsLayout, msgLayout;
    /**
     * The loaded order's items list, also handed to the adapter by setNewData; rows picked on the
     * goods screen are merged into this list, and every save sends it whole.
     */
    private List<SkuModel> skuModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_detail);
        init();
        // Loading waits until init has built the adapter and text views, because the success
        // callback writes to them.
        getDetail();
    }

    private void init() {
        orderId = getIntent().getStringExtra("id");
        initTitleLayout("库存调拨");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RukuDetailAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        //开启动画效果
        mAdapter.openLoadAnimation();
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setINDEX(1);
        mAdapter.setOnDeleteSkuListener(new RukuDetailAdapter.OnDeleteSkuListener() {
            @Override
            public void onDelete(SkuModel item) {
                // Only a row still in the loaded list is sent; the whole list is posted with this
                // row's delete flag set, and the row leaves the screen only after the server
                // accepts.
                if (skuModels.contains(item)) {
                    item.delete = true;
                    saveOtherIn((ArrayList<SkuModel>) skuModels, 2);
                }
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_add_goods).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        commitBtn = (Button) findViewById(R.id.btn_ruku);
        commitBtn.setOnClickListener(this);

        msgLayout = findViewById(R.id.layout_msg);
        btnsLayout = findViewById(R.id.layout_btns);
        totalCountText = (TextView) findViewById(R.id.tv_count);
        totalAmountText = (TextView) findViewById(R.id.tv_amount);
    }

    private void setBtns() {
        // Status is matched exactly (ignoring case). The awaiting-receipt status shows the bar
        // without the add and cancel buttons, the awaiting-shipment status shows all of them, and
        // any other status hides the whole bottom bar.
        if (rukuOrderDetailModel.status.equalsIgnoreCase("待收货")) {
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            btnsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_add_goods).setVisibility(View.GONE);
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            commitBtn.setText("收货");
        } else if (rukuOrderDetailModel.status.equalsIgnoreCase("待发货")) {
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            btnsLayout.setVisibility(View.VISIBLE);
            commitBtn.setText("发货");
            findViewById(R.id.btn_add_goods).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        }
    }

    /**
     * The server takes one positional argument, the order id from the launching intent.
     */
    private void getDetail() {
        List list = new ArrayList();
        list.add(orderId);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadInOutDetail", list, new RequestCallBack<RukuOrderDetailModel>() {
            @Override
            public void onSuccess(RukuOrderDetailModel model) {
                rukuOrderDetailModel = model;
                skuModels = rukuOrderDetailModel.items;
                for (SkuModel skuModel : skuModels) {
                    // checked_qty starts equal to qty on every row each time the detail is
                    // reloaded.
                    skuModel.checked_qty = skuModel.qty;
                }
                mAdapter.setNewData(skuModels);
                caculateCountAndAmount();
                // Buttons are set after the model is stored, since setBtns reads its status.
                setBtns();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
                // Without a loaded detail there is nothing to add to, save or delete.
                if (skuModels == null) finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Only the confirm handler does anything; the null handler leaves nothing to run
                // when the user declines.
                DialogJst.sendConfrimMessage(this, "确认作废？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        doCancel();
                    }
                }, null);
                break;
            case R.id.btn_edit:
            // Edit and commit both toggle edit mode; switchList saves when edit mode is left.
            case R.id.btn_commit:
                switchList();
                break;
            case R.id.btn_add_goods:
                Intent intent = new Intent(this, StockGoodsListActivity.class);
                intent.putExtra("type", 4);
                // Request code 100 is the one onActivityResult handles for picked goods.
                startMActivityForResult(intent, 100);
                break;
            case R.id.btn_ruku:
                // Ship or receive is refused while the adapter has no rows.
                if (mAdapter.getData().isEmpty()) {
                    showToast("请先添加需要调拨的商品");
                    return;
                }
                String str = "确认发货？";
                // The prompt is the shipping one unless the order awaits receipt.
                if (rukuOrderDetailModel.status.equalsIgnoreCase("待收货")) {
                    str = "确认收货？";
                }
                DialogJst.sendConfrimMessage(DiaoboDetailActivity.this, str, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        doDiaobo();
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                });

                break;
        }
    }

    private void switchList() {
        // switchEditStatu returns the new mode; in edit mode the action buttons are hidden and the
        // message layout shown, and switching back posts the edited rows with index 1.
        boolean isCheck = mAdapter.switchEditStatu();
        btnsLayout.setVisibility(isCheck ? View.GONE : View.VISIBLE);
        msgLayout.setVisibility(isCheck ? View.VISIBLE : View.GONE);
        if (!isCheck) {
            saveOtherIn((ArrayList<SkuModel>) skuModels, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the goods picker (request 100) is merged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<SkuModel> models = (ArrayList<SkuModel>) data.getSerializableExtra("models");
            for (int i = 0; i < models.size(); i++) {
                SkuModel skuModel = models.get(i);
                boolean hasAdd = false;
                // Every existing row with the same sku_id has the picked checked_qty added to its
                // r_qty, e.g. r_qty 3 plus checked_qty "2" gives 5; a SKU with no match gets r_qty
                // from checked_qty and goes to the top of the list.
                for (int j = 0; j < skuModels.size(); j++) {
                    SkuModel model = skuModels.get(j);
                    if (skuModel.sku_id.equals(model.sku_id)) {
                        model.r_qty = StringUtil.toInt(skuModel.checked_qty) + model.r_qty;
                        hasAdd = true;
                    }
                }
                if (!hasAdd) {
                    skuModel.r_qty = StringUtil.toInt(skuModel.checked_qty);
                    skuModels.add(0, skuModel);
                }
            }
            // After merging, all rows are saved with index 0, whose success reloads the detail.
            saveOtherIn((ArrayList<SkuModel>) skuModels, 0);
        }
    }

    /**
     * 计算数量和金额
     */
    private void caculateCountAndAmount() {
        // Count is the sum of each row's qty as an int; amount is the decimal sum of sale_price
        // times qty, e.g. rows (qty 2, price 1.5) and (qty 1, price 3) give count 3 and amount 6
        // before currency formatting.
        int qty = 0;
        String totalAmount = "0";
        for (SkuModel model : skuModels) {
            qty += StringUtil.toInt(model.qty);
            String amount = CurrencyUtil.multiplyBigDecimal(model.sale_price, model.qty);
            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, amount);
        }
        totalCountText.setText(qty + "");
        totalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
    }

    /**
     * 盘点
     */
    private void saveOtherIn(ArrayList<SkuModel> skuModels, int index) {
        List list = new ArrayList();
        SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();
        requestModel.param1 = new SaveOtherInRequestModel.Param1();
        requestModel.param1.io_id = orderId;
        requestModel.param1.wh_id = rukuOrderDetailModel.wh_id;
        requestModel.param1.warehouse = rukuOrderDetailModel.warehouse;

        requestModel.param2s = new ArrayList<>();
        for (SkuModel skuModel : skuModels) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = skuModel.sku_id;
            param2.qty = skuModel.qty;
            // r_qty is an int on the row and is sent as a string; qty and sale_price go as they
            // are.
            param2.r_qty = skuModel.r_qty + "";
            param2.sale_price = skuModel.sale_price;
            param2.isdelete = skuModel.delete;
            param2.ioi_id = skuModel.ioi_id;
            requestModel.param2s.add(param2);
        }

        // Two positional arguments, header JSON then rows JSON, in that order.
        list.add(JSONObject.toJSONString(requestModel.param1));
        list.add(JSONObject.toJSONString(requestModel.param2s));
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SaveInventoryCount", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (index == 0) {
                    showToast("添加成功");
                    getDetail();
                } else if (index == 1) {
                    showToast("盘点成功");
                    getDetail();
                } else if (index == 2) {
                    showToast("删除成功");
                    // Only the first row flagged for deletion is removed from the adapter, at its
                    // position in the list, and totals are recomputed without a reload.
                    for (SkuModel model : skuModels) {
                        if (model.delete) {
                            mAdapter.remove(skuModels.indexOf(model));
                            break;
                        }
                    }
                    caculateCountAndAmount();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 作废
     */
    private void doCancel() {
        List list = new ArrayList();
        list.add(orderId);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "CancelInOut", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast("作废成功");
                // After cancelling, the bottom bar is hidden and RESULT_OK makes the list screen
                // refresh when this screen closes.
                findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Cancel failures appear in a dialog, while the other requests use a toast.
                showMsgDialog(msg);
            }
        });
    }


    private void doDiaobo() {
        List list = new ArrayList();
        list.add(orderId);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "ConfirmInOut", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The success text uses the status loaded before this action; getDetail then
                // fetches the new status and resets the buttons.
                String str = "发货成功";
                if (rukuOrderDetailModel.status.equalsIgnoreCase("待收货")) {
                    str = "收货成功";
                }
                showToast(str);
                getDetail();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
