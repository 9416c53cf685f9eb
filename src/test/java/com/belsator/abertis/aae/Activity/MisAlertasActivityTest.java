package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsator.abertis.aae.AsyncTask.SaveRouteFileTask;
import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.OpcionesAlertasDialog;
import com.belsator.abertis.aae.Dialog.PushDialog;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.util.Collections;

import server.StandInServer;

/**
 * Fixes the screen size and density for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MisAlertasActivityTest {

    /**
     * The alert part of a push: a localisation key with the alias as its argument, which fills the
     * notification text checked below.
     */
    private static final String ALERT = "{\"loc_key\":\"push_alerta_retencion\",\"loc_args\":[\"Feina\"]}";

    /**
     * A weekly alert made in the form (refused without a destination or a day) is listed with
     * the route's travel time; its push gives a notification that opens the map with the alert,
     * and in the foreground the alert's dialog; it is deactivated and deleted through its options.
     */
    @Test
    public void alertIsCreatedPushedDeactivatedAndDeleted() throws Exception {
        StandInServer.reset();
        MainActivity home = Device.home(false);
        // A promotion dialog may open over the home screen; it is closed so that it does not take
        // the clicks.
        if (Device.dialog() instanceof DialogPublicitat) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        Activity screen = misAlertas(home);
        screen.findViewById(R.id.barra_superior_icon_add).performClick();
        // Gives the form time to open before its fields are filled.
        Device.run(1000);
        ((EditText) screen.findViewById(R.id.editText_alias_alerta)).setText("Feina");
        pick(screen, R.id.autoCompleteTextView_origen_id, "Sant Celoni");
        screen.findViewById(R.id.añadir_punto_de_paso).performClick();
        pick(screen, R.id.autoCompleteTextView_punto_de_paso_id, "Hostalric");
        // With an origin and a via point but no destination, creating is not allowed.
        assertFalse(screen.findViewById(R.id.btnCrearAlerta).isEnabled());
        pick(screen, R.id.autoCompleteTextView_destino_id, "Girona");
        screen.findViewById(R.id.RadioBtn_semanalmente_id).performClick();
        screen.findViewById(R.id.btnCrearAlerta).performClick();
        Device.run(500);
        // Weekly with no day chosen: the click only changes the option's label to ask for days,
        // and nothing reaches the server.
        assertEquals(screen.getString(R.string.semanalmente) + " (" + screen.getString(R.string.selecione_los_dias) + ")",
                text(screen, R.id.RadioBtn_semanalmente_id));
        assertTrue(StandInServer.alerts().isEmpty());

        screen.findViewById(R.id.btn_Lunes).performClick();
        screen.findViewById(R.id.btn_Miercoles).performClick();
        // Monday and Wednesday at 08:30 complete the alert.
        pickTime(screen, 8, 30);
        screen.findViewById(R.id.btnCrearAlerta).performClick();
        ViewGroup created = waitForRows(screen, 1);
        assertEquals("Feina", text(created, R.id.alias));
        // Chosen days show as initials, L for Monday and X for Wednesday.
        assertEquals("L X", text(created, R.id.alerta_recorregut_day).trim());
        assertEquals("08:30", text(created, R.id.alerta_recorregut_hour));
        assertEquals("Hostalric", text(created, R.id.alerta_recorregut_Ppas_Nom));
        // The travel time arrives later, from the route computed for the alert.
        Device.runUntil(5000, () -> text(created, R.id.alerta_recorregut_time).equals("06 min"));
        JsonObject kept = StandInServer.alerts().get(0);
        // An active alert is stored as S; after deactivating it becomes D.
        assertEquals("S", kept.get("estat").getAsString());
        // Days are kept as seven flags, so Monday and Wednesday give 1010000.
        assertEquals("1010000", kept.get("setmDia").getAsString());
        assertEquals("Girona, Espanya", kept.get("sortidaNom").getAsString());
        int id = kept.get("id").getAsInt();
        // A push for this alert carries its id and alias in a payload of type A.
        String custom = "{\"typePush\":\"A\",\"alerta\":{\"id\":" + id + ",\"alias\":\"Feina\"}}";

        // With the app in the background the push is a notification, whose tap opens the map
        // through the splash, with the alert's dialog.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(screen.getPackageName(), 1, null);
        // Marking the app's only process as cached puts the app in the background, so the push
        // becomes a notification and not a dialog.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Device.push(custom, ALERT);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the alert id plus 1000; for example, alert 7 gives 1007.
        Device.runUntil(5000, () -> shadowOf(notifications).getNotification(1000 + id) != null);
        Notification notification = shadowOf(notifications).getNotification(1000 + id);
        assertEquals("Alerta Feina: retenciones en su recorrido", shadowOf(notification).getContentText());
        assertNull(Device.dialog());
        // Back in the foreground before the tap, so the alert's dialog can show over the map.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        notification.contentIntent.send();
        // The tap goes through the splash to the map, whose dialog shows the same six minutes as
        // 00:06.
        Device.runUntil(10000, () -> Device.top() instanceof MapaActivity && Device.dialog() instanceof PushDialog
                && text(Device.dialog().getWindow().getDecorView(), R.id.time).equals("00:06"));
        assertEquals("Feina", text(Device.dialog().getWindow().getDecorView(), R.id.subtitle_alias));
        Device.dialog().dismiss();
        Device.top().findViewById(R.id.mapMenu_header_back).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof MainActivity);

        // In the foreground it is the alert's dialog over the screen.
        Activity list = misAlertas((MainActivity) Device.top());
        // The list loads again with the one alert.
        ViewGroup rows = waitForRows(list, 1);
        Device.push(custom, ALERT);
        Device.runUntil(5000, () -> Device.dialog() instanceof PushDialog
                && text(Device.dialog().getWindow().getDecorView(), R.id.time).equals("00:06"));
        Device.dialog().dismiss();

        // A row's click opens its options; deactivating asks for confirmation.
        rows.getChildAt(0).performClick();
        Device.dialog().findViewById(R.id.optDescativar).performClick();
        Device.dialog().findViewById(R.id.positive_desactivar_btn).performClick();
        // The row stays in the list, now with its deactivated message visible.
        Device.runUntil(5000, () -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.alerta_descativada_msg).getVisibility() == View.VISIBLE);
        assertEquals("D", StandInServer.alerts().get(0).get("estat").getAsString());

        rows.getChildAt(0).performClick();
        assertTrue(Device.dialog() instanceof OpcionesAlertasDialog);
        Device.dialog().findViewById(R.id.optEliminar).performClick();
        Device.dialog().findViewById(R.id.positive_eliminar_btn).performClick();
        // After deleting, the empty message shows, the container holds no rows and the server
        // holds no alert.
        Device.runUntil(5000, () -> list.findViewById(R.id.no_hi_ha_alertes).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getChildCount());
        assertTrue(StandInServer.alerts().isEmpty());
    }

    /**
     * A via point belongs to the alert it was chosen for: the next alert made in the same screen
     * without one is stored without it, and so is an alert whose via point was removed.
     */
    @Test
    public void viaPointIsNotCarriedToTheNextAlert() {
        StandInServer.reset();
        MainActivity home = Device.home(false);
        if (Device.dialog() instanceof DialogPublicitat) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        Activity screen = misAlertas(home);
        // Three alerts from the same screen: the first with a via point, the second without, and
        // the third with one chosen and then removed.
        create(screen, "Cardedeu", "Sant Celoni", "Girona", false);
        // Waiting for each row before opening the next form keeps the server's alerts in this
        // order.
        waitForRows(screen, 1);
        create(screen, "Montseny", null, "Hostalric", false);
        waitForRows(screen, 2);
        create(screen, "Granollers", "Sant Celoni", "Girona", true);
        waitForRows(screen, 3);
        // The via point is stored under its full geocoded name.
        assertEquals("Sant Celoni, Barcelona, Espanya", StandInServer.alerts().get(0).get("pasNom").getAsString());
        // Neither the coordinates nor the name of the first alert's via point may be carried over.
        assertFalse(StandInServer.alerts().get(1).has("pasX"));
        assertFalse(StandInServer.alerts().get(1).has("pasNom"));
        assertFalse(StandInServer.alerts().get(2).has("pasX"));
    }

    /**
     * A recent route (as the map's route tab keeps it after computing it) is listed under the
     * recent routes with its own travel time, with no waypoint when it has none.
     */
    @Test
    public void recentRouteIsListedWithItsTravelTime() {
        // Starts the servers without the home screen, because the screen is launched directly
        // below.
        Device.startServers();
        Context app = RuntimeEnvironment.getApplication();
        // The three nulls leave the route without a waypoint, and the list must then show it
        // without one.
        Route route = new Route("Granollers, Barcelona, Espanya", new LatLng(41.493641, 1.991509),
                "Sant Celoni, Barcelona, Espanya", new LatLng(41.56, 2.092), null, null, null);
        // Saves the route under the recent routes label, as the map's route tab does; the file
        // appears in the cache directory asynchronously, hence the wait.
        new SaveRouteFileTask(app, Collections.singletonList(app.getString(R.string.recientes)), true).execute(route);
        File recent = new File(app.getCacheDir(), app.getString(R.string.recentRoutesFileName));
        Device.runUntil(5000, recent::exists);

        Activity screen = Device.launch(MisAlertasActivity.class, new Intent());
        ViewGroup routes = screen.findViewById(R.id.wrapp_rutes);
        Device.runUntil(5000, () -> routes.getChildCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_rutas_guardadas).getVisibility());
        // The row shows the origin's short name, not the full geocoded one.
        assertEquals("Granollers", text(routes, R.id.alerta_recorregut_Origen_Nom));
        Device.runUntil(5000, () -> text(routes, R.id.alerta_recorregut_time).equals("06 min"));
    }

    /**
     * Opens the alerts screen from the home button and returns it once it is on top.
     */
    private static Activity misAlertas(MainActivity home) {
        home.findViewById(R.id.btn_mis_alertas_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof MisAlertasActivity);
        return Device.top();
    }

    /**
     * Polls until the alerts container exists and holds exactly count rows, then looks it up again
     * to return it; the view can be missing before the list is built.
     */
    private static ViewGroup waitForRows(Activity screen, int count) {
        Device.runUntil(5000, () -> {
            ViewGroup rows = screen.findViewById(R.id.wrapp_alertes);
            return rows != null && rows.getChildCount() == count;
        });
        return screen.findViewById(R.id.wrapp_alertes);
    }

    /**
     * Makes a weekly alert for Mondays at 08:30 through the form, with a via point if one is given,
     * removed again with its cross if asked.
     */
    private static void create(Activity screen, String from, String via, String to, boolean removeVia) {
        // Opens a new form on the same screen; the wait lets it appear.
        screen.findViewById(R.id.barra_superior_icon_add).performClick();
        Device.run(1000);
        ((EditText) screen.findViewById(R.id.editText_alias_alerta)).setText(from);
        pick(screen, R.id.autoCompleteTextView_origen_id, from);
        if (via != null) {
            screen.findViewById(R.id.añadir_punto_de_paso).performClick();
            pick(screen, R.id.autoCompleteTextView_punto_de_paso_id, via);
            if (removeVia) {
                // The cross next to the via point removes it after it was chosen.
                screen.findViewById(R.id.autoCompleteTextView_quitarPuntoPaso).performClick();
            }
        }
        pick(screen, R.id.autoCompleteTextView_destino_id, to);
        screen.findViewById(R.id.RadioBtn_semanalmente_id).performClick();
        screen.findViewById(R.id.btn_Lunes).performClick();
        pickTime(screen, 8, 30);
        screen.findViewById(R.id.btnCrearAlerta).performClick();
    }

    /** Sets the alert's hour in the time picker. */
    private static void pickTime(Activity screen, int hour, int minute) {
        // The hour field opens a time picker, and its positive button applies the time.
        screen.findViewById(R.id.textView_hours_id).performClick();
        Device.run(100);
        TimePickerDialog time = (TimePickerDialog) Device.dialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types into an address field and taps the geocoder's first suggestion. */
    private static void pick(Activity screen, int id, String typed) {
        AutoCompleteTextView field = screen.findViewById(id);
        // Focus first, so that the suggestion list can open for this field.
        field.requestFocus();
        field.setText(typed);
        // Waits until the geocoder's suggestions have filled the adapter.
        Device.runUntil(5000, () -> field.getAdapter().getCount() > 0);
        // A device's geocoder answers after the field has filtered, and its list stays open; the
        // stand-in may answer before, and the field's own filtering closes the list again.
        field.showDropDown();
        // The latest popup is the one just shown, and its first row is clicked as a user would.
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        Device.run(100);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The same lookup under any view, such as a list row or a dialog's decor view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
