/* Stand-in of the app's server: checkout, payment, the restock order and the payment page.
 * Orders (table orders) and after-sales (after_sales) are made here from the bill lines; the discount
 * comes from the rules table: {rule_id, drp_id ("" = everyone), min_amount, free_amount} (spend at least
 * min_amount, get free_amount off) and, saved at checkout when edited prices are kept, {rule_id, drp_id,
 * sku_id, price}. The face-to-face payment page answers unpaid until its pay row is marked paid. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckoutPages {
    static final String BILL = "/app/storefront/bill/sale_new.aspx", DRPBILL = "/app/storefront/drpbill/sale_new.aspx";

    public static void register(StandInServer s) {
        for (String path : new String[]{"/app/storefront/bill/Pay.aspx", DRPBILL, "/app/storefront/drpbill/Pay.aspx"}) {
            s.page(path).on("LoadRule", c -> {
                JSONObject r = new JSONObject(true);
                r.put("free_amount", freeAmount(c.store(), c.getString(1), total(c.getJsonArray(0))).add(SettingPages.levelDiscount(c.store(), c.getString(1), c.getJsonArray(0), "sale_price", "checked_qty")));
                r.put("drp_amount", balance(c.store(), c.getString(1)));
                return r;
            });
        }
        for (String path : new String[]{"/app/storefront/bill/Pay.aspx", DRPBILL}) {
            s.page(path).on("AppPayments", c -> {
                JSONArray names = new JSONArray();
                for (JSONObject p : c.store().table("payments")) if (p.getBooleanValue("enabled")) names.add(p.getString("name"));
                return names;
            });
        }
        s.page("/app/storefront/bill/Pay.aspx").on("GetLogisticsCompany", c -> {
            JSONArray list = new JSONArray();
            for (JSONObject l : c.store().table("logistics")) {
                if (!l.getBooleanValue("bound")) continue;
                JSONObject m = new JSONObject(true);
                m.put("text", l.getString("lc_name"));
                m.put("value", l.getString("lc_id"));
                list.add(m);
            }
            return list;
        });
        s.page(BILL).on("PosCheckout", c -> checkout(c, false))
                .on("ChangePayment", c -> {
                    JSONObject o = OrderPages.order(c, c.getString(0));
                    JSONObject pay = o.getJSONArray("pays").getJSONObject(0);
                    pay.put("payment", c.getString(1));
                    if ("WaitPay".equalsIgnoreCase(o.getString("status")) && !"当面付".equals(c.getString(1))) settle(o);
                    return true;
                })
                .on("GetAliTpType", c -> String.valueOf(c.company().getBooleanValue("face_pay")));
        s.page(DRPBILL).on("PosCheckout", c -> checkout(c, true))
                .on("GetSupplyer", c -> {
                    JSONArray data = new JSONArray();
                    for (JSONObject sp : c.store().findAll("suppliers", "co_id", c.company().get("co_id"))) {
                        if (!sp.getBooleanValue("isBind")) continue;   // 已绑定到供应商公司的才能报货
                        JSONObject m = new JSONObject(true);
                        m.put("text", sp.getString("name"));
                        m.put("value", sp.getString("supplier_id"));
                        m.put("check_qty", String.valueOf(sp.getBooleanValue("check_qty")));
                        data.add(m);
                    }
                    JSONObject r = new JSONObject();
                    r.put("data", data);
                    return r;
                })
                .on("LoadSkuInfo", c -> {
                    String code = c.getString(0) == null ? "" : c.getString(0).trim();
                    JSONObject sku = c.store().find("skus", "sku_id", code);
                    if (sku == null) sku = c.store().find("skus", "barcode", code);
                    JSONObject r = new JSONObject(true);
                    r.put("success", sku == null ? "0" : "1");
                    if (sku == null) r.put("error", "商品编码[" + code + "]不存在");
                    else r.put("sku", skuReply(c.store(), sku));
                    return r;
                })
                .on("SearchItemPageApp", c -> {
                    JSONObject q = c.getJson(2);
                    String key = q == null || q.getString("sku_id") == null ? "" : q.getString("sku_id");
                    String cId = q == null ? null : q.getString("c_id");
                    int page = Math.max(1, c.getInt(0)), size = Math.max(1, c.getInt(1));
                    JSONArray all = new JSONArray();
                    for (JSONObject it : c.store().findAll("items", "co_id", c.company().get("co_id"))) {
                        if (cId != null && !cId.isEmpty() && !cId.equals(it.getString("c_id"))) continue;
                        boolean hit = key.isEmpty() || it.getString("i_id").contains(key) || it.getString("name").contains(key);
                        for (JSONObject sku : c.store().findAll("skus", "i_id", it.get("i_id"))) hit |= key.equals(sku.getString("sku_id")) || key.equals(sku.getString("barcode"));
                        if (!hit) continue;
                        JSONObject m = new JSONObject(true);
                        m.put("i_id", it.getString("i_id"));
                        m.put("name", it.getString("name"));
                        m.put("pic", it.getString("pic"));
                        m.put("sale_price", it.get("price"));
                        all.add(m);
                    }
                    JSONObject r = new JSONObject(true);
                    r.put("isnext", all.size() > page * size);
                    r.put("datas", new JSONArray(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
                    return r;
                })
                .on("SearchCData", c -> {
                    JSONArray list = new JSONArray();
                    for (JSONObject cat : c.store().findAll("categories", "parent_cid", c.getString(0))) {
                        JSONObject m = new JSONObject(true);
                        m.put("name", cat.getString("name"));
                        m.put("c_id", cat.getString("cid"));
                        list.add(m);
                    }
                    return list;
                })
                .on("LoadSkus", c -> {
                    JSONArray list = new JSONArray();
                    for (JSONObject sku : c.store().findAll("skus", "i_id", c.getString(0))) list.add(skuReply(c.store(), sku));
                    return list;
                });

        // 当面付页面：订单的付款行被标为已付（只有测试代码会这样做）时通知 App 支付成功，否则显示待支付
        s.raw("/mobile/h5/pos/storefront/bill/1688pay.aspx", c -> {
            JSONObject o = c.store().find("orders", "o_id", c.query("orderid"));
            if (o == null) return page("订单不存在", "android.showToast('订单不存在');");
            JSONObject pay = o.getJSONArray("pays").getJSONObject(0);
            if (pay.getBooleanValue("paid") && "WaitPay".equalsIgnoreCase(o.getString("status"))) settle(o);
            if (pay.getBooleanValue("paid")) return page("订单" + o.getString("o_id") + "已支付", "android.paySuccess();");
            return page("订单" + o.getString("o_id") + " 待支付 ¥" + due(o) + "<br><button onclick='android.close()'>关闭</button>",
                    "var t=setInterval(function(){location.reload();},3000);function CloseRun(){clearInterval(t);}");
        });
    }

    private static String page(String body, String script) {
        return "<html><head><meta charset='utf-8'><title>支付宝支付</title></head><body>" + body
                + "<script>" + script + "</script></body></html>";
    }

    /** Makes the order (and, for negative lines, the after-sale) from PosCheckout's args. */
    private static JSONObject checkout(Call c, boolean restock) {
        Store st = c.store();
        JSONArray lines = c.getJsonArray(0);
        JSONObject pay = c.getJson(1), data = c.getJson(2);
        String token = data.getString("_noRepeat");
        if (token != null && !token.isEmpty() && st.find("orders", "no_repeat", token) != null) throw new Fail("请勿同时重复操作");
        String drpId = data.getString(restock ? "supplier_id" : "drp_id");
        JSONArray sold = new JSONArray(), back = new JSONArray();
        for (int i = 0; i < lines.size(); i++) {
            JSONObject l = lines.getJSONObject(i);
            int qty = l.getIntValue("checked_qty");
            if (qty != 0) (qty > 0 ? sold : back).add(item(st, l, Math.abs(qty)));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("order_id", "");
        reply.put("as_id", "");
        reply.put("io_id", "");
        reply.put("err_msg", "");
        reply.put("printTemplate", 0);
        reply.put("copies", 1);
        reply.put("printAfterTemplate", 0);
        String shopId = c.user().getString("shop");
        if (shopId == null || shopId.isEmpty()) {
            List<JSONObject> shops = st.findAll("shops", "co_id", c.company().get("co_id"));
            shopId = shops.isEmpty() ? "" : shops.get(0).getString("shop_id");
        }
        JSONObject drp = st.find(restock ? "suppliers" : "drps", restock ? "supplier_id" : "drp_id", drpId);
        String drpName = drp != null ? drp.getString("name") : data.getString(restock ? "supplier_name" : "drp_name");
        // 分销报货是本公司作为分销商向供应商报的货：订单记在供应商公司名下，分销商是本公司（所以不进本店的订单和报表）
        Object coId = restock ? (drp == null ? drpId : drp.get("supplier_co_id")) : c.company().get("co_id");
        String orderDrpId = restock ? c.company().getString("co_id") : drpId, orderDrpName = restock ? c.company().getString("co_name") : drpName;
        if (!sold.isEmpty()) {
            JSONObject o = st.find("orders", "o_id", data.getString("order_id"));
            if (o == null) o = st.insert("orders", "o_id", new JSONObject(true));
            BigDecimal total = sum(sold, "amount");
            BigDecimal free = freeAmount(st, drpId, total).add(SettingPages.levelDiscount(st, drpId, sold, "price", "qty"));
            boolean express = "快递".equals(pay.getString("shipment"));
            o.put("co_id", coId);
            o.put("shop_id", restock ? "" : shopId);
            o.put("drp_id", orderDrpId);
            o.put("drp_name", orderDrpName);
            o.put("type", restock ? "restock" : "sale");
            if (restock) o.put("supplier_id", drpId);
            if (restock) o.put("supplier_name", drpName);
            o.put("order_from", "开单");
            o.put("created", now());
            o.put("creator", c.user().get("u_id"));
            o.put("creator_name", c.user().get("name"));
            o.put("wms_co_id", data.get("wms_co_id"));
            o.put("items", sold);
            o.put("qty", sum(sold, "qty").intValue());
            o.put("item_amount", total);
            o.put("free_amount", free.add(money(pay.getString("pamount"))));
            o.put("amount", total.subtract(o.getBigDecimal("free_amount")).setScale(2));
            o.put("freight", express ? money(pay.getString("freight")) : money(null));
            o.put("shipment", express ? "快递" : "现场取货");
            for (String k : new String[]{"receiver_name", "receiver_mobile", "receiver_state", "receiver_city", "receiver_district", "receiver_address", "lc_id", "lc_name"}) {
                o.put(k, express ? pay.getString(k) : "");
            }
            o.put("remark", c.getString(3));
            o.put("no_repeat", token);
            o.put("is_split", false);
            JSONObject p = new JSONObject(true);
            p.put("pay_id", st.nextId());
            p.put("payment", pay.getString("payment"));
            p.put("amount", money(null));
            p.put("outer_pay_id", pay.getString("outer_pay_id"));
            p.put("paid", false);
            o.put("pays", new JSONArray());
            o.getJSONArray("pays").add(p);
            o.put("status", "WaitPay");
            o.put("paid_amount", money(null));
            if (!"当面付".equals(p.getString("payment"))) settle(o);
            if (data.getBooleanValue("isautosaverule")) saveRules(st, drpId, c.getJsonArray(0));
            reply.put("order_id", o.getString("o_id"));
        }
        if (!back.isEmpty()) {
            JSONObject a = st.insert("after_sales", "as_id", new JSONObject(true));
            a.put("o_id", reply.getString("order_id"));
            a.put("co_id", c.company().get("co_id"));
            a.put("shop_id", shopId);
            a.put("drp_id", drpId);
            a.put("drp_name", drpName);
            a.put("status", "Confirmed");
            a.put("type", "退货");
            a.put("created", now());
            a.put("items", back);
            a.put("qty", sum(back, "qty").intValue());
            a.put("amount", sum(back, "amount"));
            a.put("payment", pay.getString("payment"));
            a.put("remark", c.getString(3));
            reply.put("as_id", a.getString("as_id"));
            reply.put("io_id", a.getString("as_id"));
        }
        return reply;
    }

    /** An order line from a bill line: the goods' own name, colour and size where the store has them. */
    private static JSONObject item(Store st, JSONObject l, int qty) {
        JSONObject sku = st.find("skus", "sku_id", l.getString("sku_id"));
        JSONObject goods = st.find("items", "i_id", sku != null ? sku.getString("i_id") : l.getString("i_id"));
        JSONObject it = new JSONObject(true);
        it.put("oi_id", st.nextId());
        it.put("sku_id", l.getString("sku_id"));
        it.put("i_id", sku != null ? sku.getString("i_id") : l.getString("i_id"));
        it.put("name", goods != null ? goods.getString("name") : l.getString("text"));
        it.put("pic", goods != null ? goods.getString("pic") : "");
        it.put("color", sku != null ? sku.getString("color") : "");
        it.put("size", sku != null ? sku.getString("size") : "");
        it.put("price", money(l.getString("sale_price")));
        it.put("qty", qty);
        it.put("amount", it.getBigDecimal("price").multiply(BigDecimal.valueOf(qty)).setScale(2));
        return it;
    }

    private static JSONObject skuReply(Store st, JSONObject sku) {
        JSONObject goods = st.find("items", "i_id", sku.get("i_id"));
        int stock = 0;
        for (JSONObject row : st.findAll("stock", "sku_id", sku.get("sku_id"))) stock += row.getIntValue("qty");
        JSONObject r = new JSONObject(true);
        r.put("i_id", sku.getString("i_id"));
        r.put("sku_id", sku.getString("sku_id"));
        r.put("name", goods == null ? "" : goods.getString("name"));
        r.put("short_name", goods == null ? "" : goods.getString("name"));
        r.put("pic", goods == null ? "" : goods.getString("pic"));
        r.put("sku_code", sku.getString("barcode"));
        r.put("color", sku.getString("color"));
        r.put("size", sku.getString("size"));
        r.put("properties_value", sku.getString("color") + ";" + sku.getString("size"));
        r.put("sale_price", sku.get("price"));
        r.put("drp_price", sku.get("price"));
        r.put("sku_type", "normal");
        r.put("checked_qty", 0);
        r.put("stock_qty", stock);
        return r;
    }

    /** Orders that are paid leave WaitPay: picked-up bills are done (Sent), express bills wait to be shipped. */
    static void settle(JSONObject o) {
        JSONObject pay = o.getJSONArray("pays").getJSONObject(0);
        pay.put("amount", due(o));
        pay.put("paid", true);
        o.put("status", "快递".equals(o.getString("shipment")) ? "WaitConfirm" : "Sent");
        o.put("paid_amount", due(o));
        o.put("pay_date", now());
    }

    /** 分销商余额：收款记录（授信除外）减去订单里的余额支付 */
    static BigDecimal balance(Store st, String drpId) {
        BigDecimal b = money(null);
        for (JSONObject p : st.findAll("drp_pays", "drp_id", drpId)) if (!"授信额度".equals(p.getString("payment"))) b = b.add(money(p.getString("amount")));
        for (JSONObject o : st.findAll("orders", "drp_id", drpId)) {
            JSONArray pays = "cancelled".equalsIgnoreCase(o.getString("status")) ? null : o.getJSONArray("pays");
            for (int i = 0; pays != null && i < pays.size(); i++) if ("余额支付".equals(pays.getJSONObject(i).getString("payment"))) b = b.subtract(money(pays.getJSONObject(i).getString("amount")));
        }
        return b;
    }

    static BigDecimal due(JSONObject o) {
        return o.getBigDecimal("amount").add(money(o.getString("freight")));
    }

    /** The largest free_amount among the rules for this distributor (or everyone) whose min_amount the total reaches. */
    static BigDecimal freeAmount(Store st, String drpId, BigDecimal total) {
        BigDecimal free = money(null);
        for (JSONObject r : st.table("rules")) {
            if (r.get("min_amount") == null) continue;
            String d = r.getString("drp_id");
            if ((d == null || d.isEmpty() || d.equals(drpId)) && total.compareTo(r.getBigDecimal("min_amount")) >= 0 && free.compareTo(r.getBigDecimal("free_amount")) < 0) {
                free = money(r.getString("free_amount"));
            }
        }
        return free;
    }

    /** Edited prices become this distributor's special price of the SKU. */
    private static void saveRules(Store st, String drpId, JSONArray lines) {
        for (int i = 0; i < lines.size(); i++) {
            JSONObject l = lines.getJSONObject(i);
            String old = l.getString("old_price");
            if (old == null || old.isEmpty() || money(old).compareTo(money(l.getString("sale_price"))) == 0) continue;
            JSONObject rule = null;
            for (JSONObject r : st.findAll("rules", "sku_id", l.getString("sku_id"))) if (String.valueOf(drpId).equals(r.getString("drp_id"))) rule = r;
            if (rule == null) rule = st.insert("rules", "rule_id", new JSONObject(true));
            rule.put("drp_id", drpId);
            rule.put("sku_id", l.getString("sku_id"));
            rule.put("price", money(l.getString("sale_price")));
        }
    }

    private static BigDecimal total(JSONArray lines) {
        BigDecimal t = money(null);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            JSONObject l = lines.getJSONObject(i);   // 优惠只按销售行算，退货行不计
            if (l.getIntValue("checked_qty") > 0) t = t.add(money(l.getString("sale_price")).multiply(BigDecimal.valueOf(l.getIntValue("checked_qty"))));
        }
        return t.setScale(2);
    }

    static BigDecimal sum(JSONArray rows, String key) {
        BigDecimal t = BigDecimal.ZERO;
        for (int i = 0; i < rows.size(); i++) t = t.add(money(rows.getJSONObject(i).getString(key)));
        return t;
    }

    static BigDecimal money(String s) {
        return (s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim())).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
