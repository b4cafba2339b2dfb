/* Stand-in of the app's server (the real one can't be had): the HTTP server and dispatcher.
 * Envelope calls (form POST to <path>.aspx with __CALLBACKPARAM {"Method","Args"} and u__) go to
 * the handler registered for (path, Method) and are answered
 * {"IsSuccess","ReturnValue","Message","ExceptionMessage","GotoLogin"}; other requests go by path
 * to raw handlers; MX calls (JSON body under MX_ROOT) are answered {"success","data","message"}. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    /** Path prefix of the MX root: point the app's MX root at baseUrl() + MX_ROOT. */
    public static final String MX_ROOT = "/api/mx";

    private final Store store = new Store();
    private final Map<String, Handler> envelope = new HashMap<>();
    private final Map<String, Handler> raw = new HashMap<>();
    private HttpServer server;

    public StandInServer() {
        // 各页面的处理器：新页面在这里加一行
        LoginPage.register(this);
        ConfigPage.register(this);
        DataPage.register(this);
        AccountPages.register(this);
        BillingPages.register(this);
        CheckoutPages.register(this);
        GoodsPages.register(this);
        OrderPages.register(this);
        DistributorPages.register(this);
        PurchasePages.register(this);
        StockPages.register(this);
        ReportPages.register(this);
        MessagePages.register(this);
        SettingPages.register(this);
        PrintPages.register(this);
    }

    /** Envelope methods of one .aspx page: s.page("/x.aspx").on("Method", c -> ...). */
    public class Page {
        private final String path;

        Page(String path) { this.path = path; }

        public Page on(String method, Handler h) {
            envelope.put(path + " " + method, h);
            return this;
        }
    }

    public Page page(String path) {
        return new Page(path.toLowerCase());
    }

    /** A non-envelope endpoint by path (any query); the return value is the body (String as is, else JSON). */
    public void raw(String path, Handler h) {
        raw.put(path.toLowerCase(), h);
    }

    /** An MX endpoint (path after the MX root); the return value becomes "data". */
    public void mx(String path, Handler h) {
        raw(MX_ROOT + path, c -> {
            JSONObject r = new JSONObject(true);
            try {
                Object data = h.handle(c);
                r.put("success", true);
                r.put("data", data);
                r.put("message", "");
            } catch (Fail f) {
                r.put("success", false);
                r.put("message", f.getMessage());
            }
            return r;
        });
    }

    public Store store() { return store; }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();   // one dispatcher thread: handlers run one at a time
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The envelope reply the client parses (also used by raw handlers such as /login.aspx). */
    public static JSONObject envelope(boolean ok, Object value, String message, boolean gotoLogin) {
        JSONObject r = new JSONObject(true);
        r.put("IsSuccess", ok);
        r.put("ReturnValue", value);
        r.put("Message", message);
        r.put("ExceptionMessage", ok ? "" : message);
        r.put("GotoLogin", gotoLogin);
        return r;
    }

    private void handle(HttpExchange ex) {
        try {
            Call c = new Call(store, ex);
            Object reply;
            int status = 200;
            if (c.isEnvelope()) {
                reply = callEnvelope(c);
            } else {
                Handler h = raw.get(c.path().toLowerCase());
                if (h == null) {
                    status = 404;
                    reply = "stand-in server has no handler for " + c.path();
                } else {
                    reply = h.handle(c);
                }
            }
            System.out.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (c.isEnvelope() ? " " + c.method() : "") + " -> " + status);
            String text = reply instanceof String ? (String) reply : JSON.toJSONString(reply,
                    SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
            String type = !(reply instanceof String) ? "application/json"
                    : text.trim().startsWith("<") ? "text/html" : "text/plain";
            for (String cookie : c.setCookies) ex.getResponseHeaders().add("Set-Cookie", cookie);
            send(ex, status, type, text);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", "stand-in server error: " + t);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject callEnvelope(Call c) {
        Handler h = envelope.get(c.path().toLowerCase() + " " + c.method());
        try {
            if (c.hasSessionField()) c.user();   // a stale u__ is answered GotoLogin
            if (h == null) {
                String msg = "stand-in server has no handler for " + c.path() + " Method " + c.method();
                System.out.println("[standin] " + msg);
                return envelope(false, null, msg, false);
            }
            return envelope(true, h.handle(c), "", false);
        } catch (Fail f) {
            return envelope(false, null, f.getMessage(), f.gotoLogin);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(false, null, "stand-in server error: " + e, false);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs until killed: port from -Dstandin.port, else args[0], else 8089. */
    public static void main(String[] args) throws IOException {
        String p = System.getProperty("standin.port", args.length > 0 ? args[0] : "8089");
        StandInServer s = new StandInServer();
        s.start(Integer.parseInt(p));
        System.out.println("stand-in server at " + s.baseUrl() + " (MX root " + s.baseUrl() + MX_ROOT + ")");
    }
}
