package com.tortarel.mobile.stalls;

import android.widget.ListView;

import com.tortarel.mobile.stalls.modules.purchase.SupplierListActivity;
import com.tortarel.mobile.stalls.modules.purchase.SupplierSaveActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase: cutting orders, their status, receiving, suppliers. */
public class PurchaseTest extends ShelfTestBase {

    @Test
    public void supplierSavedListsUnderItsPinyinAndDeletes() {
        SupplierListActivity list = tile("供应商", SupplierListActivity.class);
        assertTrue(shows(list, "广州布行"));
        click(list, R.id.right_title_text_view);
        SupplierSaveActivity add = follow(SupplierSaveActivity.class);
        type(add, R.id.ed_name_supplier, "杭州织造");
        assertEquals("HZZZ", ((android.widget.TextView) add.findViewById(R.id.tv_name_sub)).getText().toString());
        click(add, R.id.btn_commit);
        assertTrue(waitUntil(add::isFinishing, 8000));
        back(list, add);

        type(list, R.id.ed_search, "hzzz");
        click(list, R.id.iv_search);
        assertTrue(waitUntil(() -> !texts(list).contains("广州布行"), 8000));
        assertTrue(texts(list).contains("杭州织造"));

        clickRow((ListView) list.findViewById(R.id.sku_list_listview), 0);
        SupplierSaveActivity edit = follow(SupplierSaveActivity.class);
        assertTrue(waitUntil(() -> "杭州织造".equals(((android.widget.TextView) edit.findViewById(R.id.ed_name_supplier)).getText().toString()), 8000));
        click(edit, R.id.top_home_btn);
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
        login("13800000000", "123456");
        SupplierSaveActivity add = launch(SupplierSaveActivity.class, new android.content.Intent(app(), SupplierSaveActivity.class).putExtra("add", true));
        click(add, R.id.btn_commit);
        assertEquals("供应商名称不能为空", shadowOf(dialog()).getMessage().toString());
        assertFalse(add.isFinishing());
    }
}
