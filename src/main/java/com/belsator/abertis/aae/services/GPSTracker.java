/*
 * Runs as an Android background service that takes location fixes from the GPS and network
 * providers, filters out jumps and poor fixes, and stores the latest position, speed, bearing and
 * accuracy in shared preferences. Each accepted fix is broadcast inside the app package and
 * handed, in a fixed order, to six detector objects built with this service. Public methods such
 * as actualitzarValors and actualitzemMoviment keep the shared road state (currentPK_,
 * currentViaId_, currentSentit_, ESTIC_ABERTIS) and broadcast numbered Moviment objects. onCreate
 * clears the stored state, then starts location tracking and, only when an SOS phone is
 * configured, accelerometer listening. REST calls report position, checkpoints and accidents, each
 * with a bounded number of retries, and onDestroy removes the listeners and clears the stored
 * state again.
 */
package com.belsator.abertis.aae.services;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.Model.ResponseAbertis;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.services.GPS.DetectarAreaServei;
import com.belsator.abertis.aae.services.GPS.DetectarEstemForaDeAbertis;
import com.belsator.abertis.aae.services.GPS.DetectarPublicitatProxima;
import com.belsator.abertis.aae.services.GPS.DetectarPuntKilometric;
import com.belsator.abertis.aae.services.GPS.DetectarPuntsDeControl;
import com.belsator.abertis.aae.services.GPS.DetectarRadar;
import com.belsator.abertis.aae.services.Sensor.SensorEventService;
import com.belsator.abertis.aae.sqlite.AutopistasDB;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;
import com.belsator.abertis.aae.sqlite.models.Moviment;
import com.belsator.abertis.aae.sqlite.models.PuntControlN1;
import com.belsator.abertis.aae.sqlite.models.PuntKm;
import com.belsator.abertis.aae.sqlite.models.Radar;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service is its own listener for location, sensor and GPS status callbacks. Because
 * requestLocationUpdates is called without a Looper, the location callbacks arrive on the looper
 * of the thread that started tracking, which is the main thread when it runs from onCreate.
 */
public class GPSTracker extends Service implements LocationListener, SensorEventListener, GpsStatus.Listener  {
	/**
	 * A minimum distance of zero means updates are limited only by the time interval from
	 * getTimeGPS, not by how far the device moved.
	 */
	private static final float MIN_METERS = 0;
	/**
	 * This is the wait between checkPoint retries in notificacioServidor: 20 × 1000 = 20 000 ms.
	 */
	private static final long DELEY_INTENT_CHECKPOINT_MILIS = (1000 * 20);   // això és un temps entre peticions en l'intent checkPoint
	
	/**
	 * This is passed as the "bad" argument of notificationAccuracy, so BAD_GPS reports a bad
	 * signal and !BAD_GPS reports a good one.
	 */
	public static final boolean BAD_GPS = true;
	/**
	 * This is compared with the result codes delivered to the REST ResultReceivers. The broadcast
	 * receiver below uses Activity.RESULT_OK instead.
	 */
	public static final int RESULT_OK = 200;
	/**
	 * This is in milliseconds. When two fixes are further apart than this, acceptemLocalitzacio
	 * accepts the new one without the jump check.
	 */
	public static final int TEN_SECONDS = 10000;
	
	/**
	 * These are search-type codes read by getDistanceTolerance and getAccuracyTolerance. Any value
	 * other than these four falls through to the level-1 resources.
	 */
	public static final int CERCANT_PUNTS_CONTROL_NIVELL_1 = 1;
	public static final int CERCANT_PUNTS_CONTROL_NIVELL_2 = 2;
	public static final int CERCANT_PUNTS_KILOMETICS = 3;
	public static final int CERCANT_PUNTS_KILOMETICS_RADAR = 4;


	/**
	 * The first two are direction codes. The last two are movement types compared against
	 * PuntControlN1.tipus_moviment, where only MOVIMENT_ENTRADA sets ESTIC_ABERTIS to true.
	 */
	public static final String SENTIT_DECRAMENTAL = "Dec";
	public static final String SENTIT_INCRAMENTAL = "Inc";
	public static final String MOVIMENT_SORTIDA = "S";
	public static final String MOVIMENT_ENTRADA = "E";

	Logger LOG = LoggerFactory.getLogger(GPSTracker.class);
	
	/**
	 * All three flags are read from resources in onCreate, and registerLog2 writes only when at
	 * least one is set. IS_DEVELOP also swaps each real fix for a mock row and skips the accuracy
	 * and jump filter.
	 */
	public boolean IS_DEBUG;
	public boolean IS_DEVELOP;
	public boolean IS_ABERTIS_DEBUG;
	/**
	 * This bounds the retries of the REST requests. It is read from resources in onCreate, so
	 * those requests must not run before onCreate.
	 */
	private int MAX_INTENTS;

	/**
	 * Holds the last speed in km/h that was at most 300. saveCurrentLocationAndVeloc truncates it
	 * to a whole number, while saveCurrentVeloc keeps the fraction.
	 */
	private float velocitat_ = 0 ;           // deixar aquest valor per defecte a 0
	private LocationManager manager_ ;
	/**
	 * This is the last fix that passed acceptemLocalitzacio, and it stays null until the first
	 * one. peticioEsticAbertis and peticioAccident read its coordinates directly.
	 */
	private Location currentLocation_;
	private DetectarPuntKilometric detectarPuntKilometric_;
	private DetectarPuntsDeControl detectarPuntsDeControl_;
	private DetectarEstemForaDeAbertis detectarEstemForaDeAbertis_;
	private DetectarPublicitatProxima detectarPublicitat_;
	private DetectarRadar detectarRadar_;
	private DetectarAreaServei detectarAreaServei_;


	public float getVelocitat() {
		return velocitat_;
	}

	/**
	 * This is the current road state used to build each Moviment. It is set by actualitzarValors
	 * and actualitzemMoviment, cleared by an exit or by a false peticioEsticAbertis answer, and
	 * mirrored into preferences by the guardar* methods.
	 */
	public Integer currentPK_;
	public String currentViaId_;
	public String currentSentit_;
	/**
	 * It is set to false in onCreate before anything reads it. createMoviment unboxes it, so it
	 * must not become null.
	 */
	public Boolean ESTIC_ABERTIS;
	/**
	 * This is the last Moviment broadcast. Each new Moviment takes its id plus one, starting at 0
	 * when it is null.
	 */
	public Moviment ultimMovimentEnviat_;
	public AutopistasDB autopistasDB_;
	
	/**
	 * setAction replaces the action given to the constructor, so receivers match on the second
	 * string. setPackage limits delivery to this app.
	 */
	public void notificarRadar(Radar radar) {
		Intent i = new Intent("android.intent.enRuta");
		i.setAction("com.belsator.abertis.aae.detectar_radar.action.radar");
		i.putExtra("com.belsator.abertis.aae.detectar_radar.extra.radar", radar);
		i.setPackage(getPackageName());
		this.sendBroadcast(i);
	}
	
	/**
	 * This sends the same radar extra as notificarRadar under a separate action, so receivers can
	 * tell an opposite-direction radar apart.
	 */
	public void notificarRadarOposat(Radar radar) {
		Intent i = new Intent("android.intent.enRuta");
		i.setAction("com.belsator.abertis.aae.detectar_radar.action.radar.oposat");
		i.putExtra("com.belsator.abertis.aae.detectar_radar.extra.radar", radar);
		i.setPackage(getPackageName());
		this.sendBroadcast(i);
	}

	
	/**
	 * The boolean extra is always true. The action alone carries the meaning.
	 */
	public void notificarNoRadar() {
		Intent i = new Intent("android.intent.enRuta");
		i.setAction("com.belsator.abertis.aae.detectar_radar.action.no_radar");
		i.putExtra("com.belsator.abertis.aae.detectar_radar.extra.no_radar", true);
		i.setPackage(getPackageName());
		this.sendBroadcast(i);
	}

