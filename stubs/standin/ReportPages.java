/* Stand-in of the app's server: reports: sales report by salesman (by distributor and the chart: AccountPages),
 * shops to filter on, goods sales ranking. Summed from the orders {o_id, drp_id, shop_id, status, amount, qty,
 * created, creator, items[{sku_id, i_id, name, color, size, qty, amount}]} and after_sales the store holds, for the
 * dates (by the day of created), shops, statuses, distributor or salesman asked. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.DistributorPages.dec;

public class ReportPages {
    public static void register(StandInServer s) {
        // SaleReport / LoadRpt: AccountPages (the home dashboard's) serve this report too
        s.page("/app/storefront/bill/sale_new.aspx")
                .on("SalesmanReport", c -> AccountPages.saleReport(c, c.getJson(0), "creator"))
                .on("GetShopList", c -> {
                    JSONArray out = new JSONArray();
                    out.addAll(c.store().findAll("shops", "co_id", c.company().getString("co_id")));
                    return out;
                });

        s.page("/mobile/service/report/report.aspx")
                .on("LoadIIdSaleSort", c -> goodsSort(c, false))
                .on("LoadSkuSaleSort", c -> goodsSort(c, true));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** LoadIIdSaleSort (per goods item) / LoadSkuSaleSort (per SKU of goods item IId): quantity and amount sold, paged. */
    static JSONObject goodsSort(Call c, boolean bySku) {
        JSONObject q = c.getJson(0);
        String iId = q.getString("IId"), word = q.getString("KeyWord") == null ? "" : q.getString("KeyWord").trim();
        Map<String, JSONObject> lines = new LinkedHashMap<>();
        for (JSONObject o : AccountPages.rows(c, "orders", q.getString("FromDate"), q.getString("ToDate"), q.getJSONArray("Status"), q.getJSONArray("Shops"))) {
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
