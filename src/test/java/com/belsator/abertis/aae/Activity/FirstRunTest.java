package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.CondicionesUsoDialog;
import com.belsator.abertis.aae.Dialog.ProfesionalDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;
import server.StandInServer;

/** The first run, from the splash, of a user who has never opened the app. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void newProfessionalDriverAcceptsTheTermsWithTheirOffersAndLandsInConfiguration() {
        StandInServer.reset();
        SharedPreferences prefs = AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication());
        Dialog terms = terms();
        // The terms must be read before the read box can be ticked; the second test shows that a
        // tick given too early is ignored.
        read(terms);
        terms.findViewById(R.id.checkbox_leer_condiciones).performClick();
        toggle(terms, R.id.checkbox_ofertas);
        // Partner offers are toggled on and then off again, so only the general offers stay on and
        // the all-offers toggle reads off.
        toggle(terms, R.id.checkbox_ofertas_partner);
        toggle(terms, R.id.checkbox_ofertas_partner);
        assertEquals(TriStateToggleButton.ToggleStatus.off, status(terms, R.id.checkbox_ofertas_all));
        terms.findViewById(R.id.dialog_gps_disabled_positive).performClick();
        // Accepting the terms leads to the professional-driver question.
        Device.runUntil(2000, () -> Device.dialog() instanceof ProfesionalDialog);
        // Each default is the opposite of the expected value, so a missing key fails these checks
        // just as a wrong value would.
        assertTrue(prefs.getBoolean("Condiciones_uso_2", false));
        assertTrue(prefs.getBoolean("Publicitat_app", false));
        assertFalse(prefs.getBoolean("Publicitat_app_partner", true));

        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        // Allows each permission request as it appears while polling for the configuration screen.
        Device.runUntil(10000, () -> {
            Device.allow();
            return Device.top() instanceof ConfigurationActivity;
        });
        assertTrue(prefs.getBoolean("is_professioanl_user", false));
        // the home screen registered the device with the offers as chosen
        Device.runUntil(10000, () -> StandInServer.devices().containsKey(prefs.getString("DEVICE_ID", "")));
        Map<String, String> device = StandInServer.devices().get(prefs.getString("DEVICE_ID", ""));
        assertEquals("true", device.get("send_publi"));
        assertEquals("false", device.get("send_publi_partner"));
        // configuration opened over the home screen
        Device.top().onBackPressed();
        Device.run(200);
        assertTrue(Device.top() instanceof MainActivity);
    }

    @Test
    public void termsNeedReadingAndChosenOffers_decliningClosesTheAppAndTheyComeBack() {
        SharedPreferences prefs = AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication());
        Dialog terms = terms();
        terms.findViewById(R.id.dialog_gps_disabled_positive).performClick();
        // Accepting before reading only shows the reminder toast.
        assertEquals(text(R.string.obligatori_leer_condiciones), ShadowToast.getTextOfLatestToast());
        CheckBox read = terms.findViewById(R.id.checkbox_leer_condiciones);
        // The read box stays unticked when it is clicked before the terms are opened.
        read.performClick();
        assertFalse(read.isChecked());
        read(terms);
        read.performClick();
        assertTrue(read.isChecked());
        View accept = terms.findViewById(R.id.dialog_gps_disabled_positive);
        // Accept stays disabled while no offer choice is made, even with the terms read.
        assertFalse(accept.isEnabled());
        // The all-offers toggle switches both individual offer toggles on, which enables Accept.
        toggle(terms, R.id.checkbox_ofertas_all);
        assertEquals(TriStateToggleButton.ToggleStatus.on, status(terms, R.id.checkbox_ofertas));
        assertEquals(TriStateToggleButton.ToggleStatus.on, status(terms, R.id.checkbox_ofertas_partner));
        assertTrue(accept.isEnabled());

        // Declining leaves no activity on top and stores the terms as not accepted; the default of
        // true proves a false value was written.
        terms.findViewById(R.id.dialog_gps_disabled_negative).performClick();
        Device.run(200);
        assertNull(Device.top());
        assertFalse(prefs.getBoolean("Condiciones_uso_2", true));

        // next start: the terms again; accepted, not a professional driver: home
        terms = terms();
        read(terms);
        terms.findViewById(R.id.checkbox_leer_condiciones).performClick();
        toggle(terms, R.id.checkbox_ofertas_all);
        terms.findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.runUntil(2000, () -> Device.dialog() instanceof ProfesionalDialog);
        // Answering no to the professional question leads home and stores is_professioanl_user as
        // false.
        Device.dialog().findViewById(R.id.dialog_gps_disabled_negative).performClick();
        Device.runUntil(10000, () -> {
            Device.allow();
            return Device.top() instanceof MainActivity;
        });
        // Runs on and checks again, so the home screen has to stay on top and not just pass
        // through.
        Device.run(500);
        assertTrue(Device.top() instanceof MainActivity);
        assertFalse(prefs.getBoolean("is_professioanl_user", true));
    }

    @Test
    public void userWhoAnsweredTheProfessionalQuestionAcceptsNewTermsAndLandsHome() {
        // With the professional question already answered, accepting the terms goes straight home
        // without a ProfesionalDialog; commit writes before the launch.
        AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_professioanl_user", false).commit();
        Dialog terms = terms();
        read(terms);
        terms.findViewById(R.id.checkbox_leer_condiciones).performClick();
        toggle(terms, R.id.checkbox_ofertas_all);
        terms.findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.runUntil(10000, () -> {
            Device.allow();
            return Device.top() instanceof MainActivity;
        });
        assertTrue(Device.top() instanceof MainActivity);
    }

    @Test
    public void phonePermissionDeniedTheSplashGoesOnToTheTerms() {
        Device.startServers();
        Device.launch(SplashActivity.class);
        // Denies the phone permission the splash requests; the app still reaches the terms and has
        // stored a DEVICE_ID.
        Device.deny();
        Device.runUntil(15000, () -> Device.dialog() instanceof CondicionesUsoDialog);
        assertTrue(AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication()).contains("DEVICE_ID"));
    }

    @Test
    public void returningUserLeavesTheSplashAndComesBack_homeOpensOnce() {
        // Opens home once and finishes it, so the next splash launch is that of a returning user.
        Device.home(false);
        Device.top().finish();
        Device.run(100);
        Device.launch(SplashActivity.class);
        Device.run(500);
        // Leaves the app during the splash and returns, then lets time pass; finishing the single
        // top activity must leave none, which shows that home opened only once.
        Device.leaveAndReturn();
        Device.runUntil(6000, () -> Device.top() instanceof MainActivity);
        Device.run(5000);
        Device.top().finish();
        Device.run(100);
        assertNull(Device.top());
    }

    /** Launches the app as a new user would, allowing what it asks, until the terms show. */
    private static Dialog terms() {
        Device.startServers();
        assertTrue(Device.launch(SplashActivity.class) instanceof SplashActivity);
        Device.runUntil(15000, () -> {
            Device.allow();
            return Device.dialog() instanceof CondicionesUsoDialog;
        });
        // The terms dialog shows over MockMainActivity.
        assertTrue(Device.top() instanceof MockMainActivity);
        return Device.dialog();
    }

    /** Opens the terms through their link and closes them. */
    private static void read(Dialog terms) {
        TextView link = terms.findViewById(R.id.textview_leer_condiciones);
        ((Spannable) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Device.run(50);
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.run(50);
        // Closing the terms text must return to the same terms dialog instance.
        assertSame(terms, Device.dialog());
    }

    private static void toggle(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static TriStateToggleButton.ToggleStatus status(Dialog dialog, int id) {
        return ((TriStateToggleButton) dialog.findViewById(id)).getToggleStatus();
    }

    /**
     * Resolves the string resource so the toast text is compared in the test's locale.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
