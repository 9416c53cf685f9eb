/*
 * Collects a route request from three address fields (origin, destination and an optional
 * waypoint) and a set of checkboxes. From there it either hands a Route to the host activity,
 * opens a navigation dialog for the destination, or starts MisAlertasActivity to create an alert.
 * Each field pairs an AutoCompleteTextView with an AutoCompleteAdapterList and a custom Filter
 * that debounces searches through a main-looper Handler, which posts a Runnable that runs
 * AutoCompleteAdapterTask. Focus listeners save and restore a field's text, and onSelectedItem
 * enables the Find button. All view fields are wired in initObjects, called from
 * onViewStateRestored, so they are null before that. The professional-user preference decides
 * whether the restrictions section and its dialog are available.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Activity.MisAlertasActivity;
import com.belsator.abertis.aae.Adapter.AutoCompleteAdapterList;
import com.belsator.abertis.aae.AsyncTask.AutoCompleteAdapterTask;
import com.belsator.abertis.aae.Dialog.NavigationDialog;
import com.belsator.abertis.aae.Dialog.RestriccionesDialog;
import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.TextViewFactory;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach enforces by cast.
 * The Find button delivers its Route through that listener.
 */
public class RutasOptionsFragment extends Fragment {
    private static final String TAG = "RutasOptionsFragment";
    /**
     * Minimum length of the typed text before a search is scheduled, read from an integer resource
     * in initObjects. Being static, it is shared by all instances and rewritten each time
     * initObjects runs.
     */
    private static int ADDRESS_TRESHOLD;
    /**
     * Delay passed to Handler.postDelayed, in milliseconds, between the last keystroke that passed
     * the threshold and the actual search.
     */
    private static int AUTOCOMPLETE_TIMEOUT;
    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private Button btAñadirPuntoPaso;
    private LinearLayout boxPuntoPaso;
    /**
     * Text a field held when it gained focus, kept so it can be put back if the user leaves the
     * field blank. It is reset to null once used or when focus is lost.
     */
    private String textOrigenOnFocus_, textDestiOnFocus_, textPuntPassOnFocus_;
    private Button mBtnFind,mBtnNav,mBtnCreateAlert;

    /**
     * The adapters, not the visible text, decide whether an endpoint is valid: each holds a
     * selected Address and a current-location flag that the buttons and onSelectedItem query.
     */
    private AutoCompleteAdapterList adapterOrigen;
    private AutoCompleteAdapterList adapterDesti;
    private AutoCompleteAdapterList adapterPuntPas;
    private AutoCompleteTextView autoTextOrigen;
    private AutoCompleteTextView autoTextDesti;

    private AutoCompleteTextView autoTextPuntPas;

    private ImageView currentLocationOrigen;
    private ImageView currentLocationDesti;

    /**
     * One Handler/Runnable pair per field implements the debounce: a new keystroke removes the
     * pending Runnable from the old Handler and posts it again on a fresh one.
     */
    private Handler handlerOrigen;
    private Runnable runnableOrigen;
    private Handler handlerDesti;
    private Runnable runnableDesti;
    private Handler handlerPuntPas;
    private Runnable runnablePuntPas;

    private boolean locAtualOrigen = false;
    private boolean locAtualDesti  = false;

    private View tvQuitarPuntoPaso;

    private CheckBox cbVerIncidencias;
    private CheckBox cbVerServicios;
    private CheckBox cbRestricciones;
    private CheckBox cbOptima;


