package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.belsator.abertis.aae.Dialog.CloseAppDialog;
import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.host.DeviceContext;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.preferences.ListPromocionsStatic;
import com.belsator.abertis.aae.preferences.ListPubliStatic;
import com.belsator.abertis.aae.push.AndroidPush;
import com.belsator.abertis.aae.services.GPSTracker;
import com.belsator.abertis.aae.sqlite.RadarDB;
import com.belsator.abertis.aae.sqlite.models.Radar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The app registers itself with the servers when it starts. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @After
    public void tokenLifetime() {
        StandInServer.setTokenLifetime(3600000);
    }

    @Test
    public void startRegistersTheDeviceWithItsTokenAndPushKeyAndDownloadsTheRadars() {
        Device.startServers();
        StandInServer.reset();
        MainActivity home = Device.home(false);
        SharedPreferences prefs = AppPreferences.getAppPreferences(home);

        String token = AppPreferences.getToken(home);
        assertNotNull(token);
        assertNotEquals(token, prefs.getString("TOKEN", null));
        assertTrue(AppPreferences.getExpirationDate(home).after(new Date()));
        Map<String, String> device = StandInServer.devices().get(prefs.getString("DEVICE_ID", null));
        assertNotNull(AndroidPush.getPushKey(home));
        assertEquals(AndroidPush.getPushKey(home), device.get("pushKey"));
        assertEquals("A", device.get("type"));

        // what Start answered is kept: the initial ad shown, proximity ads, promotions, radar DB version
        assertTrue(Device.dialog() instanceof DialogPublicitat);
        assertEquals("PROX1", ListPubliStatic.list.get(0).getCodi());
        assertEquals("PROX1", ListPromocionsStatic.getList().get(0).getCodi());
        assertEquals(1, prefs.getInt("db_radar_version", -1));
        // the downloaded radar DB is the one RadarDB reads (the fixed radar at PK 106, as GPSTracker asks)
        List<Radar> radars = new RadarDB(home).getRadar(41.538154, 2.050946, 500, null);
        assertEquals("RAD106", radars.get(0).getId());
        assertEquals(120f, radars.get(0).getVelocitat(), 0);

        // the home screen: ongoing notification, GPSTracker running and bound
        Notification ongoing = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(home.getString(R.string.text_notification), shadowOf(ongoing).getContentText());
        assertTrue((ongoing.flags & Notification.FLAG_NO_CLEAR) != 0);
        Device.runUntil(2000, () -> DeviceContext.running(GPSTracker.class) != null && DeviceContext.running(GPSTracker.class).iBind != null);
    }

    @Test
    public void aTokenTheServerRefusesOrThatExpiredIsRenewed() {
        Device.startServers();
        StandInServer.reset();
        Context app = Device.home(false);
        String device = AppPreferences.getAppPreferences(app).getString("DEVICE_ID", null);
        String first = AppPreferences.getToken(app);

        // the server forgot its tokens: Start is answered TOKEN_EXPIRED, TokenError gets a new token and sends it again
        StandInServer.reset();
        StandInServer.setTokenLifetime(2000);
        startAgain();
        Device.runUntil(10000, () -> StandInServer.devices().containsKey(device));
        String renewed = AppPreferences.getToken(app);
        assertNotEquals(first, renewed);

        // that token expires: the splash asks for a new one before going home
        StandInServer.setTokenLifetime(3600000);
        Device.runUntil(5000, () -> AppPreferences.getExpirationDate(app).before(new Date()));
        startAgain();
        Device.runUntil(3000, () -> !renewed.equals(AppPreferences.getToken(app)));
        assertTrue(Device.top() instanceof SplashActivity);
        assertTrue(AppPreferences.getExpirationDate(app).after(new Date()));
    }

    /** The user closes the ad if one shows, leaves with the back key, confirms, and opens the app again. */
    private static void startAgain() {
        if (Device.dialog() instanceof DialogPublicitat) {
            Device.dialog().findViewById(R.id.closeDialog).performClick();
        }
        Device.top().onBackPressed();
        Device.run(100);
        assertTrue(Device.dialog() instanceof CloseAppDialog);
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.run(100);
        assertNull(Device.top());
        Device.launch(SplashActivity.class);
    }
}
