// Stand-in for Google Maps' TileProvider (com.google.android.gms.maps.model): the map asks it for
// the tiles it shows, on a background thread.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when there is no tile here. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
