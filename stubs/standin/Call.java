/* Stand-in of the app's server: one request as a handler sees it (envelope args, query, form or
 * JSON body, cookies, the session user and the store). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {
    private final Store store;
    private final String path;
    private final Map<String, String> query;
    private final Map<String, String> form = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private final String body;
    private final byte[] bytes;
    private final String type;
    private final String method;   // envelope Method, null for other requests
    private final JSONArray args;
    private final String u;        // form field u__, null for other requests
    private JSONObject user;
    final List<String> setCookies = new ArrayList<>();

    Call(Store store, HttpExchange ex) throws IOException {
        this.store = store;
        path = ex.getRequestURI().getPath();
        query = parse(ex.getRequestURI().getRawQuery());
        bytes = ex.getRequestBody().readAllBytes();
        body = new String(bytes, StandardCharsets.UTF_8);
        type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!(type != null && (type.contains("json") || type.startsWith("multipart/"))) && !body.trim().startsWith("{")) {
            form.putAll(parse(body));
        }
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        String param = form.get("__CALLBACKPARAM");
        if (param != null) {
            JSONObject p = JSON.parseObject(param);
            method = p.getString("Method") == null ? "" : p.getString("Method");
            args = p.getJSONArray("Args") == null ? new JSONArray() : p.getJSONArray("Args");
            u = form.get("u__") == null ? "" : form.get("u__");
        } else {
            method = null;
            args = new JSONArray();
            u = null;
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public boolean isEnvelope() { return method != null; }

    public String path() { return path; }

    /** The envelope Method ("" for the version check), null for other requests. */
    public String method() { return method; }

    public JSONArray args() { return args; }

    public Object arg(int i) { return i < args.size() ? args.get(i) : null; }

    public String getString(int i) { return i < args.size() ? args.getString(i) : null; }

    public int getInt(int i) { return i < args.size() ? args.getIntValue(i) : 0; }

    public long getLong(int i) { return i < args.size() ? args.getLongValue(i) : 0; }

    public boolean getBool(int i) { return i < args.size() && args.getBooleanValue(i); }

    /** An arg that is a JSON object, sent as a JSON string (double-encoded) or as an object. */
    public JSONObject getJson(int i) {
        Object o = arg(i);
        if (o instanceof JSONObject) return (JSONObject) o;
        return o == null || o.toString().trim().isEmpty() ? null : JSON.parseObject(o.toString());
    }

    /** An arg that is a JSON array, sent as a JSON string or as an array. */
    public JSONArray getJsonArray(int i) {
        Object o = arg(i);
        if (o instanceof JSONArray) return (JSONArray) o;
        return o == null || o.toString().trim().isEmpty() ? null : JSON.parseArray(o.toString());
    }

    public String query(String name) { return query.get(name); }

    public Map<String, String> query() { return query; }

    public String form(String name) { return form.get(name); }

    public String cookie(String name) { return cookies.get(name); }

    /** The request body as text; bodyJson() parses it (MX calls send a JSON object). */
    public String body() { return body; }

    /** The raw request body and its Content-Type (e.g. a multipart upload). */
    public byte[] bytes() { return bytes; }

    public String contentType() { return type; }

    public JSONObject bodyJson() { return body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body); }

    public Store store() { return store; }

    /** Adds a Set-Cookie header to the reply. */
    public void setCookie(String value) { setCookies.add(value); }

    /**
     * The session user's store record: from u__ (its u_id) on envelope calls, from the session
     * cookie otherwise. No or an unknown session throws Fail.gotoLogin().
     */
    public JSONObject user() {
        if (user == null) {
            if (u != null) {
                String uId = null;
                try {
                    uId = u.isEmpty() ? null : JSON.parseObject(u).getString("u_id");
                } catch (Exception ignored) {
                }
                user = uId == null ? null : store.user(uId);
            } else {
                user = store.userBySession(cookie(Store.SESSION_COOKIE));
            }
            if (user == null) throw Fail.gotoLogin();
        }
        return user;
    }

    /** The session user, or null when there is none. */
    public JSONObject userOrNull() {
        try {
            return user();
        } catch (Fail f) {
            return null;
        }
    }

    /** The session user's company record. */
    public JSONObject company() {
        return store.company(user().getString("co_id"));
    }

    boolean hasSessionField() { return u != null && !u.isEmpty(); }
}
