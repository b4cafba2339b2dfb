/* Stand-in of the app's server: reports: sales report, goods sales ranking. Everything is summed from the
 * orders {o_id, drp_id, shop_id, status, amount, qty, created, creator, items[{sku_id, i_id, name, color, size,
 * price, qty, amount}]} and after_sales {as_id, o_id, drp_id, shop_id, status, amount, qty, created} the store holds,
 * for the dates (by the day of created), shops, statuses and distributor asked. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static standin.DistributorPages.dec;

public class ReportPages {
    public static void register(StandInServer s) {
        s.page("/app/storefront/bill/sale_new.aspx")
                .on("SaleReport", c -> report(c, o -> o.getString("drp_id"), "drp_co_id", "drp_co_name",
                        id -> drpName(c.store(), id)))
                .on("SalesmanReport", c -> report(c, o -> o.getString("creator"), "creator", "creator_name", id -> {
                    JSONObject u = c.store().user(id);
                    return u == null ? "" : u.getString("name");
                }))
                .on("GetShopList", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject shop : c.store().findAll("shops", "co_id", c.user().getString("co_id"))) out.add(shop);
                    return out;
                });

        s.page("/mobile/h5/pos/storefront/report/report.aspx").on("LoadRpt", c -> {
            JSONObject q = c.getJson(0);
            List<JSONObject> sales = rows(c, "orders", q.getString("begin_date"), q.getString("end_date"), list(q, "statuss"), list(q, "shopids"));
            List<JSONObject> returns = rows(c, "after_sales", q.getString("begin_date"), q.getString("end_date"), null, list(q, "shopids"));
            JSONObject r = new JSONObject(true);
            r.put("months_data", chart(sales, returns, 7));
            r.put("days_data", chart(sales, returns, 10));
            return r;
        });

        s.page("/mobile/service/report/report.aspx")
                .on("LoadIIdSaleSort", c -> goodsSort(c, false))
                .on("LoadSkuSaleSort", c -> goodsSort(c, true));
    }

    static List<String> list(JSONObject q, String key) {
        JSONArray a = q.getJSONArray(key);
        return a == null ? null : a.toJavaList(String.class);
    }

    /** The company's rows of the table within the dates (yyyy-MM-dd, inclusive) and the lists asked (an empty list: all). */
    static List<JSONObject> rows(Call c, String table, String begin, String end, List<String> status, List<String> shops) {
        String co = c.user().getString("co_id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : c.store().table(table)) {
            String day = o.getString("created") == null ? "" : o.getString("created").substring(0, Math.min(10, o.getString("created").length()));
            if (o.getString("co_id") != null && !co.equals(o.getString("co_id"))) continue;
            if (begin != null && !begin.isEmpty() && day.compareTo(begin.substring(0, Math.min(10, begin.length()))) < 0) continue;
            if (end != null && !end.isEmpty() && day.compareTo(end.substring(0, Math.min(10, end.length()))) > 0) continue;
            if (!in(status, o.getString("status")) || !in(shops, o.getString("shop_id"))) continue;
            out.add(o);
        }
        return out;
    }

    static boolean in(Collection<String> list, String value) {
        if (list == null || list.isEmpty()) return true;
        for (String v : list) if (v != null && v.equalsIgnoreCase(value)) return true;
        return false;
    }

    static String drpName(Store store, String drpId) {
        JSONObject d = store.find("drps", "drp_id", drpId);
        return d != null ? d.getString("name") : drpId == null || drpId.isEmpty() ? "散客" : drpId;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** SaleReport / SalesmanReport: totals and one line per distributor (or salesman), largest net amount first. */
    static JSONObject report(Call c, Function<JSONObject, String> key, String idField, String nameField, Function<String, String> name) {
        JSONObject q = c.getJson(0);
        String drp = q.getString("drp_co_id"), creator = q.getString("creator"), shop = q.getString("shop_id");
        List<String> shops = list(q, "shop_ids");
        if (shop != null && !shop.isEmpty()) shops = java.util.Collections.singletonList(shop);
        List<JSONObject> sales = rows(c, "orders", q.getString("begin_date"), q.getString("end_date"), list(q, "status"), shops);
        List<JSONObject> returns = rows(c, "after_sales", q.getString("begin_date"), q.getString("end_date"), list(q, "aftersale_status"), shops);
        Map<String, BigDecimal[]> lines = new LinkedHashMap<>();   // sale amount, num, qty, refund amount, num, qty
        String only = idField.equals("creator") ? creator : drp;
        if (only != null && !only.isEmpty()) lines.put(only, zero());
        BigDecimal[] total = zero();
        for (int r = 0; r < 2; r++) {
            for (JSONObject o : r == 0 ? sales : returns) {
                String id = key.apply(o) == null ? "" : key.apply(o);
                if (drp != null && !drp.isEmpty() && !drp.equals(o.getString("drp_id"))) continue;
                if (creator != null && !creator.isEmpty() && !creator.equals(o.getString("creator"))) continue;
                for (BigDecimal[] line : new BigDecimal[][]{lines.computeIfAbsent(id, k -> zero()), total}) {
                    line[r * 3] = line[r * 3].add(dec(o.get("amount")));
                    line[r * 3 + 1] = line[r * 3 + 1].add(BigDecimal.ONE);
                    line[r * 3 + 2] = line[r * 3 + 2].add(dec(o.get("qty")));
                }
            }
        }
        List<Map.Entry<String, BigDecimal[]>> sorted = new ArrayList<>(lines.entrySet());
        sorted.sort((a, b) -> a.getValue()[0].subtract(a.getValue()[3]).compareTo(b.getValue()[0].subtract(b.getValue()[3])) * -1);
        JSONArray datas = new JSONArray();
        for (Map.Entry<String, BigDecimal[]> e : sorted) {
            BigDecimal[] v = e.getValue();
            JSONObject m = new JSONObject(true);
            m.put(idField, e.getKey());
            m.put(nameField, name.apply(e.getKey()));
            m.put("sale_amount", money(v[0]));
            m.put("sale_num", v[1].toPlainString());
            m.put("sale_qty", v[2].toPlainString());
            m.put("refund_amount", money(v[3]));
            m.put("refund_num", v[4].toPlainString());
            m.put("refund_qty", v[5].toPlainString());
            m.put("amount", money(v[0].subtract(v[3])));
            datas.add(m);
        }
        JSONObject r = new JSONObject(true);
        r.put("amount", money(total[0].subtract(total[3])));
        r.put("num", total[1].add(total[4]).toPlainString());
        r.put("qty", total[2].subtract(total[5]).toPlainString());
        r.put("saleamount", money(total[0]));
        r.put("salenum", total[1].toPlainString());
        r.put("saleqty", total[2].toPlainString());
        r.put("refundamount", money(total[3]));
        r.put("refundnum", total[4].toPlainString());
        r.put("refundqty", total[5].toPlainString());
        r.put("datas", datas);
        return r;
    }

    static BigDecimal[] zero() {
        BigDecimal[] v = new BigDecimal[6];
        java.util.Arrays.fill(v, BigDecimal.ZERO);
        return v;
    }

    /** LoadRpt: one entry per day (len 10) or month (len 7) that has sales or returns, oldest first. */
    static JSONArray chart(List<JSONObject> sales, List<JSONObject> returns, int len) {
        Map<String, JSONObject> byDate = new java.util.TreeMap<>();
        for (int r = 0; r < 2; r++) {
            for (JSONObject o : r == 0 ? sales : returns) {
                String dt = o.getString("created").substring(0, len);
                JSONObject m = byDate.computeIfAbsent(dt, k -> {
                    JSONObject n = new JSONObject(true);
                    n.put("dt", k);
                    for (String f : new String[]{"sale_amount", "return_amount", "sale_qty", "return_qty", "sale_cnt", "return_cnt"}) n.put(f, "0");
                    return n;
                });
                String p = r == 0 ? "sale_" : "return_";
                m.put(p + "amount", money(dec(m.get(p + "amount")).add(dec(o.get("amount")))));
                m.put(p + "qty", dec(m.get(p + "qty")).add(dec(o.get("qty"))).toPlainString());
                m.put(p + "cnt", dec(m.get(p + "cnt")).add(BigDecimal.ONE).toPlainString());
            }
        }
        return new JSONArray(new ArrayList<>(byDate.values()));
    }

    /** LoadIIdSaleSort (per goods item) / LoadSkuSaleSort (per SKU of goods item IId): quantity and amount sold, paged. */
    static JSONObject goodsSort(Call c, boolean bySku) {
        JSONObject q = c.getJson(0);
        String iId = q.getString("IId"), word = q.getString("KeyWord") == null ? "" : q.getString("KeyWord").trim();
        Map<String, JSONObject> lines = new LinkedHashMap<>();
        for (JSONObject o : rows(c, "orders", q.getString("FromDate"), q.getString("ToDate"), list(q, "Status"), list(q, "Shops"))) {
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; items != null && i < items.size(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (bySku && !String.valueOf(iId).equals(it.getString("i_id"))) continue;
                if (!bySku && !word.isEmpty() && !(it.getString("i_id") + " " + it.getString("name")).contains(word)) continue;
                JSONObject m = lines.computeIfAbsent(bySku ? it.getString("sku_id") : it.getString("i_id"), k -> {
                    JSONObject n = new JSONObject(true);
                    n.put("i_id", it.getString("i_id"));
                    n.put("sku_id", bySku ? k : "");
                    n.put("name", it.getString("name"));
                    n.put("properties_value", bySku ? (nz(it.getString("color")) + ";" + nz(it.getString("size"))) : "");
                    JSONObject goods = c.store().find("items", "i_id", it.getString("i_id"));
                    n.put("pic", goods == null ? "" : nz(goods.getString("pic")));
                    n.put("pic_big", n.getString("pic"));
                    n.put("qty", "0");
                    n.put("amount", "0.00");
                    return n;
                });
                m.put("qty", dec(m.get("qty")).add(dec(it.get("qty"))).toPlainString());
                m.put("amount", money(dec(m.get("amount")).add(dec(it.get("amount")))));
                m.put("sale_amount", m.getString("amount"));
            }
        }
        List<JSONObject> sorted = new ArrayList<>(lines.values());
        String by = q.getString("OrderBy") != null && q.getString("OrderBy").startsWith("qty") ? "qty" : "amount";
        sorted.sort((a, b) -> dec(b.get(by)).compareTo(dec(a.get(by))));
        int size = q.getIntValue("PageSize") > 0 ? q.getIntValue("PageSize") : 20, index = Math.max(1, q.getIntValue("PageIndex"));
        JSONObject r = new JSONObject(true);
        r.put("datas", bySku ? sorted : sorted.subList(Math.min(sorted.size(), (index - 1) * size), Math.min(sorted.size(), index * size)));
        return r;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
