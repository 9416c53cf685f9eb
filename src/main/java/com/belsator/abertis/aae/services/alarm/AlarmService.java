/*
 * Handles a fired car-location alarm on the IntentService worker thread. It clears the stored
 * alarm time, then posts a notification that opens the LocalizaTuCoche screen when the app is in
 * the background. Otherwise it broadcasts the localiza action for the running app to handle.
 */
package com.belsator.abertis.aae.services.alarm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.AndroidUtils;

public class AlarmService extends IntentService {
    private final static String TAG = AlarmService.class.getName();

    public AlarmService() {
        super(TAG);
        Log.e("AlarmService", "Create service.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = AppPreferences.getAppPreferences(this);
        SharedPreferences.Editor edit = preferences.edit();
        // Removing time_alarm_localiza marks the alarm as used before the user is told about it.
        edit.remove("time_alarm_localiza");
        edit.apply();

        if (AndroidUtils.isApplicationInBackground(this)) {
            NotificationBuilder.createNotificationAlarm(this, NotificationBuilder.ActivityToGo.LocalizaTuCoche);
        } else {
            Intent evt = new Intent("android.intent.enRuta");
            evt.setAction("com.belsator.abertis.aae.localiza.action");
            sendBroadcast(evt);
        }
    }
}
