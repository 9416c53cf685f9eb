/*
 * Asks the user to turn on location and sends the positive button to the system location settings,
 * then cancels. show() is rate-limited through a static timestamp shared by every instance: the
 * dialog appears only if it has never been shown or was last shown more than five minutes ago.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belsator.abertis.aae.R;

import java.util.Calendar;
import java.util.Date;

public class DialogGPSDisabled extends StylingDialog {
    /**
     * Negative because it is added to the current time to step back into the past.
     */
    public static final int MINIMUM_MINUTES = -5;
    /**
     * Static, so the throttle holds across new instances of this dialog, not just repeat calls on
     * one.
     */
    private static Date lastShow;
    private DialogGPSDisabled self = this;

    public DialogGPSDisabled(final Context context) {
        super(context, R.layout.dialog_gps_disabled);

        setCancelable(true);

        Button button = (Button) findViewById(R.id.dialog_gps_disabled_positive);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(viewIntent);
                self.cancel();
            }
        });
    }

    @Override
    public void show() {
        // A suppressed call leaves lastShow unchanged, so the five-minute window always counts
        // from the last time the dialog was actually shown.
        if (lastShow == null || checkDate()) {
            lastShow = new Date();
            super.show();
        }
    }

    private boolean checkDate() {
        if (lastShow == null)
            return true;

        // get a Calendar object with current time
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // go back 5 minutes from now
        cal.add(Calendar.MINUTE, MINIMUM_MINUTES);

        Date d = cal.getTime();
        // Strictly before now minus five minutes: if the dialog was last shown at minute t, a call
        // at t+4 is skipped and a call at t+6 shows it.
        return lastShow.before(d);
    }

}
