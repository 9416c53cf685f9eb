package com.belsator.abertis.aae.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belsator.abertis.aae.utils.StringUtils;

/**
 * Registers the device with GCM for the app's project number and stores the push id it gets. On
 * failure no id is stored, so a later start tries again.
 */
public class GetPushId extends AsyncTask<Void, Void, Void> {

	private Context context;

	public GetPushId(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String pushId = GoogleCloudMessaging.getInstance(context).register(AndroidPush.getProjectNUMBER(context));
			if (StringUtils.isNotEmpty(pushId)) {
				AndroidPush.setPushKey(context, pushId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
