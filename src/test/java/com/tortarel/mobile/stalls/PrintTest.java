package com.tortarel.mobile.stalls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.mobile.stalls.modules.fragment.AboutFragment;
import com.tortarel.mobile.stalls.modules.order.OrderDetailActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInfoActivity;
import com.tortarel.mobile.stalls.modules.set.BluetoothSettingActivity;
import com.tortarel.mobile.stalls.modules.setting.PrintModelSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth printer setting, print template and printing an order to Robolectric's Bluetooth printer. */
public class PrintTest extends AppTestBase {
    private static final String MAC = "00:11:22:AA:BB:CC";
    private BluetoothDevice printer;

    @Before
    public void bondedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("TSC-Alpha");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    @After
    public void closePrinter() {
        ServicesBlueThPrint.close();
        ServicesBlueThPrint.printThList.clear();
    }

    /** Like waitUntil, also letting the main looper's clock run on (the screens post delayed work). */
    private boolean waitFor(java.util.function.BooleanSupplier cond) {
        return waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return cond.getAsBoolean();
        }, 8000);
    }

    /** Runs the print service the app started, as the system would. */
    private boolean runStartedPrintService() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ServicesBlueThPrint.class.getName())) {
                Robolectric.buildService(ServicesBlueThPrint.class, i).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }

    /** What the printer's socket received so far, waiting until it holds the text. */
    private String received(String until) throws Exception {
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        waitUntil(() -> {
            try {
                byte[] b = new byte[4096];
                while (sink.available() > 0) got.write(b, 0, sink.read(b));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return new String(got.toByteArray(), Charset.forName("GBK")).contains(until);
        }, 8000);
        return new String(got.toByteArray(), Charset.forName("GBK"));
    }

    private OrderDetailActivity openOrder(String oId) {
        Intent in = new Intent(app(), OrderDetailActivity.class);
        in.putExtra("id", oId);
        OrderDetailActivity a = launch(OrderDetailActivity.class, in);
        assertTrue(waitFor(() -> texts(a).toString().contains(oId)));
        return a;
    }

    /** The order screen's menu, then its print entry. */
    private void print(OrderDetailActivity a) {
        click(a, R.id.top_home_btn);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_print).performClick();
    }

    @Test
    public void chosenPrinterAndTemplatePrintTheOrderInTheTemplatesLanguage() throws Exception {
        MainActivity main = login("13800000000", "123456");
        AboutFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof AboutFragment) mine = (AboutFragment) f;
        mine.getView().findViewById(R.id.settingBlue).performClick();
        BluetoothSettingActivity bt = follow(BluetoothSettingActivity.class);
        RecyclerView rows = bt.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> rows.getChildCount() == 1));
        CheckBox row = rows.getChildAt(0).findViewById(R.id.view_checkbox);
        assertEquals("TSC-Alpha:" + MAC, row.getText().toString());
        row.performClick();
        assertEquals(MAC, sp.getBlueAddress());

        click(bt, R.id.right_title_text_view);
        PrintModelSetActivity tmp = follow(PrintModelSetActivity.class);
        assertTrue(waitFor(() -> ((android.widget.RadioButton) tmp.findViewById(R.id.btn_TSC)).isChecked()));
        click(tmp, R.id.rbtn_esc_pos);
        click(tmp, R.id.rbtn_tiaoma_with_order_code);
        type(tmp, R.id.ed_print_count, "2");
        click(tmp, R.id.tv_right);
        assertTrue(waitFor(tmp::isFinishing));
        JSONObject saved = server.store().find("print_tmps", "co_id", "10001");
        assertEquals("esc", saved.getString("print_code"));

        OrderDetailActivity order = openOrder("91390");
        print(order);
        assertTrue(waitFor(this::runStartedPrintService));
        String out = received("\u001dV\u0001");
        assertTrue(out, out.startsWith("\u001b@"));
        assertTrue(out, out.contains("单号:91390"));
        assertTrue(out, out.contains("碎花连衣裙 米白/M 2x129=258"));
        assertTrue(out, out.contains("{B91390"));
        assertEquals(out, 2, out.split("\u001b@", -1).length - 1);
    }

    @Test
    public void withNoPrinterSavedPrintingSaysSoAndSendsNothing() {
        login("13800000000", "123456");
        OrderDetailActivity order = openOrder("91390");
        ShadowToast.reset();
        print(order);
        assertTrue(waitFor(() -> "没有绑定蓝牙打印机，不能打印".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(runStartedPrintService());
    }

    @Test
    public void templateWithBadCopiesIsRefusedWithTheServersWordsAndStaysOpen() {
        login("13800000000", "123456");
        Intent in = new Intent(app(), PrintModelSetActivity.class);
        in.putExtra("isHalfTran", false);
        PrintModelSetActivity tmp = launch(PrintModelSetActivity.class, in);
        assertTrue(waitFor(() -> ((android.widget.RadioButton) tmp.findViewById(R.id.btn_8cm)).isChecked()));
        type(tmp, R.id.ed_print_count, "0");
        click(tmp, R.id.tv_right);
        assertTrue(waitFor(() -> "打印份数请填写1-99的整数".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(tmp.isFinishing());
        assertNull(server.store().find("print_tmps", "co_id", "10001"));
    }

    /** A confirmed purchase order of 3 x CC100-BK-M, opened and its lines printed from its screen. */
    private void printPurchaseLabels() {
        server.store().table("purchases").add(JSONObject.parseObject("{\"po_id\":\"91320\",\"co_id\":\"10001\",\"status\":\"Confirmed\","
                + "\"seller_id\":\"40001\",\"seller\":\"广州布行\",\"wms_co_id\":\"1\",\"wms_co_name\":\"主仓\",\"po_date\":\"2024-03-03\",\"type\":\"\","
                + "\"item_type\":\"\",\"purchaser_name\":\"张老板\",\"tax_rate\":\"0\",\"more_rate\":\"0\",\"remark\":\"\",\"confirm_date\":\"2024-03-03\","
                + "\"items\":[{\"poi_id\":91321,\"sku_id\":\"CC100-BK-M\",\"qty\":3,\"price\":\"30\",\"ioQty\":0}]}"));
        Intent in = new Intent(app(), PurchaseInfoActivity.class);
        in.putExtra("poId", "91320");
        PurchaseInfoActivity po = launch(PurchaseInfoActivity.class, in);
        assertTrue(waitFor(() -> "打印商品".equals(((android.widget.Button) po.findViewById(R.id.sale_submit_btn)).getText().toString())));
        click(po, R.id.item_sku_select_btn);
        click(po, R.id.sale_submit_btn);
    }

    private static void assertLabel(String out) {
        assertTrue(out, out.startsWith("SIZE 40 mm,") && out.contains("PRINT 1,3"));
        assertTrue(out, out.contains("\"条纹衬衫\"") && out.contains("\"黑色;M\"") && out.contains("\"货号:CC100\"") && out.contains("\"128\",60,1,0,2,2,\"CC100-BK-M\""));
    }

    @Test
    public void purchaseLabelsGoToThePrinterTheBluetoothSettingSaved() throws Exception {
        login("13800000000", "123456");
        sp.addJustSetting("printType", "1");   // 设置页“单据直接用蓝牙打印机打印”
        sp.saveBlueAddress(MAC);              // 蓝牙设置页选中的打印机
        printPurchaseLabels();
        assertTrue(waitFor(this::runStartedPrintService));
        assertLabel(received("PRINT 1,3"));
    }

    @Test
    public void otherwisePurchaseLabelsGoToTheCompanysPcPrintRelay() throws Exception {
        login("13800000000", "123456");
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            relay.setSoTimeout(8000);
            server.store().company("10001").put("print_relay", "127.0.0.1:" + relay.getLocalPort());
            printPurchaseLabels();
            Intent[] started = new Intent[1];
            assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
            Robolectric.buildService(ServicesPrint.class, started[0]).create().startCommand(0, 1);
            try (Socket job = relay.accept()) {
                assertLabel(new String(job.getInputStream().readAllBytes(), Charset.forName("GBK")));
            }
        }
    }

    @Test
    public void bluetoothOffAsksToEnableItAndListsThePrinterOnceItIsOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BluetoothSettingActivity bt = launch(BluetoothSettingActivity.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bt).getNextStartedActivity().getAction());
        RecyclerView rows = bt.findViewById(R.id.recyclerView);
        assertEquals(0, rows.getAdapter().getItemCount());
        shadowOf(adapter).setEnabled(true);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));
    }
}
