/* Stand-in of the app's server: purchase orders (scm/purchase.aspx, table purchases: po_id, status
 * WaitConfirm|Confirmed|Finished|Cancelled, seller_id, wms_co_id ("0" = the first warehouse), items
 * [{poi_id, sku_id, qty, price, ioQty}]), receiving (Inout.aspx SearchPurchaseIn,
 * LoadPurchaseInDetail, SavePurchaseIn: a purchase_in document whose quantities go straight into
 * stock and into the order's received ioQty), suppliers (scm/supplier.aspx, o2o/supplier.aspx),
 * sku.aspx GetSku and common.aspx GetCompanyDefaultAddress. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers on several pages for purchase orders, suppliers and purchase receiving, all
 * kept as rows in the shared store and limited to the caller's co_id. The status-change handlers
 * are built in a loop from MOVES: each checks the order's current status against the comma-joined
 * list of allowed starting statuses, sets the new status, and Confirm also stamps confirm_date.
 * SavePurchaseIn accepts only a Confirmed order; for each posted line it adds qty to that order
 * line's ioQty, adds the same qty to warehouse stock, and records the lines in a new purchase_in
 * row of inouts. The helpers order, supplier and poItem throw Fail when nothing matches, so the
 * handlers use them as existence checks. list puts each match at index 0, so results come in
 * reverse store order, then it pages with a 1-based pageIndex.
 */
public class PurchasePages {
    /** Status change method -> the statuses it may start from, the status it sets, its name. */
    static final Map<String, String[]> MOVES = Map.of("Confirm", new String[]{"WaitConfirm,Creating", "Confirmed", "审核"},
            "UnConfirm", new String[]{"Confirmed", "WaitConfirm", "取消审核"}, "Finish", new String[]{"Confirmed", "Finished", "完成"},
            "UnFinish", new String[]{"Finished", "Confirmed", "取消完成"}, "DelPru", new String[]{"WaitConfirm,Creating,Confirmed,Finished", "Cancelled", "作废"});

    static final Map<String, String> STATUS = Map.of("WaitConfirm", "待审核", "Confirmed", "已确认", "Finished", "已完成", "Cancelled", "已作废");

