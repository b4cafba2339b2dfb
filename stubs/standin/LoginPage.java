/* Stand-in of the app's server: login. The envelope Login on /app/user/login.aspx (returns the
 * session user JSON the client keeps and sends back as u__) and the form login /login.aspx?from=Android
 * (same credentials; sets the session cookie used by WebViews and the /mobile/msg.aspx poll). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class LoginPage {
    static final String WRONG = "账号或密码错误";

    public static void register(StandInServer s) {
        s.page("/app/user/login.aspx").on("Login", c -> sessionUser(c.store(), check(c.store(), c.getString(0), c.getString(1))));

        s.raw("/login.aspx", c -> {
            JSONObject user;
            try {
                user = check(c.store(), c.form("login_id"), c.form("password"));
            } catch (Fail f) {
                return StandInServer.envelope(false, null, f.getMessage(), false);
            }
            c.setCookie(Store.SESSION_COOKIE + "=" + c.store().newSession(user) + "; path=/");
            c.setCookie("u_pwd_valid=" + user.getString("pwd_valid") + "; path=/");
            return StandInServer.envelope(true, null, "", false);
        });
    }

    /** The user with this login id and password; otherwise Fail with the text the client shows. */
    static JSONObject check(Store store, String loginId, String password) {
        JSONObject user = store.userByLogin(loginId == null ? null : loginId.trim());
        if (user == null || !user.getString("password").equals(password)) throw new Fail(WRONG);
        if (!user.getBooleanValue("enabled")) throw new Fail("该账号已被禁用");
        return user;
    }

    /** The UserModel JSON: the fields the store has; u_r = role ids joined by ",". */
    static JSONObject sessionUser(Store store, JSONObject user) {
        JSONObject co = store.company(user.getString("co_id"));
        JSONArray roles = user.getJSONArray("roles");
        JSONObject u = new JSONObject(true);
        u.put("u_co_id", user.getString("co_id"));
        u.put("u_co_name", co.getString("co_name"));
        u.put("u_id", user.getString("u_id"));
        u.put("u_cid", user.getString("co_id"));
        u.put("u_name", user.getString("name"));
        u.put("u_dbc", co.getString("dbc"));
        u.put("u_apps", co.getString("apps"));
        u.put("u_shop", user.getString("shop") == null ? "" : user.getString("shop"));
        u.put("u_tt", co.getString("tt"));
        u.put("u_r", roles == null ? "" : String.join(",", roles.toJavaList(String.class)));
        u.put("u_co_type", co.getString("co_type"));
        u.put("u_t", co.getString("t"));
        u.put("u_lid", user.getString("login_id"));
        u.put("u_drp", co.getString("drp"));
        u.put("u_pwd_valid", user.getString("pwd_valid"));
        u.put("u_ug_id", user.getString("ug_id"));
        return u;
    }
}
