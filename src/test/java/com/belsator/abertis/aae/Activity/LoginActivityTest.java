/*
 * Drives LoginActivity through its states. The device registered at startup counts as signed in;
 * signing out shows the form. An empty password is caught without starting any service, a wrong
 * one is refused by the server, and the right one signs in as user 7. The test ends on the account
 * form's fields. fragment() reads the container's fragment to tell which state is shown, type()
 * fills both fields and submits, and error() reads a field's error text.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.LoginUserAuthFragment;
import com.belsator.abertis.aae.fragment.LoginUserNoAuthFragment;
import com.belsator.abertis.aae.host.Device;
import com.belsator.abertis.aae.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login screen, opened by an intent; the account form. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signsInAUserOfTheServerAndOutAgainAndRefusesAnEmptyOrWrongPassword() {
        MainActivity home = Device.home(false);
        home.startActivity(new Intent(home, LoginActivity.class));
        Device.run(100);
        LoginActivity login = (LoginActivity) Device.top();
        // The device that Start registered counts as signed in, as its own user: signing out
        // brings the form back.
        assertTrue(fragment(login) instanceof LoginUserAuthFragment);
        // Signing out clears the login flag and leaves the stored user id as an empty string.
        login.findViewById(R.id.btn_login_auth_salir).performClick();
        Device.run(100);
        assertTrue(fragment(login) instanceof LoginUserNoAuthFragment);
        assertFalse(AppPreferences.isLogin(login));
        assertEquals("", AppPreferences.getUserId(login));
        // Clearing started services lets the check at 365 see only what the empty-password submit
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // No password: the field asks for it and nothing is sent.
        type(login, "conductor", "");
        // Only the password field gets the error; the user field is filled and stays clean.
        assertEquals(login.getString(R.string.rellenar_campo), error(login, R.id.editText_login_pwd_id));
        assertNull(error(login, R.id.editText_login_email_id));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().isEmpty());

        // A wrong password: refused by the server.
        type(login, "conductor", "montseny8");
        // The user field's error appears only once the server's answer arrives, so the wait ends
        // on it; the password field then holds error_login.
        Device.runUntil(5000, () -> error(login, R.id.editText_login_email_id) != null);
        assertEquals(login.getString(R.string.error_login), error(login, R.id.editText_login_pwd_id));
        assertEquals(View.VISIBLE, login.findViewById(R.id.msgPasswordOblidat).getVisibility());
        assertFalse(AppPreferences.isLogin(login));

        // The right one: signed in as user 7.
        type(login, "conductor", "montseny7");
        Device.runUntil(5000, () -> fragment(login) instanceof LoginUserAuthFragment);
        assertTrue(AppPreferences.isLogin(login));
        assertEquals("7", AppPreferences.getUserId(login));
        // The label is the login_auth_usuario string formatted with the user id "7".
        assertEquals(login.getString(R.string.login_auth_usuario, "7"),
                ((TextView) login.findViewById(R.id.text_login_auth_user)).getText().toString());

        // The account form.
        login.startActivity(new Intent(login, MiCuentaActivity.class));
        Device.run(100);
        MiCuentaActivity account = (MiCuentaActivity) Device.top();
        for (int field : new int[]{R.id.editText_nombre_id, R.id.editText_apellidos_id, R.id.editText_mail_id,
                R.id.editText_fecha_nacimiento_id, R.id.RadioBtn_sexo_hombre_id, R.id.RadioBtn_sexo_mujer_id, R.id.btn_guardar_id}) {
            // isShown holds only when the view and all its ancestors are visible and attached.
            assertTrue(account.findViewById(field).isShown());
        }
    }

    private static android.app.Fragment fragment(LoginActivity login) {
        return login.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editText_login_email_id)).setText(user);
        ((EditText) login.findViewById(R.id.editText_login_pwd_id)).setText(password);
        login.findViewById(R.id.btn_entrar_id).performClick();
        Device.run(100);
    }

    private static String error(LoginActivity login, int field) {
        CharSequence error = ((EditText) login.findViewById(field)).getError();
        // getError is null when the field has no error; keeping that null lets assertNull work on
        // the result.
        return error == null ? null : error.toString();
    }
}
