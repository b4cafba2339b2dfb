/*
 * Drives the settings reached from the Mine tab through the shared test base. These cover shops,
 * users and their role menus, brands, the language, default sizes, level rates, express companies,
 * the platform shop wizard, the about page and the switches. Where a screen returns a result, the
 * test hands it to the parent with receiveResult or through pick. Each check then reads the
 * changed screen, the stored settings or the test server's store, whose rows are seeded or looked
 * up by the tests. restoreLocale runs after every test and also in the middle of the language
 * test, because choosing a language changes the locale of the whole process.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PicturePickerActivity;
import com.tortarel.mobile.stalls.modules.goods.GoodsActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PaySkuParamsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.StallPayParamsRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.tortarel.mobile.stalls.modules.set.DefaultSpecSetActivity;
import com.tortarel.mobile.stalls.modules.set.LanguageSettingActivity;
import com.tortarel.mobile.stalls.modules.set.PermissionAllocationActivity;
import com.tortarel.mobile.stalls.modules.set.SpecChooseActivity;
import com.tortarel.mobile.stalls.modules.set.UserManageActivity;
import com.tortarel.mobile.stalls.modules.set.UserUpdateActivity;
import com.tortarel.mobile.stalls.modules.set.brand.BrandListActivity;
import com.tortarel.mobile.stalls.modules.set.brand.NewBrandActivity;
import com.tortarel.mobile.stalls.modules.set.shop.ShopSetActivity;
import com.tortarel.mobile.stalls.modules.set.shop.ShopSetUpdateActivity;

import org.junit.Ignore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static com.tortarel.mobile.stalls.GoodsTest.byClass;
import static com.tortarel.mobile.stalls.GoodsTest.byTag;
import static com.tortarel.mobile.stalls.GoodsTest.byText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h3000dp")   // 高屏：列表的每一行都排版出来
/** Settings from the Mine tab: shops, users and role menus, brands, language, default specs. */
public class SettingsTest extends AppTestBase {
    /**
     * The JVM's locale is captured when the test instance is created, before any test changes it.
     */
    private final java.util.Locale locale = java.util.Locale.getDefault();

    /** The language screen changes the process locale: put it back for the tests that follow in this JVM. */
    @org.junit.After
    public void restoreLocale() {
        java.util.Locale.setDefault(locale);
        // Resetting the default locale alone would leave the application's resources in the other
        // language, so their configuration is updated too.
        android.content.res.Resources r = app().getResources();
        android.content.res.Configuration c = r.getConfiguration();
        c.setLocale(locale);
        r.updateConfiguration(c, r.getDisplayMetrics());
    }

    @Test
    public void shopAddedOnTheUpdateScreenIsListed() {
        MainActivity main = login("13800000000", "123456");
        // The Mine tab shows the account followed by the version and the test server's address,
        // including this run's port.
        assertTrue(texts(main).toString(), texts(main).stream().anyMatch(t -> t.startsWith("13800000000   Version") && t.contains("127.0.0.1:" + port)));
        click(main, R.id.layout_shop_set);
        ActivityController<ShopSetActivity> shops = followController(ShopSetActivity.class);
        assertTrue(texts(shops.get()).toString(), waitUntil(() -> texts(shops.get()).contains("一号档口"), 8000));
        // A stall shop is listed without an authorisation status, so no text starts with its name
        // followed by a space, unlike the platform rows in the later test.
        assertFalse(texts(shops.get()).toString(), texts(shops.get()).stream().anyMatch(t -> t.startsWith("一号档口 ")));   // 档口店无授权状态
        click(shops.get(), R.id.btn_add);
        android.widget.PopupWindow typePop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The shop-type pop-up only appears on some builds, so it is handled only if it is
        // showing.
        if (typePop != null && typePop.isShowing()) typePop.getContentView().findViewById(R.id.btn_stall).performClick();   // 中文版先选店铺类型
        ShopSetUpdateActivity update = follow(ShopSetUpdateActivity.class);
        type(update, R.id.ed_shopname, "二号档口");
        type(update, R.id.tv_account, "erhao");
        type(update, R.id.ed_short_name, "二号");
        type(update, R.id.ed_phone, "13800000002");
        click(update, R.id.btn_commit);
        assertTrue(waitUntil(update::isFinishing, 8000));
        // Pausing and resuming the kept controller makes the list reload and pick up the new shop.
        shops.pause().resume();
        assertTrue(waitUntil(() -> texts(shops.get()).containsAll(List.of("二号档口", "erhao", "二号", "13800000002", "档口")), 8000));
    }

