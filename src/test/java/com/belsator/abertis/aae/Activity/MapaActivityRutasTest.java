/*
 * Drives the routes page of MapaActivity. The first test picks origin and destination from
 * geocoder suggestions, asks for a route, checks the summary's distance, times and costs, saves it
 * and checks the map, then reopens the screen to find it under "Guardadas" and hand it to
 * MisAlertasActivity. The second test ticks height and dangerous-goods restrictions in
 * RestriccionesDialog, leaves it with back, and checks that both geometry requests carried them.
 * pick() must run with the page showing, and assertRouteOnMap presses "see route" itself.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.RestriccionesDialog;
import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StandInServer;

/** Routes: the map's third page, from the home screen's "Mapa" button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapaActivityRutasTest {

    /**
     * The drawn polyline must be exactly these two points, in this order.
     */
    private static final LatLng GRANOLLERS = new LatLng(41.493641, 1.991509);
    private static final LatLng GIRONA = new LatLng(41.633539, 2.178311);

    @Test
    public void routeBetweenTwoTypedPlacesIsSummedUpDrawnSavedAndShownAgain() {
        MainActivity home = Device.home(false);
        Device.runUntil(10000, () -> Device.dialog() instanceof DialogPublicitat);
        Device.dialog().findViewById(R.id.closeDialog).performClick();
        MapaActivity mapa = MapaScreen.open(home, 2);

        // Without a destination the route cannot be asked for.
        pick(mapa, R.id.rutasFragmentNuevas_origen, "Granollers", "Granollers, Barcelona, Espanya");
        // The find button stays disabled until both places have a chosen suggestion.
        assertFalse(mapa.findViewById(R.id.rutasFragmentNuevas_buttonFind).isEnabled());
        pick(mapa, R.id.rutasFragmentNuevas_destino, "Girona", "Girona, Espanya");
        assertTrue(mapa.findViewById(R.id.rutasFragmentNuevas_buttonFind).isEnabled());
        // Ticking incidents and services leads to the real-time delay and the service and incident
        // markers checked later.
        mapa.findViewById(R.id.rutasFragmentNuevas_checkIncidencias).performClick();
        mapa.findViewById(R.id.rutasFragmentNuevas_checkServices).performClick();
        mapa.findViewById(R.id.rutasFragmentNuevas_buttonFind).performClick();

        // The stand-in's route: 21.99 km at 100 km/h, 10 min more for the accident and the jam on it.
        Device.runUntil(5000, () -> mapa.findViewById(R.id.rutasResumen_view) != null && mapa.findViewById(R.id.rutasResumen_view).isShown());
        assertEquals("Granollers, Barcelona, Espanya", text(mapa, R.id.rutasResumen_origen));
        assertEquals("Girona, Espanya", text(mapa, R.id.rutasResumen_desti));
        assertEquals("21.99 Km.", text(mapa, R.id.rutasResumen_distancia));
        // 21.99 km at 100 km/h is about 13.2 minutes, shown as 13 min.
        assertEquals("13 min", text(mapa, R.id.rutasResumen_temps));
        assertEquals("+10 min", text(mapa, R.id.rutasResumen_realtime));
        assertEquals(Arrays.asList("1.98 €", "3.08 €", "4.18 €"), Arrays.asList(text(mapa, R.id.rutasResumen_cost_1),
                text(mapa, R.id.rutasResumen_cost_2), text(mapa, R.id.rutasResumen_cost_3)));
        mapa.findViewById(R.id.rutasResumen_saveRuta).performClick();
        Device.run(500);
        assertRouteOnMap(mapa);

        // Closed and opened again, the saved route is listed and shown again.
        mapa.findViewById(R.id.mapMenu_header_back).performClick();
        Device.runUntil(3000, () -> Device.top() == home);
        Device.run(500);
        // Whatever dialog is open on returning home is closed through its closeDialog button
        // before the map is opened again.
        if (Device.dialog() != null) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        MapaActivity again = MapaScreen.open(home, 2);
        again.findViewById(R.id.rutas_fragment_guardadas).performClick();
        Device.runUntil(3000, () -> again.findViewById(R.id.rutasRecientes_listView) != null
                && ((ListView) again.findViewById(R.id.rutasRecientes_listView)).getChildCount() == 2);
        ExpandableListView saved = again.findViewById(R.id.rutasRecientes_listView);
        assertEquals("Guardadas", ((TextView) saved.getChildAt(0).findViewById(R.id.lblListHeader)).getText().toString());
        assertEquals("Girona, Espanya", ((TextView) saved.getChildAt(1).findViewById(R.id.rutasGuardadas_desti)).getText().toString());
        // Flat position 1 is the route row under the header.
        saved.performItemClick(saved.getChildAt(1), 1, saved.getItemIdAtPosition(1));
        Device.runUntil(3000, () -> again.findViewById(R.id.rutasResumen_view) != null && again.findViewById(R.id.rutasResumen_view).isShown());
        assertEquals("21.99 Km.", text(again, R.id.rutasResumen_distancia));
        assertTrue(((CheckBox) again.findViewById(R.id.rutasResumen_saveRuta)).isChecked());

        // "Create alert" hands the route to the alerts screen.
        again.findViewById(R.id.rutasFragmentNuevas_crear_alerta).performClick();
        // peekNextStartedActivity returns the next started activity without consuming it.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(MisAlertasActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("ACTION_CREATE_ALERTA", alert.getAction());
        AlertaRecorregut route = (AlertaRecorregut) alert.getSerializableExtra("alerta");
        assertEquals("Granollers, Barcelona, Espanya", route.getIniciNom());
        assertEquals("Girona, Espanya", route.getSortidaNom());
        // The alert's exit point stores latitude as Y and longitude as X.
        assertEquals(GIRONA.latitude, route.getSortidaY(), 1e-6);
        assertEquals(GIRONA.longitude, route.getSortidaX(), 1e-6);
    }

    @Test
    public void restrictionsTickedInTheDialogApplyWhenItIsLeftWithBack() {
        MainActivity home = Device.home(true);
        // The height is stored as the string "4.5" under this key, spelled as it is; it reaches
        // the requests as 450, that is 4.5 × 100.
        AppPreferences.getAppPreferences(home).edit().putString("is_professioanl_user_altura_maxima", "4.5").commit();
        Device.runUntil(10000, () -> Device.dialog() instanceof DialogPublicitat);
        Device.dialog().findViewById(R.id.closeDialog).performClick();
        MapaActivity mapa = MapaScreen.open(home, 2);
        pick(mapa, R.id.rutasFragmentNuevas_origen, "Granollers", "Granollers, Barcelona, Espanya");
        pick(mapa, R.id.rutasFragmentNuevas_destino, "Girona", "Girona, Espanya");

        mapa.findViewById(R.id.rutasFragmentNuevas_checkRestricciones).performClick();
        Device.run(100);
        RestriccionesDialog restrictions = (RestriccionesDialog) Device.dialog();
        restrictions.findViewById(R.id.idAlturaMaxima).performClick();
        restrictions.findViewById(R.id.idMercaderiasPeligrosas).performClick();
        // Leaving the dialog with back, not a confirm button, must still apply the ticks.
        restrictions.onBackPressed();
        Device.run(100);
        mapa.findViewById(R.id.rutasFragmentNuevas_buttonFind).performClick();

        // A route with restrictions: its summary offers no navigation.
        Device.runUntil(5000, () -> mapa.findViewById(R.id.rutasResumen_view) != null && mapa.findViewById(R.id.rutasResumen_view).isShown());
        assertEquals("21.99 Km.", text(mapa, R.id.rutasResumen_distancia));
        // With restrictions set, the summary hides the navigation button.
        assertFalse(mapa.findViewById(R.id.rutasResumen_navRuta).isShown());

        // The line drawn answers the same vehicle: its geometry is asked with the same height and
        // dangerous goods.
        mapa.findViewById(R.id.rutasResumen_verRuta).performClick();
        GoogleMap map = MapaScreen.map(mapa);
        Device.runUntil(5000, () -> map.getPolylines().size() == 1);
        List<String> restricted = new ArrayList<>();
        for (String request : StandInServer.received()) {
            if (request.contains("vheight")) {
                // The regex keeps the vheight pair of each request and appends " rimp" when
                // rimp=true stands as a whole parameter, so "?a=1&vheight=450&rimp=true" gives
                // "vheight=450 rimp".
                restricted.add(request.replaceAll(".*[?&](vheight=[^&]*).*", "$1") + (request.matches(".*[?&]rimp=true(&.*)?") ? " rimp" : ""));
            }
        }
        // Two matching requests are expected, and each carried both values.
        assertEquals(Arrays.asList("vheight=450 rimp", "vheight=450 rimp"), restricted);
    }

    /** The user types a place and taps the geocoder's suggestion. */
    private static void pick(MapaActivity mapa, int field, String typed, String suggestion) {
        AutoCompleteTextView view = mapa.findViewById(field);
        view.requestFocus();
        view.setText(typed);
        // The suggestions popup opens only after the typed text reaches the geocoder.
        Device.runUntil(5000, view::isPopupShowing);
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        Device.run(50);
        // The first row of the latest list popup must be the expected suggestion before it is
        // tapped.
        assertEquals(suggestion, ((TextView) suggestions.getChildAt(0).findViewById(R.id.listItem_autocompleteResult_text)).getText().toString());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        Device.run(50);
    }

    /** "See route": the line through both places, their markers and the route's services and works. */
    private static void assertRouteOnMap(MapaActivity mapa) {
        mapa.findViewById(R.id.rutasResumen_verRuta).performClick();
        GoogleMap map = MapaScreen.map(mapa);
        // The wait ends once the line is drawn and a marker with the 9CUOBR| prefix exists.
        Device.runUntil(5000, () -> map.getPolylines().size() == 1 && hasMarker(map, "9CUOBR|"));
        assertEquals(Arrays.asList(GRANOLLERS, GIRONA), map.getPolylines().get(0).getPoints());
        Set<String> shown = new HashSet<>();
        for (Marker m : map.getMarkers()) {
            // Titles are split on "|". Titles with three or more parts count by part 2, the
            // others, like the two place markers, by the whole title. A null title gives an empty
            // array, so null is added.
            String[] title = m.getTitle() == null ? new String[0] : m.getTitle().split("\\|");
            shown.add(title.length > 2 ? title[2] : m.getTitle());
        }
        // containsAll tolerates extra markers; the set is printed if the check fails.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Granollers, Barcelona, Espanya", "Girona, Espanya",
                "GAS101", "GAS107", "ASE107", "ACC109", "RET113", "OBR116")));
    }

    private static boolean hasMarker(GoogleMap map, String prefix) {
        for (Marker m : map.getMarkers()) {
            // Markers without a title are skipped.
            if (m.getTitle() != null && m.getTitle().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String text(MapaActivity mapa, int id) {
        return ((TextView) mapa.findViewById(id)).getText().toString();
    }
}
