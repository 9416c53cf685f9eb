/*
 * Checks that getBounds(x, y, zoom) returns tile corners in minLon, minLat, maxLon, maxLat order.
 */
package com.belsator.abertis.aae.MapOverlays;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.net.URL;

public class GeoServerTileProviderTest {

    /**
     * An anonymous subclass only so the provider can be instantiated. Tile URLs are not exercised.
     */
    private final GeoServerTileProvider provider = new GeoServerTileProvider(512, 512) {
        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            return null;
        }
    };

    @Test
    public void boundsAreMinLonMinLatMaxLonMaxLat() {
        assertArrayEquals(new double[]{0, 0, 180, 85.0511287798}, provider.getBounds(1, 0, 1f), 1e-9);
        assertArrayEquals(new double[]{-180, -85.0511287798, 0, 0}, provider.getBounds(0, 1, 1f), 1e-9);
        // At zoom 2, tile (2, 1) spans longitudes 0 to 90 and latitudes 0 to about 66.51.
        assertArrayEquals(new double[]{0, 0, 90, 66.5132604431}, provider.getBounds(2, 1, 2f), 1e-9);
    }
}
