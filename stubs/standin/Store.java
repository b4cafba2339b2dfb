/* Stand-in of the app's server: its in-memory data. Tables are lists of fastjson JSONObjects,
 * seeded from every array in stubs/standin/data.json and data/*.json (each row starts with its id) (system property standin.data, else that
 * path relative to the working directory, else standin/data.json on the class path). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    public static final String SESSION_COOKIE = "u_sid";

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private long nextId;

    public Store() {
        reset();
    }

    /** Drops everything and loads the seed data again. */
    public synchronized void reset() {
        tables.clear();
        nextId = 1000;
        List<String> files = new ArrayList<>();
        files.add(readData());
        // each module may seed its own tables in data/*.json beside data.json; same-named tables join
        File[] more = new File(new File(System.getProperty("standin.data", "stubs/standin/data.json")).getParentFile(), "data").listFiles();
        if (more != null) {
            // where modules seed the same table (suppliers, drps, orders ...), its rows come in this order; other files follow by name
            List<String> order = List.of("purchase_stock.json", "messages.json", "settings.json", "account.json", "billing.json",
                    "checkout.json", "goods.json", "distributors.json");
            java.util.Arrays.sort(more, java.util.Comparator.comparingInt((File m) -> order.contains(m.getName()) ? order.indexOf(m.getName()) : order.size())
                    .thenComparing(File::getName));
            for (File m : more) {
                try {
                    if (m.getName().endsWith(".json")) files.add(new String(Files.readAllBytes(m.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("stand-in data unreadable: " + m, e);
                }
            }
        }
        for (String text : files) for (Map.Entry<String, Object> e : JSON.parseObject(text, Feature.OrderedField).entrySet()) {
            if (!(e.getValue() instanceof JSONArray)) continue;   // e.g. "_about"
            List<JSONObject> rows = table(e.getKey());
            for (Object o : (JSONArray) e.getValue()) {
                JSONObject row = (JSONObject) o;
                rows.add(row);
                String id = row.isEmpty() ? "" : String.valueOf(row.values().iterator().next());
                if (id.matches("\\d{1,15}")) nextId = Math.max(nextId, Long.parseLong(id) + 1);
            }
        }
    }

    private static String readData() {
        File f = new File(System.getProperty("standin.data", "stubs/standin/data.json"));
        try {
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            try (InputStream in = Store.class.getResourceAsStream("/standin/data.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data unreadable: " + f.getAbsolutePath(), e);
        }
        throw new IllegalStateException("stand-in data not found: " + f.getAbsolutePath()
                + " (set -Dstandin.data) nor standin/data.json on the class path");
    }

    /** The rows of a table (created empty when unknown); add/remove rows freely. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A fresh id, above every seed row's id (its first field). */
    public synchronized long nextId() {
        return nextId++;
    }

    /** The first row whose key equals value (compared as text), or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (value != null && String.valueOf(value).equals(row.getString(key))) return row;
        }
        return null;
    }

    public synchronized List<JSONObject> findAll(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && String.valueOf(value).equals(row.getString(key))) out.add(row);
        }
        return out;
    }

    /** Adds a row, giving it a new id under idKey when it has none; returns the row. */
    public synchronized JSONObject insert(String table, String idKey, JSONObject row) {
        if (row.get(idKey) == null || row.getString(idKey).isEmpty()) row.put(idKey, nextId());
        table(table).add(row);
        return row;
    }

    public JSONObject user(String uId) {
        return find("users", "u_id", uId);
    }

    public JSONObject userByLogin(String loginId) {
        return find("users", "login_id", loginId);
    }

    public JSONObject company(String coId) {
        return find("companies", "co_id", coId);
    }

    /** The menu rows the user's roles allow, in the order of the menus table. */
    public synchronized List<JSONObject> menusOf(JSONObject user) {
        Set<String> allowed = new HashSet<>();
        JSONArray roles = user.getJSONArray("roles");
        for (int i = 0; roles != null && i < roles.size(); i++) {
            JSONObject role = find("roles", "role_id", roles.get(i));
            JSONArray menus = role == null ? null : role.getJSONArray("menus");
            for (int j = 0; menus != null && j < menus.size(); j++) allowed.add(menus.getString(j));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject menu : table("menus")) {
            if (allowed.contains(menu.getString("menu_id"))) out.add(menu);
        }
        return out;
    }

    /** Opens a cookie session for the user; returns its id (the SESSION_COOKIE value). */
    public synchronized String newSession(JSONObject user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        JSONObject s = new JSONObject(true);
        s.put("sid", sid);
        s.put("u_id", user.get("u_id"));
        table("sessions").add(s);
        return sid;
    }

    public synchronized JSONObject userBySession(String sid) {
        JSONObject s = find("sessions", "sid", sid);
        return s == null ? null : user(s.getString("u_id"));
    }
}
