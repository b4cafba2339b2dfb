/*
 * Drives the purchase screens through the shared test base. A cutting order is built (supplier,
 * goods, quantities), submitted, moved through its statuses and found again through the list's
 * filter screen. A seeded confirmed order is partly received, and the test checks the received
 * quantity and the stock it adds. Two screens on one order show that a change made on one makes
 * the other's actions fail. Suppliers are added, found by their initials and deleted, and a
 * nameless one is refused. The private status and filter helpers wrap the pop-up menu and
 * filter-screen steps, and each step acts on the screen the previous click opened, so the calls
 * must run in this order.
 */
package com.tortarel.mobile.stalls;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInDetailActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInListActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInfoActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseListActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseSearchActivity;

import com.tortarel.mobile.stalls.modules.purchase.SupplierListActivity;
import com.tortarel.mobile.stalls.modules.purchase.SupplierSaveActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase: cutting orders, their status, receiving, suppliers. */
public class PurchaseTest extends ShelfTestBase {

    /**
     * The list screen from the first step is kept and re-read at the end, so it must reflect every
     * later status change without being reopened.
     */
    @Test
    public void purchaseOrderIsListedConfirmedFinishedAndFiltered() {
        PurchaseListActivity list = tile("裁床单", PurchaseListActivity.class);
        click(list, R.id.top_right_btn1);
        // The new order form opens with an address already filled in, which the assertion checks
        // before any input.
        PurchaseInfoActivity info = follow(PurchaseInfoActivity.class);
        assertTrue(shows(info, "越秀区"));

        click(info, R.id.po_supply_layout);
        SupplierListActivity pick = follow(SupplierListActivity.class);
        assertTrue(shows(pick, "广州布行"));
        // Row 0 is the seeded supplier shown just above; going back hands the choice to the order
        // form.
        clickRow((ListView) pick.findViewById(R.id.sku_list_listview), 0);
        back(info, pick);

        click(info, R.id.po_add_manully_layout);
        ErpProductListActivity goods = follow(ErpProductListActivity.class);
        RecyclerView rv = goods.findViewById(R.id.rv_product_list);
        // Waits for more than one product first, so that the single result after the search proves
        // the code search narrowed the list.
        assertTrue(waitUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() > 1, 8000));
        TextView search = goods.findViewById(R.id.edit_product);
        search.setText("CC100");
        // The search runs from the keyboard's search action, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1, 8000));
        assertTrue(shows(goods, "条纹衬衫"));
        clickRow(rv, 0);
        // Clicking the product opens its SKU rows; at least four items are needed so that
        // positions 2 and 3 exist.
        assertTrue(waitUntil(() -> rv.getAdapter().getItemCount() >= 4, 8000));
        // Each pair is {adapter position, taps on its add button}: position 2 gets 3 and position
        // 3 gets 2, which gives the total of 5 checked below.
        for (int[] pq : new int[][]{{2, 3}, {3, 2}}) {
            for (int i = 0; i < pq[1]; i++) row(rv, pq[0]).findViewById(R.id.btn_add).performClick();
        }
        click(goods, R.id.btn_commit);
        back(info, goods);
        // The form only shows the quantity once the goods screen has committed and returned, which
        // is why the back step comes first.
        assertEquals("5", ((TextView) info.findViewById(R.id.sale_total_qty_txt)).getText().toString());

        click(info, R.id.sale_submit_btn);
        PurchaseInfoActivity saved = follow(PurchaseInfoActivity.class);
        // The saved form carries the new order id as the poId extra; the list is then searched for
        // that id.
        String poId = saved.getIntent().getStringExtra("poId");
        assertTrue(shows(saved, "待审核"));
        assertTrue(shows(list, poId));
        assertTrue(texts(list).contains("待审核"));

        // status returns the freshly opened form, so each check reads the screen that follows the
        // menu press: button 1 confirms a pending order, and button 2 finishes a confirmed one.
        PurchaseInfoActivity confirmed = status(saved, R.id.purchase_pop_btn1);
        assertTrue(shows(confirmed, "已确认"));
        PurchaseInfoActivity finished = status(confirmed, R.id.purchase_pop_btn2);
        assertTrue(shows(finished, "完成"));
        assertTrue(shows(list, "已完成"));

