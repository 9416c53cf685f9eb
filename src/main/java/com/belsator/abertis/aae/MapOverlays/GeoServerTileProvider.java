package com.belsator.abertis.aae.MapOverlays;

import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * A WMS tile provider: subclasses build each tile's URL, with getBounds for its BBOX.
 */
public abstract class GeoServerTileProvider extends UrlTileProvider {

    public GeoServerTileProvider(int width, int height) {
        super(width, height);
    }

    /**
     * The map tile (x, y) at the zoom, as {minLon, minLat, maxLon, maxLat} in EPSG:4326 (the WMS
     * 1.1.1 BBOX order). Tile y grows southwards, so the tile's south edge is y + 1.
     */
    protected double[] getBounds(int x, int y, float zoom) {
        double n = Math.pow(2, zoom);
        return new double[]{longitude(x, n), latitude(y + 1, n), longitude(x + 1, n), latitude(y, n)};
    }

    private static double longitude(int x, double n) {
        return x / n * 360.0 - 180.0;
    }

    private static double latitude(int y, double n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
    }
}
