// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps): told when the map
// asked for with getMapAsync is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
