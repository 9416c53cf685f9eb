/*
 * Drives the find-my-car screen, reached from home's other-utilities button. It saves the spot
 * with no position and then with one, moves the marker with a long press, and reopens to see the
 * car and the user in view. It then starts walking navigation, sets a reminder through the time
 * picker and fires it once in the foreground (dialog) and once in the background (notification),
 * and finally deletes the spot. Every helper acts on Device.top(), so each must run while
 * LocalitzaCotxeActivity is on top. map() asks the MapFragment for its GoogleMap afresh on each
 * call.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.belsator.abertis.aae.Dialog.LocalizaDialog;
import com.belsator.abertis.aae.Dialog.WebViewDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Find my car, from Servicios. */
@RunWith(RobolectricTestRunner.class)
public class LocalitzaCotxeActivityTest {

    /**
     * AREA is the first saved spot, PARKED the long-press target, and WALKED the user's later
     * position some hundreds of metres away.
     */
    private static final LatLng AREA = new LatLng(41.543877, 2.060286);
    private static final LatLng PARKED = new LatLng(41.5442, 2.0607);
    private static final LatLng WALKED = new LatLng(41.548, 2.066);

    /** The phone's position, a minute after the last. */
    private static void at(LatLng where) {
        // Advancing the main looper a minute before each fix keeps every new fix later than the
        // last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Device.fix is given longitude before latitude, the reverse of LatLng's order.
        Device.fix(where.longitude, where.latitude, 0, 0, System.currentTimeMillis());
    }

    private static void open(MainActivity main) {
        main.findViewById(R.id.btn_otras_utilidades_id).performClick();
        Device.run(100);
        Device.top().findViewById(R.id.RelativeLayout_localiza_tu_coche).performClick();
        Device.run(300);
        assertTrue(Device.top() instanceof LocalitzaCotxeActivity);
    }

    private static void backHome(MainActivity main) {
        while (Device.top() != main) {
            Device.top().onBackPressed();
            Device.run(100);
        }
    }

    private static GoogleMap map() {
        // A one-element array lets the callback hand the map out; the 50 ms run lets getMapAsync
        // deliver it, otherwise null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) Device.top().getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Device.run(50);
        return map[0];
    }

