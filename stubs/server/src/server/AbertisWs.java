/*
 * Stand-in for the Abertis web services (/ws/<Endpoint>), part of StandInServer; not the real
 * service. Shapes as REST/AbertisRESTService's callers parse them. Token errors go out as HTTP
 * 200 with {"exception":{"errorCode":"TOKEN_EXPIRED",...}}, lists as [] never null.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.StandInServer.*;

class AbertisWs {

    private static final String[] LISTS = {"incidencias", "radars", "nivelServicios", "salidas", "areasServicio",
            "parquesCamiones", "paneles", "tiempoRecorrido"};

    static Reply handle(String name, Req q) {
        switch (name) {
            case "Auth": return auth(q);
            // not token-wrapped by the app: GetIncidencesApp is plain HTTP, CercaliaServlet sends a literal "token"
            case "GetIncidencesApp": return ok(userIncidences(q.get("extent")));
            case "CercaliaServlet": return Maps.proximity(q);
        }
        String device = deviceOf(q.get("token"));
        if (device == null) return ok(error("TOKEN_EXPIRED", "Token expired or unknown", name));
        switch (name) {
            case "Start": return start(q, device);
            case "Authentication": return authentication(q, device);
            case "EstatTransit": return estatTransit(q);
            case "Checkpoint": return checkpoint(q, device);
            case "GetRoutes": return getRoutes(q, device);
            case "Position": return position(q);
            case "OnSoc": return onSoc(q);
            case "SOS": return sos(q, device);
            case "NewIncidence": return newIncidence(q, device);
            case "GetUsersIncidence": return ok(userIncidences(q.get("extent")));
            case "GetAlerts": return ok(new ArrayList<>(alertsOf(device).values()));
            case "GetAlert": return getAlert(q, device);
            case "NewAlert": return newAlert(q, device);
            case "DelAlert": return delAlert(q, device);
            case "GetAreasServei": return areasServei(q);
        }
        return Reply.json(404, error("NOT_FOUND", "no such service", name));
    }

    /** A new token for the device; an old token of that device passed along is retired. */
    private static Reply auth(Req q) {
        String device = q.get("device");
        if (device == null || device.isEmpty()) return Reply.json(400, error("DEVICE_REQUIRED", "device is required", "Auth"));
        Object[] old = q.get("token") == null ? null : tokens.get(q.get("token"));
        if (old != null && device.equals(old[0])) tokens.remove(q.get("token"));
        String token = issueToken(device);
        return ok(obj("token", token, "expirationDate", expiry(token), "versionCode", 1));
    }

    private static Reply start(Req q, String tokenDevice) {
        String id = q.get("device") != null ? q.get("device") : tokenDevice;
        Map<String, String> d = new LinkedHashMap<>(q.p);
        d.remove("token");
        d.remove("pwd");
        Map<String, String> old = devices.get(id);
        d.put("dataCrea", old != null ? old.get("dataCrea") : String.valueOf(System.currentTimeMillis()));
        devices.put(id, d);
        Integer user = user(q.get("username"), q.get("pwd"));
        if (user != null) deviceUsers.put(id, user);
        else if (!deviceUsers.containsKey(id)) deviceUsers.put(id, ++lastId); // without a login the device is its own user
        boolean publi = !"false".equals(q.get("send_publi")), partner = !"false".equals(q.get("send_publi_partner"));
        JsonObject ads = data("ads.json").getAsJsonObject();
        JsonArray first = new JsonArray();
        first.add(ads.get("publicitatInicial"));
        JsonArray shownFirst = shown(first, publi, partner);
        return ok(obj("authentication", deviceUsers.containsKey(id), "dispositiu", dispositiu(id),
                "publicitatInicial", shownFirst.size() > 0 ? shownFirst.get(0) : null,
                "publicitatProximity", shown(ads.getAsJsonArray("publicitatProximity"), publi, partner),
                "promos", shown(ads.getAsJsonArray("promos"), publi, partner),
                "dbVersion", config.get("dbVersion").getAsInt()));
    }

    /** The ads the consents allow: partner ads only with send_publi_partner, the others with send_publi. */
    private static JsonArray shown(JsonArray ads, boolean publi, boolean partner) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ads) {
            JsonObject ad = e.getAsJsonObject().deepCopy();
            JsonElement p = ad.remove("partner");
            if (p != null && p.getAsBoolean() ? partner : publi) out.add(ad);
        }
        return out;
    }

    private static Integer user(String name, String pwd) {
        for (JsonElement e : list("users.json")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equals(name) && u.get("password").getAsString().equals(pwd)) {
                return u.get("id").getAsInt();
            }
        }
        return null;
    }

    private static Map<String, Object> dispositiu(String id) {
        Map<String, String> d = devices.containsKey(id) ? devices.get(id) : new LinkedHashMap<>();
        Integer user = deviceUsers.get(id);
        return obj("dataCrea", d.containsKey("dataCrea") ? Long.valueOf(d.get("dataCrea")) : null,
                "pushKey", d.get("pushKey"), "telefon", d.get("phone"), "tipus", d.get("type"),
                "usuari", user != null ? obj("id", user) : null,
                "sendPubli", d.containsKey("send_publi") ? Boolean.valueOf(d.get("send_publi")) : null,
                "sendPubliPartner", d.containsKey("send_publi_partner") ? Boolean.valueOf(d.get("send_publi_partner")) : null);
    }

    /** Checks a user's name and password; a valid one is linked to the device. */
    private static Reply authentication(Req q, String device) {
        Integer user = user(q.get("username"), q.get("pwd"));
        if (user != null) deviceUsers.put(device, user);
        return ok(obj("authentication", user != null, "dispositiu", user != null ? dispositiu(device) : null));
    }

    /**
     * On the network: the items of the road and direction asked that lie ahead of the position
     * (PK rising for Inc, falling for Dec), incidents with their distance. Off it (tomtom=true):
     * the TomTom items near the point, the road and the place there.
     */
    private static Reply estatTransit(Req q) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String l : LISTS) out.put(l, new JsonArray());
        double lon = num(q.get("lon")), lat = num(q.get("lat"));
        if ("true".equals(q.get("tomtom"))) {
            if (Double.isNaN(lon) || Double.isNaN(lat)) return ok(out);
            JsonArray found = (JsonArray) out.get("incidencias");
            for (JsonElement e : Maps.near(list("tomtom.json"), lon, lat, conf("tomtomMetres"))) {
                found.add(GSON.toJsonTree(tomtomIncidencia(e.getAsJsonObject(), lon, lat)));
            }
            JsonObject road = Geo.nearestRoad(list("roads.json"), false, lon, lat);
            if (Geo.project(road, lon, lat)[0] <= conf("nearRoadMetres")) out.put("geocoding", obj("road", str(road, "via_codi")));
            JsonObject place = null;
            for (JsonElement e : list("places.json")) {
                JsonObject p = e.getAsJsonObject();
                if (place == null || placeDist(p, lon, lat) < placeDist(place, lon, lat)) place = p;
            }
            if (place != null && placeDist(place, lon, lat) <= conf("placeMetres")) out.put("municipio", str(place, "name"));
            return ok(out);
        }
        String road = q.get("road"), dir = q.get("direction");
        JsonObject r = Geo.road(list("roads.json"), road);
        double pk = q.get("pk") != null && !q.get("pk").isEmpty() ? num(q.get("pk"))
                : r != null && !Double.isNaN(lon) ? Geo.project(r, lon, lat)[1] : Double.NaN;
        if (r == null || Double.isNaN(pk) || !("Inc".equals(dir) || "Dec".equals(dir))) return ok(out);
        if (Double.isNaN(lon) || Double.isNaN(lat)) {
            double[] at = Geo.pointAt(r, pk);
            lon = at[0];
            lat = at[1];
        }
        JsonObject items = data("items.json").getAsJsonObject();
        for (String l : LISTS) {
            JsonArray found = (JsonArray) out.get(l);
            for (JsonObject it : ahead(items.getAsJsonArray(l), road, dir, pk, Double.MAX_VALUE)) {
                it.addProperty("direction", dir);
                double dist = Geo.dist(lon, lat, it.get("x").getAsDouble(), it.get("y").getAsDouble());
                if (l.equals("incidencias") || l.equals("nivelServicios")) it.addProperty("dist", Math.round(dist));
                if (l.equals("tiempoRecorrido")) it = subtravel(it, items, dist, pk);
                found.add(it);
            }
        }
        return ok(out);
    }

    /** Copies of the items of the road and direction from PK from up to reach km ahead. */
    static List<JsonObject> ahead(JsonArray items, String road, String dir, double from, double reach) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            String d = str(it, "direction");
            double pk = it.get("pk").getAsDouble(), gone = "Inc".equals(dir) ? pk - from : from - pk;
            if (road.equalsIgnoreCase(str(it, "road")) && (d == null || d.isEmpty() || d.equals(dir)) && gone >= 0 && gone <= reach) {
                out.add(it.deepCopy());
            }
        }
        return out;
    }

    /** Travel time to a destination at the set speed, with a set delay for each jam or accident before it. */
    private static JsonObject subtravel(JsonObject t, JsonObject items, double dist, double pk) {
        double reach = Math.abs(t.get("pk").getAsDouble() - pk);
        int slow = 0;
        for (String l : new String[]{"incidencias", "nivelServicios"}) {
            for (JsonObject i : ahead(items.getAsJsonArray(l), str(t, "road"), str(t, "direction"), pk, reach)) {
                if ("ARN".contains(str(i, "tipus"))) slow++;
            }
        }
        int min = (int) Math.round(dist / 1000 / conf("speedKmh") * 60 + slow * conf("incidentDelayMin"));
        return GSON.toJsonTree(obj("origin", str(t, "origin"), "destination", str(t, "destination"), "time", min,
                "timeAcum", min, "distance", (int) Math.round(dist), "x", t.get("x"), "y", t.get("y"))).getAsJsonObject();
    }

    /** An EstatTransit Incidencia of a TomTom feature (the app spells EnvirontmentalObstruction so). */
    private static Map<String, Object> tomtomIncidencia(JsonObject f, double lon, double lat) {
        JsonObject p = f.getAsJsonObject("properties");
        JsonArray at = f.getAsJsonObject("geometry").getAsJsonArray("coordinates"), end = p.getAsJsonArray("end");
        double x = at.get(0).getAsDouble(), y = at.get(1).getAsDouble();
        Map<String, Object> info = obj("road", str(p, "road"), "longitud", str(p, "length"),
                "vMitjana", p.has("AVERAGESPEED") ? str(p, "AVERAGESPEED") + " km/h" : null,
                "delay", p.has("DELAYTIMEVALUE") ? p.get("DELAYTIMEVALUE").getAsInt() : null,
                "xyInicial", obj("lon", x, "lat", y),
                "xyFinal", end != null ? obj("lon", end.get(0).getAsDouble(), "lat", end.get(1).getAsDouble()) : null,
                "priority", p.has("priority") ? p.get("priority").getAsInt() : 0);
        return obj("id", str(p, "ID"), "tipus", str(p, "TYPE").replace("Environmental", "Environtmental"),
                "title", str(p, "title"), "road", str(p, "road"), "x", x, "y", y, "tomtom", true,
                "dist", Math.round(Geo.dist(lon, lat, x, y)), "tomTomInfo", info);
    }

    private static double placeDist(JsonObject p, double lon, double lat) {
        return Geo.dist(lon, lat, p.get("lng").getAsDouble(), p.get("lat").getAsDouble());
    }

    private static Reply checkpoint(Req q, String device) {
        Map<String, String> c = new LinkedHashMap<>(q.p);
        c.remove("token");
        c.put("device", device);
        if (!"E".equals(c.get("type")) && !"S".equals(c.get("type")) || c.get("access") == null
                || !c.getOrDefault("timestamp", "").matches("\\d+")) {
            return ok(obj("requestMethod", "Checkpoint", "exception", obj("errorCode", "BAD_CHECKPOINT", "message", "access, type E/S and timestamp needed", "requestMethod", "Checkpoint")));
        }
        // a retried checkpoint is kept once
        if (!checkpoints.contains(c)) checkpoints.add(c);
        return ok(obj("requestMethod", "Checkpoint", "response", "OK"));
    }

    /** The journeys (an entry followed by an exit) of the device that start in [dateStart, dateEnd). */
    private static Reply getRoutes(Req q, String device) {
        double from = num(q.get("dateStart")), to = num(q.get("dateEnd"));
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> c : checkpoints) if (device.equals(c.get("device"))) mine.add(c);
        mine.sort(Comparator.comparingLong(c -> Long.parseLong(c.get("timestamp"))));
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, String> entry = null;
        for (Map<String, String> c : mine) {
            if ("E".equals(c.get("type"))) {
                entry = c;
            } else if (entry != null) {
                long t = Long.parseLong(entry.get("timestamp"));
                if (t >= from && t < to) {
                    Map<String, Object> j = new LinkedHashMap<>(side("entrada", entry));
                    j.putAll(side("sortida", c));
                    out.add(j);
                }
                entry = null;
            }
        }
        return ok(out);
    }

    /** One side of a journey; the access (its control point id, e.g. PC104) named from accesses.json. */
    private static Map<String, Object> side(String prefix, Map<String, String> c) {
        JsonObject access = null;
        for (JsonElement e : list("accesses.json")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(c.get("access"))) access = e.getAsJsonObject();
        }
        String id = c.get("access");
        Long number = access != null ? access.get("accessId").getAsLong() : id.matches("\\d+") ? Long.valueOf(id) : null;
        return obj(prefix + "Direction", c.get("direction"), prefix + "AccessId", number,
                prefix + "AccessName", access != null ? str(access, "name") : "Accés " + id,
                prefix + "AccessType", access != null ? str(access, "type") : "", prefix + "Date", Long.valueOf(c.get("timestamp")),
                prefix + "Road", c.get("road"));
    }

    private static Reply position(Req q) {
        double lon = num(q.get("lon")), lat = num(q.get("lat"));
        JsonObject road = Geo.nearestRoad(list("roads.json"), true, lon, lat);
        return ok(road != null && Geo.project(road, lon, lat)[0] <= conf("networkMetres"));
    }

    /** The SOS data (BufferCarreteres) of the road nearest the point. */
    private static Reply onSoc(Req q) {
        JsonObject road = Geo.nearestRoad(list("roads.json"), false, num(q.get("lon")), num(q.get("lat"))).deepCopy();
        road.remove("pks");
        return ok(road);
    }

    private static Reply sos(Req q, String device) {
        sos.add(record(q, device));
        return ok(obj("requestMethod", "SOS", "response", "OK"));
    }

    private static Map<String, String> record(Req q, String device) {
        Map<String, String> r = new LinkedHashMap<>(q.p);
        r.remove("token");
        r.put("device", device);
        r.put("time", String.valueOf(System.currentTimeMillis()));
        return r;
    }

    private static Reply newIncidence(Req q, String device) {
        Map<String, String> r = record(q, device);
        r.put("id", "U" + (++lastId));
        incidences.add(r);
        return ok(incidencia(r));
    }

    /** A reported incident as an Incidencia: no title, so the app names it by its type. */
    private static Map<String, Object> incidencia(Map<String, String> r) {
        String desc = String.join(", ", r.getOrDefault("place", ""), r.getOrDefault("locationComment", "")).replaceAll("^, |, $", "");
        double pk = num(r.get("pk"));
        return obj("id", r.get("id"), "title", "", "desc", desc, "x", num(r.get("lon")), "y", num(r.get("lat")),
                "tipus", r.get("type"), "level_number", r.get("level"), "road", r.get("road"),
                "direction", r.get("direction"), "pk", pk >= 0 ? (int) pk : null);
    }

    /** The users' incidents (seeded and reported) inside swLat,swLng|neLat,neLng; all without an extent. */
    private static JsonArray userIncidences(String extent) {
        JsonArray all = list("user_incidences.json");
        for (Map<String, String> r : incidences) all.add(GSON.toJsonTree(incidencia(r)));
        if (extent == null) return all;
        double[] b = Maps.extent(extent);
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject i = e.getAsJsonObject();
            if (Maps.inside(b, i.get("y").getAsDouble(), i.get("x").getAsDouble())) out.add(i);
        }
        return out;
    }

    private static Map<Integer, JsonObject> alertsOf(String device) {
        return alerts.computeIfAbsent(device, k -> new TreeMap<>());
    }

    /** Creates (alert "" or "null") or updates an alert of the device; answers it. */
    private static Reply newAlert(Req q, String device) {
        String id = q.get("alert");
        boolean create = id == null || id.isEmpty() || id.equals("null");
        JsonObject old = create ? null : alertsOf(device).get((int) num(id));
        if (!create && old == null) return Reply.json(404, error("NOT_FOUND", "no alert " + id, "NewAlert"));
        int key = create ? ++lastId : (int) num(id);
        List<double[]> legs = Maps.legs(num(q.get("start_lon")), num(q.get("start_lat")), num(q.get("step_lon")),
                num(q.get("step_lat")), num(q.get("end_lon")), num(q.get("end_lat")));
        String route = Maps.saveRoute(legs);
        JsonObject a = GSON.toJsonTree(obj("id", key, "idRoute", route, "alias", q.get("alias"),
                "dataCrea", old != null ? old.get("dataCrea").getAsLong() : System.currentTimeMillis(),
                "iniciX", nn(q.get("start_lon")), "iniciY", nn(q.get("start_lat")), "iniciNom", q.get("start_name"),
                "sortidaX", nn(q.get("end_lon")), "sortidaY", nn(q.get("end_lat")), "sortidaNom", q.get("end_name"),
                "pasX", nn(q.get("step_lon")), "pasY", nn(q.get("step_lat")),
                "pasNom", nn(q.get("step_lon")) != null ? q.get("step_name") : null, "wkt", Maps.wkt(legs),
                "estat", q.get("status"), "setmDia", q.get("weekdays"), "setmHora", lng(q.get("weektime")),
                "puntualData", lng(q.get("punctual")), "restrictions", obj())).getAsJsonObject();
        alertsOf(device).put(key, a);
        return ok(a);
    }

    /** An alert's state for its push dialog: the incidents along its route, its time and delay. */
    private static Reply getAlert(Req q, String device) {
        JsonObject a = alertsOf(device).get((int) num(q.get("alertId")));
        if (a == null) return Reply.json(404, error("NOT_FOUND", "no alert " + q.get("alertId"), "GetAlert"));
        List<double[]> legs = routes.get(str(a, "idRoute"));
        Map<String, List<Object>> kinds = new LinkedHashMap<>();
        for (String k : new String[]{"accidentes", "retenciones", "obras", "incidencias"}) kinds.put(k, new ArrayList<>());
        List<JsonObject> along = Maps.incidentsAlong(legs, false);
        for (JsonObject i : along) {
            String t = str(i, "tipus");
            String kind = t.equals("A") ? "accidentes" : t.equals("R") || t.equals("N") ? "retenciones" : t.equals("O") ? "obras" : "incidencias";
            kinds.get(kind).add(obj("id", str(i, "id"), "category_id", Maps.CATEGORY.get(kind),
                    "info", new String[]{str(i, "road"), "PK " + i.get("pk").getAsInt(), str(i, "title"), str(i, "desc")},
                    "coord", obj("x", i.get("x").getAsDouble(), "y", i.get("y").getAsDouble())));
        }
        int slow = Maps.incidentsAlong(legs, true).size();
        Map<String, Object> custom = obj("typePush", "A", "alerta", obj("id", a.get("id").getAsInt(), "alias", str(a, "alias")),
                "time", Maps.clock(Maps.minutes(legs, 0)).substring(0, 5), "delay", (long) (slow * conf("incidentDelayMin") * 60000));
        custom.putAll(kinds);
        return ok(custom);
    }

    private static Reply delAlert(Req q, String device) {
        if (alertsOf(device).remove((int) num(q.get("alert"))) == null) {
            return Reply.json(404, error("NOT_FOUND", "no alert " + q.get("alert"), "DelAlert"));
        }
        return ok(obj("requestMethod", "DelAlert", "response", "OK"));
    }

    /** The service area of each POI id asked (comma separated): the one nearest that POI. */
    private static Reply areasServei(Req q) {
        JsonArray out = new JsonArray();
        JsonArray areas = data("items.json").getAsJsonObject().getAsJsonArray("areasServicio");
        for (String id : (q.get("id") != null ? q.get("id") : "").split(",")) {
            for (JsonElement e : list("pois.json")) {
                JsonObject p = e.getAsJsonObject();
                if (!str(p, "id").equals(id)) continue;
                List<JsonElement> near = Maps.near(areas, p.get("x").getAsDouble(), p.get("y").getAsDouble(), 1000);
                if (!near.isEmpty()) out.add(near.get(0));
            }
        }
        return ok(out);
    }

    // ---- Values

    /** A number, NaN for a missing or bad one. */
    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static Double nn(String s) {
        double d = num(s);
        return Double.isNaN(d) ? null : d;
    }

    private static Long lng(String s) {
        double d = num(s);
        return Double.isNaN(d) ? null : (long) d;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
