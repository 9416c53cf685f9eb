/*
 * Confirmation dialog with an accept path and a cancel path that cannot be closed with back or an
 * outside touch. The constructor passes CustomDialog the horizontal activity margin and three
 * times that margin, and setUp wires the views. Accept calls onAccept and then dismisses. The
 * negative button and the close view both call onCancel, if it is given, and then dismiss.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class ProfesionalDialog extends CustomDialog {

    Context context;
    boolean accept = false;

    public ProfesionalDialog(Context context, ProfesionalDialog.OnAccept accept, ProfesionalDialog.OnCancel cancel) {
        // The second size is three times the first; for example, a 16 px margin gives 48 px.
        super(context, R.layout.dialog_profesional, context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)*3);
        setUp(context,accept,cancel);
    }


    private void setUp(Context context, final ProfesionalDialog.OnAccept onAccept, final ProfesionalDialog.OnCancel onCancel) {

        setCancelable(false);
        this.context = context;
        accept = false;

        // With a transparent window background, only what the layout draws is visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv = (TextView)findViewById(R.id.tipus_incidencia);
        Button dialog_gps_disabled_positive = (Button)findViewById(R.id.dialog_gps_disabled_positive);
        Button dialog_gps_disabled_negative = (Button)findViewById(R.id.dialog_gps_disabled_negative);
        View close = (View)findViewById(R.id.closeDialogProfesional);


        dialog_gps_disabled_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onAccept is called without a null check, so a null listener throws when the
                // button is pressed; onCancel, by contrast, may be null.
                onAccept.accept();
                ProfesionalDialog.this.dismiss();
            }
        });

        dialog_gps_disabled_negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel and close behave the same way: they notify the listener, if there is one,
                // and then dismiss.
                if(onCancel != null){
                    onCancel.cancel();
                }

                ProfesionalDialog.this.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(onCancel != null){
                    onCancel.cancel();
                }

                ProfesionalDialog.this.dismiss();
            }
        });
    }

    /**
     * Single-method callbacks for the two outcomes; each is called before the dialog is dismissed.
     */
    public interface OnAccept{
        void accept();
    }
    public interface OnCancel{
        void cancel();
    }
}
