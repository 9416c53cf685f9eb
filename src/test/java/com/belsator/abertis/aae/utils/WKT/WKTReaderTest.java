/*
 * Checks that WKTReader turns WKT text into the route model: a LINESTRING becomes a LineString,
 * and a MULTILINESTRING becomes a MultiLineString that keeps each part in order, with every point
 * given as a "lat,lng" string.
 */
package com.belsator.abertis.aae.utils.WKT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsator.abertis.aae.Model.Route.BaseGeometry;
import com.belsator.abertis.aae.Model.Route.LineString;
import com.belsator.abertis.aae.Model.Route.MultiLineString;

import org.junit.Test;

import java.util.Arrays;

public class WKTReaderTest {

    @Test
    public void lineStringPointsBecomeLatLngStrings() {
        // WKT puts x (longitude) first, so "2.0 41.5" comes out as "41.5,2.0"; the text mixes ", "
        // and "," between points so that both forms are read.
        BaseGeometry g = new WKTReader().read("LINESTRING(2.0 41.5, 2.008491 41.506359,2.016982 41.512718)");
        assertTrue(g.isLineString());
        assertEquals(Arrays.asList("41.5,2.0", "41.506359,2.008491", "41.512718,2.016982"),
                ((LineString) g).getLocations());
    }

    @Test
    public void multiLineStringKeepsEachPart() {
        // A space before the parenthesis is accepted here, and the two parts have different
        // lengths, two points and three.
        BaseGeometry g = new WKTReader().read("MULTILINESTRING ((2.0 41.5, 2.1 41.6), (2.2 41.7,2.3 41.8, 2.4 41.9))");
        assertTrue(g.isMultiLineString());
        MultiLineString m = (MultiLineString) g;
        assertEquals(2, m.getLineStrings().size());
        assertEquals(Arrays.asList("41.5,2.0", "41.6,2.1"), m.getLineStrings().get(0).getLocations());
        assertEquals(Arrays.asList("41.7,2.2", "41.8,2.3", "41.9,2.4"), m.getLineStrings().get(1).getLocations());
    }
}
