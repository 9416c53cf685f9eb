/*
 * Drives a settings drawer for the on-route screen, where checkboxes and a maximum-speed field are
 * saved to a preferences store and reported to the host activity. The host must implement
 * NavigationDrawerCallbacks, and onAttach casts it to that type. onActivityCreated finds the
 * widgets, attaches the listeners, writes the defaults when the stored config version does not
 * match, and then loads the saved values into the widgets. setUp connects the fragment to a
 * DrawerLayout, and it must run before openMenuDrawer or closeMenuDrawer. A separate "learned"
 * flag in the default preferences records whether the drawer has been shown, so it opens
 * automatically only once.
 */
package com.belsator.abertis.aae.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.EnRutaPreferences;

public class EnRutaDrawerFragment extends Fragment {

    /**
     * Key in the default SharedPreferences, not in the EnRuta store, that records whether the
     * drawer has been seen at least once.
     */
    public  static final String PREF_USER_LEARNED_DRAWER   = "navigation_en_ruta_drawer_learned";
    /**
     * Key under which the EnRuta store records the version of the default config last written by
     * createConfigEnRutaPerDefecte.
     */
    public  static final String IS_CONFIG_VERSIO = "ConfigEnRuta_versio";
    /**
     * Expected config version; when the stored value differs from this, onActivityCreated rewrites
     * every default.
     */
    private static       int    VERSIO_CONFIG    = 1;

    /**
     * Created in setUp and registered as the drawer listener; it updates the action bar icon and
     * the options menu when the drawer opens or closes.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout          mDrawerLayout;

    private View viewDrawable;

    /**
     * Drawer panel view found by the id passed to setUp; openDrawer, closeDrawer and isDrawerOpen
     * all target it.
     */
    private View mFragmentContainerView;
    /**
     * Loaded in onCreate and set to true, and persisted, the first time the drawer is opened or
     * closed by any path.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Host activity as a callback target; it is null between onDetach and the next onAttach, so
     * every listener checks it before calling.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Maximum speed kept as free text under "ConfigEnRuta_velocidadMaxima"; the value is never
     * parsed here.
     */
    private EditText etVelocidadMaxima;
    private CheckBox cbTiemposRecorridos;
    private CheckBox cbAvisoExcesoVelocidad;
    /**
     * Writes and reads the same preference key as cbAvisoExcesoVelocidad, so both boxes show one
     * shared stored value.
     */
    private CheckBox cbAvisoExcesoVelocidadRadar;
    private CheckBox cbRetenciones;
    private CheckBox cbObras;
    private CheckBox cbAccidentes;
    private CheckBox cbIncidencias;
    private CheckBox cbPanelesInformativos;
    private CheckBox cbAreasServicio;
    private CheckBox cbTruckPark;
    private CheckBox cbProximaSalida;
    private CheckBox cbPantallaActiva;
    private CheckBox cbActivarPorVoz;
    /**
     * The button and the title row both close the drawer through closeMenuDrawer.
     */
    private ImageButton btn_closeDrawer;
    private LinearLayout titleCloseDrawer;