	/**
	 * The set is copied into an ArrayList because putStringArrayListExtra needs one. A null set is
	 * sent as a null extra rather than an empty list.
	 */
	public void notificarAreaServei(Set<String> setClaus) {
		Intent i = new Intent("android.intent.enRuta");
		i.setAction("com.belsator.abertis.aae.pois.action.poi.PROXIMITY");

		ArrayList<String> claus = null;
		if (setClaus != null) {
			claus = new ArrayList<String>(setClaus);
		}
		i.putStringArrayListExtra("com.belsator.abertis.aae.pois.extra.poi.PROXIMITY.AREASERVEI", claus);

		i.setPackage(getPackageName());
		this.sendBroadcast(i);
	}

	/**
	 * The index travels with the item so that the receiver knows which entry it is.
	 */
	public void sentToShowPubli(PublicitatProximity publi, int idx) {
		Intent i = new Intent("android.intent.enRuta");
		i.setAction("com.belsator.abertis.aae.detectar_publi.action.show.publi");
		i.putExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi", publi);
		i.putExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi_index", idx);
		i.setPackage(getPackageName());
		this.sendBroadcast(i);
	}
	
	
	/*  ******************************************** SENSORS 
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */

	SensorEventService sensorEventService_;
	/**
	 * The coordinates are passed as strings and are empty before the first accepted fix.
	 * Exceptions are caught and printed so that a failure in SensorEventService does not stop
	 * sensor delivery.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try{
			String lon = "";
			String lat = "";
			if (currentLocation_ != null){
				lon = "" + currentLocation_.getLongitude();
				lat = "" + currentLocation_.getLatitude();
			}
			if (sensorEventService_ != null){
				sensorEventService_.exec(event, lon, lat);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The raw value goes out unchanged, and any threshold handling is left to the receivers.
	 */
	public void notificarAccident(float valor) {
		Intent i = new Intent("android.intent.enRuta");
		i.setAction("com.belsator.abertis.aae.sensor_event_service.action.acceleration");
		i.putExtra("com.belsator.abertis.aae.sensor_event_service.extra.acceleration", valor);
		i.setPackage(getPackageName());
		this.sendBroadcast(i);
	}


	
	/* ****************************************          GPS:   **************   */

	@Override
	public void onCreate() {
		// Both managers are obtained first because startTracking and startAccelerometer at the end
		// of onCreate use them.
		manager_ = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sensorManager_ = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// The flags and MAX_INTENTS must be read before tracking starts, because onLocationChanged
		// and the retry methods check them.
		IS_DEBUG = getResources().getBoolean(R.bool.IS_DEBUG);
		IS_DEVELOP  = getResources().getBoolean(R.bool.IS_DEVELOP);
		IS_ABERTIS_DEBUG  = getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);
		MAX_INTENTS  = getResources().getInteger(R.integer.max_intents);
		ESTIC_ABERTIS = false;
		autopistasDB_ = new AutopistasDB(this, getResources().getString(R.string.databaseName));
		// The cast picks the PuntKm overload, which maps null to -1 and so removes currentPK.
		// Together with the next four calls, this wipes any road state and speed left in
		// preferences by an earlier run.
		guardarUltimPKPreferencies((PuntKm)null);
		guardarUltimEsticAbertisPreferencies();
		guardarUltimViaIdPreferencies(null);
		guardarUltimSentitPreferencies(null);
		saveCurrentLocationAndVeloc(null);

		// The filter takes both action strings, but onReceive acts only on the ".action" one,
		// calling startAccelerometer again so that a changed SOS configuration takes effect.
		IntentFilter filter = new IntentFilter("com.ngeografic.abertis.aae.SosAlarma.intent");
        filter.addAction("com.ngeografic.abertis.aae.SosAlarma.action");
        registerReceiver(mMessageReceiverChangeTelf, filter);
		
