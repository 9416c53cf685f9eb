package com.belsator.abertis.aae.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them, extras included, to GcmMessageHandler, holding a wake
 * lock until it calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName handler = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
		startWakefulService(context, intent.setComponent(handler));
		setResultCode(Activity.RESULT_OK);
	}
}
