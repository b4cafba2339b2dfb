/*
 * Runs the stock screens end to end against the test server, whose store the tests both seed and
 * read back. Each test opens a list from a home tile or an intent, goes through a supplier or
 * warehouse choice, the goods picker and a detail screen, and hands each finished screen's result
 * to its parent by hand with back(). Stock is checked by summing the server's stock rows, so a
 * test passes only if the server really applied the document. pick and open drive the picker's SKU
 * popup; stockLine reads the newest document in the inouts table; inOut creates and confirms a
 * receipt or a return.
 */
package com.tortarel.mobile.stalls;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.stock.StockGoodsListActivity;
import com.tortarel.mobile.stalls.modules.stock.WareHouseListActivity;
import com.tortarel.mobile.stalls.modules.stock.diaobo.DiaoboDetailActivity;
import com.tortarel.mobile.stalls.modules.stock.diaobo.DiaoboListActivity;
import com.tortarel.mobile.stalls.modules.stock.pandian.PandianDetailActivity;
import com.tortarel.mobile.stalls.modules.stock.pandian.PandianListActivity;
import com.tortarel.mobile.stalls.modules.stock.ruku.RukuDetailActivity;
import com.tortarel.mobile.stalls.modules.stock.ruku.RukuListActivity;
import com.tortarel.mobile.stalls.modules.stock.ruku.SupplierListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stock: goods receipt and purchase return, transfer, stocktake, the stock goods picker. */
public class StockTest extends ShelfTestBase {

    @Test
    public void homeTileOpensGoodsReceiptList() {
        // tile logs in with the fixed test account, taps the home tile tagged with this name and
        // follows the activity it starts.
        RukuListActivity list = tile("商品入库", RukuListActivity.class);
        assertTrue(shows(list, list.getString(R.string.shangpinruku)));
        assertTrue(shows(list, "待入库"));
    }

    @Test
    public void confirmedReceiptRaisesStockAndConfirmedReturnLowersIt() {
        RukuListActivity in = tile("商品入库", RukuListActivity.class);
        // Seeded stock in 41001 is 20 of CC100-BK-M and 10 of CC100-BK-L, as the picker test
        // reads; receiving 3 and 2 gives 23 and 12.
        inOut(in, 3, 2);
        assertEquals(23, stock("41001", "CC100-BK-M"));
        assertEquals(12, stock("41001", "CC100-BK-L"));
        // The same list class, started with type "out", serves as the purchase return list, which
        // the title check below confirms.
        RukuListActivity out = launch(RukuListActivity.class, new Intent(app(), RukuListActivity.class).putExtra("type", "out"));
        assertTrue(shows(out, "采购退货"));
        // Returning 1 and 2 takes 23 to 22 and 12 to 10.
        inOut(out, 1, 2);
        assertEquals(22, stock("41001", "CC100-BK-M"));
        assertEquals(10, stock("41001", "CC100-BK-L"));
    }

