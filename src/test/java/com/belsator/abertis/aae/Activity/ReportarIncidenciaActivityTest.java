/*
 * Drives a simulated device along the AP-7 stretch and checks that an incident can be reported
 * from both the en-route screen and the map's fourth tab, but only once GPS fixes place the car on
 * the network. The geocoder is primed to answer slowly, so the test can also check that confirming
 * a report does not hold the screen. Reports land in StandInServer.incidences() in order: index 0
 * is the route report and index 1 the map report. assertReported checks their fields against the
 * positions that drive fed in, with the field time carrying the fix clock across both drives.
 */
package com.belsator.abertis.aae.Activity;

import static com.belsator.abertis.aae.host.Device.pkLat;
import static com.belsator.abertis.aae.host.Device.pkLon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.IncidenciaReportadaDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.host.DeviceGeocoder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import server.StandInServer;

/** Reporting an incident while driving the stretch north-east (STRETCH.md, drive A). */
@RunWith(RobolectricTestRunner.class)
public class ReportarIncidenciaActivityTest {

    /**
     * Timestamp of the latest fix. drive adds 8000 ms per fix, so fixes keep increasing across
     * both drives.
     */
    private long time = System.currentTimeMillis();
    /**
     * Read by marker(). It stays null until the map screen's map is fetched after the second
     * report.
     */
    private GoogleMap map;

    @Test
    public void reportsFromTheRouteAndTheMapOnlyOnTheNetwork() {
        StandInServer.reset();
        MainActivity home = Device.home(false);
        closeDialog();
        // These fields feed the values assertReported expects. "place" is the locality, sub-admin
        // area and admin area, each followed by a space. "road" and "locationComment" both equal
        // the thoroughfare.
        Address place = new Address(new Locale("es", "ES"));
        place.setThoroughfare("AP-7");
        place.setLocality("Sant Celoni");
        place.setSubAdminArea("Barcelona");
        place.setAdminArea("Catalunya");
        // A slow network: the geocoder takes 3 s to name the place.
        DeviceGeocoder.answer(Collections.singletonList(place), 3000);

        // En route, off the network until the first fix: the report is not offered.
        home.findViewById(R.id.btn_en_ruta_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof EnRutaActivity && Device.dialog() != null);
        // The dialog that appears on entering the route screen is dismissed with its negative
        // button, so the screen itself can be checked.
        Device.dialog().findViewById(R.id.dialog_gps_disabled_negative).performClick();
        assertFalse(Device.top().findViewById(R.id.LinearLayout_reportarincidencia).isEnabled());
        // Seven fixes, at PK 100.0, 100.2 … 101.2. The report option is expected to become enabled
        // only after them.
        drive(100.0, 101.2);
        assertTrue(Device.top().findViewById(R.id.LinearLayout_reportarincidencia).isEnabled());

        Device.top().findViewById(R.id.LinearLayout_reportarincidencia).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof ReportarIncidenciaActivity);
        Device.top().findViewById(R.id.opt_animal_en_la_calzada).performClick();
        assertEquals(Device.top().getString(R.string.animal_en_la_calzada),
                ((TextView) Device.dialog().findViewById(R.id.tipus_incidencia)).getText().toString());
        long confirmed = System.nanoTime();
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        // The screen is not held while the place is looked up.
        assertTrue(System.nanoTime() - confirmed < 1_500_000_000L);
        Device.runUntil(8000, () -> Device.dialog() instanceof IncidenciaReportadaDialog);
        // The route report is typed "D" with pk "101" for a fix at PK 101.2. The map report below
        // is "C" with pk "102" at PK 102.4.
        assertReported(StandInServer.incidences().get(0), "D", "101", 101.2);
        Device.runUntil(6000, () -> Device.top() instanceof EnRutaActivity);

