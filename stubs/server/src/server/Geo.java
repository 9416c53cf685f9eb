/*
 * Distances and roads of the servers' stand-in (StandInServer); not part of the real service.
 * A road of roads.json is a polyline of [pk, lon, lat] points, PKs running linearly between them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class Geo {

    private static final double R = 6371000, M = R * Math.PI / 180;

    /** Great-circle distance in metres. */
    static double dist(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * R * Math.asin(Math.sqrt(a));
    }

    /** {metres from the point to segment a-b, position 0..1 of the nearest point on it}; a, b are {lon, lat}. */
    private static double[] toSegment(double ax, double ay, double bx, double by, double lon, double lat) {
        double kx = Math.cos(Math.toRadians(lat)) * M;
        double x1 = (ax - lon) * kx, y1 = (ay - lat) * M, dx = (bx - lon) * kx - x1, dy = (by - lat) * M - y1;
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(x1 * dx + y1 * dy) / len));
        return new double[]{Math.hypot(x1 + t * dx, y1 + t * dy), t};
    }

    /** Metres from the point to a polyline of {lon, lat} points. */
    static double toLine(List<double[]> line, double lon, double lat) {
        double best = line.size() == 1 ? dist(lon, lat, line.get(0)[0], line.get(0)[1]) : Double.MAX_VALUE;
        for (int i = 1; i < line.size(); i++) {
            double[] a = line.get(i - 1), b = line.get(i);
            best = Math.min(best, toSegment(a[0], a[1], b[0], b[1], lon, lat)[0]);
        }
        return best;
    }

    /** {metres from the point to the road, PK of the road's nearest point}. */
    static double[] project(JsonObject road, double lon, double lat) {
        JsonArray pks = road.getAsJsonArray("pks");
        double[] best = {Double.MAX_VALUE, Double.NaN};
        for (int i = 1; i < pks.size(); i++) {
            double[] a = point(pks.get(i - 1)), b = point(pks.get(i));
            double[] s = toSegment(a[1], a[2], b[1], b[2], lon, lat);
            if (s[0] < best[0]) best = new double[]{s[0], a[0] + s[1] * (b[0] - a[0])};
        }
        return best;
    }

    /** {lon, lat} of a PK of the road. */
    static double[] pointAt(JsonObject road, double pk) {
        JsonArray pks = road.getAsJsonArray("pks");
        for (int i = 1; i < pks.size(); i++) {
            double[] a = point(pks.get(i - 1)), b = point(pks.get(i));
            double t = (pk - a[0]) / (b[0] - a[0]);
            if (t >= 0 && t <= 1 || i == pks.size() - 1) return new double[]{a[1] + t * (b[1] - a[1]), a[2] + t * (b[2] - a[2])};
        }
        throw new IllegalArgumentException("road without points");
    }

    private static double[] point(JsonElement e) {
        JsonArray p = e.getAsJsonArray();
        return new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble(), p.get(2).getAsDouble()};
    }

    /** The road of that code (AP-7 or AP7), or null. */
    static JsonObject road(JsonArray roads, String code) {
        for (JsonElement e : roads) {
            JsonObject r = e.getAsJsonObject();
            if (code != null && r.get("via_codi").getAsString().replace("-", "").equalsIgnoreCase(code.replace("-", ""))) return r;
        }
        return null;
    }

    /** The road nearest the point, among the network's roads only or among all. */
    static JsonObject nearestRoad(JsonArray roads, boolean network, double lon, double lat) {
        JsonObject best = null;
        for (JsonElement e : roads) {
            JsonObject r = e.getAsJsonObject();
            if (network && r.get("abertis").getAsInt() != 1) continue;
            if (best == null || project(r, lon, lat)[0] < project(best, lon, lat)[0]) best = r;
        }
        return best;
    }
}
