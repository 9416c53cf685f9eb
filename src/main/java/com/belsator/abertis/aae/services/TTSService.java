/*
 * Speaks text or stops speech through the TtsProviderFactory singleton. Callers send SPEAK and
 * STOP requests as intents, and IntentService queues them and runs them one at a time on a worker
 * thread. Each handler calls init with the application context before using the factory.
 */
package com.belsator.abertis.aae.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belsator.abertis.aae.services.TTS.TtsProviderFactory;

public class TTSService extends IntentService {
	/**
	 * These are the only two actions handled; any other action is ignored.
	 */
	private static final String ACTION_SPEAK = "com.belsator.abertis.aae.services.TTS.action.SPEAK";
	private static final String ACTION_STOP  = "com.belsator.abertis.aae.services.TTS.action.STOP";

	private static final String EXTRA_MSG = "com.belsator.abertis.aae.services.TTS.extra.MSG";

	public TTSService() {
		super("TTSService");
	}

	/**
	 * Starts this service to speak the given message. If the service is
	 * already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void startSpeak(Context context, String msg) {
		// Any exception while starting the service is printed and dropped, so callers never see a
		// failure.
		try {
			Intent intent = new Intent(context, TTSService.class);
			intent.setAction(ACTION_SPEAK);
			intent.putExtra(EXTRA_MSG, msg);
			context.startService(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The stop request is queued behind pending speak requests, so it runs only after they have
	 * been handled.
	 */
	public static void stopSpeak(Context context) {
		
		try {
			Intent intent = new Intent(context, TTSService.class);
			intent.setAction(ACTION_STOP);
			context.startService(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		try {
	
			// A null intent is skipped, since IntentService may deliver one.
			if (intent != null) {
				final String action = intent.getAction();
				if (ACTION_SPEAK.equals(action)) {
					final String msg = intent.getStringExtra(EXTRA_MSG);
					handleActionSpeak(msg);
				}	
				else if (ACTION_STOP.equals(action)) {
					handleActionStop();
				}			
			}
		}		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the speech in progress, if any, in the background thread.
	 */
	private void handleActionStop() {

		try {
			Context context = getApplicationContext();
			TtsProviderFactory ttsFactory = TtsProviderFactory.getInstance();
			
			if(ttsFactory != null){
				
				// init is called on every request, before the factory is used.
				ttsFactory.init(context);
				
				// stop is called only while speech is in progress; otherwise nothing happens.
				if(ttsFactory.isSpeaking()){
					ttsFactory.stop();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Speaks the given message in the background thread.
	 */
	private void handleActionSpeak(String msg) {

		try {
			Context context = getApplicationContext();
			TtsProviderFactory ttsFactory = TtsProviderFactory.getInstance();
			
			if(ttsFactory != null){
				ttsFactory.init(context);
				ttsFactory.say(msg);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