        // Filtering on the finished status must keep the order. Filtering on pending must drop it,
        // which can only be waited for as an absence.
        filter(list, "完成");
        assertTrue(shows(list, poId));
        filter(list, "待审核");
        assertTrue(waitUntil(() -> !texts(list).contains(poId), 8000));
    }

    /**
     * One confirmed order holds 3 units of a single SKU with nothing received yet (ioQty 0); 2 of
     * them are received.
     */
    @Test
    public void receivingPartOfAnOrderShowsOnTheOrderAndInStock() {
        server.store().table("purchases").add(JSONObject.parseObject("{\"po_id\":\"88001\",\"co_id\":\"10001\",\"status\":\"Confirmed\","
                + "\"seller_id\":\"40001\",\"seller\":\"广州布行\",\"wms_co_id\":\"0\",\"po_date\":\"2024-03-03 10:00:00\",\"type\":\"po\","
                + "\"items\":[{\"poi_id\":88002,\"sku_id\":\"CC100-BK-M\",\"qty\":3,\"price\":\"30\",\"ioQty\":0}]}"));
        // The receiving list's top-right button opens the orders that can be received, which must
        // include the seeded one.
        PurchaseInListActivity ins = tile("采购入库", PurchaseInListActivity.class);
        click(ins, R.id.top_right_btn1);
        PurchaseListActivity orders = follow(PurchaseListActivity.class);
        assertTrue(shows(orders, "88001"));
        clickRow((ListView) orders.findViewById(R.id.purchase_list_listview), 0);
        PurchaseInDetailActivity receive = follow(PurchaseInDetailActivity.class);
        assertTrue(shows(receive, "入库数量：0"));
        ListView lines = receive.findViewById(R.id.listview);
        // Only the first visible line exists here; its count field is set to 2, and its status
        // icon is clicked to mark the line for the commit.
        View line = lines.getChildAt(0);
        ((TextView) line.findViewById(R.id.ed_count)).setText("2");
        line.findViewById(R.id.iv_statu).performClick();
        click(receive, R.id.btn_commit);
        // The receiving screen closes itself on a successful commit, so finishing is the success
        // signal.
        assertTrue(waitUntil(receive::isFinishing, 8000));
        back(orders, receive);
        // Reopening the order from the list shows the received count read back from the server,
        // not the count typed on the old screen.
        clickRow((ListView) orders.findViewById(R.id.purchase_list_listview), 0);
        PurchaseInDetailActivity again = follow(PurchaseInDetailActivity.class);
        assertTrue(shows(again, "入库数量：2"));
        // The orders screen is finished by hand so that going back lands on the receiving list,
        // which now shows the receipt under the supplier.
        orders.finish();
        back(ins, orders);
        assertTrue(shows(ins, "广州布行"));
        // The seeded stock for this SKU is 20 (the refused commit in the next test leaves it at
        // 20), so receiving 2 gives 22.
        assertEquals(22, stock("41001", "CC100-BK-M"));
    }

    /**
     * The same confirmed order is opened twice, and each screen keeps its own stale copy of the
     * order.
     */
    @Test
    public void actionsOnAnOrderChangedElsewhereAreRefused() {
        server.store().table("purchases").add(JSONObject.parseObject("{\"po_id\":\"88001\",\"co_id\":\"10001\",\"status\":\"Confirmed\","
                + "\"seller_id\":\"40001\",\"seller\":\"广州布行\",\"wms_co_id\":\"0\",\"po_date\":\"2024-03-03 10:00:00\",\"type\":\"po\","
                + "\"items\":[{\"poi_id\":88002,\"sku_id\":\"CC100-BK-M\",\"qty\":3,\"price\":\"30\",\"ioQty\":0}]}"));
        PurchaseListActivity list = tile("裁床单", PurchaseListActivity.class);
        assertTrue(shows(list, "88001"));
        ListView orders = list.findViewById(R.id.purchase_list_listview);
        clickRow(orders, 0);
        PurchaseInfoActivity first = follow(PurchaseInfoActivity.class);
        // The row is clicked again on the same list, so two separate order screens are open at
        // once.
        clickRow(orders, 0);
        PurchaseInfoActivity second = follow(PurchaseInfoActivity.class);
        assertTrue(shows(first, "已确认") && shows(second, "已确认"));
        // The first screen finishes the order. The second still shows it as confirmed and tries
        // button 1 from its own menu.
        status(first, R.id.purchase_pop_btn2);
        click(second, R.id.top_home_btn);
        popup().findViewById(R.id.purchase_pop_btn1).performClick();
        // The server refuses, and the refusal reaches the user as a dialog saying the order is
        // finished and its review cannot be cancelled.
        assertTrue(waitUntil(() -> dialogTexts().contains("采购单已完成，不能取消审核"), 8000));

        // The receiving screen is started directly with the order id, without going through the
        // receiving list.
        PurchaseInDetailActivity receive = launch(PurchaseInDetailActivity.class, new android.content.Intent(app(), PurchaseInDetailActivity.class).putExtra("poId", "88001"));
        assertTrue(shows(receive, "CC100-BK-M"));
        ((ListView) receive.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.iv_statu).performClick();
        click(receive, R.id.btn_commit);
        // Committing a receipt on the finished order must not close the screen within 2000 ms, and
        // the stock stays at its seeded 20.
        assertFalse(waitUntil(receive::isFinishing, 2000));
        assertEquals(20, stock("41001", "CC100-BK-M"));
    }

    /**
     * Opens the order screen's top menu, presses the given button and returns the order screen
     * that the press starts; callers must use the returned screen, not the one they passed in.
     */
    private PurchaseInfoActivity status(PurchaseInfoActivity info, int button) {
        click(info, R.id.top_home_btn);
        popup().findViewById(button).performClick();
        return follow(PurchaseInfoActivity.class);
    }

    /** Picks only this status and the supplier 广州布行 on the filter screen of the list. */
    private void filter(PurchaseListActivity list, String status) {
        click(list, R.id.top_home_btn);
        PurchaseSearchActivity search = follow(PurchaseSearchActivity.class);
        // The supplier picker here is the stock module's class of the same simple name, which
        // lists its rows in a RecyclerView.
        click(search, R.id.iv_shop_select);
        com.tortarel.mobile.stalls.modules.stock.ruku.SupplierListActivity suppliers = follow(com.tortarel.mobile.stalls.modules.stock.ruku.SupplierListActivity.class);
        RecyclerView rows = suppliers.findViewById(R.id.recyclerView);
        // More than one row must load before row 0 is taken, and the assertion below expects row 0
        // to be the seeded supplier.
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() > 1, 8000));
        clickRow(rows, 0);
        back(search, suppliers);
        assertEquals("广州布行", ((TextView) search.findViewById(R.id.tv_shop_selected)).getText().toString());
        ViewGroup tags = search.findViewById(R.id.id_flowlayout1);
        // Every status tag is set, not just the wanted one, so any tag checked by an earlier
        // filter is cleared.
        for (int i = 0; i < tags.getChildCount(); i++) {
            CheckBox tag = (CheckBox) tags.getChildAt(i);
            tag.setChecked(tag.getText().toString().equals(status));
        }
        click(search, R.id.ordersearch_sure);
        back(list, search);
    }

    /**
     * A new supplier gets an initials code from its name, is found by searching those initials in
     * lower case, and then is deleted through its edit screen.
     */
    @Test
    public void supplierSavedListsUnderItsPinyinAndDeletes() {
        SupplierListActivity list = tile("供应商", SupplierListActivity.class);
        assertTrue(shows(list, "广州布行"));
        click(list, R.id.right_title_text_view);
        SupplierSaveActivity add = follow(SupplierSaveActivity.class);
        type(add, R.id.ed_name_supplier, "杭州织造");
        // The initials field fills in as the name is typed, before anything is saved.
        assertEquals("HZZZ", ((android.widget.TextView) add.findViewById(R.id.tv_name_sub)).getText().toString());
        click(add, R.id.btn_commit);
        assertTrue(waitUntil(add::isFinishing, 8000));
        back(list, add);

        type(list, R.id.ed_search, "hzzz");
        click(list, R.id.iv_search);
        // The search is lower case while the stored code is upper case, so it only matches if the
        // search ignores case; the seeded supplier must then drop out.
        assertTrue(waitUntil(() -> !texts(list).contains("广州布行"), 8000));
        assertTrue(texts(list).contains("杭州织造"));

        clickRow((ListView) list.findViewById(R.id.sku_list_listview), 0);
        SupplierSaveActivity edit = follow(SupplierSaveActivity.class);
        assertTrue(waitUntil(() -> "杭州织造".equals(((android.widget.TextView) edit.findViewById(R.id.ed_name_supplier)).getText().toString()), 8000));
        click(edit, R.id.top_home_btn);
        // Deleting goes through the edit screen's top menu and then a confirmation dialog, and the
        // screen closes once the delete succeeds.
        popup().findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(waitUntil(edit::isFinishing, 8000));
        back(list, edit);
        type(list, R.id.ed_search, "hzzz");
        click(list, R.id.iv_search);
        assertTrue(waitUntil(() -> !texts(list).contains("杭州织造"), 8000));
    }

    @Test
    public void emptySupplierNameIsRefused() {
        // Only logs in here, because the save screen is launched directly with add set to true, as
        // the list's add button would do.
        login("13800000000", "123456");
        SupplierSaveActivity add = launch(SupplierSaveActivity.class, new android.content.Intent(app(), SupplierSaveActivity.class).putExtra("add", true));
        click(add, R.id.btn_commit);
        // Committing with an empty name shows a dialog with the empty-name message, and the screen
        // stays open.
        assertEquals("供应商名称不能为空", shadowOf(dialog()).getMessage().toString());
        assertFalse(add.isFinishing());
    }
}
