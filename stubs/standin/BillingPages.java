/* Stand-in of the app's server: wholesale billing: goods grid, scan form, pick-up billing, parked bills, pickers.
 * Reads the shared tables items, skus, warehouses (check_qty, packactivated), stock (qty per bin),
 * drps (the row with guest:true is the walk-in 散客), orders; keeps the shop window in "showcase"
 * and parked bills in "hangs". The warehouse comes from the query (wms_co_id / owner_co_id). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BillingPages {
    static final String SALE = "/app/storefront/bill/sale_new.aspx";

    public static void register(StandInServer s) {
        s.page(SALE)
                .on("GetWmsList", c -> {
                    JSONArray data = new JSONArray();
                    for (JSONObject w : c.store().table("warehouses")) {
                        JSONObject m = new JSONObject(true);
                        m.put("value", w.getString("wms_co_id"));
                        m.put("text", w.getString("name"));
                        m.put("check_qty", String.valueOf(w.getBooleanValue("check_qty")));
                        m.put("packactivated", w.getBooleanValue("packactivated"));
                        data.add(m);
                    }
                    return obj("data", data);
                })
                .on("GetDrpListWithFlag", c -> {
                    JSONObject r = new JSONObject(true);
                    JSONArray groups = new JSONArray();
                    for (JSONObject d : drps(c)) {
                        if (d.getBooleanValue("guest")) {
                            r.put("guest", d.getString("drp_id"));
                            continue;
                        }
                        String k = d.getString("mnemonic") == null || d.getString("mnemonic").isEmpty() ? "#" : d.getString("mnemonic").substring(0, 1).toUpperCase();
                        JSONObject group = null;
                        for (Object g : groups) if (k.equals(((JSONObject) g).getString("k"))) group = (JSONObject) g;
                        if (group == null) {
                            group = obj("k", k);
                            group.put("v", new JSONArray());
                            groups.add(group);
                        }
                        JSONObject m = new JSONObject(true);
                        m.put("id", d.getString("drp_id"));
                        m.put("name", d.getString("name"));
                        m.put("remark", d.getString("remark") == null ? "" : d.getString("remark"));
                        m.put("level", d.getString("level") == null ? "1" : d.getString("level"));
                        m.put("mnemonic", d.getString("mnemonic"));
                        m.put("status", "1");
                        group.getJSONArray("v").add(m);
                    }
                    r.put("data", groups);
                    return r;
                })
                .on("GetDrpList", c -> {
                    JSONArray data = new JSONArray();
                    for (JSONObject d : drps(c)) {
                        JSONObject m = new JSONObject(true);
                        m.put("key", d.getString("drp_id"));
                        m.put("value", d.getString("drp_id"));
                        m.put("text", d.getString("name"));
                        data.add(m);
                    }
                    return obj("data", data);
                })
                .on("SearchItemPageApp", c -> {
                    int page = Math.max(1, c.getInt(0)), size = c.getInt(1) <= 0 ? 42 : c.getInt(1);
                    JSONObject f = c.getJson(2) == null ? new JSONObject() : c.getJson(2);
                    String text = first(f.getString("jx"), f.getString("sku_id"), f.getString("name"), f.getString("i_id")).toLowerCase();
                    String cId = f.getString("c_id");
                    JSONArray datas = new JSONArray();
                    for (JSONObject item : c.store().table("items")) {
                        if (cId != null && !cId.isEmpty() && !cId.equals(item.getString("c_id"))) continue;
                        if (!text.isEmpty() && !matches(c.store(), item, text)) continue;
                        datas.add(product(c, item));
                    }
                    JSONObject r = obj("isnext", String.valueOf(datas.size() > page * size));
                    r.put("datas", new JSONArray(datas.subList(Math.min(datas.size(), (page - 1) * size), Math.min(datas.size(), page * size))));
                    return r;
                })
                .on("LoadSkuFavorite", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject sku : c.store().findAll("skus", "i_id", c.getString(0))) out.add(skuInfo(c, sku));
                    return out;
                })
                .on("LoadShowData", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject shown : c.store().table("showcase")) {
                        JSONObject item = c.store().find("items", "i_id", shown.getString("i_id"));
                        if (item != null) out.add(product(c, item));
                    }
                    return out;
                })
                .on("LoadSkuInfo", c -> {
                    JSONObject r = obj("success", "1");
                    r.put("error", "");
                    r.put("sku", skuInfo(c, sku(c.store(), c.getString(0))));
                    return r;
                })
                .on("FindSkuBin", c -> {
                    JSONObject sku = sku(c.store(), c.getString(0));
                    JSONArray data = new JSONArray();
                    for (JSONObject st : c.store().findAll("stock", "sku_id", sku.getString("sku_id"))) {
                        if (!st.getString("wms_co_id").equals(c.getString(1)) || st.getString("bin") == null || st.getIntValue("qty") <= 0) continue;
                        JSONObject b = obj("value", st.getString("bin"));
                        b.put("text", st.getString("bin"));
                        b.put("qty", st.getIntValue("qty"));
                        data.add(b);
                    }
                    JSONObject r = obj("Success", !data.isEmpty());
                    r.put("error", data.isEmpty() ? "没有可用仓位" : "");
                    r.put("data", data);
                    return r;
                })
                .on("CheckOutBin", c -> {
                    // "|bin|sku*qty"
                    String[] p = c.getString(0).split("\\|");
                    if (p.length < 3 || !p[2].contains("*")) throw new Fail("拣货条码格式不正确：" + c.getString(0));
                    String skuId = p[2].substring(0, p[2].lastIndexOf('*'));
                    int qty = Integer.parseInt(p[2].substring(p[2].lastIndexOf('*') + 1));
                    JSONObject st = binStock(c.store(), c.query("wms_co_id"), sku(c.store(), skuId).getString("sku_id"), p[1]);
                    if (st == null || st.getIntValue("qty") < qty) throw new Fail("仓位[" + p[1] + "]库存不足");
                    st.put("qty", st.getIntValue("qty") - qty);
                    JSONObject r = obj("success", "1");
                    r.put("error", "");
                    return r;
                })
                .on("HangCheckout", c -> {
                    JSONObject other = c.getJson(1);
                    JSONObject w = warehouse(c);
                    JSONObject hang = other.getString("key") == null ? null : c.store().find("hangs", "key", other.getString("key"));
                    if (hang == null) hang = c.store().insert("hangs", "key", new JSONObject(true));
                    hang.put("co_id", c.user().getString("co_id"));
                    hang.put("order_id", other.getString("order_id"));
                    hang.put("drp_id", other.getString("drp_id"));
                    hang.put("drp_name", other.getString("drp_name"));
                    hang.put("wms_id", w == null ? c.query("owner_co_id") : w.getString("wms_co_id"));
                    hang.put("wms_name", w == null ? "" : w.getString("name"));
                    hang.put("remark", other.getString("remark") == null ? "" : other.getString("remark"));
                    hang.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    hang.put("skus", c.getJsonArray(0));
                    return hang.getString("key");
                })
                .on("LoadHang", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject h : c.store().findAll("hangs", "co_id", c.user().getString("co_id"))) {
                        JSONObject m = new JSONObject(true);
                        for (String k : new String[]{"key", "drp_id", "drp_name", "order_id", "date", "remark"}) m.put(k, h.get(k));
                        int qty = 0;
                        for (Object o : h.getJSONArray("skus")) qty += Math.abs(((JSONObject) o).getIntValue("checked_qty"));
                        m.put("skumsg", "共" + h.getJSONArray("skus").size() + "个商品，" + qty + "件");
                        out.add(m);
                    }
                    return out;
                })
                .on("SelHang", c -> {
                    JSONObject h = c.store().find("hangs", "key", c.getString(0));
                    if (h == null) throw new Fail("挂单不存在或已被删除");
                    boolean ret = false;
                    for (Object o : h.getJSONArray("skus")) ret |= ((JSONObject) o).getIntValue("checked_qty") < 0;
                    JSONObject r = (JSONObject) h.clone();
                    r.put("isreturn", ret ? "1" : "0");
                    return r;
                })
                .on("DeleteHang", c -> c.store().table("hangs").remove(c.store().find("hangs", "key", c.getString(0))))
                .on("CheckPreOrder", c -> {
                    JSONObject o = order(c);
                    JSONObject r = obj("order_id", o.getString("o_id"));
                    r.put("drp_id", o.getString("drp_id"));
                    JSONObject d = c.store().find("drps", "drp_id", o.getString("drp_id"));
                    r.put("drp_name", d == null ? "" : d.getString("name"));
                    return r;
                })
                .on("LoadOrderItems", c -> {
                    JSONArray out = new JSONArray();
                    for (Object o : order(c).getJSONArray("items")) {
                        JSONObject line = (JSONObject) o;
                        JSONObject sku = c.store().find("skus", "sku_id", line.getString("sku_id"));
                        JSONObject m = sku == null ? new JSONObject(true) : skuInfo(c, sku);
                        m.putAll(line);
                        m.put("checked_qty", line.getIntValue("qty"));
                        m.put("drp_price", line.getString("price"));
                        out.add(m);
                    }
                    return out;
                });

        s.page("/app/storefront/bill/itemshow.aspx").on("SaveForOne", c -> {
            String iId = c.getJson(0).getString("i_id");
            List<JSONObject> shown = c.store().table("showcase");
            shown.remove(c.store().find("showcase", "i_id", iId));
            if ("in".equals(c.getString(1))) shown.add(obj("i_id", iId));
            return true;
        });

        s.page("/app/wms/wave/pickReturn.aspx").on("PickReturn", c -> {
            // [sku_id, bin, qty] back into the bin of the default (first) warehouse
            List<JSONObject> ws = c.store().table("warehouses");
            String wms = ws.get(0).getString("wms_co_id");
            String skuId = sku(c.store(), c.getString(0)).getString("sku_id");
            JSONObject st = binStock(c.store(), wms, skuId, c.getString(1));
            if (st == null) {
                st = obj("wms_co_id", wms);
                st.put("sku_id", skuId);
                st.put("bin", c.getString(1));
                c.store().table("stock").add(st);
            }
            st.put("qty", st.getIntValue("qty") + c.getInt(2));
            return true;
        });

        Handler skuCode = c -> {
            JSONObject sku = sku(c.store(), first(c.getString(1), c.getString(0)));
            JSONObject r = new JSONObject(true);
            r.put("ScanSkuId", c.getString(0));
            r.put("SkuId", sku.getString("sku_id"));
            r.put("SkuCode", sku.getString("barcode"));
            r.put("PropertiesValue", props(sku));
            r.put("IId", sku.getString("i_id"));
            r.put("pic", pic(c.store(), sku));
            r.put("Qty", 1);
            return r;
        };
        s.page("/app/wms/Combine.aspx").on("AutoLoadSkuInfo", skuCode);
        s.page("/app/wms/OutCount/OutCount.aspx").on("LoadSkuInfo", skuCode);
    }

    static JSONObject obj(String k, Object v) {
        JSONObject o = new JSONObject(true);
        o.put(k, v);
        return o;
    }

    static String first(String... values) {
        for (String v : values) if (v != null && !v.trim().isEmpty()) return v.trim();
        return "";
    }

    static List<JSONObject> drps(Call c) {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject d : c.store().table("drps")) if (!Boolean.FALSE.equals(d.getBoolean("enabled"))) out.add(d);
        return out;
    }

    /** The warehouse named in the query (wms_co_id, else owner_co_id), or null. */
    static JSONObject warehouse(Call c) {
        return c.store().find("warehouses", "wms_co_id", first(c.query("wms_co_id"), c.query("owner_co_id")));
    }

    /** A SKU by sku_id or barcode (case ignored); a "|bin|sku" scan counts by its sku part. */
    static JSONObject sku(Store store, String code) {
        String t = code == null ? "" : code.trim();
        if (t.startsWith("|") && t.indexOf('|', 1) > 0) t = t.substring(t.indexOf('|', 1) + 1);
        for (JSONObject sku : store.table("skus")) {
            if (t.equalsIgnoreCase(sku.getString("sku_id")) || t.equalsIgnoreCase(sku.getString("barcode"))) return sku;
        }
        throw new Fail("没有找到商品：" + code);
    }

    static JSONObject binStock(Store store, String wms, String skuId, String bin) {
        for (JSONObject st : store.findAll("stock", "sku_id", skuId)) {
            if (st.getString("wms_co_id").equals(wms) && bin.equals(st.getString("bin"))) return st;
        }
        return null;
    }

    /** Stock of a SKU in the warehouse of the call (all warehouses when none is named). */
    static int stock(Call c, String skuId) {
        JSONObject w = warehouse(c);
        int qty = 0;
        for (JSONObject st : c.store().findAll("stock", "sku_id", skuId)) {
            if (w == null || w.getString("wms_co_id").equals(st.getString("wms_co_id"))) qty += st.getIntValue("qty");
        }
        return qty;
    }

    static boolean matches(Store store, JSONObject item, String text) {
        if (item.getString("i_id").toLowerCase().contains(text) || String.valueOf(item.getString("name")).toLowerCase().contains(text)) return true;
        for (JSONObject sku : store.findAll("skus", "i_id", item.getString("i_id"))) {
            if (sku.getString("sku_id").toLowerCase().contains(text) || text.equalsIgnoreCase(sku.getString("barcode"))) return true;
        }
        return false;
    }

    static String props(JSONObject sku) {
        return first(sku.getString("color"), "均色") + ";" + first(sku.getString("size"), "均码");
    }

    static String pic(Store store, JSONObject sku) {
        JSONObject item = store.find("items", "i_id", sku.getString("i_id"));
        return first(sku.getString("pic"), item == null ? null : item.getString("pic"));
    }

    /** A ProductModel row: the item with its stock in the warehouse of the call. */
    static JSONObject product(Call c, JSONObject item) {
        JSONObject p = new JSONObject(true);
        p.put("i_id", item.getString("i_id"));
        p.put("name", item.getString("name"));
        p.put("pic", item.getString("pic"));
        p.put("price", item.getString("price"));
        p.put("sale_price", item.getString("price"));
        p.put("c_id", item.getString("c_id"));
        int qty = 0;
        for (JSONObject sku : c.store().findAll("skus", "i_id", item.getString("i_id"))) qty += stock(c, sku.getString("sku_id"));
        p.put("qty", String.valueOf(qty));
        return p;
    }

    /** A SKU as the billing screens read it (PfkdSkuModel / SkuModel / SkuInfoModel). */
    static JSONObject skuInfo(Call c, JSONObject sku) {
        JSONObject item = c.store().find("items", "i_id", sku.getString("i_id"));
        String price = first(sku.getString("price"), item == null ? null : item.getString("price"), "0");
        int stock = stock(c, sku.getString("sku_id"));
        JSONObject m = new JSONObject(true);
        m.put("id", sku.getString("sku_id"));
        m.put("i_id", sku.getString("i_id"));
        m.put("sku_id", sku.getString("sku_id"));
        m.put("name", item == null ? "" : item.getString("name"));
        m.put("short_name", item == null ? "" : item.getString("name"));
        m.put("color", first(sku.getString("color"), "均色"));
        m.put("size", first(sku.getString("size"), "均码"));
        m.put("properties_value", props(sku));
        m.put("pic", pic(c.store(), sku));
        m.put("price", price);
        m.put("sale_price", price);
        m.put("base_price", price);
        m.put("drp_price", price);
        m.put("cost_price", sku.getString("cost_price"));
        m.put("sku_code", sku.getString("barcode"));
        m.put("sku_type", "Normal");
        m.put("checked_qty", 0);
        m.put("stock_qty", stock);
        m.put("stock_actualqty", stock);
        return m;
    }

    static JSONObject order(Call c) {
        JSONObject o = c.store().find("orders", "o_id", c.getString(0));
        if (o == null) throw new Fail("订单[" + c.getString(0) + "]不存在");
        return o;
    }
}
