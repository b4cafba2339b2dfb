/*
 * Builds the fixed option lists for warehouse work as fastjson arrays: shelving slots, scan modes,
 * check rules, wave types, warehouses, packing sources, checkout actions, per-item scan flags,
 * weighing modes and shelving entry types. Each call builds a new JSONArray, and item is
 * reassigned to a fresh JSONObject before each add, so every entry is a separate object and
 * changing a returned list does not affect later calls. Entries carry a display text plus some of
 * index, id, key, wh_id, pack_type, flag or href. List order is the order of the add calls, which
 * does not always match index.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ContansConfig {

    /**
     * Unlike the other builders this is an instance method, so it needs a ContansConfig object.
     * Each key and wh_id pair matches a pack_type and wh_id pair in getWareHousesArr (default 1,
     * in 3, defective 4, return 2), while index follows list order 0 to 3.
     */
    public JSONArray getOnShelvesTypeArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "通用暂存位");
        item.put("key", "default");
        item.put("wh_id", 1);
        item.put("index", 0);
        item.put("isShowValue", false);
        items.add(item);

        item = new JSONObject();
        item.put("text", "进货暂存位");
        item.put("key", "in");
        item.put("index", 1);
        item.put("wh_id", 3);
        item.put("isShowValue", false);
        items.add(item);

        item = new JSONObject();
        item.put("text", "次品暂存位");
        item.put("key", "defective");
        item.put("index", 2);
        item.put("wh_id", 4);
        item.put("isShowValue", false);
        items.add(item);

        item = new JSONObject();
        item.put("text", "销退暂存位");
        item.put("key", "return");
        item.put("index", 3);
        item.put("wh_id", 2);
        item.put("isShowValue", false);
        items.add(item);


        return items;
    }

    /**
     * Two scan modes with index 0 and 1 in list order and no id.
     */
    public static JSONArray getScanTypeTypeArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "普通扫描");
        item.put("index", 0);
        items.add(item);

        item = new JSONObject();
        item.put("text", "大单扫描");
        item.put("index", 1);
        items.add(item);

        return items;
    }

    /**
     * The ids check_print, only_check and disable_check are the same ids getCheckLidTypeArr uses
     * with shorter texts, so both lists map to one set of values.
     */
    public static JSONArray getCheckTypeArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "复核已打印最后一张快递单号，余单自动补打");
        item.put("id", "check_print");
        item.put("index", 0);
        items.add(item);

        item = new JSONObject();
        item.put("text", "复核已打印最后一张快递单号，余单人工选择补打");
        item.put("id", "only_check");
        item.put("index", 1);
        items.add(item);

        item = new JSONObject();
        item.put("text", "不复核，人工处理未实际打印风险");
        item.put("id", "disable_check");
        item.put("index", 2);
        items.add(item);

        return items;
    }

    /**
     * Ids are strings, and index does not follow list order: the values by position are 0, 1, 2,
     * 10, 3, 4, 6, 5, 7, 8, 9. So position 3 holds index 10 while index 3 sits at position 4, and
     * lookup by position and lookup by index give different entries.
     */
    public static JSONArray getWaveTypeArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "所有类型");
        item.put("id", "0");
        item.put("index", 0);
        items.add(item);

        item = new JSONObject();
        item.put("text", "一单一货");
        item.put("id", "1");
        item.put("index", 1);
        items.add(item);

        item = new JSONObject();
        item.put("text", "一单多货");
        item.put("id", "2");
        item.put("index", 2);
        items.add(item);

        item = new JSONObject();
        item.put("text", "多件二次分拣");
        item.put("id", "10");
        item.put("index", 10);
        items.add(item);

        item = new JSONObject();
        item.put("text", "现场取货或大单");
        item.put("id", "6");
        item.put("index", 3);
        items.add(item);

        item = new JSONObject();
        item.put("text", "整箱拣货");
        item.put("id", "7");
        item.put("index", 4);
        items.add(item);

        item = new JSONObject();
        item.put("text", "组团拣货");
        item.put("id", "9");
        item.put("index", 6);
        items.add(item);

        item = new JSONObject();
        item.put("text", "补货");
        item.put("id", "8");
        item.put("index", 5);
        items.add(item);

        item = new JSONObject();
        item.put("text", "采购退货");
        item.put("id", "5");
        item.put("index", 7);
        items.add(item);

        item = new JSONObject();
        item.put("text", "自由拣");
        item.put("id", "99");
        item.put("index", 8);
        items.add(item);

        item = new JSONObject();
        item.put("text", "订单拣");
        item.put("id", "101");
        item.put("index", 9);
        items.add(item);

        return items;
    }


    /**
     * Index and wh_id are equal for each warehouse, from 1 to 4, and pack_type is the matching
     * shelving key from getOnShelvesTypeArr.
     */
    public static JSONArray getWareHousesArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "主仓");
        item.put("index", 1);
        item.put("wh_id", 1);
        item.put("pack_type", "default");
        items.add(item);

        item = new JSONObject();
        item.put("text", "销退仓");
        item.put("index", 2);
        item.put("wh_id", 2);
        item.put("pack_type", "return");
        items.add(item);

        item = new JSONObject();
        item.put("text", "进货仓");
        item.put("index", 3);
        item.put("wh_id", 3);
        item.put("pack_type", "in");
        items.add(item);

        item = new JSONObject();
        item.put("text", "次品仓");
        item.put("index", 4);
        item.put("wh_id", 4);
        item.put("pack_type", "defective");
        items.add(item);

        return items;
    }

    /**
     * Holds the same warehouses as getWareHousesArr plus a pick entry on wh_id 1 placed after the
     * main one, so every later index is one higher: the return warehouse has index 3 here and 2
     * there.
     */
    public static JSONArray getToPackTypesArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "主仓");
        item.put("index", 1);
        item.put("wh_id", 1);
        item.put("pack_type", "default");
        items.add(item);

        item = new JSONObject();
        item.put("text", "拣货");
        item.put("index", 2);
        item.put("wh_id", 1);
        item.put("pack_type", "pick");
        items.add(item);

        item = new JSONObject();
        item.put("text", "销退仓");
        item.put("index", 3);
        item.put("wh_id", 2);
        item.put("pack_type", "return");
        items.add(item);

        item = new JSONObject();
        item.put("text", "进货仓");
        item.put("index", 4);
        item.put("wh_id", 3);
        item.put("pack_type", "in");
        items.add(item);

        item = new JSONObject();
        item.put("text", "次品仓");
        item.put("index", 5);
        item.put("wh_id", 4);
        item.put("pack_type", "defective");
        items.add(item);

        return items;
    }

    /**
     * Same three ids as getCheckTypeArr in the same order, with index 0 to 2.
     */
    public static JSONArray getCheckLidTypeArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "复核并打印余单");
        item.put("id", "check_print");
        item.put("index", 0);
        items.add(item);

        item = new JSONObject();
        item.put("text", "仅复核提示");
        item.put("id", "only_check");
        item.put("index", 1);
        items.add(item);

        item = new JSONObject();
        item.put("text", "不复核");
        item.put("id", "disable_check");
        item.put("index", 2);
        items.add(item);

        return items;
    }

    /**
     * The first JSONObject is used only when skusnActived is true; otherwise it is replaced before
     * it is added. With the flag set the list has five entries with index 0 to 4. Without it only
     * the hang, load and give-up entries remain, still with index 2, 3 and 4, so index does not
     * start at 0 in that case.
     */
    public static JSONArray getCheckout2Operate(boolean skusnActived) {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();
        if (skusnActived) {
            item.put("text", "开启先扫描快递单号");
            item.put("id", "open_scan_lid");
            item.put("index", 0);
            items.add(item);
            item = new JSONObject();
            item.put("text", "关闭先扫描快递单号");
            item.put("id", "close_scan_lid");
            item.put("index", 1);
            items.add(item);
        }
        item = new JSONObject();
        item.put("text", "挂起");
        item.put("id", "HangCheckout");
        item.put("index", 2);
        items.add(item);

        item = new JSONObject();
        item.put("text", "加载挂起");
        item.put("id", "LoadHang");
        item.put("index", 3);
        items.add(item);

        item = new JSONObject();
        item.put("text", "放弃验货， 并重新开始");
        item.put("id", "GiveUpCheckout");
        item.put("index", 4);
        items.add(item);

        return items;
    }


    /**
     * Ten entries carry only text and flag, with no index; each flag is SCAN_EACH_ followed by the
     * operation name, in the same order as the texts.
     */
    public static JSONArray getEachScanTypeArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "入库逐件扫描");
        item.put("flag", "SCAN_EACH_in_count_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "出库逐件扫描");
        item.put("flag", "SCAN_EACH_out_count_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "上架逐件扫描");
        item.put("flag", "SCAN_EACH_on_shelves_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "下架逐件扫描");
        item.put("flag", "SCAN_EACH_off_shelves_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "装箱逐件扫描");
        item.put("flag", "SCAN_EACH_in_box_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "拣货归还逐件扫描");
        item.put("flag", "SCAN_EACH_pick_return_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "盘点逐件扫描");
        item.put("flag", "SCAN_EACH_inventory_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "移货逐件扫描");
        item.put("flag", "SCAN_EACH_move_goods_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "采购退货逐件扫描");
        item.put("flag", "SCAN_EACH_purchase_out_each");
        items.add(item);

        item = new JSONObject();
        item.put("text", "发货装箱逐件扫描");
        item.put("flag", "SCAN_EACH_shipping_pack_each");
        items.add(item);

        return items;
    }


    /**
     * Ids are strings and the list starts with id "4", followed by "0" to "3", so for those four
     * the list position is one more than the id.
     */
    public static JSONArray getCheckWeightTypeArr() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("text", "发货后称重");
        item.put("id", "4");
        items.add(item);

        item = new JSONObject();
        item.put("text", "验货后称重");
        item.put("id", "0");
        items.add(item);

        item = new JSONObject();
        item.put("text", "验货后称重并发货");
        item.put("id", "1");
        items.add(item);

        item = new JSONObject();
        item.put("text", "无须验货称重");
        item.put("id", "2");
        items.add(item);

        item = new JSONObject();
        item.put("text", "无须验货称重并发货");
        item.put("id", "3");
        items.add(item);

        return items;
    }

    /**
     * Two entries with value, text and href keys and no index, so callers can tell them apart only
     * by href, text or position.
     */
    public static JSONArray getAddOnShelvesType() {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();

        item.put("value", "");
        item.put("text", "普通上架");
        item.put("href", "putongshangjia");
        items.add(item);

        item = new JSONObject();
        item.put("value", "");
        item.put("text", "按箱上架");
        item.put("href", "anxiangshangjia");
        items.add(item);

        return items;
    }
}
