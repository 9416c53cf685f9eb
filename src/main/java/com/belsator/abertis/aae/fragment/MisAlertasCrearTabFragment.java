/*
 * Builds and submits a route alert form: an origin, a destination, an optional via point, an
 * alias, and a schedule that is one-off, weekly or disabled. When the view is restored, the
 * fragment binds views and listeners, then either fills the form from an AlertaRecorregut found in
 * the hosting activity's intent or clears it. Each address field has an AutoCompleteAdapterList
 * whose filter starts an AutoCompleteAdapterTask lookup, and onSelectedItem keeps the create
 * button enabled only while both origin and destination are resolved. crearAlerta turns the fields
 * into coordinate and schedule strings and validates them, then newAlert sends them through
 * AbertisRESTService, retrying when the reply is not 200.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.Adapter.AutoCompleteAdapterList;
import com.belsator.abertis.aae.AsyncTask.AutoCompleteAdapterTask;
import com.belsator.abertis.aae.Dialog.DurationTimePickDialog;
import com.belsator.abertis.aae.Dialog.ErrorServerDialog;
import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.LocationUtils;
import com.belsator.abertis.aae.utils.AndroidUtils.TextViewFactory;
import com.belsator.abertis.aae.utils.AndroidUtils.UnitAndroidUtils;
import com.belsator.abertis.aae.utils.DateUtils;
import com.belsator.abertis.aae.utils.ListUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Form state lives in instance fields that the listeners, the picker dialogs and crearAlerta all
 * read and write, so the order in which onViewStateRestored sets them up matters.
 */
public class MisAlertasCrearTabFragment extends Fragment {

    /**
     * Log tag used by the via-point filter.
     */
    private static final String TAG = "CrearSuscripcion";
    /**
     * Intent extra key for a Serializable AlertaRecorregut; onViewStateRestored reads it once and
     * then removes it from the intent.
     */
    public static final String EXTRA_ALERT = "alerta";
    /**
     * With this action, the alert in the extra is used only as a template: its places and route id
     * are copied, but its id and schedule are not loaded.
     */
    public static final String ACTION_CREATE_ALERTA = "ACTION_CREATE_ALERTA";
    /**
     * Any action other than the create action, as long as an alert extra is present, loads that
     * alert for editing, including its id and schedule.
     */
    public static final String ACTION_MODIFY_ALERTA = "ACTION_MODIFY_ALERTA";

    /**
     * Used by crearAlerta to turn the current location into an address name.
     */
    Geocoder geocoder;

    AutoCompleteTextView etOrigen, etDesti;
    private AutoCompleteTextView etPuntPass;
    EditText etPuntualmenteDia,etPuntualmenteHora, etSetmanalHora;

    // Default button
    Button btnCrearAlerta, btnPosarPuntDePas;
    // Tipos de Alerta
    RadioButton rbPuntual, rbSetmanal, rbDesactivado;
    // Dias de la semana
    Button btnLunes, btnMartes, btnMiercoles, btnJueves, btnViernes, btnSabado, btnDomingo;

    /**
     * Selection state of the seven day buttons, Monday first; mostrarDies and getWeekDays convert
     * them from and to a seven-character string.
     */
    boolean bLunes, bMartes, bMiercoles, bJueves, bViernes, bSabado, bDomingo;
    // Puntual DataTime options
    private DatePickerDialog dialog; // Crear instancia del dialogo
    /**
     * Date the one-off picker opens on; pMonth is zero-based, as in Calendar.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Delay used both for closing autocomplete drop-downs after text is set in code and for the
     * extra button refresh in onResume.
     */
    private static final long DISMISS_DELAY_MILIS = 1000;

    /**
     * Theme argument passed to every DatePickerDialog and TimePickerDialog built here.
     */
    public static final int THEME_TIME_PICKER_DIALOG = 5;
    public static final int THEME_DATE_PICKER_DIALOG = 5;

    /**
     * One-off time picker; it is rebuilt after each pick so it reopens on the chosen time.
     */
    private TimePickerDialog dialogTime;
    private int pHora;
    private int pMinute;

    // Semanal DataTime options
    private TimePickerDialog dialogHourSetm;
    /**
     * Weekly hour and minute; the weekly picker is rebuilt from these values each time its field
     * is clicked or gains focus.
     */
    private int sHora;
    private int sMinute;

    // Alertas
    public static final char ACTIVAT = '1';
    /**
     * Day flag characters: ACTIVAT marks a selected day in the weekly string and DESACTIVAT an
     * unselected one.
     */
    public static final char DESACTIVAT = '0';
    /**
     * Type characters passed to newAlert; the String forms below are compared with a loaded
     * alert's getEstat.
     */
    public static final char PUNTUAL = 'P';
    private static final char ESTAT_DESACTIVAT = 'D';
    private static final String ESTAT_PUNTUAL = "P";
    public static final char SEMANAL = 'S';
    private static final String ESTAT_SETMANAL = "S";

    // Punto de paso layout
    LinearLayout mLayoutPuntDePas;
    // Puntual layouts
    LinearLayout mLayoutPuntulamenteInputs;
    // Semanal layouts
    LinearLayout mLayoutSemanalmenteInputs;

    /**
     * Blocks a second pass through the create handler while crearAlerta is running for the same
     * click.
     */
    private boolean onClick = false;

    private MisAlertasCrearTabFragment self = this;
    /*
	 * Variables that are send to the server
	 */
    private AlertaRecorregut currentAlerta;

    /**
     * Coordinates and names sent to the server, kept as strings. They are set from a loaded alert,
     * from a selected suggestion or from the current location. crearAlerta leaves them unchanged
     * when a field has neither a selection nor the current-location flag.
     */
    private String mStart_lon;
    private String mStart_lat;
    private String mStart_name;
    private String mEnd_lon;
    private String mEnd_lat;
    private String mEnd_name;
    private String mStep_lon;
    private String mStep_lat;
    private String mStep_name;
    /**
     * Alias field; crearAlerta refuses to send while it is blank.
     */
    private EditText mEditTextAlias;

    /**
     * One adapter per address field. Each tracks a selected Address and a current-location flag,
     * which crearAlerta, hasOrigin and hasDestination read.
     */
    private AutoCompleteAdapterList adapterOrigen;
    private AutoCompleteAdapterList adapterDesti;
    private AutoCompleteAdapterList adapterPuntPas;

    /**
     * Buttons that fill the origin or destination with the current location.
     */
    private View currentLocationOrigen;
    private View currentLocationDesti;
    /**
     * Static so the measured width survives across instances. A view that has not been laid out
     * yet reports width 0, so a value is stored only when it is positive.
     */
    private static Integer witdhCurrentLocationDesti_;

    /**
     * Set once the right padding has been applied, so setPaddingError does not add padding again
     * on later calls.
     */
    private boolean isPaddingPut_ = false;

    /**
     * Set while onTimeChanged changes the picker's minute itself, so the change event that this
     * triggers is ignored.
     */
    private boolean mIgnoreEvent = false;
    /**
     * Minute step used for rounding in onTimeChanged and passed to the weekly
     * DurationTimePickDialog.
     */
    private static final int TIME_PICKER_INTERVAL = 1;