    public RutasOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Kept so the lifecycle methods and the checkbox listener can dismiss a dialog that is still
     * showing.
     */
    private RestriccionesDialog mRestriccionesDialog;
    /**
     * Restriction values chosen in the dialog, keyed by restriction type. Null until a dialog
     * button is pressed, and null again after onCreate, onDestroy, or whenever the user is not
     * professional.
     */
    private Map<Route.Restriccions, String> mRestrictions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestrictions = null;
         }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rutas_options, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs here rather than in onCreateView because initObjects looks up every view through
        // getView(). Each call builds fresh listeners, filters and adapters, discarding any
        // previous selection.
        initObjects();
        autoTextOrigen.setText("");
        autoTextDesti.setText("");
        autoTextPuntPas.setText("");
        // The key string must match, letter for letter, the one the preferences are written with;
        // it is also read in onResume.
        boolean isProfessional = AppPreferences.getAppPreferences(getActivity()).getBoolean("is_professioanl_user", false);
        if (isProfessional){
            // Only shows the section here; hiding it for non-professional users is done in
            // onResume.
            getView().findViewById(R.id.wrapp_restriciones).setVisibility(View.VISIBLE);
        }

        if(!isProfessional){
            // A user who is no longer professional loses any open dialog and the restrictions it
            // produced.
            if (null != mRestriccionesDialog && mRestriccionesDialog.isShowing()){
                mRestriccionesDialog.dismiss();
                mRestriccionesDialog = null;
                mRestrictions = null;
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        boolean isProfessional = AppPreferences.getAppPreferences(getActivity()).getBoolean("is_professioanl_user", false);
        // Repeated on every resume so a change to the professional preference made while the
        // fragment was paused takes effect on return.
        if (null != mRestriccionesDialog && mRestriccionesDialog.isShowing()){
            if (!isProfessional){
                mRestriccionesDialog.dismiss();
                mRestrictions = null;
                cbRestricciones.setChecked(false);
            }
        }

        if (isProfessional){
            getView().findViewById(R.id.wrapp_restriciones).setVisibility(View.VISIBLE);
        }else{
            // Hiding the section also restores the unchecked state of cbRestricciones: the
            // optimal-route box is re-enabled and the navigation button is shown again.
            getView().findViewById(R.id.wrapp_restriciones).setVisibility(View.GONE);
            cbRestricciones.setChecked(false);
            cbOptima.setEnabled(true);
            mBtnNav.setVisibility(View.VISIBLE);
            mRestrictions = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRestrictions = null;

    }

    private void initObjects() {
        // Both limits come from resources, so they can differ by configuration without code
        // changes.
        ADDRESS_TRESHOLD = getResources().getInteger(R.integer.autocompleteTreshold);
        AUTOCOMPLETE_TIMEOUT = getResources().getInteger(R.integer.autocompleteTimeout);

        //Butons afegir/quitar punt de pas.
        btAñadirPuntoPaso = (Button) getView().findViewById(R.id.rutasFragmentNuevas_añadirPuntoPaso);
        boxPuntoPaso = (LinearLayout) getView().findViewById(R.id.rutasFragmentNuevas_puntoPasoBox);
        // Adding a waypoint swaps the destination marker icon to the variant used with a waypoint
        // and reveals the waypoint box in place of the add button.
        btAñadirPuntoPaso.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) getView().findViewById(R.id.ic_destino)).setImageDrawable(getResources().getDrawable(R.drawable.marker_desti_c));
                // Restores any field whose text was cleared on focus, because the click may not
                // take focus away from that field.
                posarTextosOnFocusChange();
                boxPuntoPaso.setVisibility(View.VISIBLE);
                btAñadirPuntoPaso.setVisibility(View.GONE);
            }
        });

        cbVerIncidencias = (CheckBox) getView().findViewById(R.id.rutasFragmentNuevas_checkIncidencias);
        cbRestricciones = (CheckBox) getView().findViewById(R.id.rutasFragmentNuevas_checkRestricciones);
        cbVerServicios = (CheckBox) getView().findViewById(R.id.rutasFragmentNuevas_checkServices);
        cbOptima = (CheckBox) getView().findViewById(R.id.rutasFragmentNuevas_optima_actual);
        // By the time onClick runs, isChecked() already reports the new state of the box after the
        // toggle.
        cbRestricciones.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (null != mRestriccionesDialog && mRestriccionesDialog.isShowing()){
                    mRestriccionesDialog.dismiss();
                }

                // Checking restrictions turns off the optimal-route option and hides navigation.
                // Unchecking turns them back on. Any dialog still showing is closed first so only
                // one is open.
                if (cbRestricciones.isChecked()){
                    cbOptima.setEnabled(false);
                    cbOptima.setChecked(false);
                    mBtnNav.setVisibility(View.GONE);

                    // Both dialog buttons get the same handler, so pressing either one replaces
                    // mRestrictions with the currently chosen list.
                    mRestriccionesDialog = new RestriccionesDialog(getActivity(), new RestriccionesDialog.ButtonClick() {
                        @Override
                        public boolean onClick(Dialog dialog, int which, List<Route.Restriccions> mListRestriccions) {
                            //aqui guardar las restricciones a aplicar
                            mRestrictions = createRestrictionsMap(mListRestriccions);
                            return false;
                        }
                    }, new RestriccionesDialog.ButtonClick() {
                        @Override
                        public boolean onClick(Dialog dialog, int which, List<Route.Restriccions> mListRestriccions) {
                            //aqui guardar las restricciones a aplicar
                            mRestrictions = createRestrictionsMap(mListRestriccions);
                            return false;
                        }
                    });


                    mRestriccionesDialog.show();
                }else {
                    // Unchecking does not clear mRestrictions. The Find button ignores them while
                    // unchecked, but the alert button passes them on as stored.
                    cbOptima.setEnabled(true);
                    mBtnNav.setVisibility(View.VISIBLE);
                }

            }
        });



        //Autocomplete
        initAutocomplete();

        // Button Find
        mBtnFind = (Button) getView().findViewById(R.id.rutasFragmentNuevas_buttonFind);
        // Builds and delivers a Route only when both origin and destination are resolved.
        // Otherwise it marks the missing fields with errors. The analytics event is logged in
        // either case.
        mBtnFind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    // Must run before the checks below, because restoring the text also calls
                    // setItemByName, which can turn a blanked field back into a selected one.
                    posarTextosOnFocusChange();
                    // An endpoint counts as set when its adapter has a chosen suggestion or has
                    // been switched to current location. The waypoint is optional and not checked
                    // here.
                    if ((adapterOrigen.isSeletedItem() || adapterOrigen.isLocActual()) && (adapterDesti.isSeletedItem() || adapterDesti.isLocActual())) {
                        // Current location takes priority over a chosen suggestion when both are
                        // set on the same adapter.
                        Address origen = adapterOrigen.isLocActual() ? adapterOrigen.getMyLocation() : adapterOrigen.getSelectedItem();
                        String origenName = AutoCompleteAdapterList.getAddressName(origen);
                        autoTextOrigen.setError(null);
                        Address desti = adapterDesti.isLocActual() ? adapterDesti.getMyLocation() : adapterDesti.getSelectedItem();
                        String destiName = AutoCompleteAdapterList.getAddressName(desti);
                        autoTextDesti.setError(null);

                        // The waypoint has no current-location option, so only a chosen suggestion
                        // produces one; otherwise its name and coordinates stay null.
                        Address puntPass = adapterPuntPas.isSeletedItem() ? adapterPuntPas.getSelectedItem() : null;
                        String puntPassName = puntPass == null ? null : adapterPuntPas.getSelectedItemName();
                        LatLng puntPassLatLng = puntPass == null ? null : new LatLng(puntPass.getLatitude(), puntPass.getLongitude());
                        // A new map is always passed to Route. It stays empty unless restrictions
                        // are checked and a dialog button has stored some.
                        Map<Route.Restriccions, String> mRestr = new HashMap<>();
                        if (cbRestricciones.isChecked() && mRestrictions != null){
                            mRestr.putAll(mRestrictions);
                        }




                        Route r = new Route(origenName, new LatLng(origen.getLatitude(), origen.getLongitude()),
                                destiName, new LatLng(desti.getLatitude(), desti.getLongitude()), puntPassName, puntPassLatLng, mRestr);
                        if (cbVerIncidencias.isChecked()) {
                            r.enableIncidencias();
                        }

                        if (cbVerServicios.isChecked()) {
                            r.enableServicios();
                        }

                        if (cbOptima.isChecked()) {
                            r.enableOptioma();
                        }

                        // This fragment only ever builds non-tourism routes, matching the false
                        // passed to onRuta.
                        r.setRutaTurismo(false);
                        mListener.onRuta(r,false);
                    } else {

                        Log.e(TAG, "Falten parametres.");
                        // Adjusts the padding of both fields, using each field's current left
                        // padding and the width of its current-location icon, before the error
                        // messages are set.
                        setPaddingError();

                        // Destination is handled before origin so that, when both are missing, the
                        // origin's requestFocus runs last and focus ends on the origin field.
                        if (!adapterDesti.isSeletedItem()&&!adapterDesti.isLocActual())
                        {
                            autoTextDesti.setError(getActivity().getResources().getString(R.string.error_selecione_destino));
                            autoTextDesti.requestFocus();
                        }

                        if (!adapterOrigen.isSeletedItem()&&!adapterOrigen.isLocActual())
                        {
                            autoTextOrigen.setError(getActivity().getResources().getString(R.string.error_selecione_origen));
                            autoTextOrigen.requestFocus();

                        }

                    }


                }catch (Exception e){e.printStackTrace();}
                // A separate try so analytics are logged whether route building succeeded, failed
                // or hit the error branch; any exception here is only printed.
                try{

                    String origenName = AutoCompleteAdapterList.getAddressName(adapterOrigen.isLocActual() ? adapterOrigen.getMyLocation() : adapterOrigen.getSelectedItem() );
                    String destiName = AutoCompleteAdapterList.getAddressName(adapterDesti.isLocActual() ? adapterDesti.getMyLocation() : adapterDesti.getSelectedItem() );

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "calcular rutas");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "botones");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "ver ruta");
                    if (origenName != "" && destiName != ""){
                        params.putString(FirebaseAnalytics.Param.VALUE, origenName + "-" + destiName);
                    }

                    FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }catch (Exception e){e.printStackTrace();}

            }
        });

        // Navigation only needs a destination; origin and waypoint are ignored. The button is
        // hidden while restrictions are checked.
        mBtnNav = (Button) getView().findViewById(R.id.rutasFragmentNuevas_buttonNav);
        mBtnNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    posarTextosOnFocusChange();
                    if (adapterDesti.isSeletedItem() || adapterDesti.isLocActual()) {
                        Address desti = adapterDesti.isLocActual() ? adapterDesti.getMyLocation() : adapterDesti.getSelectedItem();
                        // Current location may yield no Address, in which case no dialog is shown.
                        if (null != desti) {
                            NavigationDialog nav = new NavigationDialog(new LatLng(desti.getLatitude(), desti.getLongitude()));
                            nav.show(getFragmentManager(), "RutasOptionsFragment");
                        }
                    }
                    // Nested try so an analytics failure cannot reach the outer handler; the event
                    // is logged even when no dialog was shown.
                    try{
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "calcular rutas");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "botones");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "iniciar navegacion");
                        params.putString(FirebaseAnalytics.Param.VALUE, AutoCompleteAdapterList.getAddressName(adapterOrigen.isLocActual() ? adapterOrigen.getMyLocation() : adapterOrigen.getSelectedItem() ) +
                                "-" + AutoCompleteAdapterList.getAddressName(adapterDesti.isLocActual() ? adapterDesti.getMyLocation() : adapterDesti.getSelectedItem() ));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    }catch (Exception e){e.printStackTrace();}

                }catch (Exception e){e.printStackTrace();}
            }
        });

        // Creates an alert without validating any field. Each missing endpoint becomes null name
        // and coordinates in the AlertaRecorregut, which is why boxed Double values are used.
        mBtnCreateAlert = (Button) getView().findViewById(R.id.rutasFragmentNuevas_crear_alerta);
        mBtnCreateAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Address origen = adapterOrigen.isLocActual() ? adapterOrigen.getMyLocation() : adapterOrigen.getSelectedItem();
                String nameOrigen = AutoCompleteAdapterList.getAddressName(origen);
                Double longOrigen = origen == null ? null : origen.getLongitude();
                Double latOrigen = origen == null ? null : origen.getLatitude();
                autoTextOrigen.setError(null);

                Address desti = adapterDesti.isLocActual() ? adapterDesti.getMyLocation() : adapterDesti.getSelectedItem();
                String nameDesti = AutoCompleteAdapterList.getAddressName(desti);
                Double longDesti = desti == null ? null : desti.getLongitude();
                Double latDesti = desti == null ? null : desti.getLatitude();
                autoTextDesti.setError(null);

                Address puntPass = adapterPuntPas.isSeletedItem() ? adapterPuntPas.getSelectedItem() : null;
                String puntPassName = puntPass == null ? null : adapterPuntPas.getSelectedItemName();
                Double longPurp = puntPass == null ? null : puntPass.getLongitude();
                Double latPurp = puntPass == null ? null : puntPass.getLatitude();


                Intent mIntentCrear = new Intent(getActivity(), MisAlertasActivity.class);
                // mRestrictions is passed as stored, whatever the state of cbRestricciones, and
                // may be null.
                mIntentCrear.putExtra("alerta", new AlertaRecorregut(null, null, null, null,
                        longOrigen, latOrigen, nameOrigen,
                        longDesti, latDesti, nameDesti,
                        longPurp, latPurp, puntPassName, null, null, null, null, null, null, mRestrictions));
                // The receiving activity gets this action string together with the "alerta" extra.
                mIntentCrear.setAction("ACTION_CREATE_ALERTA");
                try{
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "calcular rutas");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "botones");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "crear ruta");
                    params.putString(FirebaseAnalytics.Param.VALUE, AutoCompleteAdapterList.getAddressName(adapterOrigen.isLocActual() ? adapterOrigen.getMyLocation() : adapterOrigen.getSelectedItem() ) +
                            "-" + AutoCompleteAdapterList.getAddressName(adapterDesti.isLocActual() ? adapterDesti.getMyLocation() : adapterDesti.getSelectedItem() ));

                    FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }catch (Exception e){e.printStackTrace();}
                // The analytics event is logged before the activity starts, and its failure does
                // not stop the start.
                startActivity(mIntentCrear);

            }
        });

        // Removing the waypoint reverts the destination icon, hides the box and clears the
        // adapter's selection. Find and the alert button then treat the waypoint as absent,
        // although the field's text is left as is.
        tvQuitarPuntoPaso = getView().findViewById(R.id.rutasFragmentNuevas_quitarPuntoPaso);
        tvQuitarPuntoPaso.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) getView().findViewById(R.id.ic_destino)).setImageDrawable(getResources().getDrawable(R.drawable.marker_desti));
                posarTextosOnFocusChange();
                boxPuntoPaso.setVisibility(View.GONE);
                btAñadirPuntoPaso.setVisibility(View.VISIBLE);

                adapterPuntPas.removeSelectedItem();
            }
        });
    }

    /**
     * Maps each requested restriction to its stored value: five types read a string preference
     * (empty when unset) and rimp is fixed to "true". Types not listed are skipped, a repeated
     * type overwrites its own entry, and an empty list gives an empty map.
     */
    private Map<Route.Restriccions, String> createRestrictionsMap(List<Route.Restriccions> mList) {
        Map<Route.Restriccions, String> map = new HashMap<>();
        for (Route.Restriccions item: mList) {
            if (item.equals(Route.Restriccions.weight)){
                map.put(item, getStringAppPreferences("is_professioanl_user_pes_maxim"));
                continue;
            }
            if (item.equals(Route.Restriccions.eweightAxl)){
                map.put(item, getStringAppPreferences("is_professioanl_user_pes_maxim_eje"));
                continue;
            }
            if (item.equals(Route.Restriccions.height)){
                map.put(item, getStringAppPreferences("is_professioanl_user_altura_maxima"));
                continue;
            }
            if (item.equals(Route.Restriccions.length)){
                map.put(item, getStringAppPreferences("is_professioanl_user_longitud_maxima"));
                continue;
            }
            if (item.equals(Route.Restriccions.width)){
                map.put(item, getStringAppPreferences("is_professioanl_user_anchura_maxima"));
                continue;
            }
            if (item.equals(Route.Restriccions.rimp)){
                map.put(item, "true");
            }
        }
        return map;
    }

    /**
     * Returns "" when the key has never been stored, so a restriction can map to an empty value.
     */
    private String getStringAppPreferences(String key) {
        return AppPreferences.getAppPreferences(getActivity()).getString(key, "");
    }

    /**
     * Applies the padding adjustment to the destination field first and then to the origin field.
     * Each field uses its own left padding and the width of its own current-location icon.
     */
    private void setPaddingError() {

        int pading = currentLocationDesti.getWidth();
        int nopading = autoTextDesti.getPaddingLeft();
        TextViewFactory.setPading(autoTextDesti, nopading, 0, pading, 0);

        pading = currentLocationOrigen.getWidth();
        nopading = autoTextOrigen.getPaddingLeft();

        TextViewFactory.setPading(autoTextOrigen, nopading, 0, pading, 0);
    }

    /**
     * Does for each field what its focus-loss listener does: if the field was blanked on focus and
     * is still blank, the saved text and the adapter's matching item are restored. Buttons call it
     * first so their checks see the restored selection.
     */
    private void posarTextosOnFocusChange() {
        // simula els clicks i canvia el textView resposant com si hagues perdut el focus.
        if (StringUtils.isEmptyTrim(autoTextOrigen.getText().toString()) && StringUtils.isNotEmptyTrim(textOrigenOnFocus_)) {
            autoTextOrigen.setText(textOrigenOnFocus_);
            adapterOrigen.setItemByName(textOrigenOnFocus_);
            // Cleared after use so a second call, or the later focus-loss listener, does not apply
            // the same text again.
            textOrigenOnFocus_ = null;
        }

        if (StringUtils.isEmptyTrim(autoTextPuntPas.getText().toString()) && StringUtils.isNotEmptyTrim(textPuntPassOnFocus_)) {
            autoTextPuntPas.setText(textPuntPassOnFocus_);
            adapterPuntPas.setItemByName(textPuntPassOnFocus_);
            textPuntPassOnFocus_ = null;
        }


        if (StringUtils.isEmptyTrim(autoTextDesti.getText().toString()) && StringUtils.isNotEmptyTrim(textDestiOnFocus_)) {
            autoTextDesti.setText(textDestiOnFocus_);
            adapterDesti.setItemByName(textDestiOnFocus_);
            textDestiOnFocus_ = null;
        }

    }
    private void initAutocomplete() {
        // Captured once so the runnables and item-click listeners can reach the activity for the
        // search task and the input-method service.
        final Activity self = getActivity();

        currentLocationOrigen = (ImageView) getView().findViewById(R.id.rutasFragmentNuevas_locationOrigen);
        currentLocationOrigen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag is set before the location is read and stays set even when no Address
                // is available; in that case only the text is left unchanged.
                adapterOrigen.setLocActual(true);
                Address myLoc = adapterOrigen.getMyLocation();
                if (null != myLoc) {
                    autoTextOrigen.setError(null);
                    autoTextOrigen.setText(AutoCompleteAdapterList.getAddressName(myLoc));
                }

                // Recomputes the Find button, since current location now counts as a chosen
                // origin.
                onSelectedItem();
            }
        });

        currentLocationDesti = (ImageView) getView().findViewById(R.id.rutasFragmentNuevas_locationDesti);
        currentLocationDesti.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                adapterDesti.setLocActual(true);
                Address myLoc = adapterDesti.getMyLocation();
                if (null != myLoc) {
                    autoTextDesti.setError(null);
                    autoTextDesti.setText(AutoCompleteAdapterList.getAddressName(myLoc));
                }

                onSelectedItem();
            }
        });

        // Delayed searches for origen, desti and punt de pas
        runnableOrigen = new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "doing a search ..");
                    AutoCompleteAdapterTask asyncTask = new AutoCompleteAdapterTask(self, autoTextOrigen, adapterOrigen);
                    asyncTask.execute();
                    // Runs right after execute() is called, so it reflects the adapter's selection
                    // at that moment, not the search results.
                    onSelectedItem();
                } catch (Exception e) {
                    Log.e(TAG, "Search failed.", e);
                }
            }
        };
        runnableDesti = new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "doing a search ..");
                    AutoCompleteAdapterTask asyncTask = new AutoCompleteAdapterTask(self, autoTextDesti, adapterDesti);
                    asyncTask.execute();
                    onSelectedItem();
                } catch (Exception e) {
                    Log.e(TAG, "Search failed.", e);
                }
            }
        };
        // No onSelectedItem call here, because the waypoint never affects whether Find is enabled.
        runnablePuntPas = new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "doing a search ..");
                    AutoCompleteAdapterTask asyncTask = new AutoCompleteAdapterTask(self, autoTextPuntPas, adapterPuntPas);
                    asyncTask.execute();
                } catch (Exception e) {
                    Log.e(TAG, "Search failed.", e);
                }
            }
        };

        // init the listeners, filters, etc.

        // Autocomplete Text a Origen
        autoTextOrigen = (AutoCompleteTextView) getView().findViewById(R.id.rutasFragmentNuevas_origen);

        // performFiltering runs on the Filter's worker thread, so the search is not done here. It
        // only drops the adapter's selection, because the text changed, and schedules the
        // debounced Runnable on the main looper. It returns null and publishResults does nothing;
        // suggestions come from the task instead.
        Filter origenFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.i(TAG, "Filter:" + constraint + " thread: " + Thread.currentThread());
                adapterOrigen.removeSelectedItem();

                // If the threshold resource were 3, typing "B" and "Ba" would only clear the
                // selection, while "Bar" posts the search. Each further character cancels and
                // reposts it, so the search fires AUTOCOMPLETE_TIMEOUT ms after the last
                // keystroke.
                if (constraint != null && constraint.length() >= ADDRESS_TRESHOLD) {
                    // after a callback, timeout runnable and renew
                    if (null != handlerOrigen) {
                        Log.i(TAG, "Delete timeout.");
                        // Removal has to go through the old Handler instance, because postDelayed
                        // queued the Runnable under that handler.
                        handlerOrigen.removeCallbacks(runnableOrigen);
                        handlerOrigen = null;
                    }

                    // we want to launch the filtering only one X timeout. So we will kill and restart
                    handlerOrigen = new Handler(Looper.getMainLooper());
                    handlerOrigen.postDelayed(runnableOrigen, AUTOCOMPLETE_TIMEOUT);
                    Log.i(TAG, "Settimeout filter.");
                }

                // Null results are never read, because publishResults is empty.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };

        // On focus gain the current text is saved and the field is blanked so the user can type
        // afresh. On focus loss a still-blank field gets the saved text and matching adapter item
        // back, and the Find button is recomputed either way.
        autoTextOrigen.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textOrigenOnFocus_ = autoTextOrigen.getText().toString();
                    autoTextOrigen.setText("");
                } else {
                    // finish the onFocus event.. check if we need to restore the old text
                    if (StringUtils.isEmptyTrim(autoTextOrigen.getText().toString()) && StringUtils.isNotEmptyTrim(textOrigenOnFocus_)) {
                        autoTextOrigen.setText(textOrigenOnFocus_);
                        // Restoring the text alone would not restore a valid endpoint;
                        // setItemByName re-establishes the adapter's selection from the name.
                        adapterOrigen.setItemByName(textOrigenOnFocus_);
                    }
                    textOrigenOnFocus_ = null;
                    onSelectedItem();
                }
            }
        });

        // The adapter is created after the listeners above, which only use it once events arrive,
        // and it is given this field's filter.
        adapterOrigen = new AutoCompleteAdapterList(getActivity(), origenFilter, "RutasOption.AdapterOrigin");
        autoTextOrigen.setAdapter(adapterOrigen);
        autoTextOrigen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the soft keyboard after a suggestion is picked, then recomputes the Find
                // button with the new selection.
                InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                onSelectedItem();
            }
        });
        // Autocomplete Text a Destino
        autoTextDesti = (AutoCompleteTextView) getView().findViewById(R.id.rutasFragmentNuevas_destino);

        // Same debounce as the origin filter, driven by handlerDesti and runnableDesti.
        Filter destiFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.i(TAG, "Filter:" + constraint + " thread: " + Thread.currentThread());
                adapterDesti.removeSelectedItem();

                if (constraint != null && constraint.length() >= ADDRESS_TRESHOLD) {

                    if (null != handlerDesti) {
                        handlerDesti.removeCallbacks(runnableDesti);
                        handlerDesti = null;
                    }


                    // we want to launch the filtering only one time X timeout. So we will kill and restart
                    handlerDesti = new Handler(Looper.getMainLooper());
                    handlerDesti.postDelayed(runnableDesti, AUTOCOMPLETE_TIMEOUT);


                }
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };

        // Same save, blank and restore cycle as the origin field, using textDestiOnFocus_ and
        // adapterDesti.
        autoTextDesti.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textDestiOnFocus_ = autoTextDesti.getText().toString();
                    autoTextDesti.setText("");
                } else {
                    // finish the onFocus event.. check if we need to restore the old text
                    if (StringUtils.isEmptyTrim(autoTextDesti.getText().toString()) && StringUtils.isNotEmptyTrim(textDestiOnFocus_)) {
                        autoTextDesti.setText(textDestiOnFocus_);
                        adapterDesti.setItemByName(textDestiOnFocus_);
                    }
                    textDestiOnFocus_ = null;
                    onSelectedItem();
                }
            }
        });
        adapterDesti = new AutoCompleteAdapterList(getActivity(), destiFilter, "RutasOption.AdapterDesti");
        autoTextDesti.setAdapter(adapterDesti);
        autoTextDesti.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                onSelectedItem();
            }
        });

        // Autocomplete Text a PuntoPaso
        autoTextPuntPas = (AutoCompleteTextView) getView().findViewById(R.id.rutasFragmentNuevas_puntoPaso);

        // Same debounce again for the waypoint, driven by handlerPuntPas and runnablePuntPas.
        Filter puntPasFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.i(TAG, "Filter:" + constraint + " thread: " + Thread.currentThread());
                adapterPuntPas.removeSelectedItem();

                if (constraint != null && constraint.length() >= ADDRESS_TRESHOLD) {

                    if (null != handlerPuntPas) {
                        handlerPuntPas.removeCallbacks(runnablePuntPas);
                        handlerPuntPas = null;
                    }

                    // we want to launch the filtering only one X timeout. So we will kill and restart
                    handlerPuntPas = new Handler(Looper.getMainLooper());
                    handlerPuntPas.postDelayed(runnablePuntPas, AUTOCOMPLETE_TIMEOUT);


                }
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };

        // Unlike origin and destination, focus loss here does not call onSelectedItem, since the
        // waypoint is optional.
        autoTextPuntPas.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textPuntPassOnFocus_ = autoTextPuntPas.getText().toString();
                    autoTextPuntPas.setText("");
                } else {
                    // finish the onFocus event.. check if we need to restore the old text
                    if (StringUtils.isEmptyTrim(autoTextPuntPas.getText().toString()) && StringUtils.isNotEmptyTrim(textPuntPassOnFocus_)) {
                        autoTextPuntPas.setText(textPuntPassOnFocus_);
                        adapterPuntPas.setItemByName(textPuntPassOnFocus_);
                    }
                    textPuntPassOnFocus_ = null;
                }
            }
        });
        adapterPuntPas = new AutoCompleteAdapterList(getActivity(), puntPasFilter, "RutasOption.AdapterPuntPas");
        autoTextPuntPas.setAdapter(adapterPuntPas);
        // Picking a waypoint suggestion still calls onSelectedItem, though the result depends only
        // on origin and destination.
        autoTextPuntPas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                onSelectedItem();
            }
        });


    }

    /**
     * Enables Find only when both endpoints are resolved. For example, a picked origin with a
     * blank destination leaves it disabled with the disabled background. The background is swapped
     * along with the enabled state so the button's look matches.
     */
    private void onSelectedItem() {

        if (hasOrigin() && hasDestination()) {
            mBtnFind.setEnabled(true);
            mBtnFind.setBackgroundResource(R.drawable.style_btn_rectangle);

        } else {
            mBtnFind.setEnabled(false);
            mBtnFind.setBackgroundResource(R.drawable.style_btn_rectangle_disable);
        }
    }

    /**
     * Uses getSelectedItem() != null, while the Find handler checks isSeletedItem(); both read the
     * same adapter.
     */
    private boolean hasDestination() {
        return adapterDesti.getSelectedItem() != null || adapterDesti.isLocActual();
    }
    private boolean hasOrigin() {
        return adapterOrigen.getSelectedItem() != null || adapterOrigen.isLocActual();
    }


    /**
     * The cast turns a host activity that lacks the interface into an immediate failure, with a
     * message naming that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment does not keep the activity reachable through the
        // listener.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    /**
     * Receives each Route built by the Find button; the boolean marks a tourism route, which this
     * fragment always passes as false.
     */
    public interface OnFragmentInteractionListener {
        void onRuta(Route ruta, boolean turismo);
    }

}
