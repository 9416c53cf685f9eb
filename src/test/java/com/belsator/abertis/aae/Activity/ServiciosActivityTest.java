/*
 * Opens Servicios from home and checks that the about screen opens and that its back button
 * returns to the same Servicios instance. It then checks the "other apps" link. Robolectric is
 * made to refuse activities that no app resolves, and installed() registers a viewer for one URL
 * at a time. Which URL ends up in Device.external therefore shows which target the app chose.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Servicios → about, and the other apps in the store. */
@RunWith(RobolectricTestRunner.class)
public class ServiciosActivityTest {

    /**
     * The store-app and web forms of the same search. A viewer is registered for each in turn.
     */
    private static final String STORE = "market://search?q=abertis&c=apps";
    private static final String WEB = "http://play.google.com/store/search?q=abertis&c=apps";

    @Test
    public void showsAboutAndSearchesTheStoreOrTheWebWithoutOne() {
        MainActivity home = Device.home(false);
        home.findViewById(R.id.btn_otras_utilidades_id).performClick();
        Device.run(100);
        ServiciosActivity services = (ServiciosActivity) Device.top();
        services.findViewById(R.id.RelativeLayout_SobreAutopistasEnRuta).performClick();
        Device.run(100);
        assertTrue(Device.top() instanceof AboutActivity);
        Device.top().findViewById(R.id.btn_back_home).performClick();
        Device.run(100);
        assertTrue(Device.top() == services);

        // Only a browser on the device: the web search.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installed(WEB);
        services.findViewById(R.id.RelativeLayout_AltresAbertisApp).performClick();
        assertEquals(WEB, lastExternal());
        // With a store app: the store's search.
        installed(STORE);
        services.findViewById(R.id.RelativeLayout_AltresAbertisApp).performClick();
        assertEquals(STORE, lastExternal());
    }

    /** An app on the device that views this URL. */
    private static void installed(String url) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "other.app.View";
        // Registers the fake app as a resolver for exactly this ACTION_VIEW intent. Other URLs
        // still resolve to nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), app);
    }

    private static String lastExternal() {
        Device.run(50);
        // Takes the newest intent in Device.external after a 50 ms run, so intents from earlier
        // clicks are ignored.
        Intent intent = Device.external.get(Device.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
