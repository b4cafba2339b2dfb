/* Stand-in of the app's server: distributors, addresses, money and ledger pages.
 * drps {drp_id, co_id (the owning company), name, phone, level "1".."5", enabled, remark, drp_co_id (a bound
 * company)}; addresses {addr_id, drp_id, receiver_*}; drp_pays {pay_id, drp_id, payment, amount, ...} (recorded
 * payments; payment 授信额度 grants credit; the balance is CheckoutPages'); sms_codes {.., co_id, code} (SendSms
 * keeps the code, SaveDrp checks the last one). Amounts owed read the orders' amount, freight and pays. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class DistributorPages {
    static final String CREDIT = "授信额度";

    public static void register(StandInServer s) {
        s.page("/app/storefront/bill/sale_new.aspx")
                .on("DrpList", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject d : c.store().findAll("drps", "co_id", coId(c))) {
                        if (d.getBooleanValue("guest")) continue;   // 散客不是分销商
                        JSONObject m = new JSONObject(true);
                        m.put("id", d.getString("drp_id"));
                        m.put("no", d.getString("drp_id"));
                        m.put("name", d.getString("name"));
                        m.put("remark", d.getString("remark") == null ? "" : d.getString("remark"));
                        m.put("level", d.getString("level") == null ? "1" : d.getString("level"));
                        m.put("mnemonic", d.getString("mnemonic") != null ? d.getString("mnemonic") : d.getString("phone"));
                        m.put("status", d.getBooleanValue("enabled") ? "Confirmed" : "Cancelled");
                        m.put("unpay", unpaid(c.store(), d.getString("drp_id")).toPlainString());
                        m.put("ishasfit", false);
                        out.add(m);
                    }
                    return out;
                })
                .on("CheckBindLoginId", c -> {
                    JSONObject r = new JSONObject(true);
                    JSONObject u = c.store().userByLogin(c.getString(0));
                    if (u != null && !u.getString("co_id").equals(coId(c))) {
                        JSONObject co = c.store().company(u.getString("co_id"));
                        r.put("co_id", co.getIntValue("co_id"));
                        r.put("co_name", co.getString("co_name"));
                        r.put("created", u.getString("created"));
                        r.put("login_id", u.getString("login_id"));
                    }
                    return r;
                })
                .on("LoadAddress", c -> {
                    JSONArray out = new JSONArray();
                    JSONObject d = drp(c, c.getString(0));
                    for (JSONObject a : c.store().findAll("addresses", "drp_id", d.getString("drp_id"))) {
                        JSONObject m = new JSONObject(true);
                        m.put("key", a.getString("addr_id"));
                        m.put("drp_name", d.getString("name"));
                        for (String k : a.keySet()) if (k.startsWith("receiver_")) m.put(k, a.get(k));
                        out.add(m);
                    }
                    return out;
                })
                .on("SaveAddress", c -> {
                    JSONObject in = c.getJson(0);
                    JSONObject d = drp(c, c.getString(1));
                    JSONObject a = in.getString("key") == null ? null : c.store().find("addresses", "addr_id", in.getString("key"));
                    if (a == null || !d.getString("drp_id").equals(a.getString("drp_id"))) {
                        a = new JSONObject(true);
                        a.put("addr_id", null);
                        a.put("drp_id", d.getString("drp_id"));
                        c.store().insert("addresses", "addr_id", a);
                    }
                    for (String k : in.keySet()) if (k.startsWith("receiver_")) a.put(k, in.get(k));
                    return a.getString("addr_id");
                })
                .on("DeleteAddress", c -> {
                    JSONObject d = drp(c, c.getString(1));
                    JSONObject a = c.store().find("addresses", "addr_id", c.getString(0));
                    if (a == null || !d.getString("drp_id").equals(a.getString("drp_id"))) throw new Fail("地址不存在");
                    c.store().table("addresses").remove(a);
                    return true;
                })
                .on("GetDrpAmount", c -> {
                    String id = drp(c, c.getString(0)).getString("drp_id");
                    JSONObject r = new JSONObject(true);
                    r.put("drp_amount", CheckoutPages.balance(c.store(), id).toPlainString());
                    r.put("credit_amount", paid(c.store().findAll("drp_pays", "drp_id", id), CREDIT, true).toPlainString());
                    r.put("usedcredit_amount", unpaid(c.store(), id).toPlainString());
                    return r;
                })
                .on("SaveDrpPay", c -> {
                    JSONObject in = c.getJson(0);
                    JSONObject p = new JSONObject(true);
                    p.put("pay_id", null);
                    p.put("drp_id", drp(c, in.getString("drp_co_id")).getString("drp_id"));
                    p.put("payment", in.getString("payment"));
                    try {
                        p.put("amount", new BigDecimal(in.getString("amount").trim()));
                    } catch (RuntimeException e) {
                        throw new Fail("金额格式不正确");
                    }
                    for (String k : new String[]{"outer_pay_id", "buyer_account", "pay_date", "remark"}) p.put(k, in.getString(k));
                    p.put("created", now());
                    return c.store().insert("drp_pays", "pay_id", p).getString("pay_id");
                });

        s.page("/app/storefront/user/user.aspx")
                .on("EditDrp", c -> {
                    JSONObject in = c.getJson(0);
                    JSONObject d = drp(c, in.getString("drp_co_id"));
                    if (in.getString("level") != null && !in.getString("level").isEmpty()) d.put("level", in.getString("level"));
                    if (in.getString("remark") != null) d.put("remark", in.getString("remark"));
                    if (in.getString("status") != null) d.put("enabled", in.getString("status").toLowerCase().startsWith("confirm"));
                    return true;
                })
                .on("SaveDrp", c -> {
                    JSONObject d = new JSONObject(true);
                    d.put("drp_id", null);
                    d.put("co_id", Long.valueOf(coId(c)));
                    JSONObject in = c.args().size() == 1 ? c.getJson(0) : null;
                    if (in != null) {   // 新建：[{mobile, co_name, level}]
                        String mobile = in.getString("mobile") == null ? "" : in.getString("mobile").trim();
                        if (mobile.isEmpty()) throw new Fail("请输入手机号");
                        if (c.store().userByLogin(mobile) != null) throw new Fail("该手机号已被注册");
                        for (JSONObject o : c.store().findAll("drps", "phone", mobile)) {
                            if (coId(c).equals(o.getString("co_id"))) throw new Fail("该分销商已存在");
                        }
                        String name = in.getString("co_name");
                        d.put("name", name == null || name.trim().isEmpty() ? mobile : name.trim());
                        d.put("phone", mobile);
                        d.put("level", in.getString("level"));
                        d.put("remark", "");
                    } else {            // 绑定已注册的商家：[co_id, 验证码, 备注]
                        String co = c.getString(0);
                        List<JSONObject> sent = c.store().findAll("sms_codes", "co_id", co);
                        JSONObject sms = sent.isEmpty() ? null : sent.get(sent.size() - 1);
                        if (sms == null || !sms.getString("code").equals(c.getString(1))) throw new Fail("验证码错误");
                        for (JSONObject o : c.store().findAll("drps", "drp_co_id", co)) {
                            if (coId(c).equals(o.getString("co_id"))) throw new Fail("该商家已是您的分销商");
                        }
                        c.store().table("sms_codes").remove(sms);
                        JSONObject u = c.store().find("users", "co_id", co);
                        d.put("name", c.store().company(co).getString("co_name"));
                        d.put("phone", u == null ? "" : u.getString("login_id"));
                        d.put("level", "1");
                        d.put("remark", c.getString(2) == null ? "" : c.getString(2));
                        d.put("drp_co_id", Long.valueOf(co));
                    }
                    d.put("enabled", true);
                    d.put("created", now());
                    return c.store().insert("drps", "drp_id", d).getString("drp_id");
                });

        s.page("/app/storefront/drp/drp.aspx").on("SendSms", c -> {
            JSONObject co = c.store().company(c.getString(0));
            if (co == null) throw new Fail("商家不存在");
            JSONObject u = c.store().find("users", "co_id", co.getString("co_id")), sms = new JSONObject(true);
            sms.put("sms_id", c.store().nextId());
            sms.put("phone", u == null ? "" : u.getString("login_id"));
            sms.put("type", "drp");
            sms.put("code", String.format("%06d", new Random().nextInt(1000000)));
            sms.put("sent", System.currentTimeMillis());
            sms.put("co_id", co.get("co_id"));
            c.store().table("sms_codes").add(sms);
            System.out.println("[standin] sms code for " + sms.getString("phone") + ": " + sms.getString("code"));
            return true;
        });

        s.raw("/mobile/h5/pos/storefront/report/salelist.aspx", c -> ledger(c, true));
        s.raw("/mobile/h5/pos/storefront/report/paylist.aspx", c -> ledger(c, false));
    }

    static String coId(Call c) {
        return c.user().getString("co_id");
    }

    /** The session company's distributor with this id, else Fail. */
    static JSONObject drp(Call c, String drpId) {
        JSONObject d = c.store().find("drps", "drp_id", drpId);
        if (d == null || !coId(c).equals(d.getString("co_id"))) throw new Fail("分销商不存在");
        return d;
    }

    static BigDecimal dec(Object o) {
        try {
            return o == null ? BigDecimal.ZERO : new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Sum of the pays whose payment is (or, with match false, is not) the given one. */
    static BigDecimal paid(List<JSONObject> pays, String payment, boolean match) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject p : pays) if (payment == null || payment.equals(p.getString("payment")) == match) sum = sum.add(dec(p.get("amount")));
        return sum;
    }

    /** 欠款：what the distributor's orders (with freight) still lack of being paid. */
    public static BigDecimal unpaid(Store store, String drpId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject o : store.findAll("orders", "drp_id", drpId)) {
            if ("cancelled".equalsIgnoreCase(o.getString("status"))) continue;
            JSONArray pays = o.getJSONArray("pays");
            sum = sum.add(dec(o.get("amount"))).add(dec(o.get("freight"))).subtract(pays == null ? BigDecimal.ZERO : paid(pays.toJavaList(JSONObject.class), null, true));
        }
        return sum.max(BigDecimal.ZERO);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 往来流水 (orders and returns) or 往来资金 (payments) of a distributor as a plain page. */
    static String ledger(Call c, boolean sales) {
        JSONObject d;
        try {
            d = drp(c, c.query("drp_co_id"));
        } catch (Fail f) {
            return page(f.getMessage(), "");
        }
        StringBuilder rows = new StringBuilder();
        String foot = "";
        if (sales) {
            List<JSONObject> lines = new ArrayList<>(c.store().findAll("orders", "drp_id", d.getString("drp_id")));
            lines.addAll(c.store().findAll("after_sales", "drp_id", d.getString("drp_id")));
            lines.sort((a, b) -> String.valueOf(b.getString("created")).compareTo(String.valueOf(a.getString("created"))));
            rows.append("<tr><th>时间</th><th>单号</th><th>数量</th><th>金额</th><th>状态</th></tr>");
            for (JSONObject o : lines) {
                boolean ret = o.containsKey("as_id");
                rows.append(row(o.getString("created"), (ret ? "退货 " + o.getString("as_id") : o.getString("o_id")),
                        o.getString("qty"), (ret ? "-" : "") + dec(o.get("amount")).toPlainString(), o.getString("status")));
            }
        } else {
            List<JSONObject> pays = c.store().findAll("drp_pays", "drp_id", d.getString("drp_id"));
            rows.append("<tr><th>时间</th><th>方式</th><th>金额</th><th>备注</th></tr>");
            for (int i = pays.size() - 1; i >= 0; i--) {
                JSONObject p = pays.get(i);
                rows.append(row(p.getString("pay_date") == null || p.getString("pay_date").isEmpty() ? p.getString("created") : p.getString("pay_date"),
                        p.getString("payment"), dec(p.get("amount")).toPlainString(), p.getString("remark")));
            }
            foot = "<p>余额 " + CheckoutPages.balance(c.store(), d.getString("drp_id")).toPlainString() + "，欠款 " + unpaid(c.store(), d.getString("drp_id")).toPlainString() + "</p>";
        }
        return page(esc(d.getString("name")), "<table>" + rows + "</table>" + foot);
    }

    static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String cell : cells) b.append("<td>").append(esc(cell)).append("</td>");
        return b.append("</tr>").toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
