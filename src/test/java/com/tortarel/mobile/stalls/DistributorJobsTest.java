/*
 * Robolectric tests that drive the distributor screens through their views and then read the test
 * server's store to check what the app sent. Every test logs in first, either directly or through
 * manage, which opens the distributor list from the home tile and waits until a search finds the
 * wanted row. From there the tests tap rows and buttons, take over each activity a click starts,
 * and hand results back to the screen that asked for them. The area picker is moved with synthetic
 * touches in drag. The funds page is fetched again by get, using the cookies the WebView holds.
 */
package com.tortarel.mobile.stalls;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.tortarel.mobile.stalls.base.WebActivity;
import com.tortarel.mobile.stalls.modules.distributor.AddDrpActivity;
import com.tortarel.mobile.stalls.modules.distributor.AddressEditActivity;
import com.tortarel.mobile.stalls.modules.distributor.AddressListActivity;
import com.tortarel.mobile.stalls.modules.distributor.DistributorManageActivity;
import com.tortarel.mobile.stalls.modules.distributor.MoneyManageActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.JstSearchListNewActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PaySkuParamsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.StallPayParamsRequestModel;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs every test here on a screen 2000dp high, so long lists and forms lay out more
 * of their rows without scrolling.
 */
@Config(qualifiers = "h2000dp")
/** Distributors: add with the SMS check, edit and filter, address book, money. */
public class DistributorJobsTest extends ScreenFlowTestBase {

    /** The distributor list, searched for name once it has loaded (the search box filters the loaded list). */
    private DistributorManageActivity manage(String name) {
        // Logs in with the account most tests use and taps the home tile labelled 分销商; the list
        // activity that tap starts is taken over on the next line.
        tile(login("13800000000", "123456"), "分销商");
        DistributorManageActivity m = follow(DistributorManageActivity.class);
        // The name is typed again on every poll because the box filters only rows already loaded.
        // Typing it once before the data arrives would leave the list unfiltered. The test fails
        // if the name does not show within the 8000 limit.
        assertTrue(waitUntil(() -> {
            type(m, R.id.ed_search, name);
            return all(list(m)).toString().contains(name);
        }, 8000));
        return m;
    }

    private RecyclerView list(DistributorManageActivity m) {
        return (RecyclerView) m.findViewById(R.id.recyclerView);
    }

