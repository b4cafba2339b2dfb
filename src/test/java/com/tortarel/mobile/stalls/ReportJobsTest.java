/*
 * Checks the report screens against the seeded orders. One test covers the distributor ranking
 * over two dates, its filter down to one day and one shop, the salesman view and the drill-down
 * into a single order. The other covers the goods ranking by quantity and one product's SKU split.
 * The filter screens are started from the intent their parent fired and their result is handed
 * back with deliver, so the parent receives copied extras, as it would on a device.
 */
package com.tortarel.mobile.stalls;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.mobile.stalls.modules.home.GoodsSaleRecodDetialActivity;
import com.tortarel.mobile.stalls.modules.home.GoodsSaleRecordActivity;
import com.tortarel.mobile.stalls.modules.home.GoodsSaleRecordFilterActivity;
import com.tortarel.mobile.stalls.modules.order.OrderDetailActivity;
import com.tortarel.mobile.stalls.modules.report.ReportActivity;
import com.tortarel.mobile.stalls.modules.report.ReportDetailActivity;
import com.tortarel.mobile.stalls.modules.report.ReportFilterActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tall screen lays out every list row as a child view, which all() and row() depend on.
 */
@Config(qualifiers = "h2000dp")
/** Reports, over the seeded orders of 2023-03-15/16: 华东批发 200 + 420, 城南小店 400. */
public class ReportJobsTest extends ScreenFlowTestBase {

    /**
     * Returns -1 when a comes before b. indexOf gives -1 for a missing text, so a missing a also
     * counts as before, which is why the callers first wait for both names.
     */
    private static int before(List<String> texts, String a, String b) {
        return Integer.compare(texts.indexOf(a), texts.indexOf(b));
    }

    @Test
    public void reportRanksDistributorsForChosenDatesAndDrillsDownToTheirOrders() {
        MainActivity main = login("13800000000", "123456");
        assertTrue(waitUntil(() -> main.findViewById(R.id.layout_report) != null, 8000));
        click(main, R.id.layout_report);
        ReportActivity report = follow(ReportActivity.class);
        RecyclerView list = (RecyclerView) report.findViewById(R.id.recyclerView);
        // Lets the screen's first load settle before the date selector opens, so that the load
        // cannot overwrite the chosen dates.
        idle();
        click(report, R.id.layout_date_selector);
        // The first pick sets the start of the range and the second sets its end.
        pickDate("2023-03-15");
        pickDate("2023-03-16");
        assertTrue(waitUntil(() -> all(list).contains("城南小店"), 8000));
        List<String> t = all(list);
        assertEquals(t.toString(), -1, before(t, "华东批发", "城南小店"));
        // 200 + 420 gives 620 for the first distributor, and adding the other's 400 gives the
        // 1,020 total.
        assertTrue(t.toString(), t.contains("$620.00") && t.contains("$1,020.00"));

        // 筛选：只要 3 月 15 日、一号档口
        click(report, R.id.iv_right);
        Intent filterIntent = started(ReportFilterActivity.class);
        ReportFilterActivity filter = start(ReportFilterActivity.class, filterIntent).get();
        assertTrue(waitText(filter, "一号档口"));
        click(filter, R.id.layout_data_selector);
        pickDate("2023-03-15");
        // Start and end are the same day, so only that day's orders count.
        pickDate("2023-03-15");
        ViewGroup shops = (ViewGroup) filter.findViewById(R.id.layout_shops);
        ((CheckBox) row(shops, "一号档口").findViewById(R.id.box)).performClick();
        click(filter, R.id.btn_commit);
        deliver(report, filterIntent, filter);
        // On the single day the first distributor has only 200 against the other's 400, so the
        // order flips.
        assertTrue(waitUntil(() -> before(all(list), "城南小店", "华东批发") == -1, 8000));
        click(report, R.id.btn_salesman);
        assertTrue(waitUntil(() -> all(list).contains("张老板"), 8000));
        // The salesman view adds the day's two orders, 200 + 400 = 600.
        assertTrue(all(list).toString(), all(list).contains("$600.00"));
        click(report, R.id.btn_dis);
        assertTrue(waitUntil(() -> all(list).contains("华东批发"), 8000));

        row(list, "华东批发").performClick();
        ReportDetailActivity detail = follow(ReportDetailActivity.class);
        RecyclerView orders = (RecyclerView) detail.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> all(orders).contains("2023-03-15"), 8000));
        String shown = all(orders).toString();   // 只有华东批发 15 日那一单（9201，2 件 200）
        assertTrue(shown, shown.contains("$200.00"));
        // Only the 200 order of that day may show; the other day's amounts and date must be gone,
        // so the drill-down keeps the filter.
        assertFalse(shown, shown.contains("400.00") || shown.contains("420.00") || shown.contains("2023-03-16"));
        row(orders, "2023-03-15").performClick();
        Intent open = started(OrderDetailActivity.class);
        // The drill-down opens the order detail with the order id and does not mark it as a
        // return.
        assertEquals("9201", open.getStringExtra("id"));
        assertFalse(open.getBooleanExtra("isReturn", false));
    }

    @Test
    public void goodsRankingByQuantityAndItsSkuSplit() {
        tile(login("13800000000", "123456"), "商品销售记录");
        GoodsSaleRecordActivity goods = follow(GoodsSaleRecordActivity.class);
        RecyclerView list = (RecyclerView) goods.findViewById(R.id.recyclerView);
        click(goods, R.id.iv_right);
        Intent filterIntent = started(GoodsSaleRecordFilterActivity.class);
        GoodsSaleRecordFilterActivity filter = start(GoodsSaleRecordFilterActivity.class, filterIntent).get();
        // Ranks by count instead of amount before the dates are picked.
        click(filter, R.id.btn_order_bycount);
        click(filter, R.id.layout_data_selector);
        pickDate("2023-03-15");
        pickDate("2023-03-16");
        click(filter, R.id.btn_commit);
        deliver(goods, filterIntent, filter);
        assertTrue(waitUntil(() -> all(list).contains("碎花连衣裙"), 8000));
        List<String> t = all(list);
        assertEquals(t.toString(), -1, before(t, "纯棉T恤", "碎花连衣裙"));

        row(list, "碎花连衣裙").performClick();
        GoodsSaleRecodDetialActivity detail = follow(GoodsSaleRecodDetialActivity.class);
        ViewGroup skus = (ViewGroup) detail.findViewById(R.id.listview);
        // The chosen product has three SKU rows. They must be ordered as asserted below, and their
        // count adds up to a total that starts with 6.
        assertTrue(waitUntil(() -> skus.getChildCount() == 3, 8000));
        t = all(skus);
        assertEquals(t.toString(), -1, before(t, "蓝色;M", "红色;M"));
        assertEquals(t.toString(), -1, before(t, "红色;M", "红色;L"));
        assertTrue(t.toString(), ((TextView) detail.findViewById(R.id.tv_total_count)).getText().toString().startsWith("6"));
    }
}
