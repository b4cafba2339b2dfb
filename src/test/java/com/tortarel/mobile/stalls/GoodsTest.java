/*
 * Robolectric tests for the goods screens: listing, creating and editing goods with uploaded
 * files, deleting, binding categories, handing goods to distributors and the platform shop tab.
 * openGoodsList logs in, taps the home tile tagged 商品 and waits for a seeded row. The tests then
 * drive activities through their views, hand finished results back with deliver, and check the
 * test server's store. Picked files are written to the cache and fed to the picture picker by
 * pick. The byText, byTag, byClass and texts helpers walk the view tree depth-first. row scrolls
 * the screen's RecyclerView until a row shows the wanted text.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PicturePickerActivity;
import com.tortarel.mobile.stalls.modules.fragment.AboutFragment;
import com.tortarel.mobile.stalls.modules.goods.GoodsActivity;
import com.tortarel.mobile.stalls.modules.goods.GoodsFilterActivity;
import com.tortarel.mobile.stalls.modules.goods.LotGoodsUpLoadActivity;
import com.tortarel.mobile.stalls.modules.goods.UpLoadGoodsActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.CategoryBindActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.CategoryEditActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.CategorySelectActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.set.shop.ShopSetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods: list, create and edit with a picture, delete, categories, submit to distributors, the platform tab. */
public class GoodsTest extends AppTestBase {

    /** The goods list from the home tile 商品. */
    private ErpProductListActivity openGoodsList() {
        MainActivity main = login("13800000000", "123456");
        // The tile is looked up by tag and polled for, because it only appears once the home
        // screen has loaded.
        assertTrue(waitUntil(() -> byTag(main.getWindow().getDecorView(), "商品") != null, 8000));
        byTag(main.getWindow().getDecorView(), "商品").performClick();
        ErpProductListActivity list = follow(ErpProductListActivity.class);
        assertTrue(waitUntil(() -> row(list, "纯棉圆领T恤") != null, 8000));
        return list;
    }

    @Test
    public void createdGoodsIsListedWithItsSkusAndUploadedPicture() throws Exception {
        ErpProductListActivity list = openGoodsList();
        // The list's total is expected to equal the number of items the server holds for company
        // 10001.
        int count = server.store().findAll("items", "co_id", 10001).size();
        assertTrue(texts(list).contains(String.valueOf(count)));   // ItemTotal
        click(list, R.id.btn_more);
        click(popup(), R.id.layout_add_goods);
        GoodsActivity goods = follow(GoodsActivity.class);
        type(goods, R.id.ed_name, "碎花连衣裙");
        type(goods, R.id.ed_kuan, "D300");
        // Two colours and two sizes make four SKUs, which is checked against the server below.
        for (String color : new String[]{"红色", "蓝色"}) addSpec(goods, R.id.btn_add_color, color);
        for (String size : new String[]{"S", "M"}) addSpec(goods, R.id.btn_add_size, size);
        type(goods, R.id.ed_sale_price_all, "88");
        click(goods, R.id.btn_category);
        GoodsFilterActivity filter = follow(GoodsFilterActivity.class);
        assertTrue(waitUntil(() -> byText(filter.getWindow().getDecorView(), "短袖T恤") != null, 8000));
        byText(filter.getWindow().getDecorView(), "短袖T恤").performClick();
        click(filter, R.id.btn_sure);
        // Hands the chosen category back to the goods screen.
        deliver(goods, filter);
        // The picture bytes are kept so the stored upload can be compared with them byte for byte.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        click(goods, R.id.img_goods);
        pick(goods, png);
        click(goods, R.id.btn_commit);
        assertTrue(waitUntil(goods::isFinishing, 10000));

        JSONObject item = server.store().find("items", "i_id", "D300");
        assertEquals(4, server.store().findAll("skus", "i_id", "D300").size());
        String key = item.getString("pic").substring("https://static.cdn.example/".length());
        JSONObject upload = server.store().find("uploads", "key", key);
        assertArrayEquals(png, Base64.getDecoder().decode(upload.getString("data")));

        deliver(list, goods);
        // The new goods must be listed with its style code and category, and the total must grow
        // by one.
        assertTrue(texts(list).toString(), waitUntil(() -> texts(list).containsAll(List.of("碎花连衣裙", "D300", "短袖T恤", String.valueOf(count + 1))), 8000));
        View row = row(list, "碎花连衣裙");
        row.findViewById(R.id.iv_pic).performClick();
        ShowImageActivity image = follow(ShowImageActivity.class);
        assertTrue(image.getIntent().getStringExtra("imgurl").endsWith(key));

        row.performClick();
        GoodsActivity edit = follow(GoodsActivity.class);
        // Each SKU is labelled colour;size, so 2 colours times 2 sizes give these four labels.
        assertTrue(texts(edit).toString(), waitUntil(() -> texts(edit).containsAll(List.of("红色;S", "红色;M", "蓝色;S", "蓝色;M")), 8000));
    }

