/*
 * Checks checkout (PayActivity), its face-to-face web payment, and the older restock order with
 * its own checkout. It drives the screens under Robolectric and reads what lands in the server's
 * orders, rules and after_sales tables. Each PayActivity test signs in through the real login
 * screen, launches checkout with a hand-built scan-form bill, waits for the server's amount and
 * payment methods, and submits. Results between screens are passed by hand with receiveResult, and
 * the face-to-face case fetches the payment page over HTTP and calls the page's android bridge
 * directly. The static helpers take the test as a parameter and find views, texts and dialogs by
 * walking the view tree breadth first.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PaySkuParamsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.StallPayParamsRequestModel;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.tortarel.mobile.stalls.base.WebInterface;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillDistributionActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillPayActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillSelectProductActivity2;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillShipmentActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.JstSearchListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout (PayActivity), the face-to-face payment page, the restock order and its old checkout. */
public class CheckoutTest extends AppTestBase {

    /** The bill the scan form hands to checkout (as PfkdActivity's submit builds it). */
    private Intent bill(String drpId, String drpName, Object... lines) {
        StallPayParamsRequestModel m = new StallPayParamsRequestModel();
        m.type = StallPayParamsRequestModel.TYPE_PFKD;
        m.drp_id = drpId;
        m.drp_name = drpName;
        // The warehouse is fixed at 10001 and the remark left empty, whatever the lines.
        m.wms_co_id = "10001";
        m.remark = "";
        m.skuModels = new ArrayList<>();
        // Lines come in groups of four: sku_id, i_id, the sale price as text, and an Integer
        // quantity. So "T100-1", "T100", "39", 3 is three pieces at 39, and a negative quantity
        // makes a return line.
        for (int i = 0; i < lines.length; i += 4) {
            PaySkuParamsModel l = new PaySkuParamsModel();
            l.sku_id = (String) lines[i];
            l.i_id = (String) lines[i + 1];
            l.sale_price = (String) lines[i + 2];
            // An old price equal to the sale price leaves the line unedited; a test that wants an
            // edited price changes old_price afterwards.
            l.old_price = l.sale_price;
            l.checked_qty = (Integer) lines[i + 3];
            m.skuModels.add(l);
        }
        // The bill travels as the paramsModel extra, the same key payParams reads in the billing
        // tests.
        return new Intent(app(), PayActivity.class).putExtra("paramsModel", m).putExtra("isFromShopCart", false);
    }

    private List<JSONObject> orders() {
        return server.store().table("orders");
    }

    /** Logs in through the login screen as 13800000000 and stops where the app would open the main screen. */
    static void signIn(AppTestBase t) {
        com.tortarel.mobile.stalls.base.login.LoginActivity login = t.launch(com.tortarel.mobile.stalls.base.login.LoginActivity.class);
        type(login, R.id.ed_user, "13800000000");
        type(login, R.id.ed_pwd, "123456");
        click(login, R.id.btn_login);
        // peekNextStartedActivity leaves the intent queued while the test waits for the login to
        // start MainActivity.
        assertTrue(t.waitUntil(() -> {
            Intent i = shadowOf(t.app() instanceof android.app.Application ? (android.app.Application) t.app() : null).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        }, 8000));
        // The MainActivity intent is consumed so later lookups of started activities do not find
        // it first.
        shadowOf((android.app.Application) t.app()).getNextStartedActivity();
    }

