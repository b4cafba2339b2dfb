/* Stand-in of the app's server: /mobile/service/base/config.aspx, the app configuration.
 * GetStoreAppConfig -> {"AppMenus":[{"name","menu_id","has":true}]}: the menus the session
 * user's roles allow (the client hides every tile whose name is missing). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ConfigPage {
    public static void register(StandInServer s) {
        s.page("/mobile/service/base/config.aspx").on("GetStoreAppConfig", c -> {
            JSONArray menus = new JSONArray();
            for (JSONObject m : c.store().menusOf(c.user())) {
                JSONObject menu = new JSONObject(true);
                menu.put("name", m.getString("name"));
                menu.put("menu_id", m.getIntValue("menu_id"));
                menu.put("has", true);
                menus.add(menu);
            }
            JSONObject config = new JSONObject(true);
            config.put("AppMenus", menus);
            return config;
        });
    }
}
