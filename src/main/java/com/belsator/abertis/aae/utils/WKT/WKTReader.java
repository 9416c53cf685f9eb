package com.belsator.abertis.aae.utils.WKT;

import com.belsator.abertis.aae.Model.Route.BaseGeometry;
import com.belsator.abertis.aae.Model.Route.LineString;
import com.belsator.abertis.aae.Model.Route.MultiLineString;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads WKT LINESTRING and MULTILINESTRING text given as "x y" (lon lat) points. Each point
 * becomes a "lat,lng" location string, as the map draws them.
 */
public class WKTReader {

    public BaseGeometry read(String wkt) {
        String text = wkt.trim();
        String type = text.toUpperCase(Locale.US);
        if (type.startsWith("MULTILINESTRING")) {
            ArrayList<LineString> lineStrings = new ArrayList<LineString>();
            for (String part : body(text).split("\\)\\s*,\\s*\\(")) {
                lineStrings.add(new LineString(locations(part)));
            }
            return new MultiLineString(lineStrings);
        }
        if (type.startsWith("LINESTRING")) {
            return new LineString(locations(body(text)));
        }
        throw new IllegalArgumentException("WKT not supported: " + wkt);
    }

    /**
     * The text between the first '(' and the last ')'.
     */
    private static String body(String text) {
        return text.substring(text.indexOf('(') + 1, text.lastIndexOf(')'));
    }

    /**
     * "x1 y1, x2 y2" gives ["y1,x1", "y2,x2"].
     */
    private static ArrayList<String> locations(String points) {
        ArrayList<String> locations = new ArrayList<String>();
        for (String point : points.replace("(", "").replace(")", "").split(",")) {
            String[] xy = point.trim().split("\\s+");
            locations.add(xy[1] + "," + xy[0]);
        }
        return locations;
    }
}
