/* Stand-in of the app's server: printing. The company's print template (table print_tmps, one row
 * per co_id; SearchPrintTmp / SavePrintTmp) and the print texts the app sends as they are to the
 * Bluetooth printer: receipts of orders (getPrintCode(s)), of after-sales (getPrintCodeReturn(s))
 * and labels of purchase order lines (purchase.aspx GetPrintString), in the template's command
 * language (print_code "tsc": TSPL commands; "esc": ESC/POS), paper width print_size cm, layout
 * printtmp, copies, title, barcode, QR code and remarks. common.aspx GetPrintString names the PC
 * print relay of the company (companies.print_relay "host:port"). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrintPages {
    static final String[] TMP_FIELDS = {"copies", "printtmp", "aftertmp", "print_size", "remarks", "title", "titlesize",
            "qrname", "qrcode", "barcode", "drp_amount", "propertie", "qrcodes", "print_code"};

    public static void register(StandInServer s) {
        s.page("/app/storefront/bill/sale_new.aspx")
                .on("SearchPrintTmp", c -> template(c))
                .on("SavePrintTmp", c -> {
                    JSONObject in = c.getJson(0);
                    String copies = in.getString("copies");
                    if (copies == null || !copies.trim().matches("[1-9]\\d{0,1}")) throw new Fail("打印份数请填写1-99的整数");
                    JSONObject row = c.store().find("print_tmps", "co_id", c.user().getString("co_id"));
                    if (row == null) {
                        row = new JSONObject(true);
                        row.put("co_id", c.user().getString("co_id"));
                        c.store().table("print_tmps").add(row);
                    }
                    for (String f : TMP_FIELDS) if (in.containsKey(f)) row.put(f, in.get(f));
                    row.put("copies", copies.trim());
                    return true;
                })
                .on("getPrintCode", c -> code(receipt(c, "orders", "o_id", c.getString(0))))
                .on("getPrintCodeReturn", c -> code(receipt(c, "after_sales", "as_id", c.getString(0))))
                .on("getPrintCodes", c -> code(receipts(c, "orders", "o_id")))
                .on("getPrintCodeReturns", c -> code(receipts(c, "after_sales", "as_id")));

        s.page("/mobile/service/scm/purchase.aspx").on("GetPrintString", c -> {
            JSONObject in = c.getJson(0);
            JSONObject po = c.store().find("purchases", "po_id", in.getString("po_id"));
            if (po == null) throw new Fail("采购单不存在");
            JSONObject t = template(c);
            JSONArray data = new JSONArray();
            for (Object o : in.getJSONArray("JsonData")) {
                JSONObject sent = (JSONObject) o;
                JSONObject line = null;
                for (Object i : po.getJSONArray("items") == null ? new JSONArray() : po.getJSONArray("items")) {
                    if (sent.getString("sku_id").equals(((JSONObject) i).getString("sku_id"))) line = (JSONObject) i;
                }
                if (line == null) throw new Fail("商品" + sent.getString("sku_id") + "不在采购单" + po.getString("po_id") + "中");
                List<String> lines = new ArrayList<>();
                lines.add(or(sent.getString("name"), line.getString("name")));
                lines.add(or(sent.getString("spec"), or(line.getString("properties_value"), join(line.getString("color"), line.getString("size")))));
                lines.add("货号:" + or(sent.getString("supplier_i_id"), line.getString("supplier_i_id")));
                int qty = Math.max(1, new BigDecimal(sent.getString("qty") == null ? "1" : sent.getString("qty")).intValue());
                data.add(render(t.getString("print_code"), 40, lines, sent.getString("sku_id"), "", qty));
            }
            JSONObject r = new JSONObject(true);
            r.put("data", data);
            return r;
        });

        s.page("/mobile/service/base/common.aspx").on("GetPrintString", c -> {
            String relay = c.company().getString("print_relay");
            if (relay == null || relay.isEmpty()) throw new Fail("没有设置打印服务，请先在电脑端设置打印中转");
            JSONObject r = new JSONObject(true);
            r.put("ip", relay);
            return r;
        });
    }

    /** The company's template (PrintSettingModel), the default one while none was saved. */
    static JSONObject template(Call c) {
        JSONObject row = c.store().find("print_tmps", "co_id", c.user().getString("co_id"));
        JSONObject t = new JSONObject(true);
        t.put("copies", "1");
        t.put("printtmp", "0");
        t.put("aftertmp", "");
        t.put("print_size", "8");
        t.put("remarks", new JSONArray());
        t.put("title", c.company().getString("co_name"));
        t.put("titlesize", "");
        t.put("qrname", "");
        t.put("qrcode", "");
        t.put("barcode", "false");
        t.put("drp_amount", "false");
        t.put("propertie", "false");
        t.put("qrcodes", new JSONObject());
        t.put("print_code", "tsc");
        if (row != null) for (String f : TMP_FIELDS) if (row.get(f) != null) t.put(f, row.get(f));
        return t;
    }

    private static JSONObject code(String text) {
        JSONObject r = new JSONObject(true);
        r.put("printCode", text);
        return r;
    }

    private static String receipts(Call c, String table, String key) {
        StringBuilder sb = new StringBuilder();
        for (String id : (c.getString(0) == null ? "" : c.getString(0)).split(",")) {
            if (!id.trim().isEmpty()) sb.append(receipt(c, table, key, id.trim()));
        }
        if (sb.length() == 0) throw new Fail("请选择要打印的单据");
        return sb.toString();
    }

    /** The receipt of one order / after-sale as the template lays it out. */
    private static String receipt(Call c, String table, String key, String id) {
        JSONObject o = c.store().find(table, key, id);
        if (o == null) throw new Fail((key.equals("o_id") ? "订单" : "售后单") + "不存在：" + id);
        JSONObject t = template(c);
        boolean spec = t.getBooleanValue("propertie");
        List<String> lines = new ArrayList<>();
        lines.add(t.getString("title"));
        lines.add((key.equals("o_id") ? "单号:" : "售后单号:") + id);
        lines.add("时间:" + o.getString("created"));
        JSONObject drp = c.store().find("drps", "drp_id", o.getString("drp_id"));
        String drpName = drp != null ? drp.getString("name") : o.getString("drp_name");
        if (drpName != null && !drpName.isEmpty()) lines.add("客户:" + drpName);
        lines.add("--");
        JSONArray items = o.getJSONArray("items") == null ? new JSONArray() : o.getJSONArray("items");
        if ("0".equals(t.getString("printtmp"))) {
            for (Object i : items) {
                JSONObject it = (JSONObject) i;
                lines.add((spec ? "" : it.getString("name") + " ") + join(it.getString("color"), it.getString("size"))
                        + " " + it.getString("qty") + "x" + it.getString("price") + "=" + it.getString("amount"));
            }
        } else {
            // 按款：每款一行合计；交叉表（2-4）再按颜色列出各尺码数量
            Map<String, List<JSONObject>> styles = new LinkedHashMap<>();
            for (Object i : items) styles.computeIfAbsent(((JSONObject) i).getString("i_id"), k -> new ArrayList<>()).add((JSONObject) i);
            for (List<JSONObject> its : styles.values()) {
                BigDecimal qty = BigDecimal.ZERO, amount = BigDecimal.ZERO;
                Map<String, StringBuilder> colors = new LinkedHashMap<>();
                for (JSONObject it : its) {
                    qty = qty.add(it.getBigDecimal("qty"));
                    amount = amount.add(it.getBigDecimal("amount"));
                    colors.computeIfAbsent(it.getString("color"), k -> new StringBuilder()).append(" ").append(it.getString("size")).append("*").append(it.getString("qty"));
                }
                JSONObject first = its.get(0);
                lines.add((spec ? first.getString("i_id") : first.getString("name")) + " " + qty.stripTrailingZeros().toPlainString()
                        + "件 " + amount.stripTrailingZeros().toPlainString());
                if (!"1".equals(t.getString("printtmp"))) for (Map.Entry<String, StringBuilder> e : colors.entrySet()) lines.add("  " + e.getKey() + ":" + e.getValue());
            }
        }
        lines.add("--");
        lines.add("合计:" + o.getString("qty") + "件 " + o.getString("amount") + "元");
        if (t.getBooleanValue("drp_amount")) {
            BigDecimal paid = o.getBigDecimal("paid_amount");
            for (Object p : paid != null || o.getJSONArray("pays") == null ? new JSONArray() : o.getJSONArray("pays"))
                paid = (paid == null ? BigDecimal.ZERO : paid).add(((JSONObject) p).getBigDecimal("amount"));
            lines.add("客户实付:" + (paid == null ? "0" : paid.toPlainString()) + "元");
        }
        for (Object r : t.getJSONArray("remarks") == null ? new JSONArray() : t.getJSONArray("remarks")) lines.add(String.valueOf(r));
        if (!t.getString("qrname").isEmpty()) lines.add(t.getString("qrname"));
        int width = 10 * Math.max(1, t.getIntValue("print_size"));
        return render(t.getString("print_code"), width, lines, t.getBooleanValue("barcode") ? id : "", t.getString("qrcode"), Math.max(1, t.getIntValue("copies")));
    }

    /** TSPL (default) or ESC/POS text of lines ("--" = rule), an optional CODE128 barcode and QR code, copies times. */
    static String render(String lang, int widthMm, List<String> lines, String barcode, String qr, int copies) {
        StringBuilder sb = new StringBuilder();
        if ("esc".equals(lang)) {
            String rule = new String(new char[widthMm * 6 / 10]).replace('\0', '-');
            StringBuilder one = new StringBuilder("\u001b@");
            for (String l : lines) one.append(l.equals("--") ? rule : l).append('\n');
            if (!barcode.isEmpty()) one.append("\u001dh\u0050\u001dk\u0049").append((char) (barcode.length() + 2)).append("{B").append(barcode).append('\n');
            if (qr != null && !qr.isEmpty()) {
                int n = qr.length() + 3;
                one.append("\u001d(k\u0003\u0000\u0031\u0043\u0006").append("\u001d(k").append((char) (n % 256)).append((char) (n / 256))
                        .append("\u0031\u0050\u0030").append(qr).append("\u001d(k\u0003\u0000\u0031\u0051\u0030\n");
            }
            one.append("\n\n\n\u001dV\u0001");
            for (int i = 0; i < copies; i++) sb.append(one);
            return sb.toString();
        }
        int y = 16;
        StringBuilder body = new StringBuilder();
        for (String l : lines) {
            if (l.equals("--")) body.append("BAR 8,").append(y + 10).append(',').append(widthMm * 8 - 16).append(",2\r\n");
            else body.append("TEXT 8,").append(y).append(",\"TSS24.BF2\",0,1,1,\"").append(l.replace("\"", "\\[\"]")).append("\"\r\n");
            y += 30;
        }
        if (!barcode.isEmpty()) {
            body.append("BARCODE 8,").append(y).append(",\"128\",60,1,0,2,2,\"").append(barcode).append("\"\r\n");
            y += 90;
        }
        if (qr != null && !qr.isEmpty()) {
            body.append("QRCODE 8,").append(y).append(",L,5,A,0,\"").append(qr.replace("\"", "\\[\"]")).append("\"\r\n");
            y += 180;
        }
        sb.append("SIZE ").append(widthMm).append(" mm,").append(y / 8 + 8).append(" mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 0\r\nCLS\r\n")
                .append(body).append("PRINT 1,").append(copies).append("\r\n");
        return sb.toString();
    }

    private static String or(String a, String b) {
        return a != null && !a.isEmpty() ? a : b == null ? "" : b;
    }

    private static String join(String color, String size) {
        return (color == null ? "" : color) + (size == null || size.isEmpty() ? "" : "/" + size);
    }
}
