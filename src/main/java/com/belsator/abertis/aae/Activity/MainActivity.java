/*
 * Runs the app's main screen: a grid of square tiles that open other screens, a delayed start and
 * bind of the GPSTracker service, and broadcast receivers that pop up accident, push, Publicitat,
 * poll and Localiza dialogs. onStart registers the receivers and onStop unregisters them. onCreate
 * resolves a notification's target screen, asks the professional-user question once, checks GPS
 * and network, and fetches or refreshes an auth token. A stored token leads to registerDevice,
 * whose REST start response goes to startAction; startAction saves auth state, shows an initial
 * Publicitat, fills the static promo lists and may download a new radar DB. Registration gives up
 * once its count passes MAX_INTENTS, and auth gives up after its sixth attempt.
 */
package com.belsator.abertis.aae.Activity;

import android.Manifest.permission;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.AsyncTask.DownloadRadarDBTask;
import com.belsator.abertis.aae.Dialog.AccidentDialog;
import com.belsator.abertis.aae.Dialog.CloseAppDialog;
import com.belsator.abertis.aae.Dialog.DialogGPSDisabled;
import com.belsator.abertis.aae.Dialog.DialogNetworkDisabled;
import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.InfoDialog;
import com.belsator.abertis.aae.Dialog.LocalizaDialog;
import com.belsator.abertis.aae.Dialog.PollDialog;
import com.belsator.abertis.aae.Dialog.ProfesionalDialog;
import com.belsator.abertis.aae.Dialog.PushDialog;
import com.belsator.abertis.aae.Model.AuthResponse;
import com.belsator.abertis.aae.Model.Drupal.Poi;
import com.belsator.abertis.aae.Model.Drupal.Poll;
import com.belsator.abertis.aae.Model.Drupal.Publicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.Model.StartResponse;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.preferences.ListPromocionsStatic;
import com.belsator.abertis.aae.preferences.ListPubliStatic;
import com.belsator.abertis.aae.push.AndroidPush;
import com.belsator.abertis.aae.push.GetPushId;
import com.belsator.abertis.aae.push.model.JsonPush;
import com.belsator.abertis.aae.services.GPSTracker;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;
import com.belsator.abertis.aae.utils.AndroidUtils.AndroidUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class MainActivity extends Activity {


    /**
     * Built for a type "A" push. The push and Publicitat receivers ignore new content while this
     * dialog or dialogPublicitat is showing.
     */
    private PushDialog AlertapushDialog;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION = 11;
    /**
     * Static, so it outlives the activity instance. It is set when the bound GPSTracker connects
     * and used in onDestroy to call onUnbind with the service's own binder.
     */
    private static GPSTracker trackerService;
    /**
     * Static gate for startTracking, which returns at once unless this is true. The splash thread
     * sets it just before calling startTracking, and onDestroy clears it.
     */
    private static boolean isFirstLoad;
    /**
     * Written by the splash thread after its wait; startTracking will not start the service while
     * it is false.
     */
    boolean DATA_AVAILABLE;
    /**
     * Value of the "Activity" extra of the launching intent, naming the screen a notification
     * wants opened.
     */
    private String activityToGo;

    /**
     * Static across instances, so a recreated activity does not start GPSTracker a second time;
     * onDestroy resets it.
     */
    static boolean isTrackingStarted;
    /**
     * Delay in milliseconds before the GPS or network dialog is shown after a check.
     */
    public static final int MILIS_GPS_DELAY = 1000;
    /**
     * Created once in onStart and kept, so the same object is passed to bindService in the splash
     * thread and to unbindService in onDestroy.
     */
    private ServiceConnection serviceConnection;
    /**
     * These four flags come from boolean resources in onCreate: IS_DEVELOP gates doLog,
     * IS_DEBUG_PROMOS reveals the debug poll panel, and IS_DEBUG or IS_ABERTIS_DEBUG are checked
     * in logTag.
     */
    private boolean IS_DEVELOP;
    private boolean IS_DEBUG;
    private boolean IS_DEBUG_PROMOS;
    private boolean IS_ABERTIS_DEBUG;
    /**
     * The activity as a Context, for anonymous receivers and threads where "this" is the inner
     * object.
     */
    private Context self = this;
    /**
     * Kept so that a second accident broadcast does not stack another dialog while one is showing.
     */
    private AccidentDialog accidentDialog;
    /**
     * Reset to 0 in onStart; the splash thread repeats its body while it is 0 and increments it
     * after a completed wait.
     */
    private int splashThreadCount;
    /**
     * The delay thread started by initGPSService; the thread clears this reference in its own
     * finally block.
     */
    private Thread splashThread;
    /**
     * Shared slot for the Publicitat dialog. Both show methods, the receivers and
     * inspectNetWorkAndGPS check isShowing on it before showing anything else.
     */
    private DialogPublicitat dialogPublicitat;
    /**
     * Created lazily and reused; dialogNotWifi is the wifi-only variant, built with a true flag
     * and shown from startDownloadingActivity.
     */
    private DialogGPSDisabled dialogGPSDisabled;
    private DialogNetworkDisabled dialogNetWorkDisabled;
    private DialogNetworkDisabled dialogNotWifi;
    private DialogPublicitat dialogPublicitat_;
    /**
     * Defaults to 3 and is replaced in onCreate by the max_intents integer resource.
     * registerDeviceREST stops once its count exceeds it.
     */
    private int MAX_INTENTS = 3;
    /**
     * Set to false before each child screen is launched and back to true in onResume.
     */
    private Boolean canKillApp = true;
    /**
     * True from the moment location permissions are requested until onRequestPermissionsResult
     * handles the answer.
     */
    private boolean permissionsRequested = false;

    public MainActivity() {
    }

    /**
     * Shows an AccidentDialog for the accident action only when the broadcast's result code is
     * RESULT_OK and no accident dialog is already on screen.
     */
    private BroadcastReceiver mMessageReceiverAccident = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Activity.RESULT_OK == getResultCode() && intent != null && "com.belsator.abertis.aae.sensor_event_service.action.accident".equals(intent.getAction())) {
                    if (accidentDialog == null || !accidentDialog.isShowing()) {
                        accidentDialog = new AccidentDialog(self);
                        accidentDialog.show();
                    }
                }
            } catch (Exception e) {
                Log.e("Error", "Error - "+e.toString(), e);
            }
        }
    };


    /**
     * Dispatches a push by its type: "P" shows its Publicitat, "A" builds a PushDialog, "E" offers
     * its poll. Any other type is ignored, and nothing happens while a push or Publicitat dialog
     * is showing.
     */
    private BroadcastReceiver mMessageReceiverPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Activity.RESULT_OK == getResultCode() && intent != null && "aae.action.notification_push".equals(intent.getAction())) {
                    if ((AlertapushDialog == null || !AlertapushDialog.isShowing()) && (dialogPublicitat == null || !dialogPublicitat.isShowing())) {
                        // If the extra is missing, the cast yields null and the getCustom call
                        // throws; the catch below logs it.
                        JsonPush jsonPush = (JsonPush) intent.getSerializableExtra("aae.extra.notification_push");

                        if ("P".equals(jsonPush.getCustom().getTypePush())) {
                            showPublicitatPush(jsonPush.getCustom().getPublicitat());
                        } else if ("A".equals(jsonPush.getCustom().getTypePush())) {
                            AlertapushDialog = new PushDialog(self, jsonPush);
                        } else if ("E".equals(jsonPush.getCustom().getTypePush())) {
                            showEnquesta((jsonPush.getCustom().getPoll()));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error", "Error - "+e.toString(), e);
                Log.e("Error", "Error - "+e.toString(), e);
            }
        }
    };

    private BroadcastReceiver mMessageReceiverShowPublicitat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Activity.RESULT_OK == getResultCode() && intent != null && "com.belsator.abertis.aae.detectar_publi.action.show.publi".equals(intent.getAction())) {
                    if ((AlertapushDialog == null || !AlertapushDialog.isShowing()) && (dialogPublicitat == null || !dialogPublicitat.isShowing())) {
                        PublicitatProximity proximityPublicitat = (PublicitatProximity) intent.getSerializableExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi");
                        // A missing index extra reads as -1, which selects the plain Publicitat
                        // path instead of the per-POI proximity path.
                        int indexPOI = intent.getIntExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi_index", -1);

                        if(indexPOI != -1) {
                            showPublicitatProximty(proximityPublicitat, indexPOI);
                        }else{
                            showPublicitat(proximityPublicitat);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error", "Error - "+e.toString(), e);
                Log.e("Error", "Error - "+e.toString(), e);
            }
        }
    };

    /**
     * Unlike the accident dialog, the Localiza receiver below creates and shows a new dialog on
     * every matching broadcast, without an isShowing check.
     */
    LocalizaDialog localizaDialog;
    PollDialog pollDialog;
    private BroadcastReceiver mMessageReceiverLocaliza = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Activity.RESULT_OK == getResultCode() && intent != null && "com.belsator.abertis.aae.localiza.action".equals(intent.getAction())) {
                    localizaDialog = new LocalizaDialog(self);
                    localizaDialog.show();
                }
            } catch (Exception e) {
                Log.e("Error", "Error - "+e.toString(), e);
                Log.e("Error", "Error - "+e.toString(), e);
            }
        }
    };

    /**
     * Fires on connectivity changes and location-provider changes, so the GPS and network dialogs
     * follow the device state while the screen is started.
     */
    private BroadcastReceiver mMessageReceiverCONNECTIVITY_CHANGE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            inspectNetWorkAndGPS();
        }
    };


    /**
     * Shows the proximity Publicitat for one POI index, only when no Publicitat dialog is showing
     * and show() allows that POI's code another display.
     */
    private void showPublicitatProximty(Publicitat proximityPublicitat, int index) {

        if (dialogPublicitat == null || !dialogPublicitat.isShowing()) {
            if(show(proximityPublicitat, index)) {
                dialogPublicitat = new DialogPublicitat(this, proximityPublicitat, index);
                dialogPublicitat.show();
            }
        }
    }

    private void showPublicitat(Publicitat publicitat) {
        if(dialogPublicitat == null || !dialogPublicitat.isShowing()) {
            if(show(publicitat, null)) {
                dialogPublicitat = new DialogPublicitat(this, publicitat);
                dialogPublicitat.show();
            }
        }
    }

    /**
     * Decides from display counts stored in DrupalDB. The code is the plain code, or the per-POI
     * code when an index is given for a PublicitatProximity. If a stored row with that exact code
     * has times at or above publicitat.getTimes() it returns false: a limit of 3 with 3 stored
     * gives false, with 2 stored gives true. A null list or no matching row gives true.
     */
    private boolean show(Publicitat publicitat, Integer index) {

        String code = publicitat.getCodi();

        if(index != null && publicitat instanceof PublicitatProximity ) {
            code = ((PublicitatProximity) publicitat).getCodi(index);
        }
        List<PublicitatDrupalDD> array = DrupalDB.getPublicitatByCode(this, code);
        if (array == null)
            return true;
        else {
            for (int i = 0; i < array.size(); i++)
                if (array.get(i).getCode().equals(code)) {
                    return array.get(i).getTimes() >= publicitat.getTimes() ? false:true;
                }
        }
        return true;

    }

    /**
     * Push-delivered Publicitat skips the times limit in show() and only respects an
     * already-showing dialog.
     */
    private void showPublicitatPush(Publicitat publicitat) {
        if (dialogPublicitat == null || !dialogPublicitat.isShowing()) {
            dialogPublicitat = new DialogPublicitat(this, publicitat);
            dialogPublicitat.show();
        }
    }

    /**
     * Shows the poll unless its id, as a string, is already in the "llistat_enquestes_mostrada"
     * string set; a missing set counts as empty.
     */
    private void showEnquesta(Poll poll) {
        Set<String> enquestas = AppPreferences.getAppPreferences(this).getStringSet("llistat_enquestes_mostrada", null);

        if (enquestas == null || !enquestas.contains(poll.getId().toString())) {
            pollDialog = new PollDialog(this, poll);
            pollDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_particular);
        // Crashlytics is set up first so that failures later in onCreate can be reported.
        Fabric.with(this, new Crashlytics());
        fbAnalytics = FirebaseAnalytics.getInstance(this);


        // A notification can route elsewhere: when the "Activity" extra names a screen other than
        // this one, NotificationBuilder.changeActivityToGo takes over. Otherwise a "jsonPush"
        // extra of type P or E is shown here; type A is not handled on this path.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                activityToGo = extras.getString("Activity");
                if (activityToGo != null && !activityToGo.equals(NotificationBuilder.ActivityToGo.MainActivity.toString())) {

                    NotificationBuilder.changeActivityToGo(this, activityToGo, extras);

                } else {


                    try {
                        JsonPush jsonPush = (JsonPush) extras.getSerializable("jsonPush");
                        if(jsonPush != null) {
                            if ("P".equals(jsonPush.getCustom().getTypePush())) {
                                showPublicitatPush(jsonPush.getCustom().getPublicitat());
                            } else if ("E".equals(jsonPush.getCustom().getTypePush())) {
                                showEnquesta((jsonPush.getCustom().getPoll()));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Error", "Error - "+e.toString(), e);
                        Log.e("Error", "Error - "+e.toString(), e);
                    }
                }


            } catch (Exception e) {
                Log.e("Error", "Error - "+e.toString(), e);
                Log.e("Error", "Error - "+e.toString(), e);
            }
        }



        // Read before initObjects, which depends on IS_DEBUG_PROMOS, and before any registration,
        // which depends on MAX_INTENTS.
        IS_DEVELOP = getResources().getBoolean(R.bool.IS_DEVELOP);
        IS_DEBUG = getResources().getBoolean(R.bool.IS_DEBUG);
        IS_DEBUG_PROMOS = getResources().getBoolean(R.bool.IS_DEBUG_PROMOS);
        IS_ABERTIS_DEBUG = getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);
        MAX_INTENTS = getResources().getInteger(R.integer.max_intents);

        initObjects();

        // Absence of the key means the question was never answered. Accept stores true, sets
        // canKillApp to false and opens ConfigurationActivity; cancel stores false. Either answer
        // writes the key, so the dialog is not asked again.
        if (!AppPreferences.getAppPreferences(this).contains("is_professioanl_user")) {

            new ProfesionalDialog(this, new ProfesionalDialog.OnAccept() {
                @Override
                public void accept() {
                    AppPreferences.getAppPreferences(MainActivity.this).edit().putBoolean("is_professioanl_user", true).apply();
                    canKillApp = false;
                    Intent intent = new Intent(MainActivity.this, ConfigurationActivity.class);
                    startActivity(intent);
                }
            }, new ProfesionalDialog.OnCancel() {
                @Override
                public void cancel() {
                    AppPreferences.getAppPreferences(MainActivity.this).edit().putBoolean("is_professioanl_user", false).apply();
                }
            }).show();
        }


        inspectNetWorkAndGPS();


        // The device id is generated once and must exist before the token request below reads
        // DEVICE_ID.
        if (!AppPreferences.getAppPreferences(this).contains("DEVICE_ID")) {
            logTag("REGISTER_DEVICE", "register DEVICE_ID");
            saveDeviceIdInToAppPreferences();
        }


        // With no stored token, fetchToken asks for a new one. With a token whose expiration is
        // now or earlier, updateToken sends the old one. A still-valid token makes no request
        // here.
        if (AppPreferences.containsToken(this) == false) {
            fetchToken();
        } else {
            if (AppPreferences.getExpirationDate(this).compareTo(new Date()) <= 0) {
                updateToken();
            }
        }
    }


    /**
     * GPS takes priority over network: at most one of the two dialogs is scheduled per call, each
     * after MILIS_GPS_DELAY. When both are fine, both dialogs are dismissed.
     */
    private void inspectNetWorkAndGPS() {

        //si esta mostrant la publicitat no mostrem cap popup
        if (dialogPublicitat != null && dialogPublicitat.isShowing())
            return;

        try {
            //verificar GPS
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnabled) {//gps desactivat ?
                if (dialogGPSDisabled == null)//no s'ha instanciat el dialeg
                    dialogGPSDisabled = new DialogGPSDisabled(this);
                // The isShowing check runs inside the delayed task, so when several broadcasts
                // queue tasks within the delay, only the first one shows the dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!dialogGPSDisabled.isShowing())
                                dialogGPSDisabled.show();
                        } catch (Exception e) {
                            Log.e("Error", "Error - "+e.toString(), e);
                            Log.e("Error", "Error - "+e.toString(), e);
                        }

                    }
                }, MILIS_GPS_DELAY);
            } else if (!isNetworkAvailable()) {  //verificar network
                // The GPS dialog is closed first, so the GPS and network dialogs are not on screen
                // together.
                if (dialogGPSDisabled != null && dialogGPSDisabled.isShowing())
                    dialogGPSDisabled.dismiss();

                if (dialogNetWorkDisabled == null)
                    dialogNetWorkDisabled = new DialogNetworkDisabled(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!dialogNetWorkDisabled.isShowing())
                                dialogNetWorkDisabled.show();
                        } catch (Exception e) {
                            Log.e("Error", "Error - "+e.toString(), e);
                            Log.e("Error", "Error - "+e.toString(), e);
                        }
                    }
                }, MILIS_GPS_DELAY);
            } else {
                //tots dos correctes
                if (dialogNetWorkDisabled != null && dialogNetWorkDisabled.isShowing())
                    dialogNetWorkDisabled.dismiss();
                if (dialogGPSDisabled != null && dialogGPSDisabled.isShowing())
                    dialogGPSDisabled.dismiss();
            }
        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
            Log.e("Error", "Error - "+e.toString(), e);
        }
    }

    /**
     * A null active network, such as in airplane mode, and a network that is not connected both
     * count as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private FirebaseAnalytics fbAnalytics;

    @Override
    protected void onStart() {
        super.onStart();

        // Requests location permissions when either the coarse or the fine permission is missing.
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            showLocationPermissionDialog();
        }

        try {

            // Inicialitza el servei GPS per defecte Start Tracking
            splashThreadCount = 0;

            // The connection must exist before initGPSService, because the splash thread binds
            // with it.
            if (serviceConnection == null)
                newServiceConnection();
            initGPSService();

            NotificationBuilder.createNotificationSimple(this, NotificationBuilder.ActivityToGo.MainActivity);


            // Netejar el flag per mantenir la pantalla activa.
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Crear lisener per notificacions push
            if (!AppPreferences.getAppPreferences(this).contains("Device_register")) {
                registerDevice(0);
            }

            try {
                // Each filter also carries "android.intent.enRuta", but every receiver checks the
                // intent action itself, so only the specific action does any work.
                IntentFilter intentFilter = new IntentFilter("android.intent.enRuta");
                intentFilter.addAction("aae.action.notification_push");
                AndroidUtils.registerAppReceiver(this, mMessageReceiverPush, intentFilter);
            } catch (Exception e) {
                Log.e("Error", "Error - "+e.toString(), e);
                Log.e("Error", "Error - "+e.toString(), e);
            }

            //localització services android
            IntentFilter connectivityFilter = new IntentFilter();
            // Platform connectivity and provider-change broadcasts are registered with plain
            // registerReceiver, unlike the app broadcasts, which go through
            // AndroidUtils.registerAppReceiver.
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(mMessageReceiverCONNECTIVITY_CHANGE, connectivityFilter);

            IntentFilter accidentFilter = new IntentFilter("android.intent.enRuta");
            accidentFilter.addAction("com.belsator.abertis.aae.sensor_event_service.action.accident");
            AndroidUtils.registerAppReceiver(this, mMessageReceiverAccident, accidentFilter);


        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
            Log.e("Error", "Error - "+e.toString(), e);
        }

        // The Publicitat and Localiza receivers each have their own try block, so a failure
        // registering one does not stop the other.
        try {
            IntentFilter intentFilter = new IntentFilter("android.intent.enRuta");
            intentFilter.addAction("com.belsator.abertis.aae.detectar_publi.action.show.publi");
            AndroidUtils.registerAppReceiver(this, mMessageReceiverShowPublicitat, intentFilter);
        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
            Log.e("Error", "Error - "+e.toString(), e);
        }
        try {
            IntentFilter intentFilter = new IntentFilter("android.intent.enRuta");
            intentFilter.addAction("com.belsator.abertis.aae.localiza.action");
            AndroidUtils.registerAppReceiver(this, mMessageReceiverLocaliza, intentFilter);
        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }
    }

    private void newServiceConnection() {
        // On connect it keeps the GPSTracker instance taken from its TrackerBinder. On disconnect
        // it only logs, and trackerService keeps its last value.
        this.serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {


                doLog("ONSERVICECONNECTED!!");
                trackerService = ((GPSTracker.TrackerBinder) binder).getService();


            }

            public void onServiceDisconnected(ComponentName name) {

                doLog("disconnected!!");


            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back to this screen re-arms canKillApp after a child screen cleared it.
        canKillApp = true;

        try {
            fbAnalytics.setCurrentScreen(this, "principal", null /* class override */);
        }catch (Exception ex){
            Log.e("Error", "Error - "+ex.toString(), ex);
        }

        //Escriure el nom del servei al botó
        TextView sosAlarmTextView = (TextView) findViewById(R.id.TextView_particularActivity_SOS_text);

        String sosAlarmStr = getResources().getString(R.string.sos_alarma);

        // A trailing "*" marks the SOS label when no "phone_sos" number is stored yet.
        sosAlarmTextView.setText(AppPreferences.getAppPreferences(this).contains("phone_sos")?sosAlarmStr:sosAlarmStr+"*");


        try {
            // The promo button is always visible and is only enabled when hasPromos finds a promo
            // with a stored row.
            if(hasPromos()) {
                findViewById(R.id.button_promos).setVisibility(View.VISIBLE);
                findViewById(R.id.button_promos).setEnabled(true);
            }else{
                findViewById(R.id.button_promos).setVisibility(View.VISIBLE);
                findViewById(R.id.button_promos).setEnabled(false);
            }

        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }


    }


    /**
     * Runs in three steps: start GetPushId when no push key is stored, create DEVICE_ID when
     * missing, then call the REST registration if both exist and this session is not yet
     * registered. The push key is checked again after GetPushId is started, so if it is still
     * absent the REST step is skipped on this call.
     */
    private void registerDevice(final int count) {
        if (!AndroidPush.containsPushKey(this)) {
            logTag("REGISTER_DEVICE", "register pushKey count: " + count);

            GetPushId task = new GetPushId(this);
            task.execute();
        }

        if (!AppPreferences.getAppPreferences(this).contains("DEVICE_ID")) {
            logTag("REGISTER_DEVICE", "register DEVICE_ID count: " + count);
            saveDeviceIdInToAppPreferences();
        }

        if (AndroidPush.containsPushKey(this) &&
                AppPreferences.getAppPreferences(this).contains("DEVICE_ID") && AppPreferences.getAppPreferences(this).getBoolean("register_device_this_session", false) == false) {

            registerDeviceREST(count);
        }

    }

    /**
     * Builds the id from app_name's hashCode as the high 64 bits and the current time in
     * milliseconds as the low 64 bits, then stores it under "DEVICE_ID" in the prefsName file with
     * mode 0.
     */
    private void saveDeviceIdInToAppPreferences() {

        SharedPreferences settings = this.getSharedPreferences(getString(R.string.prefsName), 0);

        String appColor = getString(R.string.app_name);

        UUID deviceUuid = new UUID(appColor.hashCode(), new Date().getTime());
        String deviceId = deviceUuid.toString();

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("DEVICE_ID", deviceId);
        editor.apply();
    }

    /**
     * Retry counter trace: with MAX_INTENTS 3, calls with count 0 through 3 proceed and count 4
     * stops and removes "Device_register". A blank device id or push key is deleted and
     * registerDevice runs again with count + 1, so the value is regenerated before the next
     * attempt.
     */
    private void registerDeviceREST(final int count) {

        logTag("REGISTER_DEVICE", "init registerDeviceREST count: " + count);

        if (count > MAX_INTENTS){
            AppPreferences.getAppPreferences(self).edit().remove("Device_register").apply();
            return;
        }

        String deviceId = AppPreferences.getAppPreferences(this).getString("DEVICE_ID", null);
        String push_key = AndroidPush.getPushKey(this);



        if(StringUtils.isEmptyTrim(deviceId)){
            AppPreferences.getAppPreferences(this).edit().remove("DEVICE_ID").apply();
            registerDevice(count + 1);
            return;
        }

        if(StringUtils.isEmptyTrim(push_key)){
            AndroidPush.removePushKey(this);
            registerDevice(count + 1);
            return;
        }

        // device_user_id is always sent as null. phone is set only when both the prefix and the
        // number are non-blank, joined by one space: "P" and "N" give "P N".
        String device_user_id = null;
        String prefix_sos = AppPreferences.getAppPreferences(this).getString("phone_prefix_sos", "");
        String phone_sos = AppPreferences.getAppPreferences(this).getString("phone_sos", "");
        String phone = null;

        if(StringUtils.isNotEmptyTrim(phone_sos) && StringUtils.isNotEmptyTrim(prefix_sos))
            phone = prefix_sos + " " +phone_sos;



        String lng = getLenguage();
        // Both Publicitat preferences default to true when unset. The ResultReceiver's Handler is
        // created on this thread, so onReceiveResult runs here.
        AbertisRESTService.start(this,AppPreferences.getToken(this), "", "", deviceId, push_key, device_user_id, phone, lng, AppPreferences.getAppPreferences(this).getBoolean("Publicitat_app", true), AppPreferences.getAppPreferences(this).getBoolean("Publicitat_app_partner", true), new ResultReceiver(new Handler()) {
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
                // A 200 with a non-empty body is parsed into a StartResponse and handed to
                // startAction with the same count. Any other code retries at once with count + 1,
                // which the MAX_INTENTS check bounds.
                if (resultCode == 200) {
                    try {
                        String json = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        Gson gson = new Gson();
                        if (StringUtils.isNotEmpty(json)) {

                            StartResponse response = gson.fromJson(json, StartResponse.class);
                            startAction(response, count);
                        }
                    } catch (Exception e) {
                        Log.e("Error", "Error - "+e.toString(), e);
                    }
                } else {
                    registerDeviceREST(count + 1);
                }
            }
        });

    }

    private String getLenguage() {

        return Locale.getDefault().getLanguage();
    }

    /**
     * Handles authentication in three ways. true stores isAuthUser, register_device_this_session
     * and userId, with userId "" when the response has no user id. false removes those three keys.
     * A missing flag stores them only when a user id is present.
     */
    private void startAction(StartResponse response, int count) {

        try {
            //Tractament de Authentication
            if (response != null && response.getAuthentication() != null && response.getAuthentication()) {

                String userId = response.getDispositiu() != null && response.getDispositiu().getUsuari() != null &&
                        response.getDispositiu().getUsuari().getId() != null ?
                        StringUtils.toString(response.getDispositiu().getUsuari().getId()) : "";

                AppPreferences.getAppPreferences(self).edit().putBoolean("isAuthUser", true).
                        putBoolean("register_device_this_session", true).putString("userId", userId).apply();

                logTag("REGISTER_DEVICE", "Device registered count: " + count);

            } else if (response != null && response.getAuthentication() != null && !response.getAuthentication()) {
                AppPreferences.getAppPreferences(self).edit().remove("isAuthUser").remove("register_device_this_session")
                        .remove("userId").apply();

                logTag("REGISTER_DEVICE", "NO registered count: " + count);

            } else {
                logTag("REGISTER_DEVICE", " register null: " + count);

                if (response != null && response.getDispositiu() != null && response.getDispositiu().getUsuari() != null &&
                        response.getDispositiu().getUsuari().getId() != null) {

                    String userId = StringUtils.toString(response.getDispositiu().getUsuari().getId());

                    AppPreferences.getAppPreferences(self).edit().putBoolean("isAuthUser", true).
                            putBoolean("register_device_this_session", true).putString("userId", userId).apply();

                    logTag("REGISTER_DEVICE", "Device registered count: " + count);
                }

            }
        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }


        // Any dialogPublicitat_ still on screen is dismissed before the initial Publicitat, which
        // still goes through showPublicitat's times limit and showing check.
        if (response != null) {
            Publicitat publi = response.getPublicitatInicial();

            if(publi != null) {
                try {


                    if (dialogPublicitat_ != null && dialogPublicitat_.isShowing()) {
                        dialogPublicitat_.dismiss();
                        dialogPublicitat_ = null;
                    }
                    showPublicitat(response.getPublicitatInicial());

                } catch (Exception e) {
                    Log.e("Error", "Error - "+e.toString(), e);
                }
            }

            // Both static lists are replaced with whatever the response holds, null included;
            // hasPromos treats a null promo list as having no promos.
            ListPubliStatic.list = response.getPublicitatProximity();

            if (response != null) {

                ListPromocionsStatic.setList(response.getPromos());

                if(hasPromos()) {
                    findViewById(R.id.button_promos).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_promos).setEnabled(true);
                }else{
                    findViewById(R.id.button_promos).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_promos).setEnabled(false);
                }
            }


        }

        if (response != null) {
            try {

                Integer db_local_version = response.getDbVersion();
                // A stored version of -1 means no radar DB yet, so a download starts. Otherwise it
                // downloads only when the response carries a different non-null version: stored 4
                // and received 5 downloads, while received 4 or null does not.
                Integer db_current_version = AppPreferences.getAppPreferences(this).getInt("db_radar_version", -1);

                boolean downloadDB = false;

                if (db_current_version == -1)
                    downloadDB = true;
                else if (db_local_version != null && !db_local_version.equals(db_current_version)) {
                    downloadDB = true;
                }

                if (downloadDB) {
                    downloadBDRadar(db_local_version);
                }


            } catch (Exception ex) {
                Log.e("Error", "Error - "+ex.toString(), ex);
            }


        }


    }

    /**
     * Returns true as soon as any promo has a POI with both X and Y set whose per-POI code,
     * getCodi(index), has stored rows. index counts every POI, skipped ones included, so it always
     * matches the POI's position in getPois. An exception inside one promo moves on to the next
     * promo.
     */
    private boolean hasPromos() {
       List<PublicitatProximity> array = ListPromocionsStatic.getList();

        if(array != null) {
            for (PublicitatProximity publicitat: array) {
                try {
                    if (publicitat.getPois() != null){
                        Iterator<Poi> iterator = publicitat.getPois().iterator();

                        int index = 0;
                        while (iterator.hasNext()){
                            Poi poi = iterator.next();

                            if(poi.getX() != null && poi.getY() != null){
                                List<PublicitatDrupalDD> promos = DrupalDB.getPublicitatByCode(this, publicitat.getCodi(index));
                                if (promos != null && !promos.isEmpty()) {
                                    return true;
                                }
                            }
                            index++;
                        }
                    }
                }catch (Exception ex){

                }
            }


        }

        return false;
    }

    private void downloadBDRadar(int db_local_version) {
        // Starts DownloadRadarDBTask with the new version, 0 and the download URL from resources.
        new DownloadRadarDBTask(this, db_local_version, 0).execute(getString(R.string.url_download_bd_radar));
    }


    private static final String TAG = "MainActivity";






    /**
     * Returns the "publiShow" flag from the prefsName file, false when unset, after calling
     * ferPeticioDeNovaPubli.
     */
    private boolean isShowPublic() {

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.prefsName), 0);
        Boolean isShow = sharedPreferences.getBoolean("publiShow", false);

        ferPeticioDeNovaPubli();


        return isShow;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    //GENERAR BOTONS
    private void initObjects() {

        ViewGroup btnEnRuta = (ViewGroup) findViewById(R.id.btn_en_ruta_id);
        putDimensions(btnEnRuta);

        btnEnRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canKillApp = false;

                Intent intent = new Intent(v.getContext(), EnRutaActivity.class);
                startActivity(intent);
            }
        });


        ViewGroup btnMapa = (ViewGroup) findViewById(R.id.btn_mapa_id);
        putDimensions(btnMapa);

        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canKillApp = false;
                Intent intent = new Intent(v.getContext(), MapaActivity.class);
                startActivity(intent);
            }
        });


        ViewGroup btnMisAlertas = (ViewGroup) findViewById(R.id.btn_mis_alertas_id);
        putDimensions(btnMisAlertas);
        btnMisAlertas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canKillApp = false;
                Intent intent = new Intent(v.getContext(), MisAlertasActivity.class);
                startActivity(intent);
            }
        });

        ViewGroup btnSOS = (ViewGroup) findViewById(R.id.btn_sos_alarm_id);
        putDimensions(btnSOS);
        btnSOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canKillApp = false;
                Intent intent = new Intent(v.getContext(), SosAlarmaActivity.class);
                startActivity(intent);
            }
        });



        ViewGroup btnOtrasUtilidades = (ViewGroup) findViewById(R.id.btn_otras_utilidades_id);
        putDimensions(btnOtrasUtilidades);
        btnOtrasUtilidades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canKillApp = false;
                Intent intent = new Intent(v.getContext(), ServiciosActivity.class);
                startActivity(intent);
            }
        });

        ViewGroup btnViajeSin = (ViewGroup) findViewById(R.id.btn_viaje_sin_id);
        putDimensions(btnViajeSin);
        btnViajeSin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canKillApp = false;
                Intent intent = new Intent(v.getContext(), VentajasSinPararActivity.class);
                startActivity(intent);
            }
        });

        ViewGroup btnPromo = (ViewGroup) findViewById(R.id.button_promos);
        putDimensions(btnPromo);
        btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canKillApp = false;
                Intent intent = new Intent(v.getContext(), PromocionsActivity.class);
                startActivity(intent);
            }
        });


        ViewGroup btnGame = (ViewGroup) findViewById(R.id.btn_game);
        putDimensions(btnGame);
        btnGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game starts only when DownloaderActivity reports it can; otherwise an
                // InfoDialog offers the download, where accept runs startDownloadingActivity and
                // cancel does nothing.
                if(DownloaderActivity.canInitGame(MainActivity.this)) {
                    GameActivity.startActivity(MainActivity.this, DownloaderActivity.getPathGame(MainActivity.this));
                }else{
                    new InfoDialog(MainActivity.this, R.string.alert_download_game, getApplicationContext().getString(R.string.download), new InfoDialog.OnAccept() {
                        @Override
                        public void accept() {
                            startDownloadingActivity();

                        }
                    },null, new InfoDialog.OnCancel() {
                        @Override
                        public void cancel() {

                        }
                    }).show();


                }
            }
        });


        // Debug-only panel: a non-empty text opens a PollDialog for a Poll with id -1 built from
        // that text, and an empty text shows the "vacio" error on the field.
        if(IS_DEBUG_PROMOS) {
            findViewById(R.id.debug_equestes).setVisibility(View.VISIBLE);
            Button btn = (Button) findViewById(R.id.debug_equeste_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String txt = ((EditText)findViewById(R.id.debug_equeste_text)).getText().toString();

                    if(txt.isEmpty()){
                        ((EditText)findViewById(R.id.debug_equeste_text)).setError("vacio");
                    }else {
                        new PollDialog(self, new Poll(-1, txt)).show();
                    }
                }
            });

        }

    }


    // converting dp to pixel
    public static float dpToPx(Context context, int valueInDp) {
        // applyDimension multiplies by the display density: 10 dp at density 2.0 gives 20.0 px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }



    /**
     * Draws an opaque rounded rectangle of radius round on a transparent ARGB_8888 bitmap. Then,
     * with SRC_IN, it draws raw only where that shape has pixels, so the corners outside the
     * radius stay transparent and the size matches raw.
     */
    public static Bitmap roundCornerImage(Context context, Bitmap raw, float round) {
        int width = raw.getWidth();
        int height = raw.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);

        final int color = Color.parseColor("#000000");
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        canvas.drawRoundRect(rectF, round, round, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(raw, rect, rect, paint);

        return result;
    }

    /**
     * The game download runs only on a connected wifi network; otherwise the wifi-only
     * DialogNetworkDisabled is shown, unless it already is.
     */
    private void startDownloadingActivity() {
        final ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(this.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi.isConnected()) {
            DownloaderActivity.startActivity(this);
        } else {
            if (dialogNotWifi == null)
                dialogNotWifi = new DialogNetworkDisabled(this, true);
            if (!dialogNotWifi.isShowing())
                dialogNotWifi.show(true);

        }
    }



    /**
     * The listener stays registered and runs on every global layout pass. Whenever the view has a
     * positive width it sets the height equal to that width, which keeps the tile square as the
     * width changes.
     */
    public static void putDimensions(final ViewGroup layout) {
        try {
            ViewTreeObserver observer = layout.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    if (layout.getWidth() > 0) {
                        params.height = layout.getWidth();
                        layout.setLayoutParams(params);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same squaring rule as putDimensions, for an ImageButton.
     */
    public static void putDimensionsImageButton(final ImageButton layout) {
        try {
            ViewTreeObserver observer = layout.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    if (layout.getWidth() > 0) {
                        params.height = layout.getWidth();
                        layout.setLayoutParams(params);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doLog(String msg) {


        // Messages only reach logTag in develop builds.
        if (IS_DEVELOP) logTag(TAG, msg);


    }

    public void logTag(String tag, String msg) {
        // A null message returns at once.
        if (msg == null) return;
        // No volem que quede una traça si no s'esta en mode debug!
        try {
            if (IS_DEBUG || IS_ABERTIS_DEBUG) {


            }
        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }
    }

    /**
     * A background thread waits 500 ms in five sleeps of 100 ms, marks data as available and
     * starts tracking unless it was already started. It then binds to GPSTracker with
     * BIND_AUTO_CREATE through serviceConnection, which onStart must have created first.
     */
    public void initGPSService() {
        try {
            splashThread = new Thread() {

                @Override
                public void run() {
                    while (splashThreadCount == 0) {
                        try {


                            int waited = 0;
                            // Splash screen pauses for 0.5 sec to mostrar el
                            // splash.
                            while (waited < 500) {
                                sleep(100);
                                waited += 100;
                            }
                            splashThreadCount++;

                            DATA_AVAILABLE = true;
                            doLog("Tracking started (onCreate traking): " + isTrackingStarted);

                            if (!isTrackingStarted) {
                                isFirstLoad = true;
                                startTracking();
                            }

                            MainActivity.this.self.bindService(new Intent(MainActivity.this.self, GPSTracker.class), MainActivity.this.serviceConnection, Context.BIND_AUTO_CREATE);


                        } catch (InterruptedException e) {
                            Log.e("Error", "Error - "+e.toString(), e);
                        } finally {
                            // After each pass the thread interrupts itself through this field and
                            // clears it.
                            if (splashThread != null) {
                                splashThread.interrupt();
                                splashThread = null;
                            }
                        }
                    }
                }
            };
            splashThread.start();

        } catch (Exception e) {
            Log.e(TAG, "Error inici: ", e);
        }
    }

    /**
     * Metode que inicia el servei GPSTracker si no ha sigut iniciat
     */
    public void startTracking() {
        // Both gates must pass: isFirstLoad is set by the splash thread and DATA_AVAILABLE after
        // its wait. startService keeps the tracker running apart from the binding, and
        // isTrackingStarted stops later starts.
        if (!isFirstLoad) {
            return;
        }

        try {
            doLog("is Start tracking????");
            if (!DATA_AVAILABLE) {
                return;
            }

            startService(new Intent(this, GPSTracker.class));
            isTrackingStarted = true;
            doLog("START TRACKING!!");
        } catch (Exception e) {
            Log.e(TAG, "Error iniciant servei GPSTracker: ", e);
        }
    }


    private void closeApp() {
        // The task goes to the background first, then the default back handling finishes this
        // activity.
        this.moveTaskToBack(true);
        super.onBackPressed();
    }

    /**
     * Guard set by a back press and cleared 500 ms later.
     */
    private boolean onPressBackToClose = false;

    /**
     * Back never exits directly. The first press opens the close dialog and ignores further
     * presses for 500 ms, and the app closes only through the dialog's button, which calls
     * closeApp.
     */
    @Override
    public void onBackPressed() {
        if (!onPressBackToClose) {
            openDialogCloseApp(false);
            onPressBackToClose = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPressBackToClose = false;
                }
            }, 500);
        }

    }


    private void openDialogCloseApp(boolean showToast) {

        // true shows only the double-back toast; false opens CloseAppDialog, whose click calls
        // closeApp. onBackPressed always passes false.
        if (showToast) {
            try {
                Toast.makeText(this, getResources().getString(R.string.please_doubleclick_back_again_to_exit), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Error", "Error - "+e.toString(), e);
            }
        } else {
            new CloseAppDialog(this, new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        CloseAppDialog dialog = null;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        closeApp();
                    } catch (Exception e) {
                        Log.e("Error", "Error - "+e.toString(), e);
                        Log.e("Error", "Error - "+e.toString(), e);
                    }
                }
            }).show();
        }


    }



    private void ferPeticioDeNovaPubli() {

    }


    @Override
    protected void onStop() {
        // Each receiver is unregistered inside a try block, so one that throws does not stop the
        // later ones.
        super.onStop();

        try {
            unregisterReceiver(mMessageReceiverCONNECTIVITY_CHANGE);
            unregisterReceiver(mMessageReceiverAccident);
        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }
        try {
            unregisterReceiver(mMessageReceiverPush);

        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }
        try {
            unregisterReceiver(mMessageReceiverShowPublicitat);

        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }
        try {
            unregisterReceiver(mMessageReceiverLocaliza);

        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }

    }

    @Override
    protected void onDestroy() {
        // The tracker's onUnbind is called directly, then the binding is released. The static
        // flags are reset so that the next instance starts tracking again, and the notification is
        // removed.
        if (trackerService != null) {
            trackerService.onUnbind(trackerService.iBind);
        }
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            Log.e("Error", "Error - "+e.toString(), e);
        }
        isFirstLoad = false;
        isTrackingStarted = false;

        //notificaió.
        NotificationBuilder.borrarNotificacio(this);

        canKillApp.booleanValue();
        super.onDestroy();
    }

    private void updateToken() {
        // Refresh sends the stored token with the device id; fetchToken sends null instead.
        getAuth(AppPreferences.getAppPreferences(this).getString("DEVICE_ID", null), AppPreferences.getToken(this), 0);

    }

    private void fetchToken() {
        getAuth(AppPreferences.getAppPreferences(this).getString("DEVICE_ID", null), null, 0);
    }

    /**
     * Attempts with count 0 through 5 run, so there are at most six. Success stores the token, its
     * expiration in milliseconds and the version code, starts registerDevice(0) and returns. Any
     * other outcome, such as a non-200 code, an empty body, an empty token or an exception,
     * schedules the next attempt after 3000 ms, so six failures take about 15 s of delays.
     */
    private void getAuth(final String DEVICE_DI, final String token, final int count) {

        if (count > 5) {
            return;
        }
        AbertisRESTService.getAuth(this, DEVICE_DI, token, new ResultReceiver(new Handler()) {
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) {

                if (resultCode == 200) {
                    try {
                        String json = resultData.getString("com.belsator.abertis.aae.REST_RESULT");

                        logTag("PETICIO", "*** json rebut!!!!! ");

                        Gson gson = new Gson();
                        if (StringUtils.isNotEmpty(json)) {

                            AuthResponse response = gson.fromJson(json, AuthResponse.class);
                            if (response.getToken() != null && !response.getToken().isEmpty()) {


                                AppPreferences.setToken(MainActivity.this, response.getToken());
                                AppPreferences.setExpirationDate(MainActivity.this, response.getExpirationDate().getTime());
                                AppPreferences.setTokenVersionCode(MainActivity.this, response.getVersionCode());
                                registerDevice(0);
                                return;
                            }
                        }
                    } catch (Exception t) {
                        Log.e(TAG, "Error a onReceiveResult()", t);
                        t.printStackTrace();
                        logTag("PETICIO", "*** ERROR PETICIÓ REST ESTAT TRANSIT !!!!! " + t.getMessage());
                    }
                } else {
                    logTag("PETICIO", "*** ERROR PETICIÓ REST ESTAT TRANSIT !!!!! resultCode = " + resultCode);
                }

                // Reintentar al cap de 3 segons
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAuth(DEVICE_DI, token, count + 1);
                    }
                }, 3000);
            }
        });
    }


    //resposta de la aplicación quan sol·licita permisos
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked, and it belongs to ACCESS_COARSE_LOCATION, the first
        // permission in the request.
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {

            permissionsRequested = false;

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                doLocationPermissionsActions();

            } else {
                showNoLocationPermissionDialog();
            }
        }
    }



    private void showLocationPermissionDialog() {

        // Both location permissions are asked for in one request under
        // REQUEST_ACCESS_FINE_LOCATION.
        permissionsRequested = true;
        ActivityCompat.requestPermissions(this,
                new String[]{permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION},REQUEST_ACCESS_FINE_LOCATION);
    }

    private void doLocationPermissionsActions() {

    }

    private void showNoLocationPermissionDialog() {

    }


    public  static void killApp(final boolean killSafely) {

        // true runs pending finalizers and calls System.exit(0); false kills this process by its
        // own pid.
        if (killSafely) {
            System.runFinalization();
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