    private static List<LatLng> markers() {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            // Every marker on this screen must carry the car's title, so any marker of another
            // kind fails the test.
            assertEquals("Mi coche", marker.getTitle());
            positions.add(marker.getPosition());
        }
        return positions;
    }

    private static View button(int id) {
        return Device.top().findViewById(id);
    }

    private static void tap(int id) {
        button(id).performClick();
        Device.run(100);
    }

    private static String label(int id) {
        return ((Button) button(id)).getText().toString();
    }

    /** Picks hours:minutes in the reminder's time picker; returns the alarm set. */
    private static ShadowAlarmManager.ScheduledAlarm remindAt(AlarmManager alarms, int hour, int minute) {
        tap(R.id.btn_establecer_alarma);
        TimePickerDialog picker = (TimePickerDialog) Device.dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        // peekNextScheduledAlarm returns the next alarm without removing it, or null when none is
        // scheduled.
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    @Test
    public void saveSeeNavigateRemindAndDeleteTheCarsPlace() {
        MainActivity main = Device.home(false);
        // The web view dialog may or may not be open at start; it is closed only when present so
        // the later dialog lookups see the screen's own dialogs.
        if (Device.dialog() instanceof WebViewDialog) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

        // No position yet: the spot saved is the map's centre.
        open(main);
        // With no fix the screen warns by toast and keeps navigation disabled.
        assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        assertFalse(button(R.id.btn_iniciar_navegacion).isEnabled());
        tap(R.id.btn_localiza_tu_coche);
        // With no position the marker is placed at the camera's target; the same button then
        // removes it, as the next two lines show.
        assertEquals(Collections.singletonList(map().getCameraPosition().target), markers());
        tap(R.id.btn_localiza_tu_coche);
        assertTrue(markers().isEmpty());

        // Parked at the service area: saved there, then moved by a long press on the map.
        at(AREA);
        tap(R.id.btn_localiza_tu_coche);
        assertEquals("Localización guardada", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(AREA), markers());
        map().longClick(PARKED);
        Device.run(50);
        assertEquals(Collections.singletonList(PARKED), markers());
        // Once a spot is saved, the save button's label turns into the delete action.
        assertEquals("Borrar la localización", label(R.id.btn_localiza_tu_coche));

        // Back later from elsewhere: the car and the user both in view.
        backHome(main);
        at(WALKED);
        open(main);
        assertEquals(Collections.singletonList(PARKED), markers());
        View mapView = ((MapFragment) Device.top().getFragmentManager().findFragmentById(R.id.map)).getView();
        // Each point's screen projection must fall inside the map view's width and height, so both
        // the car and the user are in view.
        for (LatLng point : new LatLng[]{PARKED, WALKED}) {
            Point p = map().getProjection().toScreenLocation(point);
            assertTrue(point + " at " + p, p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight());
        }
        // Zoom below 18 follows from fitting both points, which lie some hundreds of metres apart.
        assertTrue(map().getCameraPosition().zoom < 18);
        assertEquals(WALKED.latitude, map().getMyLocation().getLatitude(), 1e-9);
        assertEquals(WALKED.longitude, map().getMyLocation().getLongitude(), 1e-9);

        // Walking navigation to the car.
        tap(R.id.btn_iniciar_navegacion);
        ((AlertDialog) Device.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        // The first captured external intent is the navigation URI with PARKED's coordinates and
        // mode w.
        assertEquals("google.navigation:q=41.5442,2.0607&mode=w", Device.external.get(0).getData().toString());

        // A reminder at an hour already past today: tomorrow at that time.
        Calendar now = Calendar.getInstance();
        // (hour + 23) % 24 is one hour earlier, wrapping at midnight (hour 0 gives 23), so the
        // alarm falls 23 hours ahead.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
        ShadowAlarmManager.ScheduledAlarm alarm = remindAt(alarms, hour, now.get(Calendar.MINUTE));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // A one-minute tolerance covers the seconds, which the picker does not set.
        assertEquals(System.currentTimeMillis() + 23 * 3600000L, alarm.triggerAtTime, 60000);
        assertEquals(String.format("Eliminar alarma: %02d:%02d", hour, now.get(Calendar.MINUTE)), label(R.id.btn_establecer_alarma));

        // It rings while the app is in the foreground: the dialog opens the car's screen.
        backHome(main);
        // Main is on top here, so the foreground path with LocalizaDialog is expected.
        shadowOf(alarms).fireAlarm(alarm);
        Device.runUntil(2000, () -> Device.dialog() instanceof LocalizaDialog);
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.run(300);
        assertTrue(Device.top() instanceof LocalitzaCotxeActivity);
        assertEquals(Collections.singletonList(PARKED), markers());
        // After the alarm rings, the reminder button goes back to offering a new alarm.
        assertEquals("Establecer alarma", label(R.id.btn_establecer_alarma));

        // Again with the app in the background: a notification.
        alarm = remindAt(alarms, hour, now.get(Calendar.MINUTE));
        // Marking the app's only process as cached makes it look backgrounded to code that reads
        // running processes, so the notification is expected instead of the dialog.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        shadowOf(alarms).fireAlarm(alarm);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Device.runUntil(2000, () -> shadowOf(notifications).getNotification(NotificationBuilder.NOTIFY_ALARM_ID) != null);
        Notification reminder = shadowOf(notifications).getNotification(NotificationBuilder.NOTIFY_ALARM_ID);
        assertEquals("Recuerda dónde has aparcado tu coche", shadowOf(reminder).getContentText().toString());
        // The notification's pending intent carries the extra that names the car screen.
        assertEquals("LocalizaTuCoche", shadowOf(reminder.contentIntent).getSavedIntent().getStringExtra("Activity"));

        // Deleted: no marker, no alarm, nothing to navigate to.
        remindAt(alarms, hour, now.get(Calendar.MINUTE));
        tap(R.id.btn_localiza_tu_coche);
        assertTrue(markers().isEmpty());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(button(R.id.btn_iniciar_navegacion).isEnabled());
        backHome(main);
        // Reopening the screen proves the deletion was kept, not only cleared from the view.
        open(main);
        assertTrue(markers().isEmpty());
    }
}
