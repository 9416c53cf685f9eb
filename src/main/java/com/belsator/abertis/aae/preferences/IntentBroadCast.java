/*
 * Holds the shared action names and extra keys for the broadcasts exchanged between the app's GPS,
 * speed, sensor, proximity, radar, ad and push components. A sender and its receiver must use the
 * same constant, because intent filters and extra lookups match the exact string.
 */
package com.belsator.abertis.aae.preferences;

public class IntentBroadCast {

	//GPS
	public static final String ACTION_GPS = "android.intent.action.gps";
	/**
	 * Extra keys grouped with ACTION_GPS, one for the location and one for the speed.
	 */
	public static final String EXTRAS_GPS_LOCATION = "android.intent.extra.gps_location";
	public static final String EXTRAS_GPS_VELOCITAT = "android.intent.gps_velocitat";
	
	//EN RUTA
	public static final String INTENT_ENRUTA = "android.intent.enRuta";
	
	//VELOCITAT
	public static final String ACTION_VELOCITAT = "android.intent.action.velocitat";
	public static final String EXTRA_VELOCITAT = "android.intent.extra.velocitat";
	
	//ASYNK TASK
	public static final String ACTION_ASYNKTASK = "android.intent.action.asynktask";
	public static final String EXTRAS_ASYNKTASK = "android.intent.extra.asynktask_ferpeticio";
	
	//CONECTIVITY
	public static final String ACTION_CONNECTIVITY_NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * This value and ACTION_PROVIDERS_CHANGED equal the platform's own connectivity-change and
	 * location-provider-change broadcast actions, so receivers filtering on them receive the
	 * system's broadcasts.
	 */
	public static final String ACTION_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";
	public static final String ACTION_ABERTIS_INFO = "android.intent.action.abertis_info";
	public static final String EXTRAS_ABERTIS_INFO_MOVIMENT = "android.intent.extra.moviment";	
	
	//SENSOR_EVENT_SERVICE
	public static final String ACTION_ACIDENT = "com.belsator.abertis.aae.sensor_event_service.action.accident";
	public static final String EXTRAS_ACIDENT = "com.belsator.abertis.aae.sensor_event_service.extra.accident";
	
	/**
	 * Three separate keys hold the per-axis maximum values for the sensor event service group.
	 */
	public static final String EXTRAS_MAX_X = "com.belsator.abertis.aae.sensor_event_service.extra.max_x";
	public static final String EXTRAS_MAX_Y = "com.belsator.abertis.aae.sensor_event_service.extra.max_y";
	public static final String EXTRAS_MAX_Z = "com.belsator.abertis.aae.sensor_event_service.extra.max_z";
	
	public static final String ACTION_ACELERATION = "com.belsator.abertis.aae.sensor_event_service.action.acceleration";
	public static final String EXTRA_ACELETARION = "com.belsator.abertis.aae.sensor_event_service.extra.acceleration";
	
	public static final String ACTION_INFO = "com.belsator.abertis.aae.sensor_event_service.log.action.info";
	
	//POIS DETECT PROXIMITY ETC...
	public static final String ACTION_POI_PROXIMITY = "com.belsator.abertis.aae.pois.action.poi.PROXIMITY";
	public static final String EXTRAS_POI_PROXIMITY_AREASERVEI = "com.belsator.abertis.aae.pois.extra.poi.PROXIMITY.AREASERVEI";
	
	//DETECTAR RADAR
	public static final String ACTION_RADAR = "com.belsator.abertis.aae.detectar_radar.action.radar";
	/**
	 * Radar detection uses separate actions for a detected radar, the opposite-direction case and
	 * the no-radar case, so each can be filtered on its own.
	 */
	public static final String EXTRAS_RADAR = "com.belsator.abertis.aae.detectar_radar.extra.radar";
	public static final String ACTION_RADAR_OPOSAT = "com.belsator.abertis.aae.detectar_radar.action.radar.oposat";	
	public static final String ACTION_NO_RADAR = "com.belsator.abertis.aae.detectar_radar.action.no_radar";
	public static final String EXTRAS_NO_RADAR = "com.belsator.abertis.aae.detectar_radar.extra.no_radar";

    //DETECTAR PUBLI
    public static final String ACTION_SHOW_PUBLI = "com.belsator.abertis.aae.detectar_publi.action.show.publi";
    public static final String EXTRAS_SHOW_PUBLI = "com.belsator.abertis.aae.detectar_publi.extra.show.publi";
    /**
     * The index travels under its own key next to the ad extra, so a receiver reads the two
     * separately.
     */
    public static final String EXTRAS_SHOW_PUBLI_INDEX = "com.belsator.abertis.aae.detectar_publi.extra.show.publi_index";
	
	//ACCUARCY GPS
	public static final String ACTION_ACCURACY_GPS =  "com.belsator.abertis.aae.pois.action.gps.ACCURACY_GPS";
	/**
	 * GPS accuracy broadcasts carry the value, a bad-accuracy marker and the provider under three
	 * separate keys.
	 */
	public static final String EXTRA_ACCURACY_GPS = "com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS";
	public static final String EXTRA_ACCURACY_GPS_BAD = "com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS_BAD";
	public static final String EXTRA_ACCURACY_GPS_PROVIDER = "com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS_PROVIDER";

    //NOTIFICATION PUSH
    public static final String NOTIFICATION_PUSH_ACTION = "aae.action.notification_push";
    public static final String NOTIFICATION_PUSH_EXTRA = "aae.extra.notification_push";

    public static final String ACTION_NOTIFICATION_PUSH_LOCALIZA = "com.belsator.abertis.aae.localiza.action";
}
