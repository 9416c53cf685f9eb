/*
 * Shows a modal prompt about sound alerts while on a route, with both buttons handled by listeners
 * the caller supplies. Building it records in preferences that this first-load prompt has been
 * used. The back key cannot close it, so only the supplied listeners decide what happens.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;

public class AvisosSonorsEnRutaDialog extends StylingDialog {

    private AvisosSonorsEnRutaDialog self = this;
    Context context;
    boolean accept = false;

    public AvisosSonorsEnRutaDialog(Context context, View.OnClickListener onAccept, View.OnClickListener onCancel) {
        super(context, R.layout.dialog_avisos_sonors_en_ruta);
        this.context = context;
        accept = false;
        setCancelable(false);
        // The flag is written when the dialog is built, not when a button is pressed.
        AppPreferences.getAppPreferences(getContext()).edit().putBoolean("is_first_load_en_ruta", false).apply();
        Button positiveButton = (Button) findViewById(R.id.dialog_gps_disabled_positive);
        Button negativeButton = (Button) findViewById(R.id.dialog_gps_disabled_negative);
        positiveButton.setOnClickListener(onAccept);
        negativeButton.setOnClickListener(onCancel);
    }

    /**
     * Returns the accept field, which the constructor sets to false.
     */
    public boolean getAccept(){return  accept;}

}