    public static void register(StandInServer s) {
        StandInServer.Page page = s.page("/mobile/service/scm/purchase.aspx")
                .on("GetPurchaseList", c -> list(c, c.getJsonArray(0), c.getInt(1), c.getInt(2), null))
                .on("GetPurchaseDetail", c -> detail(c, order(c, c.getString(0))))
                .on("LoadPartners", c -> c.store().findAll("partners", "co_id", c.user().getString("co_id")))
                .on("SaveNewPurchase", PurchasePages::save);   // GetPrintString（标签打印）在 PrintPages
        for (String m : MOVES.keySet()) {
            page.on(m, c -> {
                JSONObject o = order(c, c.getString(0));
                if (!List.of(MOVES.get(m)[0].split(",")).contains(o.getString("status"))) throw new Fail("采购单" + STATUS.getOrDefault(o.getString("status"), o.getString("status")) + "，不能" + MOVES.get(m)[2]);
                o.put("status", MOVES.get(m)[1]);
                if (m.equals("Confirm")) o.put("confirm_date", StockPages.now());
                return null;
            });
        }

        s.page("/mobile/service/o2o/supplier.aspx").on("SearchSupplierOrders", c -> {
            JSONObject q = c.getJson(0);
            JSONObject r = new JSONObject();
            r.put("data", list(c, q.getJSONArray("filter"), q.getIntValue("pageIndex"), q.getIntValue("pageSize"), q.getString("co_id")));
            return r;
        });

        s.page("/mobile/service/scm/supplier.aspx")
                .on("GetSuppliers", c -> {
                    String key = c.getString(0) == null ? "" : c.getString(0).trim().toUpperCase();
                    List<JSONObject> out = new ArrayList<>();
                    for (JSONObject sp : suppliers(c)) {
                        String text = (sp.getString("name") + "|" + sp.getString("supplier_code") + "|" + sp.getString("mnemonic")).toUpperCase();
                        if (!text.contains(key)) continue;
                        JSONObject r = new JSONObject(true);
                        r.putAll(sp);
                        r.put("value", sp.getString("supplier_id"));
                        r.put("text", sp.getString("name"));
                        r.put("check_qty", false);
                        r.put("enabled", !Boolean.FALSE.equals(sp.getBoolean("enabled")));
                        out.add(r);
                    }
                    int size = Math.max(1, c.getInt(2)), from = (Math.max(1, c.getInt(1)) - 1) * size;
                    return out.subList(Math.min(from, out.size()), Math.min(from + size, out.size()));
                })
                .on("GetAllEnableSuppliers", c -> {
                    List<JSONObject> out = new ArrayList<>();
                    for (JSONObject sp : suppliers(c)) {
                        if (Boolean.FALSE.equals(sp.getBoolean("enabled"))) continue;
                        JSONObject r = new JSONObject(true);
                        r.put("name", sp.getString("name"));
                        r.put("supplier_id", sp.getIntValue("supplier_id"));
                        out.add(r);
                    }
                    return out;
                })
                .on("GetSupplierDetail", c -> supplier(c, c.getString(0)))
                .on("SaveSupplier", c -> {
                    JSONObject in = c.getJson(0);
                    if (in.getString("name") == null || in.getString("name").trim().isEmpty()) throw new Fail("供应商名称不能为空");
                    JSONObject sp = in.getString("supplier_id") == null ? null : supplier(c, in.getString("supplier_id"));
                    if (sp == null) {
                        sp = new JSONObject(true);
                        sp.put("supplier_id", c.store().nextId());
                        sp.put("co_id", c.user().getString("co_id"));
                        sp.put("isBind", false);
                        sp.put("supplier_co_id", "");
                        c.store().table("suppliers").add(sp);
                    }
                    in.remove("supplier_id");
                    sp.putAll(in);
                    sp.put("name", in.getString("name").trim());
                    sp.put("enabled", "true".equals(in.getString("enabled")));
                    return sp;
                })
                .on("DelSupplier", c -> {
                    c.store().table("suppliers").remove(supplier(c, c.getString(0)));
                    return null;
                })
                .on("RemoveSupplierBind", c -> {
                    JSONObject sp = supplier(c, c.getString(0));
                    sp.put("isBind", false);
                    sp.put("supplier_co_id", "");
                    return sp;
                })
                .on("GetUd", c -> {
                    JSONObject in = c.getJson(0);
                    JSONObject sp = supplier(c, in.getString("supplier_id"));
                    sp.put("bind_request", in);
                    return sp;
                });

        s.page("/mobile/service/sku/sku.aspx").on("GetSku", c -> StockPages.sku(c.store(), c.getString(0)));

        s.page("/mobile/service/base/common.aspx").on("GetCompanyDefaultAddress", c -> {
            JSONObject a = c.store().find("company_addresses", "co_id", c.user().getString("co_id"));
            return a == null ? new JSONObject() : a;
        });

        s.page(StockPages.INOUT)
                .on("SearchPurchaseIn", c -> {
                    List<JSONObject> out = new ArrayList<>();
                    for (JSONObject d : StockPages.docs(c, "purchase_in", c.getJson(0))) {
                        JSONObject r = new JSONObject(true);
                        for (String k : new String[]{"io_id", "o_id", "created", "creator_name", "receiver_name_en", "status"}) r.put(k, d.get(k));
                        r.put("type", StockPages.TYPES.get("purchase_in"));
                        r.put("statusStr", StockPages.LABELS.get(d.getString("status")));
                        int n = 0;
                        for (JSONObject i : StockPages.items(d)) n += i.getIntValue("qty");
                        r.put("n", n);
                        out.add(r);
                    }
                    return out;
                })
                .on("LoadPurchaseInDetail", c -> {
                    JSONObject d = StockPages.doc(c, c.getString(0));
                    JSONObject po = order(c, d.getString("o_id"));
                    JSONArray out = new JSONArray();
                    for (JSONObject line : StockPages.items(d)) {
                        JSONObject r = StockPages.sku(c.store(), line.getString("sku_id"));
                        r.put("qty", line.get("qty"));
                        r.put("cost_price", line.get("cost_price"));
                        r.put("in_qty", poItem(po, line.getString("sku_id")).get("ioQty"));
                        out.add(r);
                    }
                    return out;
                })
                .on("SavePurchaseIn", c -> {
                    JSONObject po = order(c, c.getString(0));
                    if (!po.getString("status").equals("Confirmed")) throw new Fail("采购单未审核或已完成，不能入库");
                    String wh = StockPages.whId(c, po.getString("wms_co_id"));
                    JSONObject d = new JSONObject(true);
                    d.put("io_id", c.store().nextId());
                    d.put("co_id", c.user().getString("co_id"));
                    d.put("kind", "purchase_in");
                    d.put("status", "Confirmed");
                    d.put("created", StockPages.now());
                    d.put("creator_name", c.user().getString("name"));
                    d.put("o_id", po.getString("po_id"));
                    d.put("wh_id", wh);
                    d.put("warehouse", StockPages.whName(c, wh));
                    d.put("seller_id", po.getString("seller_id"));
                    d.put("receiver_name_en", po.getString("seller"));
                    JSONArray items = new JSONArray();
                    for (Object o : c.getJsonArray(1)) {
                        JSONObject p = (JSONObject) o;
                        int qty = p.getIntValue("qty");
                        if (qty <= 0) throw new Fail("入库数量必须大于0");
                        JSONObject poi = poItem(po, p.getString("sku_id"));
                        poi.put("ioQty", poi.getIntValue("ioQty") + qty);
                        StockPages.addStock(c.store(), wh, p.getString("sku_id"), qty);
                        JSONObject line = new JSONObject(true);
                        line.put("ioi_id", c.store().nextId());
                        line.put("sku_id", p.getString("sku_id"));
                        line.put("qty", qty);
                        line.put("cost_price", StockPages.or(p.getString("cost_price"), poi.getString("price")));
                        items.add(line);
                    }
                    d.put("items", items);
                    c.store().table("inouts").add(d);
                    return d.getString("io_id");
                });
    }

