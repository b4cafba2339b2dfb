/*
 * Shows one sales order or after-sales order, fetched by the id in the launch intent, and offers a
 * popup menu of actions on it. onCreate reads the "isReturn" flag and the "id" extra and builds
 * the views. It then starts one of two loads, and the success callback hands the result to
 * bindViewData, which stores it in orderDetailModel and fills every section of the screen. The
 * menu actions, remark save, phone reveal, print, cancel, split, delivery and payment all read
 * that stored model, so they depend on a load having finished. Results from the express and split
 * screens return through onActivityResult, and successful changes set RESULT_OK so the calling
 * screen can refresh.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.PayWebActivity;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderDetailModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuInfoModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PfkdActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.StallModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;
import com.tortarel.mobile.stalls.modules.order.adapter.OrderCenterItemAdapter;
import com.tortarel.mobile.stalls.modules.order.model.ExpressCompanyModel;
import com.tortarel.mobile.stalls.view.ItemListView;

import customview.ConfirmDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

/**
 * 订单详情  可以处理售后
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Request code for SpliteOrderActivity; onActivityResult passes the "models" list it returns
     * to split.
     */
    public static final int REQUEST_CODE_SPLITE = 100;
    /**
     * Request code for ExpressActivity; onActivityResult passes the "expressModel" it returns to
     * deliver(ExpressCompanyModel).
     */
    public static final int REQUEST_CODE_EXPRESS = 20;
    ItemListView erpOrdercenterInfoItems;
    TextView erpOrdercenterInfoPayPrice;
    TextView erpOrdercenterInfoCheckedPrice;
    /**
     * 截止此高度，下面都是子item内容
     */
    LinearLayout erpOrdercenterInfo;
    // 最外层ScrollView
    ScrollView scrollView;
    /**
     * One listener serves all seven popup buttons and tells them apart by comparing the clicked
     * view with the button fields assigned in showMenuWindow, so those fields must be set before
     * any click arrives. A click on closeBtn matches no branch and only reaches the dismiss at the
     * end.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == sendBtn) {
                // The express picker returns the chosen company and tracking number, which
                // onActivityResult routes to deliver.
                Intent intent = new Intent(OrderDetailActivity.this, ExpressActivity.class);
                startMActivityForResult(intent, REQUEST_CODE_EXPRESS);
            } else if (view == cancelBtn) {
                showCancelOrder();
            } else if (view == printBtn) {
                doPrint();
            } else if (view == splitBtn) {
                Intent intent = new Intent(OrderDetailActivity.this, SpliteOrderActivity.class);
                // The whole item list is sent; the list that comes back under the same key is the
                // one split scans for partCount values.
                intent.putExtra("models", orderDetailModel.items);
                startMActivityForResult(intent, REQUEST_CODE_SPLITE);
            } else if (view == payBtn) {
                // Opens the web payment page for this order's o_id.
                doDmf(orderDetailModel.o_id);
            } else if (view == reuseBtn) {
                // "Reuse" copies the order into a new draft. Each order line becomes a
                // SkuInfoModel, with its price used as both the sale price and the old price and
                // its quantity used as the checked quantity.
                StallModel stallModel = new StallModel();
                stallModel.skuInfoModels = new ArrayList<>();
                for (OrderDetailModel.OrderSkuItem item :
                        orderDetailModel.items) {
                    SkuInfoModel skuInfoModel = new SkuInfoModel();
                    skuInfoModel.sku_id = item.sku_id;
                    skuInfoModel.name = item.name;
                    skuInfoModel.sale_price = item.price;
                    skuInfoModel.old_price = item.price;
                    skuInfoModel.pic = item.pic;
                    skuInfoModel.properties_value = item.properties_value;
                    skuInfoModel.i_id = item.i_id;
                    skuInfoModel.checked_qty = item.qty;

                    stallModel.skuInfoModels.add(skuInfoModel);
                }
                // Remark, distributor and warehouse carry over as well. drp_co_id becomes a string
                // by concatenation, so for example 123 becomes "123".
                stallModel.remark = orderDetailModel.remark;
                stallModel.drpModel = new DrpModel();
                stallModel.drpModel.setValue(orderDetailModel.drp_co_id+"");
                stallModel.drpModel.setText(orderDetailModel.drp_co_name);
                stallModel.wmsModel = new WmsModel();
                stallModel.wmsModel.value = orderDetailModel.co_id;
                // The draft is handed over as JSON in stored settings under the key "sp_pfkd", not
                // as an intent extra, before PfkdActivity is opened.
                mSp.addJustSetting("sp_pfkd", JSONObject.toJSONString(stallModel));
                Intent intent = new Intent(OrderDetailActivity.this, PfkdActivity.class);
                startMActivity(intent);
            }

            // Runs after every branch, so the popup always closes after a tap, including on
            // closeBtn.
            menuWindow.dismiss();
        }
    };
    /**
     * 订单属性
     */
    TextView tvFocus;
    TextView tvOrderNo;
    TextView tvOrderId;
    TextView tvShopName;
    TextView tvExpressName;
    TextView tvExpressId;
    EditText orderRemark;
    /**
     * 收货人属性
     */
    TextView tvReceiverName;
    TextView tvMobile;
    TextView tvAddress;
    /**
     * 支付属性
     */
    TextView tvProdTotalNum;
    TextView tvPayType;
    TextView tvPayAmount;
    TextView tvPayDiscounts;
    TextView tvPayFreight;
    // EmptyView
    RelativeLayout emptyView;
    // 右边的MenuImageView
    ImageView menuImg;
    /**
     * Id taken from the intent's "id" extra and reused for every reload after cancel, delivery or
     * payment.
     */
    String orderId = "";
    private Button closeBtn;
    private Button payBtn;
    private Button reuseBtn;
    // 获取文本
    private TextView mStatus, mDate, payDateText;
    // 获取文本
    private TextView mPay_amount;
    // 获取文本
    private TextView mShop_buyer_payno;
    // 获取文本
    private TextView mShop_buyer_id_en;
    // 获取文本
    private TextView anormaleText;
    private TextView anormaleInfoText;
    MPopWindow menuWindow;
    /**
     * Stays null until the first load succeeds. showMenuWindow, the remark save and doPrint check
     * for null before they use it.
     */
    OrderDetailModel orderDetailModel;
    //是否售后单
    private boolean isReturn = false;
    /**
     * Full receiver phone, cached after the first successful showMobile request. While it is
     * empty, each tap on the phone asks the server again.
     */
    private String mobile = "";

    /*** onCreate *****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_all_ordercenter_info);
        // Must be read before initView, because initView picks the title from it.
        isReturn = getIntent().getBooleanExtra("isReturn", false);

        orderId = getIntent().getStringExtra("id");
        // Views are looked up before the load starts, because the load callbacks write into them.
        initView();
        initEvent();
        if (!isReturn)
            loadOrderDetail(orderId);
        else loadReturnOrderDetail(orderId);

    }

    /**
     * Popup menu buttons; they stay null until showMenuWindow first inflates the popup.
     */
    private Button sendBtn, cancelBtn, printBtn, splitBtn;

    /**
     * 初始化控件
     */
    private void initView() {
        // 设置标题
        initTitleLayout(isReturn ? "售后单详情" : "订单详情");
        // 收货地址以上的组件定位（文本内容取决于子item,需要读取json）
        tvFocus = (TextView) findViewById(R.id.tv_focus);
        tvOrderNo = (TextView) findViewById(R.id.tv_orderNo);
        tvOrderId = (TextView) findViewById(R.id.tv_orderId);
        tvShopName = (TextView) findViewById(R.id.tv_shopName);
        tvExpressName = (TextView) findViewById(R.id.tv_expressName);
        tvExpressId = (TextView) findViewById(R.id.tv_expressId);
        orderRemark = (EditText) findViewById(R.id.order_remark);

        // 收货信息
        tvReceiverName = (TextView) findViewById(R.id.tv_receiverName);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        // 订单详情 商品数量 和金额
        erpOrdercenterInfoItems = (ItemListView) findViewById(R.id.erp_ordercenter_info_items);
        tvProdTotalNum = (TextView) findViewById(R.id.tv_prodTotalNum);
        tvPayType = (TextView) findViewById(R.id.tv_payType);
        tvPayAmount = (TextView) findViewById(R.id.tv_payAmount);
        tvPayDiscounts = (TextView) findViewById(R.id.tv_payDiscounts);
        tvPayFreight = (TextView) findViewById(R.id.tv_payFreight);
        erpOrdercenterInfoPayPrice = (TextView) findViewById(R.id.erp_ordercenter_info_pay_price);
        erpOrdercenterInfoCheckedPrice = (TextView) findViewById(R.id.erp_ordercenter_info_checked_price);
        erpOrdercenterInfo = (LinearLayout) findViewById(R.id.erp_ordercenter_info);

        // scrollview初始化
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // emptyView
        emptyView = (RelativeLayout) findViewById(R.id.empty_list_view);
        // 右边MenuImageView
        menuImg = (ImageView) findViewById(R.id.top_home_btn);
        // The top-right button serves as the menu trigger; initEvent attaches showMenuWindow to
        // it.
        menuImg.setVisibility(View.VISIBLE);
        menuImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));

        // 获取文本
        mStatus = (TextView) findViewById(R.id.erp_ordercenter_info_status);
        mDate = (TextView) findViewById(R.id.erp_ordercenter_info_order_date);
        payDateText = (TextView) findViewById(R.id.tv_date_pay);
        mPay_amount = (TextView) findViewById(R.id.erp_ordercenter_info_pay_amount);
        mShop_buyer_payno = (TextView) findViewById(R.id.erp_ordercenter_info_shop_buye_payno);
        mShop_buyer_id_en = (TextView) findViewById(R.id.erp_ordercenter_info_shop_buyer_id_en);
        anormaleText = (TextView) findViewById(R.id.erp_ordercenter_info_question_type);
        anormaleInfoText = (TextView) findViewById(R.id.erp_ordercenter_info_question_info);

        // The edit icon makes the remark field focusable, moves the cursor to the end of its text
        // and then calls showOrHideIme. setSelection is wrapped so that a failure there does not
        // skip the keyboard step.
        findViewById(R.id.iv_edit_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderRemark.setFocusable(true);
                orderRemark.setFocusableInTouchMode(true);
                orderRemark.requestFocus();
                try {
                    orderRemark.setSelection(orderRemark.getText().toString().length());
                } catch (Exception ex) {

                }
                showOrHideIme();

            }
        });
        // Enter in the remark field saves it through post, but only once a model is loaded,
        // because getParameterData reads it. The field then becomes unfocusable again until the
        // edit icon is tapped. Returning false leaves the key event to its default handling.
        orderRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    if (orderDetailModel != null) post();
                    orderRemark.setFocusable(false);
                    orderRemark.setFocusableInTouchMode(false);
                }
                return false;
            }
        });
        // 设置默认聚焦
        tvFocus.setFocusable(true);
        tvFocus.requestFocus();
        tvFocus.setFocusableInTouchMode(true);

    }

    /**
     * Saves the edited remark by sending the whole receiver and freight block from
     * getParameterData as a single JSON string argument to the "AddOrder" method. The handler
     * casts msg.obj to AjaxInfo. A false IsSuccess shows ErrorMsg, and any exception during
     * handling, such as a different object type, is shown as an error dialog.
     */
    private void post() {
        List<Object> ls = new LinkedList<Object>();
        ls.add(getParameterData().toJSONString());
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "AddOrder", ls, OrderDetailActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;


                    if (jsonObj.IsSuccess == true) {
                        showToast(getString(R.string.caozuochenggong));
                    } else {
                        DialogJst.showError(OrderDetailActivity.this, jsonObj.ErrorMsg, 3);
                    }
                } catch (Exception ex) {

                    DialogJst.showError(OrderDetailActivity.this, ex, 4);
                }
            }

        });

    }

    /**
     * Only the remark is read from the screen; every other value comes from the loaded model, so a
     * call before a successful load throws on the null model. The mobile is sent from
     * receiver_mobile_en, not from the receiver_mobile shown in tvMobile.
     */
    public JSONObject getParameterData() {
        JSONObject postJson = new JSONObject();
        postJson.put("o_id", orderDetailModel.o_id);

        postJson.put("freight", orderDetailModel.f_freight);
        postJson.put("receiver_name", orderDetailModel.receiver_name);
        postJson.put("receiver_mobile", orderDetailModel.receiver_mobile_en);
        postJson.put("receiver_state", orderDetailModel.receiver_state);
        postJson.put("receiver_city", orderDetailModel.receiver_city);
        postJson.put("receiver_district", orderDetailModel.receiver_district);
        postJson.put("receiver_address", orderDetailModel.receiver_address);
        postJson.put("remark", orderRemark.getText().toString());
        postJson.put("buyer_message", orderDetailModel.buyer_message);
        return postJson;
    }

    /**
     * 无数据视图
     */
    public void showEmptyView() {
        // Clears the order number along with showing the placeholder, so no stale number stays
        // visible behind it.
        tvOrderNo.setText("");
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        // Only hides the placeholder. It does not restore the order number that showEmptyView
        // cleared.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 初始化所有事件
     */
    private void initEvent() {
        // 菜单事件
        menuImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuWindow();
            }
        });

    }

    /**
     * // 菜单事件弹出 初始化菜单view
     */
    private void showMenuWindow() {
        // The popup and its buttons are built once and kept. Later calls only recompute which
        // buttons are visible.
        if (menuWindow == null) {
            // 菜单title
            View popuView = getLayoutInflater().inflate(R.layout.popu_orderdetail_menu, null);
            menuWindow = new com.tortarel.JustErp.lib.style.view.MPopWindow(popuView, this);

            sendBtn = (Button) popuView.findViewById(R.id.btn_send);
            cancelBtn = (Button) popuView.findViewById(R.id.btn_cancel);
            printBtn = (Button) popuView.findViewById(R.id.btn_print);
            splitBtn = (Button) popuView.findViewById(R.id.btn_splite);
            closeBtn = (Button) popuView.findViewById(R.id.btn_close);
            payBtn = (Button) popuView.findViewById(R.id.btn_pay);
            reuseBtn = (Button) popuView.findViewById(R.id.btn_reuse);


            sendBtn.setOnClickListener(menuClickListener);
            cancelBtn.setOnClickListener(menuClickListener);
            printBtn.setOnClickListener(menuClickListener);
            splitBtn.setOnClickListener(menuClickListener);
            closeBtn.setOnClickListener(menuClickListener);
            payBtn.setOnClickListener(menuClickListener);
            reuseBtn.setOnClickListener(menuClickListener);
        }
        // Nothing is shown until a model is loaded, which covers every use of orderDetailModel in
        // menuClickListener.
        if (orderDetailModel != null) {
            if (orderDetailModel.status_text != null) {
                // Cancel shows for any status text other than "取消". Reuse shows only for a
                // cancelled sales order and never for an after-sales one. When status_text is
                // null, both keep their previous visibility.
                cancelBtn.setVisibility((!orderDetailModel.status_text.equals("取消")) ? View.VISIBLE : View.GONE);
                reuseBtn.setVisibility(orderDetailModel.status_text.equals("取消") && !isReturn ? View.VISIBLE : View.GONE);
            }

            // Pay shows only when the first payment record is "当面付" and the status is waitpay,
            // compared without case. No payment records means the button is hidden.
            if (orderDetailModel.pays != null && orderDetailModel.pays.size() > 0 && orderDetailModel.pays.get(0).payment.equals("当面付") && orderDetailModel.status.equalsIgnoreCase("waitpay")) {
                payBtn.setVisibility(View.VISIBLE);
            } else {
                payBtn.setVisibility(View.GONE);
            }
            // Send shows for WaitConfirm and delivering. Split shows only for WaitConfirm and only
            // when something can be divided: one line with qty 1 hides it, while one line with qty
            // 3 or two lines with qty 1 show it.
            if (orderDetailModel.status.equalsIgnoreCase("WaitConfirm") || orderDetailModel.status.equalsIgnoreCase("delivering")) {
                if (orderDetailModel.status.equalsIgnoreCase("WaitConfirm")) {
                    splitBtn.setVisibility(View.VISIBLE);
                    if (orderDetailModel.items.size() == 1 && orderDetailModel.items.get(0).qty < 2) {
                        splitBtn.setVisibility(View.GONE);
                    }
                } else splitBtn.setVisibility(View.GONE);
                sendBtn.setVisibility(View.VISIBLE);
            } else {
                sendBtn.setVisibility(View.GONE);
                splitBtn.setVisibility(View.GONE);
            }
            menuWindow.showPop();
        }
    }

    /**
     * 更新视图 收到订单详情后更新数据
     */

    public void bindViewData(OrderDetailModel orderDetailModel) {

        // The model is stored first so that later menu actions work on exactly what is displayed.
        // The status colour is applied only when it is non-empty, and Color.parseColor throws on a
        // string it cannot parse.
        this.orderDetailModel = orderDetailModel;
        if (!StringUtil.isEmpty(orderDetailModel.status_color)) {
            mStatus.setTextColor(Color.parseColor(orderDetailModel.status_color));
        }
        mStatus.setText(orderDetailModel.status_text);
        mDate.setText(orderDetailModel.order_date);
        payDateText.setText(orderDetailModel.pay_date);
        // Numeric amounts become strings by concatenation before CurrencyUtil formats them; the
        // same pattern is used for every amount below.
        mPay_amount.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.pay_amount + ""));
        mShop_buyer_payno.setText(orderDetailModel.outer_pay_id);
        mShop_buyer_id_en.setText(orderDetailModel.shop_buyer_id);

        //异常单增加描述
        View questionLayout = findViewById(R.id.layout_question);
        // Orders with status Question show a block with the problem type and description; every
        // other status hides it. status must be non-null here, because equalsIgnoreCase is called
        // on it.
        if (orderDetailModel.status.equalsIgnoreCase("Question")) {
            questionLayout.setVisibility(View.VISIBLE);
            anormaleText.setText(orderDetailModel.question_type);
            anormaleInfoText.setText(orderDetailModel.question_desc);
        } else questionLayout.setVisibility(View.GONE);
        // 订单基本信息

        if (!isReturn) {
            // Sales orders show o_id in the number slot, and after-sales orders show as_id.
            tvOrderNo.setText(orderDetailModel.o_id);//订单号
        } else {
            tvOrderNo.setText(orderDetailModel.as_id);
        }
        tvOrderId.setText(orderDetailModel.so_id);//平台编号
        tvShopName.setText(orderDetailModel.shop_name);//店铺
        tvExpressName.setText(orderDetailModel.logistics_company);//物流
        tvExpressId.setText(orderDetailModel.l_id);//快递单号
        orderRemark.setText(StringUtil.isEmpty(orderDetailModel.remark) ? "" : orderDetailModel.remark);
        // 收获人信息
        tvReceiverName.setText(orderDetailModel.receiver_name);  //收货人
        tvMobile.setText(orderDetailModel.receiver_mobile);  //电话
        // The tap listener is attached only when a phone number is present, and a tap fetches the
        // full number through showMobile. A later bind with an empty phone does not remove a
        // listener attached earlier.
        if (!StringUtil.isEmpty(orderDetailModel.receiver_mobile))
            tvMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMobile();
                }
            });
        tvAddress.setText(orderDetailModel.full_address);//地址
        // 订单详情
        ArrayList<OrderDetailModel.OrderSkuItem> items = orderDetailModel.items;
        // Line quantities are summed for the total, so lines of 2 and 3 show "x5". items must be
        // non-null for the loop.
        int totalQty = 0;
        for (OrderDetailModel.OrderSkuItem it :
                items) {
            totalQty += it.qty;
        }

        tvProdTotalNum.setText("x" + totalQty);
        // After-sales orders read a single payment string and hide the row when it is empty. Sales
        // orders use the first pays entry, or "未知" when there is none.
        if (isReturn) {
            if (!StringUtil.isEmpty(orderDetailModel.payment)) {
                tvPayType.setText(orderDetailModel.payment);
                findViewById(R.id.layout_pay_type).setVisibility(View.VISIBLE);
            } else findViewById(R.id.layout_pay_type).setVisibility(View.GONE);
        } else {
            if (orderDetailModel.pays != null && orderDetailModel.pays.size() > 0) {
                tvPayType.setText(orderDetailModel.pays.get(0).payment);//支付方式
            } else {
                tvPayType.setText("未知");
            }
        }
        tvPayAmount.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.amount + ""));//商品金额
        tvPayDiscounts.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.all_free_amount + ""));//商品优惠
        tvPayFreight.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.freight + ""));//商品运费

        // 合计金额
        if (!isReturn) {
            // Sales orders show pay_amount and paid_amount. After-sales orders show amount in both
            // fields.
            erpOrdercenterInfoPayPrice.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.pay_amount + ""));
            erpOrdercenterInfoCheckedPrice.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.paid_amount + ""));
        } else {
            erpOrdercenterInfoPayPrice.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.amount + ""));
            erpOrdercenterInfoCheckedPrice.setText(CurrencyUtil.getCurrencyFormat(orderDetailModel.amount + ""));
        }

        // 子Item列表
        OrderCenterItemAdapter adapter = new OrderCenterItemAdapter(this, items);
        erpOrdercenterInfoItems.setAdapter(adapter);
        // 设置默认聚焦
        tvFocus.setFocusable(true);
        // Focus moves back to tvFocus so that the remark field, just filled above, does not keep
        // focus.
        tvFocus.requestFocus();
        tvFocus.setFocusableInTouchMode(true);
    }

    private void showMobile() {
        // Sends this o_id with an empty receiver_mobile to "ShowReceiverData", then caches the
        // reply in mobile and shows it in tvMobile. Once a value is cached, later taps do nothing.
        // Failures show the server message in a confirm dialog. o_id is sent even for after-sales
        // orders.
        if (StringUtil.isEmpty(mobile)) {
            List<Object> list = new ArrayList<Object>();
            JSONObject object = new JSONObject();
            object.put("o_id", orderDetailModel.o_id);
            object.put("receiver_mobile", "");
            list.add(object.toJSONString());
            JustRequestUtil.post(this, "/app/storefront/common/Data.aspx", "ShowReceiverData", list, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String o) {
                    mobile = o;
                    tvMobile.setText(mobile);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.sendConfrimMessage(OrderDetailActivity.this, msg, null);
                }
            });
        }

    }

    private void doDmf(String order_id) {

        // The order id is appended to the public root URL as the orderid query parameter, without
        // encoding.
        PayWebActivity.open(this, "支付宝支付", MapiConfig.URL_ROOT_PUBLIC + "/mobile/h5/pos/storefront/bill/1688pay.aspx?orderid=" + order_id);

    }

    /**
     * 获取网络数据
     */
    private void loadOrderDetail(String orderId) {
        // onSuccess assigns the field and bindViewData assigns it again. A failure only shows a
        // toast, so any data already on screen stays.
        OrderManager.getOrderDetail(this, orderId, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel model) {
                orderDetailModel = model;
                bindViewData(orderDetailModel);
            }


            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void loadReturnOrderDetail(String orderId) {
        // Has no assignment of its own; bindViewData stores the model.
        OrderManager.getReturnOrderDetail(this, orderId, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel orderDetailModel) {
                bindViewData(orderDetailModel);
            }


            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }


    private void doPrint() {
        // Print needs a loaded model; without one it only shows a toast.
        if (this.orderDetailModel == null) {
            ToastUtil.getInstance().showToast("没有可打印的订单");
            return;
        }
        // Returns without a message whenever checkBlueToothUsable reports false.
        if (!ServicesBlueThPrint.checkBlueToothUsable()) return;
        // Asks the server for print content by o_id for sales orders or as_id for after-sales
        // orders, with !isReturn passed alongside. The returned string goes straight to the
        // Bluetooth print service.
        OrderManager.toPrintOder(this, (!isReturn ? "" + orderDetailModel.o_id : "" + orderDetailModel.as_id), !isReturn, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ToastUtil.getInstance().showToast("打印已发送");
                ServicesBlueThPrint.startPrint(OrderDetailActivity.this, s);

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });

    }

    /**
     * 取消订单操作
     */
    private void showCancelOrder() {
        String msg_order = getString(R.string.quxiaodingdan);
        // Only a callback value of 1 goes on to cancel the order; any other value closes the
        // dialog without action.
        ConfirmDialog myDialog = new ConfirmDialog(OrderDetailActivity.this, new feature.Callback() {
            @Override
            public void callback(int falge) {
                if (falge == 1) {
                    toCancelOrder();
                }
            }
        });
        myDialog.setContent(msg_order + "？").show();
    }

    private void toCancelOrder() {
        // The id is chosen by isReturn the same way as in doPrint, and String.valueOf turns it
        // into text.
        OrderManager.cancelOrder(this, String.valueOf(!isReturn ? orderDetailModel.o_id : orderDetailModel.as_id), !isReturn, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // status_text is set locally before the reload so that the menu hides cancel even
                // if the reload fails. A successful reload then replaces the whole model.
                orderDetailModel.status_text = "取消";
                if (!isReturn)
                    loadOrderDetail(orderId);
                else loadReturnOrderDetail(orderId);
                // RESULT_OK tells the calling screen that the order changed.
                setResult(RESULT_OK);
                showToast(getString(R.string.dingdanquxiaochenggong));
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled, so a cancelled picker changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            // Request code 1002 triggers a reload, sets RESULT_OK and shows a payment-success
            // toast.
            if (requestCode ==  1002) {
                loadOrderDetail(orderId);
                setResult(RESULT_OK);
                showToast("支付成功");
            } else if (requestCode == REQUEST_CODE_SPLITE) {

                // Unchecked cast of the returned list. A null list is skipped, so no split request
                // is sent.
                ArrayList<OrderDetailModel.OrderSkuItem> models = (ArrayList<OrderDetailModel.OrderSkuItem>) data.getSerializableExtra("models");
                if (models != null) {

                    split(models);
                }
            } else if (requestCode == REQUEST_CODE_EXPRESS) {
                // The chosen company and number go straight into the quick-delivery request.
                ExpressCompanyModel expressModel = (ExpressCompanyModel) data.getSerializableExtra("expressModel");
                deliver(expressModel);
            }
        }
    }

    private void split(ArrayList<OrderDetailModel.OrderSkuItem> models) {
        String jsonStr = "";
        if (models != null && models.size() > 0) {
            JSONObject object = new JSONObject();
            for (OrderDetailModel.OrderSkuItem model :
                    models) {
                if (!StringUtil.isEmpty(model.partCount) && !model.partCount.equals("0")) {
                    object.put("" + model.oi_id, model.partCount);
                }
            }
            // When no line has a part count, no split request is sent.
            if (object.isEmpty()) return;
            jsonStr = object.toJSONString();
        }
        // Always splits by o_id. On success the screen closes with RESULT_OK, because the order it
        // showed has changed.
        OrderManager.splitOrder(this, String.valueOf(orderDetailModel.o_id), jsonStr, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ToastUtil.getInstance().showToast("拆分成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }

    private void deliver() {
        OrderManager.deliver(this, String.valueOf(orderDetailModel.o_id), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ToastUtil.getInstance().showToast("发货成功");
                loadOrderDetail(orderId);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });

    }

    /**
     * Quick delivery sends the express company's value as lc_id, its tracking number as l_id and
     * this o_id as order_id. On success it reloads the order and sets RESULT_OK, and on failure it
     * only shows the server message.
     */
    public void deliver(ExpressCompanyModel expressCompanyModel) {
        JSONObject object = new JSONObject();
        List<Object> list = new ArrayList<>();
        object.put("lc_id", expressCompanyModel.value);
        object.put("l_id", expressCompanyModel.num);
        object.put("order_id", orderDetailModel.o_id);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "QuickDeliver", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                showToast("操作成功");
                loadOrderDetail(orderId);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }

}
