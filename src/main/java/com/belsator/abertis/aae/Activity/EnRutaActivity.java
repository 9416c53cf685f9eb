/*
 * Runs the on-route screen. Broadcast receivers deliver position, speed, radar, road-movement,
 * nearby-POI, GPS-accuracy and connectivity updates. They keep the road state in fields:
 * currentPK, ultimViaID, ultimSentit, ESTIC_ABERTIS, currentLocation_ and velocitat. Every change
 * is pushed to the active view fragment through the EnRutaListener held in mViewListener.
 * peticioREST builds a traffic request from that state, and tractarResposta turns the JSON reply
 * into sorted Item lists, which later GPS fixes prune by distance. onCreate must run before
 * onStart, because it creates the lists, fragments and listener that every receiver and the
 * onStart steps use.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.AsyncTask.AsyncEnRuta;
import com.belsator.abertis.aae.Dialog.AvisosSonorsEnRutaDialog;
import com.belsator.abertis.aae.Dialog.DialogGPSDisabled;
import com.belsator.abertis.aae.Dialog.DialogNetworkDisabled;
import com.belsator.abertis.aae.Dialog.DialogPeatge;
import com.belsator.abertis.aae.Dialog.ErrorServerDialog;
import com.belsator.abertis.aae.Model.AbertisObjects;
import com.belsator.abertis.aae.Model.EnRutaItems.Accident;
import com.belsator.abertis.aae.Model.EnRutaItems.AreaServei;
import com.belsator.abertis.aae.Model.EnRutaItems.Incidencia;
import com.belsator.abertis.aae.Model.EnRutaItems.Item;
import com.belsator.abertis.aae.Model.EnRutaItems.ItemBuilder;
import com.belsator.abertis.aae.Model.EnRutaItems.Obra;
import com.belsator.abertis.aae.Model.EnRutaItems.PanellInformacio;
import com.belsator.abertis.aae.Model.EnRutaItems.RadarEnRuta;
import com.belsator.abertis.aae.Model.EnRutaItems.Retencio;
import com.belsator.abertis.aae.Model.EnRutaItems.Sortida;
import com.belsator.abertis.aae.Model.EnRutaItems.TomTomItem;
import com.belsator.abertis.aae.Model.EnRutaItems.TruckPark;
import com.belsator.abertis.aae.Model.GeocodingResponse;
import com.belsator.abertis.aae.Model.Subtravel;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.fragment.EnRutaDrawerFragment;
import com.belsator.abertis.aae.fragment.EnRutaVistaCompletaFragment;
import com.belsator.abertis.aae.fragment.EnRutaVistaSimplificadaFragment;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.preferences.EnRutaPreferences;
import com.belsator.abertis.aae.services.GPS.DetectarRadar;
import com.belsator.abertis.aae.services.TTS.TtsRefactorText;
import com.belsator.abertis.aae.services.TTSService;
import com.belsator.abertis.aae.sqlite.AutopistasDB;
import com.belsator.abertis.aae.sqlite.models.Consulta;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;
import com.belsator.abertis.aae.sqlite.models.Moviment;
import com.belsator.abertis.aae.sqlite.models.Radar;
import com.belsator.abertis.aae.utils.AndroidUtils.AndroidUtils;
import com.belsator.abertis.aae.utils.AndroidUtils.LinearLayoutFactory;
import com.belsator.abertis.aae.utils.ListUtils;
import com.belsator.abertis.aae.utils.NumberUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also receives drawer option callbacks and header menu and view-switch events. Receivers
 * registered with registerReceiver and no handler run on the main thread, so the fields below are
 * shared between receivers, option callbacks and REST results without locking.
 */
