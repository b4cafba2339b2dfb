/*
 * Robolectric tests of the order centre list and the order detail screen, run against the test
 * server's store. The tall-screen qualifier lets the RecyclerView lay out every row, because
 * tapRow searches only the child views that are attached. orders() signs in through CheckoutTest,
 * launches the list and waits for the first order; detail() taps a row and waits for the detail to
 * show that order number; menu() opens the detail's popup and presses a button after checking that
 * it is visible. After each action, the tests read the changed order back from the store.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.JstSearchListNewActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PfkdActivity;
import com.tortarel.mobile.stalls.modules.order.ExpressActivity;
import com.tortarel.mobile.stalls.modules.order.OrderDetailActivity;
import com.tortarel.mobile.stalls.modules.order.OrderSearchFiltrateActivity;
import com.tortarel.mobile.stalls.modules.order.OrdersActivity;
import com.tortarel.mobile.stalls.modules.order.SpliteOrderActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order centre (sales and returns tabs, filter) and the order detail's actions. */
@Config(qualifiers = "h3000dp")   // 高屏：列表的每一行都排版出来
public class OrdersTest extends AppTestBase {

    private OrdersActivity orders() {
        CheckoutTest.signIn(this);
        OrdersActivity a = launch(OrdersActivity.class);
        // On a timeout, the screen's texts become the failure message.
        assertTrue(texts(a).toString(), waitUntil(() -> shows(a, "订单号:50001"), 8000));
        return a;
    }

    private boolean shows(Activity a, String text) {
        // Tests a substring of the joined texts of the screen, so a label that is a prefix of a
        // longer order number also matches.
        return texts(a).toString().contains(text);
    }

    private JSONObject order(Object id) {
        return server.store().find("orders", "o_id", id);
    }

