/*
 * Checks the warnings on the home screen. Turning the GPS provider off brings DialogGPSDisabled. A
 * null active network followed by a connectivity broadcast brings DialogNetworkDisabled. Restoring
 * the saved network and broadcasting again leaves no dialog. Device.dialog() reports the current
 * dialog throughout.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belsator.abertis.aae.Dialog.DialogGPSDisabled;
import com.belsator.abertis.aae.Dialog.DialogNetworkDisabled;
import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeWarnsWhenLocationOrNetworkIsOff() {
        MainActivity home = Device.home(false);
        // The advertising dialog is closed only if it appears, so Device.dialog() later reflects
        // only the warnings.
        if (Device.dialog() instanceof DialogPublicitat) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);

        // GPS is turned back on at 447 before the network is cut, so the second check sees only
        // the network warning.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Device.run(1500);
        assertTrue(Device.dialog() instanceof DialogGPSDisabled);

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The original network info is kept to restore it at 454.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.run(1500);
        assertTrue(Device.dialog() instanceof DialogNetworkDisabled);

        shadowOf(network).setActiveNetworkInfo(connected);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.run(100);
        assertNull(Device.dialog());
    }
}
