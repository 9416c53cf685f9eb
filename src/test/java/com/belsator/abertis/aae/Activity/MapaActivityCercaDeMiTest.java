/*
 * Drives the "Cerca de mí" page of MapaActivity from a fixed position. The test picks the fuel
 * category and checks the proximity request's parameters and the three rows in distance order. It
 * then re-sorts by price through OpcionesOrdenarCercaDeMiDialog and taps a row to show it on the
 * map. Last, it tries a category with no results. proximityParams reads the params bundle of the
 * last started service intent aimed at CercaliaServlet; assertRows joins each visible row's title,
 * distance and units.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.OpcionesOrdenarCercaDeMiDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.RESTService;
import com.belsator.abertis.aae.host.Device;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Services near me: the map's second page, from the home screen's "Mapa" button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapaActivityCercaDeMiTest {

    @Test
    public void listsNearbyFuelByDistanceThenByPriceAndShowsTheChosenOnTheMap() {
        MainActivity home = Device.home(false);
        // The advertising dialog is awaited and closed so later dialog lookups find the sort
        // dialog.
        Device.runUntil(10000, () -> Device.dialog() instanceof DialogPublicitat);
        Device.dialog().findViewById(R.id.closeDialog).performClick();
        // The device is at PK 103 of the AP-7.
        Device.fix(2.025473, 41.519077, 0, 0, System.currentTimeMillis());

        MapaActivity mapa = MapaScreen.open(home, 1);
        TabHost tabs = mapa.findViewById(android.R.id.tabhost);
        assertEquals("Cerca de mí", text(mapa, R.id.mapMenu_header_title));
        mapa.findViewById(R.id.cercaDeMi_gasolineras).performClick();
        // The list view is checked for null because it only exists once the category's results are
        // shown.
        Device.runUntil(5000, () -> mapa.findViewById(R.id.cercaDeMi_listView) != null
                && ((ListView) mapa.findViewById(R.id.cercaDeMi_listView)).getChildCount() == 3);
        ListView list = mapa.findViewById(R.id.cercaDeMi_listView);

        // The position and the category went to the proximity call; the list is in the order of
        // the distances the server measured from there.
        Bundle sent = proximityParams();
        // The position goes out as "latitude,longitude" with the digits as given to the fix.
        assertEquals("41.519077,2.025473", sent.getString("mo"));
        assertEquals("D00GAS", sent.getString("rqpoicats"));
        assertEquals("Proximidad", text(mapa, R.id.order_by_title));
        // Distance order: 3.17 < 4.00 < 7.16 km.
        assertRows(list, "Shell Granollers 3.17 km", "Repsol Àrea de Montseny 4.00 km", "BP Sant Celoni 7.16 km");

        // Sorted by the price of Gasolina 95 (the dialog's default fuel): 1.559, 1.589, 1.609.
        mapa.findViewById(R.id.image_order_by).performClick();
        Device.run(100);
        OpcionesOrdenarCercaDeMiDialog sort = (OpcionesOrdenarCercaDeMiDialog) Device.dialog();
        sort.findViewById(R.id.RadioBtn_price_id).performClick();
        sort.findViewById(R.id.apply).performClick();
        Device.run(100);
        assertEquals("Precio", text(mapa, R.id.order_by_title));
        // Price order reverses the list, since the farthest station has the lowest Gasolina 95
        // price.
        assertRows(list, "BP Sant Celoni 7.16 km", "Repsol Àrea de Montseny 4.00 km", "Shell Granollers 3.17 km");
        assertEquals("1.559€", ((TextView) list.getChildAt(0).findViewById(R.id.precio_gasolina_95)).getText().toString());

        // A row shows its place on the map: a marker with its info window, the others beside it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Device.run(300);
        assertEquals("Mapa", text(mapa, R.id.mapMenu_header_title));
        GoogleMap map = MapaScreen.map(mapa);
        Marker chosen = null;
        List<String> others = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Fuel markers are titled with "|"-separated parts beginning with the category code;
            // part 2 is the place's code.
            if (m.getTitle() != null && m.getTitle().startsWith("D00GAS|")) {
                // The marker whose info window is open is the tapped row; the rest are collected
                // in map order.
                if (m.isInfoWindowShown()) {
                    chosen = m;
                } else {
                    others.add(m.getTitle().split("\\|")[2]);
                }
            }
        }
        assertNotNull(chosen);
        assertTrue(chosen.getTitle().startsWith("D00GAS|BP Sant Celoni|GAS110|"));
        assertEquals(41.5612, chosen.getPosition().latitude, 1e-6);
        assertEquals(2.0905, chosen.getPosition().longitude, 1e-6);
        // The camera is centred on the chosen station.
        assertEquals(chosen.getPosition(), map.getCameraPosition().target);
        assertEquals(Arrays.asList("GAS107", "GAS101"), others);

        // Nothing of the category near: the code's empty state, back on the categories.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        Device.run(300);
        mapa.findViewById(R.id.mapMenu_header_back).performClick();
        Device.run(300);
        mapa.findViewById(R.id.cercaDeMiTurismo_playas).performClick();
        // With no results the screen shows this toast and stays on the categories, as the next
        // check shows.
        Device.runUntil(5000, () -> "No hay elementos en esta zona".equals(ShadowToast.getTextOfLatestToast()));
        Device.run(300);
        assertTrue(mapa.findViewById(R.id.cercaDeMiTurismo_playas).isShown());
        assertEquals("C022", proximityParams().getString("rqpoicats"));
    }

    private static String text(MapaActivity mapa, int id) {
        return ((TextView) mapa.findViewById(id)).getText().toString();
    }

    private static void assertRows(ListView list, String... rows) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row reads as "title distance units", e.g. "Shell Granollers" + "3.17" + "km".
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.listItem_cercaDeMiResult_title)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.listItem_cercaDeMiResult_distance)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.listItem_cercaDeMiResult_distance_units)).getText());
        }
        assertEquals(Arrays.asList(rows), shown);
    }

    /** The parameters of the last proximity call the app started. */
    private static Bundle proximityParams() {
        Bundle params = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // The loop keeps overwriting params, so the last matching intent wins; null is
            // returned when none matched.
            if (i.getData() != null && i.getData().toString().endsWith("/CercaliaServlet")) {
                params = i.getBundleExtra(RESTService.EXTRA_PARAMS);
            }
        }
        return params;
    }
}