    /** The showing dialog whose texts contain the given text (waits for it). */
    static AlertDialog dialog(AppTestBase t, String text) {
        final AlertDialog[] found = new AlertDialog[1];
        // Each pass scans all shown dialogs and keeps the last showing AlertDialog whose texts
        // contain the text. The one-element array lets the lambda store it.
        t.waitUntil(() -> {
            for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && texts(d).toString().contains(text)) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        }, 8000);
        // waitUntil's result is ignored, and the explicit throw names the missing text.
        if (found[0] == null) throw new AssertionError("no dialog with " + text);
        return found[0];
    }

    @Test
    public void twoLineBillBecomesOrderWithServerAmount() {
        signIn(this);
        int before = orders().size();
        // Three at 39 and one at 89 come to 117 + 89 = 206 before the distributor's rule.
        PayActivity pay = launch(PayActivity.class, bill("40101", "广州李姐", "T100-1", "T100", "39", 3, "C200-1", "C200", "89", 1));
        // 206 reaches 广州李姐's rule (from 200, 10 off)
        loaded(pay, "196.00");
        // Cash is the payment shown once checkout has loaded.
        assertEquals("现金支付", text(pay, R.id.tv_payment));
        click(pay, R.id.btn_submit);
        AlertDialog done = dialog(this, "已生成订单");
        // Exactly one order is added; it holds both lines and 3 + 1 = 4 pieces and is marked Sent.
        assertEquals(before + 1, orders().size());
        JSONObject o = orders().get(orders().size() - 1);
        assertEquals("196.00", o.getBigDecimal("amount").toPlainString());
        assertEquals(2, o.getJSONArray("items").size());
        assertEquals(4, o.getIntValue("qty"));
        assertEquals("Sent", o.getString("status"));
        // The success dialog names the new order's id.
        assertTrue(texts(done).toString(), texts(done).toString().contains(o.getString("o_id")));
        // Confirming the dialog closes checkout with RESULT_OK.
        ok(done);
        idle();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }


    @Test
    public void expressBillWithoutAddressIsRefused() {
        signIn(this);
        int before = orders().size();
        PayActivity pay = launch(PayActivity.class, bill("40102", "杭州陈总", "T100-3", "T100", "39", 2));
        loaded(pay, "78.00");
        // btn_kd picks express delivery. With no address chosen, submit shows the qingxuanzedizhi
        // toast, adds no order and leaves the screen open.
        click(pay, R.id.btn_kd);
        click(pay, R.id.btn_submit);
        idle();
        assertEquals(pay.getString(R.string.qingxuanzedizhi), ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders().size());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void facePayPageCallbackClosesPayScreenWithResult() throws Exception {
        // 付款页在公网根地址下：用 App 自己的公网地址设置（非测试模式）把两个根都指向替身服务器
        sp.updateIsTest(false);
        sp.addJustSetting("LAST_UPDATE_GI_URL", server.baseUrl());
        signIn(this);
        PayActivity pay = launch(PayActivity.class, bill("40102", "杭州陈总", "T100-3", "T100", "39", 2));
        loaded(pay, "78.00");
        choosePayment(pay, "当面付");
        click(pay, R.id.btn_submit);
        PayWebActivity web = follow(PayWebActivity.class);
        // The order already exists, in WaitPay, before any payment.
        JSONObject o = orders().get(orders().size() - 1);
        assertEquals("WaitPay", o.getString("status"));
        WebView view = web.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page address is the server base plus the page path, with the order id as the orderid
        // query.
        assertEquals(server.baseUrl() + "/mobile/h5/pos/storefront/bill/1688pay.aspx?orderid=" + o.getString("o_id"), url);
        // The page is fetched directly; while unpaid it offers close but not paySuccess.
        String unpaid = get(url);
        assertTrue(unpaid, unpaid.contains("待支付") && unpaid.contains("android.close()") && !unpaid.contains("paySuccess"));
        // 只有测试代码把付款标为已付；页面随后通知 App
        o.getJSONArray("pays").getJSONObject(0).put("paid", true);
        String paid = get(url);
        assertTrue(paid, paid.contains("android.paySuccess()"));
        // Fetching the page once the payment is flagged paid moves the order to Sent, before the
        // app is told.
        assertEquals("Sent", o.getString("status"));
        ((WebInterface) shadowOf(view).getJavascriptInterface("android")).paySuccess();
        idle();
        // Calling the bridge's paySuccess, as the page's script would, closes the web screen with
        // RESULT_OK.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Checkout receives the web screen's result and then also closes with RESULT_OK.
        shadowOf(pay).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void editedPriceIsSavedAsTheDistributorsRule() {
        signIn(this);
        Intent i = bill("40101", "广州李姐", "T100-1", "T100", "35", 2);
        ((StallPayParamsRequestModel) i.getSerializableExtra("paramsModel")).skuModels.get(0).old_price = "39";
        // With a sale price of 35 against an old price of 39, the line counts as edited; two
        // pieces give 70.00.
        PayActivity pay = launch(PayActivity.class, i);
        loaded(pay, "70.00");
        click(pay, R.id.btn_submit);
        // The special price dialog's positive button saves the edited price for this distributor
        // before the order is made.
        dialog(this, "特殊价格策略").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(this, "已生成订单");
        JSONObject rule = null;
        // The last rule for T100-1 under distributor 40101 is the one checked.
        for (JSONObject r : server.store().findAll("rules", "sku_id", "T100-1")) if ("40101".equals(r.getString("drp_id"))) rule = r;
        assertEquals("35.00", rule.getBigDecimal("price").toPlainString());
    }

    @Test
    public void unpaidFaceToFaceOrderSwitchedToCashIsSettled() {
        signIn(this);
        PayActivity pay = launch(PayActivity.class, bill("40102", "杭州陈总", "C200-1", "C200", "89", 1));
        loaded(pay, "89.00");
        choosePayment(pay, "当面付");
        click(pay, R.id.btn_submit);
        PayWebActivity web = follow(PayWebActivity.class);
        JSONObject o = orders().get(orders().size() - 1);
        assertEquals("WaitPay", o.getString("status"));
        // 付款页的关闭按钮：不付款回到结算页，订单仍待付款
        ((WebInterface) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android")).close();
        idle();
        assertTrue(web.isFinishing());
        // Closing the page without paying ends the web screen with RESULT_CANCELED and leaves the
        // order in WaitPay.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        // A cancelled result with no data keeps checkout open for another payment.
        shadowOf(pay).receiveResult(web.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(pay.isFinishing());
        choosePayment(pay, "现金支付");
        int count = orders().size();
        // Resubmitting with cash settles the same order: no order is added, the order turns Sent,
        // and its first payment records cash for 89.00.
        click(pay, R.id.btn_submit);
        assertTrue(waitUntil(pay::isFinishing, 8000));
        assertEquals(count, orders().size());
        assertEquals("Sent", o.getString("status"));
        assertEquals("现金支付", o.getJSONArray("pays").getJSONObject(0).getString("payment"));
        assertEquals("89.00", o.getBigDecimal("paid_amount").toPlainString());
    }

    @Test
    public void returnLineMakesAfterSaleAndHidesFaceToFacePay() {
        signIn(this);
        PayActivity pay = launch(PayActivity.class, bill("40102", "杭州陈总", "T100-3", "T100", "39", 2, "C200-1", "C200", "89", -1));
        // Two at 39 minus one returned at 89 gives 78 − 89 = −11.00 to pay.
        loaded(pay, "-11.00");
        click(pay, R.id.layout_payment_choose);
        View choices = shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView();
        // With a return line, the payment popup offers cash but not face-to-face.
        assertTrue(viewTexts(choices).contains("现金支付") && !viewTexts(choices).contains("当面付"));
        click(pay, R.id.btn_submit);
        AlertDialog done = dialog(this, "已生成退货单");
        JSONObject o = orders().get(orders().size() - 1);
        List<JSONObject> back = server.store().table("after_sales");
        JSONObject a = back.get(back.size() - 1);
        // The sale part becomes an order of 78.00, and the return becomes an after-sale of 89.00,
        // confirmed at once, whose id the dialog names.
        assertEquals("78.00", o.getBigDecimal("amount").toPlainString());
        assertEquals("89.00", a.getBigDecimal("amount").toPlainString());
        assertEquals("Confirmed", a.getString("status"));
        assertTrue(texts(done).toString().contains(a.getString("as_id")));
    }

    /** Waits for checkout's rule (the need-pay amount) and its payment methods to arrive. */
    private void loaded(PayActivity pay, String needPay) {
        // Waits until both the need-pay amount and a non-empty payment label show.
        assertTrue(waitUntil(() -> needPay.equals(text(pay, R.id.edit_need_pay_amount)) && !text(pay, R.id.tv_payment).isEmpty(), 8000));
    }

    private void choosePayment(PayActivity pay, String name) {
        click(pay, R.id.layout_payment_choose);
        // Each payment option in the popup is tagged with its name, and the label must show that
        // name afterwards.
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewWithTag(name).performClick();
        assertEquals(name, text(pay, R.id.tv_payment));
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8, and try-with-resources closes the stream.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Returns what the finished screen set to the screen that started it, as Android would. */
    static void back(AppTestBase t, Activity caller, Activity done) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));   // 选择页延时 200ms 才返回
        // A screen that has not finished fails here, named by its class, before its result is
        // handed over.
        assertTrue(done.getClass().getSimpleName() + " still open", done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        t.idle();
    }

    @Test
    public void restockOrderGoesThroughOldCheckoutToStoredOrder() {
        signIn(this);
        ErpStoreFrontBillDistributionActivity bill = launch(ErpStoreFrontBillDistributionActivity.class);
        idle();
        assertFalse(bill.findViewById(R.id.btn_wholesale_select_wms_info).isShown());   // 报货不选仓库
        click(bill, R.id.btn_wholesale_select_drp);
        JstSearchListActivity picker = follow(JstSearchListActivity.class);
        ListView list = picker.findViewById(R.id.phone_menu_list);
        // The first supplier in the list is picked, and its name then shows on the bill.
        shadowOf(list).performItemClick(0);
        back(this, bill, picker);
        assertEquals("广州源头工厂", text(bill, R.id.btn_wholesale_select_drp_info));
        // 扫码录入一件，再从选货页加两条
        EditText sku = bill.findViewById(R.id.edit_wholesale_sku);
        sku.setText("C200-1");
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The scanned SKU adds one piece to the total.
        assertTrue(waitUntil(() -> "1".equals(text(bill, R.id.sale_total_qty_txt)), 8000));
        click(bill, R.id.btn_wholesale_select_add);
        ErpStoreFrontBillSelectProductActivity2 select = follow(ErpStoreFrontBillSelectProductActivity2.class);
        ListView goods = select.findViewById(R.id.listview);
        assertTrue(waitUntil(() -> goods.getAdapter().getCount() > 0, 8000));
        // Searches the goods list by position for style T100; if T100 is absent, the loop runs
        // past the end and getItem throws.
        int at = 0;
        while (!"T100".equals(((JSONObject) goods.getAdapter().getItem(at)).getString("i_id"))) at++;
        View row = goods.getAdapter().getView(at, null, goods);
        row.findViewById(R.id.close_btn).performClick();
        // Opening the row loads its four SKU lines.
        assertTrue(waitUntil(() -> ((ViewGroup) row.findViewById(R.id.sku_properties_list_layout)).getChildCount() == 4, 8000));
        View line = ((ViewGroup) row.findViewById(R.id.sku_properties_list_layout)).getChildAt(0);
        // Two adds on the first SKU line bring the bill to 1 + 2 = 3 pieces.
        line.findViewById(R.id.sku_add_btn).performClick();
        line.findViewById(R.id.sku_add_btn).performClick();
        // Each button reading 确定 in the picker is pressed, which confirms the picks.
        for (View v : views(select.getWindow().getDecorView())) if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) v.performClick();
        back(this, bill, select);
        assertEquals("3", text(bill, R.id.sale_total_qty_txt));
        click(bill, R.id.sale_submit_btn);
        ErpStoreFrontBillPayActivity pay = follow(ErpStoreFrontBillPayActivity.class);
        assertTrue(waitUntil(() -> "现金支付".equals(text(pay, R.id.text_payment)), 8000));
        assertEquals("167.0", text(pay, R.id.sale_product_total_price_txt));
        // 货运方式：快递，省市区取滚轮当前项，快递公司从绑定的物流公司里选
        click(pay, R.id.btn_shipment);
        ErpStoreFrontBillShipmentActivity ship = follow(ErpStoreFrontBillShipmentActivity.class);
        // btn_ship_get_express chooses express shipping.
        click(ship, R.id.btn_ship_get_express);
        type(ship, R.id.edit_receiver_name, "王店长");
        type(ship, R.id.edit_receiver_mobile, "13600000009");
        type(ship, R.id.edit_address, "站前路8号");
        click(ship, R.id.btn_ship_expess_pcr);
        // Confirming the wheel takes its current items as province, city and district.
        click(ship, R.id.shan_address_select_ok);
        assertEquals("广东省 广州市 越秀区", text(ship, R.id.txt_ship_expess_pcr));
        click(ship, R.id.btn_ship_expess_info);
        JstSearchListActivity lc = follow(JstSearchListActivity.class);
        // The first logistics company in the list is picked.
        shadowOf((ListView) lc.findViewById(R.id.phone_menu_list)).performItemClick(0);
        back(this, ship, lc);
        assertEquals("顺丰速运", text(ship, R.id.txt_ship_expess_info));
        // A freight of 12 is entered before the shipment is submitted.
        type(ship, R.id.edit_freight, "12");
        click(ship, R.id.btn_submit);
        back(this, pay, ship);
        assertEquals("广东省 广州市 越秀区", text(pay, R.id.text_shipment));
        // 应付栏显示货款加运费，原样确认不算改价
        EditText payable = pay.findViewById(R.id.edit_pay_amount);
        // The payable field shows 167.0 for goods plus 12 for freight, 179.0.
        assertEquals("179.0", payable.getText().toString());
        payable.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 179 is entered as the amount taken.
        type(pay, R.id.edit_amount, "179");
        int before = orders().size();
        click(pay, R.id.btn_submit);
        AlertDialog done = dialog(this, "已生成订单");
        assertEquals(before + 1, orders().size());
        JSONObject o = orders().get(orders().size() - 1);
        // The order is a restock order from supplier 61001, with this store, 10001, as
        // distributor.
        assertEquals("restock", o.getString("type"));
        assertEquals("61001", o.getString("supplier_id"));
        assertEquals("10061", o.getString("co_id"));   // 记在供应商公司名下，本店是它的分销商
        assertEquals("10001", o.getString("drp_id"));
        // Goods and freight are kept apart, 167.00 and 12.00, for 3 pieces with status
        // WaitConfirm.
        assertEquals("167.00", o.getBigDecimal("amount").toPlainString());
        assertEquals("12.00", o.getBigDecimal("freight").toPlainString());
        assertEquals(3, o.getIntValue("qty"));
        assertEquals("WaitConfirm", o.getString("status"));
        assertEquals("王店长", o.getString("receiver_name"));
        // The receiver and the logistics company id come from the shipment screen.
        assertEquals("SF", o.getString("lc_id"));
        ok(done);
        // Closing checkout hands its result to the bill, which is emptied to 0 pieces.
        back(this, bill, pay);
        assertEquals("0", text(bill, R.id.sale_total_qty_txt));
    }

    /** Every view under root, breadth first. */
    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        // Used as a queue, the ArrayDeque yields views level by level, root first.
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
        q.add(root);
        while (!q.isEmpty()) {
            View v = q.poll();
            out.add(v);
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) q.add(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    static String viewTexts(View root) {
        StringBuilder b = new StringBuilder();
        // Texts are joined with '|' so that two adjacent texts cannot merge into a false match.
        for (View v : views(root)) if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('|');
        return b.toString();
    }

    /** Presses the dialog's confirming button (the app's message dialogs put 确认 on either side). */
    static void ok(AlertDialog d) {
        android.widget.Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
        // When the positive button is missing or hidden, the negative one is pressed instead.
        if (b == null || b.getVisibility() != android.view.View.VISIBLE) b = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.performClick();
    }

    static String text(Activity a, int id) {
        // Looks up the id through the activity.
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> texts(android.app.Dialog d) {
        List<String> out = new ArrayList<>();
        // Collects each TextView's text in breadth-first order; callers search the list's
        // toString.
        for (View v : views(d.getWindow().getDecorView())) if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        return out;
    }
}
