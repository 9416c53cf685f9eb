// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): a support-library
// fragment whose view is an empty frame standing for the map; getMapAsync hands over the
// GoogleMap stand-in (onMapReady posted on the main looper).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private View mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        if (map != null) {
            map.setView(mapView);
        }
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getActivity());
            map.setView(mapView);
        }
        map.deliver(callback);
    }
}
