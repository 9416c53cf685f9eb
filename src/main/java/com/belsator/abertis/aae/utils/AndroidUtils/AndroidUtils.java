package com.belsator.abertis.aae.utils.AndroidUtils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidUtils {

	/**
	 * True unless the app's process is in the foreground, i.e. shows one of its activities.
	 */
	public static boolean isApplicationInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
