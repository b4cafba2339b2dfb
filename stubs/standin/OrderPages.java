/* Stand-in of the app's server: orders: list, detail, cancel, split, ship, after-sale.
 * Works on the orders and after_sales tables that checkout (CheckoutPages) fills; status is one of
 * WaitPay, WaitFConfirm, WaitConfirm, Delivering, WaitOuterSent, Sent, Question, Cancelled, Merged, Split
 * (after-sales: Confirmed, Cancelled); checkout makes WaitPay, WaitConfirm and Sent. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPages {
    static final Map<String, String> STATUS = new HashMap<>();

    static {
        String[] s = {"WaitPay", "待付款", "WaitFConfirm", "财务审核", "WaitConfirm", "待审核", "Delivering", "发货中",
                "WaitOuterSent", "等供销商|外仓发货", "Sent", "已发货", "Question", "异常", "Cancelled", "取消",
                "Merged", "被合并", "Split", "被拆分", "Confirmed", "已确认"};
        for (int i = 0; i < s.length; i += 2) STATUS.put(s[i].toLowerCase(), s[i + 1]);
    }

    public static void register(StandInServer s) {
        s.page("/mobile/service/order/order.aspx")
                .on("GetOrderList", c -> {
                    JSONObject q = c.getJson(0);
                    List<JSONObject> rows = new ArrayList<>();
                    for (JSONObject o : mine(c, "orders")) {
                        if (!in(q.getJSONArray("Status"), o.getString("status")) || !in(q.getJSONArray("ShopId"), o.getString("shop_id"))) continue;
                        if (!blankOr(q.getString("DrpCoId"), o.getString("drp_id")) || !blankOr(q.getString("OrderFrom"), o.getString("order_from"))) continue;
                        if (!blankOr(q.getString("creator"), o.getString("creator")) || !dateIn(q.getString("Date_begin"), q.getString("Date_end"), o)) continue;
                        String key = q.getString("SendSearch");
                        if (key != null && !key.isEmpty() && !o.getString("o_id").equals(key) && !String.valueOf(o.get("drp_name")).contains(key)) continue;
                        rows.add(o);
                    }
                    return page(rows, q.getIntValue("PageIndex"), q.getIntValue("PageSize"), false);
                })
                .on("GetOrderDetail", c -> detail(order(c, c.getString(0)), false))
                .on("CancelOrders", c -> {
                    for (String id : c.getString(0).split(",")) cancel(order(c, id.trim()), c.getString(1));
                    return new JSONArray();
                })
                .on("AddOrder", c -> {
                    JSONObject in = c.getJson(0);
                    JSONObject o = order(c, in.getString("o_id"));
                    for (String k : Arrays.asList("remark", "buyer_message", "receiver_name", "receiver_state", "receiver_city", "receiver_district", "receiver_address", "receiver_mobile")) {
                        String v = in.getString(k);
                        if (v != null && !v.contains("*")) o.put(k, v);   // 打码的手机号不回写
                    }
                    return true;
                });
        s.page(CheckoutPages.BILL)
                .on("CancelOrder", c -> {
                    cancel(order(c, c.getString(0)), "");
                    return true;
                })
                .on("Split", c -> {
                    JSONObject o = order(c, c.getString(0));
                    JSONObject parts = c.getJson(1);
                    JSONArray keep = new JSONArray(), moved = new JSONArray();
                    for (int i = 0; i < o.getJSONArray("items").size(); i++) {
                        JSONObject it = o.getJSONArray("items").getJSONObject(i);
                        int part = Math.min(it.getIntValue("qty"), parts == null ? 0 : parts.getIntValue(it.getString("oi_id")));
                        if (part > 0) moved.add(withQty(c.store(), it, part, true));
                        if (it.getIntValue("qty") > part) keep.add(withQty(c.store(), it, it.getIntValue("qty") - part, false));
                    }
                    if (moved.isEmpty() || keep.isEmpty()) throw new Fail("拆分后每个订单至少要有一件商品");
                    JSONObject n = c.store().insert("orders", "o_id", (JSONObject) o.clone());
                    n.put("o_id", c.store().nextId());
                    n.put("items", moved);
                    n.put("pays", JSON.parseArray(JSON.toJSONString(o.get("pays"))));
                    o.put("items", keep);
                    BigDecimal movedAmount = CheckoutPages.sum(moved, "amount");
                    n.put("item_amount", movedAmount);
                    n.put("free_amount", BigDecimal.ZERO.setScale(2));
                    n.put("amount", movedAmount);
                    n.put("paid_amount", movedAmount);
                    n.put("freight", BigDecimal.ZERO.setScale(2));
                    o.put("item_amount", CheckoutPages.sum(keep, "amount"));
                    o.put("amount", o.getBigDecimal("amount").subtract(movedAmount));
                    o.put("paid_amount", o.getBigDecimal("paid_amount").subtract(movedAmount));
                    for (JSONObject x : new JSONObject[]{o, n}) {
                        x.put("qty", CheckoutPages.sum(x.getJSONArray("items"), "qty").intValue());
                        x.put("is_split", true);
                    }
                    n.put("split_from", o.get("o_id"));
                    return n.getString("o_id");
                })
                .on("SearchAfterSale", c -> {
                    JSONObject q = c.getJson(0);
                    List<JSONObject> rows = new ArrayList<>();
                    for (JSONObject a : mine(c, "after_sales")) {
                        String st = q.getString("status");
                        if (st != null && !st.isEmpty() && !in(JSONArray.parseArray(JSON.toJSONString(st.split(","))), a.getString("status"))) continue;
                        if (!blankOr(q.getString("as_id"), a.getString("as_id")) || !blankOr(q.getString("o_id"), a.getString("o_id"))) continue;
                        if (!blankOr(q.getString("drp_id"), a.getString("drp_id")) || !blankOr(q.getString("shop_id"), a.getString("shop_id"))) continue;
                        if (!dateIn(q.getString("begin_date"), q.getString("end_date"), a)) continue;
                        rows.add(a);
                    }
                    return page(rows, q.getIntValue("page_index"), q.getIntValue("page_size"), true);
                })
                .on("LoadAfterSale", c -> detail(afterSale(c, c.getString(0)), true))
                .on("CancelAfterSale", c -> {
                    afterSale(c, c.getString(0)).put("status", "Cancelled");
                    return true;
                });
        s.page("/app/storefront/common/Data.aspx").on("ShowReceiverData", c -> order(c, c.getJson(0).getString("o_id")).getString("receiver_mobile"));
        s.page("/app/storefront/wms/Inout.aspx").on("QuickDeliver", c -> {
            JSONObject in = c.getJson(0);
            JSONObject o = order(c, in.getString("order_id"));
            JSONObject lc = c.store().find("logistics", "lc_id", in.getString("lc_id"));
            o.put("lc_id", in.getString("lc_id"));
            o.put("lc_name", lc == null ? "" : lc.getString("lc_name"));
            o.put("l_id", in.getString("l_id"));
            o.put("send_date", CheckoutPages.now());
            o.put("status", "Sent");
            return true;
        });
    }

    /** The session company's rows of a table. */
    private static List<JSONObject> mine(Call c, String table) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : c.store().table(table)) if (o.get("co_id") == null || o.getString("co_id").equals(c.company().getString("co_id"))) out.add(o);
        out.sort((a, b) -> String.valueOf(b.get("created")).compareTo(String.valueOf(a.get("created"))));
        return out;
    }

    static JSONObject order(Call c, String oId) {
        JSONObject o = c.store().find("orders", "o_id", oId);
        if (o == null || o.get("co_id") != null && !o.getString("co_id").equals(c.company().getString("co_id"))) throw new Fail("订单[" + oId + "]不存在");
        return o;
    }

    private static JSONObject afterSale(Call c, String asId) {
        JSONObject a = c.store().find("after_sales", "as_id", asId);
        if (a == null || a.get("co_id") != null && !a.getString("co_id").equals(c.company().getString("co_id"))) throw new Fail("售后单[" + asId + "]不存在");
        return a;
    }

    private static void cancel(JSONObject o, String reason) {
        o.put("status", "Cancelled");
        o.put("cancel_desc", reason);
    }

    private static JSONObject withQty(Store st, JSONObject it, int qty, boolean newLine) {
        JSONObject n = (JSONObject) it.clone();
        if (newLine) n.put("oi_id", st.nextId());
        n.put("qty", qty);
        n.put("amount", n.getBigDecimal("price").multiply(BigDecimal.valueOf(qty)).setScale(2));
        return n;
    }

    private static boolean in(JSONArray wanted, String value) {
        if (wanted == null || wanted.isEmpty()) return true;
        for (Object w : wanted) if (String.valueOf(w).equalsIgnoreCase(value)) return true;
        return false;
    }

    private static boolean blankOr(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static boolean dateIn(String begin, String end, JSONObject row) {
        String day = row.getString("created") == null ? "" : row.getString("created").substring(0, Math.min(10, row.getString("created").length()));
        return (begin == null || begin.isEmpty() || day.compareTo(begin) >= 0) && (end == null || end.isEmpty() || day.compareTo(end) <= 0);
    }

    /** One page of list rows in the shape of the lists' ReturnListItemModel. */
    private static JSONArray page(List<JSONObject> rows, int index, int size, boolean afterSale) {
        index = Math.max(1, index);
        size = size <= 0 ? 20 : size;
        JSONArray out = new JSONArray();
        for (JSONObject o : rows.subList(Math.min(rows.size(), (index - 1) * size), Math.min(rows.size(), index * size))) {
            JSONObject m = new JSONObject(true);
            m.put("o_id", o.getString("o_id"));
            m.put("as_id", o.getString("as_id"));
            m.put("order_date", o.getString("created"));
            m.put("as_date", o.getString("created"));
            m.put("drp_co_name", o.getString("drp_name"));
            m.put("amount", o.get("amount"));
            m.put("status", o.getString("status"));
            m.put("status_text", STATUS.get(String.valueOf(o.get("status")).toLowerCase()));
            m.put("is_split", o.getBooleanValue("is_split"));
            m.put("items", items(o, afterSale));
            out.add(m);
        }
        return out;
    }

    private static JSONArray items(JSONObject o, boolean afterSale) {
        JSONArray out = new JSONArray();
        for (int i = 0; o.getJSONArray("items") != null && i < o.getJSONArray("items").size(); i++) {
            JSONObject it = (JSONObject) o.getJSONArray("items").getJSONObject(i).clone();
            if (it.get("color") != null) it.put("properties_value", it.getString("color") + ";" + it.getString("size"));
            if (afterSale) it.put("r_qty", it.get("qty"));
            out.add(it);
        }
        return out;
    }

    /** The OrderDetailModel the detail screen reads. amount there is the goods' amount before discounts. */
    private static JSONObject detail(JSONObject o, boolean afterSale) {
        JSONObject d = new JSONObject(true);
        d.putAll(o);
        d.put("status_text", STATUS.get(String.valueOf(o.get("status")).toLowerCase()));
        d.put("order_date", o.getString("created"));
        d.put("drp_co_id", o.getIntValue("drp_id"));
        d.put("drp_co_name", o.getString("drp_name"));
        d.put("items", items(o, afterSale));
        if (!afterSale) {
            d.put("amount", o.get("item_amount") != null ? o.get("item_amount") : o.get("amount"));
            d.put("all_free_amount", o.get("free_amount"));
            d.put("pay_amount", CheckoutPages.due(o));
            d.put("logistics_company", o.getString("lc_name"));
            String m = o.getString("receiver_mobile");
            d.put("receiver_mobile", m == null || m.length() < 7 ? m : m.substring(0, 3) + "****" + m.substring(m.length() - 4));
            d.put("receiver_mobile_en", d.getString("receiver_mobile"));
            d.put("full_address", o.getString("receiver_state") == null ? "" : o.getString("receiver_state") + o.getString("receiver_city") + o.getString("receiver_district") + o.getString("receiver_address"));
        }
        return d;
    }
}