    /** Taps the list row that shows the text (the list is the order centre's RecyclerView). */
    private void tapRow(Activity a, String text) {
        android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Only rows that are laid out can be found. The first row whose joined texts contain the
        // text is clicked, and none throws an AssertionError.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<String> t = new java.util.ArrayList<>();
            collect(row, t);
            if (t.toString().contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void collect(View v, List<String> out) {
        // Collects the texts of all TextViews, buttons and edit fields included, depth first in
        // child order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private OrderDetailActivity detail(OrdersActivity list, String oId) {
        tapRow(list, "订单号:" + oId);
        OrderDetailActivity d = follow(OrderDetailActivity.class);
        // The detail loads asynchronously, so the test waits until the order-number field shows
        // the same id.
        assertTrue(waitUntil(() -> oId.equals(CheckoutTest.text(d, R.id.tv_orderNo)), 8000));
        return d;
    }

    /** Opens the detail's menu and presses one of its buttons. */
    private void menu(OrderDetailActivity d, int button) {
        click(d, R.id.top_home_btn);
        // The menu is the app's latest popup window. The button must be VISIBLE, since the menu
        // hides actions that do not fit the order's state.
        View b = shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(button);
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
    }

    @Test
    public void listShowsServerOrdersAndDistributorFilterNarrowsIt() {
        OrdersActivity list = orders();
        assertTrue(shows(list, "订单号:50002"));
        assertFalse("cancelled orders are not in the default list", shows(list, "订单号:50003"));
        click(list, R.id.btn_filte);
        OrderSearchFiltrateActivity filter = follow(OrderSearchFiltrateActivity.class);
        click(filter, R.id.layout_choose_dis);
        JstSearchListNewActivity picker = follow(JstSearchListNewActivity.class);
        ListView drps = picker.findViewById(R.id.phone_menu_list);
        int at = 0;
        while (!CheckoutTest.viewTexts(drps.getAdapter().getView(at, null, drps)).contains("广州李姐")) at++;
        shadowOf(drps).performItemClick(at);
        CheckoutTest.back(this, filter, picker);
        assertEquals("广州李姐", CheckoutTest.text(filter, R.id.tv_distributor));
        click(filter, R.id.tv_confirm);
        CheckoutTest.back(this, list, filter);
        // 50002 disappearing shows that the filtered reload replaced the list. 50001 stays because
        // it belongs to the chosen distributor.
        assertTrue(waitUntil(() -> !shows(list, "订单号:50002"), 8000));
        assertTrue(shows(list, "订单号:50001"));
        assertTrue(shows(list, "广州李姐"));
    }

    @Test
    public void detailShowsLinesAndAmountAndShipsOrder() {
        OrdersActivity list = orders();
        OrderDetailActivity d = detail(list, "50001");
        List<String> t = texts(d);
        // Lines x3 and x2 add up to the total x5. That total must be the exact text of one view,
        // while the other checks only search the joined texts.
        assertTrue(t.toString(), t.toString().contains("T100") && t.toString().contains("x3") && t.toString().contains("x2") && t.contains("x5"));
        assertTrue(t.toString(), t.toString().contains("295") && t.toString().contains("297"));
        // 点开打码的手机号，改备注
        assertEquals("137****0001", CheckoutTest.text(d, R.id.tv_mobile));
        // Tapping the masked number fetches and shows the full number.
        click(d, R.id.tv_mobile);
        assertTrue(waitUntil(() -> "13700000001".equals(CheckoutTest.text(d, R.id.tv_mobile)), 8000));
        click(d, R.id.iv_edit_order);
        android.widget.EditText remark = d.findViewById(R.id.order_remark);
        remark.setText("周五前发出");
        // Sending the IME done action to the remark field triggers the save. The server's remark
        // then changes while the stored mobile number is left as it was.
        remark.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(waitUntil(() -> "周五前发出".equals(order(50001).getString("remark")), 8000));
        assertEquals("13700000001", order(50001).getString("receiver_mobile"));
        menu(d, R.id.btn_send);
        ExpressActivity express = follow(ExpressActivity.class);
        assertTrue(waitUntil(() -> "顺丰速运".equals(CheckoutTest.text(express, R.id.tv_express_name)), 8000));
        click(express, R.id.iv_scan);
        Intent scan = shadowOf(express).getNextStartedActivityForResult().intent;
        // The scanner activity was started for a result. Its result is delivered by hand with the
        // tracking number under the extra "text", which fills the express number.
        shadowOf(express).receiveResult(scan, 7, new Intent().putExtra("text", "SF1000200030"));
        click(express, R.id.btn_commit);
        CheckoutTest.back(this, d, express);
        assertTrue(waitUntil(() -> "SF1000200030".equals(CheckoutTest.text(d, R.id.tv_expressId)), 8000));
        // Committing the express marks the order Sent in the store, and the detail shows the
        // number and the carrier.
        assertEquals("Sent", order(50001).getString("status"));
        assertEquals("顺丰速运", CheckoutTest.text(d, R.id.tv_expressName));
        // 已发货的订单不能再拆分
        click(d, R.id.top_home_btn);
        // The split button is GONE in the menu once the order has shipped.
        assertEquals(View.GONE, shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_splite).getVisibility());
        d.finish();
        CheckoutTest.back(this, list, d);
        // Back on the list, the reloaded row shows the shipped status.
        assertTrue(waitUntil(() -> texts(list).toString().contains("已发货"), 8000));
    }

    @Test
    public void splitMakesTwoOrdersWhoseLinesAddUp() {
        OrdersActivity list = orders();
        OrderDetailActivity d = detail(list, "50001");
        menu(d, R.id.btn_splite);
        SpliteOrderActivity split = follow(SpliteOrderActivity.class);
        ListView lines = split.findViewById(R.id.listview);
        View first = lines.getAdapter().getView(0, null, lines);
        // Builds the first line's row and presses its plus button, which moves one unit of that
        // line to the new order.
        first.findViewById(R.id.layout_plus).performClick();
        click(split, R.id.right_title_text_view);
        CheckoutTest.back(this, d, split);
        // Confirming the split closes the detail.
        assertTrue(waitUntil(d::isFinishing, 8000));
        // The table size is taken after the split, so the later check proves that returning to the
        // list creates no further order.
        int before = server.store().table("orders").size();
        JSONObject o = order(50001), n = server.store().find("orders", "split_from", 50001);
        // The order had 3 + 2 = 5 pieces. After moving one, 4 remain on the original order and 1
        // is on the new order that records split_from 50001.
        assertEquals(4, o.getIntValue("qty"));
        assertEquals(1, n.getIntValue("qty"));
        assertEquals("T100-1", n.getJSONArray("items").getJSONObject(0).getString("sku_id"));
        // compareTo is used instead of equals, so the sum matches 285 whatever its BigDecimal
        // scale is, for example 285.00.
        assertEquals(0, o.getBigDecimal("amount").add(n.getBigDecimal("amount")).compareTo(new java.math.BigDecimal("285")));
        CheckoutTest.back(this, list, d);
        assertTrue(waitUntil(() -> shows(list, "订单号:" + n.getString("o_id")), 8000));
        assertEquals(before, server.store().table("orders").size());
    }

    @Test
    public void cancelRemovesOrderFromDefaultList() {
        OrdersActivity list = orders();
        OrderDetailActivity d = detail(list, "50001");
        menu(d, R.id.btn_cancel);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Presses every button in the confirm dialog whose text is 确定.
        for (View b : CheckoutTest.views(confirm.getWindow().getDecorView())) if (b instanceof Button && "确定".contentEquals(((Button) b).getText())) b.performClick();
        // The detail's status shows cancelled and the store's status becomes Cancelled. The
        // default list, which leaves out cancelled orders, then drops it.
        assertTrue(waitUntil(() -> "取消".equals(CheckoutTest.text(d, R.id.erp_ordercenter_info_status)), 8000));
        assertEquals("Cancelled", order(50001).getString("status"));
        d.finish();
        CheckoutTest.back(this, list, d);
        assertTrue(waitUntil(() -> !shows(list, "订单号:50001"), 8000));
    }

    @Test
    public void reuseOfCancelledOrderFillsScanForm() {
        // Empties the draft setting first, so whatever is read later was written by the reuse
        // action.
        sp.addJustSetting("sp_pfkd", "");
        OrdersActivity list = orders();
        click(list, R.id.btn_filte);
        OrderSearchFiltrateActivity filter = follow(OrderSearchFiltrateActivity.class);
        ((android.widget.CheckBox) filter.findViewById(R.id.box_6)).setChecked(true);   // 取消
        click(filter, R.id.tv_confirm);
        CheckoutTest.back(this, list, filter);
        // With the cancelled status checked in the filter, the cancelled order 50003 appears in
        // the list.
        assertTrue(waitUntil(() -> shows(list, "订单号:50003"), 8000));
        OrderDetailActivity d = detail(list, "50003");
        menu(d, R.id.btn_reuse);
        // Reuse stores the order as a JSON draft under sp_pfkd, with two SKU lines and the
        // distributor's value, and then opens the scan form that shows those lines.
        JSONObject draft = JSONObject.parseObject(sp.getJustSetting("sp_pfkd"));
        assertEquals(2, draft.getJSONArray("skuInfoModels").size());
        assertEquals("40101", draft.getJSONObject("drpModel").getString("value"));
        PfkdActivity form = follow(PfkdActivity.class);
        assertTrue(texts(form).toString(), waitUntil(() -> shows(form, "纯棉圆领T恤, 白色;M, 39, -, 2") && shows(form, "牛津纺衬衫, 蓝色;L, 89, -, 1"), 8000));
    }

    @Test
    public void returnsTabListsAfterSales() {
        OrdersActivity list = orders();
        assertTrue(waitUntil(() -> {
            // The pager is moved to page 1, the returns tab, on every check, until the after-sale
            // record 51001 shows.
            list.<android.support.v4.view.ViewPager>findViewById(R.id.viewpager_order).setCurrentItem(1);
            return shows(list, "NO.:51001");
        }, 8000));
    }
}
