/* Stand-in of the app's server: settings: shops (shops: shop_type Storefront | Alibaba | Doucang, Status of the
 * platform shop), users and roles (users/roles/menus of data.json), brands (brands), distributor level rates
 * (level_rates: per company revise_type, price_rate_1..5), the marketplace sync switch (companies.store_front_type),
 * express companies (logistics: lc_id, lc_name, bound), markets and banks of the platform shop wizard. 1688
 * authorisation and service purchase are billing: their pages answer unpaid. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SettingPages {
    static final String SALE = "/app/storefront/bill/sale_new.aspx", USER = "/app/storefront/user/user.aspx",
            DATA = "/app/storefront/common/Data.aspx", DC = "/app/storefront/doucang/doucang.aspx";

    public static void register(StandInServer s) {
        s.page(DATA).on("GetShopList", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject shop : c.store().findAll("shops", "co_id", coId(c))) {
                out.add(shopModel(shop));
            }
            return out;
        })
                .on("LoadLogisticsCompany", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject l : c.store().table("logistics")) {
                        JSONObject m = new JSONObject(true);
                        m.put("lc_id", l.getString("lc_id"));
                        m.put("lc_name", l.getString("lc_name"));
                        out.add(m);
                    }
                    return out;
                })
                .on("BindLogisticsCompany", c -> bound(c, true))
                .on("DelLogisticsCompany", c -> bound(c, false));

        s.page(SALE).on("SaveShop", c -> {
            JSONObject m = c.getJson(0);
            JSONObject shop = m.getString("shop_id") == null ? null : c.store().find("shops", "shop_id", m.getString("shop_id"));
            if (shop == null) {
                shop = new JSONObject(true);
                shop.put("co_id", coId(c));
                shop.put("session_status", "Alibaba".equals(m.getString("shop_type")) ? "未授权" : "");
                c.store().insert("shops", "shop_id", shop);
            }
            for (String k : new String[]{"shop_name", "nick", "short_name", "phone", "shop_site", "shop_type", "is_shipping_set"}) {
                if (m.get(k) != null) shop.put(k, m.getString(k));
            }
            return shop.getString("shop_id");
        })
                // 1688 授权与订购：付费服务，开通页面回答未付款
                .on("Auth", c -> s.baseUrl() + "/standin/service.aspx?service=auth&shop_id=" + shop(c, c.getString(0)).getString("shop_id"))
                .on("BuyServices", c -> s.baseUrl() + "/standin/service.aspx?service=buy&co_id=" + coId(c))
                .on("DownLoadAlibabaItem", c -> {
                    JSONObject shop = shop(c, c.getString(0));
                    if (!"已授权".equals(shop.getString("session_status"))) throw new Fail("店铺未授权，请先授权");
                    return "true";
                })
                .on("GetStoreFrontType", c -> c.company().getString("store_front_type") == null ? "0" : c.company().getString("store_front_type"))
                .on("SetStoreFrontType", c -> {
                    c.company().put("store_front_type", "1".equals(c.getString(0)) ? "1" : "0");
                    return "true";
                });
        s.raw("/standin/service.aspx", c -> "<html><body><h3>服务未开通</h3><p>该服务需付费开通，当前未付款。</p></body></html>");

        s.page(USER).on("BindShop", c -> {
            shop(c, c.getString(0));
            c.user().put("shop", c.getString(0));
            return "true";
        })
                .on("UserShop", c -> {
                    String id = shop(c, c.getString(0)).getString("shop_id");
                    List<String> ids = new ArrayList<>();
                    for (String x : (c.user().getString("shop") == null ? "" : c.user().getString("shop")).split(",")) {
                        if (!x.isEmpty() && !x.equals(id)) ids.add(x);
                    }
                    if ("bind".equals(c.getString(1))) ids.add(id);
                    c.user().put("shop", String.join(",", ids));
                    return "true";
                })
                .on("GetUsers", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject u : c.store().findAll("users", "co_id", coId(c))) {
                        JSONObject m = new JSONObject(true);
                        for (String k : new String[]{"u_id", "name", "login_id", "co_id", "mobile", "created"}) m.put(k, u.getString(k));
                        m.put("co_name", c.company().getString("co_name"));
                        m.put("enabled", String.valueOf(u.getBooleanValue("enabled")));
                        m.put("roles", u.getJSONArray("roles") == null ? new JSONArray() : u.getJSONArray("roles"));
                        out.add(m);
                    }
                    return out;
                })
                .on("SaveUser", c -> {
                    JSONObject m = c.getJson(1);
                    JSONObject u = c.getLong(0) == 0 ? null : c.store().user(c.getString(0));
                    if (u == null) {
                        String login = m.getString("login_id") == null ? "" : m.getString("login_id").trim();
                        if (c.store().userByLogin(login) != null) throw new Fail("登录账号已存在");
                        u = new JSONObject(true);
                        u.put("co_id", coId(c));
                        u.put("login_id", login);
                        u.put("pwd_valid", "1");
                        u.put("ug_id", "");
                        u.put("shop", "");
                        u.put("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                        c.store().insert("users", "u_id", u);
                    }
                    u.put("name", m.getString("name"));
                    u.put("mobile", m.getString("mobile"));
                    u.put("enabled", m.getBooleanValue("enabled"));
                    if (m.getString("password") != null && !m.getString("password").isEmpty()) u.put("password", m.getString("password"));
                    JSONArray roles = new JSONArray();
                    for (String r : (m.getString("roles") == null ? "" : m.getString("roles")).split(",")) {
                        if (!r.trim().isEmpty()) roles.add(Integer.parseInt(r.trim()));
                    }
                    u.put("roles", roles);
                    return "true";
                })
                .on("LoadRoleMenu", c -> {
                    JSONArray has = role(c, c.getString(0)).getJSONArray("menus");
                    JSONArray out = new JSONArray();
                    for (JSONObject menu : c.store().table("menus")) {
                        JSONObject m = new JSONObject(true);
                        m.put("name", menu.getString("name"));
                        m.put("menu_id", menu.getIntValue("menu_id"));
                        m.put("has", has != null && has.contains(menu.getIntValue("menu_id")));
                        out.add(m);
                    }
                    return out;
                })
                .on("SaveRoleMenu", c -> {
                    JSONObject m = c.getJson(0);
                    for (String roleId : m.keySet()) {
                        JSONArray ids = new JSONArray();
                        for (Object id : m.getJSONArray(roleId)) ids.add(Integer.parseInt(id.toString()));
                        role(c, roleId).put("menus", ids);
                    }
                    return "true";
                });

        s.page("/app/storefront/doucang/item.aspx").on("SearchBrand", c -> brands(c, false))
                .on("SearchBrandValid", c -> brands(c, true))
                .on("BrandComfirm", c -> {
                    JSONObject m = c.getJson(0);
                    String name = m.getString("BrandName") == null ? "" : m.getString("BrandName").trim();
                    JSONObject b = c.store().find("brands", "brand_id", m.getString("BrandId"));
                    for (JSONObject other : c.store().findAll("brands", "co_id", coId(c))) {
                        if (other != b && name.equals(other.getString("name"))) throw new Fail("品牌已存在");
                    }
                    if (b == null) {
                        b = new JSONObject(true);
                        b.put("co_id", coId(c));
                        c.store().insert("brands", "brand_id", b);
                    }
                    b.put("name", name);
                    b.put("status", "UnAudit");
                    for (String k : new String[]{"ImageUrl", "AuthData", "AuthType", "StartTime", "EndTime", "Explain", "IsNoEnd"}) b.put(k, m.get(k));
                    return "true";
                });

        s.page("/app/storefront/drp/drp.aspx").on("GetDrpLeverRate", c -> {
            JSONObject r = new JSONObject(true);
            r.putAll(rates(c.store(), coId(c)));
            r.remove("co_id");
            return r;
        })
                .on("SaveDrpLeverRate", c -> {
                    JSONObject m = c.getJson(0);
                    JSONObject rates = rates(c.store(), coId(c));
                    for (int i = 1; i <= 5; i++) {
                        BigDecimal rate = money4(m.getString("price_rate_" + i));
                        if (rate.signum() < 0 || rate.compareTo(BigDecimal.ONE) > 0) throw new Fail("折扣率须在0到1之间");
                        rates.put("price_rate_" + i, rate.stripTrailingZeros().toPlainString());
                    }
                    if (m.getString("revise_type") != null) rates.put("revise_type", m.getString("revise_type"));
                    return "true";
                });

        s.page(DC).on("SearchMarketPlaces", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject d : c.store().table("markets")) {
                JSONObject m = new JSONObject(true);
                m.put("DoMain", d.getString("domain"));
                JSONArray places = new JSONArray();
                for (Object p : d.getJSONArray("places")) {
                    JSONObject place = (JSONObject) p;
                    JSONObject pm = new JSONObject(true);
                    pm.put("MarketId", place.getString("market_id"));
                    pm.put("MarketName", place.getString("name"));
                    places.add(pm);
                }
                m.put("MarkPlaces", places);
                out.add(m);
            }
            return out;
        })
                .on("GetBankList", c -> {
                    JSONArray out = new JSONArray();
                    for (JSONObject b : c.store().table("banks")) out.add(b.getString("name"));
                    return out;
                })
                .on("PlusShopRegister", c -> {
                    shop(c, c.getString(0)).put("session_status", "已授权");
                    return "开户成功";
                })
                .on("UnionLogin", c -> {
                    JSONObject shop = GoodsPages.platformShop(c);
                    if (shop == null || !"Audit".equalsIgnoreCase(shop.getString("Status"))) throw new Fail("平台店铺未开通");
                    return s.baseUrl() + "/standin/service.aspx?service=withdraw&shop_id=" + shop.getString("shop_id");
                });

        s.page("/app/storefront/doucang/shop.aspx").on("PlusShopConfirm", c -> {
            JSONObject m = c.getJson(0);
            JSONObject shop = shop(c, m.getString("ShopId"));
            for (String k : m.keySet()) if (!"ShopId".equals(k) && !"Status".equals(k)) shop.put(k, m.get(k));
            shop.put("Status", "UnAudit");
            shop.put("platform_status", "审核中");
            shop.put("FailMsg", "");
            return "true";
        });
    }

    /** The distributor level discount of these bill lines (price and qty under the keys given): each price less its level price, the level
     * price being price x the level's rate rounded as the company's revise_type says. */
    static BigDecimal levelDiscount(Store st, String drpId, List<?> lines, String priceKey, String qtyKey) {
        JSONObject drp = st.find("drps", "drp_id", drpId);
        BigDecimal off = BigDecimal.ZERO.setScale(2);
        if (drp == null || lines == null) return off;
        JSONObject rates = rates(st, drp.getString("co_id"));
        BigDecimal rate = money4(rates.getString("price_rate_" + (drp.getString("level") == null ? "1" : drp.getString("level"))));
        String revise = rates.getString("revise_type");
        for (int i = 0; i < lines.size(); i++) {
            JSONObject l = (JSONObject) lines.get(i);
            BigDecimal price = money4(l.getString(priceKey)), level = price.multiply(rate);
            level = "round".equals(revise) ? level.setScale(0, BigDecimal.ROUND_HALF_UP) : "ceiling".equals(revise) ? level.setScale(0, BigDecimal.ROUND_CEILING)
                    : "floor".equals(revise) ? level.setScale(0, BigDecimal.ROUND_FLOOR) : level.setScale(2, BigDecimal.ROUND_HALF_UP);
            off = off.add(price.subtract(level).multiply(BigDecimal.valueOf(l.getIntValue(qtyKey))));
        }
        return off.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static JSONObject rates(Store st, String coId) {
        JSONObject r = st.find("level_rates", "co_id", coId);
        if (r == null) {
            r = new JSONObject(true);
            r.put("co_id", coId);
            r.put("revise_type", "none");
            for (int i = 1; i <= 5; i++) r.put("price_rate_" + i, "1");
            st.table("level_rates").add(r);
        }
        return r;
    }

    private static BigDecimal money4(String s) {
        try {
            return s == null || s.trim().isEmpty() ? BigDecimal.ONE : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("折扣率有误：" + s);
        }
    }

    private static JSONArray brands(Call c, boolean validOnly) {
        JSONArray out = new JSONArray();
        for (JSONObject b : c.store().findAll("brands", "co_id", coId(c))) {
            if (validOnly && !"Audit".equals(b.getString("status"))) continue;
            JSONObject m = new JSONObject(true);
            m.put("BrandId", b.getString("brand_id"));
            m.put("BrandName", b.getString("name"));
            m.put("Status", b.getString("status"));
            for (String k : new String[]{"ImageUrl", "AuthData", "AuthType", "StartTime", "EndTime", "Explain", "IsNoEnd"}) m.put(k, b.get(k));
            out.add(m);
        }
        return out;
    }

    /** A shops row as the client's ShopModel. */
    private static JSONObject shopModel(JSONObject shop) {
        JSONObject m = new JSONObject(true);
        for (String k : new String[]{"shop_id", "nick", "shop_name", "phone", "shop_site", "session_status", "shop_type", "platform_status", "short_name", "is_shipping_set"}) {
            m.put(k, shop.getString(k) == null ? "" : shop.getString(k));
        }
        return m;
    }

    private static JSONObject shop(Call c, String id) {
        JSONObject shop = c.store().find("shops", "shop_id", id);
        if (shop == null || !coId(c).equals(shop.getString("co_id"))) throw new Fail("店铺不存在");
        return shop;
    }

    private static JSONObject role(Call c, String id) {
        JSONObject role = c.store().find("roles", "role_id", id);
        if (role == null) throw new Fail("角色不存在");
        return role;
    }

    private static String bound(Call c, boolean bound) {
        JSONObject l = c.store().find("logistics", "lc_id", c.getString(0));
        if (l == null) throw new Fail("快递公司不存在");
        l.put("bound", bound);
        return "true";
    }

    private static String coId(Call c) {
        return c.user().getString("co_id");
    }
}
