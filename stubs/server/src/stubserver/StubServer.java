/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) that answers the paths the app calls with the
 * {code, msg, data} replies the app reads, keeps its state in memory (Store), starts from the
 * plain seed files in stubs/server/data and serves the images under data/img. Starting it starts
 * the chat's XMPP server too (Xmpp), with an account for each member.
 * Tests start it in-process on a free port; `main` runs it on its own.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class StubServer {
    static final Logger LOG = Logger.getLogger("stubserver");

    /** One path of the API: returns the reply's data (a Gson-serialisable value) or throws Fail. */
    public interface Action {
        Object handle(Req req) throws Fail;
    }

    /** A reply other than {code:0, data}: the code and msg the app reads. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply written as it stands, for the outside APIs with their own envelopes. */
    public static class Raw {
        final JsonObject body;

        public Raw(JsonObject body) {
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private final File dataDir;
    private HttpServer http;

    public StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
        CoreApi.register(this);
        MemberApi.register(this);
        ConfigApi.register(this);
        CarApi.register(this);
        ViolationApi.register(this);
        SocialApi.register(this);
        AnswerApi.register(this);
        MerchantApi.register(this);
        ShopApi.register(this);
        DemandApi.register(this);
        MaintainApi.register(this);
        OrderApi.register(this);
        ChatRelayApi.register(this);
    }

    /** Paths are the part after ".../index.php/App" (e.g. "/Member/login"), or the whole path. */
    public void on(String path, Action action) {
        actions.put(path, action);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Xmpp.start();
        for (JsonObject member : store.table("members")) {
            Xmpp.register(member.get("id").getAsString());
        }
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int app = path.indexOf("/index.php/App");
            if (app >= 0) {
                path = path.substring(app + "/index.php/App".length());
            }
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.startsWith("/img/")) {
                File file = new File(dataDir, path.substring(1));
                if (!file.isFile()) {
                    file = new File(store.uploads, path.substring("/img/".length()));
                }
                if (!file.isFile() || file.getName().startsWith(".")) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Action action = actions.get(path);
            Req req = new Req(this, path, ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
            LOG.info(path + " " + req.params.keySet());
            Object reply;
            try {
                if (!req.get("member_session_id", "").isEmpty()) {
                    req.member(); // a session token that is sent must be known, whatever the path
                }
                if (action == null) {
                    throw new Fail(404, "unknown path " + path);
                }
                Object data = action.handle(req);
                reply = data instanceof Raw ? ((Raw) data).body : envelope(0, "ok", data);
            } catch (Fail f) {
                reply = envelope(f.code, f.getMessage(), null);
            }
            String json = GSON.toJson(reply).replace(Store.SERVER, "http://" + ex.getRequestHeaders().getFirst("Host"));
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new HashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data == null ? "" : data);
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the replacement on its own: java stubserver.StubServer [port] (default 8808). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8808;
        StubServer server = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        server.start(port);
        System.out.println("backend replacement on " + server.url());
    }
}
