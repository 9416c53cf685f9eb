package com.belsator.abertis.aae.Activity;

import static com.belsator.abertis.aae.host.Device.pkLat;
import static com.belsator.abertis.aae.host.Device.pkLon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.DetailsItemDialog;
import com.belsator.abertis.aae.Dialog.DialogPeatge;
import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.DialogTiempos;
import com.belsator.abertis.aae.Model.EnRutaItems.Accident;
import com.belsator.abertis.aae.Model.EnRutaItems.Item;
import com.belsator.abertis.aae.Model.EnRutaItems.Retencio;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.services.GPS.DetectarRadar;
import com.belsator.abertis.aae.services.TTS.TtsProviderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** En route and the speed warning: drives along the seeded stretch (stubs/server/data/STRETCH.md). */
@RunWith(RobolectricTestRunner.class)
public class EnRutaActivityTest {

    @Test
    public void enRouteFromTheServiceAreaToTheExit() {
        StandInServer.reset();
        EnRutaActivity enRuta = openEnRuta(true);

        // No fix yet: off the network, no warnings; a coarse fix without speed: imprecise GPS.
        assertShown(enRuta, R.id.msg_fora_abertis);
        assertShown(enRuta, R.id.LinearLayout_missatge_inicial_enruta);
        Location coarse = new Location(LocationManager.NETWORK_PROVIDER);
        coarse.setLongitude(2.060286);
        coarse.setLatitude(41.543877);
        coarse.setAccuracy(500);
        coarse.setTime(SystemClock.elapsedRealtime());
        Device.fix(coarse);
        Device.run(250);
        assertShown(enRuta, R.id.icon_bad_gps);

        // 650 m west of the service area, off the network: the area is already found.
        fix(2.052486, 41.543877, 135, 0, 1000);
        assertTrue(text(enRuta.findViewById(R.id.altres_box_vs)).contains("Àrea de Montseny"));

        // Parked at the service area, off the network: the area by its info and name, and its ad.
        fix(2.060286, 41.543877, 135, 0, 1000);
        assertEquals(View.GONE, enRuta.findViewById(R.id.icon_bad_gps).getVisibility());
        String area = text(enRuta.findViewById(R.id.altres_box_vs));
        assertTrue(area, area.startsWith("Área de servicio AP-7 PK 107 Inc - Àrea de Montseny"));
        assertTrue(Device.dialog() instanceof DialogPublicitat);
        Device.dialog().dismiss();

        // Joins the motorway: PK 107 of AP-7, Inc; the items ahead, sorted, the next exit on top.
        fix(2.061390, 41.545594, 25.7f, 25, 8500);
        fix(2.062833, 41.547057, 36.5f, 25, 8100);
        Device.runUntil(5000, () -> !enRuta.listItems_.isEmpty());
        assertEquals("AP-7 Inc 107", enRuta.ultimViaID + " " + enRuta.ultimSentit + " " + enRuta.currentPK);
        assertShown(enRuta, R.id.msg_dintre_abertis);
        float last = -1;
        for (Item item : enRuta.listItems_) {
            assertTrue(item.getDistancia() >= last);
            last = item.getDistancia();
        }
        assertEquals("10 Sant Celoni 3 km", text(enRuta.findViewById(R.id.box_sortides_vs)));
        assertTrue(text(enRuta.findViewById(R.id.incidendies_box_wrapp)).contains("Accidente AP-7"));
        Device.runUntil(3000, () -> spoken().contains("Salida 10 Sant Celoni a 3 kilómetros"));

        // Along the carriageway (a fix every 400 m) the distances fall; AsyncEnRuta asks
        // EstatTransit again once over 1 km from the last request.
        Item accident = enRuta.listItems_.stream().filter(i -> i instanceof Accident).findFirst().get();
        for (double k = 107.6; k < 109; k += 0.4) {
            fix(pkLon(k), pkLat(k), 45, 25, 16000);
        }
        assertEquals("10 Sant Celoni 1 km", text(enRuta.findViewById(R.id.box_sortides_vs)));
        assertEquals(109, (int) enRuta.currentPK);
        Device.runUntil(11000, () -> enRuta.getUltimaConsulta().getX() > pkLon(108));

        // The complete view: the accident, passed, is gone; the rest in order; an item opens its
        // details, the travel times theirs.
        ((CheckBox) enRuta.findViewById(R.id.barra_superior_switch_view)).performClick();
        fix(pkLon(109.2), pkLat(109.2), 45, 25, 16000);
        fix(pkLon(109.6), pkLat(109.6), 45, 25, 16000);
        assertTrue(!enRuta.listItems_.contains(accident));
        String all = text(enRuta.findViewById(R.id.LinearLayoutTotesIncidencies));
        assertTrue(all, all.startsWith("Salida 10 Sant Celoni 1 km Aparcament de camions Sant Celoni"));
        assertTrue(all, all.indexOf("Retencions entre el PK 113") < all.indexOf("Obres"));
        Item jam = enRuta.listItems_.stream().filter(i -> i instanceof Retencio).findFirst().get();
        jam.getLinearLayoutVC().performClick();
        assertTrue(Device.dialog() instanceof DetailsItemDialog);
        assertTrue(text(Device.dialog().getWindow().getDecorView()).contains("Circulació lenta, 2 km de cua"));
        Device.dialog().dismiss();
        enRuta.findViewById(R.id.LinearLayoutTiempos).performClick();
        assertTrue(Device.dialog() instanceof DialogTiempos);
        assertTrue(text(Device.dialog().getWindow().getDecorView()).contains("Sant Celoni"));
        Device.dialog().dismiss();

        // The drawer: jams off.
        enRuta.onMenuPressed();
        ((CheckBox) enRuta.findViewById(R.id.cb_retenciones)).performClick();
        enRuta.findViewById(R.id.btn_closeDrawer).performClick();
        assertEquals(View.GONE, jam.getLinearLayoutVC().getVisibility());

        // Leaves at the access of Sant Celoni: the toll dialog, spoken, and the checkpoint.
        fix(2.083467, 41.561492, 73.1f, 25, 6800);
        fix(2.085335, 41.561364, 95.2f, 25, 6200);
        fix(2.086778, 41.560919, 112.4f, 25, 5200);
        assertTrue(Device.dialog() instanceof DialogPeatge);
        assertEquals("Sortida 10 Sant Celoni - AP-7", ((TextView) Device.dialog().findViewById(R.id.dialog_nompeatge)).getText().toString());
        Device.runUntil(3000, () -> spoken().contains("Acceso  Sortida 10 Sant Celoni   AP 7"));
        Device.runUntil(3000, () -> !StandInServer.checkpoints().isEmpty());
        Map<String, String> checkpoint = StandInServer.checkpoints().get(0);
        assertEquals("PC110 S AP-7 Inc", checkpoint.get("access") + " " + checkpoint.get("type") + " " + checkpoint.get("road") + " " + checkpoint.get("direction"));
        assertTrue(!enRuta.ESTIC_ABERTIS);
    }

