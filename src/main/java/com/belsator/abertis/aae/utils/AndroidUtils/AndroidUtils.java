package com.belsator.abertis.aae.utils.AndroidUtils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
	 * Registers a receiver of the app's own broadcasts, as HeaderLayout does. From Android 13 (API
	 * 33) it is not exported, so broadcasts of other apps do not reach it. Older versions take no
	 * flag.
	 */
	public static Intent registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return context.registerReceiver(receiver, filter);
	}
}