    /** New document from the supplier 广州布行 with these quantities of CC100's SKUs, then confirmed. */
    private void inOut(RukuListActivity list, int... qtys) {
        // This button starts a new document by opening the supplier list.
        click(list, R.id.iv_right_2);
        SupplierListActivity suppliers = follow(SupplierListActivity.class);
        RecyclerView rows = suppliers.findViewById(R.id.recyclerView);
        // Waits for the suppliers to load so that row 0 exists before it is tapped.
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() > 0, 8000));
        clickRow(rows, 0);
        StockGoodsListActivity goods = follow(StockGoodsListActivity.class);
        pick(goods, "CC100", qtys);
        // The picker's result goes to the supplier list, which then finishes on its own; only
        // after that is its result passed on to the document list, so this order must hold.
        back(suppliers, goods);
        assertTrue(waitUntil(suppliers::isFinishing, 8000));
        back(list, suppliers);
        assertTrue(shows(list, "广州布行"));
        // Row 0 is taken to be the new document; the detail check below confirms it holds
        // CC100-BK-M.
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        RukuDetailActivity detail = follow(RukuDetailActivity.class);
        assertTrue(shows(detail, "CC100-BK-M"));
        click(detail, R.id.btn_ruku);
        // The bottom action bar hiding is the sign that the confirmation went through.
        assertTrue(waitUntil(() -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.GONE, 8000));
    }

    @Test
    public void confirmedTransferMovesStockFromOneWarehouseToTheOther() {
        DiaoboListActivity list = tile("库存调拨", DiaoboListActivity.class);
        click(list, R.id.btn_out);
        WareHouseListActivity places = follow(WareHouseListActivity.class);
        assertTrue(shows(places, "门店仓"));
        // Position 1 picks the target warehouse; the header text and stock checks below show stock
        // moving from 41001 to 41002.
        clickRow((ListView) places.findViewById(R.id.listview), 1);
        StockGoodsListActivity goods = follow(StockGoodsListActivity.class);
        // 4 of BK-M and 0 of BK-L; pick leaves a zero row untouched.
        pick(goods, "CC100", 4, 0);
        back(places, goods);
        back(list, places);
        assertTrue(shows(list, "主仓 -> 门店仓"));
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        DiaoboDetailActivity detail = follow(DiaoboDetailActivity.class);
        assertTrue(shows(detail, "发货"));
        click(detail, R.id.btn_add_goods);   // 2 more of the SKU already on it: 4 + 2
        StockGoodsListActivity more = follow(StockGoodsListActivity.class);
        pick(more, "CC100", 2, 0);
        back(detail, more);
        // Waits for the server line of BK-M to reach 6, so adding the same SKU again merges into
        // its existing line instead of adding a second one.
        assertTrue(waitUntil(() -> stockLine("CC100-BK-M").getIntValue("qty") == 6, 8000));
        // The first press ships: the source drops from 20 to 14 while the target stays at 0 until
        // it receives.
        click(detail, R.id.btn_ruku);
        confirm();
        assertTrue(shows(detail, "收货"));
        assertEquals(14, stock("41001", "CC100-BK-M"));
        assertEquals(0, stock("41002", "CC100-BK-M"));
        // The second press receives, bringing the target to 6 while the source stays at 14.
        click(detail, R.id.btn_ruku);
        confirm();
        assertTrue(waitUntil(() -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.GONE, 8000));
        assertEquals(14, stock("41001", "CC100-BK-M"));
        assertEquals(6, stock("41002", "CC100-BK-M"));
        // The detail must finish before its result can be handed back and the list refreshed.
        detail.finish();
        back(list, detail);
        // The filter behind btn_1 must drop the done marker, while the filter behind btn_3 must
        // show it for the finished transfer.
        click(list, R.id.btn_1);
        assertTrue(waitUntil(() -> !texts(list).contains("(完成)"), 8000));
        click(list, R.id.btn_3);
        assertTrue(shows(list, "(完成)"));
    }

    @Test
    public void stockPickerShowsEachSkusStock() {
        // Logging in only sets up the session; the picker is then started directly for warehouse
        // 41001 with type 3.
        login("13800000000", "123456");
        StockGoodsListActivity goods = launch(StockGoodsListActivity.class,
                new Intent(app(), StockGoodsListActivity.class).putExtra("wms_co_id", "41001").putExtra("type", 3));
        RecyclerView skus = open(goods, "CC100").findViewById(R.id.rview);
        // Positions 1 and 2 sit after one header row and show the seeded 20 of BK-M and 10 of
        // BK-L.
        assertTrue(((TextView) row(skus, 1).findViewById(R.id.tv_stock)).getText().toString().endsWith("：20"));
        assertTrue(((TextView) row(skus, 2).findViewById(R.id.tv_stock)).getText().toString().endsWith("：10"));
    }

    @Test
    public void documentCancelledElsewhereIsNotConfirmedAndCancellingLeavesStock() {
        // Seeds a receipt waiting for confirmation, with one line of 5 BK-M, before the list loads
        // so that it appears there.
        server.store().table("inouts").add(com.alibaba.fastjson.JSONObject.parseObject("{\"io_id\":88101,\"co_id\":10001,\"kind\":\"in\","
                + "\"status\":\"WaitConfirm\",\"created\":\"2024-03-01 10:00:00\",\"creator_name\":\"张老板\",\"wh_id\":\"41001\",\"warehouse\":\"主仓\","
                + "\"seller_id\":\"40001\",\"receiver_name_en\":\"广州布行\",\"items\":[{\"ioi_id\":88102,\"sku_id\":\"CC100-BK-M\",\"qty\":5,"
                + "\"r_qty\":5,\"cost_price\":\"30\",\"sale_price\":\"59\"}]}"));
        RukuListActivity list = tile("商品入库", RukuListActivity.class);
        assertTrue(shows(list, "88101"));
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        RukuDetailActivity first = follow(RukuDetailActivity.class);
        // A second detail on the same document, opened from the same row, stands for another
        // device holding it open.
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        RukuDetailActivity second = follow(RukuDetailActivity.class);
        click(first, R.id.btn_cancel);
        confirm();
        assertTrue(waitUntil(() -> first.findViewById(R.id.layout_bottom).getVisibility() == View.GONE, 8000));
        // Confirming on the stale screen is refused with the server's status message, its bar
        // stays visible, and stock stays at the seeded 20 since neither the cancel nor the refused
        // confirm moved it.
        click(second, R.id.btn_ruku);
        assertTrue(waitUntil(() -> dialogTexts().contains("单据当前状态不能确认"), 8000));
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(20, stock("41001", "CC100-BK-M"));
    }

    @Test
    public void receiptDetailDeletesTheSearchedRowAndClosesOnADocumentGoneElsewhere() {
        // Seeds a document with two lines, 5 BK-M and 2 BK-L, 7 in all.
        server.store().table("inouts").add(com.alibaba.fastjson.JSONObject.parseObject("{\"io_id\":88201,\"co_id\":10001,\"kind\":\"in\","
                + "\"status\":\"WaitConfirm\",\"created\":\"2024-03-01 10:00:00\",\"creator_name\":\"张老板\",\"wh_id\":\"41001\",\"warehouse\":\"主仓\","
                + "\"seller_id\":\"40001\",\"receiver_name_en\":\"广州布行\",\"items\":[{\"ioi_id\":88202,\"sku_id\":\"CC100-BK-M\",\"qty\":5,"
                + "\"cost_price\":\"30\",\"sale_price\":\"59\"},{\"ioi_id\":88203,\"sku_id\":\"CC100-BK-L\",\"qty\":2,\"cost_price\":\"30\",\"sale_price\":\"59\"}]}"));
        RukuListActivity list = tile("商品入库", RukuListActivity.class);
        assertTrue(shows(list, "88201"));
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        RukuDetailActivity detail = follow(RukuDetailActivity.class);
        assertTrue(shows(detail, "CC100-BK-L"));
        click(detail, R.id.layout_keytype_select);
        android.widget.RadioGroup keys = popup().findViewById(R.id.group);
        keys.check(keys.getChildAt(1).getId());   // SKU
        // Searching by SKU for BK-L, then switching to edit mode, makes row 0 the BK-L line with
        // its delete icon.
        type(detail, R.id.ed_search_stock, "BK-L");
        click(detail, R.id.btn_edit);
        idle();
        row((RecyclerView) detail.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_delete).performClick();
        confirm();
        // Passes once the server document is down to one line.
        assertTrue(waitUntil(() -> server.store().find("inouts", "io_id", "88201").getJSONArray("items").size() == 1, 8000));
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter();
        // The text right after the quantity label is the total, 7 − 2 = 5.
        assertTrue(waitUntil(() -> { List<String> t = texts(detail); return "5".equals(t.get(t.indexOf("数量：") + 1)); }, 8000));   // the total
        // The search still filters on BK-L, so nothing is shown until it is cleared.
        assertEquals(0, shown.getData().size());
        type(detail, R.id.ed_search_stock, "");
        assertEquals("CC100-BK-M", ((SkuModel) shown.getData().get(0)).sku_id);
        assertEquals(1, shown.getData().size());

        // a document deleted on another device: its detail says so and closes
        server.store().table("inouts").remove(server.store().find("inouts", "io_id", "88201"));
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        RukuDetailActivity gone = follow(RukuDetailActivity.class);
        assertTrue(waitUntil(gone::isFinishing, 8000));
        assertEquals("单据不存在:88201", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedStocktakeSetsTheCountedQuantity() {
        PandianListActivity list = tile("库存盘点", PandianListActivity.class);
        click(list, R.id.top_add_btn);
        // The add button shows an AppCompat dialog with a list; item 0 starts the picker for a new
        // count.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog, 8000));
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        StockGoodsListActivity goods = follow(StockGoodsListActivity.class);
        // Counts 18 of BK-M and leaves BK-L out.
        pick(goods, "CC100", 18, 0);
        back(list, goods);
        assertTrue(shows(list, "主仓"));
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        PandianDetailActivity detail = follow(PandianDetailActivity.class);
        assertTrue(shows(detail, "CC100-BK-M"));
        click(detail, R.id.btn_add_goods);   // a SKU added on the detail keeps the count typed for it
        StockGoodsListActivity more = follow(StockGoodsListActivity.class);
        // 0 for BK-M, so that row is left alone, and 7 for BK-L.
        pick(more, "CC100", 0, 7);
        back(detail, more);
        // The BK-L line may not exist yet, hence the null check before reading r_qty.
        assertTrue(waitUntil(() -> stockLine("CC100-BK-L") != null && stockLine("CC100-BK-L").getIntValue("r_qty") == 7, 8000));
        click(detail, R.id.btn_ruku);
        assertTrue(waitUntil(() -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.GONE, 8000));
        // A stocktake sets stock to the counted values rather than adding them: BK-M goes from 20
        // to 18 and BK-L from 10 to 7.
        assertEquals(18, stock("41001", "CC100-BK-M"));
        assertEquals(7, stock("41001", "CC100-BK-L"));
        // the count deleted on another device: its detail says so and closes
        List<com.alibaba.fastjson.JSONObject> docs = server.store().table("inouts");
        // The last entry of the table is taken to be the count just made; its id is needed for the
        // toast text checked below.
        String ioId = docs.remove(docs.size() - 1).getString("io_id");
        clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        PandianDetailActivity gone = follow(PandianDetailActivity.class);
        assertTrue(waitUntil(gone::isFinishing, 8000));
        assertEquals("单据不存在:" + ioId, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The line of that SKU on the stock document made last. */
    private com.alibaba.fastjson.JSONObject stockLine(String skuId) {
        // The newest document is the last one in the table; returns null when none of its lines
        // has the SKU.
        List<com.alibaba.fastjson.JSONObject> docs = server.store().table("inouts");
        for (Object line : docs.get(docs.size() - 1).getJSONArray("items"))
            if (skuId.equals(((com.alibaba.fastjson.JSONObject) line).getString("sku_id"))) return (com.alibaba.fastjson.JSONObject) line;
        return null;
    }

    /** In the stock goods picker: searches the style, enters a quantity on each SKU row it shows, and commits. */
    private void pick(StockGoodsListActivity goods, String iId, int... qtys) {
        View pop = open(goods, iId);
        RecyclerView skus = pop.findViewById(R.id.rview);
        // Header rows come first in the adapter, so the quantity for SKU i sits at position first
        // + i.
        int first = ((BaseQuickAdapter<?, ?>) skus.getAdapter()).getHeaderLayoutCount();
        for (int i = 0; i < qtys.length; i++) {
            // A zero leaves that row's quantity field as it was, so quantities typed earlier are
            // kept.
            if (qtys[i] != 0) ((TextView) row(skus, first + i).findViewById(R.id.tv_sku_qty)).setText(String.valueOf(qtys[i]));
        }
        // The popup's commit takes the quantities and the picker's commit sends the selection
        // back; the popup must commit first.
        pop.findViewById(R.id.btn_commit).performClick();
        click(goods, R.id.btn_commit);
    }

    /** In the stock goods picker: searches the style and taps it; returns its SKU window. */
    private View open(StockGoodsListActivity goods, String iId) {
        RecyclerView list = goods.findViewById(R.id.recyclerView);
        // Waits for the full list to load (more than one style) so that the search below visibly
        // narrows it to exactly one style with that id.
        assertTrue(waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > 1, 8000));
        type(goods, R.id.ed_search_stock, iId);
        click(goods, R.id.iv_search);
        assertTrue(waitUntil(() -> {
            List<?> data = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
            return data.size() == 1 && iId.equals(((SkuModel) data.get(0)).i_id);
        }, 8000));
        // Tapping the style opens its SKU window as a popup, which popup() returns as the latest
        // one shown.
        clickRow(list, 0);
        return popup();
    }
}
