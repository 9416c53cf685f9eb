/*
 * Shows the toll dialog used on entering or leaving a toll. The welcome, goodbye and resetPeatge
 * arguments decide the first text and whether a second text replaces it after five seconds. Each
 * of the three branches ends in a timer that closes the dialog ten seconds after construction.
 * Every delayed step checks isShowing() first, so a dialog already closed is left alone.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class DialogPeatge extends StylingDialog {

    /**
     * Delay before the first text is swapped for the second one.
     */
    private final static long MSG_ABERTIS_MILIS = 5000;
    /**
     * Counted from construction, not from show(), so the dialog closes ten seconds after it is
     * built.
     */
    private final static long PEATGE_DELAY_MILIS = 10000;

    public DialogPeatge(final android.content.Context context, final String nomPeatge, boolean welcome, boolean goodbye, Boolean resetPeatge, Boolean acces) {
        super(context, R.layout.dialog_peatge);
        // Outside develop builds the user cannot close it with back, so it stays until the timer
        // closes it.
        if (!context.getResources().getBoolean(R.bool.IS_DEVELOP)){
            setCancelable(false);
        }

        final TextView textView = (TextView)this.findViewById(R.id.dialog_nompeatge);
        final LinearLayout title = (LinearLayout)findViewById(R.id.LinearLayout_title_peaje);

        // A null acces counts as false and gives the barrier title.
        if (acces != null && acces) {
            TextView t = (TextView)findViewById(R.id.title_text_dialod_peatges);
            t.setText(context.getString(R.string.acceso));
        }else{
            TextView t = (TextView)findViewById(R.id.title_text_dialod_peatges);
            t.setText(context.getString(R.string.barrera));
        }

        if (welcome) {
            textView.setText(
                    context.getResources().getString(R.string.msg_bienvenido_a_abertis)
            );

            title.setVisibility(View.GONE);

            // Example with welcome true and resetPeatge null: the welcome text shows at 0 s, the
            // toll name and title at 5 s, and the dialog closes at 10 s. With resetPeatge true the
            // welcome text stays until the dialog closes.
            if (resetPeatge == null || resetPeatge == false) {
                //resetejar nom peatge
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isShowing()) {
                                title.setVisibility(View.VISIBLE);
                                textView.setText(nomPeatge);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, MSG_ABERTIS_MILIS);
            }
        } else if (goodbye) {

            // With resetPeatge true the thank-you text shows at once. Otherwise the toll name
            // shows first and is replaced by the thank-you text after five seconds.
            if (resetPeatge != null && resetPeatge == true) {
                textView.setText(
                        context.getResources().getString(R.string.msg_gracias_por_utilizar_abertis)
                );
                title.setVisibility(View.GONE);
            } else {
                textView.setText(nomPeatge);
                title.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isShowing()) {
                                title.setVisibility(View.GONE);
                                textView.setText(
                                        context.getResources().getString(R.string.msg_gracias_por_utilizar_abertis)
                                );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, MSG_ABERTIS_MILIS);
            }
        } else {
            textView.setText(nomPeatge);
            title.setVisibility(View.VISIBLE);
        }
        // Every branch reaches this timer. new Handler() binds to the looper of the thread running
        // the constructor, so the dialog must be built on a looper thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isShowing()) {
                        DialogPeatge.this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, PEATGE_DELAY_MILIS);
    }
}
