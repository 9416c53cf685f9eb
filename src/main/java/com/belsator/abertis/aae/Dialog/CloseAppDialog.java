/*
 * Asks the user to confirm closing the app. The positive button runs the caller's listener, and
 * the negative button only dismisses the dialog. The back key can also close it.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belsator.abertis.aae.R;

public class CloseAppDialog extends StylingDialog {

    private CloseAppDialog self = this;
    Context context;
    boolean accept = false;

    public CloseAppDialog(Context context, View.OnClickListener addListenerAcceptCloseApp) {
        super(context, R.layout.dialog_close_app);
        this.context = context;
        accept = false;
        setCancelable(true);
        Button positiveButton = (Button) findViewById(R.id.dialog_gps_disabled_positive);
        Button negativeButton = (Button) findViewById(R.id.dialog_gps_disabled_negative);
        // The dialog stays open after this click unless the caller's listener closes it.
        positiveButton.setOnClickListener(addListenerAcceptCloseApp);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               self.dismiss();
            }
        });
    }

}