    @Test
    public void editedPriceShowsInTheSkuListAfterSaving() {
        ErpProductListActivity list = openGoodsList();
        GoodsActivity edit = openGoods(list, "纯棉圆领T恤");
        type(edit, R.id.ed_sale_price_all, "45");
        click(edit, R.id.btn_commit);
        assertTrue(waitUntil(edit::isFinishing, 8000));
        // Setting one price for all SKUs must reach SKU T100-3 on the server.
        assertEquals("45", server.store().find("skus", "sku_id", "T100-3").getString("price"));
        deliver(list, edit);
        GoodsActivity again = openGoods(list, "纯棉圆领T恤");
        // After reopening, exactly four text views must show 45.
        assertEquals(4, Collections.frequency(texts(again), "45"));
    }

    @Test
    public void deletedGoodsLeavesTheList() {
        ErpProductListActivity list = openGoodsList();
        GoodsActivity edit = openGoods(list, "纯棉圆领T恤");
        click(edit, R.id.btn_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete only happens after the confirm dialog's 确定 button is pressed.
        byText(confirm.getWindow().getDecorView(), "确定").performClick();
        assertTrue(waitUntil(edit::isFinishing, 8000));
        deliver(list, edit);
        // The other seeded goods must still be listed, so an empty or unloaded list cannot pass
        // the check.
        assertTrue(waitUntil(() -> row(list, "纯棉圆领T恤") == null && row(list, "牛津纺衬衫") != null, 8000));
        assertTrue(server.store().findAll("skus", "i_id", "T100").isEmpty());
    }

    @Test
    public void categoryBoundOnTheMineTabFiltersTheGoodsList() {
        MainActivity main = login("13800000000", "123456");
        idle();
        AboutFragment about = null;
        // Finds the AboutFragment among the main activity's fragments. If there were several, the
        // last one found would be kept.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutFragment) about = (AboutFragment) f;
        }
        about.getView().findViewById(R.id.layout_category_bind).performClick();
        CategoryBindActivity bind = follow(CategoryBindActivity.class);
        ListView lv = bind.findViewById(R.id.listview);
        assertTrue(waitUntil(() -> texts(bind).contains("男装"), 8000));
        // Selects the second top-level category by position, with no row view passed.
        lv.performItemClick(null, 1, 1);
        assertTrue(waitUntil(() -> texts(bind).contains("衬衫"), 8000));
        ((ViewGroup) byText(bind.getWindow().getDecorView(), "衬衫").getParent()).findViewById(R.id.ed_name).performClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.ed_code)).setText("商务衬衫");
        pop.findViewById(R.id.btn_commit).performClick();
        // The new name must show both in the list and in the flow layout of bound categories.
        assertTrue(waitUntil(() -> texts(bind).contains("商务衬衫") && byText(bind.findViewById(R.id.layout_flow), "商务衬衫") != null, 8000));
        click(bind, R.id.right_title_text_view);
        CategoryEditActivity bound = follow(CategoryEditActivity.class);
        assertTrue(waitUntil(() -> texts(bound).containsAll(List.of("短袖T恤", "商务衬衫")), 8000));
        byText(bound.findViewById(R.id.layout_flow), "短袖T恤").performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> !texts(bound).contains("短袖T恤"), 8000));
        assertNull(server.store().find("category_binds", "cid", "102"));

        ErpProductListActivity list = launch(ErpProductListActivity.class);
        assertTrue(waitUntil(() -> row(list, "纯棉圆领T恤") != null, 8000));
        click(list, R.id.btn_filte);
        GoodsFilterActivity filter = follow(GoodsFilterActivity.class);
        assertTrue(waitUntil(() -> byText(filter.getWindow().getDecorView(), "商务衬衫") != null, 8000));
        byText(filter.getWindow().getDecorView(), "商务衬衫").performClick();
        click(filter, R.id.btn_sure);
        deliver(list, filter);
        // Filtering by the renamed category must leave 牛津纺衬衫 as the only goods, and the category
        // name must show on the list.
        assertTrue(waitUntil(() -> row(list, "纯棉圆领T恤") == null, 8000));
        assertEquals(List.of("牛津纺衬衫"), names(list));
        assertTrue(texts(list).contains("商务衬衫"));

        // Opened with category 201 preselected. Committing must return result code 100 with a
        // model whose cid is 201.
        CategorySelectActivity select = launch(CategorySelectActivity.class, new Intent(app(), CategorySelectActivity.class).putExtra("categoryId", "201"));
        assertTrue(waitUntil(() -> byText(select.getWindow().getDecorView(), "商务衬衫") != null, 8000));
        assertTrue(byText(select.getWindow().getDecorView(), "商务衬衫").isSelected());
        click(select, R.id.btn_commit);
        assertEquals(100, shadowOf(select).getResultCode());
        assertEquals("201", ((CategoryModel) shadowOf(select).getResultIntent().getSerializableExtra("model")).cid);
    }

    @Test
    public void purchasePickerSearchesExpandsSkusAndReturnsTheChosenOnes() {
        login("13800000000", "123456");
        ErpProductListActivity list = launch(ErpProductListActivity.class, new Intent(app(), ErpProductListActivity.class).putExtra("fromPurchase", true));
        assertTrue(waitUntil(() -> row(list, "纯棉圆领T恤") != null, 8000));
        EditText search = list.findViewById(R.id.edit_product);
        search.setText("C200-2");
        // Searching by a SKU id must narrow the list to the goods that owns that SKU.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitUntil(() -> names(list).equals(List.of("牛津纺衬衫")), 8000));
        row(list, "牛津纺衬衫").performClick();
        // byText matches whole strings, so this label has to be exact. It is colour;size, then a
        // full-width semicolon, the stock label, a full-width colon, two spaces and the stock
        // count.
        String xl = "蓝色;XL；" + list.getString(R.string.kucun) + "：  8";
        assertTrue(waitUntil(() -> row(list, xl) != null, 8000));
        row(list, xl).findViewById(R.id.btn_add).performClick();
        click(list, R.id.btn_commit);
        // The picker returns result code 105 with just the one added SKU, at quantity "1".
        assertEquals(105, shadowOf(list).getResultCode());
        List<SkuModel> picked = (List<SkuModel>) shadowOf(list).getResultIntent().getSerializableExtra("models");
        assertEquals(1, picked.size());
        assertEquals("C200-2", picked.get(0).sku_id);
        assertEquals("1", picked.get(0).checked_qty);
    }

    @Test
    public void goodsSubmittedToADistributorAreMarkedOnTheServer() {
        ErpProductListActivity list = openGoodsList();
        row(list, "纯棉圆领T恤").findViewById(R.id.layout_up_to_doucang).performClick();
        UpLoadGoodsActivity single = follow(UpLoadGoodsActivity.class);
        assertTrue(waitUntil(() -> byText(single.getWindow().getDecorView(), "七号分销商") != null, 8000));
        byText(single.getWindow().getDecorView(), "七号分销商").performClick();
        click(single, R.id.btn_sure);
        assertTrue(waitUntil(single::isFinishing, 8000));
        // Choosing 七号分销商 must record its id 7201 as the only distributor of T100.
        assertEquals(List.of("7201"), server.store().find("items", "i_id", "T100").getJSONArray("drps").toJavaList(String.class));

        // The batch path: pick the distributor first, then pick the goods on the next screen.
        click(list, R.id.btn_more);
        click(popup(), R.id.layout_upload);
        UpLoadGoodsActivity batch = follow(UpLoadGoodsActivity.class);
        assertTrue(waitUntil(() -> byText(batch.getWindow().getDecorView(), "七号分销商") != null, 8000));
        byText(batch.getWindow().getDecorView(), "七号分销商").performClick();
        click(batch, R.id.btn_sure);
        LotGoodsUpLoadActivity lot = follow(LotGoodsUpLoadActivity.class);
        assertTrue(waitUntil(() -> row(lot, "牛津纺衬衫") != null, 8000));
        row(lot, "牛津纺衬衫").performClick();
        assertTrue(texts(lot).contains("已选商品(1)"));
        click(lot, R.id.btn_sure);
        // Waits for the distributor list to appear on C200 before checking it exactly.
        assertTrue(waitUntil(() -> server.store().find("items", "i_id", "C200").getJSONArray("drps") != null, 8000));
        assertEquals(List.of("7201"), server.store().find("items", "i_id", "C200").getJSONArray("drps").toJavaList(String.class));
    }

    @Test
    public void platformTabStaysLockedWhileThePlatformShopIsNotOpen() {
        ErpProductListActivity list = openGoodsList();
        GoodsActivity edit = openGoods(list, "纯棉圆领T恤");
        click(edit, R.id.btn_more);
        View tip = popup().getContentView();
        assertTrue(((TextView) tip.findViewById(R.id.tv_content)).getText().toString().startsWith("您还未开通抖仓店铺哟"));
        tip.findViewById(R.id.btn_cancel).performClick();
        // Cancelling the tip keeps the base tab checked and the extra section hidden.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.btn_base)).isChecked());
        assertEquals(View.GONE, edit.findViewById(R.id.layout_more_msg).getVisibility());

        row(list, "纯棉圆领T恤").findViewById(R.id.layout_up_to_doucang).performClick();
        UpLoadGoodsActivity up = follow(UpLoadGoodsActivity.class);
        assertTrue(waitUntil(() -> byText(up.getWindow().getDecorView(), "七号分销商") != null, 8000));
        // Choosing the platform with no platform shop opens the tip instead of uploading. The
        // goods' plus_status stays "none".
        click(up, R.id.btn_pingtai);
        click(up, R.id.btn_sure);
        View dialog = popup().getContentView();
        assertTrue(texts(dialog).contains("您还未开通抖仓店铺哟！\n可在 我的>店铺设置 中申请开通抖仓店铺"));
        byText(dialog, "去开通").performClick();
        follow(ShopSetActivity.class);
        assertEquals("none", server.store().find("items", "i_id", "T100").getString("plus_status"));
    }

    @Test
    public void anOpenPlatformShopUnlocksThePlatformTabAndPutsGoodsOnSale() throws Exception {
        // Seeds a platform-type shop row with status Audit for company 10001 before logging in, so
        // the app sees an open platform shop.
        JSONObject shop = new JSONObject();
        shop.put("shop_id", 7301);
        shop.put("co_id", 10001);
        shop.put("shop_name", "平台店");
        shop.put("shop_type", "Doucang");
        shop.put("Status", "Audit");
        server.store().table("shops").add(shop);
        ErpProductListActivity list = openGoodsList();
        GoodsActivity edit = openGoods(list, "纯棉圆领T恤");
        PopupWindow before = popup();
        click(edit, R.id.btn_more);
        // With the shop open, btn_more must not show a new tip popup: either no popup was created
        // or the latest one is not showing.
        assertTrue(popup() == before || !popup().isShowing());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_more_msg).getVisibility());
        click(edit, R.id.swich);
        View ask = popup().getContentView();
        assertTrue(texts(ask).contains("是否将商品上传至抖仓？"));
        byText(ask, "确定").performClick();
        // Turning the switch on and confirming must show 审核中 and set UnAudit on the server.
        assertTrue(waitUntil(() -> "审核中".equals(((TextView) edit.findViewById(R.id.tv_statu_platform)).getText().toString()), 8000));
        assertEquals("UnAudit", server.store().find("items", "i_id", "T100").getString("plus_status"));

        byte[] detail = "detail picture".getBytes();
        byte[] video = "goods video".getBytes();
        click(edit, R.id.layout_pic);
        pick(edit, detail);
        click(edit, R.id.layout_vedio);
        pick(edit, video, ".mp4");   // the video goes to the same (test) upload host as the pictures
        click(edit, R.id.btn_commit);
        assertTrue(waitUntil(edit::isFinishing, 8000));
        String url = server.store().find("items", "i_id", "T100").getJSONArray("detail_images").getString(0);
        // The same prefix stripping as for the goods picture turns each URL into its upload key.
        JSONObject upload = server.store().find("uploads", "key", url.substring("https://static.cdn.example/".length()));
        assertArrayEquals(detail, Base64.getDecoder().decode(upload.getString("data")));
        String videoUrl = server.store().find("items", "i_id", "T100").getString("video_url");
        upload = server.store().find("uploads", "key", videoUrl.substring("https://static.cdn.example/".length()));
        assertArrayEquals(video, Base64.getDecoder().decode(upload.getString("data")));

        click(list, R.id.btn_more);
        click(popup(), R.id.layout_upload);
        UpLoadGoodsActivity up = follow(UpLoadGoodsActivity.class);
        click(up, R.id.btn_pingtai);
        idle();
        click(up, R.id.btn_sure);
        LotGoodsUpLoadActivity lot = follow(LotGoodsUpLoadActivity.class);
        assertTrue(waitUntil(() -> row(lot, "牛津纺衬衫") != null, 8000));
        // Goods already put on sale are not offered again in the batch list.
        assertNull(row(lot, "纯棉圆领T恤"));   // already on sale
        row(lot, "牛津纺衬衫").performClick();
        click(lot, R.id.btn_sure);
        assertTrue(waitUntil(() -> "UnAudit".equals(server.store().find("items", "i_id", "C200").getString("plus_status")), 8000));
    }

    @Test
    public void aStyleCodeInUseIsRefusedWithTheServersMessage() {
        ErpProductListActivity list = openGoodsList();
        click(list, R.id.btn_more);
        click(popup(), R.id.layout_add_goods);
        GoodsActivity goods = follow(GoodsActivity.class);
        // Waits until the colour options have loaded before filling the form.
        assertTrue(waitUntil(() -> texts(goods).contains("均色"), 8000));
        type(goods, R.id.ed_name, "重复款");
        type(goods, R.id.ed_kuan, "T100");
        click(goods, R.id.btn_commit);
        // The checks run in order: the category is refused first, then the missing colour and
        // size. The category is set by its text and by its id in the tag.
        assertEquals(goods.getString(R.string.qingshurushangpinleimu), ShadowToast.getTextOfLatestToast());
        ((TextView) goods.findViewById(R.id.tv_category)).setText("短袖T恤");
        goods.findViewById(R.id.tv_category).setTag("102");
        click(goods, R.id.btn_commit);
        assertEquals(goods.getString(R.string.yansechimajunyaoshuru), ShadowToast.getTextOfLatestToast());
        ((CheckBox) byText(goods.getWindow().getDecorView(), "均色")).setChecked(true);
        ((CheckBox) byText(goods.getWindow().getDecorView(), "均码")).setChecked(true);
        type(goods, R.id.ed_sale_price_all, "10");
        click(goods, R.id.btn_commit);
        // The server's refusal must show in a dialog, leave the screen open and leave the existing
        // goods' name unchanged.
        assertTrue(waitUntil(() -> dialogShows("款式编码已存在：T100"), 8000));
        assertFalse(goods.isFinishing());
        assertEquals("纯棉圆领T恤", server.store().find("items", "i_id", "T100").getString("name"));
    }

    // ---- helpers ----

    private GoodsActivity openGoods(ErpProductListActivity list, String name) {
        row(list, name).performClick();
        GoodsActivity edit = follow(GoodsActivity.class);
        // Waits both for the name and for at least one row in the SKU list, so later checks see
        // loaded SKUs.
        assertTrue(waitUntil(() -> texts(edit).contains(name) && ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.listview)).getChildCount() > 0, 8000));
        return edit;
    }

    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only while the latest dialog is showing and one of its text views equals the text
        // exactly.
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // EditTexts and Buttons are TextViews too, so their text is collected as well, in
        // pre-order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private void addSpec(GoodsActivity goods, int button, String value) {
        click(goods, button);
        View root = popup().getContentView();
        ((EditText) byClass(root, EditText.class)).setText(value);
        byText(root, "确定").performClick();
    }

    /** Picks a new picture file in the picker the activity opened and hands the result back. */
    private void pick(Activity from, byte[] content) throws Exception {
        pick(from, content, ".png");
    }

    private void pick(Activity from, byte[] content, String ext) throws Exception {
        // nanoTime makes each file name unique, so repeated picks do not overwrite each other. The
        // extension is taken from the caller.
        File f = new File(app().getCacheDir(), "picker/p" + System.nanoTime() + ext);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        // The source is set before follow builds the picker, so its list shows this file at
        // position 0.
        PicturePickerActivity.setSource(Collections.singletonList(f.getPath()));
        PicturePickerActivity picker = follow(PicturePickerActivity.class);
        ListView lv = (ListView) byClass(picker.getWindow().getDecorView(), ListView.class);
        // Clicks and checks the only entry, then confirms, and the chosen file is handed back to
        // the activity that opened the picker.
        lv.performItemClick(null, 0, 0);
        lv.setItemChecked(0, true);
        byText(picker.getWindow().getDecorView(), "确定").performClick();
        deliver(from, picker);
    }

    /** Hands a finished child's result to the activity that started it. */
    private void deliver(Activity from, Activity child) {
        // The child's own intent stands for the request, so the result reaches whatever the parent
        // did when it started that child.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(PopupWindow p, int id) {
        p.getContentView().findViewById(id).performClick();
    }

    /** The list row showing this text, scrolling the screen's list to it; null when no row shows it. */
    private View row(Activity a, String text) {
        RecyclerView rv = (RecyclerView) byClass(a.getWindow().getDecorView(), RecyclerView.class);
        // Checks the laid-out rows first. If the text is not there, it scrolls to the next
        // position and pauses before looking again. Once the positions run past the adapter's
        // count it returns null. With 3 items it scrolls to 0, 1 and 2, then gives up.
        for (int i = 0; ; i++) {
            View v = byText(rv, text);
            if (v != null) {
                while (v.getParent() != rv) v = (View) v.getParent();
                return v;
            }
            if (i >= rv.getAdapter().getItemCount()) return null;
            rv.scrollToPosition(i);
            // The condition never holds, so this call only lets time pass after the scroll.
            waitUntil(() -> false, 40);
        }
    }

    /** The goods names the list's rows hold (its adapter's data). */
    private static List<String> names(ErpProductListActivity list) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list.findViewById(R.id.rv_product_list);
        // The adapter's data also holds entries of other types; only GroupItem entries carry a
        // goods model.
        for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            if (o instanceof com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem) {
                out.add(((ProductModel) ((com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.bean.GroupItem) o).getData()).name);
            }
        }
        return out;
    }

    static View byText(View v, String text) {
        // The match is exact, not a substring.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View byTag(View v, Object tag) {
        // The tag passed in must not be null; views with no tag simply do not match.
        if (tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byTag(((ViewGroup) v).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View byClass(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byClass(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
