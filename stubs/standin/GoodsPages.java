/* Stand-in of the app's server: goods, categories, platform goods, picture upload.
 * Tables: items (i_id, co_id, name, pic, price, c_price, c_id, c_name, autoid, created, plus_status, drps,
 * detail_images, video_url, color_images, brand_id, brand_name, sub_name), skus (sku_id, co_id, i_id, name,
 * color, size, properties_value, price, c_price, qty, autoid), categories (cid, name, parent_cid, is_parent: the
 * category tree), category_binds (id, co_id, cid, name: the company's own names for categories), default_specs,
 * uploads (key, hash, size, data: files taken by the Qiniu form upload at "/"); a company's platform shop is its
 * shops row with shop_type "Doucang" (Status "" | UnAudit | Audit | Fail). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GoodsPages {
    static final String SALE = "/app/storefront/bill/sale_new.aspx";
    static final String DC_ITEM = "/app/storefront/doucang/item.aspx";
    // 七牛上传凭证：access key 与签名密钥
    static final String QN_AK = "standin-ak", QN_SK = "standin-sk", QN_BUCKET = "stalls";

    public static void register(StandInServer s) {
        s.page(SALE)
                .on("SearchItemPageAppNoDrp", GoodsPages::searchItems)
                .on("LoadSkusByIid", c -> goods(c.store(), item(c, c.getString(0)), null))
                .on("SaveItemForDoucang", GoodsPages::saveItem)
                .on("DelItem", c -> {
                    JSONObject item = item(c, c.getString(0));
                    c.store().table("items").remove(item);
                    c.store().table("skus").removeAll(skus(c.store(), item));
                    return "true";
                })
                .on("DefaulProperties", GoodsPages::defaultSpecs)
                .on("SearchCategory", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject cat : c.store().findAll("categories", "parent_cid", c.getString(0))) {
                        out.add(category(cat, bind(c, cat.getString("cid"))));
                    }
                    return out;
                })
                .on("SaveCategory", c -> {
                    JSONObject o = c.getJson(0);
                    JSONObject cat = c.store().find("categories", "cid", o.getString("c_id"));
                    String name = o.getString("name") == null ? "" : o.getString("name").trim();
                    if (cat == null || cat.getBooleanValue("is_parent") || name.isEmpty()) return "false";
                    JSONObject b = bind(c, cat.getString("cid"));
                    if (b == null) {
                        b = new JSONObject(true);
                        b.put("co_id", coId(c));
                        b.put("cid", cat.getString("cid"));
                        c.store().insert("category_binds", "id", b);
                    }
                    b.put("name", name);
                    return "true";
                })
                .on("RemoveCategory", c -> c.store().table("category_binds").remove(bind(c, c.getString(0))) ? "true" : "false")
                .on("SearchBindCategory", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject b : c.store().findAll("category_binds", "co_id", coId(c))) {
                        JSONObject cat = c.store().find("categories", "cid", b.getString("cid"));
                        if (cat != null) out.add(category(cat, b));
                    }
                    return out;
                });

        s.page("/app/storefront/common/Data.aspx").on("ItemTotal", c -> {
            long count = 0, qty = 0;
            for (JSONObject item : c.store().findAll("items", "co_id", coId(c))) {
                count++;
                for (JSONObject sku : skus(c.store(), item)) qty += stock(c.store(), sku, null);
            }
            JSONObject r = new JSONObject(true);
            r.put("itemcount", count);
            r.put("itemqty", qty);
            return r.toJSONString();
        });

        s.page("/app/storefront/doucang/doucang.aspx")
                .on("CheckDouCangStatus", c -> {
                    JSONObject shop = platformShop(c);
                    return shop != null && "Audit".equalsIgnoreCase(shop.getString("Status")) ? "true" : "false";
                })
                .on("GetQiNiuToken", c -> {
                    JSONObject policy = new JSONObject(true);
                    policy.put("scope", QN_BUCKET);
                    policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
                    String encoded = b64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
                    return QN_AK + ":" + sign(encoded) + ":" + encoded;
                });

        s.page("/app/storefront/doucang/shop.aspx").on("PlusShopData", c -> {
            JSONObject shop = platformShop(c);
            if (shop == null) throw new Fail("没获取到店铺信息");
            JSONObject r = new JSONObject(true);
            r.putAll(shop);
            r.put("ShopId", shop.getString("shop_id"));
            r.put("ShopName", shop.getString("shop_name"));
            r.put("Status", shop.getString("Status") == null ? "" : shop.getString("Status"));
            return r;
        });

        s.page(DC_ITEM)
                .on("ItemDetail", c -> {
                    JSONObject item = c.getString(0) == null ? null : findItem(c, c.getString(0));
                    if (item == null) return null;
                    JSONObject d = new JSONObject(true);
                    d.put("ItemId", item.getString("autoid"));
                    d.put("IId", item.getString("i_id"));
                    d.put("ItemName", item.getString("name"));
                    d.put("CategoryId", item.getString("c_id"));
                    d.put("CategoryName", categoryName(c, item));
                    d.put("BrandId", item.getString("brand_id"));
                    d.put("BrandName", item.getString("brand_name"));
                    d.put("SubName", item.getString("sub_name"));
                    d.put("VideoUrl", item.getString("video_url"));
                    d.put("PlusStatus", status(item));
                    d.put("FailMsg", item.getString("fail_msg"));
                    d.put("DetailImages", item.getJSONArray("detail_images") == null ? new JSONArray() : item.getJSONArray("detail_images"));
                    JSONArray skus = new JSONArray();
                    JSONObject colors = item.getJSONObject("color_images");
                    for (String color : colors == null ? new LinkedHashSet<String>() : colors.keySet()) {
                        JSONObject sku = new JSONObject(true);
                        sku.put("ColorName", color);
                        sku.put("Pic", colors.getString(color));
                        skus.add(sku);
                    }
                    d.put("Skus", skus);
                    return d.toJSONString();
                })
                .on("UpdateItem", c -> {
                    JSONObject o = c.getJson(0);
                    JSONObject item = item(c, o.getString("i_id"));
                    item.put("detail_images", o.getJSONArray("detailimages"));
                    item.put("video_url", o.getString("videourl"));
                    item.put("brand_id", o.getString("BrandId"));
                    item.put("brand_name", o.getString("BrandName"));
                    item.put("sub_name", o.getString("remark"));
                    item.put("color_images", o.getJSONObject("colorimages"));
                    return "true";
                })
                .on("SearchItems", c -> {
                    JSONObject r = new JSONObject(true);
                    for (Object id : c.getJsonArray(0)) {
                        JSONObject item = findItem(c, String.valueOf(id));
                        r.put(String.valueOf(id), item == null ? "none" : status(item));
                    }
                    return r;
                })
                .on("ItemsOnSale", c -> {
                    for (String id : c.getJson(0).keySet()) item(c, id).put("plus_status", "UnAudit");
                    return "true";
                })
                .on("ItemsUnSale", c -> {
                    for (Object id : c.getJsonArray(0)) item(c, String.valueOf(id)).put("plus_status", "InWareHouse");
                    return "true";
                })
                .on("UpdateItemsMiXuan", c -> {
                    String drp = c.getString(0);
                    JSONObject d = null;
                    for (JSONObject row : c.store().findAll("drps", "co_id", coId(c))) {
                        if (String.valueOf(drp).equals(row.getString("drp_id")) || String.valueOf(drp).equals(row.getString("no"))) d = row;
                    }
                    if (d == null) throw new Fail("分销商不存在");
                    for (String id : c.getJson(1).keySet()) {
                        JSONObject item = item(c, id);
                        JSONArray drps = item.getJSONArray("drps") == null ? new JSONArray() : item.getJSONArray("drps");
                        if (!drps.contains(d.getString("drp_id"))) drps.add(d.getString("drp_id"));
                        item.put("drps", drps);
                    }
                    return "true";
                });

        s.raw("/", GoodsPages::upload);
    }

    static String coId(Call c) {
        return c.user().getString("co_id");
    }

    static JSONObject findItem(Call c, String iId) {
        for (JSONObject item : c.store().findAll("items", "i_id", iId)) {
            if (coId(c).equals(item.getString("co_id"))) return item;
        }
        return null;
    }

    static JSONObject item(Call c, String iId) {
        JSONObject item = findItem(c, iId);
        if (item == null) throw new Fail("商品不存在：" + iId);
        return item;
    }

    static List<JSONObject> skus(Store store, JSONObject item) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject sku : store.findAll("skus", "i_id", item.getString("i_id"))) {
            if (sku.get("co_id") == null || item.getString("co_id").equals(sku.getString("co_id"))) out.add(sku);
        }
        return out;
    }

    /** 库存：库存表里有该 SKU 时取其合计（可限定仓库），否则取商品资料里填的数量 */
    static long stock(Store store, JSONObject sku, String wmsCoId) {
        List<JSONObject> rows = store.findAll("stock", "sku_id", sku.getString("sku_id"));
        if (rows.isEmpty()) return sku.getLongValue("qty");
        long qty = 0;
        for (JSONObject r : rows) {
            if (wmsCoId == null || wmsCoId.isEmpty() || wmsCoId.equals(r.getString("wms_co_id"))) qty += r.getLongValue("qty");
        }
        return qty;
    }

    static String status(JSONObject item) {
        String s = item.getString("plus_status");
        return s == null || s.isEmpty() ? "none" : s;
    }

    static JSONObject bind(Call c, String cid) {
        for (JSONObject b : c.store().findAll("category_binds", "cid", cid)) {
            if (coId(c).equals(b.getString("co_id"))) return b;
        }
        return null;
    }

    static String categoryName(Call c, JSONObject item) {
        JSONObject b = bind(c, item.getString("c_id"));
        return b != null ? b.getString("name") : item.getString("c_name");
    }

    static JSONObject category(JSONObject cat, JSONObject bind) {
        JSONObject m = new JSONObject(true);
        m.put("cid", cat.getString("cid"));
        m.put("name", bind != null ? bind.getString("name") : cat.getString("name"));
        m.put("parent_cid", cat.getString("parent_cid"));
        m.put("is_parent", cat.getBooleanValue("is_parent"));
        m.put("isLeaf", String.valueOf(!cat.getBooleanValue("is_parent")));
        m.put("bind_name", bind == null ? "" : bind.getString("name"));
        return m;
    }

    static JSONObject platformShop(Call c) {
        for (JSONObject shop : c.store().findAll("shops", "co_id", coId(c))) {
            if ("Doucang".equalsIgnoreCase(shop.getString("shop_type"))) return shop;
        }
        return null;
    }

    /** ProductModel（款）；带 skus 时为 LoadSkusByIid 的 GoodsModel */
    static JSONObject goods(Store store, JSONObject item, String wmsCoId) {
        JSONObject m = new JSONObject(true);
        for (String k : new String[]{"i_id", "name", "pic", "price", "c_price", "c_id", "c_name", "autoid", "co_id", "created"}) {
            m.put(k, item.getString(k) == null ? "" : item.getString(k));
        }
        m.put("pic_big", m.get("pic"));
        m.put("short_name", m.get("name"));
        m.put("sale_price", m.get("price"));
        m.put("market_price", m.get("price"));
        m.put("category", m.get("c_name"));
        JSONArray skus = new JSONArray();
        Set<String> colors = new LinkedHashSet<>(), sizes = new LinkedHashSet<>();
        long qty = 0;
        for (JSONObject sku : skus(store, item)) {
            long q = stock(store, sku, wmsCoId);
            qty += q;
            JSONObject k = new JSONObject(true);
            for (String f : new String[]{"i_id", "sku_id", "name", "color", "size", "properties_value", "pic", "price", "autoid", "co_id"}) {
                k.put(f, sku.getString(f) == null ? "" : sku.getString(f));
            }
            if (sku.get("properties_value") == null) k.put("properties_value", sku.getString("color") + ";" + sku.getString("size"));
            if (sku.get("name") == null) k.put("name", item.getString("name"));
            k.put("sale_price", sku.getString("price"));
            k.put("cost_price", sku.getString("c_price"));
            k.put("category", item.getString("c_name"));
            k.put("c_id", item.getString("c_id"));
            k.put("qty", String.valueOf(q));
            k.put("stock", String.valueOf(q));
            skus.add(k);
            colors.add(sku.getString("color"));
            sizes.add(sku.getString("size"));
        }
        m.put("qty", String.valueOf(qty));
        m.put("skus", skus);
        m.put("colorList", new ArrayList<>(colors));
        m.put("sizeList", new ArrayList<>(sizes));
        return m;
    }

    static Object searchItems(Call c) {
        int page = Math.max(1, c.getInt(0)), size = Math.max(1, c.getInt(1));
        JSONObject q = c.getJson(2) == null ? new JSONObject() : c.getJson(2);
        String text = q.getString("sku_id") != null && !q.getString("sku_id").trim().isEmpty() ? q.getString("sku_id") : q.getString("jx");
        text = text == null ? "" : text.trim().toLowerCase();
        String cId = q.getString("c_id"), iId = q.getString("i_id");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject item : c.store().findAll("items", "co_id", coId(c))) {
            if (cId != null && !cId.isEmpty() && !cId.equals(item.getString("c_id"))) continue;
            if (iId != null && !iId.isEmpty() && !iId.equals(item.getString("i_id"))) continue;
            boolean match = text.isEmpty() || item.getString("i_id").toLowerCase().contains(text)
                    || String.valueOf(item.getString("name")).toLowerCase().contains(text);
            for (JSONObject sku : skus(c.store(), item)) {
                match = match || sku.getString("sku_id").toLowerCase().contains(text) || text.equals(sku.getString("barcode"));
            }
            if (match) hits.add(0, item);   // 新建的在前
        }
        JSONArray datas = new JSONArray();
        int from = (page - 1) * size, to = Math.min(hits.size(), from + size);
        for (int i = from; i < to; i++) {
            JSONObject m = goods(c.store(), hits.get(i), q.getString("wms_co_id"));
            m.put("category", categoryName(c, hits.get(i)));
            m.remove("skus");
            datas.add(m);
        }
        JSONObject r = new JSONObject(true);
        r.put("isnext", to < hits.size());
        r.put("datas", datas);
        return r;
    }

    /** SaveItemForDoucang [json, "erp"]：新建或修改款及其 SKU；sku_id 为空但带 autoid 的是取消勾选的原 SKU，删除 */
    static Object saveItem(Call c) {
        Store store = c.store();
        JSONObject o = c.getJson(0);
        String co = coId(c);
        boolean isNew = o.getBooleanValue("isnew");
        String iId = o.getString("i_id") == null ? "" : o.getString("i_id").trim();
        JSONObject item = null;
        if (!isNew) {
            for (JSONObject row : store.findAll("items", "autoid", o.getString("auto_id"))) {
                if (co.equals(row.getString("co_id"))) item = row;
            }
            if (item == null) item = item(c, iId);
        }
        if (iId.isEmpty()) iId = item != null ? item.getString("i_id") : "I" + store.nextId();
        JSONObject same = findItem(c, iId);
        if (same != null && same != item) throw new Fail("款式编码已存在：" + iId);
        if (item == null) {
            item = new JSONObject(true);
            item.put("i_id", iId);
            item.put("co_id", Long.parseLong(co));
            item.put("autoid", store.nextId());
            item.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            item.put("plus_status", "none");
            store.table("items").add(item);
        }
        List<JSONObject> old = skus(store, item);
        for (JSONObject sku : old) sku.put("i_id", iId);
        item.put("i_id", iId);
        item.put("name", o.getString("name"));
        item.put("pic", o.getString("pic") == null ? "" : o.getString("pic"));
        item.put("c_id", o.getString("c_id"));
        item.put("c_name", o.getString("c_name"));
        JSONArray skus = o.getJSONArray("skus") == null ? new JSONArray() : o.getJSONArray("skus");
        for (int i = 0; i < skus.size(); i++) {
            JSONObject s = skus.getJSONObject(i);
            String skuId = s.getString("sku_id"), autoid = s.getString("autoid");
            JSONObject sku = null;
            for (JSONObject k : old) {
                if (skuId != null && !skuId.isEmpty() ? skuId.equals(k.getString("sku_id"))
                        : autoid != null && !autoid.isEmpty() && autoid.equals(k.getString("autoid"))) sku = k;
            }
            if ((skuId == null || skuId.isEmpty()) && sku != null) {
                store.table("skus").remove(sku);
                old.remove(sku);
                continue;
            }
            String pv = s.getString("properties_value") == null ? "" : s.getString("properties_value");
            if (sku == null) {
                for (JSONObject k : old) if (pv.equals(k.getString("properties_value"))) sku = k;
            }
            if (sku == null) {
                sku = new JSONObject(true);
                int n = old.size() + 1;
                while (store.find("skus", "sku_id", iId + "-" + n) != null) n++;
                sku.put("sku_id", iId + "-" + n);
                sku.put("co_id", Long.parseLong(co));
                sku.put("i_id", iId);
                sku.put("autoid", store.nextId());
                store.table("skus").add(sku);
                old.add(sku);
            }
            String[] cs = pv.split(";", 2);
            sku.put("name", o.getString("name"));
            sku.put("properties_value", pv);
            sku.put("color", cs[0]);
            sku.put("size", cs.length > 1 ? cs[1] : "");
            sku.put("pic", item.getString("pic"));
            sku.put("price", s.getString("price"));
            sku.put("c_price", s.getString("c_price"));
            sku.put("qty", s.getString("qty") == null || s.getString("qty").isEmpty() ? "0" : s.getString("qty"));
        }
        item.put("price", old.isEmpty() ? "0" : old.get(0).getString("price"));
        item.put("c_price", old.isEmpty() ? "0" : old.get(0).getString("c_price"));
        return iId;
    }

    /** DefaulProperties [json {color, size}, isSave]：公司默认颜色、尺码；保存时整体替换 */
    static Object defaultSpecs(Call c) {
        JSONObject spec = c.store().find("default_specs", "co_id", coId(c));
        if (spec == null) {
            spec = new JSONObject(true);
            spec.put("co_id", coId(c));
            spec.put("color", new JSONArray());
            spec.put("size", new JSONArray());
            c.store().table("default_specs").add(spec);
        }
        JSONObject o = c.getJson(0);
        if (c.getBool(1) && o != null) {
            for (String k : new String[]{"color", "size"}) {
                Object v = o.get(k);
                if (v instanceof JSONArray) spec.put(k, v);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("color", spec.getJSONArray("color"));
        r.put("size", spec.getJSONArray("size"));
        return r;
    }

    /** 七牛表单上传（multipart：token、key、file）：验证凭证后保存文件，回 {"key","hash"} */
    static Object upload(Call c) throws Exception {
        Map<String, byte[]> form = multipart(c);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
        String[] t = token.split(":");
        if (t.length != 3 || !QN_AK.equals(t[0]) || !sign(t[2]).equals(t[1])) throw new Fail("bad token");
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) throw new Fail("token out of date");
        byte[] file = form.get("file");
        if (file == null) throw new Fail("file is empty");
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
        // The hash is always Qiniu's single-block etag form (byte 0x16, then the SHA-1 of the
        // whole file). Qiniu itself uses that form only for files up to 4 MB; for larger files it
        // uses 0x96, then a SHA-1 over the SHA-1s of each 4 MB block.
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = b64(etag);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        // An upload to a key that already exists replaces the stored file here. With a scope that
        // names only the bucket, as this token has, Qiniu instead refuses to overwrite an existing
        // key whose content differs.
        c.store().table("uploads").removeIf(u -> key.equals(u.getString("key")));
        JSONObject u = new JSONObject(true);
        u.put("key", key);
        u.put("bucket", policy.getString("scope"));
        u.put("hash", hash);
        u.put("size", file.length);
        u.put("data", Base64.getEncoder().encodeToString(file));
        c.store().table("uploads").add(u);
        JSONObject r = new JSONObject(true);
        r.put("key", key);
        r.put("hash", hash);
        return r;
    }

    static Map<String, byte[]> multipart(Call c) {
        Map<String, byte[]> out = new LinkedHashMap<>();
        String type = c.contentType() == null ? "" : c.contentType();
        int b = type.indexOf("boundary=");
        if (b < 0) return out;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(c.bytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            java.util.regex.Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (!m.find()) continue;
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            out.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }

    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(QN_SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
