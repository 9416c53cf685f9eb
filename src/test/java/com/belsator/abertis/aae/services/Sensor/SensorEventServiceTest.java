package com.belsator.abertis.aae.services.Sensor;

import static com.belsator.abertis.aae.host.Device.pkLat;
import static com.belsator.abertis.aae.host.Device.pkLon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.Activity.MainActivity;
import com.belsator.abertis.aae.Dialog.AccidentDialog;
import com.belsator.abertis.aae.Dialog.WebViewDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.host.DeviceContext;
import com.belsator.abertis.aae.services.GPSTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Map;

import server.StandInServer;

/** Crash detection while driving. */
@RunWith(RobolectricTestRunner.class)
public class SensorEventServiceTest {

    /**
     * Fix timestamp in epoch ms; each fix adds 8000, matching the 8 s of device time idled before
     * it.
     */
    private long time = 1_700_000_000_000L;

    /** A GPS fix at PK k of the AP-7 stretch, heading Inc at 90 km/h, 8 s after the last. */
    private void fix(double k) {
        // With fixes 0.2 PK apart, 200 m in 8 s is 25 m/s, the speed the fix reports, so position
        // and speed agree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Device.fix(pkLon(k), pkLat(k), 45, 25, time += 8000);
    }

    /** Two strong decelerations, as the accelerometer gives them in a crash. */
    private static void crash(SensorManager sensors, Sensor accelerometer) {
        // Two strong readings on the x axis, with gravity left on z, 200 ms apart; the crash
        // counts only if the AccidentDialog shows within 2 s.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-40, 3, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        Device.run(200);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-35, -6, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        Device.runUntil(2000, () -> Device.dialog() instanceof AccidentDialog);
    }

    /** Lets seconds of device time pass, one at a time. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // run(0) idles no extra time and skips the sleep, but still runs pending tasks and
            // follows any screen the app opened during that second.
            Device.run(0);
        }
    }

    private static String count() {
        return ((TextView) Device.dialog().findViewById(R.id.contador_dissmis)).getText().toString();
    }

    @Test
    public void twoPeaksAtSpeedCountDownThenSendSosUnlessCancelled() {
        // Clears earlier SOS reports, so sos() holds only this test's.
        StandInServer.reset();
        MainActivity main = Device.home(false);
        // A web dialog may show over the home screen; closing it lets Device.dialog() find the
        // dialogs that come later.
        if (Device.dialog() instanceof WebViewDialog) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Device.runUntil(2000, () -> DeviceContext.running(GPSTracker.class) != null);
        GPSTracker tracker = DeviceContext.running(GPSTracker.class);
        // No SOS phone: no crash detection.
        assertFalse(shadowOf(sensors).hasListener(tracker));

        // The user sets the phone in SOS and goes back: the tracker starts the accelerometer.
        main.findViewById(R.id.btn_sos_alarm_id).performClick();
        Device.run(300);
        // Taps the prefix field and, below, picks the list's second entry; the report later shows
        // it as +34.
        Device.top().findViewById(R.id.editText_phone_prefix_sos).performClick();
        Device.run(100);
        ((LinearLayout) Device.dialog().findViewById(R.id.content_prefix_list)).getChildAt(1).performClick();
        ((EditText) Device.top().findViewById(R.id.editText_phone_sos)).setText("612345678");
        Device.run(500);
        Device.top().onBackPressed();
        Device.runUntil(2000, () -> Device.top() == main && shadowOf(sensors).hasListener(tracker));

        // Driving on the AP-7, Inc, at 90 km/h; a crash, and the user cancels the countdown.
        for (double k = 103; k < 105.05; k += 0.2) {
            // k takes the values 103, 103.2, … 105, which is 11 fixes; the 105.05 bound keeps the
            // last one despite floating-point drift, so the report gives PK 105.
            fix(k);
        }
        crash(sensors, accelerometer);
        seconds(3);
        // Three one-second ticks after the dialog shows, the counter reads 7.
        assertEquals("7", count());
        Device.dialog().findViewById(R.id.dialog_negative_button).performClick();
        // Runs well past the end of the countdown to show that a cancelled countdown sends
        // nothing.
        seconds(12);
        Device.run(500);
        assertFalse(Device.dialog() instanceof AccidentDialog);
        assertTrue(StandInServer.sos().isEmpty());

        // Another crash, and nobody answers: at the end of the countdown the SOS goes out.
        crash(sensors, accelerometer);
        assertEquals("SOS AP-7", ((TextView) Device.dialog().findViewById(R.id.dialog_phone_trucar)).getText().toString());
        seconds(11);
        Device.runUntil(3000, () -> !StandInServer.sos().isEmpty());
        assertFalse(Device.dialog() instanceof AccidentDialog);
        Map<String, String> sent = StandInServer.sos().get(0);
        assertEquals("A", sent.get("origin"));
        assertEquals("+34612345678", sent.get("phone"));
        // The report carries the position of the last fix.
        assertEquals(pkLon(105), Double.parseDouble(sent.get("lon")), 1e-6);
        assertEquals(pkLat(105), Double.parseDouble(sent.get("lat")), 1e-6);
        assertEquals("Inc", sent.get("direction"));
        // 90 in the description is the fixes' 25 m/s times 3.6.
        assertEquals("Acceident|via: AP-7|pk: 105|velocitat: 90|", sent.get("desc"));
        // Only the second crash sent a report.
        assertEquals(1, StandInServer.sos().size());
    }
}