    /**
     * Server id of the alert being edited. When it is null, newAlert receives an empty id string.
     */
    private Integer idAlerta;
    /**
     * Route id copied from a loaded alert; after a successful save it is added to the saved route
     * ids in shared preferences.
     */
    private String idRoute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Seeds both pickers with the current date and time, so the dialogs open on now until a
        // loaded alert or a pick changes them.
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(getActivity());


        Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);

        pHora = c.get(Calendar.HOUR_OF_DAY);
        pMinute = c.get(Calendar.MINUTE);

        sHora = c.get(Calendar.HOUR_OF_DAY);
        sMinute = c.get(Calendar.MINUTE);
        idRoute = null;
    }

    /**
     * Host activity callbacks, bound in onAttach; used to get the user, show and hide progress,
     * and switch tabs after a save.
     */
    private CallBacksCrearAlertas mCallbacks;

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface CallBacksCrearAlertas {
        /**
         * Supplies the user value sent with each alert.
         */
        public String getUser_2();

        /**
         * Called after the server returns an alert that has an id.
         */
        public void changeTabMisAlertas();

        /**
         * openProgress is called on every send attempt; closeProgress is called after each reply
         * and when retries run out.
         */
        public void openProgress();

        public void closeProgress();

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at once with ClassCastException when the host does not implement
            // CallBacksCrearAlertas, because every later callback use depends on this cast.
            mCallbacks = (CallBacksCrearAlertas) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the create button one second after resuming. onSelectedItem relies on the
        // adapters and button bound in onViewStateRestored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSelectedItem();
            }
        }, DISMISS_DELAY_MILIS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Add google analytics
        try {
            // Analytics errors are caught and printed, so screen tracking cannot stop the layout
            // from being inflated.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), "mis alertas:nueva", null);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Views in this layout are looked up later, in onViewStateRestored.
        return inflater.inflate(R.layout.fragment_mis_alertas_crear, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs on every view restore, so listeners, adapters and dialogs are rebuilt and the form
        // is refilled each time.
        super.onViewStateRestored(savedInstanceState);

        // Globals
        initLayoutObjects();
        // Binding must come before filling: initLayoutObjectsFunctions resets the day flags and
        // creates the origin and destination adapters that the fill steps and onSelectedItem use.
        initLayoutObjectsFunctions();

        // check if the activity was started from an intent
        final Intent intent = getActivity().getIntent();
        // Action and extra are read and then cleared from the intent, so a later restore in the
        // same activity finds no alert and shows a blank form.
        final String action = intent.getAction();
        AlertaRecorregut alerta = (AlertaRecorregut) intent.getSerializableExtra(EXTRA_ALERT);
        intent.setAction("");
        intent.removeExtra(EXTRA_ALERT);

        // Alias, route id and via point are reset before filling, so values from one alert are not
        // carried into the next.
        clearAlias();
        idRoute = null;
        // A via point chosen for an earlier alert is not carried over to this one.
        if (adapterPuntPas != null) {
            adapterPuntPas.removeSelectedItem();
        }
        mStep_lon = mStep_lat = mStep_name = null;

        // The create action with an alert copies only places and route; an alert without that
        // action is loaded for editing; no alert clears the form.
        if (ACTION_CREATE_ALERTA.equals(action) && alerta != null) {
            putAlertaToCreate(alerta);
        } else if (alerta != null) {
            putAlerta(alerta);
        } else {
            deleteAlerta();
        }

        // Caches the location icon width for setPaddingError when layout has already measured the
        // icon.
        int witdhCurrentLocationDesti = currentLocationDesti.getWidth();
        if (witdhCurrentLocationDesti > 0) {
            witdhCurrentLocationDesti_ = witdhCurrentLocationDesti;
        }

        // Sets the create button state for whatever the fill step left in the fields.
        onSelectedItem();
    }

    /**
     * Copies places from the alert into the fields and text views. A place is taken only when its
     * name is not blank and both coordinates are present; otherwise that field keeps its previous
     * state. X is stored as longitude and Y as latitude. Any exception is printed, and the button
     * state is refreshed afterwards either way.
     */
    private void putAlertaToCreate(AlertaRecorregut alerta) {
        try {
            // currentAlerta lets hasOrigin and hasDestination accept the loaded names as resolved
            // for as long as the text still matches them.
            currentAlerta = alerta;
            if (alerta.getIdRoute() != null) {
                idRoute = alerta.getIdRoute();
            }

            setAlias(alerta.getAlias());

            if (StringUtils.isNotEmptyTrim(alerta.getIniciNom()) && alerta.getIniciY() != null && alerta.getIniciX() != null) {
                // changeText also closes the suggestion drop-down that setting the text may open.
                changeText(alerta.getIniciNom(), etOrigen);
                mStart_name = alerta.getIniciNom();
                mStart_lat = alerta.getIniciY() + "";
                mStart_lon = alerta.getIniciX() + "";
            }
            if (StringUtils.isNotEmptyTrim(alerta.getSortidaNom()) && alerta.getSortidaY() != null && alerta.getSortidaX() != null) {
                changeText(alerta.getSortidaNom(), etDesti);
                mEnd_name = alerta.getSortidaNom();
                mEnd_lat = alerta.getSortidaY() + "";
                mEnd_lon = alerta.getSortidaX() + "";
            }
            if (alerta.getPasX() != null && alerta.getPasY() != null && StringUtils.isNotEmptyTrim(alerta.getPasNom())) {
                // posarPuntDePas shows the row, creates the via-point adapter and sets the field
                // text; the step fields are filled right after it.
                posarPuntDePas(alerta.getPasNom());
                mStep_name = alerta.getPasNom();
                mStep_lat = alerta.getPasY() + "";
                mStep_lon = alerta.getPasX() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onSelectedItem();
    }

    /**
     * Clears the id, the places and the schedule fields, and selects the one-off type. The
     * via-point fields and the alias are cleared by onViewStateRestored before this runs.
     */
    private void deleteAlerta() {
        try {
            idAlerta = null;
            currentAlerta = null;
            mStart_lon = mStart_lat = mStart_name = null;
            mEnd_lon = mEnd_lat = mEnd_name = null;
            changeText("", etOrigen);
            changeText("", etDesti);
            changeText("", etPuntPass);
            // Checking rbPuntual fires its listener, which shows the one-off inputs.
            rbPuntual.setChecked(true);
            rbSetmanal.setChecked(false);
            rbDesactivado.setChecked(false);
            etSetmanalHora.setText("");
            etPuntualmenteDia.setText("");
            etPuntualmenteHora.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an alert for editing. It keeps the alert's id so the save sends it with the request,
     * copies the places, then selects the schedule type from getEstat.
     */
    private void putAlerta(AlertaRecorregut alerta) {
        try {
            idAlerta = alerta.getId();
            putAlertaToCreate(alerta);

            //Put states
            if (ESTAT_PUNTUAL.equals(alerta.getEstat())) {
                mLayoutPuntulamenteInputs.setVisibility(View.VISIBLE);
                mLayoutSemanalmenteInputs.setVisibility(View.GONE);
                rbPuntual.setChecked(true);
                putPuntualOptions(alerta);
            } else if (ESTAT_SETMANAL.equals(alerta.getEstat())) {
                mLayoutPuntulamenteInputs.setVisibility(View.GONE);
                mLayoutSemanalmenteInputs.setVisibility(View.VISIBLE);
                rbSetmanal.setChecked(true);
                putSemanalOptions(alerta);
            } else {
                mLayoutPuntulamenteInputs.setVisibility(View.GONE);
                mLayoutSemanalmenteInputs.setVisibility(View.GONE);
                // In the disabled state, any stored one-off date and weekly hour are still loaded.
                // Each is loaded in its own try block, so a bad value in one does not stop the
                // other. Both input groups are then hidden.
                rbDesactivado.setVisibility(View.VISIBLE);
                rbDesactivado.setChecked(true);
                try {
                    if (alerta.getPuntualData() != null) {
                        putPuntualOptions(alerta);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (alerta.getSetmHora() != null) {
                        putSemanalOptions(alerta);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLayoutSemanalmenteInputs.setVisibility(View.GONE);
                mLayoutPuntulamenteInputs.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touches the alias field only when the activity layout contains the alias row. A null alias
     * leaves the text unchanged, and clearAlias has already emptied it.
     */
    private void setAlias(String alias) {
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.layout_alias);
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
            if (alias != null) {
                mEditTextAlias.setText(alias);
            }
        }
    }

    private void clearAlias() {
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.layout_alias);
        if (linearLayout != null) {
            mEditTextAlias.setText("");
        }
    }

    /**
     * Reads getSetmHora as epoch milliseconds and keeps only the local hour and minute; for
     * example, a local time of 7:05 gives sHora 7, sMinute 5 and the text 07:05. getSetmHora must
     * not be null.
     */
    private void putSemanalOptions(AlertaRecorregut alerta) {
        Date setmHora = new Date(alerta.getSetmHora().longValue());
        // ESTABLECER DIAS ("1101010")
        mostrarDies(alerta);
        // Establecer la hora

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(setmHora);
        sHora = calendar.get(Calendar.HOUR_OF_DAY);
        sMinute = calendar.get(Calendar.MINUTE);
        etSetmanalHora.setText(refactorHour(sHora, sMinute));
    }

    private void putPuntualOptions(AlertaRecorregut alerta) {
        // getPuntualData is read as epoch milliseconds; DateUtils formats its day text and hour
        // text.
        Date puntualDate = new Date(alerta.getPuntualData().longValue());
        etPuntualmenteDia.setText(DateUtils.getDay(puntualDate));
        etPuntualmenteHora.setText(DateUtils.getHour(puntualDate));
        // dialog ontime picker
        Calendar c = Calendar.getInstance();
        c.setTime(puntualDate);
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        pHora = c.get(Calendar.HOUR_OF_DAY);
        pMinute = c.get(Calendar.MINUTE);

        // Both dialogs are rebuilt so they open on the loaded date and time instead of the values
        // used in initLayoutObjectsFunctions.
        dialog = new DatePickerDialog(getActivity(),
                THEME_DATE_PICKER_DIALOG, pDatePuntualListener, pYear, pMonth,
                pDay);
        dialogTime = new TimePickerDialog(getActivity(),
                THEME_TIME_PICKER_DIALOG, pHourPuntualListener, pHora,
                pMinute, true);
    }

    /**
     * Setting text on an AutoCompleteTextView runs its filter and can open the suggestion list;
     * dismissing after DISMISS_DELAY_MILIS closes the list once it has appeared.
     */
    private void changeText(final String value, final AutoCompleteTextView view) {
        view.setText(value);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.dismissDropDown();
            }
        }, DISMISS_DELAY_MILIS);
    }

    /**
     * Reads getSetmDia as seven flag characters, index 0 for Monday through 6 for Sunday, where
     * only ACTIVAT selects a day; for example, 1101010 selects Monday, Tuesday, Thursday and
     * Saturday. A null string or one of the wrong length leaves the flags and buttons unchanged.
     */
    private void mostrarDies(AlertaRecorregut alerta) {
        if (alerta.getSetmDia() != null) {
            char[] semanalDies = alerta.getSetmDia().toCharArray();
            if (semanalDies.length == 7) {
                bLunes = ACTIVAT == semanalDies[0];
                bMartes = ACTIVAT == semanalDies[1];
                bMiercoles = ACTIVAT == semanalDies[2];
                bJueves = ACTIVAT == semanalDies[3];
                bViernes = ACTIVAT == semanalDies[4];
                bSabado = ACTIVAT == semanalDies[5];
                bDomingo = ACTIVAT == semanalDies[6];
                changeDay(bLunes, btnLunes);
                changeDay(bMartes, btnMartes);
                changeDay(bMiercoles, btnMiercoles);
                changeDay(bJueves, btnJueves);
                changeDay(bViernes, btnViernes);
                changeDay(bSabado, btnSabado);
                changeDay(bDomingo, btnDomingo);
            }
        }
    }

    /**
     * Rounds a minute to TIME_PICKER_INTERVAL steps. The minute drops to the step below, unless it
     * is exactly one past that step, in which case it moves up a step. With a step of 5, minute 6
     * becomes 10 and minute 7 becomes 5; a result of 60 wraps to 0.
     */
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (mIgnoreEvent)
            return;

        if (minute % TIME_PICKER_INTERVAL != 0) {
            int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
            minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
            if (minute == 60)
                minute = 0;
            // The flag makes the nested change event caused by setCurrentMinute return at once.
            mIgnoreEvent = true;
            view.setCurrentMinute(minute);
            mIgnoreEvent = false;
        }
    }

    // Globals
    private void initLayoutObjects() {
        // Globals
        etSetmanalHora = (EditText) getActivity().findViewById(R.id.textView_hours_id);
        // LUNES
        btnLunes = (Button) getActivity().findViewById(R.id.btn_Lunes);
        //MARTES
        btnMartes = (Button) getActivity().findViewById(R.id.btn_Martes);
        //MIERCOLES
        btnMiercoles = (Button) getActivity().findViewById(R.id.btn_Miercoles);
        //JUEVES
        btnJueves = (Button) getActivity().findViewById(R.id.btn_Jueves);
        //VIERNES
        btnViernes = (Button) getActivity().findViewById(R.id.btn_Viernes);
        //SABADO
        btnSabado = (Button) getActivity().findViewById(R.id.btn_Sabado);
        //DOMINGO
        btnDomingo = (Button) getActivity().findViewById(R.id.btn_Domingo);


        // Views are found through the activity rather than getView; initLayoutObjectsFunctions
        // null-checks the create and via-point buttons before wiring them.
        btnCrearAlerta = (Button) getActivity().findViewById(R.id.btnCrearAlerta);
        btnPosarPuntDePas = (Button) getActivity().findViewById(R.id.añadir_punto_de_paso);
        mLayoutPuntDePas = (LinearLayout) getActivity().findViewById(R.id.mis_alertas_punto_de_paso_wrap);
        etPuntPass = (AutoCompleteTextView) getActivity().findViewById(R.id.autoCompleteTextView_punto_de_paso_id);

        mLayoutPuntulamenteInputs = (LinearLayout) getActivity().findViewById(R.id.LLPuntualmente_inputs);
        mLayoutSemanalmenteInputs = (LinearLayout) getActivity().findViewById(R.id.LLSemanalente_inputs);
        rbPuntual = (RadioButton) getActivity().findViewById(R.id.RadioBtn_puntualmente_id);
        rbSetmanal = (RadioButton) getActivity().findViewById(R.id.RadioBtn_semanalmente_id);
        rbDesactivado = (RadioButton) getActivity().findViewById(R.id.RadioBtn_desactivado_id);
        etOrigen = (AutoCompleteTextView) getActivity().findViewById(R.id.autoCompleteTextView_origen_id);
        etDesti = (AutoCompleteTextView) getActivity().findViewById(R.id.autoCompleteTextView_destino_id);

        etPuntualmenteHora = (EditText) getActivity().findViewById(R.id.edittext_puntual_hora);
        etPuntualmenteDia = (EditText) getActivity().findViewById(R.id.edittext_puntual_dia);
        mEditTextAlias = (EditText) getActivity().findViewById(R.id.editText_alias_alerta);
        // Forces the soft keyboard on and asks for it on the date and time fields; the click and
        // focus handlers of those fields hide it again before opening pickers.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        imm.showSoftInput(etPuntualmenteHora, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(etPuntualmenteDia, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(etSetmanalHora, InputMethodManager.SHOW_IMPLICIT);

    }

    private void initLayoutObjectsFunctions() {
        // Globals
        if (btnCrearAlerta != null) {
            // Restores any address text that was cleared on focus before crearAlerta runs, so
            // crearAlerta reads the names the user sees.
            btnCrearAlerta.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onClick == false) {
                        onClick = true;
                        posarTextosOnFocusChange();
                        crearAlerta();
                        onClick = false;

                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mis alertas");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "botones");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "crear alerta");
                            bundle.putString(FirebaseAnalytics.Param.VALUE, "");
                            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
        if (btnPosarPuntDePas != null) {
            btnPosarPuntDePas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores cleared texts, shows the via-point row with an empty field, and
                    // refreshes the button.
                    posarTextosOnFocusChange();
                    posarPuntDePas(null);
                    onSelectedItem();
                }
            });
        }

        // Choosing the current location sets the adapter flag. crearAlerta turns that flag into
        // coordinates and hasOrigin accepts it. The field shows the adapter's name for the current
        // location.
        currentLocationOrigen = getView().findViewById(R.id.rutasTurismoNuevas_locationOrigen);
        currentLocationOrigen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying the padding first keeps the new text and its cleared error clear of the
                // location icon.
                setPaddingError();
                etOrigen.setError(null);
                adapterOrigen.setLocActual(true);
                etOrigen.setText(AutoCompleteAdapterList.getAddressName(adapterOrigen.getMyLocation()));
                onSelectedItem();
            }
        });

        currentLocationDesti = getView().findViewById(R.id.rutasTurismoNuevas_locationDesti);
        currentLocationDesti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPaddingError();
                etDesti.setError(null);
                adapterDesti.setLocActual(true);
                etDesti.setText(AutoCompleteAdapterList.getAddressName(adapterDesti.getMyLocation()));
                onSelectedItem();
            }
        });

        // ORIGEN
        Filter filterOrigen = new Filter() {
            // performFiltering runs off the UI thread, so the lookup and the button refresh are
            // posted to the view. Each keystroke clears the selected item, so edited text no
            // longer counts as a chosen place. A search starts only at ADDRESS_TRESHOLD (4)
            // characters; shorter text just refreshes the button. Suggestions come from the task,
            // not from the returned results.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                try {
                    adapterOrigen.removeSelectedItem();
                    final boolean search = constraint != null && constraint.length() >= ADDRESS_TRESHOLD;
                    etOrigen.post(new Runnable() {
                        @Override
                        public void run() {
                            if (search) {
                                setPaddingError();
                                AutoCompleteAdapterTask autoCompleteAdapterTask = new AutoCompleteAdapterTask(getActivity(), etOrigen, adapterOrigen);
                                autoCompleteAdapterTask.execute();
                            }
                            onSelectedItem();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Refreshes the button after every filter pass.
                onSelectedItem();
            }
        };


        adapterOrigen = new AutoCompleteAdapterList(getActivity(), filterOrigen, "MisAlertas.AdapterOrigin");
        etOrigen.setAdapter(adapterOrigen);


        // On focus, the field is emptied so typing starts a new search, and the old text is
        // remembered. If the field is still blank when focus leaves, the old text is put back.
        // posarTextosOnFocusChange does the same restore when another control is used while focus
        // stays here.
        etOrigen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textOrigenOnFocus_ = etOrigen.getText().toString();
                    etOrigen.setText("");
                } else {
                    if (StringUtils.isEmptyTrim(etOrigen.getText().toString()) && StringUtils.isNotEmptyTrim(textOrigenOnFocus_)) {
                        etOrigen.setText(textOrigenOnFocus_);
                    }
                    textOrigenOnFocus_ = null;
                }
                onSelectedItem();
            }
        });

        // Picking or highlighting a suggestion re-evaluates whether the form can be submitted.
        etOrigen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View arg1, int arg2, long id) {
                onSelectedItem();
            }

        });
        etOrigen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int oposition, long
                    oid) {
                onSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                onSelectedItem();
            }
        });

        // DESTINATION
        Filter filterDesti = new Filter() {
            // Works like the origin filter, except that text shorter than the threshold posts
            // nothing, so only actual searches refresh the button from here.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                adapterDesti.removeSelectedItem();
                if (constraint != null && constraint.length() >= ADDRESS_TRESHOLD) {
                    etDesti.post(new Runnable() {
                        @Override
                        public void run() {
                            setPaddingError();
                            AutoCompleteAdapterTask autoCompleteAdapterTask = new AutoCompleteAdapterTask(getActivity(), etDesti, adapterDesti);
                            autoCompleteAdapterTask.execute();
                            onSelectedItem();
                        }
                    });
                }
                return null;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                onSelectedItem();
            }
        };
        adapterDesti = new AutoCompleteAdapterList(getActivity(), filterDesti, "MisAlertas.AdapterDesti");
        etDesti.setAdapter(adapterDesti);




        etDesti.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textDestiOnFocus_ = etDesti.getText().toString();
                    etDesti.setText("");
                } else {
                    if(StringUtils.isEmptyTrim(etDesti.getText().toString()) && StringUtils.isNotEmptyTrim(textDestiOnFocus_)){
                        etDesti.setText(textDestiOnFocus_);
                    }
                    textDestiOnFocus_ = null;
                }
                onSelectedItem();
            }
        });
        etDesti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View arg1, int arg2, long id) {
                onSelectedItem();
            }
        });
        etDesti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int oposition, long
                    id) {
                onSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                onSelectedItem();
            }
        });
        // Funcions pels botons
        //Lunes
        bLunes = false;
        // Each day button flips its flag, clears any weekly error label and redraws itself. Flags
        // start false here, and mostrarDies may set them afterwards when an alert is loaded.
        btnLunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bLunes = !bLunes;
                removeErrorSemanal();
                changeDay(bLunes, btnLunes);
                posarTextosOnFocusChange();
            }
        });
        //Martes
        bMartes = false;
        btnMartes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bMartes = !bMartes;
                removeErrorSemanal();
                changeDay(bMartes, btnMartes);
                posarTextosOnFocusChange();
            }
        });
        //Miercoles
        bMiercoles = false;
        btnMiercoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bMiercoles = !bMiercoles;
                removeErrorSemanal();
                changeDay(bMiercoles, btnMiercoles);
                posarTextosOnFocusChange();
            }
        });
        //Jueves
        bJueves = false;
        btnJueves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bJueves = !bJueves;
                removeErrorSemanal();
                changeDay(bJueves, btnJueves);
                posarTextosOnFocusChange();
            }
        });
        //Viernes
        bViernes = false;
        btnViernes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bViernes = !bViernes;
                removeErrorSemanal();
                changeDay(bViernes, btnViernes);
                posarTextosOnFocusChange();
            }
        });
        //Sabado
        bSabado = false;
        btnSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSabado = !bSabado;
                removeErrorSemanal();
                changeDay(bSabado, btnSabado);
                posarTextosOnFocusChange();
            }
        });
        //Domingo
        bDomingo = false;
        btnDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bDomingo = !bDomingo;
                removeErrorSemanal();
                changeDay(bDomingo, btnDomingo);
                posarTextosOnFocusChange();
            }
        });

        // Suscripción puntual
        rbPuntual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only the radio that becomes checked changes visibility; the unchecked one's callback
            // just restores texts and clears the weekly error.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cargar la vista de entradas de puntualmente
                if (isChecked) {
                    mLayoutSemanalmenteInputs.setVisibility(View.GONE);
                    mLayoutPuntulamenteInputs.setVisibility(View.VISIBLE);
                }
                posarTextosOnFocusChange();
                removeErrorSemanal();
            }
        });
        // Suscripción semanal
        rbSetmanal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cargar la vista de entradas de semanalmente
                if (isChecked) {
                    mLayoutPuntulamenteInputs.setVisibility(View.GONE);
                    mLayoutSemanalmenteInputs.setVisibility(View.VISIBLE);
                }
                posarTextosOnFocusChange();
                removeErrorSemanal();
            }
        });

        // Disabled alerts have no schedule inputs, so both groups are hidden.
        rbDesactivado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLayoutSemanalmenteInputs.setVisibility(View.GONE);
                    mLayoutPuntulamenteInputs.setVisibility(View.GONE);
                }
                posarTextosOnFocusChange();
                removeErrorSemanal();
            }
        });
        // Botons layouts puntuals

        dialog = new DatePickerDialog(getActivity(),
                THEME_DATE_PICKER_DIALOG, pDatePuntualListener, pYear, pMonth,
                pDay);

        // The initial pickers open on the values from onCreate, or on those left by an earlier
        // pick in this fragment.
        dialogTime = new TimePickerDialog(getActivity(),
                THEME_TIME_PICKER_DIALOG, pHourPuntualListener, pHora,
                pMinute, true);

        // The date and hour fields open their dialog on a click or on gaining focus instead of
        // taking typed input; the isShowing check stops a second event from opening the dialog
        // twice.
        etPuntualmenteDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity());
                // Es tanca la finestra si fa clic a fora
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
        etPuntualmenteDia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboard(getActivity());
                // Es tanca la finestra si fa clic a fora
                if (hasFocus && dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
        etPuntualmenteHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity());
                // Es tanca la finestra si fa clic a fora
                if (dialogTime != null && !dialogTime.isShowing()) {
                    dialogTime.show();
                }

            }
        });
        etPuntualmenteHora.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboard(getActivity());
                // Es tanca la finestra si fa clic a fora
                if (hasFocus && dialogTime != null && !dialogTime.isShowing()) {
                    dialogTime.show();
                }

            }
        });

        //Botons layouts semanales
        etSetmanalHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity());
                // The old dialog's state is read before it is replaced, so a focus event following
                // a click does not open a second dialog on top.
                boolean isShowing = dialogHourSetm != null && dialogHourSetm.isShowing();
                dialogHourSetm = new TimePickerDialog(getActivity(),
                        THEME_TIME_PICKER_DIALOG, pHourSetListener, sHora,
                        sMinute, true);

                // Es tanca la finestra si fa clic a fora
                if (!isShowing) {
                    dialogHourSetm.show();
                }
            }
        });
        etSetmanalHora.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboard(getActivity());
                boolean isShowing = dialogHourSetm != null && dialogHourSetm.isShowing();
                dialogHourSetm = new TimePickerDialog(getActivity(),
                        THEME_TIME_PICKER_DIALOG, pHourSetListener, sHora,
                        sMinute, true);

                // Es tanca la finestra si fa clic a fora
                if (hasFocus && !isShowing) {
                    dialogHourSetm.show();
                }
            }
        });
    }

    /**
     * Hides the keyboard using the window decor view's token. The finally block then repeats this
     * 333 ms later, and that delayed attempt runs even when the first one throws.
     */
    public static void hideKeyboard(final Activity activity) {
        try {
            if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideKeyboardWithDelay(activity);
        }

    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * that has one, such as the UI thread.
     */
    public static void hideKeyboardWithDelay(final Activity activity) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 333);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For each of the three address fields that is still blank, puts back the text its focus
     * listener cleared, then refreshes the button. Other actions call this because focus may not
     * have left the field.
     */
    private void posarTextosOnFocusChange() {
        if(StringUtils.isEmptyTrim(etOrigen.getText().toString()) && StringUtils.isNotEmptyTrim(textOrigenOnFocus_)){
            etOrigen.setText(textOrigenOnFocus_);
            textOrigenOnFocus_ = null;
        }
        if(StringUtils.isEmptyTrim(etPuntPass.getText().toString()) && StringUtils.isNotEmptyTrim(textPuntPassOnFocus_)){
            etPuntPass.setText(textPuntPassOnFocus_);
            textPuntPassOnFocus_ = null;
        }
        if(StringUtils.isEmptyTrim(etDesti.getText().toString()) && StringUtils.isNotEmptyTrim(textDestiOnFocus_)){
            etDesti.setText(textDestiOnFocus_);
            textDestiOnFocus_ = null;
        }
        onSelectedItem();
    }

    /**
     * Stores the picked date and rebuilds the dialog so it reopens on that date. The field shows
     * day/month/year without padding and with the zero-based month plus one, so monthOfYear 2 and
     * day 5 show as 5/3/ followed by the year. crearAlerta splits this same format.
     */
    private DatePickerDialog.OnDateSetListener pDatePuntualListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            hideKeyboard(getActivity());

            pYear = year;
            pMonth = monthOfYear;
            pDay = dayOfMonth;
            dialog = new DatePickerDialog(getActivity(),
                    THEME_DATE_PICKER_DIALOG, pDatePuntualListener, pYear,
                    pMonth, pDay);
            if (etPuntualmenteDia != null) {
                etPuntualmenteDia.setError(null);
                etPuntualmenteDia.setText(pDay + "/"
                        + (pMonth + 1) + "/" + pYear);
            }

        }
    };

    /**
     * Stores the picked time and writes it zero-padded, so 9 and 5 show as 09:05; crearAlerta
     * splits this HH:mm form on the colon.
     */
    private TimePickerDialog.OnTimeSetListener pHourPuntualListener = new
            TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    hideKeyboard(getActivity());

                    pHora = hourOfDay;
                    pMinute = minute;
                    dialogTime = new TimePickerDialog(getActivity(),
                            THEME_TIME_PICKER_DIALOG, pHourPuntualListener, pHora,
                            pMinute, true);
                    if (etPuntualmenteHora != null) {
                        etPuntualmenteHora.setError(null);
                        // format hour
                        String min = pMinute + "";
                        if (min.length() == 1) {
                            min = "0" + min;
                        }
                        String hour = pHora + "";
                        if (hour.length() == 1) {
                            hour = "0" + hour;
                        }
                        etPuntualmenteHora.setText(hour + ":" + min);
                    }

                }
            };

    /**
     * Stores the weekly hour. The DurationTimePickDialog built here is replaced by a new
     * TimePickerDialog the next time the field is clicked or gains focus.
     */
    private TimePickerDialog.OnTimeSetListener pHourSetListener = new
            TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    hideKeyboard(getActivity());

                    sHora = hourOfDay;
                    sMinute = minute;

                    dialogHourSetm = new DurationTimePickDialog(getActivity(),
                            pHourSetListener, sHora, sMinute,
                            true, TIME_PICKER_INTERVAL);
                    if (etSetmanalHora != null) {
                        etSetmanalHora.setError(null);
                        setHourSetmanal();
                    }
                }
            };

    private void setHourSetmanal() {
        etSetmanalHora.setText(refactorHour(sHora, sMinute));
    }

    /**
     * Zero-pads both parts to two digits: 7 and 0 give 07:00, and 14 and 30 give 14:30.
     */
    private String refactorHour(int hour, int minute) {
        // format hour
        String min = minute + "";
        if (min.length() == 1) {
            min = "0" + min;
        }
        String hour_ = hour + "";
        if (hour_.length() == 1) {
            hour_ = "0" + hour_;
        }
        return hour_ + ":" + min;
    }

    /**
     * A selected day gets orange text and the checked background. SDK_INT above 15 uses
     * setBackground, which exists from API 16; older versions use setBackgroundDrawable.
     */
    private void changeDay(boolean setDayActive, Button currentBtn) {
        if (setDayActive) {
            currentBtn.setTextColor(getResources().getColor(R.color.Orange));
            if (android.os.Build.VERSION.SDK_INT > 15) {
                currentBtn.setBackground(getResources().getDrawable(
                        R.drawable.style_btn_day_abbr_check));
            } else {
                currentBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.style_btn_day_abbr_check));
            }
        } else {
            currentBtn.setTextColor(getResources().getColor(
                    R.color.textColorApp));
            if (android.os.Build.VERSION.SDK_INT > 15) {
                currentBtn.setBackground(getResources().getDrawable(
                        R.drawable.style_btn_day_abbr));
            } else {
                currentBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.style_btn_day_abbr));
            }
        }
    }

    /**
     * Minimum text length, 4 characters, before a filter starts an address lookup.
     */
    private static final int ADDRESS_TRESHOLD = 4;

    // punto de paso
    private String textOrigenOnFocus_;
    /**
     * Texts saved when a field gains focus and is emptied; each is restored on blur or by
     * posarTextosOnFocusChange and then set back to null.
     */
    private String textPuntPassOnFocus_;
    private String textDestiOnFocus_;

    /**
     * Mostrar punto de paso
     */
    private void posarPuntDePas(String geoString) {
        // Shows the via-point row, swaps the destination marker and wires the row. Each call
        // builds a new adapter, so any earlier via-point selection is dropped. Nothing happens
        // when the row is missing from the layout. A non-blank geoString becomes the field text.
        if (mLayoutPuntDePas != null) {
            mLayoutPuntDePas.setVisibility(View.VISIBLE);
            ((ImageView) getView().findViewById(R.id.marker_desti)).setImageDrawable(getResources().getDrawable(
                    R.drawable.marker_desti_c));

            // Removing the via point hides the row, restores the marker and the add button, and
            // empties the step fields. They are then sent as empty strings unless a via point is
            // chosen again.
            getActivity().findViewById(R.id.autoCompleteTextView_quitarPuntoPaso).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // icon_desti
                            ((ImageView) getView().findViewById(R.id.marker_desti)).setImageDrawable(getResources()
                                    .getDrawable(R.drawable.marker_desti));
                            mLayoutPuntDePas.setVisibility(View.GONE);
                            btnPosarPuntDePas.setVisibility(View.VISIBLE);
                            etPuntPass.setText("");
                            adapterPuntPas.removeSelectedItem();
                            mStep_lon = "";
                            mStep_lat = "";
                            mStep_name = "";
                        }
                    });

            // The via-point filter starts the lookup from performFiltering itself and leaves the
            // create button alone, because onSelectedItem checks only origin and destination.
            Filter filterPuntPas = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence arg0) {
                    Log.i(TAG, "Filter:" + arg0 + " thread: " + Thread.currentThread());
                    if (arg0 != null && arg0.length() >= ADDRESS_TRESHOLD) {
                        Log.i(TAG, "doing a search ..");
                        AutoCompleteAdapterTask autoCompleteAdapterTask = new AutoCompleteAdapterTask(getActivity(), etPuntPass, adapterPuntPas);
                        autoCompleteAdapterTask.execute();
                    }
                    return null;
                }

                @Override
                protected void publishResults(CharSequence arg0, FilterResults arg1) {

                }
            };

            adapterPuntPas = new AutoCompleteAdapterList(getActivity(), filterPuntPas, "MisAlertas.AdapterPuntPas");
            etPuntPass.setAdapter(adapterPuntPas);
            etPuntPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        textPuntPassOnFocus_ = etPuntPass.getText().toString();
                        etPuntPass.setText("");
                    } else {
                        if (StringUtils.isEmptyTrim(etPuntPass.getText().toString()) && StringUtils.isNotEmptyTrim(textPuntPassOnFocus_)) {
                            etPuntPass.setText(textPuntPassOnFocus_);
                        }
                        textPuntPassOnFocus_ = null;
                    }
                }
            });

            // The add button stays hidden while the row is visible; the remove handler shows it
            // again.
            btnPosarPuntDePas.setVisibility(View.GONE);
            if (StringUtils.isNotEmptyTrim(geoString)) {
                etPuntPass.setText(geoString);
            }
        }

    }

    /**
     * Resolves each place into coordinate strings, then validates the form while counting errors
     * and marking each bad field. It either sends the alert or scrolls to the top so the errors
     * are visible.
     */
    private void crearAlerta() {
        setPaddingError();
        boolean puntualTipoTA = rbPuntual.isChecked();
        boolean semanalTipoTA = rbSetmanal.isChecked();
        boolean desactivadoTipoTA = rbDesactivado.isChecked();

        // A place is re-resolved only when its adapter has a selected item or the current-location
        // flag; otherwise values from a loaded alert or an earlier attempt stay.
        if (etOrigen != null && adapterOrigen != null) {
            if (adapterOrigen.isSeletedItem() || adapterOrigen.isLocActual()) {
                if (adapterOrigen.isLocActual()) {
                    try {
                        // The position comes from LocationUtils when available, otherwise from
                        // currentLat and currentLon in app preferences, which default to -1. The
                        // geocoder then asks for at most one address, and an empty result gives an
                        // empty name.
                        Location currentLocation = LocationUtils.getCurrentLocation(getActivity());
                        double currentLat = Double.parseDouble(AppPreferences.getAppPreferences(
                                getActivity()).getString("currentLat", "-1"));
                        double currentLon = Double.parseDouble(AppPreferences.getAppPreferences(
                                getActivity()).getString("currentLon", "-1"));
                        if (currentLocation != null) {
                            currentLat = currentLocation.getLatitude();
                            currentLon = currentLocation.getLongitude();
                        }

                        mStart_lon = String.valueOf(currentLon);
                        mStart_lat = String.valueOf(currentLat);
                        List<Address> addrs = geocoder.getFromLocation(currentLat, currentLon, 1);
                        if (ListUtils.isNotEmpty(addrs)) {
                            mStart_name = AutoCompleteAdapterList.getAddressName(addrs.get(0));
                        } else {
                            mStart_name = "";
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {
                    // For a chosen suggestion, the coordinates come from the Address, but the name
                    // is the field text as shown.
                    Address willBeOrigen = adapterOrigen.getSelectedItem();
                    mStart_lon = String.valueOf(willBeOrigen.getLongitude());
                    mStart_lat = String.valueOf(willBeOrigen.getLatitude());
                    mStart_name = etOrigen.getText().toString();
                }
            }
        }


        if (etDesti != null && adapterDesti != null) {
            if (adapterDesti.isSeletedItem() || adapterDesti.isLocActual()) {
                if (adapterDesti.isLocActual()) {
                    Location currentLocation = LocationUtils.getCurrentLocation(getActivity());
                    double currentLat = Double.parseDouble(AppPreferences.getAppPreferences(
                            getActivity()).getString("currentLat", "-1"));
                    double currentLon = Double.parseDouble(AppPreferences.getAppPreferences(
                            getActivity()).getString("currentLon", "-1"));
                    if (currentLocation != null) {
                        currentLat = currentLocation.getLatitude();
                        currentLon = currentLocation.getLongitude();
                    }
                    mEnd_lon = String.valueOf(currentLon);
                    mEnd_lat = String.valueOf(currentLat);
                    try {
                        List<Address> addrs = geocoder.getFromLocation(currentLat, currentLon, 1);
                        if (ListUtils.isNotEmpty(addrs)) {
                            mEnd_name = AutoCompleteAdapterList.getAddressName(addrs.get(0));
                        } else {
                            mEnd_name = "";
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Address willBeDesti = adapterDesti.getSelectedItem();
                    mEnd_lon = "" + willBeDesti.getLongitude();
                    mEnd_lat = "" + willBeDesti.getLatitude();
                    mEnd_name = etDesti.getText().toString();
                }
            }
        }

        // The via point is set only when a suggestion is selected; otherwise values from a loaded
        // alert or the removal handler stay.
        if (etPuntPass != null && adapterPuntPas != null && adapterPuntPas.isSeletedItem()) {
            Address willBePuntPas = adapterPuntPas.getSelectedItem();
            mStep_lon = "" + willBePuntPas.getLongitude();
            mStep_lat = "" + willBePuntPas.getLatitude();
            mStep_name = etPuntPass.getText().toString();
        }

        String puntualmenteData = "", semanalmenteHora = "", semanalmenteDias = "";

        String alias = "";
        String user;
        char type;
        // Each failed check adds one and sets an error on its field, so every problem is shown at
        // once rather than only the first.
        int error = 0;
        // Validar origen y destino
        if (StringUtils.isEmptyTrim(mStart_lat)) {
            // The origin is checked by latitude and the destination by name; either one missing
            // blocks the send.
            etOrigen.setError(getActivity().getResources().getString(R.string.error_selecione_origen));
            error = error + 1;
        }
        if (StringUtils.isEmptyTrim(mEnd_name)) {
            etDesti.setError(getActivity().getResources().getString(R.string.error_selecione_destino));
            error = error + 1;
        }
        // The weekly type needs at least one selected day, otherwise the radio label carries the
        // message; any other outcome clears the radio error.
        if (semanalTipoTA
                && (!bLunes && !bMartes && !bMiercoles && !bJueves && !bViernes && !bSabado && !bDomingo)) {
            setErrorSemanal(getString(R.string.selecione_los_dias));
            error = error + 1;
        } else {
            rbSetmanal.setError(null);
        }

        String idAlert = "";
        if (idAlerta != null) {
            idAlert = "\nID: " + idAlerta;
        }

        // tipo de alerta
        user = mCallbacks.getUser_2();
        // getType follows the radio that is checked, with one-off taking priority over weekly.
        type = getType(puntualTipoTA, semanalTipoTA, desactivadoTipoTA);

        // For the one-off type, the hour field must split on a colon into exactly two parts. The
        // date field must split into exactly three parts on a slash or, failing that, on a dash.
        // The parts are read as day, month and year.
        if (PUNTUAL == type) {
            // Traduccion de formato hora("21:00") a Date object (con milis)
            try {
                String txtHour = etPuntualmenteHora.getText().toString();
                String dataOraPuntual_Hour = "", dataOraPuntual_Minut = "";
                if (StringUtils.isNotEmptyTrim(txtHour)) {
                    if (txtHour.split(":").length == 2) {
                        dataOraPuntual_Hour = txtHour.split(":")[0];
                        dataOraPuntual_Minut = txtHour.split(":")[1];
                        etPuntualmenteHora.setError(null);
                    } else {
                        error = error + 1;
                        etPuntualmenteHora.setError(getActivity().getResources().getString(R.string.error_hora));
                    }
                } else {

                    etPuntualmenteHora.setError(getActivity().getResources().getString(R.string.error_hora));
                    error = error + 1;
                }
                String txtData = etPuntualmenteDia.getText().toString();
                String dataPuntual_Day = "", dataPuntual_Month = "", dataPuntual_Hour = "";
                if (StringUtils.isNotEmptyTrim(txtData)) {
                    String[] dateSpplit = txtData.split("/");
                    if (dateSpplit != null && dateSpplit.length == 3) {
                        dataPuntual_Day = dateSpplit[0];
                        dataPuntual_Month = dateSpplit[1];
                        dataPuntual_Hour = dateSpplit[2];
                    } else {
                        dateSpplit = txtData.split("-");
                        if (dateSpplit != null && dateSpplit.length == 3) {
                            dataPuntual_Day = dateSpplit[0];
                            dataPuntual_Month = dateSpplit[1];
                            dataPuntual_Hour = dateSpplit[2];
                        } else {
                            error = error + 1;
                            etPuntualmenteDia.setError(getActivity().getResources().getString(R.string.error_fecha));
                        }
                    }
                } else {
                    etPuntualmenteDia.setError(getActivity().getResources().getString(R.string.error_fecha));
                    error = error + 1;
                }
                // The date is built only when no error has been counted so far, including the
                // origin and destination checks. A missing origin therefore also skips the
                // past-date test. A time at or before now is rejected on both fields; a later one
                // is kept as epoch milliseconds in text form.
                if (error == 0) {
                    Date alertaDate = DateUtils.convert(dataPuntual_Hour, dataPuntual_Month, dataPuntual_Day,
                            dataOraPuntual_Hour, dataOraPuntual_Minut, "0");
                    if (alertaDate != null && alertaDate.getTime() <= System.currentTimeMillis()) {
                        error = error + 1;
                        etPuntualmenteDia.setError(getActivity().getResources().getString(
                                R.string.error_hora_es_inferior));
                        etPuntualmenteHora.setError(getActivity().getResources()
                                .getString(R.string.error_hora_es_inferior));

                    } else if (alertaDate != null) {
                        puntualmenteData = alertaDate.getTime() + "";
                        etPuntualmenteDia.setError(null);
                        etPuntualmenteHora.setError(null);
                    } else {
                        etPuntualmenteDia.setError(getActivity().getResources().getString(R.string.error_hora));
                        etPuntualmenteHora.setError(getActivity().getResources().getString(R.string.error_hora));
                    }
                }
            } catch (ParseException e) {
                // A ParseException from DateUtils.convert is reported on the date field.
                error = error + 1;
                etPuntualmenteDia.setError(getActivity().getResources().getString(R.string.error_fecha));
                e.printStackTrace();
            }
        } else if (SEMANAL == type) {
            try {
                String txtHour = etSetmanalHora.getText().toString();
                String hourMin = null, min = null;
                if (StringUtils.isNotEmptyTrim(txtHour)) {
                    if (txtHour.split(":").length == 2) {
                        hourMin = txtHour.split(":")[0];
                        min = txtHour.split(":")[1];
                        etSetmanalHora.setError(null);
                    } else {
                        error = error + 1;
                        // setError to etSetmanal
                        etSetmanalHora.setError(getActivity().getResources().getString(R.string.error_semanalmente));
                    }
                } else {
                    etSetmanalHora.setError(getActivity().getResources().getString(R.string.error_semanalmente));
                    error = error + 1;
                }
                // The hour and minute are set on today's Calendar, which keeps its seconds and
                // milliseconds, and the result is sent as epoch milliseconds; putSemanalOptions
                // later reads back only the hour and minute. A non-numeric part throws, and the
                // catch below reports it as a weekly error.
                if (min != null && hourMin != null) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMin));
                    c.set(Calendar.MINUTE, Integer.parseInt(min));
                    semanalmenteHora = c.getTime().getTime() + "";
                } else {
                    etSetmanalHora.setError(getActivity().getResources().getString(R.string.error_semanalmente));
                    error = error + 1;
                }
                // Days are sent Monday first, one flag character per day.
                semanalmenteDias = getWeekDays();
            } catch (Exception e) {
                setErrorSemanal(getString(R.string.error_semanalmente));
                error = error + 1;
                e.printStackTrace();
            }
        }
        // The alias is required for every type.
        alias = getAlias();
        if (StringUtils.isEmptyTrim(alias)) {
            error = error + 1;
            mEditTextAlias.setError(getString(R.string.error_alias));
        } else {
            mEditTextAlias.setError(null);
        }

        try {
            // The start and end names are logged on every attempt, before the error check,
            // including attempts that fail validation.
            String value = mStart_name + "-" + mEnd_name;
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mis alertas");
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "botones");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "crear alerta");
            bundle.putString(FirebaseAnalytics.Param.VALUE, value);
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only an error-free form is sent, and the retry count starts at 0.
        if (error == 0) {
            newAlert(user, alias, idAlerta != null ? idAlerta.toString() : "", type, mStart_lon, mStart_lat, mStart_name, mEnd_lon,
                    mEnd_lat, mEnd_name, semanalmenteDias, semanalmenteHora, mStep_lon, mStep_lat, mStep_name,
                    puntualmenteData, 0, idRoute);
        } else {
            // Scrolls to the top so the first marked fields come into view.
            ScrollView scView = (ScrollView) getActivity().findViewById(R.id.scroll);
            scView.scrollTo(0, scView.getTop());
        }
    }

    /**
     * Shows a weekly error by appending the message to the radio label and turning it red; the
     * non-null setError also marks the radio.
     */
    private void setErrorSemanal(String error) {
        rbSetmanal.setText(getString(R.string.semanalmente) + " (" + error + ")");
        rbSetmanal.setTextColor(getResources().getColor(R.color.Red_Love_red));
        rbSetmanal.setError("");
    }

    /**
     * Restores the plain weekly label and colour and clears the mark.
     */
    private void removeErrorSemanal() {
        rbSetmanal.setText(getString(R.string.semanalmente));
        rbSetmanal.setTextColor(getResources().getColor(R.color.textColorApp));
        rbSetmanal.setError(null);

    }

    /**
     * Applies, once, a right padding equal to the location icon width plus 10 dp to the
     * destination, origin and via-point fields, so their text stays clear of the icon. For
     * example, a 96 px icon with 10 dp equal to 30 px gives 126 px. While the width is still
     * unknown, nothing is applied and the next call tries again.
     */
    private void setPaddingError() {
        if (!isPaddingPut_) {
            int witdhCurrentLocationDesti = currentLocationDesti.getWidth();
            if (witdhCurrentLocationDesti > 0) {
                witdhCurrentLocationDesti_ = witdhCurrentLocationDesti;
            }
            if (witdhCurrentLocationDesti_ != null && witdhCurrentLocationDesti_ != 0) {
                isPaddingPut_ = true;
                TextViewFactory.setPading(etDesti, etDesti.getPaddingLeft(), etDesti.getPaddingTop(),
                        witdhCurrentLocationDesti_ + UnitAndroidUtils.passDPtoPixels(10f, getActivity()),
                        etDesti.getPaddingBottom());
                TextViewFactory.setPading(etOrigen, etOrigen.getPaddingLeft(), etOrigen.getPaddingTop(),
                        witdhCurrentLocationDesti_ + UnitAndroidUtils.passDPtoPixels(10f, getActivity()),
                        etOrigen.getPaddingBottom());
                TextViewFactory.setPading(etPuntPass, etPuntPass.getPaddingLeft(), etPuntPass.getPaddingTop(),
                        witdhCurrentLocationDesti_ + UnitAndroidUtils.passDPtoPixels(10f, getActivity()),
                        etPuntPass.getPaddingBottom());
            }
        }
    }

    /**
     * Returns the alias as typed, without trimming, or an empty string when it is blank;
     * crearAlerta counts an empty alias as an error.
     */
    private String getAlias() {
        String aliasText = "";
        if (StringUtils.isNotEmptyTrim(mEditTextAlias.getText().toString())) {
            aliasText = mEditTextAlias.getText().toString();
        }
        return aliasText;
    }

    /**
     * Builds the weekly day string Monday first, the inverse of mostrarDies; for example, Monday
     * and Friday alone give 1000100.
     */
    private String getWeekDays() {
        String semanalmenteDias = "";
        if (bLunes) {
            semanalmenteDias += ACTIVAT;
        } else {
            semanalmenteDias += DESACTIVAT;
        }
        if (bMartes) {
            semanalmenteDias += ACTIVAT;
        } else {
            semanalmenteDias += DESACTIVAT;
        }
        if (bMiercoles) {
            semanalmenteDias += ACTIVAT;
        } else {
            semanalmenteDias += DESACTIVAT;
        }
        if (bJueves) {
            semanalmenteDias += ACTIVAT;
        } else {
            semanalmenteDias += DESACTIVAT;
        }
        if (bViernes) {
            semanalmenteDias += ACTIVAT;
        } else {
            semanalmenteDias += DESACTIVAT;
        }
        if (bSabado) {
            semanalmenteDias += ACTIVAT;
        } else {
            semanalmenteDias += DESACTIVAT;
        }
        if (bDomingo) {
            semanalmenteDias += ACTIVAT;
        } else {
            semanalmenteDias += DESACTIVAT;
        }
        return semanalmenteDias;
    }

    /**
     * Enables the create button and gives it the active style only when both origin and
     * destination count as resolved.
     */
    private void onSelectedItem() {
        if (hasOrigin() && hasDestination()) {
            btnCrearAlerta.setEnabled(true);
            btnCrearAlerta.setBackgroundResource(R.drawable.style_btn_rectangle);
        } else {
            btnCrearAlerta.setEnabled(false);
            btnCrearAlerta.setBackgroundResource(R.drawable.style_btn_rectangle_disable);
        }

    }

    /**
     * The destination counts as resolved when a suggestion is selected, the current location is
     * chosen, the adapter holds exactly one suggestion, or the text still equals the loaded
     * alert's non-empty destination name.
     */
    private boolean hasDestination() {
        return adapterDesti.getSelectedItem() != null
                || adapterDesti.isLocActual()
                || adapterDesti.getCount() == 1
                || (currentAlerta != null && !etDesti.getText().toString().equals("")
                    && etDesti.getText().toString().equals(currentAlerta.getSortidaNom()));
    }

    /**
     * Same rules as hasDestination, applied to the origin field and the loaded start name.
     */
    private boolean hasOrigin() {
        return adapterOrigen.getSelectedItem() != null
                || adapterOrigen.isLocActual()
                || adapterOrigen.getCount() == 1
                || (currentAlerta != null && !etOrigen.getText().toString().equals("")
                && etOrigen.getText().toString().equals(currentAlerta.getIniciNom()));
    }

    /**
     * Sends the alert and, on any non-200 result, calls itself again with cont plus one. Calls
     * with cont 0 to 4 send a request, so at most five attempts go out; the call with cont 5
     * closes progress and shows ErrorServerDialog instead.
     */
    private void newAlert(final String user, final String alias, final String id, final char type, final String start_lon,
            final String start_lat, final String start_name, final String end_lon, final String end_lat, final String end_name,
            final String semanalmenteDias, final String semanalmenteHora, final String step_lon, final String step_lat,
            final String step_name, final String puntualmenteData, final int cont, final String idRoute) {
        // Progress is opened on every call, including the one that only shows the error.
        mCallbacks.openProgress();
        if (cont > 4) {
            mCallbacks.closeProgress();
            ErrorServerDialog.showError(getActivity());
            return;
        }
        String USER_TOKEN = AppPreferences.getToken(getActivity());
        // A Handler created here delivers the reply on the calling thread, so fragment and view
        // access in onReceiveResult happens there.
        ResultReceiver myResultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 200) {

                    try {
                        String response = resultData
                                .getString("com.belsator.abertis.aae.REST_RESULT");
                        Gson gson = new Gson();
                        AlertaRecorregut a = gson.fromJson(response, AlertaRecorregut.class);

                        // Success needs a non-empty body that Gson parses into an alert with an
                        // id. Any other 200 reply closes progress and leaves the form in place.
                        if (StringUtils.isNotEmpty(response) && a.getId() != null) {
                            // TODO: echo tab -> mis alertas
                            if (idRoute != null) {
                                SharedPreferences prefs = AppPreferences.getAppPreferences(MisAlertasCrearTabFragment.this.getActivity());
                                // The set returned by getStringSet is copied before adding,
                                // because Android forbids changing that instance; adding an id
                                // already present leaves the set unchanged.
                                Set<String> rutesId = new HashSet<String>(prefs.getStringSet("rutes_guadades", new HashSet<String>()));
                                rutesId.add(idRoute);
                                prefs.edit().putStringSet("rutes_guadades", rutesId).apply();
                            }
                            mCallbacks.changeTabMisAlertas();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    newAlert(user, alias, id, type, start_lon, start_lat,
                            start_name, end_lon, end_lat, end_name,
                            semanalmenteDias, semanalmenteHora, step_lon,
                            step_lat, step_name, puntualmenteData, cont + 1, idRoute);
                }
                // Closes progress after each reply, including after starting a retry, whose own
                // openProgress has already run.
                mCallbacks.closeProgress();
            }
        };

        AbertisRESTService
                .newAlert(getActivity(), USER_TOKEN, user, alias, id, type,
                        start_lon, start_lat, start_name, end_lon, end_lat,
                        end_name, semanalmenteDias, semanalmenteHora,
                        step_lon, step_lat, step_name, puntualmenteData,
                        myResultReceiver);

    }

    /**
     * Weekly applies only when one-off is not checked, and neither gives ESTAT_DESACTIVAT; this
     * character is what newAlert sends as the type.
     */
    private char getType(boolean puntualTipoTA, boolean semanalTipoTA, boolean desactivadoTipoTA) {
        char type;
        if (puntualTipoTA) {
            type = PUNTUAL;
        } else if (semanalTipoTA) {
            type = SEMANAL;
        } else {
            type = ESTAT_DESACTIVAT;
        }
        return type;
    }


}
