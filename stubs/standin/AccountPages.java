/* Stand-in of the app's server: account: register, password reset, home dashboard, app version.
 * /mobile/api.aspx?method=user.sendCode|user.register|user.resetPwd (form posts, {"err_code",..} replies);
 * the SMS codes it "sends" are kept in table sms_codes, printed to the log and read back at
 * /standin/sms?phone=..; SaleReport / LoadRpt are summed from the orders and after_sales tables;
 * /mobile/version.aspx answers the versions row of the asked "from" (the apk at /download/app.apk). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountPages {
    private static final Random RANDOM = new Random();

    public static void register(StandInServer s) {
        s.raw("/mobile/api.aspx", c -> {
            String m = String.valueOf(c.query("method"));
            try {
                JSONObject r = m.equals("user.sendCode") ? sendCode(c) : m.equals("user.register") ? register(c)
                        : m.equals("user.resetPwd") ? resetPwd(c) : null;
                if (r == null) throw new Fail("未知的方法 " + m);
                r.put("err_code", 0);
                return r;
            } catch (Fail f) {
                JSONObject r = new JSONObject(true);
                r.put("err_code", 1);
                r.put("err_message", f.getMessage());
                return r;
            }
        });
        s.raw("/standin/sms", c -> {
            JSONObject code = lastCode(c.store(), c.query("phone"));
            return code == null ? new JSONObject() : code;
        });

        s.page("/app/storefront/bill/sale_new.aspx").on("SaleReport", c -> saleReport(c, c.getJson(0), "drp_id"));
        s.page("/mobile/h5/pos/storefront/report/report.aspx").on("LoadRpt", c -> loadRpt(c, c.getJson(0)));

        s.page("/mobile/version.aspx").on("", c -> {
            JSONObject v = c.store().find("versions", "from", c.query("from"));
            JSONObject r = new JSONObject(true);
            r.put("version", v == null ? 0 : v.getIntValue("version"));
            r.put("versionname", v == null ? "" : v.getString("versionname"));
            r.put("updateMessage", v == null ? "" : v.getString("updateMessage"));
            r.put("mustUpdate", v != null && v.getBooleanValue("mustUpdate"));
            r.put("downloadUrl", s.baseUrl() + "/download/app.apk");
            return r;
        });
        // Answers a short text body, not an Android package file, even though the version reply
        // gives this address as its downloadUrl.
        s.raw("/download/app.apk", c -> "stand-in apk");
        s.raw("/mobile/about.aspx", c -> DistributorPages.page("关于档口", "<p>" + DistributorPages.esc(c.query("from"))
                + " 版本 " + DistributorPages.esc(c.query("version")) + "</p><p>服装批发档口的开单、收银、订单、商品、采购与库存管理。</p>"));
    }

    // ================= 短信验证码 / 注册 / 重置密码 =================

    private static JSONObject sendCode(Call c) {
        String phone = c.form("login_id");
        JSONObject last = lastCode(c.store(), phone);
        JSONObject r = new JSONObject(true);
        if (last != null && System.currentTimeMillis() - last.getLongValue("sent") < 60000) {
            r.put("succeed", 2);   // 一分钟内重复请求
            return r;
        }
        JSONObject code = new JSONObject(true);
        code.put("sms_id", c.store().nextId());
        code.put("phone", phone);
        code.put("type", c.form("type") == null ? "register" : c.form("type"));
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("sent", System.currentTimeMillis());
        c.store().table("sms_codes").add(code);
        System.out.println("[standin] sms code for " + phone + ": " + code.getString("code"));
        r.put("succeed", 1);
        return r;
    }

    private static JSONObject lastCode(Store st, String phone) {
        List<JSONObject> codes = st.findAll("sms_codes", "phone", phone);
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** The code last sent to the phone must be the one typed, within 5 minutes; it is used up. */
    private static void checkCode(Call c, String phone) {
        JSONObject last = lastCode(c.store(), phone);
        if (last == null || !last.getString("code").equals(c.form("verify_code"))
                || System.currentTimeMillis() - last.getLongValue("sent") > 300000) {
            throw new Fail("验证码错误或已过期");
        }
        c.store().table("sms_codes").remove(last);
    }

    /** A new company with an administrator role over every menu and its first user; in binding mode
     *  the company also becomes a supplier of the company coid. */
    private static JSONObject register(Call c) {
        Store st = c.store();
        String phone = c.form("login_id");
        if (st.userByLogin(phone) != null) throw new Fail("该手机号已注册");
        checkCode(c, phone);
        JSONObject co = new JSONObject(true);
        co.put("co_id", st.nextId());
        co.put("co_name", c.form("company_name"));
        co.put("co_type", "1");
        co.put("hide_price", false);
        co.put("invite", c.form("invite_diy"));
        st.table("companies").add(co);
        JSONObject role = new JSONObject(true);
        role.put("role_id", st.nextId());
        role.put("co_id", co.get("co_id"));
        role.put("name", "管理员");
        JSONArray menus = new JSONArray();
        for (JSONObject m : st.table("menus")) menus.add(m.get("menu_id"));
        role.put("menus", menus);
        st.table("roles").add(role);
        JSONObject u = new JSONObject(true);
        u.put("u_id", st.nextId());
        u.put("co_id", co.get("co_id"));
        u.put("login_id", phone);
        u.put("password", c.form("password"));
        u.put("name", c.form("user_nick"));
        u.put("mobile", phone);
        u.put("roles", new JSONArray(List.of(role.get("role_id"))));
        u.put("shop", "");
        u.put("enabled", true);
        u.put("pwd_valid", "1");
        u.put("ug_id", "");
        u.put("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        st.table("users").add(u);
        if ("bindingSupplier".equals(c.form("type"))) {
            JSONObject sp = new JSONObject(true);
            sp.put("supplier_id", st.nextId());
            sp.put("co_id", c.form("coid"));
            sp.put("name", c.form("company_name"));
            sp.put("phone", phone);
            sp.put("mobile", phone);
            sp.put("enabled", true);
            sp.put("isBind", true);
            sp.put("supplier_co_id", co.get("co_id"));
            st.table("suppliers").add(sp);
        }
        return new JSONObject(true);
    }

    private static JSONObject resetPwd(Call c) {
        JSONObject u = c.store().userByLogin(c.form("login_id"));
        if (u == null) throw new Fail("该账号不存在");
        checkCode(c, c.form("login_id"));
        u.put("password", c.form("password"));
        return new JSONObject(true);
    }

    // ================= 销售汇总 / 图表 =================

    /** The rows of the session company within [begin, end] (by created date), in the statuses and shops asked (empty = all). */
    static List<JSONObject> rows(Call c, String table, String begin, String end, Collection<?> status, Collection<?> shops) {
        String coId = c.company().getString("co_id");
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject r : c.store().table(table)) {
            String day = r.getString("created") == null ? "" : r.getString("created").substring(0, 10);
            if (r.get("co_id") != null && !coId.equals(r.getString("co_id"))) continue;
            if (begin != null && day.compareTo(begin) < 0 || end != null && day.compareTo(end) > 0) continue;
            if (status != null && !status.isEmpty() && status.stream().noneMatch(x -> String.valueOf(x).equalsIgnoreCase(r.getString("status")))) continue;
            if (shops != null && !shops.isEmpty() && !shops.stream().map(String::valueOf).toList().contains(r.getString("shop_id"))) continue;
            out.add(r);
        }
        return out;
    }

    /** Totals and one line per distributor (by "drp_id") or salesman (by "creator"), largest net amount first. */
    static JSONObject saleReport(Call c, JSONObject q, String by) {
        JSONArray shops = q.getJSONArray("shop_ids") == null ? new JSONArray() : q.getJSONArray("shop_ids");
        if (q.getString("shop_id") != null && !q.getString("shop_id").isEmpty()) shops.add(q.getString("shop_id"));
        String b = q.getString("begin_date"), e = q.getString("end_date");
        Map<String, Totals> byDrp = new LinkedHashMap<>();
        Totals all = new Totals();
        for (int pass = 0; pass < 2; pass++) {
            boolean refund = pass == 1;
            for (JSONObject r : rows(c, refund ? "after_sales" : "orders", b, e, q.getJSONArray(refund ? "aftersale_status" : "status"), shops)) {
                if (!match(q, "drp_co_id", r.getString("drp_id")) || !match(q, "creator", r.getString("creator"))) continue;
                all.add(r, refund);
                Totals t = byDrp.computeIfAbsent(String.valueOf(r.getString(by)), k -> new Totals());
                JSONObject drp = c.store().find("drps", "drp_id", r.get("drp_id")), u = c.store().user(r.getString("creator"));
                t.drpId = r.getString("drp_id");
                t.drpName = r.getString("drp_name") != null || drp == null ? r.getString("drp_name") : drp.getString("name");
                t.creator = r.getString("creator");
                t.creatorName = r.getString("creator_name") != null || u == null ? r.getString("creator_name") : u.getString("name");
                t.add(r, refund);
            }
        }
        JSONObject m = new JSONObject(true);
        m.put("amount", all.amount[0].subtract(all.amount[1]).toPlainString());
        m.put("num", String.valueOf(all.num[0] + all.num[1]));
        m.put("qty", String.valueOf(all.qty[0] - all.qty[1]));
        m.put("saleamount", all.amount[0].toPlainString());
        m.put("salenum", String.valueOf(all.num[0]));
        m.put("saleqty", String.valueOf(all.qty[0]));
        m.put("refundamount", all.amount[1].toPlainString());
        m.put("refundnum", String.valueOf(all.num[1]));
        m.put("refundqty", String.valueOf(all.qty[1]));
        JSONArray datas = new JSONArray();
        List<Totals> lines = new java.util.ArrayList<>(byDrp.values());
        lines.sort((x, y) -> y.amount[0].subtract(y.amount[1]).compareTo(x.amount[0].subtract(x.amount[1])));
        for (Totals t : lines) {
            JSONObject f = new JSONObject(true);
            f.put("sale_amount", t.amount[0].toPlainString());
            f.put("refund_amount", t.amount[1].toPlainString());
            f.put("amount", t.amount[0].subtract(t.amount[1]).toPlainString());
            f.put("sale_num", String.valueOf(t.num[0]));
            f.put("refund_num", String.valueOf(t.num[1]));
            f.put("sale_qty", String.valueOf(t.qty[0]));
            f.put("refund_qty", String.valueOf(t.qty[1]));
            f.put("drp_co_id", t.drpId);
            f.put("drp_co_name", t.drpName);
            f.put("creator", t.creator);
            f.put("creator_name", t.creatorName);
            datas.add(f);
        }
        m.put("datas", datas);
        return m;
    }

    private static boolean match(JSONObject q, String key, String value) {
        String want = q.getString(key);
        return want == null || want.isEmpty() || want.equals(value);
    }

    /** Per day and per month (yyyy-MM-dd / yyyy-MM) sale and return sums of the range. */
    private static JSONObject loadRpt(Call c, JSONObject q) {
        String b = q.getString("begin_date"), e = q.getString("end_date");
        Map<String, Totals> days = new java.util.TreeMap<>(), months = new java.util.TreeMap<>();
        for (int pass = 0; pass < 2; pass++) {
            boolean refund = pass == 1;
            for (JSONObject r : rows(c, refund ? "after_sales" : "orders", b, e, refund ? null : q.getJSONArray("statuss"), q.getJSONArray("shopids"))) {
                days.computeIfAbsent(r.getString("created").substring(0, 10), k -> new Totals()).add(r, refund);
                months.computeIfAbsent(r.getString("created").substring(0, 7), k -> new Totals()).add(r, refund);
            }
        }
        JSONObject m = new JSONObject(true);
        m.put("months_data", chart(months));
        m.put("days_data", chart(days));
        return m;
    }

    private static JSONArray chart(Map<String, Totals> byDate) {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Totals> d : byDate.entrySet()) {
            Totals t = d.getValue();
            JSONObject row = new JSONObject(true);
            row.put("dt", d.getKey());
            row.put("sale_amount", t.amount[0].toPlainString());
            row.put("return_amount", t.amount[1].toPlainString());
            row.put("sale_qty", String.valueOf(t.qty[0]));
            row.put("return_qty", String.valueOf(t.qty[1]));
            row.put("sale_cnt", String.valueOf(t.num[0]));
            row.put("return_cnt", String.valueOf(t.num[1]));
            a.add(row);
        }
        return a;
    }

    /** Amount, count and quantity of sales [0] and refunds [1]. */
    private static class Totals {
        BigDecimal[] amount = {BigDecimal.ZERO.setScale(2), BigDecimal.ZERO.setScale(2)};
        int[] num = new int[2], qty = new int[2];
        String drpId, drpName, creator, creatorName;

        void add(JSONObject r, boolean refund) {
            int i = refund ? 1 : 0;
            String a = r.getString("amount");
            amount[i] = amount[i].add(a == null || a.isEmpty() ? BigDecimal.ZERO : new BigDecimal(a));
            num[i]++;
            qty[i] += r.getIntValue("qty");
        }
    }
}
