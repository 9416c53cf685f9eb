/*
 * Drives the app through Robolectric as a user would: into settings to enter weight 12 and height
 * 4, then onto the map. It checks that the truck-restrictions layer and the route search send
 * those limits, found in StandInServer.received(), and that the restrictions dialog shows them
 * back.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.RestriccionesDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Servicios → settings; the professional vehicle limits read by the map and the routes. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Test
    public void limitsSetReachTheTruckRestrictionsLayerAndTheRouteRequest() {
        MainActivity home = Device.home(true);
        home.findViewById(R.id.btn_otras_utilidades_id).performClick();
        // Device.run after each click lets the started activity come up, so Device.top returns it
        // and not the screen before.
        Device.run(100);
        Device.top().findViewById(R.id.RelativeLayout_Configuration).performClick();
        Device.run(100);
        ConfigurationActivity settings = (ConfigurationActivity) Device.top();
        ((EditText) settings.findViewById(R.id.et_peso_maximo)).setText("12");
        ((EditText) settings.findViewById(R.id.et_altura_maxima)).setText("4");
        // Back leaves settings with the typed limits; the later checks depend on them being kept
        // by this exit.
        settings.onBackPressed();
        Device.run(100);
        // A second back closes the utilities screen and returns to home, whose map button comes
        // next.
        Device.top().onBackPressed();
        Device.run(100);

        // The map: the truck-restrictions layer of the weight and the height, on the first visit's
        // open drawer.
        home.findViewById(R.id.btn_mapa_id).performClick();
        Device.run(100);
        MapaActivity map = (MapaActivity) Device.top();
        DrawerLayout drawers = map.findViewById(R.id.drawer_layout_mapa);
        // Waits for the drawer to open by itself, as on a first visit, before its entries are
        // clicked.
        Device.runUntil(3000, () -> drawers.isDrawerOpen(Gravity.START));
        View drawer = map.findViewById(R.id.navigation_drawer);
        drawer.findViewById(R.id.idPesoMaximoTotal).performClick();
        drawer.findViewById(R.id.idAlturaMaxima).performClick();
        drawer.findViewById(R.id.btn_closeDrawer).performClick();
        // Height 4 is expected as LHEIGHT=400, a hundredfold, while weight 12 goes unchanged as
        // LWEIGHT=12; both layers are listed together in LAYERS.
        Device.runUntil(5000, () -> received("/cercalia/wms?map=logistics&", "&LAYERS=lweight,lheight&LWEIGHT=12&LHEIGHT=400&"));

        // The routes: the restrictions dialog shows the limits; ticked, they go with the request.
        ((TabHost) map.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        Device.run(100);
        map.findViewById(R.id.rutasFragmentNuevas_checkRestricciones).performClick();
        Device.run(100);
        Dialog restrictions = Device.dialog();
        assertTrue(restrictions instanceof RestriccionesDialog);
        // The dialog shows the limits in the units typed, 12 Tn and 4 m, not the request's 400.
        assertEquals("12 Tn", ((TextView) restrictions.findViewById(R.id.idPesoMaximoTotalValue)).getText().toString());
        assertEquals("4 m", ((TextView) restrictions.findViewById(R.id.idAlturaMaximaValue)).getText().toString());
        restrictions.findViewById(R.id.idPesoMaximoTotal).performClick();
        restrictions.findViewById(R.id.idAlturaMaxima).performClick();
        restrictions.findViewById(R.id.closeDialog).performClick();
        Device.run(100);
        pick(map.findViewById(R.id.rutasFragmentNuevas_origen), "Granollers");
        pick(map.findViewById(R.id.rutasFragmentNuevas_destino), "Sant Celoni");
        map.findViewById(R.id.rutasFragmentNuevas_buttonFind).performClick();
        // The route request is first awaited by its net=logistics part, then checked for the
        // limits, with the height again as 400.
        Device.runUntil(5000, () -> received("/cercalia/ws?cmd=route&", "&net=logistics&"));
        assertTrue(received("/cercalia/ws?cmd=route&", "&vweight=12") && received("/cercalia/ws?cmd=route&", "&vheight=400"));
    }

    /** The user types a place and takes the first suggestion with the keyboard. */
    private static void pick(AutoCompleteTextView field, String place) {
        field.requestFocus();
        field.setText(place);
        // The popup shows only once suggestions arrive, so key events sent before it would pick
        // nothing.
        Device.runUntil(5000, field::isPopupShowing);
        // Down then Enter, each as a press and a release, select the first suggestion row as a
        // keyboard user would.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Device.run(100);
    }

    /** Whether the server received a request that starts so and holds the part. */
    private static boolean received(String start, String part) {
        // True at the first recorded request with both the prefix and the part; the prefix fixes
        // the endpoint, the part one parameter.
        for (String request : StandInServer.received()) {
            if (request.startsWith(start) && request.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
