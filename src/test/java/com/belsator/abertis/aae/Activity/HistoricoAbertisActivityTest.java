/*
 * Drives the trip-history screen end to end, using StandInServer and Device to stand in for the
 * backend and the phone. It first sends two checkpoints through AbertisRESTService.checkPoint and
 * opens the history from the home screen's other-utilities button. It then picks the journey's day
 * with the date picker and checks the single row's origin, destination and times. Last, it stops
 * the server and counts the GetRoutes service intents started before ErrorServerDialog appears.
 * The helpers all read whatever activity Device reports on top, so pick and loading only make
 * sense while the history screen is showing.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.ErrorServerDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import server.StandInServer;

/** Servicios → trip history, the journeys of the day picked. */
@RunWith(RobolectricTestRunner.class)
public class HistoricoAbertisActivityTest {

    @Test
    public void listsTheJourneysOfThePickedDayAndEndsInTheErrorDialogWhenTheServerIsDown() {
        Device.startServers();
        // The reset comes after startServers so that checkpoints() counts only this test's two
        // posts.
        StandInServer.reset();
        MainActivity home = Device.home(false);
        // A journey three days ago: in at the barrier at 10:05, out at the access at 10:30, sent
        // as GPSTracker sends its checkpoints.
        Calendar day = Calendar.getInstance();
        // Three days back keeps the journey off today's list, which the first assertion expects to
        // be empty; only hour and minute are set, so the seconds stay those of the current time.
        day.add(Calendar.DAY_OF_MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 5);
        checkpoint(home, "PC104", "E", day.getTimeInMillis());
        // 25 * 60000 ms is 25 minutes, so a 10:05 entry gives the 10:30 exit checked below.
        checkpoint(home, "PC110", "S", day.getTimeInMillis() + 25 * 60000);
        // Both checkpoints must reach the server before the history is opened, or the day's query
        // could miss them.
        Device.runUntil(5000, () -> StandInServer.checkpoints().size() == 2);

        home.findViewById(R.id.btn_otras_utilidades_id).performClick();
        Device.run(100);
        Device.top().findViewById(R.id.RelativeLayout_histerico_abertis).performClick();
        // The && short-circuits, so loading() only reads the progress header once the history
        // screen is on top; waiting for it to hide means the list is final before its children are
        // counted.
        Device.runUntil(5000, () -> Device.top() instanceof HistoricoAbertisActivity && !loading());
        HistoricoAbertisActivity history = (HistoricoAbertisActivity) Device.top();
        LinearLayout list = history.findViewById(R.id.linearLayout_wrapp_recorreguts);
        // Today: no journey, an empty list.
        assertEquals(0, list.getChildCount());

        pick(history, day);
        Device.runUntil(5000, () -> list.getChildCount() == 1);
        // The label is day/month/year with two-digit day and month; Calendar.MONTH is zero-based,
        // hence the +1, so day 7 of the third month shows as "07/03/" followed by the year.
        assertEquals(String.format("%02d/%02d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.YEAR)), text(history, R.id.txt_datepiker));
        View journey = list.getChildAt(0);
        assertEquals("Peatge de Montseny", text(journey, R.id.recorrido_Origen_name));
        assertEquals("AP-7", text(journey, R.id.recorrido_Origen_Desc));
        assertEquals("10:05", text(journey, R.id.recorrido_Origen_Hour));
        assertEquals("Sortida 10 Sant Celoni", text(journey, R.id.recorrido_Desti_name));
        assertEquals("10:30", text(journey, R.id.recorrido_Desti_Hour));

        // The server down: five tries, then the error dialog.
        StandInServer.stop();
        try {
            // Clearing the recorded services makes the count below cover only requests made after
            // the server stopped.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            // Moving one more day back changes the picked date, so confirming the picker asks for
            // routes again.
            day.add(Calendar.DAY_OF_MONTH, -1);
            pick(history, day);
            Device.runUntil(5000, () -> Device.dialog() instanceof ErrorServerDialog);
            int tries = 0;
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                // Each started intent whose data path ends in /GetRoutes is one try; five tries
                // are expected before the dialog.
                tries += sent.getData() != null && sent.getData().getPath().endsWith("/GetRoutes") ? 1 : 0;
            }
            assertEquals(5, tries);
            assertFalse(loading());
        } finally {
            // Restarting in finally leaves the servers running for later tests even when an
            // assertion above fails.
            Device.startServers();
        }
    }

    private static void checkpoint(MainActivity app, String access, String type, long timestamp) {
        // The token and UUID come from the app's stored preferences; the receiver is bound to a
        // new Handler on the calling thread, and its result is not checked here.
        AbertisRESTService.checkPoint(app, AppPreferences.getToken(app), "", access, type, "AP-7", "Inc",
                String.valueOf(timestamp), AppPreferences.getUUID(app), new ResultReceiver(new Handler()));
    }

    /** The user opens the date picker, sets the day and confirms. */
    private static void pick(HistoricoAbertisActivity history, Calendar day) {
        history.findViewById(R.id.btn_datepiker).performClick();
        Device.run(100);
        DatePickerDialog picker = (DatePickerDialog) Device.dialog();
        // updateDate takes a zero-based month like Calendar, so the fields pass straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
    }

    /**
     * Reads the progress header of the top activity, whichever it is.
     */
    private static boolean loading() {
        return Device.top().findViewById(R.id.linlaHeaderProgress).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads a label on the whole screen; the overload below reads one inside a list row.
     */
    private static String text(HistoricoAbertisActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
