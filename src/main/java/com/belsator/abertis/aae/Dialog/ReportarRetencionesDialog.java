/*
 * Shows a dialog with three retention levels and reports the tapped one to a Callback as a short
 * code with its index, while the negative button only hides the dialog.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belsator.abertis.aae.R;

public class ReportarRetencionesDialog extends StylingDialog {


    /**
     * Receives the dialog itself, the level code and its position (0, 1 or 2), so the caller
     * decides whether and how to close it.
     */
    public interface Callback {
        void onRetencionTypeClick(Dialog dialog, String which, int position);
    }

    public ReportarRetencionesDialog(Context context, final Callback callback) {
        super(context, R.layout.dialog_reportar_retenciones);

        // Level taps never close the dialog here; closing is left to the callback through the
        // dialog it receives.
        findViewById(R.id.inc_moderate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRetencionTypeClick(ReportarRetencionesDialog.this, "RM", 0);
            }
        });

        findViewById(R.id.inc_intense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRetencionTypeClick(ReportarRetencionesDialog.this, "RI", 1);
            }
        });

        findViewById(R.id.inc_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRetencionTypeClick(ReportarRetencionesDialog.this, "RP", 2);
            }
        });

        findViewById(R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the dialog object for a later show(), unlike dismiss().
                if (isShowing())
                    hide();
            }
        });
    }

}
