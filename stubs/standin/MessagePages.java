/* Stand-in of the app's server: messages. /mobile/msg.aspx (the session cookie's user's messages
 * newer than t, table msgs), the page a message link opens (/mobile/msg/view.aspx?gid=), and the
 * supplier item messages on the MX root (tables mx_companies, mx_spus, mx_msgs; supplierId is the
 * session company's co_id, a company is the buyer who leaves messages on the supplier's styles). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessagePages {
    public static void register(StandInServer s) {
        s.raw("/mobile/msg.aspx", c -> {
            JSONObject user = c.userOrNull();
            if (user == null) return StandInServer.envelope(false, null, Fail.gotoLogin().getMessage(), true);
            String t = c.query("t") == null ? "" : c.query("t");
            JSONArray out = new JSONArray();
            for (JSONObject m : sorted(c.store().table("msgs"), "time")) {
                if (!mine(m, user) || m.getString("time").compareTo(t) <= 0) continue;
                JSONObject r = new JSONObject(true);
                for (String k : new String[]{"gid", "type", "title", "body", "url", "time"}) r.put(k, m.getString(k) == null ? "" : m.getString(k));
                r.put("read", false);
                out.add(r);
            }
            JSONObject reply = new JSONObject(true);
            reply.put("msg", out);
            return reply;
        });

        s.raw("/mobile/msg/view.aspx", c -> {
            JSONObject m = c.store().find("msgs", "gid", c.query("gid"));
            if (m == null || c.userOrNull() == null || !mine(m, c.userOrNull())) return "<html><body><p>消息不存在</p></body></html>";
            return "<html><head><meta charset=\"utf-8\"><title>" + esc(m.getString("title")) + "</title></head><body><h3>"
                    + esc(m.getString("title")) + "</h3><p>" + esc(m.getString("time")) + "</p><p>" + esc(m.getString("body")) + "</p></body></html>";
        });

        s.mx("/open/purchase/msgApi/latestMxMsg", c -> {
            List<JSONObject> list = companies(c.store(), c.query("supplierId"));
            if (list.isEmpty()) throw new Fail("暂无选款消息");
            return list.get(0);
        });

        s.mx("/open/purchase/msgApi/mxMsg", c -> companies(c.store(), c.query("supplierId")));

        s.mx("/open/purchase/msgApi/itemSpuMsgList", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject spu : c.store().findAll("mx_spus", "supplier_id", c.query("supplierId"))) {
                if (spu.getString("company_id").equals(c.query("companyId"))) out.add(kuan(c.store(), spu));
            }
            out.sort(Comparator.comparing((JSONObject k) -> k.getString("updated")).reversed());
            return out;
        });

        s.mx("/open/purchase/msgApi/itemMsgInfo", c -> {
            spu(c.store(), c.query("itemSpuId"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : sorted(live(c.store(), c.query("itemSpuId")), "created")) out.add(detail(m));
            return out;
        });

        s.mx("/open/purchase/msgApi/addItemSpuMsg", c -> {
            JSONObject b = c.bodyJson();
            JSONObject spu = spu(c.store(), b.getString("itemSpuId"));
            JSONObject supplier = c.store().company(spu.getString("supplier_id"));
            JSONObject m = new JSONObject(true);
            m.put("id", c.store().nextId());
            m.put("item_spu_id", spu.getString("item_spu_id"));
            m.put("user_type", "supplier");
            m.put("user_name", supplier == null ? "" : supplier.getString("co_name"));
            m.put("msg_content", b.getString("msgContent"));
            m.put("msg_pic", b.getString("msgPic"));
            m.put("read", true);
            m.put("deleted", false);
            m.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            c.store().table("mx_msgs").add(m);
            return detail(m);
        });

        s.mx("/open/purchase/msgApi/readItemSpuMsg", c -> {
            for (JSONObject m : live(c.store(), spu(c.store(), c.query("itemSpuId")).getString("item_spu_id"))) m.put("read", true);
            return null;
        });

        s.mx("/open/purchase/msgApi/removeItemSpuMsg", c -> {
            JSONObject m = c.store().find("mx_msgs", "id", c.query("msgId"));
            if (m == null || m.getBooleanValue("deleted")) throw new Fail("留言不存在或已删除");
            if (!"supplier".equals(m.getString("user_type"))) throw new Fail("只能删除自己的留言");
            m.put("deleted", true);
            return null;
        });
    }

    /** A message is for one user (u_id) or, without u_id, for every user of its company. */
    private static boolean mine(JSONObject m, JSONObject user) {
        return m.get("u_id") != null ? m.getString("u_id").equals(user.getString("u_id"))
                : user.getString("co_id").equals(m.getString("co_id"));
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, String key) {
        List<JSONObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((JSONObject r) -> r.getString(key)));
        return out;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject spu(Store store, String itemSpuId) {
        JSONObject spu = store.find("mx_spus", "item_spu_id", itemSpuId);
        if (spu == null) throw new Fail("款式不存在");
        return spu;
    }

    /** The style's messages not deleted. */
    private static List<JSONObject> live(Store store, String itemSpuId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : store.findAll("mx_msgs", "item_spu_id", itemSpuId)) if (!m.getBooleanValue("deleted")) out.add(m);
        return out;
    }

    /** MxKuanMsgModel: one style, its unread count (the buyer's messages not read) and last message time. */
    private static JSONObject kuan(Store store, JSONObject spu) {
        JSONObject k = new JSONObject(true);
        k.put("id", spu.getString("item_spu_id"));
        k.put("itemSpuId", spu.getString("item_spu_id"));
        k.put("companyId", spu.getString("company_id"));
        k.put("supplierId", spu.getString("supplier_id"));
        k.put("itemName", spu.getString("item_name"));
        k.put("styleCode", spu.getString("style_code"));
        k.put("pic", spu.getString("pic"));
        k.put("checkNum", spu.getIntValue("check_num"));
        k.put("dayCollectId", spu.getString("day_collect_id"));
        k.put("created", spu.getString("created"));
        int unread = 0;
        String updated = spu.getString("created");
        for (JSONObject m : live(store, spu.getString("item_spu_id"))) {
            if (!m.getBooleanValue("read") && !"supplier".equals(m.getString("user_type"))) unread++;
            if (m.getString("created").compareTo(updated) > 0) updated = m.getString("created");
        }
        k.put("unreadNum", unread);
        k.put("updated", updated);
        return k;
    }

    /** MxMsgModel per buyer company with styles of this supplier, latest first. */
    private static List<JSONObject> companies(Store store, String supplierId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject co : store.table("mx_companies")) {
            JSONObject r = null;
            for (JSONObject spu : store.findAll("mx_spus", "company_id", co.getString("company_id"))) {
                if (!spu.getString("supplier_id").equals(supplierId)) continue;
                JSONObject k = kuan(store, spu);
                if (r == null) {
                    r = new JSONObject(true);
                    r.put("id", co.getString("company_id"));
                    r.put("companyId", co.getString("company_id"));
                    r.put("companyName", co.getString("name"));
                    r.put("pic", co.getString("pic"));
                    r.put("supplierId", supplierId);
                    r.put("updated", "");
                }
                r.put("unreadMsgNum", r.getIntValue("unreadMsgNum") + k.getIntValue("unreadNum"));
                r.put("checkNum", r.getIntValue("checkNum") + k.getIntValue("checkNum"));
                r.put("pushNum", r.getIntValue("pushNum") + 1);
                if (k.getString("updated").compareTo(r.getString("updated")) > 0) r.put("updated", k.getString("updated"));
            }
            if (r != null) out.add(r);
        }
        out.sort(Comparator.comparing((JSONObject r) -> r.getString("updated")).reversed());
        return out;
    }

    /** MxDetialItemModel. */
    private static JSONObject detail(JSONObject m) {
        JSONObject d = new JSONObject(true);
        d.put("id", m.getString("id"));
        d.put("itemSpuId", m.getString("item_spu_id"));
        d.put("msgContent", m.getString("msg_content") == null ? "" : m.getString("msg_content"));
        d.put("msgPic", m.getString("msg_pic") == null ? "" : m.getString("msg_pic"));
        d.put("readStatus", m.getBooleanValue("read"));
        d.put("userName", m.getString("user_name"));
        d.put("userType", m.getString("user_type"));
        d.put("created", m.getString("created"));
        d.put("updated", m.getString("created"));
        d.put("deleted", false);
        return d;
    }
}
