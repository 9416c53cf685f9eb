// Stand-in for Google Maps' Polygon (com.google.android.gms.maps.model): an outline kept by the
// GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the options' points, so later adds to those options leave it unchanged.
 */
public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final int strokeColor;

    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        map.remove(this);
    }
}