    /**
     * The order matters: widgets are looked up, listeners are attached, defaults are written if
     * needed, and saved values are applied last. Applying values after the listeners exist means
     * that each setChecked or setText that changes a widget also writes the value back and
     * notifies the host.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        initObject();

        // The EnRuta store holds the per-option values; the drawer "learned" flag lives in the
        // default preferences instead.
        SharedPreferences settings = EnRutaPreferences.getEnRutaPreferences(getActivity());

        initFuntionsLayoutObject(settings);

        // getInt returns -1 when the key is absent, so on a first run -1 != 1 and the defaults are
        // written; once 1 is stored, the user's own choices are kept.
        boolean versioEnruta = (settings.getInt(IS_CONFIG_VERSIO, -1) == VERSIO_CONFIG);
        if(!versioEnruta)
            createConfigEnRutaPerDefecte(settings);

        // apply() updates the in-memory SharedPreferences at once, so values just written by
        // createConfigEnRutaPerDefecte are already visible here.
        applyConfigEnRuta(settings);

    }

    /**
     * Keeps the inflated root in viewDrawable; initObject later finds the children through the
     * activity, which works once this view is attached to the activity hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewDrawable = inflater.inflate(R.layout.fragment_drawer_enruta_configuracion, container, false);
        return viewDrawable;
    }

    /**
     * Reads the learned flag early, so setUp, which the host calls after creation, can decide
     * whether to open the drawer automatically.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureParentDrwable();
    }

    /**
     * Every widget is found through getActivity().findViewById, so the lookup depends on this
     * fragment's layout already being in the window. Any id that is missing leaves its field null.
     */
    private void initObject() {
        configureParentDrwable();

        try {

            btn_closeDrawer = (ImageButton) getActivity().findViewById(R.id.btn_closeDrawer);
            titleCloseDrawer = (LinearLayout) getActivity().findViewById(R.id.titleCloseDrawer);

            cbRetenciones = (CheckBox) getActivity().findViewById(R.id.cb_retenciones);
            cbObras = (CheckBox) getActivity().findViewById(R.id.cb_obras);
            cbAccidentes = (CheckBox) getActivity().findViewById(R.id.cb_accidentes);
            cbIncidencias = (CheckBox) getActivity().findViewById(R.id.cb_incidencias);
            cbPanelesInformativos = (CheckBox) getActivity().findViewById(R.id.cb_paneles_informativos);
            cbAreasServicio = (CheckBox) getActivity().findViewById(R.id.cb_areas_servicio);
            cbTruckPark = (CheckBox) getActivity().findViewById(R.id.cb_truck_park);
            cbProximaSalida = (CheckBox) getActivity().findViewById(R.id.cb_proxima_salida);
            cbActivarPorVoz = (CheckBox) getActivity().findViewById(R.id.cb_activar_sonidoVoz);
            cbPantallaActiva = (CheckBox) getActivity().findViewById(R.id.cb_activar_pantallActiva);
            cbAvisoExcesoVelocidad = (CheckBox) getActivity().findViewById(R.id.cb_aviso_exceso_velocidad);
            cbAvisoExcesoVelocidadRadar = (CheckBox) getActivity().findViewById(R.id.cb_aviso_exceso_velocidad_radar);
            cbTiemposRecorridos = (CheckBox) getActivity().findViewById(R.id.cb_tiempos_recorridos);
            etVelocidadMaxima = (EditText) getActivity().findViewById(R.id.et_velocidad_maxima);
            // When the boolean resource is true, the radar speed-warning row is shown; otherwise
            // it keeps whatever visibility the layout gives it.
            if (getResources().getBoolean(R.bool.IS_EVOL_17)) {
                getActivity().findViewById(R.id.wrapp_aviso_exceso_velocidad_radar).setVisibility(View.VISIBLE);
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Every checkbox listener follows the same pattern: it stores the new state under its key with
     * apply(), then forwards the state to the matching host callback. Everything sits in one outer
     * try, so an exception from a null widget stops the rest of the listeners from being attached.
     */
    private void initFuntionsLayoutObject(final SharedPreferences settings) {

        try{

            //Closes drawer on Title click
            titleCloseDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{

                        closeMenuDrawer();

                    } catch (Exception e){
                        // Exceptions in the listeners are printed to standard output and then
                        // swallowed, so a failed close leaves the drawer as it was.
                        System.out.print(e.toString());
                    }

                }
            });

            //Closes drawer
            btn_closeDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{

                        closeMenuDrawer();

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            // Changing this box persists "ConfigEnRuta_retenciones" and calls
            // onRetencionesOptionChange; the boxes that follow work the same way, each with its
            // own key and callback.
            cbRetenciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        // settings is captured from onActivityCreated; a null store skips only the
                        // save, and the callback still runs.
                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_retenciones", b);
                            editor.apply();
                        }

                        // After onDetach, a change is still saved but no longer reported to the
                        // host.
                        if (mCallbacks != null) {
                            mCallbacks.onRetencionesOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbTiemposRecorridos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_tiemposRecorridos", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onTiemposRecorridosOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbObras.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_Obras", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onObresOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbAccidentes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_Accidentes", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onAccidentesOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbIncidencias.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_incidencias", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onIncidenciasOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbPanelesInformativos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_PanelesInformativos", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onPanelesInformativosOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbAreasServicio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_AreasServicio", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onAreasServicioOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbTruckPark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_TruckPark", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onTruckParkOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbProximaSalida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_ProximaSalida", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onProximaSalidaOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });


            // The stored key is "ConfigEnRuta_PantallaActiva", but the callback has a different
            // shape: onActivarPantallaActivaChange.
            cbPantallaActiva.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_PantallaActiva", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onActivarPantallaActivaChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }

                }
            });

            cbActivarPorVoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_activarSonidoVoz", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onActivarSonidoVozOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }
                }
            });

            cbAvisoExcesoVelocidad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_AvisoExcesoVelocidad", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onAvisoExcesoVelocidadOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }
                }
            });

            // Stores under the same key as cbAvisoExcesoVelocidad but calls the radar callback, so
            // toggling either box changes the value that both boxes load on the next apply.
            cbAvisoExcesoVelocidadRadar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("ConfigEnRuta_AvisoExcesoVelocidad", b);
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onAvisoExcesoVelocidadRadarOptionChange(b);
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }
                }
            });

            // Only afterTextChanged acts. It runs on every edit, including the setText in
            // applyConfigEnRuta, so the host receives each intermediate string, for example "1",
            // then "12", then "120" while the user types.
            etVelocidadMaxima.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try{

                        if(settings!=null){
                            SharedPreferences.Editor editor = settings.edit();
                            // An empty field is stored as an empty string, and applyConfigEnRuta
                            // then shows it as empty, not as the default "120".
                            editor.putString("ConfigEnRuta_velocidadMaxima", editable.toString());
                            editor.apply();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onVelocidadMaximaChange(editable.toString());
                        }

                    } catch (Exception e){
                        System.out.print(e.toString());
                    }
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads each key with false as the fallback, or "120" for the speed. It runs after the
     * listeners are attached, so every widget whose state changes also saves and reports its value
     * again. If the state already matches, setChecked does not fire the listener.
     */
    private void applyConfigEnRuta(SharedPreferences settings) {

        try{

            cbRetenciones.setChecked(settings.getBoolean("ConfigEnRuta_retenciones", false));
            cbObras.setChecked(settings.getBoolean("ConfigEnRuta_Obras", false));
            cbAccidentes.setChecked(settings.getBoolean("ConfigEnRuta_Accidentes", false));
            cbIncidencias.setChecked(settings.getBoolean("ConfigEnRuta_incidencias", false));
            cbPanelesInformativos.setChecked(settings.getBoolean("ConfigEnRuta_PanelesInformativos", false));
            cbAreasServicio.setChecked(settings.getBoolean("ConfigEnRuta_AreasServicio", false));
            cbTruckPark.setChecked(settings.getBoolean("ConfigEnRuta_TruckPark", false));
            cbProximaSalida.setChecked(settings.getBoolean("ConfigEnRuta_ProximaSalida", false));
            cbPantallaActiva.setChecked(settings.getBoolean("ConfigEnRuta_PantallaActiva", false));
            cbActivarPorVoz.setChecked(settings.getBoolean("ConfigEnRuta_activarSonidoVoz", false));
            // Both speed-warning boxes load the same key, so they always start in the same state.
            cbAvisoExcesoVelocidadRadar.setChecked(settings.getBoolean("ConfigEnRuta_AvisoExcesoVelocidad", false));
            cbAvisoExcesoVelocidad.setChecked(settings.getBoolean("ConfigEnRuta_AvisoExcesoVelocidad", false));
            cbTiemposRecorridos.setChecked(settings.getBoolean("ConfigEnRuta_tiemposRecorridos", false));
            // setText always fires afterTextChanged, so the host receives the speed value once at
            // startup even when it has not changed.
            etVelocidadMaxima.setText(settings.getString("ConfigEnRuta_velocidadMaxima", "120"));

        } catch (Exception e){
            System.out.print(e.toString());
        }

    }

    /**
     * Writes every default in a single editor batch and then applies it; a null store is ignored.
     * Most options default to true, while the speed warning defaults to false and the speed to
     * "120".
     */
    private void createConfigEnRutaPerDefecte(SharedPreferences settings) {

        if(settings==null)
            return;

        try{

            SharedPreferences.Editor editor = settings.edit();
            // "config_enruta" is written here but never read anywhere in this class.
            editor.putBoolean("config_enruta",true);
            editor.putBoolean("ConfigEnRuta_retenciones", true);
            editor.putBoolean("ConfigEnRuta_Obras", true);
            editor.putBoolean("ConfigEnRuta_incidencias", true);
            editor.putBoolean("ConfigEnRuta_Accidentes", true);
            editor.putBoolean("ConfigEnRuta_PanelesInformativos", true);
            editor.putBoolean("ConfigEnRuta_AreasServicio", true);
            editor.putBoolean("ConfigEnRuta_TruckPark", true);
            editor.putBoolean("ConfigEnRuta_ProximaSalida", true);
            editor.putBoolean("ConfigEnRuta_tiemposRecorridos", true);
            editor.putBoolean("ConfigEnRuta_PantallaActiva", true);
            editor.putBoolean("ConfigEnRuta_activarSonidoVoz", true);
            editor.putBoolean("ConfigEnRuta_AvisoExcesoVelocidad", false);
            editor.putString("ConfigEnRuta_velocidadMaxima", "120");
            // The version is stored in the same batch as the defaults, so the next start skips
            // this method unless VERSIO_CONFIG is raised.
            editor.putInt(IS_CONFIG_VERSIO, VERSIO_CONFIG);
            editor.apply();

        } catch (Exception e){
            System.out.print(e.toString());
        }

    }

    /**
     * The host must call this after the fragment's activity exists, because it uses getActivity()
     * to find the drawer panel by fragmentId. It sets the shadow, builds the toggle, opens the
     * drawer on the very first use and posts syncState. The toggle is registered as the listener
     * last.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The callback can arrive after the fragment has been removed; getActivity() would
                // then be null, so it returns early.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Opening the drawer by any means counts as learning it, and the flag is saved so
                // later launches do not open it automatically.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    saveDrawerLearned();


                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer) {
        // The flag is set and saved before the drawer opens, so this automatic opening happens
        // once across all launches.
        mUserLearnedDrawer = true;
            saveDrawerLearned();
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays syncState until the drawer layout has run, so the icon matches
                // the open or closed state that was just set or restored.
                mDrawerToggle.syncState();
            }
        });

        // The toggle is registered only at this point, after any automatic openDrawer call above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Saves the learned flag with apply(), an asynchronous write to disk, into the default
     * SharedPreferences; onCreate reads the flag from there.
     */
    private void saveDrawerLearned(){
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                .apply();
    }

    /**
     * A host that does not implement NavigationDrawerCallbacks fails at attach time with a
     * ClassCastException that names the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Returns false before setUp has run, because mDrawerLayout is still null; it does not throw.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {

        /**
         * Each method receives the new state right after it has been stored in the EnRuta
         * preferences. Hosts also receive these calls while applyConfigEnRuta loads the saved
         * values.
         */
        void onRetencionesOptionChange(boolean isRetencionesCheck);
        void onAccidentesOptionChange(boolean isAccidentesCheck);
        void onRadaresOptionChange(boolean isRadaresCheck);
        void onPanelesInformativosOptionChange(boolean isPanelesInformativosCheck);
        void onIncidenciasOptionChange(boolean isIncidenciasCheck);
        void onObresOptionChange(boolean isObresCheck);
        void onAreasServicioOptionChange(boolean isAreasServicioCheck);
        void onTruckParkOptionChange(boolean isTruckParkCheck);
        void onProximaSalidaOptionChange(boolean isProximaSalidaCheck);
        void onActivarPantallaActivaChange(boolean activado);
        void onTiemposRecorridosOptionChange(boolean checked);
        void onActivarSonidoVozOptionChange(boolean checked);
        void onAvisoExcesoVelocidadOptionChange(boolean checked);
        void onAvisoExcesoVelocidadRadarOptionChange(boolean checked);
        /**
         * Receives the raw text of the field, which can be empty or not a number; any parsing is
         * up to the host.
         */
        void onVelocidadMaximaChange(String velocidadMaxima);
    }

    /**
     * Hides or shows the options container inside this fragment's own view; getView() is non-null
     * only between onCreateView and the destruction of that view.
     */
    public void isVistaSimplificada(boolean isSimplificada){
        LinearLayout ll_outer = ((LinearLayout) getView().findViewById(R.id.drawer_en_ruta_options));
        if(isSimplificada){
            ll_outer.setVisibility(View.GONE);
        }else{
            ll_outer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the voice-sound key has an effect here, and any other key is ignored. Setting the box
     * runs its listener, so a changed value is also saved and sent back to the host.
     */
    public void changeValue(String key, boolean val){
        if("ConfigEnRuta_activarSonidoVoz".equals(key)){
            cbActivarPorVoz.setChecked(val);
        }
    }

    /**
     * Requires setUp to have run, because mDrawerLayout and mFragmentContainerView are assigned
     * there. Opening the drawer also marks it as learned.
     */
    public void openMenuDrawer(){

        if(!mUserLearnedDrawer){
            mUserLearnedDrawer = true;
            saveDrawerLearned();
        }

        this.mDrawerLayout.openDrawer(this.mFragmentContainerView);

    }

    /**
     * Called by the close button and by the title row. Like openMenuDrawer, it marks the drawer as
     * learned and requires setUp to have run first.
     */
    public void closeMenuDrawer(){

        if(!mUserLearnedDrawer){
            mUserLearnedDrawer = true;
            saveDrawerLearned();
        }

        this.mDrawerLayout.closeDrawer(this.mFragmentContainerView);

    }

    private void configureParentDrwable() {
    }



}