    @Test
    public void userSavedWithRoleLackingOrdersLogsInWithoutTheOrdersTile() {
        MainActivity main = login("13800000000", "123456");
        click(main, R.id.layout_user_manage);
        UserManageActivity users = follow(UserManageActivity.class);
        assertTrue(texts(users).toString(), waitUntil(() -> texts(users).contains("姓名：王营业员"), 8000));
        click(users, R.id.right_title_text_view);
        UserUpdateActivity edit = follow(UserUpdateActivity.class);
        // 其他 role: give it 批发开单 besides 商品
        click(edit, R.id.iv_other);
        // The role's menus are edited on their own screen and saved to the server before the user
        // form is saved.
        PermissionAllocationActivity perms = follow(PermissionAllocationActivity.class);
        assertTrue(waitUntil(() -> texts(perms).contains("批发开单"), 8000));
        View row = (View) byText(perms.getWindow().getDecorView(), "批发开单").getParent();
        row.findViewById(R.id.swich).performClick();
        click(perms, R.id.btn_commit);
        // Waits until the server-side role record holds the new menu entry, so that the later
        // login sees it.
        assertTrue(waitUntil(() -> server.store().find("roles", "role_id", 101).getJSONArray("menus").contains(2), 8000));

        type(edit, R.id.ed_name, "赵店员");
        type(edit, R.id.ed_account, "13700009999");
        type(edit, R.id.ed_phone, "13700009999");
        type(edit, R.id.ed_pwd, "111111");
        click(edit, R.id.swich_bind);
        ((CheckBox) edit.findViewById(R.id.btn_other)).setChecked(true);
        click(edit, R.id.right_title_text_view);
        assertTrue(waitUntil(edit::isFinishing, 8000));
        // The user list only reloads when it receives the edit screen's result, which is passed
        // here by hand.
        shadowOf(users).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> texts(users).contains("姓名：赵店员"), 8000));

        // Logs out and logs in as the new user, whose home tiles must follow the edited role: the
        // wholesale and goods tiles are present and the orders tile is absent.
        sp.loginOut();
        MainActivity other = login("13700009999", "111111");
        assertTrue(waitUntil(() -> byTag(other.getWindow().getDecorView(), "批发开单") != null, 8000));
        assertTrue(byTag(other.getWindow().getDecorView(), "商品") != null);
        assertTrue(byTag(other.getWindow().getDecorView(), "订单") == null);
    }

    @Test
    public void brandIsListedAfterSaving() throws Exception {
        MainActivity main = login("13800000000", "123456");
        click(main, R.id.layout_brand_manage);
        BrandListActivity list = follow(BrandListActivity.class);
        click(list, R.id.layout_add);
        NewBrandActivity brand = follow(NewBrandActivity.class);
        type(brand, R.id.ed_brand_name, "木棉");
        ((RadioGroup) brand.findViewById(R.id.rg_auth_type)).check(R.id.btn_type_self);
        ((CheckBox) brand.findViewById(R.id.check_date_forever)).setChecked(true);
        // The same image bytes are used for both the logo and the authorisation picture.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        click(brand, R.id.iv_logo);
        // Each picture click opens the picker; pick writes the bytes to a file, selects it and
        // returns the result to the brand screen.
        pick(brand, png);
        click(brand, R.id.iv_auth);
        pick(brand, png);
        click(brand, R.id.btn_commit);
        // Saving uploads two pictures, hence the longer 10000 ms bound.
        assertTrue(waitUntil(brand::isFinishing, 10000));
        JSONObject saved = server.store().find("brands", "name", "木棉");
        assertEquals("MyBrand", saved.getString("AuthType"));
        // The stored image URL must be filled in and must not start with a slash.
        assertTrue(saved.toString(), !saved.getString("ImageUrl").isEmpty() && !saved.getString("ImageUrl").startsWith("/"));
        shadowOf(list).receiveResult(brand.getIntent(), shadowOf(brand).getResultCode(), null);
        // The list shows the new brand with its own-brand type, pending-review status and
        // no-expiry label.
        assertTrue(texts(list).toString(), waitUntil(() -> texts(list).containsAll(List.of("木棉", "自有品牌", "审核中", "永久有效")), 8000));
    }

    @Test
    public void choosingEnglishShowsTheMainScreenInEnglish() {
        MainActivity main = login("13800000000", "123456");
        assertTrue(texts(main).toString(), texts(main).contains("我的"));
        click(main, R.id.layout_lan_change);
        LanguageSettingActivity lan = follow(LanguageSettingActivity.class);
        ((RadioGroup) lan.findViewById(R.id.group)).check(R.id.btn_english);
        // Checking the English option finishes the screen straight away, with no save button.
        assertTrue(lan.isFinishing());
        MainActivity again = follow(MainActivity.class);
        assertTrue(texts(again).toString(), waitUntil(() -> texts(again).containsAll(List.of("Mine", "Home", "News")), 8000));
        // The choice is stored as the "en" setting, which is what the launcher reads on the next
        // start.
        assertEquals("en", sp.getJustSetting("lan"));
        // next start: the launcher applies the saved language again
        restoreLocale();
        again.finish();
        launch(LauncherActivity.class);
        MainActivity next = follow(MainActivity.class);
        assertTrue(texts(next).toString(), waitUntil(() -> texts(next).contains("Mine"), 8000));
    }

    @Test
    public void defaultSizeSetOnTheSpecScreenIsOfferedWhenCreatingGoods() {
        MainActivity main = login("13800000000", "123456");
        click(main, R.id.layout_default_spec);
        DefaultSpecSetActivity specs = follow(DefaultSpecSetActivity.class);
        idle();
        click(specs, R.id.layout_size);
        SpecChooseActivity choose = follow(SpecChooseActivity.class);
        click(choose, R.id.btn_add);
        // The add button opens a pop-up with an input field; committing it adds the new size to
        // the choose screen.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.ed_input)).setText("F码");
        pop.findViewById(R.id.btn_commit).performClick();
        click(choose, R.id.right_title_text_view);
        // The choose screen's result is passed back by hand, so the default spec screen can show
        // the picked size.
        shadowOf(specs).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        android.widget.GridView sizes = (android.widget.GridView) specs.findViewById(R.id.gridview_size);
        assertTrue(waitUntil(() -> sizes.getAdapter() != null && sizes.getAdapter().getCount() == 1, 8000));
        // The grid holds exactly one entry, and its map has the new size under "spec".
        assertEquals("F码", ((java.util.Map<?, ?>) sizes.getAdapter().getItem(0)).get("spec"));

        assertTrue(waitUntil(() -> byTag(main.getWindow().getDecorView(), "商品") != null, 8000));
        byTag(main.getWindow().getDecorView(), "商品").performClick();
        ErpProductListActivity goodsList = follow(ErpProductListActivity.class);
        click(goodsList, R.id.btn_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_add_goods).performClick();
        GoodsActivity goods = follow(GoodsActivity.class);
        assertTrue(texts(goods).toString(), waitUntil(() -> texts(goods).contains("F码"), 8000));
        // The new goods form offers the default size instead of the one-size label.
        assertFalse(texts(goods).contains("均码"));
    }

    @Test
    public void levelRateSavedForLevelTwoChangesALevelTwoDistributorsCheckoutPrice() {
        MainActivity main = login("13800000000", "123456");
        click(main, R.id.layout_discount);
        com.tortarel.mobile.stalls.modules.set.DiscountSetActivity rates = follow(com.tortarel.mobile.stalls.modules.set.DiscountSetActivity.class);
        // The level-two rate starts at 1, so any change in price comes from the 0.8 saved here.
        assertTrue(waitUntil(() -> "1".equals(((EditText) rates.findViewById(R.id.ed_level_two)).getText().toString()), 8000));
        type(rates, R.id.ed_level_two, "0.8");
        click(rates, R.id.right_title_text_view);
        assertTrue(waitUntil(rates::isFinishing, 8000));
        // 广州李姐 is level 2: 39 x 3 + 89 = 206, 10 off by her rule, 41.20 off at 0.8
        StallPayParamsRequestModel m = new StallPayParamsRequestModel();
        m.type = StallPayParamsRequestModel.TYPE_PFKD;
        m.drp_id = "40101";
        m.drp_name = "广州李姐";
        m.wms_co_id = "10001";
        m.remark = "";
        m.skuModels = new java.util.ArrayList<>();
        // Each row is {sku id, item id, price, quantity}, and the price fills both the sale and
        // the old price.
        for (Object[] l : new Object[][]{{"T100-1", "T100", "39", 3}, {"C200-1", "C200", "89", 1}}) {
            PaySkuParamsModel line = new PaySkuParamsModel();
            line.sku_id = (String) l[0];
            line.i_id = (String) l[1];
            line.sale_price = line.old_price = (String) l[2];
            line.checked_qty = (Integer) l[3];
            m.skuModels.add(line);
        }
        PayActivity pay = launch(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("paramsModel", m).putExtra("isFromShopCart", false));
        // 206 − 41.20 − 10 = 154.80; the pay screen must show exactly this amount due.
        assertTrue(waitUntil(() -> "154.80".equals(((android.widget.TextView) pay.findViewById(R.id.edit_need_pay_amount)).getText().toString()), 8000));
    }

    @Test
    public void boundExpressCompanyIsOfferedWhenShipping() {
        MainActivity main = login("13800000000", "123456");
        click(main, R.id.layout_express_company_bind);
        com.tortarel.mobile.stalls.modules.set.BindExpressCompanyActivity bind = follow(com.tortarel.mobile.stalls.modules.set.BindExpressCompanyActivity.class);
        // At the start the first company is bound and the third is not.
        assertTrue(waitUntil(() -> box(bind, "顺丰速运") != null && box(bind, "顺丰速运").isSelected(), 8000));
        assertFalse(box(bind, "圆通速递").isSelected());
        // Each click flips the company's binding, and after each click only the third may be
        // bound, so the first two must end up unbound.
        for (String name : new String[]{"顺丰速运", "中通快递", "圆通速递"}) {
            box(bind, name).performClick();
            assertTrue(waitUntil(() -> box(bind, name).isSelected() == "圆通速递".equals(name), 8000));
        }
        // the ship screen of an order offers the bound companies only
        com.tortarel.mobile.stalls.modules.order.ExpressActivity express = launch(com.tortarel.mobile.stalls.modules.order.ExpressActivity.class);
        // With only the third bound, the ship screen picks it as its company.
        assertTrue(waitUntil(() -> "圆通速递".equals(((android.widget.TextView) express.findViewById(R.id.tv_express_name)).getText().toString()), 8000));
    }

    /** The bind toggle (R.id.box) of an express company row. */
    private static View box(Activity a, String name) {
        // findViewsWithText matches views whose text contains the name, ignoring case; only a
        // match with the box id is returned, and null is returned when there is none.
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : out) if (v.getId() == R.id.box) return v;
        return null;
    }

    @Test
    public void platformShopWizardWalksItsPagesToTheStatusPage() throws Exception {
        // Signs in through the checkout test's helper, not through login.
        CheckoutTest.signIn(this);
        // the Chinese build's add-shop pop-up opens the agreement for the platform shop
        com.tortarel.mobile.stalls.modules.set.shop.DoucangDealActivity deal = launch(com.tortarel.mobile.stalls.modules.set.shop.DoucangDealActivity.class);
        // Clears the activities started so far, so the next follow finds the wizard that the agree
        // button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(deal, R.id.btn_agree);
        com.tortarel.mobile.stalls.modules.set.shop.NewDCShopActivity wizard = follow(com.tortarel.mobile.stalls.modules.set.shop.NewDCShopActivity.class);
        android.support.v4.view.ViewPager pager = wizard.findViewById(R.id.viewpager);
        idle();
        type(wizard, R.id.ed_shop_name, "抖仓一号");
        type(wizard, R.id.ed_address, "十三行新中国大厦3楼");
        type(wizard, R.id.ed_contacts_name, "张老板");
        type(wizard, R.id.ed_contacts_phone, "13800000000");
        click(wizard, R.id.btn_district_select);
        // Each select button opens a wheel pop-up, and pickFirst confirms its first entry; the
        // market field then shows that entry's name.
        pickFirst();
        click(wizard, R.id.btn_macket_select);
        pickFirst();
        assertEquals("十三行", ((android.widget.TextView) wizard.findViewById(R.id.tv_marcket)).getText().toString());
        click(wizard, R.id.btn_commit);
        // A successful first page moves the pager to page 1, and the shop is already stored with
        // the platform type.
        assertTrue(waitUntil(() -> pager.getCurrentItem() == 1, 8000));
        JSONObject shop = server.store().find("shops", "shop_name", "抖仓一号");
        assertEquals("Doucang", shop.getString("shop_type"));

        type(wizard, R.id.ed_yyzz, "91440101MA5XXXXX1X");
        type(wizard, R.id.ed_bank, "6222020200112233445");
        click(wizard, R.id.btn_bank);
        pickFirst();
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Five picture fields, each filled through the picker; the upload count checked at the end
        // matches these five.
        for (int id : new int[]{R.id.iv_yyzz, R.id.iv_bank, R.id.iv_shop, R.id.iv_id_1, R.id.iv_id_2}) {
            click(wizard, id);
            pick(wizard, png);
        }
        click(wizard, R.id.btn_commit);
        // The second commit uploads five pictures, hence the longer 15000 ms bound before page 2.
        assertTrue(texts(wizard).toString(), waitUntil(() -> pager.getCurrentItem() == 2, 15000));
        assertTrue(texts(wizard).toString(), texts(wizard).contains("审核状态：审核中"));
        // The shop object fetched after page one is read again here, so these checks expect it to
        // show what the second commit stored.
        assertEquals("UnAudit", shop.getString("Status"));
        assertEquals("6222020200112233445", shop.getString("BankCard"));
        assertEquals("中国工商银行", shop.getString("BankName"));
        assertEquals("60011", shop.getString("FirstMarketId"));
        assertEquals(5, server.store().table("uploads").size());   // the five papers
    }

    /** Confirms the first entry of the wheel picker pop-up shown last. */
    private void pickFirst() {
        // Only the latest pop-up is used, so this must run right after the click that opened the
        // wheel.
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        p.getContentView().findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void mineTabOpensTheAboutPageAndTheSettingsScreenKeepsItsSwitches() throws Exception {
        MainActivity main = login("13800000000", "123456");
        // The about entry sits under the download layout's id, and its first child carries the
        // label.
        assertEquals("关于", ((android.widget.TextView) ((android.view.ViewGroup) main.findViewById(R.id.layout_goods_download)).getChildAt(0)).getText().toString());
        click(main, R.id.layout_goods_download);
        com.tortarel.mobile.stalls.base.JstWebViewActivity about = follow(com.tortarel.mobile.stalls.base.JstWebViewActivity.class);
        // The web screen receives its URL inside a map extra, URL-encoded, so it is decoded before
        // it is checked.
        java.util.Map<?, ?> args = (java.util.Map<?, ?>) about.getIntent().getSerializableExtra("arguments");
        String url = java.net.URLDecoder.decode((String) args.get("url"), "UTF-8");
        assertTrue(url.startsWith("http://127.0.0.1:" + port + "/mobile/about.aspx?from=Android&version="));
        // Fetches the page from the test server and checks that it names the app's own version
        // from the package manager.
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Android 版本 " + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName));
        }
        click(main, R.id.layout_setting);
        com.tortarel.mobile.stalls.modules.set.SettingActivity settings = follow(com.tortarel.mobile.stalls.modules.set.SettingActivity.class);
        assertTrue(texts(settings).contains("跟随语言"));
        // The switch is the second child of the row that holds the no-pictures label.
        android.widget.Switch noPictures = (android.widget.Switch) ((android.view.ViewGroup) byText(settings.getWindow().getDecorView(), "不加载商品图片").getParent()).getChildAt(1);
        noPictures.setChecked(true);
        // Turning the switch on stores "true" under that setting right away, without any save
        // step.
        assertEquals("true", sp.getJustSetting("IMAGE_LOAD_ISUSE_FLAG"));
    }


    // ---- rules and error paths ----

    @Test
    public void unbindingTheUsersShopLogsOutAndTheNextLoginNoLongerCarriesIt() {
        // Seeds the user's bound shop so that the login stores it in the settings.
        server.store().user("20001").put("shop", "30001");
        MainActivity main = login("13800000000", "123456");
        assertEquals("30001", sp.getJustSetting("u_shop"));
        click(main, R.id.layout_shop_set);
        ShopSetActivity shops = follow(ShopSetActivity.class);
        assertTrue(waitUntil(() -> texts(shops).contains("解除绑定"), 8000));
        byText(shops.getWindow().getDecorView(), "解除绑定").performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(byText(confirm.getWindow().getDecorView(), "解绑会重置店铺，且需要重新登录") != null);
        // Confirming the unbind dialog logs the user out and opens the login screen.
        byText(confirm.getWindow().getDecorView(), "确定").performClick();
        follow(com.tortarel.mobile.stalls.base.login.LoginActivity.class);
        assertFalse(sp.isLogin());
        // The server clears the user's shop to an empty string, and the next login stores that
        // empty value.
        assertEquals("", server.store().user("20001").getString("shop"));
        login("13800000000", "123456");
        assertEquals("", sp.getJustSetting("u_shop"));
    }

    @Test
    public void alibabaShopServicesStayUnpaidAndDownloadWaitsForAuthorisation() {
        // true makes this fastjson object keep its keys in insertion order.
        JSONObject ali = new JSONObject(true);
        ali.put("co_id", 10001);
        ali.put("shop_name", "阿里一号店");
        ali.put("nick", "ali001");
        ali.put("shop_site", "阿里巴巴");
        ali.put("shop_type", "Alibaba");
        ali.put("session_status", "未授权");
        // The store assigns the shop_id key when it inserts the row.
        server.store().insert("shops", "shop_id", ali);
        MainActivity main = login("13800000000", "123456");
        click(main, R.id.layout_shop_set);
        ShopSetActivity shops = follow(ShopSetActivity.class);
        // Platform rows show the name, two spaces and the authorisation status in braces.
        assertTrue(waitUntil(() -> texts(shops).contains("阿里一号店  {未授权}"), 8000));
        View row = byText(shops.getWindow().getDecorView(), "阿里一号店  {未授权}");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        // Both texts are walked up to their RecyclerView row, so the buttons are looked up per
        // row.
        View stall = byText(shops.getWindow().getDecorView(), "一号档口");
        while (!(stall.getParent() instanceof android.support.v7.widget.RecyclerView)) stall = (View) stall.getParent();
        // The three platform buttons show on the platform row and stay hidden on the stall row.
        for (int id : new int[]{R.id.btn_zero_buy, R.id.btn_download_goods, R.id.btn_shouquan}) {   // 1688 buttons: only on the 1688 row
            assertTrue(row.findViewById(id).isShown());
            assertFalse(stall.findViewById(id).isShown());
        }
        row.findViewById(R.id.btn_download_goods).performClick();
        // Downloading on an unauthorised shop only shows a toast asking for authorisation first.
        assertTrue(waitUntil(() -> "店铺未授权，请先授权".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 8000));
        row.findViewById(R.id.btn_shouquan).performClick();
        com.tortarel.mobile.stalls.base.WebActivity web = follow(com.tortarel.mobile.stalls.base.WebActivity.class);
        assertEquals("1688授权", web.getIntent().getStringExtra("title"));
        // Authorising opens a web page on the test server's auth service.
        assertTrue(web.getIntent().getStringExtra("url").startsWith("http://127.0.0.1:" + port + "/standin/service.aspx?service=auth"));
        // The inserted row still reads unauthorised, so opening the page changed nothing.
        assertEquals("未授权", ali.getString("session_status"));
    }

    @Test
    public void savingAUserUnderATakenLoginShowsTheServersMessageAndStays() {
        MainActivity main = login("13800000000", "123456");
        click(main, R.id.layout_user_manage);
        UserManageActivity users = follow(UserManageActivity.class);
        click(users, R.id.right_title_text_view);
        UserUpdateActivity edit = follow(UserUpdateActivity.class);
        type(edit, R.id.ed_name, "重名");
        // The account entered is already taken by an existing user.
        type(edit, R.id.ed_account, "13900000000");
        type(edit, R.id.ed_phone, "13900000001");
        type(edit, R.id.ed_pwd, "222222");
        click(edit, R.id.right_title_text_view);
        // The server's message appears in a dialog, and the form stays open.
        CheckoutTest.dialog(this, "登录账号已存在");
        assertFalse(edit.isFinishing());
        // The company still has its two users, so nothing was stored.
        assertEquals(2, server.store().findAll("users", "co_id", 10001).size());
    }

    // ---- helpers ----

    /** Like follow, but keeps the controller so the test can take the activity through pause/resume. */
    private <T extends Activity> ActivityController<T> followController(Class<T> cls) {
        // Rebuilds the started activity from the intent it was started with, so the test owns its
        // lifecycle.
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /** Picks a new picture file in the picker the activity opened and hands the result back. */
    private void pick(Activity from, byte[] content) throws Exception {
        // A unique file name per call keeps repeated picks from overwriting each other.
        File f = new File(app().getCacheDir(), "picker/p" + System.nanoTime() + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        // setSource makes this file the only entry the picker lists.
        PicturePickerActivity.setSource(Collections.singletonList(f.getPath()));
        PicturePickerActivity picker = follow(PicturePickerActivity.class);
        ListView lv = (ListView) byClass(picker.getWindow().getDecorView(), ListView.class);
        // The row is clicked and also marked checked before the confirm text is pressed.
        lv.performItemClick(null, 0, 0);
        lv.setItemChecked(0, true);
        byText(picker.getWindow().getDecorView(), "确定").performClick();
        // The picker's result goes to the activity that opened it, which then shows the picked
        // picture.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
