/*
 * Drives the wholesale billing screens under Robolectric by pressing their real views, then checks
 * both what the screens show and what the server's store tables (hangs, showcase, stock, drps,
 * warehouses) hold afterwards. Each test logs in and walks one job: grid to cart to checkout,
 * parking and restoring bills, the scan form and its camera scanner, the goods picker, pick-up
 * billing from bins, or the distributor picker. Started activities are not run for the test, so
 * payParams drains the started intents until it reaches PayActivity, and deliver hands a finished
 * child's result back to its parent. The @Before step runs ahead of each test: it clears a static
 * bill cache and moves the seeded warehouse to the front, so bills start empty on that warehouse.
 * Recursive view searches find rows and buttons by id, tag or text.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.style.view.BadgeView;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillSkuSettingActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpWholeSaleSaveDataActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.PfkdProductsActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.JstSearchListNewActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.NhkdActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayInfoModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PaySkuParamsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PfkdActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.StallPayParamsRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdDataCacheManager;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdNewActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.ShoppingCartActivity;

import com.tortarel.mobile.stalls.view.NumericalInputView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wholesale billing: product grid and cart, parked bills, scan form, goods picker, pick-up billing, pickers, scanner. */
@Config(qualifiers = "w360dp-h1000dp")
public class BillingTest extends AppTestBase {

    @Before
    public void freshBillCache() throws Exception {
        // the grid's bill cache lives in statics that outlive one test's application
        Field f = PfkdDataCacheManager.class.getDeclaredField("dataModel");
        // The cached bill sits in a static field reached by reflection; setAccessible lets the
        // write through whatever the field's access modifier, so a bill built in one test is not
        // carried into the next.
        f.setAccessible(true);
        // The first argument is null because the field is static, and the stored null leaves the
        // manager holding no bill.
        f.set(null, null);
        // the billing screens default to the first warehouse: make it the one these tests seed (bins, pick-back)
        server.store().table("warehouses").sort(Comparator.comparing(w -> !w.getString("wms_co_id").startsWith("4100")));
    }

