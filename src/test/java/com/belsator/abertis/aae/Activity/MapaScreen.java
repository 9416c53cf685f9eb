package com.belsator.abertis.aae.Activity;

import android.support.v4.widget.DrawerLayout;
import android.widget.TabHost;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.MapaFragment;
import com.belsator.abertis.aae.host.Device;
import com.google.android.gms.maps.GoogleMap;

/** The map screen's steps that its tests share. */
final class MapaScreen {

    private MapaScreen() {
    }

    /**
     * The home screen's "Mapa" button; the user closes the layers drawer the map opens with, and
     * goes to the page (0 the map, 1 near me, 2 routes).
     */
    static MapaActivity open(MainActivity home, int page) {
        home.findViewById(R.id.btn_mapa_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof MapaActivity);
        MapaActivity mapa = (MapaActivity) Device.top();
        ((DrawerLayout) mapa.findViewById(R.id.drawer_layout_mapa)).closeDrawers();
        ((TabHost) mapa.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(page).performClick();
        Device.run(300);
        return mapa;
    }

    /** The map the screen's map fragment shows. */
    static GoogleMap map(MapaActivity mapa) {
        GoogleMap[] map = new GoogleMap[1];
        for (android.support.v4.app.Fragment f : mapa.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapaFragment) {
                ((MapaFragment) f).getMapAsync(m -> map[0] = m);
            }
        }
        Device.run(50);
        return map[0];
    }
}