public class EnRutaActivity extends FragmentActivity implements EnRutaDrawerFragment.NavigationDrawerCallbacks,
        HeaderLayout.OnMenuPressedCallback, HeaderLayout.OnSwitchViewChangeCallback {
    /**
     * Request code sent with both location permissions in showLocationPermissionDialog.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION = 11;
    /**
     * Asset name of the speed-alert sound; playAvisSonorVelocitat and stopAvisSonorVelocitat both
     * lazy-load it into soundPool.
     */
    public static final String BEEP_VELOCITAT_MP3 = "beep.mp3";
    /**
     * After each beep, timeoutAvisExcesVelocitat stays false for this many milliseconds, so at
     * most one beep starts per 5 s.
     */
    private static final long FIVE_SECONDS_DELAY_MILLIS = 5000;
    /**
     * Delay before the GPS or network dialog is shown by inspectNetWorkAndGPS.
     */
    private static final long MILIS_GPS_DELAY = 1000;
    public boolean IS_DEBUG;
    private static final String TAG = "EnRutaActivity";
    /**
     * In borrarItemsPerDistancia, a Sortida or AreaServei closer than this many metres becomes a
     * removal candidate even while still approaching.
     */
    private static final int ZONE_REMOVE_EXIT = 100;
    /**
     * Metres within which an item starts tracking its minimum distance while ESTIC_ABERTIS is
     * true. Mobile radars only become the current radar inside this range.
     */
    public static final int METERS_TO_INIT_REMOVE_WITH_DISTANCE = 750;
    /**
     * Items other than exits and service areas become removal candidates only when moving away and
     * farther than this many metres.
     */
    public static final int SAFE_ZONE_REMOVE_WITH_DISTANCE = 50;
    /**
     * Compared with accuracyCount. A bad GPS report sets the count to 4 (≥ 2, signal bad) and a
     * good one sets it to 0 (signal good).
     */
    private static final int VAGADES_TO_AVIS_EXCES_VELOCITAT = 2;
    /**
     * Static, so it is shared by every instance of the activity. onStart sets it after registering
     * all receivers and onStop clears it, so a second onStart without an onStop does not register
     * the receivers again.
     */
    private static Boolean isRegitered;
    /**
     * Items already spoken by speakOut; contains() uses Item equality to skip repeats.
     */
    public List<Item> listSpeakItem_;
    /**
     * Texts already spoken with no item attached. removeEventsTTS clears it when the user leaves
     * the network, so the same texts can be spoken again later.
     */
    public List<String> listSpeak_;
    /**
     * Kilometre point from the last movement or from preferences. While it is null, printEvent
     * keeps every item and peticioREST sends an empty pk.
     */
    public Integer currentPK;
    /**
     * True while the latest movement (or the stored esticAbertis preference) says the user is on
     * the network. It selects the REST mode, the sort order of listItems_ and the first-distance
     * rule in borrarItemsPerDistancia.
     */
    public boolean ESTIC_ABERTIS;
    /**
     * tractarResposta replaces this list on each response; borrarEventsAnteriors and
     * borrarItemsPerDistancia remove entries that are behind the user or passed.
     */
    public LinkedList<Item> listItems_;
    /**
     * Travel-time entries from the last response, kept sorted by sortTiempos.
     */
    public List<Subtravel> listTiempos_;
    public String municipio;
    /**
     * Road and direction of the last movement. peticioREST and printEvent compare items against
     * them. They are reset to null when leaving the network.
     */
    public String ultimViaID;
    public String ultimSentit;
    public boolean textToSpeechEnable;
    /**
     * Set from GPS broadcasts, or rebuilt from stored coordinates by
     * refreshVariablesPerPreferencies. Distance updates and request coordinates read it.
     */
    public Location currentLocation_;
    /**
     * Current speed. GPS values of 5 or less are stored as 0. It stays null until a first value
     * arrives or is read from preferences.
     */
    public Integer velocitat;
    /**
     * Radars are shown by default. initIsShowRadar stays false until the first
     * onRadaresOptionChange, so that first call shows no toast.
     */
    public boolean isShowRadar = true;
    boolean initIsShowRadar = false;
    public boolean isShowSortida = false;
    public boolean isShowAreaServei = false;
    public boolean isShowPanells = false;
    public boolean isShowObres = false;
    public boolean isShowAccidents = false;
    public boolean isShowIncidencies = false;
    public boolean isShowRetencions = false;
    public boolean isShowTruckPark = false;
    public boolean isShowTiemposRecorridos = false;
    /**
     * Movement last accepted by tractarReceiverABERTIS; isMovimentRepetit and both toll-dialog
     * methods read it.
     */
    public Moviment ultimMoviment;
    /**
     * The fragment currently in R.id.container. changeViewSimplificada and changeViewCompleta swap
     * it, so later updates reach the visible view.
     */
    EnRutaListener mViewListener;
    private EnRutaActivity self = this;
    private Logger LOG = LoggerFactory.getLogger(EnRutaActivity.class);
    private boolean IS_ABERTIS_DEBUG;
    /**
     * Lets the first off-network request go out at any speed. It is cleared after the first 200
     * response that parses without error.
     */
    public boolean firstPeticioEstatTransit = true;
    /**
     * Time and coordinates of the last traffic request, exposed through getUltimaConsulta.
     */
    private Consulta ultimaConsulta;
    private GeocodingResponse geocoding;
    /**
     * User speed limit. It is set by onVelocidadMaximaChange, or read lazily from the
     * ConfigEnRuta_velocidadMaxima preference while null.
     */
    private Integer velocitatMaxima;
    private SoundPool soundPool;
    private Integer soundAvisVelocitat;
    private DialogNetworkDisabled dialogNetWorkDisabled;
    /**
     * Highest retry counter getEstatTransit accepts before it shows the server-error dialog.
     */
    private int MAX_INTENTS;
    private LinearLayout mButtonrReportar;
    /**
     * Id of the last movement passed to tractarReceiverABERTIS, used in the repeat test of the
     * movement receiver.
     */
    private Integer ultimMovimentId;
    private AsyncEnRuta asyncEnRuta;
    /**
     * Entry toll dialog. A new entry or exit toll dialog closes it first; the exit dialog itself
     * is not stored here.
     */
    private DialogPeatge dialogPeatge;
    private DialogGPSDisabled dialogGPSDisabled;
    /**
     * Sound-alert switches from the drawer. Both start false, so no beep plays until the option
     * callbacks enable them.
     */
    private boolean avisExcesVelocitatEnable = false;
    private boolean avisExcesVelocitatRadarEnable = false;
    /**
     * One beep per over-speed episode: it is set false after a beep and set true again only when
     * speed is back under every limit.
     */
    private boolean AVIS = true;
    /**
     * False during the 5 s after a beep; a Handler callback sets it back to true.
     */
    private boolean timeoutAvisExcesVelocitat = true;
    /**
     * Set at the end of each onStart. Option callbacks that arrive before the first onStart log no
     * analytics event.
     */
    private Boolean oncreate_called = false;
    private FirebaseAnalytics fbAnalytics;
    private boolean permissionsRequested;
    AvisosSonorsEnRutaDialog avisosSonorsEnRutaDialog;
    private EnRutaDrawerFragment mEnRutaDrawerFragment;
    private EnRutaVistaCompletaFragment mVistaCompletaFragment;
    private EnRutaVistaSimplificadaFragment mVistaSimplificadaFragment;
    /**
     * Only the accuracy receiver changes it, to 4 or 0. badGPSSignal then suppresses speed beeps
     * while the signal is bad.
     */
    private int accuracyCount = 0;
    private boolean badGPSSignal = false;
    private SharedPreferences sharedPreferencesAutopistas;
    private SharedPreferences sharedPreferencesEnRuta;
    /**
     * Radar being shown: fixed radars from broadcasts or the nearest qualifying mobile radar.
     * Speed checks and background colours read it.
     */
    private RadarEnRuta radarEnRuta_;
    /**
     * Mobile radars from the last REST response, checked against distance by
     * comprovarSiHiHaRadarMovilAprop.
     */
    private List<RadarEnRuta> listRadarsMovils_;
    /**
     * Nearby points of interest while off the network, rebuilt by mMessageReceiverPoisForaAbertis
     * and kept sorted.
     */
    public List<Item> poisForaAbertis_;
    /**
     * Handles the gps and velocitat actions. Either can carry a speed, and a gps intent may also
     * carry a new Location.
     */
    private BroadcastReceiver mMessageReceiverTraker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    // GPS
                    if (intent != null && "android.intent.action.gps".equals(intent.getAction())) {
                        // Localització
                        Location location = intent.getParcelableExtra("android.intent.extra.gps_location");
                        // Distances are refreshed before pruning, because borrarItemsPerDistancia
                        // compares the fresh distances with each item's stored minimum.
                        if (location != null) {
                            currentLocation_ = location;
                            // Update distancies
                            updateDistancies();
                            borrarItemsPerDistancia();
                            comprovarSiHiHaRadarMovilAprop();
                        }
                        // Velocitat
                        Integer velocitatGPS = intent.getIntExtra("android.intent.gps_velocitat", -1);
                        // -1 marks an intent with no speed. Values of 5 or less become 0, e.g. 4 →
                        // 0, while 6 → 6. Both speed checks then run against the new value.
                        if (velocitatGPS != -1) {
                            if (velocitatGPS > 5) {
                                Integer velocitat = velocitatGPS;
                                self.velocitat = velocitat;
                                mViewListener.posarVelocitat(velocitat);
                            } else {
                                Integer velocitat = 0;
                                self.velocitat = velocitat;
                                mViewListener.posarVelocitat(velocitat);
                            }
                            comprovarExcesDeVelocitat();
                            comprovarVelocitatPerRadar();
                        }
                    }
                }
                // The velocitat action updates speed and the over-speed check only; it does not
                // recolour the radar box.
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "android.intent.action.velocitat".equals(intent.getAction())) {
                        Integer velocitat = intent.getIntExtra("android.intent.extra.velocitat", -1);
                        if (velocitat != -1) {
                            self.velocitat = velocitat;
                            mViewListener.posarVelocitat(velocitat);
                            comprovarExcesDeVelocitat();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reacts to connectivity and location-provider changes. Both refresh the GPS and network
     * dialogs, but only a connectivity change with an active connection triggers a new traffic
     * request.
     */
    private BroadcastReceiver mMessageReceiverCONNECTIVITY_CHANGE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResultCode() == Activity.RESULT_OK) {
                if (intent != null) {
                    // Comprovem si tenim GPS
                    inspectNetWorkAndGPS();

                    String action = intent.getAction();
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        if (isConnected(context)) {
                            peticioREST(null);
                        }
                    }
                }
            }
        }

        // Uses the active network only; no active network counts as disconnected.
        public boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        }
    };
    /**
     * Triggered by broadcasts whose ferpeticio extra is true, and asks for a fresh traffic
     * request; the repeating sender is presumably the AsyncEnRuta started in onStart.
     */
    private BroadcastReceiver mMessageReceiverEnRutaASYNKTASK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "android.intent.action.asynktask".equals(intent.getAction())) {
                        boolean ferpeticio = intent.getBooleanExtra("android.intent.extra.asynktask_ferpeticio", false);
                        if (ferpeticio) {
                            peticioREST(null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private BroadcastReceiver mMessageReceiverRadar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && (
                            "com.belsator.abertis.aae.detectar_radar.action.radar".equals(intent.getAction()) ||
                                    "com.belsator.abertis.aae.detectar_radar.action.radar.oposat".equals(intent.getAction())
                    )) {
                        // The radar and radar.oposat actions both carry a Radar that replaces the
                        // current one through newRadar.
                        Radar radar = (Radar) intent.getSerializableExtra("com.belsator.abertis.aae.detectar_radar.extra.radar");
                        newRadar(radar);
                    } else if (getResultCode() == Activity.RESULT_OK) {
                        // no_radar clears the radar field and the view, so the speed and colour
                        // checks below no longer see a radar.
                        if (intent != null && "com.belsator.abertis.aae.detectar_radar.action.no_radar".equals(intent.getAction())) {
                            logTag2("RADAR-ENRUTA", "ACTION: NO RADAR");
                            radarEnRuta_ = null;
                            mViewListener.onRadarDetect(null);
                            comprovarVelocitatPerRadar();
                        }
                    }
                }
                // Comprovem si hi ha excés de velocitat
                comprovarExcesDeVelocitat();
                // Update distancies
                updateDistancies();
                // Comprovar si hi ha radar per pintar o no
                comprovarVelocitatPerRadar();
                comprovarSiHiHaRadarMovilAprop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private BroadcastReceiver mMessageReceiverAbertisInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "android.intent.action.abertis_info".equals(intent.getAction())) {
                        Moviment moviment = (Moviment) intent.getSerializableExtra("android.intent.extra.moviment");
                        if (moviment != null) {
                            // A movement is skipped only when it matches the previous one by id or
                            // by all fields. Example: ultimMoviment id 7, incoming id 7 →
                            // isMovimentRepetit returns true and nothing is processed. Id 8 with a
                            // different punt km goes on to tractarReceiverABERTIS.
                            if (((ultimMovimentId != null && ultimMovimentId.equals(moviment.getId()))
                                    || (ultimMoviment != null))
                                    && isMovimentRepetit(moviment)) {
                                logTag("MOVIMENT", "moviment repetit (id: " + moviment.getId() + ")");
                            } else {
                                // damos el valor de movimiento para compararlo
                                ultimMovimentId = moviment.getId();
                                logTag("MOVIMENT", "notificació del GPS que ha detectar Moviment nou (id: " + moviment.getId() + ")");
                                tractarReceiverABERTIS(moviment);
                            }
                        }
                        // Runs for every abertis_info intent, even a repeated one, so the report
                        // button follows the stored esticAbertis preference.
                        checkModeReportarIncidencia();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives ids of nearby service areas. Each one is looked up in the local database with the
     * position stored in preferences, the list is sorted and the result replaces poisForaAbertis_.
     */
    private BroadcastReceiver mMessageReceiverPoisForaAbertis = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "com.belsator.abertis.aae.pois.action.poi.PROXIMITY".equals(intent.getAction())) {
                        AutopistasDB sqLite = new AutopistasDB(self, getResources().getString(R.string.databaseName));
                        List<Item> poisForaAbertisTemp = new ArrayList<Item>();
                        // AreaServei
                        ArrayList<String> poisAreaServeiList = intent.getStringArrayListExtra("com.belsator.abertis.aae.pois.extra.poi.PROXIMITY.AREASERVEI");
                        SharedPreferences pref = AppPreferences.getAppPreferences(self);
                        String currentLon_ = pref.getString("currentLon", "");
                        String currentLat_ = pref.getString("currentLat", "");
                        Location locationEnRuta = new Location("dummyLocation");
                        // With no stored position, parseDouble("") throws and the outer catch
                        // leaves the previous POI list unchanged.
                        locationEnRuta.setLongitude(Double.parseDouble(currentLon_));
                        locationEnRuta.setLatitude(Double.parseDouble(currentLat_));
                        if (poisAreaServeiList != null) {
                            for (String id : poisAreaServeiList) {
                                AreaServei areaServei = sqLite.getPoisById(self, id, locationEnRuta, System.currentTimeMillis());
                                if (areaServei != null) {
                                    poisForaAbertisTemp.add(areaServei);
                                }
                            }
                        }
                        // Ordenamos
                        Collections.sort(poisForaAbertisTemp);
                        self.poisForaAbertis_ = poisForaAbertisTemp;
                        mViewListener.onItemForaAbertis(self.poisForaAbertis_);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private BroadcastReceiver mMessageReceiverACCURACY_GPS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "com.belsator.abertis.aae.pois.action.gps.ACCURACY_GPS".equals(intent.getAction())) {
                        int accuracy = intent.getIntExtra("com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS", -1);
                        // Si és -1 l'intent no porta el nivell i mirem el proveïdor
                        if (accuracy == -1) {
                            boolean lowAccuracy = intent.getBooleanExtra("com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS_BAD", false);
                            String provider = intent.getStringExtra("com.belsator.abertis.aae.pois.extra.gps.ACCURACY_GPS_PROVIDER");
                            if (provider != null && provider.equalsIgnoreCase("GPS")) {
                                if (lowAccuracy) {
                                    accuracyCount = 4; // senyal dolent
                                } else {
                                    accuracyCount = 0; // senyal bo
                                }
                            }
                        }
                        // With the threshold of 2, a count of 4 marks the signal bad and 0 marks
                        // it good; the view is told on every intent.
                        badGPSSignal = accuracyCount >= VAGADES_TO_AVIS_EXCES_VELOCITAT;
                        mViewListener.onBadAccuracyGPS(badGPSSignal);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Header switch: true shows the simplified fragment, false the complete one.
     */
    @Override
    public void onSwitchViewChange(boolean isVistaSimplificadaOn) {
        if (isVistaSimplificadaOn)
            changeViewSimplificada();
        else
            changeViewCompleta();
    }

    /**
     * Order matters here. The drawer must be found before isVistaSimplificada is called on it, and
     * the preferences must be loaded before textToSpeechEnable is read. Only one of the two
     * fragments is added; the other is created now but attached only when the user switches views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activar layout
        setContentView(R.layout.activity_en_ruta);
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        logTag("EnRuta", "onCreate EnRuta");

        // BOOL PARA MOSTRAR EL DIALOG DE AVISOS SONORS
        if (AppPreferences.getAppPreferences(this).getBoolean("is_first_load_en_ruta", true))
            openDialogActivarAvisosSonors();

        // Created here so that receivers and onStart never meet null lists.
        listItems_ = new LinkedList<Item>();
        listTiempos_ = new LinkedList<Subtravel>();
        municipio = null;

        MAX_INTENTS = getResources().getInteger(R.integer.max_intents);

        IS_DEBUG = getResources().getBoolean(R.bool.IS_DEBUG);
        IS_ABERTIS_DEBUG = getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);

        ESTIC_ABERTIS = false;
        // init componentes
        initBtnBackHome();
        initDrawer();

        initSharedPreferencesAutopistas();
        initSharedPreferencesEnRuta();

        // Voice alerts start from the stored value in the app preferences;
        // onActivarSonidoVozOptionChange updates the field later.
        textToSpeechEnable = sharedPreferencesAutopistas.getBoolean("ConfigEnRuta_activarSonidoVoz", false);

        // Notificació
        NotificationBuilder.createNotificationSimple(this, NotificationBuilder.ActivityToGo.EnRutaActivity);
        logTag("EnRuta", "onCreate en ruta....");

        // Creem els fragments
        mVistaSimplificadaFragment = new EnRutaVistaSimplificadaFragment();
        mVistaCompletaFragment = new EnRutaVistaCompletaFragment();

        // Llistes per fer TTS
        listSpeak_ = new ArrayList<String>();
        listSpeakItem_ = new ArrayList<Item>();

        // utilitzar preferences per saber quin activar
        boolean isVistaSimplificada = EnRutaPreferences.getIsVistaSimplificada(this);

        // The stored choice decides which fragment is attached and which one mViewListener points
        // to; header and drawer are then set to match.
        if (isVistaSimplificada) {
            getSupportFragmentManager()
                    // Afegim el fragment simplificat al contenidor
                    .beginTransaction().add(R.id.container, mVistaSimplificadaFragment).commit();
            mViewListener = mVistaSimplificadaFragment;
        } else {
            getSupportFragmentManager()
                    // Afegim el fragment complet al contenidor
                    .beginTransaction().add(R.id.container, mVistaCompletaFragment).commit();
            mViewListener = mVistaCompletaFragment;
        }

        mEnRutaDrawerFragment.isVistaSimplificada(isVistaSimplificada);
        setUpHeader(isVistaSimplificada);

    }

    /**
     * Both buttons write the choice to the drawer and to EnRutaPreferences and then close the
     * dialog; yes enables voice alerts, no disables them.
     */
    private void openDialogActivarAvisosSonors() {


        avisosSonorsEnRutaDialog = new AvisosSonorsEnRutaDialog(
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEnRutaDrawerFragment.changeValue("ConfigEnRuta_activarSonidoVoz", true);
                        EnRutaPreferences.getEnRutaPreferences(self).edit().putBoolean("ConfigEnRuta_activarSonidoVoz", true).apply();

                        if (avisosSonorsEnRutaDialog != null)
                            avisosSonorsEnRutaDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEnRutaDrawerFragment.changeValue("ConfigEnRuta_activarSonidoVoz", false);
                        EnRutaPreferences.getEnRutaPreferences(self).edit().putBoolean("ConfigEnRuta_activarSonidoVoz", false).apply();

                        if (avisosSonorsEnRutaDialog != null)
                            avisosSonorsEnRutaDialog.dismiss();
                    }
                }
        );
        avisosSonorsEnRutaDialog.show();
    }

    /**
     * Uses replace, so only one fragment is in the container. The choice is persisted and the
     * listener swapped, so later updates reach the new view. Analytics is logged only after
     * onStart has run once.
     */
    private void changeViewSimplificada() {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "cambio vista");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "simplificada");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Modifiquem Fragment
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mVistaSimplificadaFragment).commit();
            // Deixem guardat al preference
            EnRutaPreferences.setIsVistaSimplificada(this, true);
            // Canviem el listener perquè actualitzi el nou fragment
            mViewListener = mVistaSimplificadaFragment;
            // Drawer actualitzar
            mEnRutaDrawerFragment.isVistaSimplificada(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as changeViewSimplificada, for the complete view.
     */
    private void changeViewCompleta() {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "cambio vista");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "completa");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Modifiquem Fragment
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mVistaCompletaFragment).commit();
            // Deixem guardat al preference
            EnRutaPreferences.setIsVistaSimplificada(this, false);
            // Canviem el listener perquè actualitzi el nou fragment
            mViewListener = mVistaCompletaFragment;
            // Drawer actualitzar
            mEnRutaDrawerFragment.isVistaSimplificada(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header is found through the platform FragmentManager, not the support one used for the
     * view fragments.
     */
    private void setUpHeader(boolean isVistaSimplificada) {
        HeaderLayout headerLayout = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);

        headerLayout.setUp(getResources().getString(R.string.avisos_en_ruta), R.drawable.ic_avisos);
        headerLayout.setVistaSwitch(isVistaSimplificada);
    }

    /**
     * Each start does the same steps in order: register receivers once, reload the road state from
     * preferences, send a request, show the stored speed, restore the radar and start AsyncEnRuta.
     * Any exception skips the remaining steps of the try block but still sets oncreate_called and
     * checks GPS and network.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();

            // Asks for both location permissions when either one is missing.
            if (ContextCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(this,
                            "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                    ) {

                showLocationPermissionDialog();
            }

            if (isRegitered == null || !isRegitered) {
                // GPS i velocitat
                IntentFilter filterTracker = new IntentFilter("android.intent.enRuta");
                filterTracker.addAction("android.intent.action.gps");
                filterTracker.addAction("android.intent.action.velocitat");
                registerReceiver(mMessageReceiverTraker, filterTracker);

                // ABERTISINFO
                IntentFilter filterABERTIS_INFO = new IntentFilter("android.intent.enRuta");
                filterABERTIS_INFO.addAction("android.intent.action.abertis_info");
                registerReceiver(mMessageReceiverAbertisInfo, filterABERTIS_INFO);

                // EnRutaASYNKTASK
                IntentFilter filterEnRutaASYNKTASK = new IntentFilter("android.intent.enRuta");
                filterEnRutaASYNKTASK.addAction("android.intent.action.asynktask");
                registerReceiver(mMessageReceiverEnRutaASYNKTASK, filterEnRutaASYNKTASK);

                // RADAR
                IntentFilter filterRadar = new IntentFilter("android.intent.enRuta");
                filterRadar.addAction("com.belsator.abertis.aae.detectar_radar.action.radar");
                filterRadar.addAction("com.belsator.abertis.aae.detectar_radar.action.radar.oposat");
                filterRadar.addAction("com.belsator.abertis.aae.detectar_radar.action.no_radar");
                registerReceiver(mMessageReceiverRadar, filterRadar);

                // POI FORA ABERTIS
                IntentFilter filterPois = new IntentFilter("android.intent.enRuta");
                filterPois.addAction("com.belsator.abertis.aae.pois.action.poi.PROXIMITY");
                registerReceiver(mMessageReceiverPoisForaAbertis, filterPois);

                // CONNECTIVITY INTERNET STUFF
                IntentFilter filterConnectivity = new IntentFilter();
                filterConnectivity.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filterConnectivity.addAction("android.location.PROVIDERS_CHANGED");
                registerReceiver(mMessageReceiverCONNECTIVITY_CHANGE, filterConnectivity);

                // ACCURACY GPS
                IntentFilter filterAccuracyGPS = new IntentFilter();
                filterAccuracyGPS.addAction("com.belsator.abertis.aae.pois.action.gps.ACCURACY_GPS");
                registerReceiver(mMessageReceiverACCURACY_GPS, filterAccuracyGPS);

                isRegitered = true;
            }

            // <Preferences>
            refreshVariablesPerPreferencies();
            peticioREST(null);
            velocitatInicial();
            // </Preferences>

            logTagState();


            // With ESTIC_ABERTIS false, the pending spoken texts are also cleared.
            if (ESTIC_ABERTIS) {
                mViewListener.estemAbertis();
            } else {
                mViewListener.noEstemAbertis();
                removeEventsTTS();
            }


            // A radar detected in the opposite direction takes priority over the current one; each
            // path then reruns the speed, distance and colour checks.
            if (DetectarRadar.currentRadarOposat != null) {
                newRadar(DetectarRadar.currentRadarOposat);

                // Comprovem si hi ha excés de velocitat
                comprovarExcesDeVelocitat();
                // Update distancies
                updateDistancies();
                // Comprovar si hi ha radar per pintar o no
                comprovarVelocitatPerRadar();
            } else if (DetectarRadar.currentRadar != null) {
                newRadar(DetectarRadar.currentRadar);

                // Comprovem si hi ha excés de velocitat
                comprovarExcesDeVelocitat();
                // Update distancies
                updateDistancies();
                // Comprovar si hi ha radar per pintar o no
                comprovarVelocitatPerRadar();
            }

            executarAsynTask();

            mButtonrReportar = (LinearLayout) findViewById(R.id.LinearLayout_reportarincidencia);
            // When IS_EVOL_17 is set the button is enabled here; checkModeReportarIncidencia then
            // cannot disable it, because disableBtnReportIncidencia does nothing under that flag.
            if (getResources().getBoolean(R.bool.IS_EVOL_17)) {
                enableBtnReportatIncidencia();
            } else {
                disableBtnReportIncidencia();
            }

            // Intent Reportar incidencia
            mButtonrReportar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "reportar incidencia");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "reportar");
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(v.getContext(), ReportarIncidenciaActivity.class);
                    startActivity(intent);

                }
            });
            checkModeReportarIncidencia();

        } catch (Exception e) {
            e.printStackTrace();
        }
        oncreate_called = true;

        inspectNetWorkAndGPS();
    }

    /**
     * Records that permissions were requested and asks for coarse and fine location together.
     */
    private void showLocationPermissionDialog() {
        permissionsRequested = true;

        ActivityCompat.requestPermissions(this, new String[]{
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"
        },
                REQUEST_ACCESS_FINE_LOCATION);
    }

    /**
     * Reads the esticAbertis preference, not the ESTIC_ABERTIS field, to choose the button state.
     */
    private void checkModeReportarIncidencia() {
        try {
            // Estem dins o fora d'Abertis
            if (AppPreferences.getAppPreferences(this).getBoolean("esticAbertis", false)) {
                enableBtnReportatIncidencia();
            } else {
                disableBtnReportIncidencia();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under IS_EVOL_17 this returns without change, so the button stays enabled.
     */
    private void disableBtnReportIncidencia() {
        if (!getResources().getBoolean(R.bool.IS_EVOL_17)) {
            mButtonrReportar.setEnabled(false);
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > 15) {
                mButtonrReportar.setBackground(getResources().getDrawable(R.drawable.style_btn_rectangle_disable));
            } else {
                //noinspection deprecation
                mButtonrReportar.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_btn_rectangle_disable));
            }
        }
    }

    private void enableBtnReportatIncidencia() {
        mButtonrReportar.setEnabled(true);

        if (Build.VERSION.SDK_INT > 15) {
            mButtonrReportar.setBackground(getResources().getDrawable(R.drawable.style_btn_rectangle));
        } else {
            //noinspection deprecation
            mButtonrReportar.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_btn_rectangle));
        }
    }

    /**
     * A new AsyncEnRuta is created on every onStart; onStop cancels the current one and onDestroy
     * destroys it.
     */
    private void executarAsynTask() {
        try {
            asyncEnRuta = new AsyncEnRuta(self);
            asyncEnRuta.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeEventsTTS() {
        if (listSpeak_ != null)
            listSpeak_.clear();
    }

    /**
     * Stops speech and the speed beep whenever the activity loses focus.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TTSService.stopSpeak(this);

        // Quan perdem el focus aturem l'audio
        try {
            stopAvisSonorVelocitat();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * radarEnRuta_ is replaced even when radars are hidden; only the view update depends on
     * isShowRadar. The speed checks can still use the radar.
     */
    private void newRadar(Radar radar) {
        Log.i(TAG, "newRadar " + radar.getVia());
        // Processem el Radar
        radarEnRuta_ = ItemBuilder.processarRadar(self, radar, currentLocation_);

        // Actualitzem el layout
        if (isShowRadar) {
            logTag2("RADAR-ENRUTA", "ACTION: TROBAT RADAR (" + radarEnRuta_.getId() + " T: "
                    + radarEnRuta_.getTitle() + ")");
            mViewListener.onRadarDetect(radarEnRuta_);
        }
    }

    /**
     * Needs a non-null ultimMoviment. It returns true on equal ids; otherwise every compared field
     * must match through the null-tolerant equals helpers, coordinates included.
     */
    private boolean isMovimentRepetit(Moviment moviment) {
        if (ultimMoviment.getId().equals(moviment.getId())) {
            return true;
        } else {
            return NumberUtils.equalsNull(ultimMoviment.getPuntKm(), moviment.getPuntKm())
                    && StringUtils.equalsNull(ultimMoviment.getEntrada_pcn1(), moviment.getEntrada_pcn1())
                    && StringUtils.equalsNull(ultimMoviment.getSortida_pcn1(), moviment.getSortida_pcn1())
                    && StringUtils.equalsNull(ultimMoviment.getNomPeatge(), moviment.getNomPeatge())
                    && StringUtils.equalsNull(ultimMoviment.getSentit(), moviment.getSentit())
                    && StringUtils.equalsNull(ultimMoviment.getVia_id(), moviment.getVia_id())
                    && StringUtils.equalsNull(ultimMoviment.getLimit(), moviment.getLimit())
                    && StringUtils.equalsNull(ultimMoviment.getTipusPeatge(), moviment.getTipusPeatge())
                    && StringUtils.equalsNull(Boolean.valueOf(ultimMoviment.isCanviVia()), Boolean.valueOf(moviment.isCanviVia()))
                    && StringUtils.equalsNull(ultimMoviment.getIsAcces(), moviment.getIsAcces())
                    && StringUtils.equalsNull(Boolean.valueOf(ultimMoviment.isBarreraDePass()), Boolean.valueOf(moviment.isBarreraDePass()))
                    && NumberUtils.equalsNull(ultimMoviment.getX(), moviment.getX())
                    && NumberUtils.equalsNull(ultimMoviment.getY(), moviment.getY());
        }
    }

    /**
     * On the network it updates PK, road and direction, shows the entry toll dialog and either
     * sends a request or prunes items already passed. Off the network it clears all road state and
     * shows the exit toll dialog when there is one.
     */
    private void tractarReceiverABERTIS(Moviment moviment) {

        if (moviment == null) {
            return;
        }

        try {

            ultimMoviment = moviment;
            ESTIC_ABERTIS = moviment.isEstic_abertis();

            if (ESTIC_ABERTIS) {
                mViewListener.estemAbertis();
                // A movement with an entry point counts as a change of direction and forces a new
                // request.
                boolean canviSentit = StringUtils.isNotEmpty(moviment.getEntrada_pcn1());

                Boolean peatgeAmbTicket = null;
                // Si hi ha peatge es fa una petició forçada
                if (StringUtils.isNotEmptyTrim(moviment.getNomPeatge())) {
                    peatgeAmbTicket = true;
                }

                // PK anterior al moviment
                Integer peatgePk = currentPK;

                // A first known PK forces a request, as does a direction different from the last
                // one.
                if (currentPK == null && moviment.getPuntKm() != null) {
                    canviSentit = true;
                }

                if (StringUtils.notEqual(ultimSentit, moviment.getSentit())) {
                    canviSentit = true;
                }

                // fer comparativa punt km
                refreshPuntKm(moviment);
                // Refrescar via i sentit
                refreshViaAndSentit(moviment);
                // Mostrar avis entrada
                avisPeatgeEntrada();

                // comprovar necessitat de peticio
                if (canviSentit || isCanviaDeVia() || moviment.getTimeOut()) {
                    peticioREST(peatgeAmbTicket);
                } else {
                    if ((peatgePk != null && this.currentPK != null && !peatgePk.equals(this.currentPK))
                            || (peatgePk == null && this.currentPK != null)) {
                        // esborrem elements que ja hem deixat enrere
                        borrarEventsAnteriors();
                    }
                }

            } else {
                // resetejar per el seguent cop
                listItems_ = new LinkedList<Item>();
                listTiempos_ = new LinkedList<Subtravel>();
                municipio = null;
                currentPK = null;
                ultimSentit = null;
                ultimViaID = null;

                mViewListener.noEstemAbertis();
                removeEventsTTS();

                // Exit toll notice needs both a toll name and an exit point.
                if (moviment.getNomPeatge() != null && !"".equals(moviment.getNomPeatge())
                        && moviment.getSortida_pcn1() != null)
                    avisPeatgeSortida();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open entry dialog is closed first. The exit dialog is a local variable, so it is never
     * stored in dialogPeatge and later toll notices do not close it.
     */
    private void avisPeatgeSortida() {
        try {
            String nomPeatge = ultimMoviment.getNomPeatge();
            if (StringUtils.isNotEmptyTrim(nomPeatge)) {
                // tanquem avís entrada peatge
                if (dialogPeatge != null)
                    if (dialogPeatge.isShowing())
                        dialogPeatge.dismiss();

                Boolean isEntrada = false;
                Boolean limit = ultimMoviment.getLimit();
                DialogPeatge dialogPeatgeEntrada = new DialogPeatge(this, nomPeatge, isEntrada, true, limit, ultimMoviment.getIsAcces());
                dialogPeatgeEntrada.show();
                mViewListener.avisPeatgeSortida(nomPeatge, limit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is skipped when the movement reports barrier passage, but the view is still told
     * about the toll. An entry point selects the entry version of the dialog.
     */
    private void avisPeatgeEntrada() {
        try {
            String nomPeatge = ultimMoviment.getNomPeatge();
            if (StringUtils.isNotEmptyTrim(nomPeatge)) {
                // tanquem el dialog si està obert
                if (dialogPeatge != null)
                    if (dialogPeatge.isShowing())
                        dialogPeatge.dismiss();

                // Mirem si s'ha aturat o no per pagar peatge
                if (!ultimMoviment.isBarreraDePass()) {
                    if (StringUtils.isNotEmptyTrim(ultimMoviment.getEntrada_pcn1())) {
                        dialogPeatge = new DialogPeatge(this, nomPeatge, true, false, ultimMoviment.getLimit(), ultimMoviment.getIsAcces());
                    } else {
                        dialogPeatge = new DialogPeatge(this, nomPeatge, false, false, ultimMoviment.getLimit(), ultimMoviment.getIsAcces());
                    }

                    // mostrar avis peatge
                    dialogPeatge.show();
                }
                mViewListener.avisPeatge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the items printEvent rejects, then removes them in a second loop. Removing inside
     * the first loop would break the iteration over the LinkedList.
     */
    private void borrarEventsAnteriors() {
        List<Item> listItemsEsborrar = new ArrayList<>();
        if (ListUtils.isNotEmpty(listItems_)) {
            for (Item item : listItems_) {
                try {
                    if (!printEvent(item.getPk(), item.getRoad(), item.getDirection())) {
                        listItemsEsborrar.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            for (Item item : listItemsEsborrar) {
                listItems_.remove(item);
                removeLayout(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLayout(Item item) {
        mViewListener.onRemoveItem(item);
    }

    /**
     * Decides whether an item is still ahead. Items on other roads are kept. On the current road,
     * an item with a different direction is dropped, and with direction Inc an item below
     * currentPK is dropped. Example: PK 120, Inc, item at 118 → false; Dec, item at 125 → false. A
     * null currentPK keeps everything.
     */
    private boolean printEvent(Integer pk, String road, String direction) {
        if (currentPK == null)
            return true;

        try {
            if (StringUtils.isNotEmptyTrim(direction)) {
                if (!StringUtils.equals(ultimSentit, direction) && StringUtils.equals(ultimViaID, road))
                    return false;
            }
            if (StringUtils.equals(ultimViaID, road)) {
                if (StringUtils.equals("Inc", ultimSentit) && pk < currentPK) {
                    return false;
                } else if (StringUtils.equals("Dec", ultimSentit) && pk > currentPK) {
                    return false;
                }
            }
        } catch (Exception e) {
            // An item with a null pk throws on unboxing; the item is then kept, since the method
            // falls through to true.
            if (IS_DEBUG && pk == null)
                logTag("ERROR", "pk == null");

            e.printStackTrace();
        }

        return true;
    }

    /**
     * GPS takes priority: with GPS off only the GPS dialog is scheduled; with GPS on and no
     * network the GPS dialog closes and the network dialog is scheduled; with both available both
     * close. Each dialog is created once and reused.
     */
    private void inspectNetWorkAndGPS() {
        try {
            boolean isGPSEnabled = ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnabled) {
                if (dialogGPSDisabled == null)
                    dialogGPSDisabled = new DialogGPSDisabled(this);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Not once the screen is left: its window is gone.
                        if (!isFinishing() && !dialogGPSDisabled.isShowing())
                            dialogGPSDisabled.show();
                    }
                }, MILIS_GPS_DELAY);
            } else if (!isNetworkAvailable()) {
                // Tanquem el dialog de GPS
                if (dialogGPSDisabled != null && dialogGPSDisabled.isShowing())
                    dialogGPSDisabled.dismiss();

                if (dialogNetWorkDisabled == null)
                    dialogNetWorkDisabled = new DialogNetworkDisabled(this);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Not once the screen is left: its window is gone.
                        if (!isFinishing() && !dialogNetWorkDisabled.isShowing())
                            dialogNetWorkDisabled.show();
                    }
                }, MILIS_GPS_DELAY);
            } else {
                // Tanquem el dialog de xarxa
                if (dialogNetWorkDisabled != null && dialogNetWorkDisabled.isShowing())
                    dialogNetWorkDisabled.dismiss();

                // Tanquem el dialog de GPS
                if (dialogGPSDisabled != null && dialogGPSDisabled.isShowing())
                    dialogGPSDisabled.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * -1 means no speed stored. The view then gets -1 while velocitat stays as it was, and the
     * over-speed check still runs.
     */
    private void velocitatInicial() {
        int velocitatInicial = sharedPreferencesAutopistas.getInt("currentVeloc", -1);
        if (velocitatInicial != -1) {
            Integer velocitat = velocitatInicial;
            this.velocitat = velocitat;
            mViewListener.posarVelocitat(velocitat);
            comprovarExcesDeVelocitat();
        } else {
            mViewListener.posarVelocitat(-1);
            comprovarExcesDeVelocitat();
        }
    }

    /**
     * On the network, a request needs a PK, a direction and a road. Otherwise a coordinate-only
     * request goes out, but only the first time or at speeds of 10 or more. Example: after the
     * first reply, speed 8 sends nothing and speed 12 sends a request. An unknown speed is sent as
     * null, unknown coordinates as empty strings.
     */
    private void peticioREST(Boolean isPeatgeAmbTicket) {
        String pk = "";
        String x = "";
        String y = "";
        String veloc = "";

        if (currentPK != null)
            pk = currentPK.toString();

        if (currentLocation_ != null) {
            Double longitud = currentLocation_.getLongitude();
            Double latitud = currentLocation_.getLatitude();
            x = longitud.toString();
            y = latitud.toString();
        }

        String usuari_id = getUser_2();

        if (velocitat != null)
            veloc = "" + velocitat;
        else
            veloc = null;

        Float rumb = null;
        if (currentLocation_ != null) {
            if (currentLocation_.hasBearing()) {
                try {
                    rumb = currentLocation_.getBearing();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (ESTIC_ABERTIS && StringUtils.isNotEmpty(pk) && StringUtils.isNotEmpty(ultimSentit)
                && StringUtils.isNotEmpty(ultimViaID)) {
            getEstatTransit(pk, usuari_id, veloc, x, y, 0, isPeatgeAmbTicket, rumb);
        } else {
            // Fora d'Abertis només després de la primera petició si anem a 10 o més
            if (firstPeticioEstatTransit || (velocitat != null && velocitat >= 10)) {
                // Longitud Latitud
                getEstatTransit(null, usuari_id, veloc, x, y, 0, false, rumb);
            }
        }
    }

    private String getUser_2() {
        return AppPreferences.getUserId(this);
    }

    /**
     * intent counts attempts. A non-200 result calls this method again with intent + 1 and a null
     * toll flag. With MAX_INTENTS = 3, attempts 0 to 3 make four requests, and a fifth failure
     * shows the error dialog. Road and direction are read from the fields at each attempt, not
     * from the parameters.
     */
    private void getEstatTransit(final String pk, final String usuari_id, final String veloc, final String x, final String y, final int intent, final Boolean isPeatgeAmbTicket, final Float rumb) {

        if (intent > MAX_INTENTS) {
            ErrorServerDialog.showError(this);
            return;
        }

        // DEBUG PETICIO
        Boolean tomTom = !ESTIC_ABERTIS;
        if (IS_DEBUG) {
            logTag("PETICIO", "Fer petició pk (" + pk + "),road(" + ultimViaID + "),sentit(" + ultimSentit + "), vel(" + veloc + "), xy(" + x + "," + y + ") rumb: " + (rumb != null ? rumb : "null") + " tomtom: " + tomTom);
        }

        // Recorded before every attempt, retries included.
        ultimaConsulta = new Consulta(System.currentTimeMillis(), (currentLocation_ != null ? currentLocation_.getLongitude() : null), (currentLocation_ != null ? currentLocation_.getLatitude() : null));

        AbertisRESTService.getEstatTransit(this, AppPreferences.getToken(this), usuari_id, ultimViaID, pk, ultimSentit, x, y, veloc, getLenguage(), AppPreferences.getUUID(self), isPeatgeAmbTicket, rumb, tomTom, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // An empty body still clears firstPeticioEstatTransit. A parse failure leaves it
                // set, so the next request is again allowed off the network at any speed.
                if (resultCode == 200) {
                    try {
                        String json = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        logTag("PETICIO", "*** json rebut!!!!! ");
                        Gson gson = new Gson();

                        if (StringUtils.isNotEmpty(json)) {
                            AbertisObjects strgs = gson.fromJson(json, AbertisObjects.class);
                            if (strgs != null)
                                tractarResposta(strgs);
                        }

                        firstPeticioEstatTransit = false;
                    } catch (Exception e) {
                        LOG.error("Error a onReceiveResult()", e);
                        e.printStackTrace();

                        logTag("PETICIO", "*** ERROR PETICIÓ REST ESTAT TRANSIT !!!!! " + e.getMessage());
                    }
                } else {
                    logTag("PETICIO", "*** ERROR PETICIÓ REST ESTAT TRANSIT !!!!! resultCode = " + resultCode);
                    getEstatTransit(pk, usuari_id, veloc, x, y, intent + 1, null, rumb);
                }
            }
        });
    }

    /**
     * Rebuilds listItems_ from exits, incidents, service areas, panels and truck parks, with
     * distances from the current location. It then sorts the list, hands it to the view and
     * refreshes the distances. The distance refresh runs in its own try block, so it still runs if
     * building the list failed part way.
     */
    private void tractarResposta(AbertisObjects abertis) {
        try {
            listItems_ = new LinkedList<Item>();
            if (abertis == null)
                return;

            // Geocoding
            geocoding = abertis.getGeocoding();

            // resposta tractar Sortida
            listItems_.addAll(ItemBuilder.processarSortides(this, abertis.getSalidas(), currentLocation_));

            // resposta tractar Incidencies
            listItems_.addAll(ItemBuilder.processarIncidencies(this, abertis.getIncidencias(), abertis.getNivelServicios(), currentLocation_));

            // resposta tractar Areas de Servicio
            listItems_.addAll(ItemBuilder.processarAreasServei(this, abertis.getAreasServicio(), currentLocation_));

            // resposta tractar Paneles
            listItems_.addAll(ItemBuilder.processarPanell(this, abertis.getPaneles(), currentLocation_));

            // resposta tractar Tiempo Recorridos
            listTiempos_ = abertis.getTiempoRecorrido();
            municipio = abertis.getMunicipio();

            // Ordenem els temps de recorregut
            sortTiempos();


            // resposta tractar truck
            listItems_.addAll(ItemBuilder.processarTruckPark(this, abertis.getParquesCamiones(), currentLocation_));


            // Radars mòbils
            listRadarsMovils_ = ItemBuilder.processarRadars(this, abertis.getRadars(), currentLocation_);

            comprovarSiHiHaRadarMovilAprop();

            // Ordenar la llista
            if (ESTIC_ABERTIS)
                Collections.sort(listItems_);
            else {
                // Fora d'Abertis: primer TomTom, després la via on som
                Collections.sort(listItems_, new Comparator<Item>() {
                    @Override
                    public int compare(Item item1, Item item2) {
                        try {
                            if (item1 instanceof TomTomItem && item2 instanceof TomTomItem) {
                                if (((TomTomItem) item1).getTomTomInfo() != null && ((TomTomItem) item2).getTomTomInfo() != null) {
                                    return ((TomTomItem) item1).getTomTomInfo().compareTo(((TomTomItem) item2).getTomTomInfo());
                                } else if (((TomTomItem) item1).getTomTomInfo() != null) {
                                    return -1;
                                } else if (((TomTomItem) item2).getTomTomInfo() != null) {
                                    return 1;
                                }
                            } else if (item1 instanceof TomTomItem) {
                                return -1;
                            } else if (item2 instanceof TomTomItem) {
                                return 1;
                            }
                            if (self.geocoding != null && item1.getRoad() != null && item2.getRoad() != null) {

                                String roadA = item1.getRoad().replace("-", "");
                                String roadB = item2.getRoad().replace("-", "");
                                String roadEstic = self.geocoding.getRoad();
                                if (roadEstic != null)
                                    roadEstic = roadEstic.replace("-", "");

                                if (roadA.equalsIgnoreCase(roadB)) {
                                    return item1.compareTo(item2);
                                } else if (roadA.equalsIgnoreCase(roadEstic)) {
                                    return -1;
                                } else if (roadB.equalsIgnoreCase(roadEstic)) {
                                    return 1;
                                } else {
                                    return item1.compareTo(item2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return item1.compareTo(item2);
                    }
                });
            }

            mViewListener.novaLlista(listItems_, listTiempos_, municipio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateDistancies();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the last radar in list order that is within 750 m and whose distance has not grown
     * past its stored minimum; the view is updated only when it differs from the current radar.
     * With no match, the current radar is cleared only if it came from the mobile list, so a
     * broadcast fixed radar stays.
     */
    private void comprovarSiHiHaRadarMovilAprop() {
        try {
            // radar mòbil més proper
            RadarEnRuta movilTemp = null;

            if (listRadarsMovils_ != null) {
                for (RadarEnRuta radarMovil : listRadarsMovils_) {
                    if (radarMovil.getDistancia() < METERS_TO_INIT_REMOVE_WITH_DISTANCE) {
                        if (radarMovil.getMinDistancia() == null || radarMovil.getMinDistancia() >= radarMovil.getDistancia()) {
                            movilTemp = radarMovil;
                        }
                    }
                }
            }

            if (movilTemp != null) {
                if (radarEnRuta_ == null) {
                    // Afegim el nou radar mòbil
                    radarEnRuta_ = movilTemp;
                    // Actualitzem el layout
                    mViewListener.onRadarDetect(radarEnRuta_);
                } else if (!radarEnRuta_.equals(movilTemp)) {
                    radarEnRuta_ = movilTemp;
                    // Actualitzem el layout
                    mViewListener.onRadarDetect(radarEnRuta_);
                }
            } else if (radarEnRuta_ != null && listRadarsMovils_ != null && listRadarsMovils_.contains(radarEnRuta_)) {
                // Posem el mòbil a null
                radarEnRuta_ = null;
                // Actualitzem el layout
                mViewListener.onRadarDetect(radarEnRuta_);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries with an accumulated time come first, ascending; then entries with only a distance,
     * ascending. Example: {time 30} < {time null, 500 m} < {time null, distance null}.
     */
    private void sortTiempos() {
        Collections.sort(listTiempos_, new Comparator<Subtravel>() {

            @Override
            public int compare(Subtravel subtravel1, Subtravel subtravel2) {
                Integer timeAcum1 = subtravel1.getTimeAcum(), timeAcum2 = subtravel2.getTimeAcum();

                Integer distance1 = subtravel1.getDistance(), distance2 = subtravel2.getDistance();

                if (timeAcum1 != null && timeAcum2 != null) {
                    return timeAcum1.compareTo(timeAcum2);
                } else if (timeAcum1 != null) {
                    return -1;
                } else if (timeAcum2 != null) {
                    return 1;
                } else if (distance1 != null && distance2 != null) {
                    return distance1.compareTo(distance2);
                } else if (distance1 != null) {
                    return -1;
                } else if (distance2 != null) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }


    /**
     * -1 or empty values keep the current fields, but ESTIC_ABERTIS is always overwritten. The
     * location is rebuilt only when the stored coordinates differ, so an unchanged GPS fix keeps
     * its bearing and accuracy.
     */
    private void refreshVariablesPerPreferencies() {
        try {
            int currentPK_ = sharedPreferencesAutopistas.getInt("currentPK", -1);
            if (currentPK_ != -1)
                currentPK = currentPK_;

            String via_ = sharedPreferencesAutopistas.getString("currentViaID", "");
            if (StringUtils.isNotEmpty(via_))
                ultimViaID = via_;

            ESTIC_ABERTIS = sharedPreferencesAutopistas.getBoolean("esticAbertis", false);

            String sentit_ = sharedPreferencesAutopistas.getString("currentSentit", "");
            if (StringUtils.isNotEmpty(sentit_)) {
                ultimSentit = sentit_;
            }

            String currentLon_ = sharedPreferencesAutopistas.getString("currentLon", "");
            String currentLat_ = sharedPreferencesAutopistas.getString("currentLat", "");
            String currentRumb_ = sharedPreferencesAutopistas.getString("currentRumb", "");


            if (StringUtils.isNotEmptyTrim(currentLon_) && StringUtils.isNotEmptyTrim(currentLat_)) {
                try {
                    // getDouble returns null for unparsable text, and unboxing it into double
                    // throws; the inner catch then leaves currentLocation_ unchanged.
                    double longitud = getDouble(currentLon_);
                    double latitud = getDouble(currentLat_);

                    Float rumb = null;

                    // An empty stored bearing parses to null, so no bearing is set.
                    if (currentRumb_ != null) {
                        rumb = getFloat(currentRumb_);
                    }

                    if (currentLocation_ == null || currentLocation_.getLongitude() != longitud || currentLocation_.getLatitude() != latitud) {
                        currentLocation_ = new Location("dummyLocation");
                        currentLocation_.setLatitude(latitud);
                        currentLocation_.setLongitude(longitud);
                        if (rumb != null) {
                            currentLocation_.setBearing(rumb);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Error a refreshVariablesPerPreferencies()", e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears isRegitered before unregistering, so the next onStart registers every receiver again.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();
            asyncEnRuta.cancel();
            isRegitered = false;

            unregisterReceiver(mMessageReceiverTraker);
            unregisterReceiver(mMessageReceiverAbertisInfo);
            unregisterReceiver(mMessageReceiverEnRutaASYNKTASK);
            unregisterReceiver(mMessageReceiverCONNECTIVITY_CHANGE);

            unregisterReceiver(mMessageReceiverACCURACY_GPS);

            unregisterReceiver(mMessageReceiverRadar);

            unregisterReceiver(mMessageReceiverPoisForaAbertis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the keep-screen-on flag that onActivarPantallaActivaChange may have set.
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();

        if (asyncEnRuta != null) {
            asyncEnRuta.destroy();
        }

    }

    /**
     * Opening the options menu toggles the drawer: it closes when open and opens when closed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mEnRutaDrawerFragment.isDrawerOpen()) {
            mEnRutaDrawerFragment.closeMenuDrawer();
        } else {
            mEnRutaDrawerFragment.openMenuDrawer();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Looked up through the platform FragmentManager; onCreate calls this before
     * isVistaSimplificada is called on the drawer.
     */
    private void initDrawer() {
        mEnRutaDrawerFragment = (EnRutaDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the navigation drawer.
        mEnRutaDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout_enruta));
    }

    /**
     * Reads the road-change flag of the last accepted movement; false when there is none.
     */
    private boolean isCanviaDeVia() {
        return ultimMoviment != null && ultimMoviment.isCanviVia();
    }

    /**
     * Lazy and idempotent, so repeated calls keep the same instances.
     */
    private void initSharedPreferencesAutopistas() {
        if (sharedPreferencesAutopistas == null)
            sharedPreferencesAutopistas = AppPreferences.getAppPreferences(this);
    }

    private void initSharedPreferencesEnRuta() {
        if (sharedPreferencesEnRuta == null)
            sharedPreferencesEnRuta = getSharedPreferences("config_enruta", Context.MODE_PRIVATE);
    }

    /**
     * Both the back arrow and the title area close the activity.
     */
    private void initBtnBackHome() {
        LinearLayout mTitle_actcivity = (LinearLayout) findViewById(R.id.title_activity);
        ImageView mBtnBackHome = (ImageView) findViewById(R.id.btn_back_home);

        mBtnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitle_actcivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each drawer option callback follows this pattern. It logs analytics after the first onStart,
     * stores the flag, filters listItems_ down to one Item subclass and applies visibility to that
     * subset.
     */
    @Override
    public void onRetencionesOptionChange(boolean isShowRetencions) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "retenciones");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isShowRetencions = isShowRetencions;
        LinkedList<Retencio> listItemsTemp = ListUtils.filter(listItems_, Retencio.class);
        setVisibility(this.isShowRetencions, listItemsTemp);

    }

    @Override
    public void onObresOptionChange(boolean isShowObres) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "obras");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isShowObres = isShowObres;
        LinkedList<Obra> listItemsTemp = ListUtils.filter(listItems_, Obra.class);
        setVisibility(this.isShowObres, listItemsTemp);
    }

    @Override
    public void onAccidentesOptionChange(boolean isShowAccidents) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "accidentes");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isShowAccidents = isShowAccidents;
        LinkedList<Accident> listItemsTemp = ListUtils.filter(listItems_, Accident.class);
        setVisibility(this.isShowAccidents, listItemsTemp);
    }

    @Override
    public void onIncidenciasOptionChange(boolean isShowIncidencies) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "incidencias");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isShowIncidencies = isShowIncidencies;
        LinkedList<Incidencia> listItemsTemp = ListUtils.filter(listItems_, Incidencia.class);
        setVisibility(this.isShowIncidencies, listItemsTemp);
    }

    @Override
    public void onPanelesInformativosOptionChange(boolean isShowPanells) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "paneles informativos");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinkedList<PanellInformacio> listItemsTemp = ListUtils.filter(listItems_, PanellInformacio.class);
        this.isShowPanells = isShowPanells;
        setVisibility(this.isShowPanells, listItemsTemp);
    }

    @Override
    public void onAreasServicioOptionChange(boolean isShowAreaServei) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "areas de servicio");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinkedList<AreaServei> listItemsTemp = ListUtils.filter(listItems_, AreaServei.class);
        this.isShowAreaServei = isShowAreaServei;
        setVisibility(this.isShowAreaServei, listItemsTemp);
    }

    @Override
    public void onProximaSalidaOptionChange(boolean isShowSortida) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "proxima salida");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinkedList<Sortida> listItemsTemp = ListUtils.filter(listItems_, Sortida.class);
        this.isShowSortida = isShowSortida;
        setVisibility(this.isShowSortida, listItemsTemp);
    }

    /**
     * Shows or hides the current radar in the view. The note toast appears only when radars are
     * turned on after the first callback, because initIsShowRadar is false until then.
     */
    @Override
    public void onRadaresOptionChange(boolean isShowRadar) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "radares");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isShowRadar = isShowRadar;

        // Ponemos el layout
        if (radarEnRuta_ != null) {
            if (this.isShowRadar) {
                mViewListener.onRadarDetect(radarEnRuta_);
            } else {
                mViewListener.onRadarDetect(null);
            }
        }

        if (this.isShowRadar) {
            if (initIsShowRadar)
                Toast.makeText(this, getResources().getString(R.string.nota_msg_radar_de_carreteras_no_urbanos), Toast.LENGTH_LONG).show();
        }
        initIsShowRadar = true;
    }

    /**
     * Disabling voice alerts also cuts off any speech in progress.
     */
    @Override
    public void onActivarSonidoVozOptionChange(boolean isTextToSpeechActivat) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sonido");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.textToSpeechEnable = isTextToSpeechActivat;

        if (!textToSpeechEnable) {
            // TTS STOP
            TTSService.stopSpeak(this);
        }
    }

    /**
     * Rechecks speed at once, so a beep can start or stop as soon as the option changes.
     */
    @Override
    public void onAvisoExcesoVelocidadRadarOptionChange(boolean isRadarsActivat) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "exceso de velocidad en radares");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.avisExcesVelocitatRadarEnable = isRadarsActivat;
        comprovarExcesDeVelocitat();
    }

    @Override
    public void onAvisoExcesoVelocidadOptionChange(boolean isAvisExcesVelocitatActivat) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "exceso de velocidad");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.avisExcesVelocitatEnable = isAvisExcesVelocitatActivat;
        comprovarExcesDeVelocitat();
    }

    /**
     * Unparsable text keeps the previous limit, because the exception skips both the assignment
     * and the check.
     */
    @Override
    public void onVelocidadMaximaChange(String velocidadMaxima) {
        try {
            this.velocitatMaxima = Integer.parseInt(velocidadMaxima);
            comprovarExcesDeVelocitat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTruckParkOptionChange(boolean isShowTruckPark) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "truck park");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinkedList<TruckPark> listItemsTemp = ListUtils.filter(listItems_, TruckPark.class);
        this.isShowTruckPark = isShowTruckPark;
        setVisibility(this.isShowTruckPark, listItemsTemp);
    }

    /**
     * An item is shown only when the option is on and the current fragment's isPrintItem accepts
     * it; otherwise it is hidden. Items without a complete-view layout only notify the listener.
     */
    private void setVisibility(boolean visible, LinkedList<? extends Item> listItems) {
        try {
            for (Item item : listItems) {
                if (visible && mViewListener.isPrintItem(item)) {
                    if (item.getLinearLayoutVC() != null) {
                        // Ponemos el layout a visible
                        item.getLinearLayoutVC().setVisibility(View.VISIBLE);
                    }
                    mViewListener.onItemShow(item);
                } else {
                    if (item.getLinearLayoutVC() != null) {
                        // Ponemos el layout a hide
                        item.getLinearLayoutVC().setVisibility(View.GONE);
                    }
                    mViewListener.onItemHide(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTiemposRecorridosOptionChange(boolean isShowTiemposRecorridos) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "tiempo de recorridos");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isShowTiemposRecorridos = isShowTiemposRecorridos;
        mViewListener.showRecorridos(this.isShowTiemposRecorridos);
    }

    /**
     * Keep-screen-on follows the option at once.
     */
    @Override
    public void onActivarPantallaActivaChange(boolean isPantallaActiva) {
        if (oncreate_called) {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avisos en ruta");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "configurar avisos");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "pantalla activa");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isPantallaActiva) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep screen on
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns null while radars are hidden, even when a radar is tracked.
     */
    public RadarEnRuta getRadarEnRuta() {
        return isShowRadar ? radarEnRuta_ : null;
    }

    /**
     * Paints the radar item's content box and the altres_box_vs container. Missing views or a null
     * layout are skipped quietly.
     */
    public void putBackGroundRadar(RadarEnRuta radarEnRuta, Drawable drawableFons) {
        LinearLayout llContent = null;
        LinearLayout llContainer = null;

        try {
            llContent = radarEnRuta != null ? (LinearLayout) radarEnRuta.getLinearLayoutVC().findViewById(R.id.content) : null;
        } catch (Exception e) {
        }
        try {
            llContainer = (LinearLayout) findViewById(R.id.altres_box_vs);
        } catch (Exception e) {
        }
        if (llContent != null) {
            LinearLayoutFactory.setBackgroundDrawable(llContent, drawableFons);
        }
        if (llContainer != null) {
            LinearLayoutFactory.setBackgroundDrawable(llContainer, drawableFons);
        }
    }

    public void putBackGroundRadarColor(RadarEnRuta radarEnRuta, int color) {
        LinearLayout llContent = null;
        LinearLayout llContainer = null;

        try {
            llContent = radarEnRuta != null ? (LinearLayout) radarEnRuta.getLinearLayoutVC().findViewById(R.id.content) : null;
        } catch (Exception e) {
        }
        try {
            llContainer = (LinearLayout) findViewById(R.id.altres_box_vs);
        } catch (Exception e) {
        }
        if (llContent != null) {
            LinearLayoutFactory.setBackgroundColor(llContent, color);
        }
        if (llContainer != null) {
            LinearLayoutFactory.setBackgroundColor(llContainer, color);
        }
    }

    /**
     * Colours the radar box by speed against the radar limit. Example with limit 80: 70 → green,
     * 80 or 90 → orange (excess 0 and 10 ≤ 15), 100 → red. No radar, hidden radars, no limit or no
     * speed restores the default colour.
     */
    public void comprovarVelocitatPerRadar() {
        Log.i(TAG, "comprovarVelocitatPerRadar");

        if (radarEnRuta_ != null && isShowRadar && radarEnRuta_.getVelocitatMaxima() != null && radarEnRuta_.getVelocitatMaxima() > 0 && velocitat != null) {
            Log.i(TAG, "comprovarVelocitatPerRadar radarEnRuta_ != null");

            int veloc = 2;
            if (velocitat != null)
                veloc = velocitat;

            if (radarEnRuta_.getVelocitatMaxima() > veloc) {
                Drawable drawable = getResources().getDrawable(R.drawable.background_radar_green);
                putBackGroundRadar(radarEnRuta_, drawable);
            } else if ((veloc - radarEnRuta_.getVelocitatMaxima()) <= 15) {
                Drawable drawable = getResources().getDrawable(R.drawable.background_radar_orange);
                putBackGroundRadar(radarEnRuta_, drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.background_radar_red);
                putBackGroundRadar(radarEnRuta_, drawable);
            }
        } else {
            putBackGroundRadarColor(radarEnRuta_, getResources().getColor(R.color.boxColorApp));
        }
    }

    /**
     * The user limit is checked first. Example: limit 120, speed 125 → the view marks excess and,
     * if alerts are on and GPS is good, one beep plays. Below that limit, a radar limit can still
     * beep, e.g. radar 80 and speed 90 with radar alerts on, but the view's excess mark is not
     * set. Only when neither applies are AVIS and the mark reset and the sound stopped.
     */
    public void comprovarExcesDeVelocitat() {
        // Si no esta inicialitzada la velocitatMaxima la busquem de les preferences
        if (velocitatMaxima == null) {
            // Read lazily; a blank or unparsable preference leaves the limit null, and then only
            // the radar branch can alert.
            String velocitatMaximaPreference = sharedPreferencesEnRuta.getString("ConfigEnRuta_velocidadMaxima", "");

            if (StringUtils.isNotEmptyTrim(velocitatMaximaPreference)) {
                try {
                    velocitatMaxima = Integer.parseInt(velocitatMaximaPreference.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (velocitat != null && velocitatMaxima != null && velocitat > velocitatMaxima) {
            mViewListener.putVelocitatSobrepasada(true);
            // Només avisem si l'avís està activat i el senyal GPS és bo
            if (avisExcesVelocitatEnable && !badGPSSignal) {
                try {
                    if (AVIS) {
                        playAvisSonorVelocitat();
                    }
                    AVIS = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    stopAvisSonorVelocitat();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {

            if (!(velocitat == null || !avisExcesVelocitatRadarEnable) && radarEnRuta_ != null && radarEnRuta_.getVelocitatMaxima() != null && velocitat > radarEnRuta_.getVelocitatMaxima()) {
                // Excés de velocitat respecte el radar
                if (!badGPSSignal) {
                    try {
                        if (AVIS) {
                            playAvisSonorVelocitat();
                        }
                        AVIS = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        stopAvisSonorVelocitat();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                AVIS = true;
                mViewListener.putVelocitatSobrepasada(false);
                try {
                    stopAvisSonorVelocitat();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lazy-creates the pool and loads the beep. It plays only when the 5 s timeout has passed and
     * the app is in the foreground, with loop 2 giving three plays. In the background it stops the
     * sound instead.
     */
    private void playAvisSonorVelocitat() throws InterruptedException {
        try {
            if (soundPool == null) {
                //public SoundPool(int maxStreams, int streamType, int srcQuality)
                soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }

            if (soundAvisVelocitat == null) {
                try {
                    AssetFileDescriptor afd = getAssets().openFd(BEEP_VELOCITAT_MP3);
                    soundAvisVelocitat = soundPool.load(afd, 10);
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (timeoutAvisExcesVelocitat && !AndroidUtils.isApplicationInBackground(this)) {
                timeoutAvisExcesVelocitat = false;

                soundPool.play(
                        soundAvisVelocitat,// sound id
                        1,              // float leftVolume,
                        1,              // float rightVolume,
                        0,              // int priority,
                        2,              // int loop (0 no loop, -1 loop forever)
                        0);            // float rate

                // Com a molt un avís cada 5 segons
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeoutAvisExcesVelocitat = true;
                    }
                }, FIVE_SECONDS_DELAY_MILLIS);

            } else if (AndroidUtils.isApplicationInBackground(this)) {
                stopAvisSonorVelocitat();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and loads the sound like playAvisSonorVelocitat, so soundAvisVelocitat is set before
     * stop is called.
     */
    private void stopAvisSonorVelocitat() throws InterruptedException {
        if (soundPool == null) {
            //public SoundPool(int maxStreams, int streamType, int srcQuality)
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        if (soundAvisVelocitat == null) {
            try {
                AssetFileDescriptor afd = getAssets().openFd(BEEP_VELOCITAT_MP3);
                soundAvisVelocitat = soundPool.load(afd, 10);
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        soundPool.stop(soundAvisVelocitat);
    }

    public Consulta getUltimaConsulta() {
        return ultimaConsulta;
    }

    public Location getCurrentLocation_() {
        return currentLocation_;
    }

    /**
     * Recomputes distances for list items, the current radar and off-network POIs from
     * currentLocation_, then for travel times.
     */
    private void updateDistancies() {
        try {
            if (listItems_ != null)
                for (Item itemI : listItems_) {
                    itemI.updateDistancia(currentLocation_);
                }

            if (radarEnRuta_ != null) {
                float distA = radarEnRuta_.getDistancia();
                radarEnRuta_.updateDistancia(currentLocation_);
                logTag2("RADAR-ENRUTA", "Radar:(" + radarEnRuta_.getId() + ")distanciaAbans: " + distA + " distanciaARA: " + radarEnRuta_.getDistancia());
            }

            if (poisForaAbertis_ != null)
                for (Item itemI : poisForaAbertis_) {
                    itemI.updateDistancia(currentLocation_);
                }

            updateDistanceRecorridos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only entries with a TextView and coordinates are updated. The distance is shown in km with
     * one decimal and the default locale's separator, e.g. 1234 m → 1.2 Km. When any entry
     * changed, the list is resorted and the view told.
     */
    private void updateDistanceRecorridos() {
        if (listTiempos_ != null) {
            boolean ordenat = false;
            for (Subtravel subtravelI : listTiempos_) {
                if (subtravelI.getTextView() != null && subtravelI.getX() != null && subtravelI.getY() != null) {

                    // Copying currentLocation_ gives the target a Location object before its
                    // latitude and longitude are overwritten.
                    Location loc = new Location(currentLocation_);
                    loc.setLatitude(subtravelI.getY());
                    loc.setLongitude(subtravelI.getX());

                    float distance = currentLocation_.distanceTo(loc);
                    subtravelI.setDistance((int) distance);

                    DecimalFormat df = new DecimalFormat("#.#"); // un decimal
                    String distString = df.format(distance / 1000);
                    subtravelI.getTextView().setText(distString + " Km");
                    ordenat = true;
                }
            }

            // si hem actualitzat alguna distància la tornem a ordenar
            if (ordenat) {
                sortTiempos();
                mViewListener.tiemposOrdenados();
            }
        }
    }


    /**
     * Each item first records its minimum distance: within 750 m on the network, or at once off
     * it. On later fixes exits and service areas become candidates when moving away or within 100
     * m; other items when moving away and beyond 50 m. Approaching resets the borrar counter to 0.
     */
    private void borrarItemsPerDistancia() {
        try {
            List<Item> listItemsEsborrar = new ArrayList<>();
            if (ListUtils.isNotEmpty(listItems_)) {
                for (Item item : listItems_) {
                    Float minimaDistancia = item.getMinDistancia();
                    Float distanciaActual = item.getDistancia();

                    // if item is TomTom, ignore
                    if (item instanceof TomTomItem)
                        continue;

                    // TomTomItems and items with no distance yet are never pruned here.
                    if (distanciaActual == null)
                        continue;

                    // Comprovem que sigui la primera vegada
                    if (minimaDistancia == null) {
                        // Nomes fem aquest pas si esta a menys de 750m (abertis)
                        // o be som fora d'abertis
                        if (distanciaActual <= METERS_TO_INIT_REMOVE_WITH_DISTANCE || ESTIC_ABERTIS == false) {
                            item.setMinDistancia(distanciaActual);
                            item.setBorrar(0);
                        }
                    } else {
                        // Area de servei i sortida s'esborren diferent
                        if (item instanceof Sortida || item instanceof AreaServei) {
                            // Example: an exit with minimum 400 m now at 90 m is a candidate (<
                            // 100); at 320 m after a minimum of 300 m it is also a candidate
                            // (moving away).
                            if (distanciaActual > minimaDistancia || distanciaActual < ZONE_REMOVE_EXIT) {
                                listItemsEsborrar.add(item);
                            } else {
                                item.setMinDistancia(distanciaActual);
                                item.setBorrar(0);
                            }
                        } else { // La resta
                            if (distanciaActual < minimaDistancia) {
                                item.setMinDistancia(distanciaActual);
                                item.setBorrar(0);
                            } else if (distanciaActual > minimaDistancia) {
                                // Nomes borrem el item si esta fora de la zona insegura
                                if (distanciaActual > SAFE_ZONE_REMOVE_WITH_DISTANCE) {
                                    // Llista a part per no modificar la llista mentre la recorrem
                                    listItemsEsborrar.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // A candidate is removed only when isBorrar reports true; otherwise its borrar counter
            // rises by one, so removal can take more than one fix.
            if (ListUtils.isNotEmpty(listItemsEsborrar)) {
                for (Item itemAEsborrar : listItemsEsborrar) {
                    if (itemAEsborrar.isBorrar()) {
                        listItems_.remove(itemAEsborrar);

                        removeLayout(itemAEsborrar);

                        if (IS_DEBUG)
                            if (itemAEsborrar instanceof Sortida) {
                            }
                    } else {
                        itemAEsborrar.setBorrar(itemAEsborrar.getBorrar() + 1);
                        if (IS_DEBUG)
                            if (itemAEsborrar instanceof Sortida) {
                            }
                    }

                }
            }
        } catch (Exception e) {
            logTag("ERROR", "Error borrarItemsPerDistancia: " + e.toString());
            e.printStackTrace();
        }
    }

    public Integer getVelocitat() {
        return velocitat;
    }

    /**
     * A movement without a punt km keeps the previous PK.
     */
    private void refreshPuntKm(Moviment moviment) {
        // llegim el punt Km de la notificació
        if (moviment != null && moviment.getPuntKm() != null) {
            currentPK = moviment.getPuntKm();
        }
    }


    /**
     * Empty road or direction values keep the previous ones.
     */
    private void refreshViaAndSentit(Moviment moviment) {
        //ultimViaID
        if (StringUtils.isNotEmpty(moviment.getVia_id())) {
            ultimViaID = moviment.getVia_id();
        }

        //ultimSentit
        if (StringUtils.isNotEmpty(moviment.getSentit())) {
            ultimSentit = moviment.getSentit();
        }
    }

    /**
     * Only radars, accidents, holdbacks and exits are spoken. The TTS text of the distance view is
     * preferred, and the title is used when it is blank.
     */
    public void speakItem(Item item) {
        try {
            if (item instanceof RadarEnRuta || item instanceof Accident
                    || item instanceof Retencio || item instanceof Sortida) {

                String textTTS = null;

                // Si té text TTS de distància l'agafem, sinó agafem el títol
                if (item.getTextViewDistanciaVC() != null && StringUtils.isNotEmptyTrim(item.getTextViewDistanciaVC().getTTString()))
                    textTTS = item.getTextViewDistanciaVC().getTTString();
                else
                    textTTS = item.getTitle();

                speakOut(textTTS, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // LLISTA TTS

    public boolean speakOut(String texto, Item item) {
        if (texto == null) {
            return false;
        }

        try {
            if (textToSpeechEnable) {
                if (!isApplicationSentToBackground(this)) {

                    // No repetim el mateix avís
                    if (item != null) {
                        if (listSpeakItem_.contains(item))
                            return false;
                        else
                            listSpeakItem_.add(item);
                    } else {
                        if (listSpeak_.contains(texto))
                            return false;
                        else
                            listSpeak_.add(texto);
                    }

                    if (StringUtils.isNotEmptyTrim(texto)) {
                        TTSService.startSpeak(this, TtsRefactorText.refactor(this, texto));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Compares the package of the top activity of the first running task with this app's package;
     * an empty task list counts as foreground.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * True only for an active, connected network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Two-letter language of the default locale, sent with each traffic request.
     */
    private String getLenguage() {
        return Locale.getDefault().getLanguage();
    }


    /**
     * Implemented by both view fragments, since each one is assigned to mViewListener; every
     * screen update goes through these calls.
     */
    public interface EnRutaListener {
        void posarVelocitat(Integer velocitat);

        void putVelocitatSobrepasada(Boolean velocitatSobrepassada);

        void novaLlista(LinkedList<Item> list, List<Subtravel> tiempos, String municipio);

        void tiemposOrdenados();

        void onRadarDetect(RadarEnRuta radarEnRuta_);

        void onItemForaAbertis(List<Item> poisForaAbertis_);

        void onRemoveItem(Item item);

        void onBadAccuracyGPS(boolean isAccuracyBad);

        void onItemHide(Item item);

        void onItemShow(Item item);

        boolean isPrintItem(Item item);

        void showRecorridos(boolean isShowTiemposRecorridos);

        void estemAbertis();

        void noEstemAbertis();

        void avisPeatgeSortida(String nomPeatge, Boolean limit);

        void avisPeatge();
    }

    /**
     * Writes only when IS_DEBUG or IS_ABERTIS_DEBUG is set; logTag2 writes always. Both add the
     * speed and, when known, the coordinates.
     */
    public void logTag(String tag, String msg) {
        if (msg == null)
            return;

        try {
            if (!(IS_DEBUG || IS_ABERTIS_DEBUG)) {
                return;
            }

            if (currentLocation_ != null)
                LOG.debug(LogAutopistas.format(tag, msg, 0f, velocitat, 0f, currentLocation_.getLongitude(), currentLocation_.getLatitude()));
            else
                LOG.debug(LogAutopistas.format(tag, msg, 0f, velocitat, 0f, "", ""));
        } catch (Exception e) {
            LOG.error("Error a logTag()", e);
            e.printStackTrace();
        }
    }

    public void logTag2(String tag, String msg) {
        if (msg == null)
            return;

        try {
            if (currentLocation_ != null)
                LOG.debug(LogAutopistas.format(tag, msg, 0f, velocitat, 0f, currentLocation_.getLongitude(), currentLocation_.getLatitude()));
            else
                LOG.debug(LogAutopistas.format(tag, msg, 0f, velocitat, 0f, "", ""));
        } catch (Exception e) {
            LOG.error("Error a logTag2()", e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing on unparsable text.
     */
    private Double getDouble(String double_) {
        try {
            return Double.valueOf(double_);
        } catch (Exception e) {
            return null;
        }
    }

    private Float getFloat(String float_) {
        try {
            return Float.valueOf(float_);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logs the road state in one line, for debug builds only, since it goes through logTag.
     */
    public void logTagState() {
        String lat = currentLocation_ != null ? "" + currentLocation_.getLatitude() : "";
        String lon = currentLocation_ != null ? "" + currentLocation_.getLongitude() : "";
        logTag("ESTAT GLOBAL", "ESTIC_ABERTIS =" + ESTIC_ABERTIS + " PK = " + currentPK + " Via = " + ultimViaID + " veloc = " + velocitat + " lon = " + lon + " lat = " + lat + " Sentit = " + ultimSentit);
    }

    /**
     * The header menu button only opens the drawer; onPrepareOptionsMenu toggles it.
     */
    @Override
    public void onMenuPressed() {
        mEnRutaDrawerFragment.openMenuDrawer();
    }
}
