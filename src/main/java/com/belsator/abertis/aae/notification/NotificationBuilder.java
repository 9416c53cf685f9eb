/*
 * Builds and posts the app's status-bar notifications and routes taps on them. The fixed
 * notifications (the persistent one under notifyID and the alarm under NOTIFY_ALARM_ID) and the
 * push-driven ones all go through a NotificationCompat builder and then updateIntent. updateIntent
 * wraps a launch intent for the splash screen that carries the destination name and, for pushes,
 * the push itself. For pushes, the type code picks the notification id and text, and a poll
 * already recorded in preferences is dropped. changeActivityToGo maps a destination name back to a
 * screen and starts it, and borrarNotificacio cancels a notification by id.
 */
package com.belsator.abertis.aae.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belsator.abertis.aae.Activity.ConfigurationActivity;
import com.belsator.abertis.aae.Activity.EnRutaActivity;
import com.belsator.abertis.aae.Activity.LocalitzaCotxeActivity;
import com.belsator.abertis.aae.Activity.MapaActivity;
import com.belsator.abertis.aae.Activity.SplashActivity;
import com.belsator.abertis.aae.Model.Drupal.Publicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.push.model.JsonPush;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;

import java.util.List;
import java.util.Set;

public class NotificationBuilder
{

	public static final String JSON_PUSH = "jsonPush";
	/**
	 * Id of the persistent notification: the two-argument createNotificationSimple posts under it
	 * and the one-argument borrarNotificacio cancels it.
	 */
	private static int notifyID = 1;
	public static final int NOTIFY_ALARM_ID = 3;
	private static final int MAX_RESULTS = 6;
	private static final int IC_NOTIFICATION = R.drawable.notification_icon;
	/**
	 * Offset added to alert ids so alert notifications get their own id range; for example, alert
	 * 42 posts as 1042.
	 */
	public static final int INIT_COUNT = 1000;

	public static void createNotificationSimple(Context activity, ActivityToGo activityToGo)
	{
		String msg = activity.getString(R.string.text_notification);
		// FLAG_NO_CLEAR keeps this notification through a clear-all, so it stays until cancelled
		// by id. Because the id is fixed, posting again replaces the earlier notification instead
		// of adding one.
		doNotification(activity, activityToGo, Notification.FLAG_NO_CLEAR, msg, notifyID, false);
	}

	public static void createNotificationAlarm(Context activity, ActivityToGo activityToGo)
	{
		String msg = activity.getString(R.string.text_notification_alarma);
		// Auto-cancel removes the alarm once it is tapped, and the true argument adds the default
		// notification sound.
		doNotification(activity, activityToGo, Notification.FLAG_AUTO_CANCEL, msg, NOTIFY_ALARM_ID, true);
	}

	private static void doNotification(Context context, ActivityToGo activityToGo, Integer flags, String texto, int id, boolean isAlarm)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(IC_NOTIFICATION).setContentTitle(context.getString(R.string.app_name)).setContentText(texto);
		updateIntent(context, mBuilder, activityToGo, null);

		if (isAlarm)
		{
			mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		}
		Notification noti = mBuilder.build();

		// Flags are OR-ed onto the ones the builder already set rather than replacing them; a null
		// flags value leaves the notification as built.
		if (flags != null)
		{
			noti.flags |= flags;
		}

