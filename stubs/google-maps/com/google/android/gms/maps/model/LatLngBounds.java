// Stand-in for Google Maps' LatLngBounds (com.google.android.gms.maps.model): a latitude range
// and a longitude range that may cross the antimeridian, with the real class's math.
package com.google.android.gms.maps.model;

/**
 * Bounds cross the antimeridian when west exceeds east: for west 170 and east -170,
 * containsLongitude accepts 175 and -175, and getCenter gives (170 - 170 + 360) / 2 = 180, which
 * LatLng wraps to -180.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    /** The smallest bounds holding these and the point; the longitude grows on the shorter side. */
    public LatLngBounds including(LatLng point) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (!containsLongitude(point.longitude)) {
            if (((west - point.longitude) + 360.0) % 360.0 < ((point.longitude - east) + 360.0) % 360.0) {
                west = point.longitude;
            } else {
                east = point.longitude;
            }
        }
        return new LatLngBounds(new LatLng(Math.min(southwest.latitude, point.latitude), west),
                new LatLng(Math.max(northeast.latitude, point.latitude), east));
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0,
                west <= east ? (west + east) / 2.0 : (west + east + 360.0) / 2.0);
    }

    private boolean containsLongitude(double lng) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) {
                throw new IllegalStateException("no included points");
            }
            return bounds;
        }
    }
}
