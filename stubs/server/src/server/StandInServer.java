/*
 * Stand-in for the app's servers (the Abertis web services, Cercalia, the map server, the
 * geocoder, the WMS tiles, the radar DB download and the Drupal pages). It is not the real
 * service: a small working replacement, written from the app's callers, on one loopback port,
 * doing its work on the data files of stubs/server/data.
 *
 * Start it in-process with start()/stop() (tests, the app's start) or on its own with main().
 * Port: argument or system property server.port (default 18089); data folder: system property
 * server.data (default stubs/server/data); token lifetime in ms: system property
 * server.tokenLifetime (default one hour) or setTokenLifetime. State is per class loader: the
 * app's Robolectric tests share one instance in their sandbox.
 *
 * data/config.json: dbVersion (Start), networkMetres (Position), nearRoadMetres, placeMetres and
 * tomtomMetres (EstatTransit off the network), speedKmh, incidentMetres and incidentDelayMin
 * (travel times and routes: a delay for each jam or accident near the way), costPerKm (route).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int DEFAULT_PORT = 18089;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static long tokenLifetime = Long.getLong("server.tokenLifetime", 3600000L);
    private static final List<String> received = new ArrayList<>(); // path?query of each request

    static File dataDir;
    static JsonObject config;

    // What the clients sent: tokens issued, devices registered, what they recorded.
    static final Map<String, Object[]> tokens = new HashMap<>(); // token -> {device, expiry}
    static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    static final Map<String, Integer> deviceUsers = new HashMap<>();
    static final List<Map<String, String>> sos = new ArrayList<>();
    static final List<Map<String, String>> incidences = new ArrayList<>();
    static final List<Map<String, String>> checkpoints = new ArrayList<>();
    static final Map<String, Map<Integer, JsonObject>> alerts = new HashMap<>();
    static final Map<String, List<double[]>> routes = new HashMap<>();
    static int lastId = 1000;

    /** Starts on server.port (default 18089); a running server is kept. Returns the port. */
    public static int start() throws IOException {
        return start(Integer.getInteger("server.port", DEFAULT_PORT));
    }

    public static synchronized int start(int port) throws IOException {
        if (http == null) {
            dataDir = new File(System.getProperty("server.data", "stubs/server/data"));
            config = data("config.json").getAsJsonObject();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StandInServer::exchange);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            http = server;
        }
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    static synchronized int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", DEFAULT_PORT));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ (data " + dataDir.getAbsolutePath() + ")");
    }

    // ---- Static API for tests

    /** Lifetime of the tokens Auth issues from now on, in ms (0 or less: born expired). */
    public static synchronized void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    /** The requests received, each as its path and its query (decoded once), in their order. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** SOS calls received: their form values, plus device and time. */
    public static synchronized List<Map<String, String>> sos() {
        return new ArrayList<>(sos);
    }

    /** Incidents reported through NewIncidence: their form values, plus id, device and time. */
    public static synchronized List<Map<String, String>> incidences() {
        return new ArrayList<>(incidences);
    }

    /** Devices registered through Start, by device id: the values sent, plus dataCrea. */
    public static synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** Checkpoints received: their form values, plus device. */
    public static synchronized List<Map<String, String>> checkpoints() {
        return new ArrayList<>(checkpoints);
    }

    /** Alerts kept through NewAlert, of every device, as GetAlerts answers them. */
    public static synchronized List<JsonObject> alerts() {
        List<JsonObject> all = new ArrayList<>();
        for (Map<Integer, JsonObject> kept : alerts.values()) {
            for (JsonObject a : kept.values()) all.add(a.deepCopy());
        }
        return all;
    }

    /** Forgets every token, device, record, alert and route. */
    public static synchronized void reset() {
        tokens.clear();
        devices.clear();
        deviceUsers.clear();
        sos.clear();
        incidences.clear();
        checkpoints.clear();
        alerts.clear();
        routes.clear();
        received.clear();
    }

    // ---- Tokens

    static String issueToken(String device) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + tokenLifetime;
        tokens.put(token, new Object[]{device, expiry});
        return token;
    }

    static long expiry(String token) {
        return (Long) tokens.get(token)[1];
    }

    /** Device of a live token; null for a missing, unknown, retired or expired one. */
    static String deviceOf(String token) {
        Object[] t = token == null ? null : tokens.get(token);
        return t != null && (Long) t[1] > System.currentTimeMillis() ? (String) t[0] : null;
    }

    // ---- Data

    static JsonElement data(String name) {
        try (Reader in = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    static JsonArray list(String name) {
        return data(name).getAsJsonArray();
    }

    static double conf(String key) {
        return config.get(key).getAsDouble();
    }

    // ---- Transport

    /** A request: its path and its values (GET query of the WS decoded twice, POST form as latin-1). */
    static class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            // RESTService encodes GET values and then Uri encodes them again
            parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, !post && path.startsWith("/ws/") ? 2 : 1);
            if (post) {
                // a form of HttpClient: ISO-8859-1, whatever its Content-Encoding header says
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1, 1);
            }
        }

        private void parse(String s, Charset cs, int times) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String value = i < 0 ? "" : pair.substring(i + 1);
                for (int n = 0; n < times; n++) value = URLDecoder.decode(value, cs);
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), cs), value);
            }
        }

        String get(String key) {
            return p.get(key);
        }
    }

    /** A reply: always a body, never a Content-Encoding. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object o) {
            return new Reply(code, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int code, String type, String s) {
            return new Reply(code, type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Reply ok(Object o) {
        return Reply.json(200, o);
    }

    static Map<String, Object> error(String code, String message, String method) {
        return obj("exception", obj("errorCode", code, "message", message, "requestMethod", method));
    }

    /** An object from name/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req(ex);
            synchronized (StandInServer.class) {
                received.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
                r = route(q);
            }
        } catch (Exception e) {
            r = Reply.json(500, error("SERVER_ERROR", String.valueOf(e), ex.getRequestURI().getPath()));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static Reply route(Req q) throws Exception {
        String path = q.path;
        if (path.startsWith("/ws/")) return AbertisWs.handle(path.substring(4), q);
        if (path.equals("/cercalia/ws")) return Maps.cercalia(q);
        if (path.equals("/cercalia/wms")) return Maps.wms(q);
        if (path.equals("/mapserver")) return Maps.features(q);
        if (path.equals("/geocode/json")) return Maps.geocode(q);
        if (path.startsWith("/cam/")) return Maps.camera(path.substring(5));
        if (path.equals("/radar/RadarDB")) return Maps.radarDb();
        if (path.startsWith("/drupal/")) return Maps.drupal(path.substring(8));
        if (path.equals("/bipanddrive")) {
            return new Reply(200, "text/html; charset=UTF-8", Files.readAllBytes(new File(dataDir, "bipanddrive.html").toPath()));
        }
        return Reply.json(404, error("NOT_FOUND", "no such service", path));
    }
}