		notificationManager.notify(id, noti);
	}

	public static final String ACTIVITY = "Activity";
	public static final String PUBLICITAT = "P";
	public static final String ALERTA = "A";
	public static final String ENQUESTA = "E";

	/**
	 * Posts a notification for an incoming push. The defaults are id 2 and the alert-subscription
	 * text, which are kept when the push or its alert is null or when the type code matches none
	 * of the three.
	 */
	public static void createNotificationSimple(Context context, ActivityToGo activityToGo, JsonPush push, boolean isAlarm)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String msg = context.getString(R.string.suscripcion_a_alertas);
		int id = 2;
		// Any exception while reading the push, such as a missing custom part, is only logged. The
		// notification is still posted with whatever id and text were set before the exception.
		try
		{
			if (push != null && push.getAlert() != null) {
				if (ALERTA.equals(push.getCustom().getTypePush())) {
					// Alert ids are shifted by INIT_COUNT. The text comes from the localized key
					// only when one is given; otherwise the default text stays.
					id = INIT_COUNT + push.getCustom().getAlerta().getId();
					if (push.getAlert().getLoc_key() != null) {
						msg = getStringWithArgs(context, push.getAlert().getLoc_key(), push.getAlert().getLoc_args());
					}
				} else if (PUBLICITAT.equals(push.getCustom().getTypePush())) {
					id = push.getCustom().getPublicitat().getId();
					msg = context.getString(R.string.publicidad);
				} else if (ENQUESTA.equals(push.getCustom().getTypePush())) {
					// A poll already recorded as shown ends the method without posting anything.
					if (!showPoll(context, push)) {
						return;
					}
					id = push.getCustom().getPoll().getId();
					msg = context.getString(R.string.encuesta);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(IC_NOTIFICATION).setContentTitle(context.getString(R.string.app_name)).setContentText(msg)
				.setWhen(System.currentTimeMillis());
		updateIntent(context, mBuilder, activityToGo, push);
		if (isAlarm)
		{
			mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		}
		Notification noti = mBuilder.build();

		// Push notifications always auto-cancel on tap, whatever isAlarm is.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(id, noti);
	}

	/**
	 * Delegates with no index, so the ad's base code is the one checked.
	 */
	private static boolean showPubli(Context context, JsonPush push)
	{
		return show(context, push.getCustom().getPublicitat(), null);
	}

	/**
	 * Decides whether an ad may still be shown by comparing its stored display count with its
	 * limit. With an index and a proximity ad, the per-index code replaces the base code.
	 */
	private static boolean show(Context context, Publicitat publicitat, Integer index)
	{
		String code = publicitat.getCodi();
		if (index != null && publicitat instanceof PublicitatProximity)
		{
			code = ((PublicitatProximity) publicitat).getCodi(index);
		}
		List<PublicitatDrupalDD> list = DrupalDB.getPublicitatByCode(context, code);
		if (list != null)
		{
			for(int i = 0; i < list.size(); i++)
			{
				PublicitatDrupalDD publi = list.get(i);
				// Only the first stored record whose code matches exactly decides. It gives false
				// once its count reaches the limit (a count of 3 against a limit of 3 gives false,
				// a count of 2 gives true). A null list or no matching record gives true.
				if (publi.getCode().equals(code))
				{
					if (publi.getTimes() >= publicitat.getTimes())
					{
						return false;
					}
					return true;
				}

			}
		}
		else
		{
			return true;
		}
		return true;
	}

	private static boolean showPoll(Context context, JsonPush push)
	{
		// Poll ids are kept as strings in a preference set; a missing set means no poll has been
		// shown yet.
		SharedPreferences prefs = AppPreferences.getAppPreferences(context);
		Set<String> List_Poll = prefs.getStringSet(AppPreferences.LLISTAT_POLL_MOSTRADA, null);
		if (List_Poll != null && List_Poll.contains(push.getCustom().getPoll().getId().toString()))  //Si la encuesta ya se ha mostrado, no entrar
		{
			return false;
		}

		return true;
	}

	/**
	 * Resolves loc_key as a string resource name in this package and fills positional
	 * placeholders: argument i replaces every %(i+1)$@. For example, the text "Queue at %1$@, %2$@
	 * km" with args ["A","5"] becomes "Queue at A, 5 km".
	 */
	private static String getStringWithArgs(Context context, String loc_key, List<String> arrayList)
	{
		Log.d("GcmMessageHandler", "KEY = " + loc_key);
		String res = "";
		int resID = context.getResources().getIdentifier(loc_key, "string", context.getPackageName());

		res = context.getString(resID);
		Log.d("GcmMessageHandler", "VALUE = " + res);
		if (arrayList != null)
		{
			// A failing replacement, such as a null argument, stops the loop silently, and the
			// replacements already made are kept.
			try
			{
				for (int i = 0; i < arrayList.size(); i++)
				{
					res = res.replace("%" + (i + 1) + "$@", arrayList.get(i));
				}
			}
			catch (Exception e)
			{
			}
		}
		return res;
	}
	
	private static void updateIntent(Context context, NotificationCompat.Builder builder, ActivityToGo activityToGo, JsonPush push)
	{
		// The intent always targets the splash screen; the destination travels in the ACTIVITY
		// extra as the enum constant's name.
		Intent intent = putActivity(context, activityToGo);
		intent.putExtra(ACTIVITY, activityToGo.toString());
		if (push != null)
		{
			intent.putExtra(JSON_PUSH, push);
		}

		// Without a push, request code 0 and the same target share one PendingIntent. A push gets
		// its own request code, so each notification keeps its own extras.
		int requestCode = push != null ? (int) System.currentTimeMillis() : 0;
		// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras instead
		// of keeping its old ones.
		PendingIntent notificationIntent  = PendingIntent.getActivity(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(notificationIntent);
	}

	private static Intent putActivity(Context context, ActivityToGo activityToGo)
	{
		Class<?> clazz = SplashActivity.class;
		return new Intent(context, clazz);
	}
	
	/**
	 * Cancels the persistent notification posted under notifyID.
	 */
	public static void borrarNotificacio(Context context)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyID);
	}

	/**
	 * Cancels the notification with the given id, for example INIT_COUNT plus an alert id; any
	 * exception is logged and ignored.
	 */
	public static void borrarNotificacio(Context context, int id)
	{
		try
		{
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Destinations carried by notification intents; changeActivityToGo compares its name argument
	 * against these constant names.
	 */
	public enum ActivityToGo
	{
		EnRutaActivity, MapaActivity, LocalizaTuCoche, MainActivity, ConfigurationActivity
	}

	/**
	 * Starts the screen whose ActivityToGo name equals name and copies the bundle's extras onto
	 * its intent. MainActivity, an unknown name or a null name match no branch, so nothing is
	 * started.
	 */
	public static void changeActivityToGo(Context context, String name, Bundle bundle)
	{
		Intent intent = null;
		if (ActivityToGo.EnRutaActivity.toString().equals(name))
		{
			intent = new Intent(context, EnRutaActivity.class);
		} 
		else if (ActivityToGo.MapaActivity.toString().equals(name))
		{
			intent = new Intent(context, MapaActivity.class);
		}
		else if (ActivityToGo.LocalizaTuCoche.toString().equals(name))
		{
			intent = new Intent(context, LocalitzaCotxeActivity.class);
		}
		else if (ActivityToGo.ConfigurationActivity.toString().equals(name))
		{
			intent = new Intent(context, ConfigurationActivity.class);
		}

		if (intent != null)
		{
			if (bundle != null)
			{
				intent.putExtras(bundle);
			}
			context.startActivity(intent);
		}
	}
}
