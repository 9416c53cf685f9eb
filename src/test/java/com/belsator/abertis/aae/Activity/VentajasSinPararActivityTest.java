/*
 * Opens the "viaje sin parar" screen from home and taps its button. It then checks that the newest
 * intent in Device.external is an ACTION_VIEW for the urlBipAndDrive string resource.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home → "viaje sin parar", its page opened in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class VentajasSinPararActivityTest {

    @Test
    public void opensThePageInAViewer() {
        MainActivity home = Device.home(false);
        home.findViewById(R.id.btn_viaje_sin_id).performClick();
        Device.run(100);
        Device.top().findViewById(R.id.btn_ventajas).performClick();
        // Running 50 ms lets the click's intent be recorded before the newest one is read.
        Device.run(50);
        Intent page = Device.external.get(Device.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(home.getString(R.string.urlBipAndDrive), page.getDataString());
    }
}
