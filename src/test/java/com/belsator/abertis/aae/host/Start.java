package com.belsator.abertis.aae.host;

import android.app.Dialog;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.belsator.abertis.aae.Activity.MainActivity;
import com.belsator.abertis.aae.Activity.MockMainActivity;
import com.belsator.abertis.aae.Activity.SplashActivity;
import com.belsator.abertis.aae.Dialog.CondicionesUsoDialog;
import com.belsator.abertis.aae.Dialog.ProfesionalDialog;
import com.belsator.abertis.aae.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, outside the test run: `mvn -q test -Dtest=Start`. It starts the servers'
 * stand-in, launches SplashActivity as a device launches an app, and does the user's part: allows
 * what the app asks, reads and accepts the terms, answers the professional question. Each screen
 * reached is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private int shots;

    @Test
    public void start() {
        Device.startServers();
        Device.launch(SplashActivity.class);
        shot("splash");
        Device.runUntil(30000, () -> {
            Device.allow();
            return Device.top() instanceof MockMainActivity && Device.dialog() instanceof CondicionesUsoDialog;
        });
        Dialog terms = Device.dialog();
        shot("terms");

        // The user opens the terms through their link, reads them and closes them.
        TextView link = terms.findViewById(R.id.textview_leer_condiciones);
        ((Spannable) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Device.run(100);
        shot("terms-text");
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.run(100);
        // ...ticks "I have read them", takes the offers, accepts.
        terms.findViewById(R.id.checkbox_leer_condiciones).performClick();
        terms.findViewById(R.id.checkbox_ofertas).performClick();
        terms.findViewById(R.id.checkbox_ofertas_partner).performClick();
        shot("terms-accepted");
        terms.findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.runUntil(5000, () -> Device.dialog() instanceof ProfesionalDialog);
        shot("professional");

        // Not a professional driver.
        Device.dialog().findViewById(R.id.dialog_gps_disabled_negative).performClick();
        Device.runUntil(10000, () -> {
            Device.allow();
            return Device.top() instanceof MainActivity;
        });
        Device.run(3000);
        Device.allow();
        shot("home");
        if (Device.dialog() != null) {
            Device.dialog().dismiss();
            Device.run(500);
            shot("home-after-dialog");
        }
    }

    private void shot(String name) {
        System.out.println("screen: " + Device.screenshot(String.format("%02d-%s", ++shots, name)));
    }

}