    @Test
    public void gridBillReachesCartWithLinesAndTotal() {
        PfkdNewActivity grid = openGrid();
        search(grid, "A1001");
        click(row(grid.getWindow().getDecorView(), R.id.layout_content, "A1001"));
        View win = popup("纯棉短袖T恤");
        // Each header press adds one of every SKU of the style. The cart later counts 6 pieces and
        // the bill holds 3 lines of 2, so two presses over three SKUs give 2 × 3 = 6.
        clickIn(win, R.id.btn_header_add);
        clickIn(win, R.id.btn_header_add);
        // The success toast checked next follows this final add, not the header presses.
        clickLast(win, R.id.btn_add);
        assertTrue(waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The grid's badge shows the bill's piece count, 6 after the commit.
        assertEquals("6", badge(grid.getWindow().getDecorView()));

        click(grid, R.id.layout_shopping_cart);
        // The cart opens the same bill, so its commit label counts 6 and its total includes 346.
        ShoppingCartActivity cart = follow(ShoppingCartActivity.class);
        idle();
        assertEquals("结算(6)", ((TextView) cart.findViewById(R.id.btn_commit)).getText().toString());
        assertTrue(((TextView) cart.findViewById(R.id.tv_amount)).getText().toString().contains("346"));

        click(cart, R.id.btn_commit);
        // payParams reads the bill from the PayActivity intent that the commit started.
        StallPayParamsRequestModel bill = payParams();
        assertEquals("51000", bill.drp_id);
        // 41001 begins with 4100, so it is the warehouse the @Before sort moved to the front;
        // 51000 is the distributor the grid starts on, since none was picked.
        assertEquals("41001", bill.wms_co_id);
        assertEquals(3, bill.skuModels.size());
        for (PaySkuParamsModel line : bill.skuModels) assertEquals(2, line.checked_qty);
    }

    @Test
    public void gridPayKeepsTheSaleAndTheReturnOfOneSku() {
        PfkdNewActivity grid = openGrid();
        search(grid, "A1001");
        click(row(grid.getWindow().getDecorView(), R.id.layout_content, "A1001"));
        View win = popup("纯棉短袖T恤");
        clickIn(win, R.id.btn_header_add);   // sell 1 of each
        // The return switch makes the header delete that follows take pieces back rather than
        // lower the sale.
        clickIn(win, R.id.btn_return);
        clickIn(win, R.id.btn_header_del);   // and take 1 of each back
        clickIn(win, R.id.btn_pay);
        StallPayParamsRequestModel bill = payParams();
        // A sale and a return of the same SKU stay as separate lines instead of netting to zero: 3
        // lines at +1 and 3 at −1 make 6.
        assertEquals(6, bill.skuModels.size());
        int sold = 0, returned = 0;
        for (PaySkuParamsModel line : bill.skuModels) {
            if (line.checked_qty == 1) sold++;
            if (line.checked_qty == -1) returned++;
        }
        assertEquals(3, sold);
        assertEquals(3, returned);
    }

    @Test
    public void parkedBillIsRestoredAndDeleted() {
        PfkdNewActivity grid = openGrid();
        // Scanning the same barcode twice puts 2 pieces in the cart, as the commit label shows.
        scanOnGrid(grid, "6900000010011");
        scanOnGrid(grid, "6900000010011");
        click(grid, R.id.layout_shopping_cart);
        ShoppingCartActivity cart = follow(ShoppingCartActivity.class);
        idle();
        assertEquals("结算(2)", ((TextView) cart.findViewById(R.id.btn_commit)).getText().toString());

        // The cart menu's park item asks for confirmation. Once confirmed, one row appears in the
        // hangs table and the cart drops to 0.
        click(cart, R.id.layout_menu);
        clickIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.layout_loadup);
        confirm();
        assertTrue(waitUntil(() -> server.store().table("hangs").size() == 1, 5000));
        idle();
        assertEquals("结算(0)", ((TextView) cart.findViewById(R.id.btn_commit)).getText().toString());

        ErpWholeSaleSaveDataActivity parked = openParked(cart);
        // The parked list row shows the distributor the bill was parked under.
        assertTrue(texts(parked).toString(), texts(parked).contains("散客"));
        ListView list = parked.findViewById(R.id.activity_erp_savedata_list);
        // The row view is built straight from the adapter and handed to performItemClick, which
        // runs the list's item listener for position 0 and restores the bill.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(waitUntil(parked::isFinishing, 5000));
        // The parked list finishes itself after the pick; deliver passes its result to the cart,
        // which then counts 2 again.
        deliver(cart, parked);
        idle();
        assertEquals("结算(2)", ((TextView) cart.findViewById(R.id.btn_commit)).getText().toString());

        click(cart, R.id.layout_menu);
        clickIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.layout_get_loadup);
        confirm();   // loading a parked bill would replace the cart
        parked = follow(ErpWholeSaleSaveDataActivity.class);
        ListView rows = parked.findViewById(R.id.activity_erp_savedata_list);
        // Rows are read only after the list has an adapter.
        assertTrue(waitUntil(() -> rows.getAdapter() != null, 5000));
        // Delete is pressed on a row built from the adapter, not on one laid out on screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.wholesale_savedata_delete).performClick();
        // Both the store's hangs table and the adapter must reach empty, so the server deletion
        // and the list refresh are each checked.
        assertTrue(waitUntil(() -> server.store().table("hangs").isEmpty() && rows.getAdapter().getCount() == 0, 5000));
    }

    @Test
    public void scanFormAddsCodesAndShowsServerErrorForUnknownOnes() {
        PfkdActivity form = openForm();
        enter(form, R.id.ed_sku_search, "6900000010011");
        // Entering a barcode and pressing done adds one piece; the submit label ends with the
        // piece count.
        assertTrue(waitUntil(() -> submitText(form).endsWith("(1)"), 5000));
        click(form.getWindow().getDecorView().findViewById(R.id.iv_scan));
        // The scan icon starts CaptureActivity for a result without running it, so the intent is
        // pulled from the shadow and answered by hand.
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Result code 7 with a text extra is what CaptureActivity sets in the scanner test, so
        // this acts as a scan of A1001-WM.
        shadowOf(form).receiveResult(scan, 7, new Intent().putExtra("text", "A1001-WM"));
        assertTrue(waitUntil(() -> submitText(form).endsWith("(2)"), 5000));
        // The two pieces, the barcode's and A1001-WM, total 114.
        assertTrue(((TextView) form.findViewById(R.id.tv_ammount)).getText().toString().contains("114"));

        enter(form, R.id.ed_sku_search, "NO-SUCH-CODE");
        // An unknown code raises a dialog carrying the server's message and leaves the count at 2.
        assertTrue(waitUntil(() -> dialogShows("没有找到商品：NO-SUCH-CODE"), 5000));
        assertTrue(submitText(form).endsWith("(2)"));

        click(form, R.id.btn_submit);
        StallPayParamsRequestModel bill = payParams();
        assertEquals(2, bill.skuModels.size());
        // The scan form marks its bill with type 1, with one line per scanned code here.
        assertEquals(1, bill.type);

        // the draft outlives the screen until it is paid
        form.finish();
        PfkdActivity again = launch(PfkdActivity.class);
        // A fresh form for the same user refills from the kept draft.
        assertTrue(waitUntil(() -> submitText(again).endsWith("(2)"), 5000));

        // once PayActivity hands the paid bill back, the form empties and shows the sale
        click(again, R.id.btn_submit);
        // The submit's PayActivity intent is read here, and its lines are sent back as if checkout
        // had paid them.
        Intent payIntent = shadowOf(again).getNextStartedActivityForResult().intent;
        PayRequestModel paid = new PayRequestModel();
        paid.skuModelList = ((StallPayParamsRequestModel) payIntent.getSerializableExtra("paramsModel")).skuModels;
        paid.payInfoModel = new PayInfoModel();
        // pay_amount 114 matches the form's total, with pamount 0.
        paid.payInfoModel.pay_amount = "114";
        paid.payInfoModel.pamount = "0";
        shadowOf(again).receiveResult(payIntent, Activity.RESULT_OK, new Intent().putExtra("payModel", paid));
        // later runs the form's delayed work after the result; the form then empties.
        later();
        assertTrue(submitText(again).endsWith("(0)"));
        // The sale summary appears in a popup window rather than a dialog, so it is read from the
        // latest popup.
        TextView sold = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_amount_sale);
        assertTrue(sold.getText().toString(), sold.getText().toString().contains("114"));
    }

    @Test
    public void goodsPickerReturnsPicksToScanForm() {
        PfkdActivity form = openForm();
        click(form, R.id.layout_sku_choose);
        PfkdProductsActivity picker = follow(PfkdProductsActivity.class);
        // the first page loads before a search, or its late reply replaces the search's
        RecyclerView goods = picker.findViewById(R.id.rv_product_list);
        // Waits for more than one product in the first page.
        assertTrue(waitUntil(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 1, 5000));
        assertTrue(texts(picker).toString(), texts(picker).contains("库存:43"));   // A1001's stock in the form's warehouse 主仓
        // The search narrows the list to B2002, so the T-shirt name must disappear as the trousers
        // appear.
        enter(picker, R.id.edit_product, "B2002");
        assertTrue(waitUntil(() -> texts(picker).contains("牛仔长裤") && !texts(picker).contains("纯棉短袖T恤"), 5000));
        click(row(picker.getWindow().getDecorView(), R.id.layout_content, "B2002"));
        View win = popup("牛仔长裤");
        ((NumericalInputView) win.findViewById(R.id.numinput_all)).getnumInputEdit().setText("3");
        // The popup's numinput_all field is set to 3 directly, without typing. The popup's commit
        // stages the pick inside the picker, the picker's own commit finishes it, and deliver
        // carries the picks to the form, whose label then ends (3).
        clickIn(win, R.id.btn_commit);
        click(picker, R.id.btn_commit);
        assertTrue(picker.isFinishing());
        deliver(form, picker);
        idle();
        assertTrue(submitText(form), submitText(form).endsWith("(3)"));
    }

    @Test
    public void pickUpBillingTakesFromBinAndReturnsToIt() {
        login("13800000000", "123456");
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<NhkdActivity> screen = Robolectric.buildActivity(NhkdActivity.class).setup();
        NhkdActivity nhkd = screen.get();
        // The screen is ready once its warehouse and distributor labels show their defaults.
        assertTrue(waitUntil(() -> "主仓".equals(text(nhkd, R.id.tv_fencang)) && "散客".equals(text(nhkd, R.id.tv_drp)), 5000));
        click(nhkd, R.id.layout_setting);
        ErpStoreFrontBillSkuSettingActivity settings = follow(ErpStoreFrontBillSkuSettingActivity.class);
        // The pick-back switch is flipped in settings, and the back button closes that screen.
        click(settings, R.id.swich_pick_back);
        click(settings, R.id.top_back_btn);
        assertTrue(settings.isFinishing());
        // Cycling pause and resume brings the screen back into view after settings closes; its
        // setting label then reads the pick-back mode.
        screen.pause().resume();
        assertEquals("拣货归还", text(nhkd, R.id.tv_setting));

        enter(nhkd, R.id.ed_sku_search, "B2002-B30");
        // This SKU lies in 2 bins, so entering it opens a bin list.
        JstSearchListNewActivity bins = follow(JstSearchListNewActivity.class);
        ListView binList = bins.findViewById(R.id.phone_menu_list);
        assertEquals(2, binList.getAdapter().getCount());
        // Picking the first row with a null view fires the list's item listener. The list returns
        // through a delayed post, which later runs.
        binList.performItemClick(null, 0, 0);
        later();
        assertTrue(bins.isFinishing());
        deliver(nhkd, bins);
        // Entering 3 in the count field takes the pieces from the chosen bin.
        enter(nhkd, R.id.ed_count, "3");
        assertTrue(waitUntil(() -> submitText(nhkd).endsWith("(3)"), 5000));
        // The bin goes from 6 to 3; the return below puts the 3 back and the bin reads 6 again.
        assertEquals(3, binQty("B2002-B30", "B-01-01"));

        // A null key takes the first delete button among the bill's lines.
        View line = row(nhkd.getWindow().getDecorView(), R.id.tv_delete, null);
        line.performClick();
        // After the confirm, deleting the line sends its pieces back to the bin, and a dialog
        // lists each returned SKU and bin with its quantity.
        confirm();
        assertTrue(waitUntil(() -> binQty("B2002-B30", "B-01-01") == 6, 5000));
        assertTrue(submitText(nhkd), submitText(nhkd).endsWith("(0)"));
        assertTrue(waitUntil(() -> dialogShows("已归还：\nB2002-B30:B-01-01(3)"), 3000));
    }

    @Test
    public void distributorPickerFiltersByPinyinInitials() {
        PfkdNewActivity grid = openGrid();
        click(grid.getWindow().getDecorView().findViewById(R.id.tv_drp));
        JstSearchListNewActivity picker = follow(JstSearchListNewActivity.class);
        ListView list = picker.findViewById(R.id.phone_menu_list);
        // The picker lists each distributor whose enabled flag is not false. One with no flag
        // counts too, since Boolean.FALSE.equals(null) is false.
        assertEquals(server.store().table("drps").stream().filter(d -> !Boolean.FALSE.equals(d.getBoolean("enabled"))).count(), list.getAdapter().getCount());
        // Typing four letters into the search box filters by pinyin initials down to one row.
        type(picker, R.id.search_keywords_text, "lspf");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // later lets the picker's delayed finish run.
        later();
        assertTrue(picker.isFinishing());
        deliver(grid, picker);
        idle();
        // The grid header then shows the picked distributor's name.
        assertEquals("李四批发", text(grid, R.id.tv_drp));

        // a scanned exact code returns at once
        click(grid.getWindow().getDecorView().findViewById(R.id.tv_drp));
        JstSearchListNewActivity again = follow(JstSearchListNewActivity.class);
        // Typing a distributor's exact code finishes the picker without a tap on any row.
        type(again, R.id.search_keywords_text, "51003");
        later();
        assertTrue(again.isFinishing());
        deliver(grid, again);
        assertEquals("王五商行", text(grid, R.id.tv_drp));
    }

    // ---- rules and error paths the jobs rest on ----

    @Test
    public void cartLineChangesAndRemovalsUpdateTotalsAndTheKeptBill() {
        PfkdNewActivity grid = openGrid();
        // The two scans put the barcode's piece and one A1001-WM in the cart.
        scanOnGrid(grid, "6900000010011");
        scanOnGrid(grid, "A1001-WM");
        click(grid, R.id.layout_shopping_cart);
        ShoppingCartActivity cart = follow(ShoppingCartActivity.class);
        idle();
        View root = cart.getWindow().getDecorView();
        // One more on the A1001-RM line gives 3 pieces and a total containing 173.
        click(row(root, R.id.btn_add, "A1001-RM"));
        assertEquals("结算(3)", text(cart, R.id.btn_commit));
        assertTrue(text(cart, R.id.tv_amount), text(cart, R.id.tv_amount).contains("173"));
        // The delete button whose row tag holds the string 白色 is pressed. The kept bill then holds
        // A1001-RM but not A1001-WM, so that row was the A1001-WM line.
        click(row(root, R.id.layout_delete, "白色"));
        assertEquals("结算(2)", text(cart, R.id.btn_commit));
        // sp_pfkd holds the cart's bill as text, rewritten after the delete.
        String kept = sp.getJustSetting("sp_pfkd");
        assertTrue(kept, kept.contains("A1001-RM") && !kept.contains("A1001-WM"));
    }

    @Test
    public void shopWindowListsAddedGoodsAndDropsRemovedOnes() {
        PfkdNewActivity grid = openGrid();
        search(grid, "A1001");
        // Once confirmed, the grid row's own add puts the style in the showcase table.
        click(row(grid.getWindow().getDecorView(), R.id.btn_add, "A1001"));
        confirmDialog("确定");
        assertTrue(waitUntil(() -> server.store().table("showcase").size() == 1, 5000));
        // This button switches the grid to the showcase list, whose rows carry a remove button.
        click(grid.getWindow().getDecorView().findViewById(R.id.btn_chu_kaidan));
        assertTrue(waitUntil(() -> texts(grid).contains("移除"), 5000));
        List<View> shown = new ArrayList<>();
        byId(grid.getWindow().getDecorView(), R.id.layout_content, shown);
        // The showcase list holds exactly the one added style.
        assertEquals(1, shown.size());
        // After the confirm, removing it drops the row on screen and empties the showcase table.
        click(row(grid.getWindow().getDecorView(), R.id.btn_remove, "A1001"));
        confirmDialog("确定");
        assertTrue(waitUntil(() -> !texts(grid).contains("纯棉短袖T恤"), 5000));
        assertTrue(server.store().table("showcase").isEmpty());
    }

    @Test
    public void scanFormParksItsBillAndTakesItBack() {
        PfkdActivity form = openForm();
        enter(form, R.id.ed_sku_search, "B2002-B30");
        assertTrue(waitUntil(() -> submitText(form).endsWith("(1)"), 5000));
        // The top right menu parks the bill after a confirm, which empties the form.
        click(form, R.id.top_right_btn2);
        clickIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.wholesale_save_data);
        confirm();
        assertTrue(waitUntil(() -> submitText(form).endsWith("(0)"), 5000));
        // The parked row keeps warehouse 41001, the one the @Before sort put first.
        assertEquals("41001", server.store().table("hangs").get(0).getString("wms_id"));

        click(form, R.id.top_right_btn2);
        // The menu's other item opens the parked list, and picking its first row restores the
        // bill.
        clickIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.wholesale_cancel_save);
        ErpWholeSaleSaveDataActivity parked = follow(ErpWholeSaleSaveDataActivity.class);
        ListView list = parked.findViewById(R.id.activity_erp_savedata_list);
        assertTrue(waitUntil(() -> list.getAdapter() != null, 5000));
        list.performItemClick(null, 0, 0);
        assertTrue(waitUntil(parked::isFinishing, 5000));
        deliver(form, parked);
        idle();
        assertTrue(submitText(form).endsWith("(1)"));
        // Restoring the bill also brings back its warehouse label.
        assertEquals("主仓", text(form, R.id.tv_fencang));
    }

    @Test
    public void pickFromABinEmptiedMeanwhileShowsTheServerRefusal() {
        login("13800000000", "123456");
        NhkdActivity nhkd = launch(NhkdActivity.class);
        assertTrue(waitUntil(() -> "主仓".equals(text(nhkd, R.id.tv_fencang)) && "散客".equals(text(nhkd, R.id.tv_drp)), 5000));
        enter(nhkd, R.id.ed_sku_search, "A1001-WM");
        // Focus moving to the count field shows the SKU was accepted and the screen now waits for
        // a quantity.
        assertTrue(waitUntil(() -> nhkd.findViewById(R.id.ed_count).hasFocus(), 5000));
        // The stock row is cut to 1 in the store after the screen has looked it up, so the server
        // refuses a request for 2.
        server.store().findAll("stock", "sku_id", "A1001-WM").get(0).put("qty", 1);
        enter(nhkd, R.id.ed_count, "2");
        // The refusal names the bin; the bill stays empty and the bin keeps 1.
        assertTrue(waitUntil(() -> dialogShows("仓位[A-02-01]库存不足"), 5000));
        assertTrue(submitText(nhkd).endsWith("(0)"));
        assertEquals(1, binQty("A1001-WM", "A-02-01"));
    }

    @Test
    public void scannerReturnsTheTextOfABarcodeFrame() throws Exception {
        PfkdActivity form = openForm();
        click(form.findViewById(R.id.iv_scan));
        CaptureActivity scanner = follow(CaptureActivity.class);
        // A 240 × 240 QR code for A1001-RL is drawn into a YUV 4:2:0 buffer of 240 × 240 × 3 / 2 =
        // 86400 bytes.
        int w = 240, h = 240;
        BitMatrix m = new QRCodeWriter().encode("A1001-RL", BarcodeFormat.QR_CODE, w, h);
        byte[] frame = new byte[w * h * 3 / 2];
        // Only the first w × h bytes, the luma plane, are written: a dark module becomes 0, a
        // light one 255, and the chroma bytes stay 0.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) frame[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
        // The camera handed over with the frame has its preview size set to the buffer's 240 ×
        // 240.
        Camera cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        p.setPreviewSize(w, h);
        cam.setParameters(p);
        // The frame goes straight into the scanner's preview callback.
        scanner.onPreviewFrame(frame, cam);
        assertTrue(waitUntil(scanner::isFinishing, 5000));
        // The scanner finishes with result code 7 and the decoded text, and the form then adds it
        // as one piece.
        assertEquals(7, shadowOf(scanner).getResultCode());
        assertEquals("A1001-RL", shadowOf(scanner).getResultIntent().getStringExtra("text"));
        deliver(form, scanner);
        assertTrue(waitUntil(() -> submitText(form).endsWith("(1)"), 5000));
    }

    // ---- helpers ----

    private <T extends Activity> T launchAfterLogin(Class<T> cls) {
        // Logs in with the fixed test account before launching, so the screen starts signed in.
        login("13800000000", "123456");
        return launch(cls);
    }

    /**
     * Reaches the grid from the home screen's tile, as a user would, and returns it only once the
     * warehouse, the distributor and a product name show.
     */
    private PfkdNewActivity openGrid() {
        MainActivity main = login("13800000000", "123456");
        idle();
        // withTag compares tags with equals, so the tile is found by its tag string, not by its
        // label.
        View tile = withTag(main.getWindow().getDecorView(), "批发开单");
        assertNotNull("home tile 批发开单", tile);
        tile.performClick();
        PfkdNewActivity grid = follow(PfkdNewActivity.class);
        // The wait passes only when all three texts show within 8 seconds.
        boolean ok = waitUntil(() -> texts(grid).contains("主仓") && texts(grid).contains("散客") && texts(grid).contains("纯棉短袖T恤"), 8000);
        assertTrue(texts(grid).toString(), ok);
        assertTrue(texts(grid).toString(), texts(grid).contains("款号/名称"));   // 列表头的搜索方式开关
        return grid;
    }

    /** A style-number search on the grid's header box. */
    private void search(PfkdNewActivity grid, String key) {
        enter(grid, R.id.edit_product, key);
        // Waits for exactly one product row, so the unfiltered list still on screen does not pass.
        assertTrue(waitUntil(() -> { List<View> rows = new ArrayList<>(); byId(grid.getWindow().getDecorView(), R.id.layout_content, rows); return rows.size() == 1; }, 5000));
    }

    private PfkdActivity openForm() {
        PfkdActivity form = launchAfterLogin(PfkdActivity.class);
        assertTrue(waitUntil(() -> "主仓".equals(text(form, R.id.tv_fencang)) && "散客".equals(text(form, R.id.tv_drp)), 5000));
        return form;
    }

    private void scanOnGrid(PfkdNewActivity grid, String code) {
        // The switch popup's SKU sale item makes the header box take SKU codes, so the entered
        // code goes straight to the cart.
        click(grid.getWindow().getDecorView().findViewById(R.id.layout_switch));
        clickIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_sku_sale);
        enter(grid, R.id.edit_product, code);
        assertTrue(waitUntil(() -> "已添加购物车".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clearing the recorded toasts keeps the next scan's wait from passing on this scan's
        // toast.
        ShadowToast.reset();
    }

    /** Lets the screens' short postDelayed hand-overs run. */
    private static void later() {
        // idleFor advances the main looper's clock by 400 ms and runs the tasks that fall due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private ErpWholeSaleSaveDataActivity openParked(ShoppingCartActivity cart) {
        click(cart, R.id.layout_menu);
        // This is the same menu item that takes back a parked bill; the list is returned once it
        // has an adapter.
        clickIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.layout_get_loadup);
        ErpWholeSaleSaveDataActivity parked = follow(ErpWholeSaleSaveDataActivity.class);
        ListView list = parked.findViewById(R.id.activity_erp_savedata_list);
        assertTrue(waitUntil(() -> list.getAdapter() != null, 5000));
        return parked;
    }

    private StallPayParamsRequestModel payParams() {
        // getNextStartedActivity removes each intent as it is read, so activities started before
        // PayActivity are dropped. A null ends the loop when none is left.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (pay != null && !PayActivity.class.getName().equals(pay.getComponent().getClassName())) {
            pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("PayActivity not started", pay);
        // The bill arrives as the serializable paramsModel extra.
        return (StallPayParamsRequestModel) pay.getSerializableExtra("paramsModel");
    }

    private int binQty(String sku, String bin) {
        // The first stock row for the SKU in that bin gives the quantity, and -1 means no such
        // row.
        for (JSONObject st : server.store().findAll("stock", "sku_id", sku)) if (bin.equals(st.getString("bin"))) return st.getIntValue("qty");
        return -1;
    }

    /** Hands the finished child's result to the parent, as the system would. */
    private void deliver(Activity parent, Activity child) {
        // The child's own starting intent lets Robolectric match the request code the parent used
        // when it started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void confirmDialog(String button) {
        // Waits until a dialog is showing, then presses the first TextView, buttons included,
        // whose text equals the label. With no match it throws an AssertionError.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        List<TextView> out = new ArrayList<>();
        all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        for (TextView t : out) if (button.equals(t.getText().toString())) { t.performClick(); return; }
        throw new AssertionError("no button " + button);
    }

    /**
     * Searches depth first, and the first BadgeView found ends the search: it gives the badge's
     * text when visible and an empty string when not. Null means the subtree has no badge.
     */
    private static String badge(View v) {
        if (v instanceof BadgeView) return v.getVisibility() == View.VISIBLE ? ((BadgeView) v).getText().toString() : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String b = badge(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    private void confirm() {
        // Only an AlertDialog counts here, and its positive button is the one pressed.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 3000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean dialogShows(String text) {
        // Matches the text as a substring over every TextView of the latest dialog; returns false
        // when no dialog is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        List<TextView> out = new ArrayList<>();
        all(d.getWindow().getDecorView(), out);
        for (TextView t : out) if (t.getText().toString().contains(text)) return true;
        return false;
    }

    private View popup(String title) {
        // The popup must be showing and its goods name must equal the title, so an older popup for
        // another product does not match.
        assertTrue(waitUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && title.equals(((TextView) p.getContentView().findViewById(R.id.tv_goods_name)).getText().toString());
        }, 5000));
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The content is measured at exactly 1080 px wide and at most 1800 px tall, then laid out
        // at that size, so its views have bounds before clicks inside it.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return v;
    }

    private static void enter(Activity a, int id, String text) {
        TextView t = a.getWindow().getDecorView().findViewById(id);
        // Pressing done runs the field's editor action listener, as the keyboard's done key would.
        t.setText(text);
        t.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    private static String submitText(Activity a) {
        // Submit buttons end with the piece count in parentheses, which the tests match with
        // endsWith.
        return text(a, R.id.btn_submit);
    }

    private static void click(View v) {
        // A missing view fails here as an assertion instead of a NullPointerException.
        assertNotNull(v);
        v.performClick();
    }

    private static void clickIn(View root, int id) {
        click(root.findViewById(id));
    }

    /** The last view with this id (a popup's own button after its list rows). */
    private static void clickLast(View root, int id) {
        // byId collects views in depth-first order, so the last is the one furthest down the tree.
        // With no match, get(-1) throws.
        List<View> found = new ArrayList<>();
        byId(root, id, found);
        click(found.get(found.size() - 1));
    }

    /** The view with this id whose tag (or its model's i_id) names the key; null key = the first. */
    private static View row(View root, int id, String key) {
        // The tag is turned into JSON and must contain the key in quotes, so A1001 matches a value
        // of exactly A1001 but not A1001-WM.
        List<View> found = new ArrayList<>();
        byId(root, id, found);
        for (View v : found) {
            Object tag = v.getTag();
            if (key == null || (tag != null && JSONObject.toJSONString(tag).contains("\"" + key + "\""))) return v;
        }
        throw new AssertionError("no row " + key + " among " + found.size());
    }

    private static void byId(View v, int id, List<View> out) {
        // Collects views pre-order and depth first, so the found views keep their order in the
        // tree.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byId(((ViewGroup) v).getChildAt(i), id, out);
    }

    private static View withTag(View v, Object tag) {
        // tag.equals is called on the argument, so the argument must not be null; the first match
        // found depth first is returned.
        if (tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withTag(((ViewGroup) v).getChildAt(i), tag);
            if (f != null) return f;
        }
        return null;
    }

    private static void all(View v, List<TextView> out) {
        // Collects every TextView, which includes buttons and edit fields.
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }
}