        // From the map's fourth page, offered on the network; the driver goes on before sending.
        Device.top().onBackPressed();
        Device.runUntil(5000, () -> Device.top() instanceof MainActivity);
        closeDialog();
        Device.top().findViewById(R.id.btn_mapa_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof MapaActivity);
        MapaActivity mapa = (MapaActivity) Device.top();
        mapa.getMapasDrawerFragment().closeMenuDrawer();
        TabWidget tabs = mapa.findViewById(android.R.id.tabs);
        // Index 3 is the fourth tab. It must already be enabled, because the earlier drive left
        // the car on the network.
        assertTrue(tabs.getChildTabViewAt(3).isEnabled());
        tabs.getChildTabViewAt(3).performClick();
        Device.run(300);
        // Six more fixes, PK 101.4 to 102.4, continuing the same clock.
        drive(101.4, 102.4);
        mapa.findViewById(R.id.opt_obstaculo_en_la_autopista).performClick();
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.runUntil(5000, () -> Device.dialog() instanceof IncidenciaReportadaDialog);
        assertReported(StandInServer.incidences().get(1), "C", "102", 102.4);

        // Back on the map, the users' layer shows both.
        Device.runUntil(6000, () -> ((TabHost) mapa.findViewById(android.R.id.tabhost)).getCurrentTab() == 0);
        map = MapaScreen.map(mapa);
        Device.runUntil(5000, () -> map != null && marker(101.2) != null && marker(102.4) != null);
        assertTrue(marker(101.2).getTitle().startsWith(mapa.getString(R.string.animal_en_la_calzada)));
        assertTrue(marker(102.4).getTitle().startsWith(mapa.getString(R.string.objeto_en_la_calzada)));
    }

    /** A fix every 200 m (8 s) from PK `from` to PK `to`, at 25 m/s heading 45 degrees. */
    private void drive(double from, double to) {
        // The 1e-9 slack keeps the last PK in the loop even when repeated 0.2 steps land a hair
        // above to. For example, 100.0 to 101.2 gives seven iterations.
        for (double k = from; k <= to + 1e-9; k += 0.2) {
            Device.fix(pkLon(k), pkLat(k), 45, 25, time += 8000);
            // The main looper advances by the same 8 s the fix clock moved, so timers posted by
            // the app fire in step with the fixes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            Device.run(100);
        }
    }

    /**
     * Checks one report recorded by StandInServer. Type and pk vary per report. Road, direction
     * "Inc" (heading 45), position within 1e-6 of PK k, accuracy and geocoded place are the same
     * for both reports.
     */
    private static void assertReported(Map<String, String> report, String type, String pk, double k) {
        assertEquals(type, report.get("type"));
        assertNull(report.get("level"));
        assertEquals("AP-7", report.get("road"));
        assertEquals(pk, report.get("pk"));
        assertEquals("Inc", report.get("direction"));
        assertEquals(pkLon(k), Double.parseDouble(report.get("lon")), 1e-6);
        assertEquals(pkLat(k), Double.parseDouble(report.get("lat")), 1e-6);
        assertEquals("10.0", report.get("accuracy"));
        assertEquals("Sant Celoni Barcelona Catalunya ", report.get("place"));
        assertEquals("AP-7", report.get("locationComment"));
    }

    private Marker marker(double k) {
        for (Marker m : map.getMarkers()) {
            // A marker matches when the sum of its latitude and longitude differences from PK k is
            // under 1e-6. The method returns null when none matches yet, so runUntil keeps
            // polling.
            if (Math.abs(m.getPosition().latitude - pkLat(k)) + Math.abs(m.getPosition().longitude - pkLon(k)) < 1e-6) {
                return m;
            }
        }
        return null;
    }

    /**
     * Dismisses any dialog left on screen, then runs the device for 100 ms so the dismissal
     * settles before the next click.
     */
    private static void closeDialog() {
        if (Device.dialog() != null) {
            Device.dialog().dismiss();
            Device.run(100);
        }
    }
}
