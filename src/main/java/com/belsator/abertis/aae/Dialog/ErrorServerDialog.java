/*
 * Shows a server-error dialog that closes itself after five seconds. The static showError waits
 * 300 ms and then opens a new one only if the app is not in the background, so no error pops up
 * over another app.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.os.Handler;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.AndroidUtils.AndroidUtils;

public class ErrorServerDialog extends StylingDialog {

    private final static long SHOW_DIALOG_ERROR_MILIS = 5000;
    private final static int MILIS_DE_ESPERA_PER_MOSTRAR_EL_MSG = 300;
    ErrorServerDialog self = this;

    public ErrorServerDialog(Context context){
        super(context, R.layout.dialog_error_server);

        // The countdown starts at construction. When built through showError the dialog is shown
        // at once, so it stays up about five seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (self.isShowing()) {
                        self.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, SHOW_DIALOG_ERROR_MILIS);

    }

    /**
     * The Handler binds to the caller thread's looper, so this must be called from a looper
     * thread, and the dialog is built and shown on that thread. The background check runs after
     * the delay, when the runnable fires.
     */
    public static void showError(final Context context) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AndroidUtils.isApplicationInBackground(context)) {
                        new ErrorServerDialog(context).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, MILIS_DE_ESPERA_PER_MOSTRAR_EL_MSG);
    }

}