    @Test
    public void overMyMaxSpeedOrARadarLimitTheSpeedTurnsRedAndBeeps() {
        EnRutaActivity enRuta = openEnRuta(false);
        enRuta.onMenuPressed();
        ((CheckBox) enRuta.findViewById(R.id.cb_aviso_exceso_velocidad)).performClick();
        ((EditText) enRuta.findViewById(R.id.et_velocidad_maxima)).setText("80");
        enRuta.findViewById(R.id.btn_closeDrawer).performClick();

        // 90 km/h over my 80.
        fix(pkLon(103), pkLat(103), 45, 25, 1000);
        assertEquals(enRuta.getResources().getColor(R.color.Red), ((TextView) enRuta.findViewById(R.id.info_velocitat_vs)).getCurrentTextColor());
        assertTrue(beeped(enRuta));

        // Next trip (the radar warning follows the stored choice), my max 150: 136 km/h at the
        // fixed radar of PK 106 (120).
        enRuta.findViewById(R.id.btn_back_home).performClick();
        Device.run(200);
        Device.top().findViewById(R.id.btn_en_ruta_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof EnRutaActivity);
        EnRutaActivity next = (EnRutaActivity) Device.top();
        next.onMenuPressed();
        ((EditText) next.findViewById(R.id.et_velocidad_maxima)).setText("150");
        next.findViewById(R.id.btn_closeDrawer).performClick();
        fix(pkLon(105), pkLat(105), 45, 38, 11000);
        fix(pkLon(105.4), pkLat(105.4), 45, 38, 10600);
        assertTrue(text(next.findViewById(R.id.altres_box_vs)).startsWith("AP-7 - Radar fijo Velocidad máxima 120 km/h"));
        assertEquals(R.drawable.background_radar_red, shadowOf(next.findViewById(R.id.altres_box_vs).getBackground()).getCreatedFromResId());
        assertTrue(beeped(next));
    }

    @Before
    public void newProcess() {
        // The radar an earlier test in this JVM left; a device starts the app in a new process.
        DetectarRadar.currentRadar = null;
        DetectarRadar.currentRadarOposat = null;
    }

    @After
    public void leaveEnRuta() {
        if (Device.top() instanceof EnRutaActivity) {
            Device.top().finish();
            Device.run(100);
        }
    }

    private static EnRutaActivity openEnRuta(boolean voice) {
        MainActivity home = Device.home(false);
        home.findViewById(R.id.btn_en_ruta_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof EnRutaActivity);
        EnRutaActivity enRuta = (EnRutaActivity) Device.top();
        // The first time it asks for the voice warnings; its drawer opens by itself.
        Device.dialog().findViewById(voice ? R.id.dialog_gps_disabled_positive : R.id.dialog_gps_disabled_negative).performClick();
        enRuta.findViewById(R.id.btn_closeDrawer).performClick();
        Device.run(200);
        return enRuta;
    }

    /** A GPS fix, after millis of driving since the last one. */
    private static void fix(double lon, double lat, float bearing, float speed, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Device.fix(lon, lat, bearing, speed, SystemClock.elapsedRealtime());
        Device.run(250);
    }

    private static void assertShown(EnRutaActivity enRuta, int id) {
        assertEquals(View.VISIBLE, enRuta.findViewById(id).getVisibility());
    }

    /** What the app's speech engine (TTSService's) was asked to say. */
    private static List<String> spoken() {
        TextToSpeech engine = ReflectionHelpers.getField(TtsProviderFactory.getInstance(), "tts");
        return shadowOf(engine).getSpokenTextList();
    }

    private static boolean beeped(EnRutaActivity enRuta) {
        SoundPool pool = ReflectionHelpers.getField(enRuta, "soundPool");
        return !((List<?>) ReflectionHelpers.getField(Shadow.extract(pool), "playedSounds")).isEmpty();
    }

    /** The texts a view shows, in order, joined by spaces. */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
