// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model): a tile layer kept by
// the GoogleMap stand-in, which asks its provider for the visible tiles.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;
    private final TileProvider tileProvider;
    private volatile boolean visible = true;
    private float zIndex;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        this.tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean shown = !this.visible && visible;
        this.visible = visible;
        if (shown) {
            map.requestTiles(this);
        }
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Drops the tiles drawn: the map asks the provider for the visible tiles again. */
    public void clearTileCache() {
        map.requestTiles(this);
    }

    public void remove() {
        map.remove(this);
    }
}