    static List<JSONObject> suppliers(Call c) {
        return c.store().findAll("suppliers", "co_id", c.user().getString("co_id"));
    }

    static JSONObject supplier(Call c, String id) {
        for (JSONObject sp : suppliers(c)) if (sp.getString("supplier_id").equals(id)) return sp;
        throw new Fail("供应商不存在");
    }

    static JSONObject order(Call c, String poId) {
        JSONObject o = c.store().find("purchases", "po_id", poId);
        if (o == null || !o.getString("co_id").equals(c.user().getString("co_id"))) throw new Fail("采购单不存在:" + poId);
        return o;
    }

    static JSONObject poItem(JSONObject po, String skuId) {
        for (JSONObject i : StockPages.items(po)) if (i.getString("sku_id").equals(skuId)) return i;
        throw new Fail("采购单中没有商品:" + skuId);
    }

    /** Orders newest first, by the filter [{name, value}] (value lists are comma-joined), paged. */
    static List<JSONObject> list(Call c, JSONArray filter, int pageIndex, int pageSize, String supplierCoId) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : c.store().findAll("purchases", "co_id", c.user().getString("co_id"))) {
            boolean ok = supplierCoId == null || supplierCoId.equals(supplier(c, o.getString("seller_id")).getString("supplier_co_id"));
            for (int i = 0; filter != null && i < filter.size(); i++) {
                String name = filter.getJSONObject(i).getString("name"), v = filter.getJSONObject(i).getString("value");
                String day = StockPages.or(o.getString("po_date"), o.getString("created")) + "";
                day = day.substring(0, Math.min(10, day.length()));
                if (name.equals("status") || name.equals("seller")) ok &= List.of(v.split(",")).contains(o.getString(name));
                if (name.equals("po_id")) ok &= o.getString("po_id").contains(v);
                if (name.equals("po_date_start")) ok &= day.compareTo(v) >= 0;
                if (name.equals("po_date_end")) ok &= day.compareTo(v) <= 0;
            }
            if (!ok) continue;
            JSONObject r = new JSONObject(true);
            for (String k : new String[]{"po_id", "po_date", "status", "seller", "supplier_status", "sub_type"}) r.put(k, o.get(k));
            if (r.get("seller") == null) r.put("seller", o.get("supplier_name"));
            r.put("statusname", "");
            all.add(0, r);
        }
        int size = Math.max(1, pageSize), from = (Math.max(1, pageIndex) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static JSONObject detail(Call c, JSONObject o) {
        JSONObject r = new JSONObject(true);
        r.putAll(o);
        r.remove("co_id");
        JSONArray items = new JSONArray();
        for (JSONObject line : StockPages.items(o)) {
            JSONObject i = StockPages.sku(c.store(), line.getString("sku_id"));
            i.putAll(line);
            i.put("amount", StockPages.dec(line.getString("price")).multiply(StockPages.dec(line.getString("qty"))));
            i.put("in_qty", line.get("ioQty"));
            i.put("supplier_i_id", i.getString("i_id"));   // 货号：商品的款号
            items.add(i);
        }
        r.put("items", items);
        return r;
    }

    /** po_id "-1" makes a new order; otherwise items go by action add|update|del. */
    static JSONObject save(Call c) {
        JSONObject in = c.getJson(0);
        JSONObject o;
        if ("-1".equals(in.getString("po_id"))) {
            o = new JSONObject(true);
            o.put("po_id", String.valueOf(c.store().nextId()));
            o.put("co_id", c.user().getString("co_id"));
            o.put("status", "WaitConfirm");
            o.put("confirm_date", "");
            o.put("sub_type", "");
            o.put("supplier_status", "0");
            o.put("items", new JSONArray());
            c.store().table("purchases").add(o);
        } else {
            o = order(c, in.getString("po_id"));
            if (!List.of("WaitConfirm", "Creating").contains(o.getString("status"))) throw new Fail("采购单已审核，不能修改");
        }
        JSONObject sp = supplier(c, in.getString("seller_id"));
        for (String k : new String[]{"po_date", "seller_id", "wms_co_id", "type", "item_type", "purchaser_name", "tax_rate", "more_rate", "remark"}) o.put(k, in.getString(k));
        o.put("seller", sp.getString("name"));
        o.put("wms_co_name", in.getString("wms_co_id").equals("0") ? "" : StockPages.whName(c, in.getString("wms_co_id")));
        // send_address 为 "省 市 区 详细地址"
        String[] addr = in.getString("send_address").trim().split("\\s+", 4);
        o.put("receiver_state", addr.length > 3 ? addr[0] : "");
        o.put("receiver_city", addr.length > 3 ? addr[1] : "");
        o.put("receiver_district", addr.length > 3 ? addr[2] : "");
        o.put("receiver_address", addr.length > 3 ? addr[3] : in.getString("send_address").trim());
        JSONArray items = o.getJSONArray("items");
        for (Object x : in.getJSONArray("items")) {
            JSONObject p = (JSONObject) x;
            JSONObject line = null;
            for (JSONObject old : StockPages.items(o)) if (old.getString("sku_id").equals(p.getString("sku_id"))) line = old;
            if ("del".equals(p.getString("action"))) {
                if (line != null) items.remove(line);
                continue;
            }
            StockPages.sku(c.store(), p.getString("sku_id"));
            if (line == null) {
                line = new JSONObject(true);
                line.put("poi_id", c.store().nextId());
                line.put("sku_id", p.getString("sku_id"));
                line.put("ioQty", 0);
                items.add(line);
            }
            line.put("qty", p.getIntValue("qty"));
            line.put("price", p.getString("price"));
        }
        JSONObject r = new JSONObject();
        r.put("po_id", o.getString("po_id"));
        return r;
    }
}