    /** Drags a wheel of the area picker (0 province, 1 city, 2 district) up by that many rows of 40dp. */
    private static void drag(android.app.Activity a, int wheel, int rows) {
        // The picker's children are its wheels in order, so the wheel index is used directly as
        // the child index.
        View w = ((ViewGroup) a.findViewById(R.id.area_picker)).getChildAt(wheel);
        // One row in pixels is the screen density times 40. At density 1.5 a row is 60 px, so
        // dragging 3 rows starts the touch at y = 190 and lifts it at y = 10, a move of exactly
        // 180 px.
        float row = a.getResources().getDisplayMetrics().density * 40;
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, rows * row + 10, 0));
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 0, 10, 0));
    }

    @Test
    public void bindingRegisteredStallNeedsTheSmsCodeItWasSent() {
        DistributorManageActivity m = manage("华东批发");
        click(m, R.id.top_add_btn);
        AddDrpActivity add = follow(AddDrpActivity.class);
        type(add, R.id.ed_phone, "13700000000");
        click(add, R.id.btn_1);
        click(add, R.id.btn_commit);
        // 已注册的手机号：转到绑定面板，显示那个商家
        assertTrue(waitUntil(() -> all(add.findViewById(R.id.tv_name_binded)).toString().contains("锦绣服饰"), 8000));
        click(add, R.id.btn_code);
        assertTrue(waitToast("验证码已发送，请注意查收！"));
        // Reads every code the server stored for merchant 9301 and takes the last one, which is
        // the code this click just sent.
        List<JSONObject> sent = server.store().findAll("sms_codes", "co_id", 9301);
        String code = sent.get(sent.size() - 1).getString("code");

        // The wrong code is chosen so it can never equal the sent one: "111111" when the real code
        // is "000000", and "000000" otherwise.
        type(add, R.id.ed_code, code.equals("000000") ? "111111" : "000000");
        click(add, R.id.btn_bind);
        confirm(waitDialog("验证码错误"));
        // A wrong code must leave no distributor row for 9301 on the server.
        assertNull(server.store().find("drps", "drp_co_id", 9301));

        type(add, R.id.ed_code, code);
        click(add, R.id.btn_bind);
        assertTrue(waitToast(add.getString(R.string.caozuochenggong)));
        // Refreshes the list in code, as a pull would, so it reloads after the bind made on the
        // other screen.
        m.onRefresh();   // 下拉刷新
        assertTrue(waitUntil(() -> server.store().find("drps", "drp_co_id", 9301) != null, 8000));
        idle();
        type(m, R.id.ed_search, "锦绣");
        assertTrue(waitText(m, "锦绣服饰"));
    }

    @Test
    public void editedLevelAndDisabledStatusShowInListAndFilters() {
        DistributorManageActivity m = manage("城南小店");
        View r = row(list(m), "城南小店");
        r.findViewById(R.id.iv_edit).performClick();
        idle();
        // The row is looked up again after idle, so the level buttons and commit come from the row
        // as it is after the edit click.
        r = row(list(m), "城南小店");
        r.findViewById(R.id.btn_level_3).performClick();
        r.findViewById(R.id.btn_commit).performClick();
        assertTrue(waitToast("修改成功"));
        // Pressing btn_level_3 is expected to store level "3" on the server for distributor 9102.
        assertEquals("3", server.store().find("drps", "drp_id", 9102).getString("level"));

        // On an enabled distributor this switch asks for confirmation before it disables the
        // distributor.
        row(list(m), "城南小店").findViewById(R.id.swich_bind).performClick();
        confirm(waitDialog("是否解除供销关系"));
        assertTrue(waitUntil(() -> !server.store().find("drps", "drp_id", 9102).getBooleanValue("enabled"), 8000));
        assertTrue(all(row(list(m), "城南小店")).contains(m.getString(R.string.weiqiyong)));

        // Clearing the search first means the status and level filters below act on the whole
        // list, not on one name.
        type(m, R.id.ed_search, "");
        click(m, R.id.layout_statu);
        // Choosing btn_unable in the status popup must leave only disabled distributors. 城南小店
        // stays, and 华东批发 is expected to drop out.
        shadowOf(m.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_unable).performClick();
        idle();
        assertTrue(all(list(m)).toString().contains("城南小店"));
        assertFalse(all(list(m)).toString().contains("华东批发"));
        click(m, R.id.layout_level);
        // The level-three filter must keep 城南小店, whose level was set to 3 above.
        shadowOf(m.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_three).performClick();
        idle();
        assertTrue(all(list(m)).toString().contains("城南小店"));

        // 再启用：列表显示已启用
        row(list(m), "城南小店").findViewById(R.id.swich_bind).performClick();
        // Re-enabling is pressed with no confirm step, and the server is polled until the flag
        // turns back on.
        assertTrue(waitUntil(() -> server.store().find("drps", "drp_id", 9102).getBooleanValue("enabled"), 8000));
        idle();
        assertTrue(all(row(list(m), "城南小店")).contains(m.getString(R.string.qiyong)));
    }

    @Test
    public void savedAddressIsListedPickedByCheckoutAndDeleted() {
        login("13800000000", "123456");
        // Builds a checkout for distributor 9101 with one SKU, quantity 1 at price 100, and passes
        // it to PayActivity as the paramsModel extra.
        StallPayParamsRequestModel p = new StallPayParamsRequestModel();
        p.type = StallPayParamsRequestModel.TYPE_PFKD;
        p.drp_id = "9101";
        p.drp_name = "华东批发";
        p.skuModels = new ArrayList<>();
        PaySkuParamsModel sku = new PaySkuParamsModel();
        sku.checked_qty = 1;
        sku.sale_price = "100";
        p.skuModels.add(sku);
        PayActivity pay = launch(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("paramsModel", p));
        click(pay, R.id.layout_address);
        // Takes the intent the pay screen started for the address list. Starting the list through
        // a controller keeps it available, so it can be paused and resumed later.
        Intent pick = started(AddressListActivity.class);
        ActivityController<AddressListActivity> lc = start(AddressListActivity.class, pick);
        AddressListActivity list = lc.get();
        click(list, R.id.top_add_btn);
        AddressEditActivity edit = follow(AddressEditActivity.class);
        type(edit, R.id.edit_receiver, "王收货");
        type(edit, R.id.edit_phone, "13512345678");
        type(edit, R.id.edit_address, "长安街1号");
        click(edit, R.id.tv_area);
        // Each wheel is dragged up by whole rows. The trailing notes give the entries expected
        // before and after each drag.
        drag(edit, 0, 3);   // 北京市 -> 广东省
        drag(edit, 1, 1);   // 广州市 -> 深圳市
        drag(edit, 2, 1);   // 福田区 -> 南山区
        click(edit, R.id.btn_picker_commit);
        click(edit, R.id.btn_commit);
        assertTrue(waitUntil(edit::isFinishing, 8000));

        // Pausing and resuming the address book, as returning from the edit screen would, before
        // checking that it now holds the saved address.
        lc.pause().resume();   // 回到地址簿
        ListView lv = (ListView) list.findViewById(R.id.listview);
        assertTrue(waitUntil(() -> lv.getAdapter().getCount() == 1, 8000));
        idle();
        // The listed address joins province, city, district and street with single spaces.
        assertTrue(all(lv).toString(), all(lv).toString().contains("广东省 深圳市 南山区 长安街1号"));

        // Clicking the first row ends the picker, and its result is passed back to the pay screen.
        // The pay screen must then show the same address text.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        deliver(pay, pick, list);
        assertEquals("广东省 深圳市 南山区 长安街1号", ((TextView) pay.findViewById(R.id.tv_shipment)).getText().toString());

        // A fresh address book for 9101 is opened to delete the saved entry, and the server's
        // addresses table must end up empty.
        AddressListActivity again = launch(AddressListActivity.class, new Intent(app(), AddressListActivity.class).putExtra("drpId", "9101"));
        ListView lv2 = (ListView) again.findViewById(R.id.listview);
        assertTrue(waitUntil(() -> lv2.getChildCount() == 1, 8000));
        lv2.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        confirm(waitDialog(again.getString(R.string.shifoushanchugaidizhi)));
        assertTrue(waitUntil(() -> lv2.getAdapter().getCount() == 0, 8000));
        assertTrue(server.store().findAll("addresses", "drp_id", 9101).isEmpty());
    }

    @Test
    public void paymentOnMoneyScreenRaisesTheBalanceTheServerReports() {
        DistributorManageActivity m = manage("华东批发");
        row(list(m), "华东批发").findViewById(R.id.btn_money_manage).performClick();
        MoneyManageActivity money = follow(MoneyManageActivity.class);
        TextView balance = (TextView) money.findViewById(R.id.tv_balance);
        // A distributor with no payments starts at a balance of 0.00.
        assertTrue(waitUntil(() -> balance.getText().toString().contains("0.00"), 8000));

        // Committing before a payment method is chosen must be refused with a toast.
        click(money, R.id.btn_commit);
        assertTrue(waitToast("请选择支付方式"));
        click(money, R.id.layout_pay_style);
        View picker = shadowOf(money.getApplication()).getLatestPopupWindow().getContentView();
        WheelPicker wheel = (WheelPicker) picker.findViewById(R.id.picker);
        // Selects the wheel entry by the index of its label in the wheel data, so the result does
        // not depend on where 现金支付 sits in the list.
        wheel.setSelectedItemPosition(wheel.getData().indexOf("现金支付"));
        picker.findViewById(R.id.btn_commit).performClick();
        assertEquals("现金支付", ((TextView) money.findViewById(R.id.tv_pay_style)).getText().toString());
        type(money, R.id.ed_pay_amount, "500");
        click(money, R.id.btn_commit);
        assertTrue(waitToast("支付成功"));
        // A 500 cash payment on a 0.00 balance must show 500.00.
        assertTrue(waitUntil(() -> balance.getText().toString().contains("500.00"), 8000));
        JSONObject pay = server.store().find("drp_pays", "drp_id", 9101);
        assertEquals("现金支付", pay.getString("payment"));

        // 往来资金：服务器的页面，在登录时的会话里打开
        row(list(m), "华东批发").findViewById(R.id.btn_money_look).performClick();
        WebActivity web = follow(WebActivity.class);
        // Finds the first WebView under the window by a depth-first search and reads the last URL
        // it was asked to load.
        String url = shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/mobile/h5/pos/storefront/report/paylist.aspx?drp_co_id=9101"));
        // Fetches the same URL with the cookies the CookieManager holds for it, so the page is
        // served in the logged-in session.
        String page = get(url, CookieManager.getInstance().getCookie(url));
        assertTrue(page, page.contains("华东批发") && page.contains("现金支付") && page.contains("余额 500"));
    }

    @Test
    public void addingFromTheBillingPickerNeedsALevelAndCreatesTheDistributorOnce() {
        login("13800000000", "123456");
        JstSearchListNewActivity picker = launch(JstSearchListNewActivity.class, new Intent(app(), JstSearchListNewActivity.class)
                .putExtra("title", app().getString(R.string.xuanzefenxiaoshang)).putExtra("jsonStr", "[]"));
        // Two rounds with the same phone number. The first round creates the distributor; the
        // second must be refused as a duplicate.
        for (int round = 0; round < 2; round++) {
            click(picker, R.id.right_title_text_view);
            Intent req = started(AddDrpActivity.class);
            AddDrpActivity add = start(AddDrpActivity.class, req).get();
            type(add, R.id.ed_phone, "13600009999");
            type(add, R.id.ed_name, "新开小店");
            if (round == 0) {
                // Committing with no level chosen must be refused with the 选择等级 toast.
                click(add, R.id.btn_commit);
                assertTrue(waitToast(add.getString(R.string.xuanzedengji)));
                // btn_2 is expected to store level "3" on the server.
                click(add, R.id.btn_2);
                click(add, R.id.btn_commit);
                assertTrue(waitUntil(add::isFinishing, 8000));
                deliver(picker, req, add);
                assertTrue(waitText(picker, "新开小店"));
                assertEquals("3", server.store().find("drps", "phone", "13600009999").getString("level"));
            } else {
                // This round picks a level, so the only reason left to refuse is the existing
                // phone number. The screen must stay open.
                click(add, R.id.btn_0);
                click(add, R.id.btn_commit);
                confirm(waitDialog("该分销商已存在"));
                assertFalse(add.isFinishing());
            }
        }
    }

    @Test
    public void onlyManagersMayBackdateAPayment() {
        // This account is a salesclerk, not a manager.
        login("13900000000", "654321");   // 营业员
        MoneyManageActivity money = launch(MoneyManageActivity.class, new Intent(app(), MoneyManageActivity.class).putExtra("id", "9101"));
        TextView date = (TextView) money.findViewById(R.id.tv_pay_date);
        Calendar day = Calendar.getInstance();
        // Tries yesterday first (back 1) and then today (back 0). Only the first must be refused.
        for (int back : new int[]{1, 0}) {
            click(money, R.id.layout_pay_date);
            View pop = shadowOf(money.getApplication()).getLatestPopupWindow().getContentView();
            WheelDatePicker wheel = (WheelDatePicker) pop.findViewById(R.id.picker);
            day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -back);
            wheel.setSelectedYear(day.get(Calendar.YEAR));
            // Calendar months count from 0 while the wheel counts from 1, so January is 0 + 1.
            wheel.setSelectedMonth(day.get(Calendar.MONTH) + 1);
            wheel.setSelectedDay(day.get(Calendar.DAY_OF_MONTH));
            pop.findViewById(R.id.btn_commit).performClick();
            if (back == 1) {
                assertTrue(waitToast("非管理员不能选择今天之前的日期"));
                // A refused date leaves the date field empty.
                assertEquals("", date.getText().toString());
            }
        }
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), date.getText().toString());
    }

    /**
     * Depth-first search in pre-order. Returns the first view of the class, or null when no view
     * matches.
     */
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V f = find(((ViewGroup) v).getChildAt(i), cls);
            if (f != null) return f;
        }
        return null;
    }

    /** The page as the WebView would get it: a GET with the cookies it holds. */
    private static String get(String url, String cookie) {
        // Any failure, such as a bad URL or an error response, is rethrown as an AssertionError so
        // the test fails with the cause attached.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // With no cookie for the URL, the request is sent without a Cookie header.
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
