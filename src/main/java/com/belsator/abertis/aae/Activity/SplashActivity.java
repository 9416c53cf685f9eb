/*
 * Runs the launch screen: it makes sure a device id is stored, gets or renews an auth token,
 * prepares local state and then opens the home screen. onResume drives the chain:
 * saveDeviceIdInToAppPreferences may first open the READ_PHONE_STATE dialog, after which onResume
 * runs again, and then getAuth requests a token with retries and calls setUp whether or not one
 * arrives. setUp either starts AsyncCarregarDades or calls changeToHome, which runs change() after
 * a delay, or at once when an "Activity" extra names a target. The fields permissionsRequested,
 * changeView and phoneStateDenied tie the permission dialog to this flow, so that change() waits
 * until the dialog is answered.
 */
package com.belsator.abertis.aae.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.AsyncTask.AsyncCarregarDades;
import com.belsator.abertis.aae.Model.AuthResponse;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.preferences.ListPubliStatic;
import com.belsator.abertis.aae.push.AndroidPush;
import com.belsator.abertis.aae.push.GetPushId;
import com.belsator.abertis.aae.services.TTSService;
import com.belsator.abertis.aae.sqlite.RadarDB;
import com.belsator.abertis.aae.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SplashActivity extends Activity {

	private static final long splashDelay = 4000; //milisegons
	/**
	 * Target named by the "Activity" extra of the launching intent, read in setUp; null means a
	 * plain launch, which gets the timed splash and clears the per-session register flag.
	 */
	private String activityToGo;
	private static final String TAG = "SplashActivity";
	private FirebaseAnalytics fbAnalytics;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the READ_PHONE_STATE request is handled. On denial the id is saved without the
		// phone's numbers, and a deferred change() is not replayed.
		if (requestCode == REQUEST_READ_PHONE_STATE) {
			// Cleared first so that the change() replayed below opens the next screen instead of
			// deferring again.
			permissionsRequested = false;
			// Received permission result for READ_PHONE_STATE permission.
			// If either permission has been granted.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				saveDeviceIdInToAppPreferences();
				if (changeView) {
					change();
				}

			}
			else {
				// Makes saveDeviceIdInToAppPreferences skip the permission check and build the id
				// without telephony values.
				phoneStateDenied = true;
				saveDeviceIdInToAppPreferences();
			}
		}
	}

	/**
	 * True while the READ_PHONE_STATE dialog is open; onResume stops early and change() defers
	 * while it is set.
	 */
	private boolean permissionsRequested = false;

	/**
	 * Set when the user denies READ_PHONE_STATE, so that it is not asked again on every resume.
	 */
	private boolean phoneStateDenied = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//	poner layout de splash
		setContentView(R.layout.activity_spash);

		fbAnalytics = FirebaseAnalytics.getInstance(this);

		AbertisRESTService.clearCache();

		Fabric.with(this, new Crashlytics());
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			fbAnalytics.setCurrentScreen(this, "pre-inicio", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The id must be saved before fetchToken reads it. If the permission dialog opens instead,
		// the token waits for the onResume that follows the dialog.
		if (!AppPreferences.getAppPreferences(this).contains("DEVICE_ID")) {
			logTag("REGISTER_DEVICE", "register DEVICE_ID");
			saveDeviceIdInToAppPreferences();
			if (permissionsRequested) {
				return;
			}
		}

		if (!AppPreferences.containsToken(this)) {
			fetchToken();
		}
		else {
			// An expiry equal to now counts as expired; renewal sends the stored token, while
			// fetchToken sends none.
			if (AppPreferences.getExpirationDate(this).compareTo(new Date()) <= 0) {
				updateToken();
			}
			else {
				setUp();
			}
		}
	}

	private void setUp() {
		// Obtenir info possible activity a la que anar.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				activityToGo = bundle.getString("Activity");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (activityToGo == null) {
			// borrem el flag de registered Device
			AppPreferences.getAppPreferences(this).edit().remove("register_device_this_session").apply();
		}
		//borrem aquesta variable
		ListPubliStatic.list = null;

		try {
			new RadarDB(this).getRadar("");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//passem text a speak
		TTSService.startSpeak(this, " ");

		// borrem el flag de registre del dispositiu
		AppPreferences.getAppPreferences(this).edit().remove("Device_register").apply();

		if (!AndroidPush.containsPushKey(this)) {
			logTag("REGISTER_DEVICE", "register pushKey");
			new GetPushId(this).execute();
		}

		// extreure el device id
		if (!AppPreferences.getAppPreferences(this).contains("DEVICE_ID")) {
			logTag("REGISTER_DEVICE", "register DEVICE_ID");
			saveDeviceIdInToAppPreferences();
		}

		// Data counts as loaded only with the flag set and versioDB equal to 34; otherwise it is
		// loaded again before going home.
		if (!isDadesCarregades()) {
			carregarDades();
		}else {
			changeToHome();
			Log.d("Splash", "changeToHome else");
		}
	}

	private boolean isDadesCarregades() {

		SharedPreferences sp = AppPreferences.getAppPreferences(this);

		boolean dadesCarregades = sp.getBoolean("dadesCarregades", false);
		// A stored version other than 34, or none (read as -1), forces a reload even when
		// dadesCarregades is true.
		boolean versionOK = (sp.getInt("versioDB", -1) == 34);

		return dadesCarregades && versionOK;
	}

	/**
	 * Writes the pair that isDadesCarregades reads; the version is stamped as 34 even when valor
	 * is false, so the flag alone then fails the check.
	 */
	public void setDadesCarregadesInToPreferences(boolean valor) {
		getSharedPreferences(getString(R.string.prefsName), MODE_PRIVATE).edit()
				.putBoolean("dadesCarregades", valor)
				.putInt("versioDB", 34)
				.apply();
	}

	private final static int REQUEST_READ_PHONE_STATE = 2;

	/**
	 * Without READ_PHONE_STATE this only asks for it; the id is then saved from
	 * onRequestPermissionsResult, without the device and SIM numbers if it was denied.
	 */
	public void saveDeviceIdInToAppPreferences() {
		// Asks only while the permission is neither granted nor already denied; the request is
		// asynchronous, so nothing is saved on this path.
		if (!phoneStateDenied && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionsRequested = true;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
		}else {
			permissionsRequested = false;

			SharedPreferences sharedPreferences = getSharedPreferences(this.getString(R.string.prefsName), Context.MODE_PRIVATE);

			final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// With the permission denied these become the text "null", since concatenating a null
			// reference gives "null", so the id then varies only with ANDROID_ID.
			tmDevice = "" + (phoneStateDenied ? null : tm.getDeviceId());
			tmSerial = "" + (phoneStateDenied ? null : tm.getSimSerialNumber());
			androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// The UUID's high 64 bits come from the ANDROID_ID hash, and the low bits combine the
			// device hash shifted up 32 bits with the SIM serial hash by bitwise OR; the id is
			// written once and reused while DEVICE_ID exists.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceId = deviceUuid.toString();

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("DEVICE_ID", deviceId);
			editor.apply();
		}
	}

	private void carregarDades() {
		Log.d("Splash", "AsyncCarregarDades(this).execute()");
		new AsyncCarregarDades(this).execute();
	}

	public void changeToHome() {
		// Does nothing until data is loaded, so a call made before loading finishes opens nothing.
		if (isDadesCarregades()) {

			// A plain launch waits splashDelay (4000 ms) before change(), which then runs on the
			// Timer's own thread; a named target switches at once.
			if (activityToGo == null) {
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						Log.d("Splash", "change TimerTask");
						change();

					}
				};
				// Each call makes a new Timer and overwrites the field, so onPause cancels only
				// the latest one.
				timer = new Timer();
				timer.schedule(timerTask, splashDelay);
			}else {
				Log.d("Splash", "change simple");
				change();
			}
		}
	}

	/**
	 * The wait before change(), cancelled when the screen is left: onResume schedules it again.
	 */
	private Timer timer;

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Set when change() is deferred by a pending permission dialog and read by
	 * onRequestPermissionsResult; nothing resets it to false.
	 */
	private boolean changeView = false;

	/**
	 * Obre la pantalla principal, o l'espera si encara hi ha permisos pendents.
	 */
	private void change() {
		if (permissionsRequested) {
			changeView = true;
		}else
			if (AppPreferences.getAppPreferences(this).getBoolean("Condiciones_uso_2", false) && AppPreferences.getAppPreferences(this).contains("is_professioanl_user")) {
				Intent intent = new Intent().setClass(SplashActivity.this, MainActivity.class);
				if (activityToGo != null) {
					intent.putExtra("Activity", activityToGo);
					// Forwards every extra of the launching intent, not just the target name.
					intent.putExtras(getIntent().getExtras());
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				this.finish();
			}else {
				Intent intent = new Intent().setClass(SplashActivity.this, MockMainActivity.class);
				startActivity(intent);
				this.finish();
			}
	}

	//	---------------------------------------------------------
	public void logTag(String tag, String result) {
		if (result == null) {
			return;
		}

		try {
			if (getResources().getBoolean(R.bool.IS_DEBUG) || getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG)) {
				// no es registra res
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateToken() {
		String deviceID = AppPreferences.getAppPreferences(this).getString("DEVICE_ID", null);
		String token = AppPreferences.getToken(this);

		getAuth(deviceID, token, 0);
	}

	/**
	 * Both token paths start getAuth at attempt 0 with the stored DEVICE_ID, which is null if it
	 * was never saved.
	 */
	private void fetchToken() {
		String deviceID = AppPreferences.getAppPreferences(this).getString("DEVICE_ID", null);
		getAuth(deviceID, null, 0);
	}

	/**
	 * Counts attempts from 0; after a failure it retries in 3000 ms, and once count exceeds 5,
	 * that is after six failed attempts, it calls setUp without a new token, so repeated failures
	 * still lead on to setUp.
	 */
	private void getAuth(final String deviceID, final String token, final int count) {

		if (count > 5) {
			setUp();
			return;
		}

		// The Handler is created on the calling thread, here the main thread, so onReceiveResult
		// and the retries it posts run there.
		AbertisRESTService.getAuth(this, deviceID, token, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

				if(resultCode == 200){

					try {
						String restResult = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
						logTag("PETICIO", "*** json rebut!!!!! ");

						Gson gson = new Gson();

						if (StringUtils.isNotEmpty(restResult)) {
							AuthResponse authResponse = gson.fromJson(restResult, AuthResponse.class);
							// A 200 reply with an empty body, without a token, or failing to parse
							// falls through to the same delayed retry as an error code.
							if (authResponse.getToken() != null && !authResponse.getToken().isEmpty()) {
								AppPreferences.setToken(SplashActivity.this, authResponse.getToken());
								// The expiry is stored as epoch milliseconds and compared with the
								// current time on the next onResume.
								AppPreferences.setExpirationDate(SplashActivity.this, authResponse.getExpirationDate().getTime());
								AppPreferences.setTokenVersionCode(SplashActivity.this, authResponse.getVersionCode());
								setUp();
								return;
							}
						}
					}
					catch (Exception e) {
						Log.e(TAG, "Error a onReceiveResult()" , e);
						e.printStackTrace();
						logTag("PETICIO", "*** ERROR PETICIÓ REST ESTAT TRANSIT !!!!! " + e.getMessage());
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getAuth(deviceID, token, count + 1);
						}
					}, 3000);
				}else {
					logTag("PETICIO", "*** ERROR PETICIÓ REST ESTAT TRANSIT !!!!! " + "resultCode = " + resultCode);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getAuth(deviceID, token, count + 1);
						}
					}, 3000);
				}
			}
		});
	}
}
