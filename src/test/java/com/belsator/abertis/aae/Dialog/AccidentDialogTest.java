/*
 * Runs AccidentDialog with the server stopped and counts the SOS requests it starts: after the
 * countdown, the total must be max_intents plus one. Both tests share one helper. It seeds the SOS
 * phone, road, PK and position in preferences, and the two tests differ only in the network flag
 * "esticAbertis". The servers are restarted in finally, so later tests find them running even if
 * an assertion fails.
 */
package com.belsator.abertis.aae.Dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccidentDialogTest {

    /**
     * Counts every service start Robolectric recorded whose data URI ends in "/SOS". Each try
     * shows up as one started service.
     */
    private static int sosRequests() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getData() != null && intent.getData().toString().endsWith("/SOS")) {
                n++;
            }
        }
        return n;
    }

    /** Out of coverage, the SOS sent after the countdown is tried max_intents + 1 times, then given up. */
    @Test
    public void unreachableServerGetsMaxIntentsRetriesThenNoMore() {
        countsDownAndTriesTheSosMaxIntentsPlusOneTimes(true);
    }

    /** Off the network the phone is looked up by position; that lookup failing stops nothing. */
    @Test
    public void offTheNetworkAFailedPhoneLookupStillCountsDownAndSends() {
        countsDownAndTriesTheSosMaxIntentsPlusOneTimes(false);
    }

    private static void countsDownAndTriesTheSosMaxIntentsPlusOneTimes(boolean onTheNetwork) {
        // With the server stopped every SOS attempt fails, so each one leads to a retry until the
        // limit.
        StandInServer.stop();
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            // commit() writes synchronously, so the dialog sees these values as soon as it is
            // built.
            AppPreferences.getAppPreferences(activity).edit().putString("phone_prefix_sos", "+34")
                    .putString("phone_sos", "612345678").putBoolean("esticAbertis", onTheNetwork)
                    .putString("currentViaID", "AP-7").putInt("currentPK", 105)
                    .putString("currentLon", "2.060286").putString("currentLat", "41.543877").commit();
            new AccidentDialog(activity).show();
            // The countdown, then a try every 30 s: five minutes of device time.
            for (int second = 0; second < 300; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Device.run(5);
            }
            // With max_intents set to N, exactly N + 1 SOS starts must occur within the five
            // minutes. A further try would make the count too high.
            assertEquals(activity.getResources().getInteger(R.integer.max_intents) + 1, sosRequests());
        } finally {
            Device.startServers();
        }
    }
}
