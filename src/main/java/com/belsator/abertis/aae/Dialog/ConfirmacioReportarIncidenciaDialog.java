/*
 * Shows a confirmation dialog naming the incident type being reported, using the orange-on-white
 * styling of the StylingDialog base. Both constructors pass the same layout to the base and then
 * call setUp, which fills in the type text and wires the two buttons. The positive button runs the
 * caller's accept callback and the negative button runs the optional cancel callback; each button
 * then dismisses the dialog.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class ConfirmacioReportarIncidenciaDialog extends StylingDialog{

    Context context;
    boolean accept = false;

    public interface OnAccept{
        public void accept();
    }

    public interface OnCancel{
        public void cancel();
    }

    public ConfirmacioReportarIncidenciaDialog(Context context, String typeIncidencia, final OnAccept onAccept){
        super(context, R.layout.dialog_confirmacio_reportar_incidencia, ORANGE, WHITE);

        setUp(context, typeIncidencia, onAccept, null);
    }

    public ConfirmacioReportarIncidenciaDialog(Context context, String typeIncidencia, final OnAccept onAccept, final OnCancel onCancel){
        super(context, R.layout.dialog_confirmacio_reportar_incidencia, ORANGE, WHITE);

        setUp(context, typeIncidencia, onAccept, onCancel);
    }

    /**
     * Runs after the super constructor has set the layout, so the findViewById lookups below
     * resolve against this dialog's views.
     */
    private void setUp(final Context context, String typeIncidencia, final OnAccept onAccept, final OnCancel onCancel){
        this.context = context;
        this.accept = false;

        TextView textView = (TextView) findViewById(R.id.tipus_incidencia);
        textView.setText(typeIncidencia);

        Button positiveButton = (Button) findViewById(R.id.dialog_gps_disabled_positive);
        Button negativeButton = (Button) findViewById(R.id.dialog_gps_disabled_negative);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accept listener is called without a null check, so both constructors need a
                // non-null OnAccept.
                onAccept.accept();

                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel is null when the three-argument constructor was used; the button then
                // only dismisses.
                if(onCancel != null){
                    onCancel.cancel();
                }

                dismiss();
            }
        });
    }

}
