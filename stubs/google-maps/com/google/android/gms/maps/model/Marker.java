// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker kept by the
// GoogleMap stand-in; its info window is built by the map's InfoWindowAdapter.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    /**
     * Final here with no setter, unlike the real Marker, which has setTitle; rotation always
     * starts at 0 since this MarkerOptions carries no rotation.
     */
    private final String title;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.title = options.getTitle();
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void showInfoWindow() {
        map.setInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        map.setInfoWindow(this, false);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        map.remove(this);
    }
}
