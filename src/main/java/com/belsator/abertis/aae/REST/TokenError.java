/*
 * Classifies server error JSON by the error code it carries, and separately asks the auth service
 * for a fresh token. Each is* check parses the body with Gson into the Error model and logs a
 * warning when the code matches. It then runs the same test again outside the try block, so any
 * parse failure yields false rather than an exception. newToken sends the stored DEVICE_ID and the
 * current token to AbertisRESTService.getAuth. On a usable reply it stores the new token, its
 * expiration time and its version code in AppPreferences before calling the success callback;
 * every other outcome ends in the error callback.
 */
package com.belsator.abertis.aae.REST;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.belsator.abertis.aae.Model.AuthResponse;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

import java.io.Serializable;

public class TokenError implements Serializable {

	private static final String TAG = "TokenError";
	/**
	 * Used as a prefix, so any code that begins with these letters counts as a token error,
	 * including TOKEN_EXPIRED and TOKEN_BLOCKED.
	 */
	public static final String TOKEN = "TOKEN";
	public static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";
	public static final String TOKEN_BLOCKED = "TOKEN_BLOCKED";

	/**
	 * Returns true when the parsed error code starts with TOKEN, case-sensitively; a null or
	 * malformed json, or a missing exception or code, gives false. Example: "TOKEN_EXPIRED" gives
	 * true and "token_expired" gives false.
	 */
	public static boolean isTokenError(Context context, String json) {
		com.belsator.abertis.aae.Model.Error error = null;
		try {

			if(json != null) {
				Gson gson = new Gson();
				error = gson.fromJson(json, com.belsator.abertis.aae.Model.Error.class);
			}

			if (error != null
					&& error.getException() != null
					&& error.getException().getErrorCode() != null
					&& error.getException().getErrorCode().startsWith(TOKEN)) {

				Log.w(TAG, "Error method: " + error.getException().getRequestMethod() + " Code: " + error.getException().getErrorCode());
			}
		} catch (Exception e) {}

		return error != null
				&& error.getException() != null
				&& error.getException().getErrorCode() != null
				&& error.getException().getErrorCode().startsWith(TOKEN);
	}

	/**
	 * Unlike isTokenError, this matches the whole code and ignores case, so "token_blocked"
	 * matches but "TOKEN_BLOCKED_X" does not.
	 */
	public static boolean isTokenBlockedError(Context context, String json) {
		com.belsator.abertis.aae.Model.Error error = null;
		try {

			if(json != null) {
				Gson gson = new Gson();
				error = gson.fromJson(json, com.belsator.abertis.aae.Model.Error.class);
			}

			if (error != null
					&& error.getException() != null
					&& error.getException().getErrorCode() != null
					&& error.getException().getErrorCode().equalsIgnoreCase(TOKEN_BLOCKED)) {
				Log.w(TAG, "Error method: " + error.getException().getRequestMethod() + " Code: " + error.getException().getErrorCode());
			}
		} catch (Exception e) {

		}

		return error != null
				&& error.getException() != null
				&& error.getException().getErrorCode() != null
				&& error.getException().getErrorCode().equalsIgnoreCase(TOKEN_BLOCKED);
	}

	/**
	 * Uses the same whole-code, case-insensitive match as isTokenBlockedError, here against
	 * TOKEN_EXPIRED.
	 */
	public static boolean isTokenExpiredError(Context context, String json) {
		com.belsator.abertis.aae.Model.Error error = null;
		try {

			if(json != null) {
				Gson gson = new Gson();
				error = gson.fromJson(json, com.belsator.abertis.aae.Model.Error.class);
			}

			if (error != null
					&& error.getException() != null
					&& error.getException().getErrorCode() != null
					&& error.getException().getErrorCode().equalsIgnoreCase(TOKEN_EXPIRED)) {
				Log.w(TAG, "Error method: " + error.getException().getRequestMethod() + " Code: " + error.getException().getErrorCode());
			}
		} catch (Exception e) {}

		return error != null
				&& error.getException() != null
				&& error.getException().getErrorCode() != null
				&& error.getException().getErrorCode().equalsIgnoreCase(TOKEN_EXPIRED);
	}

	public static void newToken(final Context context, final CallbackOnTokeError callback, final OnError error) {
		// The ResultReceiver's Handler binds to the calling thread's Looper, so call this from a
		// thread that has one, such as the main thread; onReceiveResult then runs on that thread.
		AbertisRESTService.getAuth(context, AppPreferences.getAppPreferences(context).getString("DEVICE_ID", null), AppPreferences.getToken(context), new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

				// Success needs result code 200 and a non-empty token. Other codes, an empty body,
				// a null token, or any exception (for example a null expiration date) all fall
				// through to error.onError.
				if (resultCode == 200) {
					try {
						String json = resultData.getString("com.belsator.abertis.aae.REST_RESULT");

						Gson gson = new Gson();
						AuthResponse authResponse = null;

						if (StringUtils.isNotEmpty(json)) {
							authResponse = gson.fromJson(json, AuthResponse.class);

							if (authResponse.getToken() != null && !authResponse.getToken().isEmpty()) {

								// Preferences are written before the callback, so code reacting to
								// onTokenError reads the new token from AppPreferences.
								AppPreferences.setToken(context, authResponse.getToken());
								AppPreferences.setExpirationDate(context, authResponse.getExpirationDate().getTime());
								AppPreferences.setTokenVersionCode(context, authResponse.getVersionCode());

								callback.onTokenError(authResponse.getToken());
								// Returning here keeps error.onError from also firing after a
								// success.
								return;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				error.onError();
			}
		});
	}

	public interface CallbackOnTokeError {
		void onTokenError(String newToken);
	}

	public interface OnError {
		void onError();
	}
}
