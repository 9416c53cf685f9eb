/*
 * Drives the map screen end to end as one long scenario against the StandInServer, which is reset
 * first. The truck's weight and height are set in the configuration. The map's drawer then turns
 * on the camera, service-area and restriction layers, and the test checks the WMS tile URLs,
 * markers, info windows, the navigation and share intents, the weather layer, satellite view and
 * the place search. Each step relies on the state the earlier ones left, so their order matters.
 * The map is read once from the screen's fragment and kept in a field that the private helpers
 * search for markers and overlays.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.MapaFragment;
import com.belsator.abertis.aae.host.Device;
import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StandInServer;

/** The traffic map, as a professional driver near PK 112 of the stretch uses it. */
@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

    /**
     * Set once the map screen is open; every helper below reads markers, overlays and info windows
     * from it, so none of them may run before that.
     */
    private GoogleMap map;

    @Test
    public void mapShowsTheChosenLayersMarkersWindowsAndSearch() {
        StandInServer.reset();
        MainActivity home = Device.home(true);
        // Whatever dialog the home screen opens with is dismissed so the clicks below reach the
        // buttons.
        closeDialog();
        // The second argument is the latitude that the camera check below expects, and the first
        // is the longitude.
        Device.fix(2.101892, 41.576308, 0, 0, System.currentTimeMillis());

        // The truck's limits, in the configuration (Servicios).
        home.findViewById(R.id.btn_otras_utilidades_id).performClick();
        // Each click opens the next screen asynchronously, so the test waits for the expected
        // activity to be on top before touching its views.
        Device.runUntil(5000, () -> Device.top() instanceof ServiciosActivity);
        Device.top().findViewById(R.id.RelativeLayout_Configuration).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof ConfigurationActivity);
        ((EditText) Device.top().findViewById(R.id.et_peso_maximo)).setText("40");
        ((EditText) Device.top().findViewById(R.id.et_altura_maxima)).setText("4.5");
        // Leaving by back is the only step after typing the limits, and the restriction layer's
        // URL below still expects them.
        Device.top().onBackPressed();
        Device.runUntil(5000, () -> Device.top() instanceof ServiciosActivity);
        Device.top().onBackPressed();
        Device.runUntil(5000, () -> Device.top() instanceof MainActivity);

        Device.top().findViewById(R.id.btn_mapa_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof MapaActivity);
        MapaActivity mapa = (MapaActivity) Device.top();
        // MapaScreen.map takes the map from the fragment's async callback, so it may still be
        // null; the wait below covers that.
        map = MapaScreen.map(mapa);
        // Ready once the map exists and the base ACESA WMS overlay is shown.
        Device.runUntil(3000, () -> map != null && wms("LAYERS=ACESA") != null);
        // The camera starts at the fix given above.
        assertEquals(41.576308, map.getCameraPosition().target.latitude, 1e-6);

        // The drawer, open on the first visit: cameras, service areas, the truck's weight and
        // height, and a time window on a day.
        assertTrue(((DrawerLayout) mapa.findViewById(R.id.drawer_layout_mapa)).isDrawerOpen(GravityCompat.START));
        mapa.findViewById(R.id.idTrafCamarasDeTrafico).performClick();
        mapa.findViewById(R.id.idServAreasDeServicio).performClick();
        mapa.findViewById(R.id.idPesoMaximoTotal).performClick();
        mapa.findViewById(R.id.idAlturaMaxima).performClick();
        // Turning on the time restriction opens a date picker, and then the drawer fragment's own
        // dialog with the hour slider.
        mapa.findViewById(R.id.idRestriccionesTemporales).performClick();
        Device.run(300);
        DatePickerDialog date = (DatePickerDialog) Device.dialog();
        // DatePicker months count from zero, so 4 is May and the layer URL below carries
        // LDATE=20300520.
        date.updateDate(2030, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog window = mapa.getMapasDrawerFragment().dialog;
        ((RangeBar) window.findViewById(R.id.slider)).setThumbIndices(50, 110);
        assertEquals("08:00 h", ((TextView) window.findViewById(R.id.et_hour_init)).getText().toString());
        window.findViewById(R.id.dialog_gps_disabled_positive).performClick();
        mapa.findViewById(R.id.btn_closeDrawer).performClick();
        // Markers are matched by title prefix; the service area ASE107 must also be returned by
        // MapaFragment's static lookup.
        Device.runUntil(10000, () -> marker("D00CAM|Càmera AP-7 PK 112") != null && marker("9CUASE|") != null
                && marker("Incidencia\n") != null && MapaFragment.getAreaServei("ASE107") != null);

        // The WMS layers the map asks of the servers' stand-in.
        TileOverlay restrictions = wms("map=logistics&");
        // The typed height 4.5 is sent as 450 and the weight 40 as it is; the date and both times
        // come from the pickers above.
        assertTrue(url(restrictions).contains("LAYERS=lweight,lheight,LTIMERESTRICTIONS&LWEIGHT=40&LHEIGHT=450"
                + "&LDATE=20300520&LTIMESTART=08:00&LTIMEEND=18:20&"));
        // The hdflow layer must be visible although no drawer choice was made for it in this test.
        assertTrue(wms("map=hdflow&").isVisible());
        assertTrue(tile(wms("LAYERS=ACESA")).length > 0 && tile(restrictions).length > 0);
        assertNotNull(marker("9CURET|Retenció AP-7|RET113|"));

        // A camera's window with its picture, an area's with its fuel prices.
        map.click(marker("D00CAM|Càmera AP-7 PK 112"));
        // The camera picture loads asynchronously, so the wait polls the shown info window's
        // ImageView for a drawable.
        Device.runUntil(5000, () -> ((ImageView) map.getInfoWindow().findViewById(R.id.iw_cam_image)).getDrawable() != null);
        // The window's title shows Km where the marker's title said PK.
        assertEquals("Càmera AP-7 Km 112", text(R.id.iw_cam_title));
        map.click(marker("9CUASE|"));
        Device.run(100);
        assertEquals("Àrea de Montseny", text(R.id.iw_title));
        assertEquals("1.589", text(R.id.precio_gasolina_95));
        assertEquals("1.499", text(R.id.precio_diesel_a));

        // Navigate to the area; share the tailback.
        mapa.findViewById(R.id.btn_init_navigation).performClick();
        Device.run(300);
        ((android.app.AlertDialog) Device.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertEquals("google.navigation:q=41.544131,2.059947", last().getData().toString());
        map.click(marker("9CURET|"));
        mapa.findViewById(R.id.btn_share).performClick();
        Device.run(100);
        // Sharing goes through a chooser, so the mail intent is the one wrapped inside it as
        // EXTRA_INTENT.
        Intent mail = last().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("AP-7 Km 113-115"));

        // The weather layer: a station's forecast, rain for days 4 and 6 from their own fields.
        mapa.findViewById(R.id.mapMenu_header_meteo).performClick();
        // The station markers appear only after the weather header is tapped.
        Device.runUntil(5000, () -> marker("METEO|Sant Celoni") != null);
        map.click(marker("METEO|Sant Celoni"));
        assertEquals("50%", text(R.id.iw_day4Rain));
        assertEquals("70%", text(R.id.iw_day6Rain));
        // Day 6's rain view must be visible, not only its text set.
        assertEquals(View.VISIBLE, map.getInfoWindow().findViewById(R.id.iw_day6RainView).getVisibility());

        // Satellite view.
        mapa.findViewById(R.id.mapMenu_header_config).performClick();
        mapa.findViewById(R.id.idMapaVistaSatelite).performClick();
        mapa.findViewById(R.id.btn_closeDrawer).performClick();
        // The satellite option maps to the hybrid map type.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // The search: an empty one is refused, a place moves the camera there.
        mapa.findViewById(R.id.mapMenu_header_search).performClick();
        // The target is kept to show that the empty search moves nothing and adds no NAV marker.
        LatLng before = map.getCameraPosition().target;
        mapa.findViewById(R.id.inputSearch_btn).performClick();
        Device.run(100);
        assertEquals(before, map.getCameraPosition().target);
        assertNull(marker("NAV|"));
        AutoCompleteTextView search = mapa.findViewById(R.id.inputSearch);
        search.setText("Hostalric");
        Device.runUntil(5000, () -> search.getAdapter().getCount() > 0);
        mapa.findViewById(R.id.inputSearch_btn).performClick();
        Device.run(100);
        assertEquals(new LatLng(41.611, 2.156), map.getCameraPosition().target);
        assertNotNull(marker("NAV|Hostalric, Girona, Espanya"));

        // Minutes later, back on the stretch: each user's incident is on the map once.
        for (int minute = 0; minute < 2; minute++) {
            // Advances the main looper's clock past a minute, twice, so timed work runs; the extra
            // run lets its results land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Device.run(300);
        }
        // Moves the camera back onto the stretch before the incidents are counted.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(41.58, 2.11)));
        Device.runUntil(5000, () -> userIncidents() >= 3);
        // After at least three appear, a further wait gives any duplicate time to show up before
        // the exact count is asserted.
        Device.run(500);
        assertEquals(3, userIncidents());
    }

    /** Markers of the users' incidents: their titles are a name and a description, no fields. */
    private int userIncidents() {
        // A title without | counts as a user incident; the other markers here carry titles made of
        // |-separated fields.
        int count = 0;
        for (Marker m : map.getMarkers()) {
            count += m.getTitle().contains("|") ? 0 : 1;
        }
        return count;
    }

    /**
     * Does nothing when no dialog is shown.
     */
    private void closeDialog() {
        if (Device.dialog() != null) {
            Device.dialog().dismiss();
            Device.run(100);
        }
    }

    /**
     * Returns the first marker, in getMarkers order, whose title starts with the prefix, or null;
     * markers with no title are skipped.
     */
    private Marker marker(String title) {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle() != null && m.getTitle().startsWith(title)) {
                return m;
            }
        }
        return null;
    }

    /** The last shown WMS overlay whose URL holds the text. */
    private TileOverlay wms(String text) {
        // Every overlay is scanned and the last match kept, so a layer added later wins over an
        // earlier one with the same text; hidden overlays and providers without URLs are ignored.
        TileOverlay found = null;
        for (TileOverlay o : map.getTileOverlays()) {
            if (o.getTileProvider() instanceof UrlTileProvider && o.isVisible() && url(o).contains(text)) {
                found = o;
            }
        }
        return found;
    }

    private static String url(TileOverlay overlay) {
        // Builds the URL for one fixed tile x, y and zoom, so that every layer is compared on the
        // same request; callers only test its query text.
        return ((UrlTileProvider) overlay.getTileProvider()).getTileUrl(1036, 766, 11).toString();
    }

    private static byte[] tile(TileOverlay overlay) {
        // Fetches that same fixed tile through the provider; callers only check that its bytes are
        // not empty.
        return overlay.getTileProvider().getTile(1036, 766, 11).data;
    }

    private String text(int id) {
        // Reads a view of the info window currently shown, so a marker must have been clicked
        // first.
        return ((TextView) map.getInfoWindow().findViewById(id)).getText().toString();
    }

    private static Intent last() {
        // The most recent intent sent outside the app; this fails if none was sent.
        return Device.external.get(Device.external.size() - 1);
    }
}
