package com.belsator.abertis.aae.utils.AndroidUtils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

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

	/**
	 * Registers a receiver of the app's own broadcasts. From Android 13 (API 33), a receiver
	 * registered at runtime must state whether it is exported; RECEIVER_NOT_EXPORTED only accepts
	 * broadcasts from this app. Older versions take no flag.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
