/*
 * Handles incoming GCM intents one at a time on the IntentService worker thread. Each message
 * intent has its extras parsed into a JsonPush, whose "custom" part holds a type code. That code
 * picks the activity the notification opens. A notification is always posted. While the app is in
 * the foreground, the push is also broadcast so an open screen can show it in a dialog. Whatever
 * happens, the finally block releases the wake lock taken by GcmBroadcastReceiver.
 */
package com.belsator.abertis.aae.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.notification.NotificationBuilder.ActivityToGo;
import com.belsator.abertis.aae.push.model.Alert;
import com.belsator.abertis.aae.push.model.Custom;
import com.belsator.abertis.aae.push.model.JsonPush;
import com.belsator.abertis.aae.utils.AndroidUtils.AndroidUtils;
import com.belsator.abertis.aae.utils.NumberUtils;

public class GcmMessageHandler extends IntentService {

	/**
	 * Passed to the IntentService constructor, which uses it only to name the worker thread.
	 */
	public static final String PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	/**
	 * Type codes compared with Custom.getTypePush; an unknown or missing code keeps the defaults,
	 * MainActivity with launcher false.
	 */
	public static final String ALERT        = "A";
	public static final String ENQUESTA     = "E";
	public static final String PUBLICITAT   = "P";
	
	private Handler handler;
	
    public GcmMessageHandler() {
        super(PROJECT_NUMBER);
    }

    @Override
    public void onCreate() {
      super.onCreate();
      handler = new Handler();
    }    
    
    @Override
    protected void onHandleIntent(Intent intent) {        
        
    	try {
	        
        	Bundle extras = intent.getExtras();
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        String messageType = gcm.getMessageType(intent);
	        
	        // A null extras bundle throws a NullPointerException here; the catch prints it and the
	        // finally still releases the wake lock.
	        if (!extras.isEmpty()) {
	            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	            	            	
	            	JsonPush jsonPush = createJsonPush(extras);
	            	
	            	// Gson returns null for a null JSON string, so a push without a "custom" extra
	            	// produces no notification.
	            	if(jsonPush != null && jsonPush.getCustom() != null){
	            		
	                	ActivityToGo activity = ActivityToGo.MainActivity;
	                	boolean launcher = false;
	                	
	                	
	            		if(PUBLICITAT.equals(jsonPush.getCustom().getTypePush())){
	            			activity = ActivityToGo.MainActivity;
	            	    	launcher = true;
	            		}
	            		else if(ALERT.equals(jsonPush.getCustom().getTypePush())){
	            			activity = ActivityToGo.MapaActivity;
	            			launcher = true;
	            		}	            		
	            		else if(ENQUESTA.equals(jsonPush.getCustom().getTypePush())){
                			activity = ActivityToGo.MainActivity;
                			launcher = true;	            			
	            		}
	                				
	            		// Both branches post the same notification, and only the foreground branch
	            		// also sends the in-app broadcast.
	            		if(AndroidUtils.isApplicationInBackground(this)){
	            			NotificationBuilder.createNotificationSimple(this, activity, jsonPush, launcher);
	            		}
	            		else{
	            			NotificationBuilder.createNotificationSimple(this, activity, jsonPush, launcher);
	            			obrirDialog(jsonPush);
	            		}
	            	}
	            }
	        }
	        
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	finally{
	        // Releases the wake lock taken by GcmBroadcastReceiver, even if handling above threw.
	        GcmBroadcastReceiver.completeWakefulIntent(intent);
    	}    	
    }
    
    public void obrirDialog(JsonPush jsonPush){
    	// setAction replaces the action given to the constructor, so receivers must filter on
    	// "aae.action.notification_push".
    	Intent broadcast = new Intent("android.intent.enRuta");
    	broadcast.setAction("aae.action.notification_push");
    	// JsonPush and all its nested types are Serializable, which lets the whole object travel
    	// as a single extra.
    	broadcast.putExtra("aae.extra.notification_push", jsonPush);
    	sendBroadcast(broadcast);    	
    }
    

    private JsonPush createJsonPush(Bundle bundle){
                   	
    	String custom = bundle.getString("custom");
    	String alert = bundle.getString("alert");
    	// Badge is -1 when the extra is missing or not an integer; for example "3" gives 3 and
    	// "abc" gives -1.
    	Integer badge = -1;
    	
    	try{
    		// Any exception from parseInt is caught, and the badge stays -1.
    		badge = (NumberUtils.isInteger(bundle.getString("badge"))) ? Integer.parseInt(bundle.getString("badge")) : -1;
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	String sound = bundle.getString("sound");
    	
    	return createJsonPush(custom, alert, badge, sound);
    }    
    
    /**
     * Static and public, so any code can build a JsonPush from raw JSON strings; a null alert or
     * custom string yields a null field.
     */
    public static JsonPush createJsonPush(String custom, String alert, Integer badge, String sound) {
		
    	Alert alertJson = new Gson().fromJson(alert, Alert.class);
    	Custom customJson = new Gson().fromJson(custom, Custom.class);
    	
    	return new JsonPush(alertJson, customJson, badge, sound);
	} 
    
}
