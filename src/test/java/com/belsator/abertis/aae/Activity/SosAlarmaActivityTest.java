/*
 * Walks the SOS screen from home. The call is refused while no phone is set and again while the
 * car moves, then allowed once a fix shows the car stopped. Fixes are fed along the AP-7 stretch
 * on a fixed clock. The test then checks the SOS record StandInServer received, the dial intent in
 * Device.external, and that the prefix and number survive leaving and reopening the screen.
 */
package com.belsator.abertis.aae.Activity;

import static com.belsator.abertis.aae.host.Device.pkLat;
import static com.belsator.abertis.aae.host.Device.pkLon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.CountryPrefixDialog;
import com.belsator.abertis.aae.Dialog.InfoDialog;
import com.belsator.abertis.aae.Dialog.LlamadaSOSDialog;
import com.belsator.abertis.aae.Dialog.WebViewDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The SOS call from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SosAlarmaActivityTest {

    /**
     * A fixed start for the fix clock, so fix times do not depend on when the test runs. fix()
     * adds secs * 1000 ms per call.
     */
    private long time = 1_700_000_000_000L;

    /** A GPS fix at PK k of the AP-7 stretch, heading Inc, given after secs seconds. */
    private void fix(double k, float speed, int secs) {
        // The looper is idled before the fix is given. App timers therefore run over the gap, and
        // the fix arrives secs seconds after the previous one on both clocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs));
        Device.fix(pkLon(k), pkLat(k), 45, speed, time += secs * 1000L);
    }

    /** The call button shows as enabled. */
    private static boolean enabled(SosAlarmaActivity sos) {
        // Compares the resource id the button's background drawable was created from. Any other
        // background counts as disabled.
        return shadowOf(sos.findViewById(R.id.btnTrucar).getBackground()).getCreatedFromResId() == R.drawable.style_btn_rectangle;
    }

    private static String message() {
        return ((TextView) Device.dialog().findViewById(R.id.text_info)).getText().toString();
    }

    @Test
    public void phoneAndPrefixKeptThenCallWhenStoppedSendsSosAndDialsTheRoadsNumber() {
        StandInServer.reset();
        MainActivity main = Device.home(false);
        // A web dialog may open over home. It is closed first, so the later Device.dialog() checks
        // see only the SOS screen's dialogs.
        if (Device.dialog() instanceof WebViewDialog) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        // Driving on the AP-7, Inc, at 90 km/h.
        for (double k = 103; k < 105.05; k += 0.2) {
            fix(k, 25, 8);
        }
        main.findViewById(R.id.btn_sos_alarm_id).performClick();
        Device.run(300);
        SosAlarmaActivity sos = (SosAlarmaActivity) Device.top();

        // No phone yet: the call is refused.
        assertFalse(enabled(sos));
        sos.findViewById(R.id.btnTrucar).performClick();
        Device.run(100);
        assertTrue(Device.dialog() instanceof InfoDialog);
        assertEquals(sos.getString(R.string.txt_poner_telefono_sos), message());
        Device.dialog().findViewById(R.id.dialog_info_ok_btn).performClick();

        // The prefix from the country list (Andorra, pinned first), then the number.
        sos.findViewById(R.id.editText_phone_prefix_sos).performClick();
        Device.run(100);
        assertTrue(Device.dialog() instanceof CountryPrefixDialog);
        ((LinearLayout) Device.dialog().findViewById(R.id.content_prefix_list)).getChildAt(0).performClick();
        ((EditText) sos.findViewById(R.id.editText_phone_sos)).setText("612345678");
        // 500 ms lets the dialog close and the text changes settle before the prefix is read.
        Device.run(500);
        assertEquals("+376", ((EditText) sos.findViewById(R.id.editText_phone_prefix_sos)).getText().toString());

        // Still moving: refused.
        assertFalse(enabled(sos));
        sos.findViewById(R.id.btnTrucar).performClick();
        Device.run(100);
        assertEquals(sos.getString(R.string.txt_poner_telefono_sos_estacionado), message());
        Device.dialog().findViewById(R.id.dialog_info_ok_btn).performClick();

        // Stopped at PK 105.1: the call goes to the AP-7's SOS number.
        fix(105.1, 0, 20);
        Device.runUntil(2000, () -> enabled(sos));
        sos.findViewById(R.id.btnTrucar).performClick();
        Device.run(300);
        assertTrue(Device.dialog() instanceof LlamadaSOSDialog);
        // The question names 112, the SOS number expected for this position on the AP-7.
        assertEquals("¿Desea realizar la llamada al 112?",
                ((TextView) Device.dialog().findViewById(R.id.text_pregunta_sos)).getText().toString());
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        // The SOS is sent after confirming without blocking the click, so the test waits until the
        // server has recorded one.
        Device.runUntil(5000, () -> !StandInServer.sos().isEmpty());

        Map<String, String> sent = StandInServer.sos().get(0);
        assertEquals("+376612345678", sent.get("phone"));
        assertEquals("M", sent.get("origin"));
        assertEquals(pkLon(105.1), Double.parseDouble(sent.get("lon")), 1e-6);
        assertEquals(pkLat(105.1), Double.parseDouble(sent.get("lat")), 1e-6);
        assertEquals("Inc", sent.get("direction"));
        // "desc" packs the SOS number, road, integer PK (105 for a fix at 105.1) and speed 0 as
        // label-value pairs, each closed by "|".
        assertEquals("telefonSOS: 112|via: AP-7|pk: 105|velocitat: 0|", sent.get("desc"));
        // The dialer intent is expected to be the first one recorded in Device.external during
        // this test.
        List<Intent> dialer = Device.external;
        assertEquals(Intent.ACTION_DIAL, dialer.get(0).getAction());
        assertEquals("tel:112", dialer.get(0).getData().toString());

        // Both are kept for the next time.
        sos.onBackPressed();
        Device.run(300);
        main.findViewById(R.id.btn_sos_alarm_id).performClick();
        Device.run(300);
        assertEquals("+376", ((EditText) Device.top().findViewById(R.id.editText_phone_prefix_sos)).getText().toString());
        assertEquals("612345678", ((EditText) Device.top().findViewById(R.id.editText_phone_sos)).getText().toString());
    }
}
