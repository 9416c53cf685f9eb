package com.belsator.abertis.aae.services.TTS;

import android.content.Context;
import android.os.Build;

public abstract class TtsProviderFactory {

	private static TtsProviderFactory sInstance;

	/**
	 * Lazily loads TtsProviderImpl by name from this same package, so that class must keep its
	 * name. Returns null below API level 4. Reflection failures surface as IllegalStateException.
	 */
	public static TtsProviderFactory getInstance() {
		if (sInstance == null) {
			if (Integer.parseInt(Build.VERSION.SDK) < 4) {
				return null;
			}
			try {
				sInstance = Class.forName(
						TtsProviderFactory.class.getPackage().getName()
								+ ".TtsProviderImpl").asSubclass(
						TtsProviderFactory.class).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}

	/**
	 * Performs any necessary initialization, if required. Can be a no-op.
	 * 
	 * @param context
	 *            The application context.
	 */
	public abstract void init(Context context);

	/**
	 * Cleans up resources held.
	 */
	public abstract void shutdown();

	public abstract void say(String text);

	public abstract boolean isSpeaking();

	public abstract void stop();

}
