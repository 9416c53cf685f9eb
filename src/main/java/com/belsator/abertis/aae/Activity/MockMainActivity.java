/*
 * Runs at start on a blank layout, sets up Crashlytics through Fabric, and takes the user through
 * two one-time gates stored in app preferences before opening MainActivity. check picks the first
 * gate that is not yet met: the terms-of-use dialog first, then the professional-user dialog, and
 * goToMain once both are settled. Declining the terms sends the task to the back and finishes.
 * Either answer in the professional dialog stores its key, so that question is asked only once.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.belsator.abertis.aae.Dialog.CondicionesUsoDialog;
import com.belsator.abertis.aae.Dialog.ProfesionalDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;

import io.fabric.sdk.android.Fabric;

public class MockMainActivity extends Activity {

    MockMainActivity self = this;
    private int SIZE_BUTTONS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        Fabric.with(this, new Crashlytics());
        check();
    }

    private void initObjects() {
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.btn_en_ruta_id));
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.btn_mapa_id));
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.btn_mis_alertas_id));
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.btn_sos_alarm_id));
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.btn_otras_utilidades_id));
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.btn_viaje_sin_id));
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.button_promos));
        MainActivity.putDimensions((ViewGroup) findViewById(R.id.btn_game));
    }

    /**
     * moveTaskToBack(true) moves the whole task behind other apps, and the default back handling
     * then finishes this activity.
     */
    private void closeApp()
    {
        moveTaskToBack(true);
        super.onBackPressed();
    }
    /**
     * The professional key is tested with contains, not by its value, so a stored false still
     * counts as answered and goes straight to MainActivity.
     */
    private void check(){
        if(!condicionsUsAcceptades())
            dialogCondicionesUso();
        else if(!AppPreferences.getAppPreferences(self).contains("is_professioanl_user"))
            dialogProfessional();
        else
        goToMain(null);
    }

    private boolean condicionsUsAcceptades()
    {
        SharedPreferences sh = AppPreferences.getAppPreferences(self);
        return sh.getBoolean("Condiciones_uso_2", false);
    }
    /**
     * The dismiss listener is set after show, but it runs only when the dialog is dismissed, so it
     * still sees the user's answer. getAccept decides the next step: false closes the app, true
     * moves on to the professional question.
     */
    private void dialogCondicionesUso()
    {
        final CondicionesUsoDialog condicionesUsoDialog = new CondicionesUsoDialog(self);
        condicionesUsoDialog.show();
        condicionesUsoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(!condicionesUsoDialog.getAccept()) {
                    closeApp();
                    finish();
                }
                else
                    dialogProfessional();
            }
        });
    }

    /**
     * Checks the key again because this is also reached from the terms dialog. Accept stores true
     * and opens MainActivity with the ConfigurationActivity name as its "Activity" extra. Cancel
     * stores false and opens MainActivity without the extra.
     */
    private void dialogProfessional()
    {
        if(!AppPreferences.getAppPreferences(self).contains("is_professioanl_user"))
        {
            final ProfesionalDialog dialog =new ProfesionalDialog(self, new ProfesionalDialog.OnAccept() {
                @Override
                public void accept() {
                    SharedPreferences sh =AppPreferences.getAppPreferences(self);
                    sh.edit().putBoolean("is_professioanl_user", true).apply();
                    goToMain(NotificationBuilder.ActivityToGo.ConfigurationActivity.toString());
                }
            }, new ProfesionalDialog.OnCancel() {
                @Override
                public void cancel() {
                    SharedPreferences sh =AppPreferences.getAppPreferences(self);
                    sh.edit().putBoolean("is_professioanl_user", false).apply();
                    goToMain(null);
                }
            });
            dialog.show();
        }
        else
            goToMain(null);
    }

    /**
     * Adds the "Activity" extra only when _activity is not null. It then finishes this activity,
     * so pressing back in MainActivity does not return here.
     */
    private void goToMain(String _activity)
    {
        Intent i = new Intent().setClass(self, MainActivity.class);
        if(_activity != null) {
            i.putExtra("Activity", _activity);
        }
        startActivity(i);
        finish();
    }



}
