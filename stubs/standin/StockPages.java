/* Stand-in of the app's server: stock. Inout.aspx keeps the in/out, transfer and count documents
 * (table inouts: io_id, kind in|out|allocate|count|purchase_in, status, wh_id, link_wh_id, items
 * [{ioi_id, sku_id, qty, r_qty, cost_price, sale_price}]) over warehouses, shops and stock
 * (wms_co_id, sku_id, qty; a shop's stock sits under "-" + shop_id; the client's "1"/"0" is the
 * company's first warehouse; a SKU without stock rows starts with its goods qty there). Confirming a receipt adds
 * stock, a return removes it, a transfer takes it out on shipping and puts it in on receiving, a
 * count sets it; cancelling leaves it. sale_new.aspx LoadSkusStockByIid gives a style's SKUs with
 * their stock in one warehouse. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StockPages {
    static final String INOUT = "/app/storefront/wms/Inout.aspx";
    static final Map<String, String> LABELS = Map.of("WaitConfirm", "待审核", "Confirmed", "已生效", "Cancelled", "取消",
            "WaitDeliver", "待发货", "WaitReceive", "待收货", "Finished", "完成");
    static final Map<String, String> TYPES = Map.of("in", "其他入库", "out", "采购退货", "allocate", "调拨",
            "count", "盘点", "purchase_in", "采购入库");

    public static void register(StandInServer s) {
        s.page(INOUT)
                .on("LoadWarehousesOrPosShop", c -> {
                    String shop = c.user().getString("shop");
                    JSONObject row = shop == null || shop.isEmpty() ? null : c.store().find("shops", "shop_id", shop);
                    return row == null ? warehouses(c) : List.of(wh("-" + shop, row.getString("shop_name"), shop));
                })
                .on("LoadWarehouses", StockPages::warehouses)
                .on("LoadPosShops", StockPages::shops)
                .on("AllocateShops", c -> {
                    List<JSONObject> all = new ArrayList<>(List.of(wh("1", whName(c, "1"), "")));
                    for (JSONObject shop : shops(c)) all.add(wh(shop.getString("shop_id"), shop.getString("shop_name"), shop.getString("shop_id")));
                    JSONObject r = new JSONObject(true);
                    r.put("in_shops", all);
                    r.put("out_shops", all);
                    return r;
                })
                .on("SearchOtherIn", c -> search(c, "in"))
                .on("SearchOtherOut", c -> search(c, "out"))
                .on("SearchAllocate", c -> search(c, "allocate"))
                .on("SearchInventoryCount", c -> search(c, "count"))
                .on("LoadInOutDetail", c -> detail(c.store(), doc(c, c.getString(0))))
                .on("SaveOtherIn", c -> save(c, "in"))
                .on("SaveOtherOut", c -> save(c, "out"))
                .on("SaveAllocate", c -> save(c, "allocate"))
                .on("SaveInventoryCount", c -> save(c, "count"))
                .on("ConfirmInOut", c -> {
                    JSONObject d = doc(c, c.getString(0));
                    String kind = d.getString("kind"), status = d.getString("status");
                    int sign = kind.equals("out") ? -1 : 1;
                    if (kind.equals("allocate") && status.equals("WaitDeliver")) {
                        sign = -1;
                        d.put("status", "WaitReceive");
                    } else if (kind.equals("allocate") && status.equals("WaitReceive")) {
                        d.put("status", "Finished");
                    } else if (!kind.equals("allocate") && status.equals("WaitConfirm")) {
                        d.put("status", "Confirmed");
                    } else {
                        throw new Fail("单据当前状态不能确认");
                    }
                    String wh = d.getString(d.getString("status").equals("Finished") ? "link_wh_id" : "wh_id");
                    for (JSONObject item : items(d)) {
                        int q = kind.equals("count") ? item.getIntValue("r_qty") - stock(c.store(), wh, item.getString("sku_id")) : item.getIntValue("qty");
                        addStock(c.store(), wh, item.getString("sku_id"), sign * q);
                    }
                    return d.getString("io_id");
                })
                .on("CancelInOut", c -> {
                    JSONObject d = doc(c, c.getString(0));
                    if (!d.getString("status").startsWith("Wait") || d.getString("status").equals("WaitReceive")) throw new Fail("单据当前状态不能作废");
                    d.put("status", "Cancelled");
                    return d.getString("io_id");
                });

        s.page("/app/storefront/bill/sale_new.aspx").on("LoadSkusStockByIid", c -> {
            for (JSONObject sku : c.store().findAll("skus", "i_id", c.getString(0))) rows(c.store(), sku.getString("sku_id"));
            return GoodsPages.goods(c.store(), GoodsPages.item(c, c.getString(0)), c.getString(1));
        });
    }

    // ---- warehouses, shops and stock ----

    static List<JSONObject> warehouses(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : c.store().findAll("warehouses", "co_id", c.user().getString("co_id"))) {
            out.add(wh(w.getString("wms_co_id"), w.getString("name"), ""));
        }
        return out;
    }

    static List<JSONObject> shops(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject shop : c.store().findAll("shops", "co_id", c.user().getString("co_id"))) {
            JSONObject r = new JSONObject(true);
            r.put("shop_id", shop.getString("shop_id"));
            r.put("shop_name", shop.getString("shop_name"));
            out.add(r);
        }
        return out;
    }

    static JSONObject wh(String whId, String name, String shopId) {
        JSONObject r = new JSONObject(true);
        r.put("wh_id", whId);
        r.put("warehouse", name);
        r.put("shop_id", shopId);
        r.put("shop_name", shopId.isEmpty() ? "" : name);
        return r;
    }

    /** The stock place an id names: "0", "1" or empty stand for the company's main (first) warehouse. */
    static String whId(Call c, String id) {
        return id == null || id.isEmpty() || id.equals("0") || id.equals("1") ? warehouses(c).get(0).getString("wh_id") : id;
    }

    /** The name of a warehouse or of a shop ("-" + shop_id). */
    static String whName(Call c, String id) {
        String whId = whId(c, id);
        if (whId.startsWith("-")) {
            JSONObject shop = c.store().find("shops", "shop_id", whId.substring(1));
            if (shop != null) return shop.getString("shop_name");
        }
        for (JSONObject w : warehouses(c)) if (w.getString("wh_id").equals(whId)) return w.getString("warehouse");
        throw new Fail("仓库不存在:" + id);
    }

    /** A SKU's stock rows; a SKU with none gets its goods qty as stock of its company's first warehouse. */
    static List<JSONObject> rows(Store store, String skuId) {
        List<JSONObject> rows = store.findAll("stock", "sku_id", skuId);
        JSONObject sku = store.find("skus", "sku_id", skuId);
        JSONObject w = sku == null ? null : store.find("warehouses", "co_id", sku.getString("co_id"));
        if (rows.isEmpty() && w != null) {
            JSONObject row = new JSONObject(true);
            row.put("wms_co_id", w.getString("wms_co_id"));
            row.put("sku_id", skuId);
            row.put("qty", sku.getIntValue("qty"));
            store.table("stock").add(row);
            rows.add(row);
        }
        return rows;
    }

    static int stock(Store store, String wh, String skuId) {
        int qty = 0;
        for (JSONObject row : rows(store, skuId)) if (row.getString("wms_co_id").equals(wh)) qty += row.getIntValue("qty");
        return qty;
    }

    static void addStock(Store store, String wh, String skuId, int delta) {
        for (JSONObject row : rows(store, skuId)) {
            if (row.getString("wms_co_id").equals(wh)) {
                row.put("qty", row.getIntValue("qty") + delta);
                return;
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("wms_co_id", wh);
        row.put("sku_id", skuId);
        row.put("qty", delta);
        store.table("stock").add(row);
    }

    // ---- goods ----

    /** A SKU with its style's name and picture, as the SKU rows of the client read it. */
    static JSONObject sku(Store store, String skuId) {
        JSONObject sku = store.find("skus", "sku_id", skuId);
        if (sku == null) throw new Fail("商品不存在:" + skuId);
        JSONObject item = store.find("items", "i_id", sku.getString("i_id"));
        JSONObject r = new JSONObject(true);
        r.putAll(sku);
        r.put("name", item == null ? "" : item.getString("name"));
        r.put("pic", item == null ? "" : item.getString("pic"));
        r.put("properties_value", or(sku.getString("properties_value"), sku.getString("color") + ";" + sku.getString("size")));
        r.put("sale_price", sku.getString("price"));
        r.put("cost_price", or(sku.getString("c_price"), sku.getString("price")));
        return r;
    }

    // ---- documents ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String or(String v, String dflt) {
        return v == null || v.isEmpty() ? dflt : v;
    }

    static BigDecimal dec(String v) {
        return new BigDecimal(or(v, "0"));
    }

    static List<JSONObject> items(JSONObject d) {
        return d.getJSONArray("items").toJavaList(JSONObject.class);
    }

    static JSONObject doc(Call c, String ioId) {
        JSONObject d = c.store().find("inouts", "io_id", ioId);
        if (d == null || !d.getString("co_id").equals(c.user().getString("co_id"))) throw new Fail("单据不存在:" + ioId);
        return d;
    }

    /** Documents of one kind, newest first, filtered by status code, created date and page. */
    static List<JSONObject> docs(Call c, String kind, JSONObject q) {
        String status = q.getString("status") == null ? "" : q.getString("status");
        String begin = q.getString("begin_date") == null ? "" : q.getString("begin_date");
        String end = q.getString("end_date") == null ? "" : q.getString("end_date");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject d : c.store().findAll("inouts", "co_id", c.user().getString("co_id"))) {
            String day = d.getString("created").substring(0, 10);
            if (d.getString("kind").equals(kind) && (status.isEmpty() || List.of(status.split(",")).contains(d.getString("status")))
                    && day.compareTo(begin) >= 0 && (end.isEmpty() || day.compareTo(end) <= 0)) all.add(0, d);
        }
        int size = Math.max(1, q.getIntValue("page_size")), from = (Math.max(1, q.getIntValue("page_index")) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static List<JSONObject> search(Call c, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : docs(c, kind, c.getJson(0))) {
            JSONObject r = new JSONObject(true);
            for (String k : new String[]{"io_id", "o_id", "created", "creator_name", "wh_id", "warehouse", "link_wh_id", "link_warehouse", "receiver_name_en"}) r.put(k, d.get(k));
            r.put("type", TYPES.get(kind));
            r.put("status", LABELS.get(d.getString("status")));
            r.put("link_co_id", d.getString("seller_id"));
            out.add(r);
        }
        return out;
    }

    static JSONObject detail(Store store, JSONObject d) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"io_id", "wh_id", "warehouse", "link_wh_id", "link_warehouse", "receiver_name_en", "seller_id"}) r.put(k, d.get(k));
        r.put("wms_co_id", d.get("wh_id"));
        r.put("status", LABELS.get(d.getString("status")));
        JSONArray items = new JSONArray();
        for (JSONObject line : items(d)) {
            JSONObject sku = sku(store, line.getString("sku_id"));
            sku.putAll(line);
            sku.put("stock", stock(store, d.getString("wh_id"), line.getString("sku_id")));
            sku.put("cost_amount", dec(line.getString("cost_price")).multiply(dec(line.getString("qty"))));
            sku.put("sale_amount", dec(line.getString("sale_price")).multiply(dec(line.getString("qty"))));
            items.add(sku);
        }
        r.put("items", items);
        return r;
    }

    /** New document from param1 + lines, or (param1.io_id) the lines added, changed or deleted. */
    static String save(Call c, String kind) {
        JSONObject head = c.getJson(0);
        JSONArray lines = c.getJsonArray(1);
        String ioId = head.getString("io_id");
        JSONObject d;
        if (ioId == null || ioId.isEmpty()) {
            d = new JSONObject(true);
            d.put("io_id", c.store().nextId());
            d.put("co_id", c.user().getString("co_id"));
            d.put("kind", kind);
            d.put("status", kind.equals("allocate") ? "WaitDeliver" : "WaitConfirm");
            d.put("created", now());
            d.put("creator_name", c.user().getString("name"));
            d.put("wh_id", whId(c, head.getString("wh_id")));
            d.put("warehouse", whName(c, head.getString("wh_id")));
            d.put("link_wh_id", head.getString("link_wh_id") == null ? null : whId(c, head.getString("link_wh_id")));
            d.put("link_warehouse", head.getString("link_wh_id") == null ? null : whName(c, head.getString("link_wh_id")));
            d.put("seller_id", head.getString("seller_id"));
            d.put("receiver_name_en", head.getString("seller"));
            d.put("items", new JSONArray());
            c.store().table("inouts").add(d);
        } else {
            d = doc(c, ioId);
            if (!d.getString("status").equals("WaitConfirm") && !d.getString("status").equals("WaitDeliver")) throw new Fail("单据已生效，不能修改");
        }
        JSONArray items = d.getJSONArray("items");
        for (int i = 0; lines != null && i < lines.size(); i++) {
            JSONObject p = lines.getJSONObject(i);
            JSONObject line = null;
            for (JSONObject old : items(d)) {
                if (old.getString("ioi_id").equals(p.getString("ioi_id")) || old.getString("sku_id").equals(p.getString("sku_id"))) line = old;
            }
            if (p.getBooleanValue("isdelete")) {
                if (line != null) items.remove(line);
                continue;
            }
            JSONObject sku = sku(c.store(), p.getString("sku_id"));
            if (line == null) {
                line = new JSONObject(true);
                line.put("ioi_id", c.store().nextId());
                line.put("sku_id", p.getString("sku_id"));
                line.put("r_qty", 0);
                items.add(line);
            }
            int qty = p.getIntValue("qty");
            // 调拨明细加商品时只改 r_qty，编辑时只改 qty：取客户端改动的那个（按单据的类型，调拨明细也走 SaveInventoryCount）
            if (d.getString("kind").equals("allocate") && p.get("r_qty") != null && p.getIntValue("r_qty") != line.getIntValue("r_qty")) qty = p.getIntValue("r_qty");
            line.put("qty", qty);
            line.put("r_qty", d.getString("kind").equals("count") ? p.getIntValue("r_qty") : qty);
            line.put("cost_price", or(p.getString("cost_price"), sku.getString("cost_price")));
            line.put("sale_price", or(p.getString("sale_price"), sku.getString("sale_price")));
        }
        return d.getString("io_id");
    }
}
