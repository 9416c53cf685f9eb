/*
 * Speaks text through Android's TextToSpeech engine and picks the voice language from the device
 * locale. init creates the engine once, and the engine later calls onInit, where the language is
 * set. say, isSpeaking, stop and shutdown all use that engine, so init must run before any of
 * them.
 */
package com.belsator.abertis.aae.services.TTS;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.belsator.abertis.aae.utils.ISO639_1;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TtsProviderImpl extends TtsProviderFactory implements
		TextToSpeech.OnInitListener {

	/**
	 * Static, so the one-time Spanish fallback for Catalan devices is shared by every instance;
	 * once it has been used, a later Catalan failure falls back to English.
	 */
	public static boolean initSpanish = false;
	private TextToSpeech tts;

	private Set<String> langs = new HashSet<String>(Arrays.asList(
			ISO639_1.Catalan, ISO639_1.Spanish, ISO639_1.English));

	@Override
	public void init(Context context) {
		if (tts == null) {
			tts = new TextToSpeech(context, this);
		}
	}

	@Override
	public void say(String text) {
		tts.speak(text, TextToSpeech.QUEUE_ADD, null);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {
				// getCurrentLocale keeps the default locale only when its language code is in
				// langs; otherwise it returns English.
				int result = tts.setLanguage(getCurrentLocale());
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					System.out.print("not supported");
					if (!initSpanish && isCatanalanLang()) {
						tts.setLanguage(new Locale("es", "ES"));
						initSpanish = true;
					} else {
						tts.setLanguage(Locale.ENGLISH);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private boolean isCatanalanLang() {

		String currentLang = null;
		Locale loc = Locale.getDefault();
		if (loc != null) {
			currentLang = loc.getLanguage();
		}
		return (currentLang != null && (currentLang.equalsIgnoreCase("ca") || currentLang
				.equalsIgnoreCase("cat")));
	}

	private Locale getCurrentLocale() {

		try {

			Locale loc = Locale.getDefault();
			String currentLang = loc.getLanguage();
			if (langs.contains(currentLang)) {
				return loc;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Locale.ENGLISH;
	}

	@Override
	public void shutdown() {
		tts.shutdown();
	}

	@Override
	public boolean isSpeaking() {
		return tts.isSpeaking();
	}

	@Override
	public void stop() {
		tts.stop();
	}

}
