/*
 * Shows a poll's URL in a web view dialog. Building the dialog clears the poll's notification.
 * Each show() adds the poll id to a string set stored in preferences, except when the
 * IS_ABERTIS_DEBUG flag is set, and then shows the dialog.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;

import com.belsator.abertis.aae.Model.Drupal.Poll;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;

import java.util.HashSet;
import java.util.Set;

public class PollDialog extends WebViewDialog {

    private final Poll poll_;
    Context context;

    public PollDialog(Context context, Poll poll) {
        super(context, poll.getUrl());
        this.context = context;
        this.poll_ = poll;

        // The poll id must be non-null here, or intValue() throws before the dialog exists.
        NotificationBuilder.borrarNotificacio(context, poll.getId().intValue());
    }


    @Override
    public void show() {
        try {
            if(!context.getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG) && poll_.getId() != null){
                final Set<String> stringSetEnquestes = AppPreferences.getAppPreferences(getContext()).getStringSet("llistat_enquestes_mostrada", null);
                Set<String> setSerializat;
                // A new set is made instead of changing the set read from preferences. Its
                // contents are copied, and the poll id is added once, since set semantics ignore
                // duplicates.
                if(stringSetEnquestes == null){
                    setSerializat = new HashSet<String>();
                }else{
                    setSerializat = new HashSet<String>(stringSetEnquestes);
                }
                setSerializat.add(poll_.getId().toString());
                AppPreferences.getAppPreferences(getContext()).edit().putStringSet("llistat_enquestes_mostrada", setSerializat).apply();
            }

            super.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
