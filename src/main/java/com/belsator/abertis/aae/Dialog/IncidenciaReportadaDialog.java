/*
 * A dialog that confirms an incident was reported; it uses orange styling, and back cannot close
 * it.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;

import com.belsator.abertis.aae.R;

public class IncidenciaReportadaDialog extends StylingDialog {

    public IncidenciaReportadaDialog(Context context) {
        super(context, R.layout.dialog_incidencia_reportada, StylingDialog.ORANGE, StylingDialog.ORANGE);
        setCancelable(false);
    }

}
