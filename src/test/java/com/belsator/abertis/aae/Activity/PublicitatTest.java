package com.belsator.abertis.aae.Activity;

import static com.belsator.abertis.aae.host.Device.pkLat;
import static com.belsator.abertis.aae.host.Device.pkLon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.PollDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.preferences.ListPubliStatic;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicitatTest {

    /** The proximity ad's code at its POI (stubs/server/data/ads.json). */
    private static final String NEAR_AREA = "PROX1|2.059947|41.544131|1500";

    /**
     * The promotions button is off until an ad near the promotion's POI was shown (here over
     * a screen with the header, along a drive, its times); then the list shows the promotion, whose
     * page opens without being counted.
     */
    @Test
    public void promotionIsListedOnceTheAdNearItsPoiWasShown() {
        StandInServer.reset();
        MainActivity home = Device.home(false);
        closeAd();
        assertFalse(home.findViewById(R.id.button_promos).isEnabled());

        home.findViewById(R.id.btn_mis_alertas_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof MisAlertasActivity);
        assertEquals(3, drive(home));
        Device.top().findViewById(R.id.btn_back_home).performClick();
        Device.runUntil(5000, () -> Device.top() == home);
        assertTrue(home.findViewById(R.id.button_promos).isEnabled());

        home.findViewById(R.id.button_promos).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof PromocionsActivity);
        ListView list = Device.top().findViewById(R.id.listview);
        Device.runUntil(5000, () -> list.getChildCount() == 1);
        assertEquals("10% de descompte a la botiga", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("A la botiga de l'Àrea de Montseny", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
        list.getChildAt(0).performClick();
        Device.run(100);
        assertEquals(page(home, "node/3"), loaded(Device.dialog()));
        assertEquals(3, times(home, NEAR_AREA));
    }

    /**
     * The ad near a POI along a drive until shown its times; Start's ad over the home screen
     * at each start until shown its times; on a screen with the header a pushed ad, and a pushed
     * poll, which closes through its page's script and, answered, is not shown again.
     */
    @Test
    public void adsAndPollsShowTheirPagesAsOftenAsTheirTimesAllow() throws Exception {
        StandInServer.reset();
        MainActivity home = Device.home(false);
        assertEquals(page(home, "node/1"), loaded(Device.dialog()));
        closeAd();
        assertEquals(3, drive(home));
        assertEquals(3, times(home, NEAR_AREA));

        home = restart(home);
        assertEquals(page(home, "node/1"), loaded(Device.dialog()));
        closeAd();
        assertEquals(2, times(home, "PUB1"));
        home = restart(home);
        assertFalse(Device.dialog() instanceof DialogPublicitat);

        home.findViewById(R.id.btn_mis_alertas_id).performClick();
        Device.runUntil(5000, () -> Device.top() instanceof MisAlertasActivity);
        Device.push("{\"typePush\":\"P\",\"publicitat\":{\"id\":12,\"codi\":\"PROX1\",\"url\":\"node/2\",\"times\":3}}",
                "{\"loc_key\":\"push_publicitat\",\"loc_args\":[\"Montseny\"]}");
        Device.runUntil(5000, () -> Device.dialog() instanceof DialogPublicitat);
        assertEquals(page(home, "node/2"), loaded(Device.dialog()));
        closeAd();

        String poll = "{\"typePush\":\"E\",\"poll\":{\"id\":1,\"url\":\"node/poll/1\"}}";
        String alert = "{\"loc_key\":\"push_enquesta\",\"loc_args\":[\"AP-7\"]}";
        Device.push(poll, alert);
        Device.runUntil(5000, () -> Device.dialog() instanceof PollDialog);
        Dialog shown = Device.dialog();
        assertEquals(page(home, "node/poll/1"), loaded(shown));
        // The user answers: the page's form calls window.android.closeDialogAndroid(), which
        // closes the poll 10 s later.
        Device.javascript(shown.findViewById(R.id.webView_publi), "android", "closeDialogAndroid");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Device.runUntil(1000, () -> !shown.isShowing());
        Device.push(poll, alert);
        Device.run(1000);
        assertNull(Device.dialog());
    }

    /** The user closes the app from the home screen and starts it again. */
    private static MainActivity restart(MainActivity home) {
        home.onBackPressed();
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.runUntil(5000, () -> Device.top() == null);
        Device.launch(SplashActivity.class);
        // Start answered: the splash cleared the proximity ads, its answer sets them again
        Device.runUntil(20000, () -> Device.top() instanceof MainActivity && ListPubliStatic.list != null);
        return (MainActivity) Device.top();
    }

    /**
     * Drives Inc along the stretch past the service area's ad (fixes 200 m and 8 s apart, as
     * STRETCH.md's drives), closing each ad the app shows. Returns how many it showed.
     */
    private static int drive(Activity context) {
        long start = System.currentTimeMillis();
        int shown = 0;
        for (int i = 0; i <= 15; i++) {
            double k = 105.6 + i * 0.2;
            Device.fix(pkLon(k), pkLat(k), 45, 25, start + i * 8000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            if (Device.dialog() instanceof DialogPublicitat) {
                assertEquals(page(context, "node/2"), loaded(Device.dialog()));
                shown++;
                closeAd();
            }
        }
        return shown;
    }

    private static void closeAd() {
        Device.dialog().findViewById(R.id.closeDialog).performClick();
        Device.run(50);
    }

    private static String page(Context context, String url) {
        return context.getString(R.string.url_drupal) + url;
    }

    private static String loaded(Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.webView_publi)).getLastLoadedUrl();
    }

    /** How many times the ad with that code was shown, as DrupalDB counts it. */
    private static int times(Context context, String code) {
        List<PublicitatDrupalDD> rows = DrupalDB.getPublicitatByCode(context, code);
        return rows.isEmpty() ? 0 : rows.get(0).getTimes();
    }
}
