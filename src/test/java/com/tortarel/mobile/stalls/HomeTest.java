/*
 * Robolectric tests that seed rows into the inherited test server's store (orders, after-sales,
 * roles, companies, versions), log in through the inherited helpers, then drive the main screen
 * and check what it shows. Seeding happens before login so the first load sees the rows. A row
 * added later appears only after a pull-to-refresh. The asserts poll with waitUntil up to 8000 ms
 * instead of reading once. The private helpers at the end build rows dated relative to the clock,
 * find the home fragment's view, read tile grids by each child's tag, search dialogs for buttons
 * and fake a drag gesture.
 */
package com.tortarel.mobile.stalls;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.home.GoodsSaleRecordActivity;
import com.tortarel.mobile.stalls.modules.home.MoreMenuActivity;
import com.tortarel.mobile.stalls.modules.home.fragment.HomeFragment;
import com.tortarel.mobile.stalls.modules.order.OrdersActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, home dashboard, all-apps sheet and the app update (on a common phone screen, so the dashboard list
 * below the tile grid has room). */
@Config(qualifiers = "w360dp-h760dp")
public class HomeTest extends AccountTestBase {

    @Test
    public void dashboardShowsTheTotalsOfTheOrdersForTodayYesterdayAndSevenDaysAndRefreshes() {
        // Today's sent orders give 100.00 + 250.50 = 350.50, goods 3 + 5 = 8 and 2 orders. These
        // are the values checked below.
        order(0, "30001", "Sent", "100.00", 3);
        order(0, "30001", "Sent", "250.50", 5);
        order(0, "30001", "WaitPay", "999.00", 9);     // not sent: left out
        order(-1, "30001", "Sent", "80.00", 2);
        order(-3, "30001", "Sent", "20.00", 1);
        refund(0, "40.00", 1);
        MainActivity main = login("13800000000", "123456");
        View home = homeView(main);

        assertTrue(waitUntil(() -> text(home, R.id.tv_amount_sale).contains("350.50"), 8000));
        assertEquals("8", text(home, R.id.tv_count_goods_sale));
        assertEquals("2", text(home, R.id.tv_count_order_sale));
        assertTrue(text(home, R.id.tv_amount_return).contains("40.00"));
        assertEquals("1", text(home, R.id.tv_count_order_return));

        // Yesterday holds a single sent order of 80.00.
        home.findViewById(R.id.btn_yesterday).performClick();
        assertTrue(waitUntil(() -> text(home, R.id.tv_amount_sale).contains("80.00"), 8000));
        assertTrue(text(home, R.id.tv_amount_return).contains("0.00"));

        // Seven days add today, yesterday and three days back: 350.50 + 80.00 + 20.00 = 450.50,
        // with goods 8 + 2 + 1 = 11.
        home.findViewById(R.id.btn_curweek).performClick();
        assertTrue(waitUntil(() -> text(home, R.id.tv_amount_sale).contains("450.50"), 8000));
        assertEquals("11", text(home, R.id.tv_count_goods_sale));

        // This order is added after the screen has loaded, so only the pull-down refresh can make
        // it count: 450.50 + 9.50 = 460.00.
        order(0, "30001", "Sent", "9.50", 1);
        pullDown(home.findViewById(R.id.refreshlayout));
        assertTrue(waitUntil(() -> text(home, R.id.tv_amount_sale).contains("460.00"), 8000));
        assertTrue(waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 8000));   // chart answered too
    }

    @Test
    public void dashboardOfAUserWithAShopCountsOnlyThatShop() {
        // Giving this user shop 30001 means only the 100.00 order counts. The 900.00 order of shop
        // 30002 stays out, so the order count is 1.
        server.store().userByLogin("13900000000").put("shop", "30001");
        order(0, "30001", "Sent", "100.00", 3);
        order(0, "30002", "Sent", "900.00", 9);
        View home = homeView(login("13900000000", "654321"));
        assertTrue(waitUntil(() -> text(home, R.id.tv_count_order_sale).equals("1"), 8000));
        assertTrue(text(home, R.id.tv_amount_sale).contains("100.00"));
    }

    @Test
    public void mainScreenHidesPricesWhenTheCompanyDoesAndExitsOnADoubleBack() {
        // The company flag is read back through the static BaseActivity.showPrice, which is polled
        // because it changes only after login data arrives.
        server.store().company("10001").put("hide_price", true);
        MainActivity main = login("13800000000", "123456");
        assertTrue(waitUntil(() -> !BaseActivity.showPrice, 8000));
        // The same key event is sent twice. The first press must leave the activity running and
        // the second must finish it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void allAppsShowsOnlyTheAllowedTilesAndATileOpensItsScreen() {
        MainActivity main = login("13900000000", "654321");   // 营业员: 商品 批发开单 订单 订单列表 商品销售记录
        idle();
        click(main, R.id.iv_msg);
        MoreMenuActivity more = follow(MoreMenuActivity.class);
        // Tiles are compared by their tag strings. The gated names below must all be absent for
        // this role.
        List<String> tiles = tiles(more.findViewById(R.id.gridlayout_2));
        assertTrue(tiles.toString(), tiles.contains("销售记录"));
        for (String gated : new String[]{"拿货开单", "分销报货", "采购入库", "裁床单", "供应商", "商品入库", "采购退货", "库存调拨", "库存盘点"}) {
            assertFalse(gated + " in " + tiles, tiles.contains(gated));
        }
        tile(more.findViewById(R.id.gridlayout_2), "销售记录").performClick();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(GoodsSaleRecordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeGridGatesTheOrdersTileByTheOrdersMenu() {
        server.store().find("roles", "role_id", 13).put("menus", new JSONArray(List.of(1, 3)));   // 商品 订单, no 订单列表
        MainActivity main = login("13900000000", "654321");
        ViewGroup grid = homeView(main).findViewById(R.id.gridlayout);
        List<String> tiles = tiles(grid);
        assertTrue(tiles.toString(), tiles.contains("订单") && tiles.contains("商品"));
        assertFalse(tiles.contains("批发开单") || tiles.contains("分销商"));
        // The tile is located by its tag. The click must start OrdersActivity, which the shadow
        // records as the next started activity.
        tile(grid, "订单").performClick();
        assertEquals(OrdersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateDialogAndDownloadsTheApk() {
        // The version row is changed before login, so the update check at startup sees version 5
        // with its name and message.
        version(5, "2.6.0", false);
        login("13800000000", "123456");
        Dialog d = waitDialog("发现新版本:2.6.0");
        assertTrue(dialogTexts(d).toString(), dialogTexts(d).stream().anyMatch(t -> t.contains("修复了开单的问题")));
        button(d, "确定").performClick();
        Intent install = null;
        // Each pass pauses 100 ms through a condition that is never true. It then drains every
        // activity intent the application started and keeps the ACTION_VIEW one. The loop stops at
        // 8000 ms or once one is found.
        for (long end = System.currentTimeMillis() + 8000; install == null && System.currentTimeMillis() < end; ) {
            waitUntil(() -> false, 100);
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
            }
        }
        assertNotNull("install not started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndCancelClosesTheApp() {
        version(5, "3.0.0", true);
        MainActivity main = login("13800000000", "123456");
        Dialog d = waitDialog("发现新版本:3.0.0");
        // With mustUpdate true, back on the dialog must leave it showing.
        d.onBackPressed();
        assertTrue(d.isShowing());
        button(d, "取消").performClick();
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    private void order(int day, String shop, String status, String amount, int qty) {
        // The ordered fastjson object keeps keys in insertion order.
        JSONObject o = new JSONObject(true);
        o.put("co_id", 10001);
        o.put("shop_id", shop);
        o.put("drp_id", 40101);
        o.put("status", status);
        o.put("amount", amount);
        o.put("qty", qty);
        // The date comes from the day offset, and the time is fixed at 10:00 so every row for a
        // day falls inside that day.
        o.put("created", day(day) + " 10:00:00");
        server.store().insert("orders", "o_id", o);
    }

    private void refund(int day, String amount, int qty) {
        // Refunds go to after_sales with shop 30001 and status Confirmed. The time is fixed at
        // 11:00.
        JSONObject a = new JSONObject(true);
        a.put("co_id", 10001);
        a.put("shop_id", "30001");
        a.put("drp_id", 40101);
        a.put("status", "Confirmed");
        a.put("amount", amount);
        a.put("qty", qty);
        a.put("created", day(day) + " 11:00:00");
        server.store().insert("after_sales", "as_id", a);
    }

    private static String day(int offset) {
        // The offset in days times 86400000 ms is added to now. The long literal keeps the product
        // in long arithmetic. For example, an offset of -3 gives the date three days back,
        // formatted without a time.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private void version(int version, String name, boolean must) {
        JSONObject v = server.store().find("versions", "from", "AndroidPhone");
        v.put("version", version);
        v.put("versionname", name);
        v.put("mustUpdate", must);
        v.put("updateMessage", "修复了开单的问题");
        // WRITE_EXTERNAL_STORAGE is granted on the shadow application before login, so the update
        // flow already holds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private View homeView(MainActivity main) {
        // A one-element array lets the lambda store the fragment it finds. Only a HomeFragment
        // whose view exists is taken.
        final HomeFragment[] home = new HomeFragment[1];
        waitUntil(() -> {
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && f.getView() != null) home[0] = (HomeFragment) f;
            }
            return home[0] != null;
        }, 8000);
        return home[0].getView();
    }

    private static String text(View root, int id) {
        TextView v = root.findViewById(id);
        // A missing view gives an empty string, so polling conditions stay false instead of
        // throwing.
        return v == null ? "" : v.getText().toString();
    }

    private static List<String> tiles(ViewGroup grid) {
        List<String> out = new ArrayList<>();
        // Each tile's tag holds its label, cast to String.
        for (int i = 0; i < grid.getChildCount(); i++) out.add((String) grid.getChildAt(i).getTag());
        return out;
    }

    private static View tile(ViewGroup grid, String name) {
        // This returns the child at the position of the first tag equal to name.
        return grid.getChildAt(tiles(grid).indexOf(name));
    }

    private static Button button(Dialog d, String label) {
        // This is a breadth-first walk from the decor view. The list serves as a queue that grows
        // while it is being iterated. The first Button whose text equals the label wins, and if
        // none matches an AssertionError is thrown.
        List<View> q = new ArrayList<>();
        q.add(d.getWindow().getDecorView());
        for (int i = 0; i < q.size(); i++) {
            View v = q.get(i);
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
            if (v instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) q.add(((ViewGroup) v).getChildAt(j));
        }
        throw new AssertionError("no button " + label);
    }

    /** A finger drag down the refresh layout. */
    private void pullDown(View layout) {
        // All events share one timestamp. After the down at y 10, fifteen moves step 40 px from 40
        // to 600, and then the finger lifts at 600.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 600; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }
}