		// Location tracking starts before the accelerometer, so onSensorChanged can already attach
		// coordinates once a fix is accepted.
		startTracking();
		startAccelerometer();
	}

	/**
	 * Accident detection needs both an SOS phone and a prefix that are not blank. Without them,
	 * any registered accelerometer listener is removed, so clearing the configuration and sending
	 * the broadcast turns detection off.
	 */
	private void startAccelerometer() {
		// The contains check together with the "" default means a missing key and an empty value
		// are treated the same.
		String phone = AppPreferences.getAppPreferences(this).contains("phone_sos")?
				AppPreferences.getAppPreferences(this).getString("phone_sos", ""):"";
		String phonePrefix = AppPreferences.getAppPreferences(this).contains("phone_prefix_sos")?
				AppPreferences.getAppPreferences(this).getString("phone_prefix_sos", ""):"";

		if (!StringUtils.isNotEmptyTrim(phone) ||
			!StringUtils.isNotEmptyTrim(phonePrefix)){
			// no arrancar la deteccio d’accidents si no hi ha un sistema de SOS configurat
			if (sensorManager_ != null && accelerometer_ != null){
				sensorManager_.unregisterListener(this, accelerometer_);
			}

			return;
		}

		try {
			// A new SensorEventService is created on each call, replacing the previous one and
			// whatever state it held.
			sensorEventService_ = new SensorEventService(this);
			List<Sensor> sensors = sensorManager_.getSensorList(Sensor.TYPE_ACCELEROMETER);
			// If the device has no accelerometer, get(0) throws on the empty list. The exception
			// is printed and no listener is registered.
			accelerometer_ = sensors.get(0);

			sensorManager_.registerListener(this, accelerometer_,SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private Sensor accelerometer_;
	private SensorManager sensorManager_;
	
	public void startTracking() {

		try{

			// If one of these constructors throws, the ones after it are not assigned and stay
			// null on the first call. onLocationChanged then fails at that detector, and its catch
			// logs the error.
			detectarPuntKilometric_ = new DetectarPuntKilometric(this);
			detectarPuntsDeControl_ = new DetectarPuntsDeControl(this);
			detectarEstemForaDeAbertis_ = new DetectarEstemForaDeAbertis(this);
			detectarPublicitat_ = new DetectarPublicitatProxima(this);
			detectarRadar_  = new DetectarRadar(this);
			detectarAreaServei_ = new DetectarAreaServei(this);
		}catch (Exception e){
			e.printStackTrace();
		}



		// The interval comes from the timePuntControlN2 resource and is passed in milliseconds as
		// the minimum time between updates.
		int timeGPS = getTimeGPS(CERCANT_PUNTS_CONTROL_NIVELL_1);

		try{
		    // Each provider is requested in its own try, so a missing provider or permission for
		    // one does not stop the other. With both registered, onLocationChanged also receives
		    // network fixes.
		    manager_.requestLocationUpdates(LocationManager.GPS_PROVIDER,	timeGPS, MIN_METERS, this);
		}catch (Exception e){

		}

		try{
				manager_.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeGPS, MIN_METERS, this);
		}catch (Exception e){

		}

		try{
			manager_.addGpsStatusListener(this);
		}catch (Exception e){

		}
	}
	
	/**
	 * This removes only the location and GPS status listeners. The accelerometer is unregistered
	 * in onDestroy.
	 */
	public void stopTracking() {
		manager_.removeUpdates(this);
		try{
			manager_.removeGpsStatusListener(this);
		}catch (Exception e){

		}
	}
	
	/**
	 * This is a local binder: clients in the same process call getService to get this instance and
	 * call its public methods directly.
	 */
	public class TrackerBinder extends Binder {
		public GPSTracker getService() {
			return GPSTracker.this;
		}
	}

	private BroadcastReceiver mMessageReceiverChangeTelf = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The accelerometer is restarted only when the broadcast result code equals
        	// Activity.RESULT_OK and the action is the ".action" string.
        	int resultCode = 0;
			try{
				resultCode = getResultCode();

				if (resultCode == Activity.RESULT_OK) {

					if (intent == null) { return; }
					String action = intent.getAction();
					if ("com.ngeografic.abertis.aae.SosAlarma.action".equals(action)) {
						startAccelerometer();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
        }
    };

	/**
	 * Holds the intent of the latest bind. Each onBind overwrites it.
	 */
	public Intent iBind;

	@Override
	public IBinder onBind(Intent intent) {
        iBind = intent;
		return new TrackerBinder();
	}
	

	/**
	 * For the kilometre-point searches, the tolerance grows with speed but never goes below the
	 * distPuntKilometrics resource. For example, velocitatMitjaIP 100 gives maxima = 100 / 2 × 1.2
	 * = 60, which is returned as int 60 only if it is larger than the resource. Level 2 uses
	 * distPuntControlN2, and every other type uses distPuntControlN1.
	 */
	public int getDistanceTolerance(int tipusBusqueda, float velocitatMitjaIP) {
		if (tipusBusqueda == CERCANT_PUNTS_CONTROL_NIVELL_2) {
			return getResources().getInteger(R.integer.distPuntControlN2);
		}
		else if ( (tipusBusqueda == CERCANT_PUNTS_KILOMETICS) || (tipusBusqueda == CERCANT_PUNTS_KILOMETICS_RADAR)) {
			float maxima = (float) ( ((double)(velocitatMitjaIP / 2)) * 1.2);
			try {
				if (maxima > (float)getResources().getInteger(R.integer.distPuntKilometrics) ) {
					return (int)maxima;
				} else {
					return getResources().getInteger(R.integer.distPuntKilometrics);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return getResources().getInteger(R.integer.distPuntKilometrics); 
			}
		}
		else { 
			return getResources().getInteger(R.integer.distPuntControlN1);
		}
	}

	/**
	 * Every call returns the timePuntControlN2 resource, which startTracking uses as the update
	 * interval in milliseconds.
	 */
	private int getTimeGPS(int tipusBusqueda) {
			return getResources().getInteger(R.integer.timePuntControlN2);
	}
	/**
	 * Level 2 reads accuracyPuntControlN2, and every other type reads accuracyPuntControlN1. The
	 * first assignment is always overwritten.
	 */
	public int getAccuracyTolerance(int tipusBusqueda) {
		int tolerance = getResources().getInteger(R.integer.accuracyPuntControlN1);
		if (tipusBusqueda == CERCANT_PUNTS_CONTROL_NIVELL_2) {
			tolerance = getResources().getInteger(R.integer.accuracyPuntControlN2);
		} else {
			tolerance = getResources().getInteger(R.integer.accuracyPuntControlN1);
		}
		return tolerance;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The real fix is kept so the MockLocation copy constructor takes its time and provider
		// from it, while coordinates, speed and bearing come from the table.
		Location mock = location;
		try {

            if (IS_DEVELOP) {
            	// The table columns feed the constructor as longitude, latitude, speed in km/h and
            	// bearing.
            	location = new MockLocation(mock,
												mock_prop_list[pos_mock_prop][0],
												mock_prop_list[pos_mock_prop][1],
												(float)mock_prop_list[pos_mock_prop][2],
												(float)mock_prop_list[pos_mock_prop][3]);
            	// Si estem en mode desenvolpament actualment, ens inventem la localització amb el array mock_prop_list
            	pos_mock_prop++;
            	// The index wraps, so the table replays in a loop. After the last row, the next
            	// fix uses row 0.
            	if (pos_mock_prop >= mock_prop_list.length) {
            		// Si ens sobrepassem, tornem a començar
            		pos_mock_prop = 0;
            	}
            }

			// The presence of a speed is used as the good/bad signal indicator, and it is checked
			// before filtering. So even a fix that is later rejected updates the stored accuracy
			// marker and the speed.
			if (location.hasSpeed()) {
				notificationAccuracy(LocationManager.GPS_PROVIDER, false);
				saveCurrentVeloc(location.getSpeed());
			}else{
				notificationAccuracy(LocationManager.GPS_PROVIDER, true);
			}
			// Only GPS-provider fixes refresh this timestamp. onGpsStatusChanged compares it with
			// 20 s to decide whether the fix is held or lost.
			if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)){
				mLastGPSLocationMillis = SystemClock.elapsedRealtime();
			}

			// In develop mode the mock rows bypass the filter, so a jump between table rows is
			// always accepted.
			if (!IS_DEVELOP && !acceptemLocalitzacio(location, currentLocation_)){
				registerLog("W", "Bad accuracy: " +  location.getAccuracy());
				return;
			}
			
			this.currentLocation_ = location;
            // The wall-clock time of acceptance, not the fix's own time, becomes the timestamp of
            // Moviment objects and checkpoint notifications.
            this.currentTimestamp_ = System.currentTimeMillis();
			try{
				// Stored and broadcast before the detectors run, so receivers and preferences
				// already hold this fix when the detectors act on it.
				saveCurrentLocationAndVeloc(location);

			}catch (Exception e){
				e.printStackTrace();
			}

			// All detectors see the same accepted fix in this order. An exception in one skips the
			// rest for this fix and is logged by the outer catch.
			detectarEstemForaDeAbertis_.detectar(location);
			detectarPuntsDeControl_.detectar(location);
			detectarPuntKilometric_.detectar(location);
			detectarPublicitat_.detectar(location);
			detectarRadar_.detectar(location);
			detectarAreaServei_.detectar(location);
			
		} catch (Exception e) {
			registerLog("ERROR", "OnChangeLocation :" + e.toString());
		}
	}

	/**
	 * A fix counts as GPS-quality when it has accuracy, bearing and speed and its accuracy is
	 * below the level-1 tolerance. A fix that is not GPS-quality is rejected if its accuracy is
	 * worse than 50 m. A fix without accuracy reports 0, so it passes this check.
	 */
	private boolean acceptemLocalitzacio(Location location, Location old_location) {
		boolean isGPS = location.hasAccuracy()
				&& location.hasBearing() && location.hasSpeed()
				&& location.getAccuracy() < getAccuracyTolerance(CERCANT_PUNTS_CONTROL_NIVELL_1);

		if (!isGPS && location.getAccuracy() > 50){
			return false;
		}

		// The first fix after start has nothing to compare against, so it is always accepted.
		if (old_location == null){
			return true;
		}

		try{
			registerLog2("LOCATION", "Location test: " +
					"lon: " + location.getLongitude() +
					" lat: " + location.getLatitude());

			// veure si ens desplacem a l'alçada del que calculariem en velocitat
			// basant-nos en la última localització i en la nova donada. Si hi ha una diferencia
			// gran això vol dir que estem saltant (teleportation)
			double dTime = (double) (location.getTime() - currentLocation_.getTime());

			if (dTime > TEN_SECONDS){
				// han passat més de 10 segons
				registerLog2("LOCATION", "Temps entre localitzacions més gran de 10000 milisseg.");
				return true;
			}
			dTime = dTime / 1000;

			// This is the jump test. Take fixes 2 s apart with a top speed of 30 m/s, so 60 m is
			// expected. A move of 95 m gives a delta of 35 and is accepted. A move of 150 m gives
			// a delta of 90 and is rejected. When both speeds are 0, any move of 50 m or more is
			// rejected.
			double d = old_location.distanceTo(location);

			double vel = currentLocation_.getSpeed() > location.getSpeed()? currentLocation_.getSpeed() : location.getSpeed();
			double d2 = vel * dTime;
			double dt = d - d2;

			boolean acceptem = (dt > -50) && (dt < 50);

			registerLog2("LOCATION", "acceptemPerDistancia: " + acceptem + " (delta:" + dt + " D:"+d+" T:"+dTime+" V:"+vel+") ");
			return acceptem;
		}catch (Exception e){
			registerLog2("LOCATION", "ERROR: " + e.getMessage());
			// Any failure during the check accepts the fix rather than dropping it.
			return true;
		}
	}

	/**
	 * This is the next row of mock_prop_list to use. It only advances in develop mode.
	 */
	int pos_mock_prop = 0;
	/**
	 * Each row is read by the four-argument MockLocation constructor. The third column is divided
	 * by 3.6 to give m/s.
	 */
	double mock_prop_list[][]={
					{2.350222,41.612826,100,180}

			,{2.747191, 41.612776,100,180}

			,{2.348199,41.612923,100,180}

			,{2.347546,41.613217,100,180}

			,{2.347247,41.613744,100,180}

			,{2.348035,41.614087,100,180}

			,{2.348274,41.613416,100,180}

			,{2.348050,41.613127,100,180}

			,{2.347174,41.612000,100,180}
			,{2.348274,41.613416,100,180}
			,{2.348274,41.613416,100,180}
			,{2.348274,41.613416,100,180}
			,{2.348274,41.613416,100,180}


			,{2.745847,41.786906,101,180}

			,{2.362217,41.505577,102,180}

			,{2.364759,41.506078,104,180}

			,{2.665759,41.970386,105,180}

			,{2.643010,41.741700,106,180}

			,{2.642788,41.740508,107,180}

			,{2.644818,41.742091,108,180}

			,{2.644393,41.740238,110,180}

			,{2.665759,41.970386,100,180}

			,{2.482000,41.674900,100,180}  

			,{2.482355,41.673989,100,180}
			,{2.482580,41.675490,100,180}

			,{2.541783,41.589916,100,180}
			,{2.538769,41.588095,100,180}
			,{2.538413,41.587761,100,180}

			,{2.482580,41.675490,100,180}
			,{2.481421,41.673654,100,180}
			,{2.665759,41.970386,100,180}  

			,{2.311917,41.593546,100,180}
			,{2.312971,41.594355,100,180}
			,{2.310489,41.593735,100,180}
			,{2.310941,41.592712,100,180}
			,{2.308875,41.591608,100,180}
			,{2.308810,41.591565,100,180}
			,{2.665759,41.970386,100,180}

			,{2.822856,41.980796,100,180}

			,{2.788321,41.961480,100,180}
			,{2.788547,41.961396,100,180}


			,{2.783389,41.958416,100,180}
			,{2.783389,41.958416,100,180}
			,{2.783180,41.958251,100,180}


			,{2.950157,42.263682,100,180}

			,{2.788321,41.961480,100,180}
			,{2.783911,41.960437,100,180}
			,{2.788390,41.961627,100,180}
			
			,{2.665759,41.970386,100,180}
			
			,{2.243973,41.934758,100,180}
			
			,{2.950157,42.263682,100,180}

			,{2.296497,41.485891,100,180} 
			,{2.296497,41.485891,100,180} 
			,{2.294035,41.482272,100,180} 
			,{2.294035,41.482272,100,180} 
			,{2.296497,41.485891,100,180} 
			,{2.296497,41.485891,100,180} 			

			,{2.308766,41.591696,100,180} 
			,{2.308826,41.591650,100,180} 
			,{2.310842,41.592873,100,180} 
			,{2.310842,41.592873,100,180} 
			,{2.308826,41.591650,100,180} 
			,{2.308766,41.591696,100,180} 			

			,{2.788019059225917, 41.96157317608595, 101, 180}
			,{2.784207556396723, 41.96040109265596, 102, 180}
			,{2.783739175647497, 41.9604627834633, 103, 320}
			,{2.782671321183443, 41.96098577231169, 104, 320}
			,{2.782671321183443, 41.96098577231169, 105, 3320}

			,{2.77870083, 41.96980861, 107, 344}
			,{2.778688659891486, 41.969376602210104, 108, 180}
			,{2.7785863168537617, 41.969943386502564, 109, 15}
			,{2.7785863168537617, 41.969943386502564, 110, 18}

			,{2.7795868646353483, 41.97840604931116, 111, 41}
			,{2.7795868646353483, 41.97840604931116, 112, 41}
			,{2.7845673076808453, 41.9864097610116, 113, 57}

			,{2.788033, 41.989699, 114, 57}
			,{2.790318, 41.991406, 115, 57}
			,{2.792592, 41.992881, 116, 57}
			,{2.794255, 41.993977, 117, 57}
			,{2.798102, 41.996421, 118, 57}

			,{2.792212273925543, 41.992301736027, 100, 57}
			,{2.792212273925543, 41.992301736027, 100, 57}

			,{2.7934666257351637, 41.99184416793287, 100, 57}
			,{2.7934666257351637, 41.99184416793287, 100, 57}

			,{2.789879,41.962049,1,180}
			,{2.789020,41.961770,2,180}
			,{2.788098,41.961507,3,180}
			,{2.786671,41.960932,4,180}
			,{2.785576,41.960509,5,180}
			,{2.784053,41.959959,6,180}
			,{2.783055,41.959464,7,180}
			,{2.782304,41.958938,8,180}
			,{2.782551,41.958196,9,180}
			,{2.783280,41.958012,10,180}
			,{2.784042,41.957685,11,180}
			,{2.784804,41.956807,12,180}
			,{2.785061,41.956464,13,180}
			,{2.785845,41.954972,14,180}

			,{2.774931,41.895293,15,180}
			,{2.774942,41.894701,16,180}
	};   // longitud, latitud, velocitat (km/h), rumb


	/**
	 * The has* methods are overridden so acceptemLocalitzacio and saveCurrentLocationAndVeloc see
	 * these flags instead of those copied from the real fix. The one-argument constructor reports
	 * accuracy but neither speed nor bearing.
	 */
	private class MockLocation extends Location implements Parcelable {
        boolean hasAccuracy = true;
        boolean hasSpeed = false;
        boolean hasBearing = false;
        public MockLocation(Location location) {
			super(location);
		}
        public MockLocation(Location location, double lon, double lat) {
			super(location);
			this.setAccuracy(5f);
			this.hasAccuracy = true;

			this.setLongitude(lon);
			this.setLatitude(lat);
		}
        /**
         * Accuracy is fixed at 5 m. Speed is converted from km/h: 100 / 3.6 = 27.78 m/s.
         */
        public MockLocation(Location location, double lon, double lat, float kmh, float bearing) {
        	super(location);
        	
        	this.setAccuracy(5f);
        	this.hasAccuracy = true;
        	
        	this.setLongitude(lon);
        	this.setLatitude(lat);

        	this.setSpeed(kmh/3.6f);  // 3.6 passar de km/h a m/s
        	this.hasSpeed = true;

        	this.setBearing(bearing);
        	this.hasBearing = true;
		}

		public boolean hasAccuracy() {
			return hasAccuracy;
		}
        
		public boolean hasBearing() {
			return hasBearing;
		}
		
		public boolean hasSpeed() {
			return hasSpeed;
		}
	}
	
	/**
	 * This needs an accepted fix in currentLocation_ and a thread with a Looper, because new
	 * Handler() binds to the calling thread. Any non-200 code retries at once with numIntent + 1.
	 * Attempts stop once numIntent exceeds MAX_INTENTS, so a call starting at 0 makes up to
	 * MAX_INTENTS + 1 attempts.
	 */
	public void peticioEsticAbertis(final int numIntent) {
		if(numIntent>MAX_INTENTS) {
			return;
		}
		AbertisRESTService.abertisPosition(this, AppPreferences.getToken(this),
				currentLocation_.getLongitude(), currentLocation_.getLatitude(), 
				new ResultReceiver(new Handler()) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						if (resultCode == RESULT_OK) {
							try {
								String sresult = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
								registerLog("MOVIMENT","resultat = "+sresult);
								Gson gson = new Gson();
								if (StringUtils.isNotEmpty(sresult)) {
									// The body is parsed as a JSON boolean. An empty body or a
									// null result leaves the state unchanged and is not retried.
									Boolean result = gson.fromJson(sresult, Boolean.class);

									if (result != null){
										ESTIC_ABERTIS = result;

										if (ESTIC_ABERTIS) {
											guardarUltimEsticAbertisPreferencies();
										}
										else{
											// When the position is outside, the road fields and
											// their preferences are cleared before the Moviment is
											// built, so it carries no PK, via or direction.
											currentPK_ = null;
											currentSentit_ = null;
											currentViaId_ = null;
											guardarUltimEsticAbertisPreferencies();
											guardarUltimPKPreferencies((Integer)null);
											guardarUltimSentitPreferencies(null);
											guardarUltimViaIdPreferencies(null);
										}

										// The Moviment reflects the state just set. When inside,
										// it is flagged with setTimeOut(true).
										Moviment moviment = createMoviment();
										if (ESTIC_ABERTIS) {
											moviment.setTimeOut(true);
										}
										sendMoviment(moviment);
										ultimMovimentEnviat_ = moviment;
									}
								}
							} catch (Exception e) {
								logTag("*** ERROR EXCEPTION PETICIÓ REST ESTIC ABERTIS !!!!!");
								e.printStackTrace();
							}

						} else {
							logTag("*** ERROR PETICIÓ REST ESTIC ABERTIS  !!!!! (" + resultCode + ")");
							peticioEsticAbertis(numIntent +1);
						}
					}
				});
	}
	
	/**
	 * Writes a formatted debug line only when a debug flag is on and a fix exists. The line
	 * carries that fix's accuracy, speed, bearing and coordinates.
	 */
	private void registerLog2(String tag, String message) {
		if(IS_DEBUG || IS_DEVELOP || IS_ABERTIS_DEBUG) {
			String sLat = currentLocation_!=null ? ""+currentLocation_.getLatitude() : "";
			String sLon = currentLocation_!=null ? ""+currentLocation_.getLongitude() : "";
			
			if(currentLocation_!=null){
				final String msg = LogAutopistas.format(
						tag,
						message,
						currentLocation_.getAccuracy(), 
						currentLocation_.getSpeed(),
						currentLocation_.getBearing(),
						sLon,
						sLat);
				LOG.debug(msg);
			}
		}
	}
	private void registerLog(String tag, String message) {
	}

    /**
     * Guarda la ultima posicio
     * Manda un broadcast de "android.intent.action.gps"
     * amb "android.intent.gps_velocitat" i "android.intent.extra.gps_location" com a parametres
     * @param location
     */
	private void saveCurrentLocationAndVeloc(Location location) {
		// A null location removes only currentVeloc. Coordinates, bearing and accuracy stay as
		// they were.
		SharedPreferences.Editor editor = AppPreferences.getAppPreferences(GPSTracker.this).edit();
		if (location == null) {
			editor.remove("currentVeloc").apply();
			return;
		}

        Integer velocitat = null;
		// For example, 27.8 m/s × 3.6 = 100.08, truncated to 100. Values above 300 are not stored,
		// but the broadcast still carries them.
		if (location.hasSpeed()){
		    float speed = location.getSpeed();
		    double d = speed;
		    d = d * 3.6;
            velocitat = (int)d;
            if (velocitat.intValue() <= 300){
			    editor.putInt("currentVeloc", velocitat);
				velocitat_ = velocitat;
            }
        }

		editor.putString("currentLon", toString(location.getLongitude()));
		editor.putString("currentLat", toString(location.getLatitude()));
		if (location.hasBearing()) {
			editor.putString("currentRumb", toString(location.getBearing()));
		} else {
			editor.remove("currentRumb");
		}

		if (location.hasAccuracy()) {
			editor.putString("currentAccuracy", toString(location.getAccuracy()));
		} else {
			editor.remove("currentAccuracy");
		}
		// commit writes synchronously, so the preferences are updated before the broadcast below
		// reaches receivers.
		editor.commit();

		Intent i = new Intent("android.intent.enRuta");
		i.setAction("android.intent.action.gps");
        if (velocitat != null) {
            i.putExtra("android.intent.gps_velocitat", velocitat);
        }
        i.putExtra("android.intent.extra.gps_location", location);
        i.setPackage(getPackageName());
        sendBroadcast(i);
	}

	/**
	 * Called before the fix filter, so speeds from rejected fixes are stored and broadcast too. A
	 * null speed removes the key without a broadcast.
	 */
	private void saveCurrentVeloc(Float veloc) {
		try{
			SharedPreferences.Editor editor = AppPreferences.getAppPreferences(GPSTracker.this).edit();
			if (veloc != null) {
				// The m/s value is converted to km/h and truncated when stored: 27.8 becomes
				// 100.08, stored as 100. The broadcast is sent even above 300.
				veloc = veloc * 3.6f;
				if (veloc <= 300) {
					editor.putInt("currentVeloc", veloc.intValue());
					velocitat_ = veloc;
				}

				Intent i = new Intent("android.intent.enRuta");
				i.setAction("android.intent.action.velocitat");
				i.putExtra("android.intent.extra.velocitat", veloc.intValue());
				i.setPackage(getPackageName());
				sendBroadcast(i);
			} else {
				editor.remove("currentVeloc");
			}
			editor.apply();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	private void notificationAccuracy(Location location) {
		try{
			Float accuracy;
			if (location.hasAccuracy()){
				accuracy = location.getAccuracy();
			}else{
				accuracy = -1f;
			}
			if (accuracy != null && accuracy != -1) {
				AppPreferences.getAppPreferences(GPSTracker.this).edit().putInt("currentAccuracyGPS", accuracy.intValue()).apply();

				Intent i = new Intent("android.intent.enRuta");
				i.setAction("com.belsator.abertis.aae.pois.action.gps.ACCURACY_GPS");
				i.putExtra("com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS", accuracy.intValue());
				i.setPackage(getPackageName());
				sendBroadcast(i);
			} else if (accuracy == -1) {
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private Boolean lastAccuraccy = null;
	/**
	 * The stored value is a fixed marker, not a measured accuracy: 5 for good and 500 for bad. The
	 * broadcast shares its action with the accuracy value broadcast but carries a boolean and the
	 * provider.
	 */
	private void notificationAccuracy(String provider, boolean bad) {
		try{
			lastAccuraccy = bad;
			if (!bad) {
				AppPreferences.getAppPreferences(GPSTracker.this).edit().putInt("currentAccuracyGPS", 5).apply();
			} else {
				AppPreferences.getAppPreferences(GPSTracker.this).edit().putInt("currentAccuracyGPS", 500).apply();
			}

			Intent i = new Intent("android.intent.enRuta");
			i.setAction("com.belsator.abertis.aae.pois.action.gps.ACCURACY_GPS");
			i.putExtra("com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS_BAD", bad);

			i.putExtra("com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS_PROVIDER", provider);
			i.setPackage(getPackageName());
			sendBroadcast(i);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The text comes from Double.toString after widening, so a float bearing of 180f becomes
	 * "180.0" and 0.1f becomes "0.10000000149011612".
	 */
	private String toString(double d) {
		return "" + d;
	}

	/**
	 * punt must not be null. The change flag is computed before the fields are overwritten. It is
	 * true when the via or direction differs, including the first point after they were cleared to
	 * null.
	 */
	public void actualitzarValors(PuntKm punt) {
		currentPK_ = punt.getPk();
		boolean canviVia =
				StringUtils.notEqual(this.currentViaId_, punt.getVia_codi())
						|| StringUtils.notEqual(this.currentSentit_, punt.getSentit());
		currentViaId_ = punt.getVia_codi();
		currentSentit_ = punt.getSentit();

		// The Moviment is built before the preferences are saved and is broadcast last, so
		// receivers reading preferences see the new via, direction and PK.
		Moviment m = createMoviment(punt, canviVia);
		guardarUltimEsticAbertisPreferencies();
		guardarUltimPKPreferencies(punt);
		guardarUltimSentitPreferencies(punt.getSentit());
		guardarUltimViaIdPreferencies(punt.getVia_codi());
		sendMoviment(m);
	}

	/**
	 * A null flag removes the key, while true and false are both stored.
	 */
	private void guardarUltimEsticAbertisPreferencies() {
		SharedPreferences.Editor editor = AppPreferences.getAppPreferences(GPSTracker.this).edit();
		if (ESTIC_ABERTIS  == null) {
			editor.remove("esticAbertis").apply();
		} else {
			editor.putBoolean("esticAbertis", ESTIC_ABERTIS).apply();
		}
	}

	/**
	 * A null or empty value removes the key rather than storing an empty string.
	 */
	private void guardarUltimViaIdPreferencies(String via_id) {
		SharedPreferences.Editor editor = AppPreferences.getAppPreferences(GPSTracker.this).edit();
		if (via_id == null || StringUtils.isEmpty(via_id)) {
			editor.remove("currentViaID").apply();
		} else {
			editor.putString("currentViaID", via_id).apply();
		}
	}
	
	private void guardarUltimSentitPreferencies(String sentit) {
		SharedPreferences.Editor editor = AppPreferences.getAppPreferences(GPSTracker.this).edit();
		if (sentit == null || StringUtils.isEmpty(sentit)) {
			editor.remove("currentSentit").apply();
		} else {
			editor.putString("currentSentit", sentit).apply();
		}
	}

	/**
	 * -1 marks "no PK". A null point or PK maps to -1, and the Integer overload removes the key
	 * for -1 or null, so a PK of -1 is never stored.
	 */
	private void guardarUltimPKPreferencies(PuntKm punt) {
		guardarUltimPKPreferencies((punt==null || punt.getPk()==null) ? -1 : punt.getPk().intValue());
	}

	private void guardarUltimPKPreferencies(Integer pk) {
		SharedPreferences.Editor editor = AppPreferences.getAppPreferences(GPSTracker.this).edit();
		if (pk == null || pk.intValue() == -1) {
			editor.remove("currentPK").apply();
		} else {
			editor.putInt("currentPK", pk.intValue()).apply();
		}
	}

	/**
	 * This is an elapsedRealtime value. At 0, a satellite status event before any GPS fix counts
	 * as lost unless the device booted less than 20 s ago.
	 */
	long mLastGPSLocationMillis = 0;

	public long currentTimestamp_;

	Boolean gpsUsed = null;
	/**
	 * This holds three states: null before any status event, then true or false. A transition from
	 * null always sends a notification.
	 */
	Boolean hasGPSFix = null;
	private static final long MIN_SECONDS_FIX_LOST   = 20000L; // 20 seconds in milliseconds
	
	/**
	 * Sends nothing if any field is null. The timestamp is taken now and passed as a string, so
	 * every retry reports the same time.
	 */
	public void ferNotificacio(PuntControlN1 punt) {

		String uuid = AppPreferences.getUserId(this);
		String idPcn1 = punt.getId();
		String viaId = punt.getVia_codi();
		String sentit = punt.getSentit_moviment();
		String tipusMoviment = punt.getTipus_moviment();
		Long timestamp = currentTimestamp_;
		
		if (uuid == null || idPcn1 == null || viaId==null || tipusMoviment==null || sentit==null){
			return;
		}
		notificacioServidor(uuid, idPcn1,tipusMoviment, viaId , sentit, timestamp.toString(), 0);


	}

	/**
	 * Attempts run while numIntent is below MAX_INTENTS, so starting from 0 gives at most
	 * MAX_INTENTS attempts. Each needs a thread with a Looper for its Handler.
	 */
	private void notificacioServidor(final String uuid,
									 final String idPcn1,
									 final String tipusMoviment,
									 final String viaId,
									 final String sentit,
									 final String sTimestamp,
									 final int numIntent) {

		if (numIntent < MAX_INTENTS) {
			logTag("NOTIFICAR E/S intent = " + numIntent +" user = " + uuid + " access = " +idPcn1 + " type = " +tipusMoviment 
					+" road = " +viaId+ " direction = " +sentit + " time = " + sTimestamp);
			AbertisRESTService.checkPoint(this, AppPreferences.getToken(this),
					uuid, idPcn1, tipusMoviment, viaId, sentit,
					sTimestamp, getUUID(), 
					new ResultReceiver(new Handler()) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							if (resultCode == RESULT_OK) {
								try {
									String sresult = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
									logTag("*** RESPOSTA = " + sresult);
									Gson gson = new Gson();
									if (StringUtils.isNotEmpty(sresult)) {
										final ResponseAbertis result = gson.fromJson(sresult, ResponseAbertis.class);
										
										// A retry after 20 s happens only for a null response or
										// one carrying an exception. A JSON parse error or an
										// empty body ends the sequence without a retry.
										if (result == null || result.getException()!=null){
											logTag(" *** RESPONSE NULL || EXCEPTION ***  ");
									            new Handler().postDelayed(new Runnable() {
							                        @Override
							                        public void run() {
																								
								                    	try {
															notificacioServidor(uuid, idPcn1, tipusMoviment, viaId, sentit, sTimestamp, numIntent + 1);
														} catch (Exception e) {
															e.printStackTrace();
														}
							                        }
							                    }, DELEY_INTENT_CHECKPOINT_MILIS);
											
										}
									}

								} catch (Exception e) {
									logTag(" *** ERROR JSON checkPoint ");
									e.printStackTrace();
								}
							}else{
								logTag(" *** ERROR en la petició checkPoint ");
					            // A non-200 result code is also retried after the same 20 s delay.
					            new Handler().postDelayed(new Runnable() {
			                        @Override
			                        public void run() {
				                    	try {
												notificacioServidor(uuid, idPcn1, tipusMoviment, viaId, sentit, sTimestamp, numIntent + 1);
											} catch (Exception e) {
												e.printStackTrace();
											}
			                        }
			                    }, DELEY_INTENT_CHECKPOINT_MILIS);
							}
						}
					});
		} 
	}


	/**
	 * This is the wait between SOS retries: 30 × 1000 = 30 000 ms.
	 */
	private static final long DELAY_PETICIO_SOS = 1000*30;
	public void peticioAccident() {
		try{

			String device = AppPreferences.getAppPreferences(this).getString("DEVICE_ID", null);
			String phonePrefix = AppPreferences.getAppPreferences(this).getString("phone_prefix_sos", null);
			String phone = AppPreferences.getAppPreferences(this).getString("phone_sos", null);

			// no enviar la petició si no hi ha un sistema de SOS configurat
			if (StringUtils.isEmptyTrim(phone)){
				return;
			}

			String origen = "A";

			String desc = createDesc();

			// Before the first accepted fix, reading currentLocation_ throws. The catch prints the
			// exception and no request is sent.
			this.peticioAccident(device, phonePrefix + phone,
					StringUtils.toString(currentLocation_.getLongitude()),
					StringUtils.toString(currentLocation_.getLatitude()), currentSentit_,
					StringUtils.toString(currentLocation_.getAccuracy()), origen,desc, 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The result is a pipe-separated text. For example, via V1, PK 12 and speed 100 give "...|via:
	 * V1|pk: 12|velocitat: 100|". A missing via or PK appears as "null".
	 */
	private String createDesc() {
		String descripcio = "";
		try{
			descripcio +="";
			descripcio +="Acceident|";
			descripcio +="via: " + AppPreferences.getAppPreferences(this).getString("currentViaID", "null") + "|";
			// el PK i la velocitat es desen com a enters
			descripcio +="pk: " + AppPreferences.getAppPreferences(this).getAll().get("currentPK") + "|";
			descripcio +="velocitat: " + AppPreferences.getAppPreferences(this).getAll().get("currentVeloc") + "|";
		}catch (Exception e){
			e.printStackTrace();
		}

		return descripcio;
	}

	private void peticioAccident(final String device,
								final String phone,
								final String lon,
								final String lat,
								final String sentit,
								final String cc,
								final String ori,
								final String descripcio, final int numIntent){
		// Stops once numIntent exceeds MAX_INTENTS, so a start at 0 allows up to MAX_INTENTS + 1
		// attempts, 30 s apart. A 200 response ends the sequence whatever its body holds.
		if (numIntent > MAX_INTENTS) {
		    return;
		}
	
		AbertisRESTService.sos(this, AppPreferences.getToken(this),
				device, phone, lon, lat, sentit, cc, ori, descripcio,
				new ResultReceiver(new Handler()) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						if (resultCode == RESULT_OK) {
							try {
								String sresult = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
								Gson gson = new Gson();
								if (StringUtils.isNotEmpty(sresult)) {
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							new Handler().postDelayed(new Runnable() {
			                    @Override
			                    public void run() {
									peticioAccident(device, phone, lon, lat,
											sentit, cc, ori, descripcio, numIntent + 1);
			                    }
			                }, DELAY_PETICIO_SOS);
						}
					}
				}
		);
	}


	private String getUUID() {
		// Returns an empty string when no DEVICE_ID has been stored.
		String uuid = AppPreferences.getAppPreferences(this).getString("DEVICE_ID", "");
		return uuid;
	}



	public void logTag(String log){
		// Forwards to registerLog under tag "I".
		registerLog("I", log);
	}


	/**
	 * An entry sets ESTIC_ABERTIS, the detector's entry timeout, the PK chosen by calcularUltimPK,
	 * and the via and direction. Any other movement type counts as an exit and clears them. The
	 * point's timestamp is overwritten with the service's current timestamp, which calcularUltimPK
	 * may read.
	 */
	public void actualitzemMoviment(PuntControlN1 punt) {
		
		if (punt == null){
			return;
		}

		punt.timestamp = this.currentTimestamp_;

		ESTIC_ABERTIS = MOVIMENT_ENTRADA.equals(punt.tipus_moviment);
		guardarUltimEsticAbertisPreferencies();

		boolean canviVia = false;
		if (MOVIMENT_ENTRADA.equals(punt.tipus_moviment)){
			detectarEstemForaDeAbertis_.TEMPS_SENSE_DETECTAR_MOVIMENTS = DetectarEstemForaDeAbertis.TEMPS_PER_PASS_ENTRADA;
			this.currentPK_ = this.calcularUltimPK(punt);
			canviVia = StringUtils.notEqual(this.currentViaId_, punt.getVia_codi());
			this.currentViaId_ = punt.getVia_codi();
			this.currentSentit_ = punt.sentit_moviment;
		}else{
			detectarEstemForaDeAbertis_.TEMPS_SENSE_DETECTAR_MOVIMENTS = DetectarEstemForaDeAbertis.TEMPS_PER_PASS_SORTIDA;
			this.currentPK_ = null;
			this.currentViaId_ = null;
			this.currentSentit_ = null;
		}

        Moviment m = createMoviment(punt, canviVia);

        if (m!=null) {

        	// Only non-empty values are saved. On exit the Moviment carries no via or PK, so
        	// modeNoEsticAbertis removes those keys instead.
        	if (StringUtils.isNotEmpty(m.getSentit())) {
        		guardarUltimSentitPreferencies(m.getSentit());
        	}
        	if (StringUtils.isNotEmpty(m.getVia_id())) {
        		guardarUltimViaIdPreferencies(m.getVia_id());
        	}
        	if (m.getPuntKm() != null) {
        		guardarUltimPKPreferencies(m.getPuntKm());
        	}

			if (!ESTIC_ABERTIS){
				modeNoEsticAbertis();
			}

        	sendMoviment(m);
        }
	}

	/**
	 * Removes via and PK but leaves currentSentit in preferences.
	 */
	private void modeNoEsticAbertis() {
		AppPreferences.getAppPreferences(GPSTracker.this).edit()
				.remove("currentViaID")
				.remove("currentPK")
				.apply();
	}

	/**
	 * Compares M with the first partner present, checked in the order ES, L, N, and returns the PK
	 * of whichever has the later timestamp. For example, M at 1000 and ES at 1500 gives ES's PK.
	 * Equal timestamps or a missing M fall back to punt.pk without trying the later partners.
	 */
	private Integer calcularUltimPK(PuntControlN1 punt) {
		if (punt.getPuntM()!=null && punt.getPuntES()!=null){
			if (punt.getPuntM().getTimestamp() < punt.getPuntES().getTimestamp()){
				return punt.getPuntES().getPk();
			}else if (punt.getPuntM().getTimestamp() > punt.getPuntES().getTimestamp()){
				return punt.getPuntM().getPk();
			}
		}else if (punt.getPuntM()!=null && punt.getPuntL()!=null){
			if (punt.getPuntM().getTimestamp() < punt.getPuntL().getTimestamp()){
				return punt.getPuntL().getPk();
			}else if (punt.getPuntM().getTimestamp() > punt.getPuntL().getTimestamp()){
				return punt.getPuntM().getPk();
			}
		}else if (punt.getPuntM()!=null && punt.getPuntN()!=null){
			if (punt.getPuntM().getTimestamp() < punt.getPuntN().getTimestamp()){
				return punt.getPuntN().getPk();
			}else if (punt.getPuntM().getTimestamp() > punt.getPuntN().getTimestamp()){
				return punt.getPuntM().getPk();
			}
		}
		return punt.pk;
	}

	/**
	 * Recording the Moviment as the last one sent is what advances the id for the next
	 * createMoviment.
	 */
	private void sendMoviment(Moviment m) {
		registerLog("MOVIMENT","sendMoviment id: "+m.getId());

		Intent i = new Intent("android.intent.enRuta");
		i.setAction("android.intent.action.abertis_info");
		i.putExtra("android.intent.extra.moviment", m);
		i.setPackage(getPackageName());
		sendBroadcast(i);
		ultimMovimentEnviat_ = m;
	}

	/**
	 * Builds a Moviment purely from the current state. Coordinates are set only when a fix exists.
	 */
	private Moviment createMoviment() {
        Moviment moviment = new Moviment();
        
        moviment.setTimestamp(this.currentTimestamp_);
        moviment.setEstic_abertis(ESTIC_ABERTIS);
        
        if (ultimMovimentEnviat_ == null) {
        	moviment.setId(0);
        } else {
        	moviment.setId(ultimMovimentEnviat_.getId()+1);
        }
        
        if (currentLocation_ != null) {
        	moviment.setX(currentLocation_.getLongitude());
        	moviment.setY(currentLocation_.getLatitude());
        }
        
        // com a mínim si la tenim, li enviarem l'última posició
        moviment.puntKm = this.currentPK_;
        moviment.setVia_id(this.currentViaId_);
        moviment.setSentit(this.currentSentit_);
        return moviment;
	}
	
    /**
     * Via, direction and PK are set only when the position is inside, so an exit Moviment leaves
     * them at their defaults. Type "A" marks an access point, a limit point sets the limit flag,
     * and a barrier point sets the barrier flag.
     */
    private Moviment createMoviment(PuntControlN1 punt, Boolean canviVia) {
    	if (punt == null) {
    		return null;
    	}
    	
        Moviment moviment = new Moviment();
        
        if (ultimMovimentEnviat_ == null) {
        	moviment.setId(0);
        } else {
        	moviment.setId(ultimMovimentEnviat_.getId()+1);
        }
        
        if (currentLocation_ != null) {
        	moviment.setX(currentLocation_.getLongitude());
        	moviment.setY(currentLocation_.getLatitude());
        }
        
        if (MOVIMENT_ENTRADA.equals(punt.tipus_moviment)) {
        	moviment.entrada_pcn1 = punt.id;
        } else if (MOVIMENT_SORTIDA.equals(punt.tipus_moviment)) {
     	   moviment.sortida_pcn1 = punt.id;
        }
        
    	moviment.setTipusPeatge(punt.getTipus());
        moviment.setLimit(punt.getPuntL() != null );
        moviment.setIsBarreraDePass(punt.getPuntN() != null );
        moviment.setIsAcces("A".equals(punt.getTipus()));

        moviment.estic_abertis = ESTIC_ABERTIS;
        if (ESTIC_ABERTIS) {
	        moviment.puntKm = this.currentPK_;
	        moviment.setVia_id(punt.via_codi);
	        moviment.setSentit(punt.sentit_moviment);
        }
        
        moviment.timestamp = this.currentTimestamp_;
        moviment.nomPeatge = punt.nomPeatge + " - " + punt.via_codi;
		moviment.setCanviVia(canviVia);
        
        return moviment;
    }

    /**
     * Takes the PK and via from the point. The direction is set only when non-null, otherwise it
     * keeps the Moviment default.
     */
    private Moviment createMoviment(PuntKm punt, boolean canviVia) {
    	
    	if (punt == null) { return null; }
    	
        Moviment moviment = new Moviment();
        
        if (ultimMovimentEnviat_ == null) {
        	moviment.setId(0);
        } else {
        	moviment.setId(ultimMovimentEnviat_.getId()+1);
        }

        if (currentLocation_ != null) {
        	moviment.setX(currentLocation_.getLongitude());
        	moviment.setY(currentLocation_.getLatitude());
        }
        
        moviment.estic_abertis = ESTIC_ABERTIS;
        moviment.puntKm = punt.pk;
        moviment.timestamp = this.currentTimestamp_;

		moviment.setCanviVia(canviVia);
        
        moviment.setVia_id(punt.getVia_codi());
        if (punt.getSentit() != null){
        	moviment.setSentit(punt.getSentit());
        }
        
        return moviment;
    }

	@Override
	public void onAccuracyChanged(Sensor s, int i) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		// Only disabling GPS reports a bad signal. Losing the network provider changes nothing.
		if (arg0.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
			notificationAccuracy(arg0, BAD_GPS);
		}
	}

	@Override
	public void onProviderEnabled(String arg0) {
		if (arg0.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle arg2) {
		// Maps the GPS provider status onto the good/bad accuracy broadcast. Other providers are
		// ignored.
		if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)){
	        switch (status) {
	    		case LocationProvider.OUT_OF_SERVICE: {
	    			registerLog("GPSSTATUS", "GPS OUT OF SERVICE " + provider);
	    			notificationAccuracy(provider, BAD_GPS);
	    			break;
	    		}
	    		case LocationProvider.TEMPORARILY_UNAVAILABLE:{
	    			registerLog("GPSSTATUS", "GPS TEMPORARILY UNAVAILABLE " + provider);
	    			notificationAccuracy(provider, BAD_GPS);
	    			break;
	    		}
	    		case LocationProvider.AVAILABLE:{
	    			registerLog("GPSSTATUS", "GPS AVAILABLE " + provider);
	    			notificationAccuracy(provider, !BAD_GPS);
	    			break;
	    		}
	    }
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent is only logged. When the system restarts this sticky service, the
        // intent may be null.
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
    /**
     * Makes sure tracking is stopped and the service stopped only on the first unbind.
     */
    public boolean unbind = false;

	@Override
	public boolean onUnbind(Intent intent) {
		
		// super.onUnbind returns false, so later binds call onBind again rather than onRebind.
		if (unbind == false) {
			stopTracking();
			stopSelf();
		}
		unbind = true;
		return super.onUnbind(intent);
	}


	@Override
	public void onGpsStatusChanged(int event) {

		// Satellite status events act as a heartbeat for the GPS fix, and a notification goes out
		// only when the held/lost state changes. For example, with the last GPS fix at 100 000 ms,
		// a status at 115 000 is within 20 000 and the fix is held. At 125 000 it is lost, and one
		// bad notification is sent.
		switch (event) {
		   case GpsStatus.GPS_EVENT_FIRST_FIX:
			   hasGPSFix = true;
			   notificationAccuracy(LocationManager.GPS_PROVIDER, false);
		      break;
		   case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			   if (SystemClock.elapsedRealtime() - mLastGPSLocationMillis < MIN_SECONDS_FIX_LOST) {
					if (hasGPSFix == null || !hasGPSFix.booleanValue()) {
						Log.i("GPS", "Fix Acquired");
						notificationAccuracy(LocationManager.GPS_PROVIDER, false);
					}
			    hasGPSFix = true;
			   } else {
					if (hasGPSFix == null || hasGPSFix.booleanValue()) {
					    Log.i("GPS", "Fix Lost (expired)");
						notificationAccuracy(LocationManager.GPS_PROVIDER, true);
					}
			   	hasGPSFix = false;
			   }
		      break;
		   case GpsStatus.GPS_EVENT_STARTED:
		       System.out.println("TAG - GPS searching: ");
		       
		      break;
		   case GpsStatus.GPS_EVENT_STOPPED:
		       System.out.println("TAG - GPS Stopped");
		      break;
		}
	
		
	}

	@Override
	public void onDestroy() {
		// If unregistering or removing the notification fails, the finally block still removes the
		// location, GPS status and accelerometer listeners.
		try{
			unregisterReceiver(mMessageReceiverChangeTelf);

			NotificationBuilder.borrarNotificacio(this);
		}catch (Exception e){
			registerLog("E","Error eliminar notificació\n" +
					"Error: " + e.getMessage());
		}finally{
			if (manager_ != null) manager_.removeUpdates(this);
			try{
				if (manager_ != null) manager_.removeGpsStatusListener(this);
			}catch (Exception e){
				e.printStackTrace();
			}

			try{
				if (sensorManager_ != null && accelerometer_ != null){
					sensorManager_.unregisterListener(this, accelerometer_);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			stopSelf();
		}


		// The same reset as in onCreate, run after the listeners are removed, leaves no road
		// state, PK or speed in preferences once the service is gone.
		try{
			ESTIC_ABERTIS = false;
			guardarUltimPKPreferencies((PuntKm)null);
			guardarUltimEsticAbertisPreferencies();
			guardarUltimViaIdPreferencies(null);
			guardarUltimSentitPreferencies(null);
			saveCurrentLocationAndVeloc(null);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
