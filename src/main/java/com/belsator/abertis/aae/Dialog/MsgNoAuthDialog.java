/*
 * A cancelable dialog with a single button. The button first dismisses the dialog and then
 * forwards the same click to an optional listener, which may be null.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belsator.abertis.aae.R;

public class MsgNoAuthDialog extends CustomDialog {
    Context context;
    public MsgNoAuthDialog(Context context, final View.OnClickListener listener){
        super(context, R.layout.dialog_msg_no_auth);
        this.context = context;
        this.setCancelable(true);
        Button btnAcceder = (Button)this.findViewById(R.id.dialog_msg_no_auth_btn_acceder);
        btnAcceder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The dismiss happens before the callback, so the listener runs with the dialog
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

   @Override
   public void onBackPressed() {
       super.onBackPressed();

   }
}
