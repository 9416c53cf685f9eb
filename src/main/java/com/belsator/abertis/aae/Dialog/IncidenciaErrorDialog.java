/*
 * A dialog that only shows the incident-error layout with the default styling and behaviour.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;

import com.belsator.abertis.aae.R;

public class IncidenciaErrorDialog extends com.belsator.abertis.aae.Dialog.StylingDialog {

    public IncidenciaErrorDialog(Context context) {
        super(context, R.layout.dialog_incidencia_error);
    }

}
