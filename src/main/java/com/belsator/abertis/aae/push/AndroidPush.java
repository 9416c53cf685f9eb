/*
 * Reads the push project number from string resources and stores, reads or removes the push
 * registration key in the shared preferences given by AppPreferences.
 */
package com.belsator.abertis.aae.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;

public class AndroidPush {
	
	/**
	 * Access section
	 */
	
	private final static String NO_PUSH_KEY = null;
	
	public static String getProjectNUMBER(Context pContext) {
		return pContext.getResources().getString(R.string.PROJECT_NUMBER);
	}

	/**
	 * Preferences section
	 */
	
	public final static String PUSH_KEY = "PushKey";
	
	public static boolean containsPushKey(Context pContext){
		return AppPreferences.getAppPreferences(pContext).contains(PUSH_KEY);
	}

	/**
	 * The contains check and the default both give null when no key has been saved, so callers
	 * test for null to learn whether registration exists.
	 */
	public static String getPushKey(Context pContext){
		String pushKey = null;
		if(containsPushKey(pContext)){
			pushKey = AppPreferences.getAppPreferences(pContext).getString(PUSH_KEY, NO_PUSH_KEY);
		}
		return pushKey;
	}
	
	public static void setPushKey(Context pContext, String pushKey){
		SharedPreferences sp = AppPreferences.getAppPreferences(pContext);
		
		// apply updates the in-memory preferences at once and writes to disk in the background.
		sp.edit().putString(PUSH_KEY, pushKey).apply();
	}
	
	public static void removePushKey(Context pContext){
		SharedPreferences sp = AppPreferences.getAppPreferences(pContext);
		
		sp.edit().remove(PUSH_KEY).apply();
	}
}
