/*
 * Shows a prompt that mobile data or Wi-Fi is off and opens the matching system settings screen
 * when the positive button is tapped. The plain show() is throttled through a static timestamp
 * shared by every instance, so the prompt appears at most once per five-minute window. show(true)
 * skips that throttle.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

import java.util.Calendar;
import java.util.Date;

public class DialogNetworkDisabled extends StylingDialog{

    private DialogNetworkDisabled self = this;
    /**
     * Time of the last throttled display, shared across all instances; null until the first one,
     * which lets the first call through.
     */
    private static Date lastShow;
    /**
     * Negative because checkDate adds it to the current time to get the earliest moment a new
     * display is allowed.
     */
    public static final int MINIMUM_MINUTES = -5;
    /**
     * Chooses the text shown and the settings screen opened; the one-argument constructor leaves
     * it false.
     */
    private boolean wifi;

    public DialogNetworkDisabled(Context context) {
        super(context, R.layout.dialog_network_disabled);
        setUp(context);
    }

    public DialogNetworkDisabled(Context context, boolean wifi) {
        super(context, R.layout.dialog_network_disabled);
        this.wifi = wifi;
        // Replaces the layout's default message only for the Wi-Fi case.
        if (wifi){
            TextView message = (TextView)findViewById(R.id.message);
            message.setText(context.getString(R.string.message_wifi_not_connected));
        }
        setUp(context);
    }

    private void setUp(final Context context){
        setCancelable(true);
        Button positive = (Button)findViewById(R.id.dialog_gps_disabled_positive);
        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads wifi when the button is clicked, so Wi-Fi settings open when true and
                // wireless settings otherwise.
                Intent i = new Intent(wifi ? android.provider.Settings.ACTION_WIFI_SETTINGS
                        : android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(i);
                self.dismiss();
            }
        });
    }

    @Override
    public void show() {
        if (lastShow == null || checkDate()) {
            try {
                // The timestamp is set before the display call, inside the same try.
                lastShow = new Date();
                super.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * With force true the display skips the throttle and leaves lastShow unchanged; with false it
     * goes through show().
     */
    public void show(boolean force){
        if (force)
            super.show();
        else
            show();
    }

    /**
     * Example: lastShow 10:00 and now 10:04 gives a cutoff of 09:59, which is not after lastShow,
     * so false. At 10:06 the cutoff is 10:01, so true.
     */
    private boolean checkDate(){
        // retorna true si es pot crear
        if (lastShow == null){
            return true;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, MINIMUM_MINUTES);
            Date minAllowedDate = calendar.getTime();
            return lastShow.before(minAllowedDate);
        }
    }

}
