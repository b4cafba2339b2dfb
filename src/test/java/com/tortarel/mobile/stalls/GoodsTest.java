package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PicturePickerActivity;
import com.tortarel.mobile.stalls.modules.fragment.AboutFragment;
import com.tortarel.mobile.stalls.modules.goods.GoodsActivity;
import com.tortarel.mobile.stalls.modules.goods.GoodsFilterActivity;
import com.tortarel.mobile.stalls.modules.goods.LotGoodsUpLoadActivity;
import com.tortarel.mobile.stalls.modules.goods.UpLoadGoodsActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.CategoryBindActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.CategoryEditActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods: list, create and edit with a picture, delete, categories, submit to distributors, the platform tab. */
public class GoodsTest extends AppTestBase {

    /** The goods list from the home tile 商品. */
    private ErpProductListActivity openGoodsList() {
        MainActivity main = login("13800000000", "123456");
        assertTrue(waitUntil(() -> byTag(main.getWindow().getDecorView(), "商品") != null, 8000));
        byTag(main.getWindow().getDecorView(), "商品").performClick();
        ErpProductListActivity list = follow(ErpProductListActivity.class);
        assertTrue(waitUntil(() -> texts(list).contains("纯棉圆领T恤"), 8000));
        return list;
    }

    @Test
    public void createdGoodsIsListedWithItsSkusAndUploadedPicture() throws Exception {
        ErpProductListActivity list = openGoodsList();
        assertTrue(texts(list).contains("2"));   // ItemTotal: two goods
        click(list, R.id.btn_more);
        click(popup(), R.id.layout_add_goods);
        GoodsActivity goods = follow(GoodsActivity.class);
        type(goods, R.id.ed_name, "碎花连衣裙");
        type(goods, R.id.ed_kuan, "D300");
        for (String color : new String[]{"红色", "蓝色"}) addSpec(goods, R.id.btn_add_color, color);
        for (String size : new String[]{"S", "M"}) addSpec(goods, R.id.btn_add_size, size);
        type(goods, R.id.ed_sale_price_all, "88");
        click(goods, R.id.btn_category);
        GoodsFilterActivity filter = follow(GoodsFilterActivity.class);
        assertTrue(waitUntil(() -> byText(filter.getWindow().getDecorView(), "短袖T恤") != null, 8000));
        byText(filter.getWindow().getDecorView(), "短袖T恤").performClick();
        click(filter, R.id.btn_sure);
        deliver(goods, filter);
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
        assertTrue(waitUntil(() -> texts(list).contains("碎花连衣裙"), 8000));
        assertTrue(texts(list).containsAll(List.of("D300", "短袖T恤", "3")));
        View row = row(list, "碎花连衣裙");
        row.findViewById(R.id.iv_pic).performClick();
        ShowImageActivity image = follow(ShowImageActivity.class);
        assertTrue(image.getIntent().getStringExtra("imgurl").endsWith(key));

        row.performClick();
        GoodsActivity edit = follow(GoodsActivity.class);
        assertTrue(texts(edit).toString(), waitUntil(() -> texts(edit).containsAll(List.of("红色;S", "红色;M", "蓝色;S", "蓝色;M")), 8000));
    }

    // ---- helpers ----

    private void addSpec(GoodsActivity goods, int button, String value) {
        click(goods, button);
        View root = popup().getContentView();
        ((EditText) byClass(root, EditText.class)).setText(value);
        byText(root, "确定").performClick();
    }

    /** Picks a new picture file in the picker the activity opened and hands the result back. */
    private void pick(Activity from, byte[] content) throws Exception {
        File f = new File(app().getCacheDir(), "picker/p" + System.nanoTime() + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        PicturePickerActivity.setSource(Collections.singletonList(f.getPath()));
        PicturePickerActivity picker = follow(PicturePickerActivity.class);
        ListView lv = (ListView) byClass(picker.getWindow().getDecorView(), ListView.class);
        lv.performItemClick(null, 0, 0);
        lv.setItemChecked(0, true);
        byText(picker.getWindow().getDecorView(), "确定").performClick();
        deliver(from, picker);
    }

    /** Hands a finished child's result to the activity that started it. */
    private void deliver(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(PopupWindow p, int id) {
        p.getContentView().findViewById(id).performClick();
    }

    /** The list row (RecyclerView child) showing this text. */
    static View row(Activity a, String text) {
        View v = byText(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static View byText(View v, String text) {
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
