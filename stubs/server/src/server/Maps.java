/*
 * Stand-in for the map side of the app's servers, part of StandInServer; not the real services:
 * the Cercalia servlet's proximity list and the Cercalia WS (cmd=map POIs, cmd=route as a plain
 * stand-in route of straight legs at a set speed, cmd=geom its geometry or POIs), the map server's
 * TomTom features, the geocoder, WMS tiles and camera images (built in code), the radar DB (built
 * from data/radar.sql with the sqlite3 tool) and the Drupal pages.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

import static server.AbertisWs.num;
import static server.AbertisWs.str;
import static server.StandInServer.*;

class Maps {

    /** Category of each kind of incident in a push. */
    static final Map<String, String> CATEGORY = new HashMap<>();
    /** TomTom types of each map server layer (the N1 layers are the same at lower zooms). */
    private static final Map<String, List<String>> LAYERS = new HashMap<>();

    static {
        CATEGORY.put("accidentes", "9CUACC");
        CATEGORY.put("retenciones", "9CURET");
        CATEGORY.put("obras", "9CUOBR");
        CATEGORY.put("incidencias", "9CUINC");
        LAYERS.put("retenciones", Collections.singletonList("AbnormalTraffic"));
        LAYERS.put("obras", Collections.singletonList("MaintenanceWorks"));
        LAYERS.put("traffic_point_incidences", Arrays.asList("AbnormalTraffic", "MaintenanceWorks"));
        LAYERS.put("traffic_point_AOVT", Arrays.asList("Accident", "NetworkManagement", "EnvironmentalObstruction",
                "GeneralObstruction", "VehicleObstruction"));
    }

    private static final Map<String, byte[]> tiles = new HashMap<>();
    private static byte[] radarDb;

    /** CercaliaServlet cmd=prox: POIs of the categories asked within rad metres of mo, nearest first. */
    static Reply proximity(Req q) {
        if (!"prox".equals(q.get("cmd"))) return Reply.json(400, cercaliaError("cmd", "unknown command"));
        double[] mo = latLng(q.get("mo"));
        if (mo == null) return ok(cercaliaError("prox", "mo is needed"));
        List<String> cats = Arrays.asList(String.valueOf(q.get("rqpoicats")).split(","));
        List<Map<String, Object>> found = new ArrayList<>();
        double rad = q.get("rad") != null ? num(q.get("rad")) : 50000, max = q.get("num") != null ? num(q.get("num")) : 30;
        for (JsonElement e : near(list("pois.json"), mo[1], mo[0], rad)) {
            JsonObject p = e.getAsJsonObject();
            if (!cats.contains(str(p, "category_id")) || found.size() >= max) continue;
            Map<String, Object> poi = poi(p);
            poi.put("routedist", Math.round(Geo.dist(mo[1], mo[0], p.get("x").getAsDouble(), p.get("y").getAsDouble())));
            found.add(poi);
        }
        return ok(obj("cercalia", obj("proximity", obj("poilist", obj("poi", found)))));
    }

    /** The Cercalia WS: cmd=map, cmd=route, cmd=geom. */
    static Reply cercalia(Req q) {
        String cmd = String.valueOf(q.get("cmd"));
        if (cmd.equals("map")) {
            double[] b = extent(q.get("extent"));
            String key = q.get("getpoicats") != null ? "getpoicats" : "gpoicats";
            List<Map<String, Object>> found = pois(q.get(key), p -> inside(b, p.get("y").getAsDouble(), p.get("x").getAsDouble()));
            if (found.isEmpty()) return Reply.text(200, "text/plain", "Search returned no results");
            return ok(obj("cercalia", obj("map", obj(key, obj("poilist", obj("poi", found))))));
        }
        if (cmd.equals("route")) {
            double[] o = latLng(q.get("mo_o")), v = latLng(q.get("mo_1")), d = latLng(q.get("mo_d"));
            if (o == null || d == null) return ok(cercaliaError("route", "mo_o and mo_d are needed"));
            List<double[]> legs = legs(o[1], o[0], v != null ? v[1] : Double.NaN, v != null ? v[0] : Double.NaN, d[1], d[0]);
            double km = km(legs);
            JsonArray rate = config.getAsJsonArray("costPerKm");
            return ok(obj("cercalia", obj("route", obj("id", saveRoute(legs), "dist", fmt(km),
                    "time", clock(minutes(legs, 0)), "realtime", clock(minutes(legs, incidentsAlong(legs, true).size())),
                    "coste_v1", fmt(km * rate.get(0).getAsDouble()), "coste_v2", fmt(km * rate.get(1).getAsDouble()),
                    "coste_v3", fmt(km * rate.get(2).getAsDouble())))));
        }
        if (cmd.equals("geom")) {
            List<double[]> legs = routes.get(q.get("routeid"));
            if (legs == null) return ok(cercaliaError("geom", "unknown routeid"));
            if (q.get("getpoicats") != null) {
                double buffer = q.get("buffer") != null ? num(q.get("buffer")) : 100;
                List<Map<String, Object>> found = pois(q.get("getpoicats"),
                        p -> Geo.toLine(legs, p.get("x").getAsDouble(), p.get("y").getAsDouble()) <= buffer);
                return ok(obj("cercalia", obj("getpoicats", obj("poilist", obj("poi", found)))));
            }
            String tolerance = q.get("tolerance") != null ? q.get("tolerance") : "0";
            return ok(obj("cercalia", obj("geometry", obj("route", obj("wkt", obj("$valor", wkt(legs), "tolerance", tolerance))))));
        }
        return Reply.json(400, cercaliaError("cmd", "unknown command"));
    }

    private static Map<String, Object> cercaliaError(String type, String message) {
        return obj("cercalia", obj("error", obj("type", type, "$valor", message)));
    }

    private interface Test {
        boolean ok(JsonObject poi);
    }

    /** The POIs of the categories (comma separated) that pass the test, in Cercalia's shape. */
    private static List<Map<String, Object>> pois(String cats, Test test) {
        List<String> wanted = Arrays.asList(String.valueOf(cats).split(","));
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonElement e : list("pois.json")) {
            JsonObject p = e.getAsJsonObject();
            if (wanted.contains(str(p, "category_id")) && test.ok(p)) found.add(poi(p));
        }
        return found;
    }

    /** A POI in Cercalia's shape; a relative URL in its info (camera images) made absolute. */
    private static Map<String, Object> poi(JsonObject p) {
        String info = str(p, "info").replaceAll("(^|\\|)/", "$1http://127.0.0.1:" + port() + "/");
        return obj("id", str(p, "id"), "category_id", str(p, "category_id"), "subcategory_id", str(p, "subcategory_id"), "name", obj("$valor", str(p, "name")),
                "info", obj("$valor", info), "coord", obj("x", p.get("x").getAsDouble(), "y", p.get("y").getAsDouble()));
    }

    /** The map server: the TomTom features of the layer asked inside MAPEXT (swLng swLat neLng neLat). */
    static Reply features(Req q) {
        List<String> types = LAYERS.getOrDefault(String.valueOf(q.get("layers")).replaceAll("N1$", ""), Collections.emptyList());
        double[] e = null;
        if (q.get("MAPEXT") != null) {
            String[] v = q.get("MAPEXT").trim().split("[+ ]+");
            e = new double[]{num(v[1]), num(v[0]), num(v[3]), num(v[2])};
        }
        JsonArray found = new JsonArray();
        for (JsonElement f : list("tomtom.json")) {
            double[] at = at(f.getAsJsonObject());
            if (types.contains(str(f.getAsJsonObject().getAsJsonObject("properties"), "TYPE")) && (e == null || inside(e, at[1], at[0]))) {
                found.add(f);
            }
        }
        return ok(obj("type", "FeatureCollection", "features", found));
    }

    /** The geocoder: the places whose name holds the address text, inside the bounds. */
    static Reply geocode(Req q) {
        // The Google Geocoding API answers a real address search with richer results that carry
        // fields such as address_components and place_id. This stub only looks for the address
        // text, lowercased and trimmed, inside place names from places.json, and returns only
        // formatted_address and geometry.location. A missing or empty address gives ZERO_RESULTS
        // here, whereas Google reports a missing address as INVALID_REQUEST.
        String text = q.get("address") != null ? q.get("address").trim().toLowerCase(Locale.ROOT) : "";
        double[] b = q.get("bounds") != null ? extent(q.get("bounds")) : null;
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonElement e : list("places.json")) {
            JsonObject p = e.getAsJsonObject();
            double lat = p.get("lat").getAsDouble(), lng = p.get("lng").getAsDouble();
            // Google treats bounds only as a bias toward a viewport and can still return places
            // outside it. Here bounds is a hard filter: any place outside the box is dropped.
            if (!text.isEmpty() && str(p, "name").toLowerCase(Locale.ROOT).contains(text) && (b == null || inside(b, lat, lng))) {
                found.add(obj("formatted_address", str(p, "address"), "geometry", obj("location", obj("lat", lat, "lng", lng))));
            }
        }
        return ok(obj("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "results", found));
    }

    /** A WMS tile: a transparent PNG of the size asked. */
    static Reply wms(Req q) throws IOException {
        // A WMS GetMap request normally returns the asked LAYERS drawn over the BBOX in the asked
        // FORMAT. This stub reads only WIDTH and HEIGHT, clamped to 1..1024 with a default of 256,
        // and always answers a blank, fully transparent PNG. That PNG is cached per size, so for
        // example every 256x256 request gets the same bytes.
        int w = (int) Math.max(1, Math.min(1024, q.get("WIDTH") != null ? num(q.get("WIDTH")) : 256));
        int h = (int) Math.max(1, Math.min(1024, q.get("HEIGHT") != null ? num(q.get("HEIGHT")) : 256));
        byte[] png = tiles.get(w + "x" + h);
        if (png == null) {
            png = image(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png");
            tiles.put(w + "x" + h, png);
        }
        return new Reply(200, "image/png", png);
    }

    /** A camera's picture (/cam/<id>.png or .jpg): a small drawing of a road. */
    static Reply camera(String file) throws IOException {
        String id = file.replaceAll("\\.(png|jpe?g)$", "");
        boolean known = false;
        for (JsonElement e : list("pois.json")) {
            known |= "D00CAM".equals(str(e.getAsJsonObject(), "category_id")) && id.equals(str(e.getAsJsonObject(), "id"));
        }
        if (!known || id.equals(file)) return Reply.text(404, "text/plain", "no camera " + file);
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(135, 190, 235));
        g.fillRect(0, 0, 160, 50);
        g.setColor(new Color(90, 140, 70));
        g.fillRect(0, 50, 160, 70);
        g.setColor(Color.DARK_GRAY);
        g.fillPolygon(new int[]{70, 90, 150, 10}, new int[]{50, 50, 120, 120}, 4);
        g.setColor(Color.WHITE);
        for (int y = 55; y < 120; y += 20) g.fillRect(79, y, 2, 10);
        g.dispose();
        return new Reply(200, file.endsWith(".png") ? "image/png" : "image/jpeg", image(img, file.endsWith(".png") ? "png" : "jpeg"));
    }

    private static byte[] image(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** The radar DB: data/radar.sql run by the sqlite3 tool into a file, once. */
    static Reply radarDb() throws IOException, InterruptedException {
        if (radarDb == null) {
            File sql = new File(dataDir, "radar.sql");
            if (!sql.isFile()) return Reply.text(404, "text/plain", "no " + sql);
            File db = File.createTempFile("RadarDB", ".db");
            db.delete();
            Process p = new ProcessBuilder("sqlite3", "-bail", db.getPath()).redirectInput(sql).redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0 || !db.isFile()) return Reply.text(500, "text/plain", "sqlite3: " + log);
            radarDb = Files.readAllBytes(db.toPath());
            db.delete();
        }
        return new Reply(200, "application/octet-stream", radarDb);
    }

    /** The Drupal page of an ad or a poll, by its relative URL. */
    static Reply drupal(String url) {
        JsonObject ads = data("ads.json").getAsJsonObject();
        List<JsonElement> all = new ArrayList<>();
        all.add(ads.get("publicitatInicial"));
        ads.getAsJsonArray("publicitatProximity").forEach(all::add);
        ads.getAsJsonArray("promos").forEach(all::add);
        for (JsonElement e : all) {
            JsonObject ad = e.getAsJsonObject();
            if (url.equals(str(ad, "url"))) return page(str(ad, "title"), "<p>" + html(str(ad, "description")) + "</p>");
        }
        for (JsonElement e : list("polls.json")) {
            JsonObject poll = e.getAsJsonObject();
            if (!url.equals(str(poll, "url"))) continue;
            // A Drupal poll records the vote that is submitted. This form sends the chosen answer
            // nowhere: on submit it only calls closeDialogAndroid on the page's window.android
            // bridge and returns false, so the browser never posts the form.
            StringBuilder form = new StringBuilder("<form onsubmit=\"window.android.closeDialogAndroid(); return false;\">\n");
            for (JsonElement o : poll.getAsJsonArray("options")) {
                form.append("<p><label><input type=\"radio\" name=\"answer\" value=\"").append(html(o.getAsString()))
                        .append("\"> ").append(html(o.getAsString())).append("</label></p>\n");
            }
            return page(str(poll, "question"), form.append("<p><button type=\"submit\">OK</button></p>\n</form>").toString());
        }
        return Reply.text(404, "text/html", "<!DOCTYPE html><html><body><p>Not found</p></body></html>");
    }

    private static Reply page(String title, String body) {
        return Reply.text(200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title></head>\n<body>\n<h1>"
                + html(title) + "</h1>\n" + body + "\n</body></html>\n");
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Places and routes

    /** {lon, lat} of an item (x, y) or of a GeoJSON feature. */
    private static double[] at(JsonObject o) {
        if (o.has("x")) return new double[]{o.get("x").getAsDouble(), o.get("y").getAsDouble()};
        JsonArray c = o.getAsJsonObject("geometry").getAsJsonArray("coordinates");
        return new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
    }

    /** The items within the distance of the point, nearest first. */
    static List<JsonElement> near(JsonArray items, double lon, double lat, double metres) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : items) {
            double[] p = at(e.getAsJsonObject());
            if (Geo.dist(lon, lat, p[0], p[1]) <= metres) out.add(e);
        }
        out.sort(Comparator.comparingDouble(e -> Geo.dist(lon, lat, at(e.getAsJsonObject())[0], at(e.getAsJsonObject())[1])));
        return out;
    }

    /** "lat,lng" as {lat, lng}, or null. */
    private static double[] latLng(String s) {
        String[] v = s == null ? new String[0] : s.split(",");
        if (v.length != 2 || Double.isNaN(num(v[0])) || Double.isNaN(num(v[1]))) return null;
        return new double[]{num(v[0]), num(v[1])};
    }

    /** "swLat,swLng|neLat,neLng" as {swLat, swLng, neLat, neLng}. */
    static double[] extent(String s) {
        String[] v = s.split("[,|]");
        return new double[]{num(v[0]), num(v[1]), num(v[2]), num(v[3])};
    }

    static boolean inside(double[] b, double lat, double lng) {
        return lat >= b[0] && lat <= b[2] && lng >= b[1] && lng <= b[3];
    }

    /** The straight legs from origin through the step (skipped when NaN) to destination, as {lon, lat}. */
    static List<double[]> legs(double oLon, double oLat, double sLon, double sLat, double dLon, double dLat) {
        List<double[]> legs = new ArrayList<>();
        legs.add(new double[]{oLon, oLat});
        if (!Double.isNaN(sLon) && !Double.isNaN(sLat)) legs.add(new double[]{sLon, sLat});
        legs.add(new double[]{dLon, dLat});
        return legs;
    }

    static String saveRoute(List<double[]> legs) {
        String id = String.valueOf(++lastId);
        routes.put(id, legs);
        return id;
    }

    static String wkt(List<double[]> legs) {
        StringBuilder s = new StringBuilder("LINESTRING(");
        for (double[] p : legs) s.append(s.length() > 11 ? ", " : "").append(String.format(Locale.US, "%.6f %.6f", p[0], p[1]));
        return s.append(")").toString();
    }

    private static double km(List<double[]> legs) {
        double m = 0;
        for (int i = 1; i < legs.size(); i++) m += Geo.dist(legs.get(i - 1)[0], legs.get(i - 1)[1], legs.get(i)[0], legs.get(i)[1]);
        return m / 1000;
    }

    /** Minutes at the set speed, plus the set delay for each of slow incidents. */
    static double minutes(List<double[]> legs, int slow) {
        return km(legs) / conf("speedKmh") * 60 + slow * conf("incidentDelayMin");
    }

    static String clock(double minutes) {
        long s = Math.round(minutes * 60);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String fmt(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** The incidents of EstatTransit's data near the legs; only the jams and accidents if slow. */
    static List<JsonObject> incidentsAlong(List<double[]> legs, boolean slow) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject items = data("items.json").getAsJsonObject();
        for (String l : new String[]{"incidencias", "nivelServicios"}) {
            for (JsonElement e : items.getAsJsonArray(l)) {
                JsonObject i = e.getAsJsonObject();
                if ((!slow || "ARN".contains(str(i, "tipus")))
                        && Geo.toLine(legs, i.get("x").getAsDouble(), i.get("y").getAsDouble()) <= conf("incidentMetres")) out.add(i);
            }
        }
        return out;
    }
}
