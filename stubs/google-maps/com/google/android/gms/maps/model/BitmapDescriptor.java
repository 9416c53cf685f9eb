// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): a marker image,
// kept as the drawable resource id or the default marker's hue it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Drawable resource id, or 0 for a default marker. */
    public final int resourceId;
    /** Hue of a default marker (degrees), or -1 for a resource image. */
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
