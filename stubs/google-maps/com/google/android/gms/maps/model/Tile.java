// Stand-in for Google Maps' Tile (com.google.android.gms.maps.model): an image of one tile.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /** The app also passes a fourth int that the real Tile has no place for; it is not kept. */
    public Tile(int width, int height, byte[] data, int unused) {
        this(width, height, data);
    }
}
