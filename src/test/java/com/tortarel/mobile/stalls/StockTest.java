package com.tortarel.mobile.stalls;

import android.view.View;

import com.tortarel.mobile.stalls.modules.stock.ruku.RukuListActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Stock: goods receipt and purchase return, transfer, stocktake, the stock goods picker. */
public class StockTest extends AppTestBase {

    @Test
    public void homeTileOpensGoodsReceiptList() {
        MainActivity main = login("13800000000", "123456");
        idle();
        View tile = main.getWindow().getDecorView().findViewWithTag("商品入库");
        tile.performClick();
        RukuListActivity list = follow(RukuListActivity.class);
        idle();
        System.out.println("TEXTS " + texts(list));
        assertTrue(texts(list).contains(list.getString(R.string.shangpinruku)));
    }
}
