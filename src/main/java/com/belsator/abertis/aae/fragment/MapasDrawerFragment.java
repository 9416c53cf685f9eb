/*
 * Runs the map settings drawer. It binds each checkbox and radio button in the settings layout to
 * a point-of-interest category or a map view, and keeps lPoiTypes, the set of selected category
 * ids, in step with what the user ticks. Checkbox states are saved in the map preferences and
 * reloaded by refresValues on resume and on every drawer open, while section visibility and the
 * professional flag come from the app preferences. Weight and size restrictions are kept only when
 * a matching profile value is stored. The host activity must implement NavigationDrawerCallbacks
 * and call setUp once the view exists; when the drawer closes, the selection is handed to
 * onCategoriesChanged.
 */
package com.belsator.abertis.aae.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belsator.abertis.aae.Dialog.RestriccionTemporalDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.preferences.MapaPreferences;

import java.util.HashSet;
import java.util.Set;

public class MapasDrawerFragment extends Fragment {

	/**
	 * Map view codes that changeMapView receives from the two radio buttons and passes unchanged
	 * to onMapViewChange.
	 */
	public static final int VISTA_MAPA = 2;
	public static final int VISTA_SATELITE = 0;

	/**
	 * Category ids collected in lPoiTypes and delivered to the activity. They are boxed Integers,
	 * and getValue and checkIfHasValue compare them with equals.
	 */
	public static final Integer POITYPE_NIVELESSERVICIO = 0;
	public static final Integer POITYPE_CAMARASTRANSITO = 1;
	public static final Integer POITYPE_RETENCIONES = 3;
	public static final Integer POITYPE_OBRAS = 4;
	public static final Integer POITYPE_INCIDENCIAS = 6;
	public static final Integer POITYPE_AREASSERVICIO = 7;
	public static final Integer POITYPE_GASOLINERAS = 8;
	public static final Integer POITYPE_TALLERESMECANICOS = 9;
	public static final Integer POITYPE_PUERTOSMONTANA = 10;
	public static final Integer POITYPE_TRUCKPARK = 11;
	public static final Integer POITYPE_PIT = 12;
	public static final Integer POITYPE_RESTAURANTES = 13;
	public static final Integer POITYPE_HOTELES = 14;
	public static final Integer POITYPE_PLAYAS = 15;
	public static final Integer POITYPE_ESTACIONESESQUI = 16;
	public static final Integer POITYPE_OFICINASTURISMO = 17;
	public static final Integer POITYPE_ALQUILERCOCHES = 18;
	public static final Integer POITYPE_PARQUEATRACCIONES = 19;
	public static final Integer POITYPE_METEOROLOGIA = 20;
	public static final Integer POITYPE_ESTADOPLAYAS = 21;
	/** PROFESIONAL **/
	public static final Integer POITYPE_PESO_MAXIMO = 22;
	/**
	 * The weight and size ids, from the total weight above to the width below, can only be
	 * selected when the matching profile value is stored (see getValue). Dangerous goods and
	 * temporary restrictions need no value.
	 */
	public static final Integer POITYPE_PESO_MAXIMO_EJE = 23;
	public static final Integer POITYPE_ALTURA_MAXIMA = 24;
	public static final Integer POITYPE_LONGITUD_MAXIMA = 25;
	public static final Integer POITYPE_ANCHURA_MAXIMA = 26;
	public static final Integer POITYPE_MERCADERIAS_PELIGROSAS = 27;
	public static final Integer POITYPE_RESTC_TEMPORALES = 28;
	/**
	 * Tag for the debug log lines that record each box's state while lPoiTypes is seeded.
	 */
	private static final String TAG = "MapasDrawerFragment";

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Per the design guidelines, you should show the drawer on launch until the user manually
	 * expands it. This shared preference tracks this.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Set only by setUp. It stays null until then, and isDrawerOpen checks for that.
	 */
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	/**
	 * In-memory copy of PREF_USER_LEARNED_DRAWER. It is read in onCreate and set to true the first
	 * time the drawer is opened or closed through this fragment.
	 */
	private boolean mUserLearnedDrawer;

	/**
	 * The two map view choices. changeMapView keeps them mutually exclusive by setting both
	 * explicitly.
	 */
	private RadioButton cbVistaSatelite;
	private RadioButton cbVistaMapa;
	/**
	 * One box per category. Each is found in onActivityCreated, restored by refresValues and wired
	 * to interactionMapa or interactionRestricciones.
	 */
	private CheckBox cbTrafCamarasDeTrafico;
	private CheckBox cbTrafNivelesDeServicio;
	private CheckBox cbTrafRetenciones;
	private CheckBox cbTrafObras;
	private CheckBox cbTrafIncidencias;
	private CheckBox cbServAreasDeServicio;
	private CheckBox cbServGasolineras;
	private CheckBox cbServTalleresMecanicos;
	private CheckBox cbServPuertosMontana;
	private CheckBox cbServTruckParck;
	private CheckBox cbTurPIT;
	private CheckBox cbTurRestaurantes;
	private CheckBox cbTurHoteles;
	private CheckBox cbTurPlayas;
	private CheckBox cbTurEstacionesEsqui;
	private CheckBox cbTurOficinasTurismo;
	private CheckBox cbTurAlquilerCohes;
	private CheckBox cbTurParqueAtracciones;
	private CheckBox cbTurEstadoPlayas;
	private CheckBox cbPesoMaximoTotal;
	private CheckBox cbPesoMaximoEje;
	private CheckBox cbAlturaMaxima;
	private CheckBox cbLongitudMaxima;
	private CheckBox cbAnchuraMaxima;
	private CheckBox cbMercaderiasPeligrosas;
	private CheckBox cbRestriccionesTemporales;

	/**
	 * Labels beside the restriction boxes that show the stored profile value. They are filled by
	 * refreshValuesRestriccions.
	 */
	private TextView cbPesoMaximoTotalValue;
	private TextView cbPesoMaximoEjeValue;
	private TextView cbAlturaMaximaValue;
	private TextView cbLongitudMaximaValue;
	private TextView cbAnchuraMaximaValue;

	/**
	 * Live set of selected category ids. It is created in onCreate, changed by the click handlers
	 * and by onResume, and passed by reference to onCategoriesChanged when the drawer closes.
	 */
	private Set<Integer> lPoiTypes;

	/**
	 * Section containers that refresValues shows or hides according to flags in the app
	 * preferences.
	 */
	private View wrappTrafic;
	private View wrappServices;
	private View wrappTourism;
	private View wrappRestricionesViarias;

	/**
	 * Both the button and the layout around it close the drawer through closeMenuDrawer.
	 */
	private LinearLayout ll_closeDrawer;
	private ImageButton btn_closeDrawer;

	/**
	 * The latest temporary-restrictions dialog. It stays null until that box is first ticked, and
	 * the getters at the end of the class read its date and hours.
	 */
	public RestriccionTemporalDialog dialog;

	public MapasDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here. After that, the field changes through openMenuDrawer, closeMenuDrawer
		// and onDrawerOpened.
		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
		// The set starts empty. onActivityCreated fills it from the restored checkbox states.
		lPoiTypes = new HashSet<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_drawer_mapas_configuracion, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the box states, then brings only the restriction ids in lPoiTypes into line with
		// the professional flag. The other categories in the set are not touched here.
		try {
			boolean isProfessional;
			SharedPreferences settings = MapaPreferences.getMapaPreferences(getActivity());
			// Relies on onActivityCreated having already bound the views. A missing view would
			// throw, and the catch below would only print it.
			refresValues(settings);
			isProfessional = AppPreferences.getAppPreferences(getActivity()).getBoolean("is_professioanl_user", false);
			wrappRestricionesViarias = this.getView().findViewById(R.id.wrappRestriciones);
			// A professional keeps a weight or size type only while its box is ticked and a
			// profile value exists. Otherwise the type is removed and the box unticked, so a value
			// deleted from the profile since the last visit drops the type.
			if (isProfessional) {
				wrappRestricionesViarias.setVisibility(View.VISIBLE);
				if (cbPesoMaximoTotal.isChecked() && hasValue(POITYPE_PESO_MAXIMO))
					lPoiTypes.add(POITYPE_PESO_MAXIMO);
				else {
					lPoiTypes.remove(POITYPE_PESO_MAXIMO);
					cbPesoMaximoTotal.setChecked(false);
				}

				if (cbPesoMaximoEje.isChecked() && hasValue(POITYPE_PESO_MAXIMO_EJE))
					lPoiTypes.add(POITYPE_PESO_MAXIMO_EJE);
				else {
					lPoiTypes.remove(POITYPE_PESO_MAXIMO_EJE);
					cbPesoMaximoEje.setChecked(false);
				}

				if (cbAlturaMaxima.isChecked() && hasValue(POITYPE_ALTURA_MAXIMA))
					lPoiTypes.add(POITYPE_ALTURA_MAXIMA);
				else {
					lPoiTypes.remove(POITYPE_ALTURA_MAXIMA);
					cbAlturaMaxima.setChecked(false);
				}

				if (cbLongitudMaxima.isChecked() && hasValue(POITYPE_LONGITUD_MAXIMA))
					lPoiTypes.add(POITYPE_LONGITUD_MAXIMA);
				else {
					lPoiTypes.remove(POITYPE_LONGITUD_MAXIMA);
					cbLongitudMaxima.setChecked(false);
				}

				if (cbAnchuraMaxima.isChecked() && hasValue(POITYPE_ANCHURA_MAXIMA))
					lPoiTypes.add(POITYPE_ANCHURA_MAXIMA);
				else {
					lPoiTypes.remove(POITYPE_ANCHURA_MAXIMA);
					cbAnchuraMaxima.setChecked(false);
				}

				// Dangerous goods has no profile value, so only the check state matters
				if (cbMercaderiasPeligrosas.isChecked())
					lPoiTypes.add(POITYPE_MERCADERIAS_PELIGROSAS);
				else {
					lPoiTypes.remove(POITYPE_MERCADERIAS_PELIGROSAS);
					cbMercaderiasPeligrosas.setChecked(false);
				}

				// This box is normally unticked at this point because refresValues clears it, so
				// the id is removed here.
				if (cbRestriccionesTemporales.isChecked())
					lPoiTypes.add(POITYPE_RESTC_TEMPORALES);
				else {
					lPoiTypes.remove(POITYPE_RESTC_TEMPORALES);
					cbRestriccionesTemporales.setChecked(false);
				}

			} else {
				// Non-professional users lose every restriction id, whatever the stored checkbox
				// states.
				wrappRestricionesViarias.setVisibility(View.GONE);
				lPoiTypes.remove(POITYPE_PESO_MAXIMO);
				lPoiTypes.remove(POITYPE_PESO_MAXIMO_EJE);
				lPoiTypes.remove(POITYPE_ALTURA_MAXIMA);
				lPoiTypes.remove(POITYPE_LONGITUD_MAXIMA);
				lPoiTypes.remove(POITYPE_ANCHURA_MAXIMA);
				lPoiTypes.remove(POITYPE_MERCADERIAS_PELIGROSAS);
				lPoiTypes.remove(POITYPE_RESTC_TEMPORALES);
			}
		} catch (Exception exc) {
			// Any failure is only printed, and the rest of onResume is skipped.
			exc.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binds every view, restores the stored states, wires the click handlers and seeds
		// lPoiTypes from the ticked boxes. refresValues must run after all the findViewById calls,
		// because it touches every one of these fields.
		try {
			// Indicate that this fragment would like to influence the set of actions in the action bar.
			boolean isProfessional;
			setHasOptionsMenu(true);
			// All the click handlers below capture this one preferences instance.
			SharedPreferences settings = MapaPreferences.getMapaPreferences(getActivity());
			btn_closeDrawer = (ImageButton) this.getView().findViewById(R.id.btn_closeDrawer);
			ll_closeDrawer = (LinearLayout) this.getView().findViewById(R.id.ll_closeDrawer);
			cbVistaMapa = (RadioButton) this.getView().findViewById(R.id.idMapaVistaMapa);
			cbVistaSatelite = (RadioButton) this.getView().findViewById(R.id.idMapaVistaSatelite);
			cbTrafNivelesDeServicio = (CheckBox) this.getView().findViewById(R.id.idTrafNivelesDeServicio);
			cbTrafCamarasDeTrafico = (CheckBox) this.getView().findViewById(R.id.idTrafCamarasDeTrafico);
			cbTrafRetenciones = (CheckBox) this.getView().findViewById(R.id.idTrafRetenciones);
			cbTrafObras = (CheckBox) this.getView().findViewById(R.id.idTrafObras);
			cbTrafIncidencias = (CheckBox) this.getView().findViewById(R.id.idTrafIncidencias);
			cbServAreasDeServicio = (CheckBox) this.getView().findViewById(R.id.idServAreasDeServicio);
			cbServGasolineras = (CheckBox) this.getView().findViewById(R.id.idServGasolineras);
			cbServTalleresMecanicos = (CheckBox) this.getView().findViewById(R.id.idServTalleresMecanicos);
			cbServPuertosMontana = (CheckBox) this.getView().findViewById(R.id.idServPuertosMontana);
			cbServTruckParck = (CheckBox) this.getView().findViewById(R.id.idServTruckParck);
			cbTurPIT = (CheckBox) this.getView().findViewById(R.id.idTurPIT);
			cbTurRestaurantes = (CheckBox) this.getView().findViewById(R.id.idTurRestaurantes);
			cbTurHoteles = (CheckBox) this.getView().findViewById(R.id.idTurHoteles);
			cbTurPlayas = (CheckBox) this.getView().findViewById(R.id.idTurPlayas);
			cbTurEstacionesEsqui = (CheckBox) this.getView().findViewById(R.id.idTurEstacionEsqui);
			cbTurOficinasTurismo = (CheckBox) this.getView().findViewById(R.id.idTurOficinasTurismo);
			cbTurAlquilerCohes = (CheckBox) this.getView().findViewById(R.id.idTurAlquilerCoches);
			cbTurParqueAtracciones = (CheckBox) this.getView().findViewById(R.id.idTurParqueAtracciones);
			cbTurEstadoPlayas = (CheckBox) this.getView().findViewById(R.id.idTurEstadoPlayas);
			isProfessional = AppPreferences.getAppPreferences(getActivity()).getBoolean("is_professioanl_user", false);

			wrappTrafic = this.getView().findViewById(R.id.wrappTrafico);
			wrappServices = this.getView().findViewById(R.id.wrappServices);
			wrappTourism = this.getView().findViewById(R.id.wrappTourism);
			wrappRestricionesViarias = this.getView().findViewById(R.id.wrappRestriciones);
			/** PROFESSIONAL */
			cbPesoMaximoTotal = (CheckBox) this.getView().findViewById(R.id.idPesoMaximoTotal);
			cbPesoMaximoEje = (CheckBox) this.getView().findViewById(R.id.idPesoMaximoEje);
			cbAlturaMaxima = (CheckBox) this.getView().findViewById(R.id.idAlturaMaxima);
			cbLongitudMaxima = (CheckBox) this.getView().findViewById(R.id.idLongitudMaxima);
			cbAnchuraMaxima = (CheckBox) this.getView().findViewById(R.id.idAnchuraMaxima);
			cbMercaderiasPeligrosas = (CheckBox) this.getView().findViewById(R.id.idMercaderiasPeligrosas);
			cbRestriccionesTemporales = (CheckBox) this.getView().findViewById(R.id.idRestriccionesTemporales);
			cbPesoMaximoTotalValue = (TextView) this.getView().findViewById(R.id.idPesoMaximoTotalValue);
			cbPesoMaximoEjeValue = (TextView) this.getView().findViewById(R.id.idPesoMaximoEjeValue);
			cbAlturaMaximaValue = (TextView) this.getView().findViewById(R.id.idAlturaMaximaValue);
			cbLongitudMaximaValue = (TextView) this.getView().findViewById(R.id.idLongitudMaximaValue);
			cbAnchuraMaximaValue = (TextView) this.getView().findViewById(R.id.idAnchuraMaximaValue);
			// Runs only now, once every view is bound, so the box states are restored before the
			// seeding checks below read isChecked.
			refresValues(settings);

			// Close requests go through closeMenuDrawer so the learned flag is saved as well.
			btn_closeDrawer.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					try {
						closeMenuDrawer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			ll_closeDrawer.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					try {
						closeMenuDrawer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// These are click listeners, so the setChecked calls in changeMapView do not trigger
			// them again.
			cbVistaSatelite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						changeMapView(VISTA_SATELITE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			cbVistaMapa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						changeMapView(VISTA_MAPA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Every plain category follows the same pattern: a click updates the set and the
			// stored flag through interactionMapa, and the restored state seeds the set once here.
			cbTrafNivelesDeServicio.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTrafNivelesDeServicio, POITYPE_NIVELESSERVICIO, "ConfigMapa_NivelesDeServicio", settings);
				}
			});
			Log.d(TAG, "add TrafNivelesDeServicio = " + cbTrafNivelesDeServicio.isChecked());
			// For example, with nothing stored and MAP_TRANSIT left at its default, refresValues
			// ticks this box by its default of true, so POITYPE_NIVELESSERVICIO is in the set from
			// the start.
			if (cbTrafNivelesDeServicio.isChecked()) lPoiTypes.add(POITYPE_NIVELESSERVICIO);

			cbTrafCamarasDeTrafico.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTrafCamarasDeTrafico, POITYPE_CAMARASTRANSITO, "ConfigMapa_CamarasDeTrafico", settings);
				}
			});
			Log.d(TAG, "add TrafCamarasDeTrafico = " + cbTrafCamarasDeTrafico.isChecked());
			if (cbTrafCamarasDeTrafico.isChecked()) lPoiTypes.add(POITYPE_CAMARASTRANSITO);

			cbTrafRetenciones.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTrafRetenciones, POITYPE_RETENCIONES, "ConfigMapa_Retenciones", settings);
				}
			});
			Log.d(TAG, "add TrafRetenciones = " + cbTrafRetenciones.isChecked());
			if (cbTrafRetenciones.isChecked()) lPoiTypes.add(POITYPE_RETENCIONES);

			cbTrafObras.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTrafObras, POITYPE_OBRAS, "ConfigMapa_Obras", settings);
				}
			});
			Log.d(TAG, "add TrafObras = " + cbTrafObras.isChecked());
			if (cbTrafObras.isChecked()) lPoiTypes.add(POITYPE_OBRAS);

			cbTrafIncidencias.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTrafIncidencias, POITYPE_INCIDENCIAS, "ConfigMapa_Incidencias", settings);
				}
			});
			Log.d(TAG, "add TrafIncidencias = " + cbTrafIncidencias.isChecked());
			if (cbTrafIncidencias.isChecked()) lPoiTypes.add(POITYPE_INCIDENCIAS);

			cbServAreasDeServicio.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbServAreasDeServicio, POITYPE_AREASSERVICIO, "ConfigMapa_AreasDeServicio", settings);
				}
			});
			Log.d(TAG, "add ServAreasDeServicio = " + cbServAreasDeServicio.isChecked());
			if (cbServAreasDeServicio.isChecked()) lPoiTypes.add(POITYPE_AREASSERVICIO);

			cbServGasolineras.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbServGasolineras, POITYPE_GASOLINERAS, "ConfigMapa_Gasolineras", settings);
				}
			});
			Log.d(TAG, "add ServGasolineras = " + cbServGasolineras.isChecked());
			if (cbServGasolineras.isChecked()) lPoiTypes.add(POITYPE_GASOLINERAS);

			cbServTalleresMecanicos.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbServTalleresMecanicos, POITYPE_TALLERESMECANICOS, "ConfigMapa_TalleresMecanicos", settings);
				}
			});
			Log.d(TAG, "add ServTalleresMecanicos = " + cbServTalleresMecanicos.isChecked());
			if (cbServTalleresMecanicos.isChecked()) lPoiTypes.add(POITYPE_TALLERESMECANICOS);

			cbServPuertosMontana.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbServPuertosMontana, POITYPE_PUERTOSMONTANA, "ConfigMapa_PuertosMontana", settings);
				}
			});
			Log.d(TAG, "add ServPuertosMontana = " + cbServPuertosMontana.isChecked());
			if (cbServPuertosMontana.isChecked()) lPoiTypes.add(POITYPE_PUERTOSMONTANA);

			cbServTruckParck.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbServTruckParck, POITYPE_TRUCKPARK, "ConfigMapa_TruckParck", settings);
				}
			});
			Log.d(TAG, "add ServTruckParck = " + cbServTruckParck.isChecked());
			if (cbServTruckParck.isChecked()) lPoiTypes.add(POITYPE_TRUCKPARK);

			cbTurPIT.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurPIT, POITYPE_PIT, "ConfigMapa_PIT", settings);
				}
			});
			Log.d(TAG, "add TurPIT = " + cbTurPIT.isChecked());
			if (cbTurPIT.isChecked()) lPoiTypes.add(POITYPE_PIT);

			cbTurRestaurantes.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurRestaurantes, POITYPE_RESTAURANTES, "ConfigMapa_Restaurantes", settings);
				}
			});
			Log.d(TAG, "add TurRestaurantes = " + cbTurRestaurantes.isChecked());
			if (cbTurRestaurantes.isChecked()) lPoiTypes.add(POITYPE_RESTAURANTES);

			cbTurHoteles.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurHoteles, POITYPE_HOTELES, "ConfigMapa_Hoteles", settings);
				}
			});
			Log.d(TAG, "add TurHoteles = " + cbTurHoteles.isChecked());
			if (cbTurHoteles.isChecked()) lPoiTypes.add(POITYPE_HOTELES);

			cbTurPlayas.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurPlayas, POITYPE_PLAYAS, "ConfigMapa_Playas", settings);
				}
			});
			Log.d(TAG, "add TurPlayas = " + cbTurPlayas.isChecked());
			if (cbTurPlayas.isChecked()) lPoiTypes.add(POITYPE_PLAYAS);

			cbTurEstacionesEsqui.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurEstacionesEsqui, POITYPE_ESTACIONESESQUI, "ConfigMapa_EstacionesEsqui", settings);
				}
			});
			Log.d(TAG, "add TurEstacionesEsqui = " + cbTurEstacionesEsqui.isChecked());
			if (cbTurEstacionesEsqui.isChecked()) lPoiTypes.add(POITYPE_ESTACIONESESQUI);

			cbTurOficinasTurismo.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurOficinasTurismo, POITYPE_OFICINASTURISMO, "ConfigMapa_OficinasTurismo", settings);
				}
			});
			Log.d(TAG, "add TurOficinasTurismo = " + cbTurOficinasTurismo.isChecked());
			if (cbTurOficinasTurismo.isChecked()) lPoiTypes.add(POITYPE_OFICINASTURISMO);

			cbTurAlquilerCohes.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurAlquilerCohes, POITYPE_ALQUILERCOCHES, "ConfigMapa_AlquilerCohes", settings);
				}
			});
			Log.d(TAG, "add TurAlquilerCohes = " + cbTurAlquilerCohes.isChecked());
			if (cbTurAlquilerCohes.isChecked()) lPoiTypes.add(POITYPE_ALQUILERCOCHES);

			cbTurParqueAtracciones.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurParqueAtracciones, POITYPE_PARQUEATRACCIONES, "ConfigMapa_ParqueAtracciones", settings);
				}
			});
			Log.d(TAG, "add TurParqueAtracciones = " + cbTurParqueAtracciones.isChecked());
			if (cbTurParqueAtracciones.isChecked()) lPoiTypes.add(POITYPE_PARQUEATRACCIONES);

			cbTurEstadoPlayas.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					interactionMapa(cbTurEstadoPlayas, POITYPE_ESTADOPLAYAS, "ConfigMapa_EstadoPlayas", settings);
				}
			});
			Log.d(TAG, "add TurEstadoPlayas = " + cbTurEstadoPlayas.isChecked());
			if (cbTurEstadoPlayas.isChecked()) lPoiTypes.add(POITYPE_ESTADOPLAYAS);

			/** PROFESIONAL */
			cbPesoMaximoTotal.setOnClickListener(new View.OnClickListener() {
				// Restriction boxes use interactionRestricciones, which refuses a tick when no
				// profile value is stored.
				@Override
				public void onClick(View v) {
					interactionRestricciones(cbPesoMaximoTotal, POITYPE_PESO_MAXIMO, "CONFIG_MAPA_PESO_MAXIMO", settings);
				}
			});
			Log.d(TAG, "add PesoMaximoTotal = " + cbPesoMaximoTotal.isChecked());
			// Seeding needs three things: the professional flag, a ticked box and a stored profile
			// value.
			if (isProfessional && cbPesoMaximoTotal.isChecked() && hasValue(POITYPE_PESO_MAXIMO))
				lPoiTypes.add(POITYPE_PESO_MAXIMO);

			cbPesoMaximoEje.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interactionRestricciones(cbPesoMaximoEje, POITYPE_PESO_MAXIMO_EJE, "CONFIG_MAPA_PESO_MAXIMO_EJE", settings);
				}
			});
			Log.d(TAG, "add PesoMaximoEje = " + cbPesoMaximoEje.isChecked());
			if (isProfessional && cbPesoMaximoEje.isChecked() && hasValue(POITYPE_PESO_MAXIMO_EJE))
				lPoiTypes.add(POITYPE_PESO_MAXIMO_EJE);

			cbAlturaMaxima.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interactionRestricciones(cbAlturaMaxima, POITYPE_ALTURA_MAXIMA, "CONFIG_MAPA_ALTURA_MAXIMA", settings);
				}
			});
			Log.d(TAG, "add AlturaMaxima = " + cbAlturaMaxima.isChecked());
			if (isProfessional && cbAlturaMaxima.isChecked() && hasValue(POITYPE_ALTURA_MAXIMA))
				lPoiTypes.add(POITYPE_ALTURA_MAXIMA);

			cbLongitudMaxima.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interactionRestricciones(cbLongitudMaxima, POITYPE_LONGITUD_MAXIMA, "CONFIG_MAPA_LONGITUD_MAXIMA", settings);
				}
			});
			Log.d(TAG, "add LongitudMaxima = " + cbLongitudMaxima.isChecked());
			if (isProfessional && cbLongitudMaxima.isChecked() && hasValue(POITYPE_LONGITUD_MAXIMA))
				lPoiTypes.add(POITYPE_LONGITUD_MAXIMA);

			cbAnchuraMaxima.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interactionRestricciones(cbAnchuraMaxima, POITYPE_ANCHURA_MAXIMA, "CONFIG_MAPA_ANCHURA_MAXIMA", settings);
				}
			});
			Log.d(TAG, "add AnchuraMaxima = " + cbAnchuraMaxima.isChecked());
			if (isProfessional && cbAnchuraMaxima.isChecked() && hasValue(POITYPE_ANCHURA_MAXIMA))
				lPoiTypes.add(POITYPE_ANCHURA_MAXIMA);

			cbMercaderiasPeligrosas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This id has no profile value to check, so the plain add-or-remove path is
					// enough.
					interactionMapa(cbMercaderiasPeligrosas, POITYPE_MERCADERIAS_PELIGROSAS, "CONFIG_MAPA__MERCANCIAS_PELIGROSAS", settings);
				}
			});
			Log.d(TAG, "add MercaderiasPeligrosas = " + cbMercaderiasPeligrosas.isChecked());
			if (isProfessional && cbMercaderiasPeligrosas.isChecked())
				lPoiTypes.add(POITYPE_MERCADERIAS_PELIGROSAS);

			cbRestriccionesTemporales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticking the box opens a dialog. The id is added only through the dialog's
					// first button, while the second removes it, unticks the box and stores false.
					// Unticking the box removes the id at once.
					try {
						if (cbRestriccionesTemporales.isChecked()) {
							// Any dialog still showing is dismissed before the field is overwritten,
							// so only the newest one stays visible.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// The first ButtonClick accepts. It adds the id and stores the box
							// state, which is still true at that point.
							dialog = new RestriccionTemporalDialog(getActivity(), new RestriccionTemporalDialog.ButtonClick() {
								@Override
								public boolean onClick(Dialog dialog, int id) {
									lPoiTypes.add(POITYPE_RESTC_TEMPORALES);
									if (settings != null) {
										settings.edit().putBoolean("CONFIG_MAPA_RESTRIC_TEMPO", cbRestriccionesTemporales.isChecked()).apply();
									}
									return true;
								}
							}, new RestriccionTemporalDialog.ButtonClick() {
								@Override
								public boolean onClick(Dialog dialog, int id) {
									// The second ButtonClick reverses the tick, and the store that
									// follows therefore saves false.
									lPoiTypes.remove(POITYPE_RESTC_TEMPORALES);
									cbRestriccionesTemporales.setChecked(false);
									if (settings != null) {
										settings.edit().putBoolean("CONFIG_MAPA_RESTRIC_TEMPO", cbRestriccionesTemporales.isChecked()).apply();
									}
									return true;
								}
							});
							// show does not block, so the store below runs straight away and saves
							// true before the user has answered.
							dialog.show();
						} else {
							lPoiTypes.remove(POITYPE_RESTC_TEMPORALES);
						}
						// Stores the box state in both branches: true while the dialog is pending,
						// false after an untick.
						if (settings != null) {
							settings.edit().putBoolean("CONFIG_MAPA_RESTRIC_TEMPO", cbRestriccionesTemporales.isChecked()).apply();
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
			});
			Log.d(TAG, "add RestriccionesTemporales = " + cbRestriccionesTemporales.isChecked());
			// Usually false when the views are first bound, because refresValues leaves this box
			// unticked.
			if (isProfessional && cbRestriccionesTemporales.isChecked()) {
				lPoiTypes.add(POITYPE_RESTC_TEMPORALES);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	/**
	 * Adds or removes the type to match the box, then saves the box state under key. When settings
	 * is null, nothing is saved but the set still changes. Because it is a set, adding the same
	 * type again changes nothing.
	 */
	private void interactionMapa(CheckBox checkBox, Integer type, String key, SharedPreferences settings) {
		try {
			if (checkBox.isChecked()) {
				lPoiTypes.add(type);
			} else {
				lPoiTypes.remove(type);
			}
			if (settings != null) {
				settings.edit().putBoolean(key, checkBox.isChecked()).apply();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Like interactionMapa, but a tick is accepted only when a profile value exists. Example: the
	 * user ticks the maximum-height box with no height stored, so checkIfHasValue shows a toast
	 * and returns false, the id is removed, the box is unticked and false is saved.
	 */
	private void interactionRestricciones(CheckBox checkBox, Integer type, String key, SharedPreferences settings) {
		try {
			boolean checked = checkBox.isChecked();
			if (checked) {
				// Only a new tick is validated. Unticking never needs a profile value.
				checked = checkIfHasValue(type);
			}
			if (checked) {
				lPoiTypes.add(type);
			} else {
				lPoiTypes.remove(type);
				// Reverses the visible tick when validation failed, so the box and the set agree.
				checkBox.setChecked(false);
			}
			if (settings != null) {
				// Saves the validated state rather than the raw click, so a refused tick is stored
				// as false.
				settings.edit().putBoolean(key, checked).apply();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Checks if a type has a profile setup
	 */
	private boolean hasValue(Integer type) {
		// An empty string counts as no value, just like a missing key. Types outside the five
		// weight and size ids always give false, because getValue returns null for them.
		String valor = getValue(type);
		return valor != null && !valor.isEmpty();
	}

	/**
	 * Returns the profile setting from the given profile type
	 */
	private String getValue(Integer type) {
		// Maps each weight or size id to its profile key in the app preferences. Any other id
		// falls through to null.
		if (type.equals(POITYPE_PESO_MAXIMO)) {
			return getStringAppPreferences("is_professioanl_user_pes_maxim");
		} else if (type.equals(POITYPE_PESO_MAXIMO_EJE)) {
			return getStringAppPreferences("is_professioanl_user_pes_maxim_eje");
		} else if (type.equals(POITYPE_ALTURA_MAXIMA)) {
			return getStringAppPreferences("is_professioanl_user_altura_maxima");
		} else if (type.equals(POITYPE_ANCHURA_MAXIMA)) {
			return getStringAppPreferences("is_professioanl_user_anchura_maxima");
		} else if (type.equals(POITYPE_LONGITUD_MAXIMA)) {
			return getStringAppPreferences("is_professioanl_user_longitud_maxima");
		}
		return null;
	}

	/**
	 * Checks if the selected type has value and returns a boolean, if it hasn't, shows a Toast.
	 */
	private boolean checkIfHasValue(Integer type) {
		// Shows a long toast only when the value is missing. For example, an empty width gives the
		// no-data message, a colon and the width label.
		boolean contieneValor = hasValue(type);
		String tipoLabel = "";
		// For ids without a profile key the label stays empty, and the toast then ends with a bare
		// colon.
		if (!contieneValor) {
			if (type.equals(POITYPE_PESO_MAXIMO)) {
				tipoLabel = getResources().getString(R.string.peso_maximo_total);
			} else if (type.equals(POITYPE_PESO_MAXIMO_EJE)) {
				tipoLabel = getResources().getString(R.string.peso_maximo_eje);
			} else if (type.equals(POITYPE_ALTURA_MAXIMA)) {
				tipoLabel = getResources().getString(R.string.altura_maxima);
			} else if (type.equals(POITYPE_ANCHURA_MAXIMA)) {
				tipoLabel = getResources().getString(R.string.anchura_maxima);
			} else if (type.equals(POITYPE_LONGITUD_MAXIMA)) {
				tipoLabel = getResources().getString(R.string.longitud_maxima);
			}
		}
		if (!contieneValor) {
			Toast.makeText(getActivity(), getResources().getString(R.string.msg_no_hay_datos) + ": " + tipoLabel, Toast.LENGTH_LONG).show();
		}
		return contieneValor;
	}

	private String getStringAppPreferences(String key) {
		// Returns null when the key has never been stored.
		return AppPreferences.getAppPreferences(getActivity()).getString(key, null);
	}

	/**
	 * Re-applies section visibility and checkbox states from both preference stores. It does not
	 * change lPoiTypes, and setChecked does not call the click listeners, so the set is updated by
	 * the callers. The view fields must already be bound; if they are not, the failure is caught
	 * and printed.
	 */
	public void refresValues(SharedPreferences settings) {
		try {
			boolean isProfessional = AppPreferences.getAppPreferences(getActivity()).getBoolean("is_professioanl_user", false);
			if (isProfessional) {
				wrappRestricionesViarias.setVisibility(View.VISIBLE);
			} else {
				wrappRestricionesViarias.setVisibility(View.GONE);
			}
			// Each section is visible by default when its app flag has never been stored.
			if (AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_TRANSIT", true)) {
				wrappTrafic.setVisibility(View.VISIBLE);
			} else {
				wrappTrafic.setVisibility(View.GONE);
			}

			if (AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_SERVEIS", true)) {
				wrappServices.setVisibility(View.VISIBLE);
			} else {
				wrappServices.setVisibility(View.GONE);
			}
			if (AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_TURISME", true)) {
				wrappTourism.setVisibility(View.VISIBLE);
			} else {
				wrappTourism.setVisibility(View.GONE);
			}

			// A hidden section has all its boxes cleared. A visible one restores each box with its
			// own default: ConfigMapa_NivelesDeServicio, ConfigMapa_Retenciones and
			// ConfigMapa_Incidencias default to ticked, and the rest default to unticked.
			if (AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_TRANSIT", true)) {
				cbTrafNivelesDeServicio.setChecked(settings.getBoolean("ConfigMapa_NivelesDeServicio", true));
				cbTrafCamarasDeTrafico.setChecked(settings.getBoolean("ConfigMapa_CamarasDeTrafico", false));
				cbTrafRetenciones.setChecked(settings.getBoolean("ConfigMapa_Retenciones", true));
				cbTrafObras.setChecked(settings.getBoolean("ConfigMapa_Obras", false));
				cbTrafIncidencias.setChecked(settings.getBoolean("ConfigMapa_Incidencias", true));
			} else {
				cbTrafNivelesDeServicio.setChecked(false);
				cbTrafCamarasDeTrafico.setChecked(false);
				cbTrafRetenciones.setChecked(false);
				cbTrafObras.setChecked(false);
				cbTrafIncidencias.setChecked(false);
			}

			if (AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_SERVEIS", true)) {
				cbServAreasDeServicio.setChecked(settings.getBoolean("ConfigMapa_AreasDeServicio", false));
				cbServGasolineras.setChecked(settings.getBoolean("ConfigMapa_Gasolineras", false));
				cbServTalleresMecanicos.setChecked(settings.getBoolean("ConfigMapa_TalleresMecanicos", false));
				cbServPuertosMontana.setChecked(settings.getBoolean("ConfigMapa_PuertosMontana", false));
				cbServTruckParck.setChecked(settings.getBoolean("ConfigMapa_TruckParck", false));
			} else {
				cbServAreasDeServicio.setChecked(false);
				cbServGasolineras.setChecked(false);
				cbServTalleresMecanicos.setChecked(false);
				cbServPuertosMontana.setChecked(false);
				cbServTruckParck.setChecked(false);
			}

			if (AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_TURISME", true)) {
				cbTurPIT.setChecked(settings.getBoolean("ConfigMapa_PIT", false));
				cbTurRestaurantes.setChecked(settings.getBoolean("ConfigMapa_Restaurantes", false));
				cbTurHoteles.setChecked(settings.getBoolean("ConfigMapa_Hoteles", false));
				cbTurPlayas.setChecked(settings.getBoolean("ConfigMapa_Playas", false));
				cbTurEstacionesEsqui.setChecked(settings.getBoolean("ConfigMapa_EstacionesEsqui", false));
				cbTurOficinasTurismo.setChecked(settings.getBoolean("ConfigMapa_OficinasTurismo", false));
				cbTurAlquilerCohes.setChecked(settings.getBoolean("ConfigMapa_AlquilerCohes", false));
				cbTurParqueAtracciones.setChecked(settings.getBoolean("ConfigMapa_ParqueAtracciones", false));
				cbTurEstadoPlayas.setChecked(settings.getBoolean("ConfigMapa_EstadoPlayas", false));
			} else {
				cbTurPIT.setChecked(false);
				cbTurRestaurantes.setChecked(false);
				cbTurHoteles.setChecked(false);
				cbTurPlayas.setChecked(false);
				cbTurEstacionesEsqui.setChecked(false);
				cbTurOficinasTurismo.setChecked(false);
				cbTurAlquilerCohes.setChecked(false);
				cbTurParqueAtracciones.setChecked(false);
				cbTurEstadoPlayas.setChecked(false);
			}
			if (isProfessional) {
				// The value labels are refreshed first. Each weight or size box is then ticked
				// only if it was stored as ticked and a profile value exists.
				refreshValuesRestriccions();
				cbPesoMaximoTotal.setChecked(settings.getBoolean("CONFIG_MAPA_PESO_MAXIMO", false) && hasValue(POITYPE_PESO_MAXIMO));
				cbPesoMaximoEje.setChecked(settings.getBoolean("CONFIG_MAPA_PESO_MAXIMO_EJE", false) && hasValue(POITYPE_PESO_MAXIMO_EJE));
				cbAlturaMaxima.setChecked(settings.getBoolean("CONFIG_MAPA_ALTURA_MAXIMA", false) && hasValue(POITYPE_ALTURA_MAXIMA));
				cbLongitudMaxima.setChecked(settings.getBoolean("CONFIG_MAPA_LONGITUD_MAXIMA", false) && hasValue(POITYPE_LONGITUD_MAXIMA));
				cbAnchuraMaxima.setChecked(settings.getBoolean("CONFIG_MAPA_ANCHURA_MAXIMA", false) && hasValue(POITYPE_ANCHURA_MAXIMA));
				cbMercaderiasPeligrosas.setChecked(settings.getBoolean("CONFIG_MAPA__MERCANCIAS_PELIGROSAS", false));
				cbRestriccionesTemporales.setChecked(settings.getBoolean("CONFIG_MAPA_RESTRIC_TEMPO", false));
				// The temporary-restrictions box always ends unticked after a refresh, so turning
				// it back on goes through the dialog again.
				cbRestriccionesTemporales.setChecked(false);
			} else {
				// For non-professional users the section is hidden and these boxes are cleared.
				cbPesoMaximoTotal.setChecked(false);
				cbPesoMaximoEje.setChecked(false);
				cbAlturaMaxima.setChecked(false);
				cbLongitudMaxima.setChecked(false);
				cbAnchuraMaxima.setChecked(false);
				cbMercaderiasPeligrosas.setChecked(false);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	/**
	 * Refresh the values of the view
	 */
	private void refreshValuesRestriccions() {
		//Devuelve el valor de los SP solo si existe
		if (AppPreferences.getAppPreferences(getActivity()).getBoolean("is_professioanl_user", false)) {
			// Each label shows the stored value with its unit, or the not-specified text when the
			// value is missing. For example, a stored total weight of "40" shows as "40 Tn", and a
			// stored height shows in metres.
			cbPesoMaximoTotalValue.setText(hasValue(POITYPE_PESO_MAXIMO) ? getValue(POITYPE_PESO_MAXIMO) + " Tn" : getActivity().getResources().getString(R.string.sin_especificar));
			cbPesoMaximoEjeValue.setText(hasValue(POITYPE_PESO_MAXIMO_EJE) ? getValue(POITYPE_PESO_MAXIMO_EJE) + " Tn" : getActivity().getResources().getString(R.string.sin_especificar));
			cbAlturaMaximaValue.setText(hasValue(POITYPE_ALTURA_MAXIMA) ? getValue(POITYPE_ALTURA_MAXIMA) + " m" : getActivity().getResources().getString(R.string.sin_especificar));
			cbLongitudMaximaValue.setText(hasValue(POITYPE_LONGITUD_MAXIMA) ? getValue(POITYPE_LONGITUD_MAXIMA) + " m" : getActivity().getResources().getString(R.string.sin_especificar));
			cbAnchuraMaximaValue.setText(hasValue(POITYPE_ANCHURA_MAXIMA) ? getValue(POITYPE_ANCHURA_MAXIMA) + " m" : getActivity().getResources().getString(R.string.sin_especificar));
			// Present values are coloured white and missing ones red, matching the labels set
			// above.
			cbPesoMaximoTotalValue.setTextColor(getResources().getColor(hasValue(POITYPE_PESO_MAXIMO)?R.color.White:R.color.Red));
			cbPesoMaximoEjeValue.setTextColor(getResources().getColor(hasValue(POITYPE_PESO_MAXIMO_EJE)?R.color.White:R.color.Red));
			cbAlturaMaximaValue.setTextColor(getResources().getColor(hasValue(POITYPE_ALTURA_MAXIMA)?R.color.White:R.color.Red));
			cbLongitudMaximaValue.setTextColor(getResources().getColor(hasValue(POITYPE_LONGITUD_MAXIMA)?R.color.White:R.color.Red));
			cbAnchuraMaximaValue.setTextColor(getResources().getColor(hasValue(POITYPE_ANCHURA_MAXIMA)?R.color.White:R.color.Red));
		}
	}

	private void changeMapView(int vista) {
		try {
			// Keeps the two radio buttons exclusive and then forwards the code. An unknown code
			// changes neither button but is still forwarded.
			switch (vista) {
				case VISTA_SATELITE:
					cbVistaMapa.setChecked(false);
					cbVistaSatelite.setChecked(true);
					break;
				case VISTA_MAPA:
					cbVistaMapa.setChecked(true);
					cbVistaSatelite.setChecked(false);
					break;
				default:
					break;
			}
			// mCallbacks is null after onDetach. The resulting exception is caught below and only
			// printed.
			mCallbacks.onMapViewChange(vista);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity itself must implement the callbacks. Otherwise attaching fails with a
			// ClassCastException that carries a clearer message.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no callback reaches a detached activity. The drawer listeners check isAdded
		// for the same reason.
		mCallbacks = null;
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has run.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Must be called while the fragment is attached, because the container view is looked up
		// through getActivity.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The toggle outlives the fragment's attachment, so the callbacks are skipped once
				// the fragment has been removed.
				if (!isAdded()) {
					return;
				}
				// Closing the drawer is when the selection is published. The activity receives the
				// live set itself, so later edits here are visible through the same reference.
				mCallbacks.onCategoriesChanged(lPoiTypes);
				getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				mCallbacks.onCloseMenuDrawer();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				SharedPreferences settings = MapaPreferences.getMapaPreferences(getActivity());
				// Reloads the box states on every open, so changes made to the profile in the
				// meantime show up.
				refresValues(settings);

				if (!mUserLearnedDrawer) {
					// The user manually opened the drawer; store this flag to prevent auto-showing
					// the navigation drawer automatically in the future.
					mUserLearnedDrawer = true;
					saveDrawerLearned();
				}
				getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				mCallbacks.onOpenMenuDrawer();
			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
		// per the navigation drawer design guidelines.
		if (!mUserLearnedDrawer) {
			// The first-run open also saves the flag, so the automatic open happens only once. The
			// in-memory flag stays false until the next open or close through this fragment.
			mDrawerLayout.openDrawer(mFragmentContainerView);
			saveDrawerLearned();
		}

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				// Updates the toggle icon to match the drawer's restored open or closed state.
				mDrawerToggle.syncState();
			}
		});

		// Registers the toggle as the drawer listener; its onDrawerClosed publishes the selection.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	public void openMenuDrawer() {
		if (!mUserLearnedDrawer) {
			// The drawer has been opened; store this flag to prevent auto-showing
			// the navigation drawer automatically in the future.
			mUserLearnedDrawer = true;
			saveDrawerLearned();
		}
		// Opens the left drawer. It throws if setUp has not yet set mDrawerLayout.
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	public void closeMenuDrawer() {
		// Closing the drawer also counts as having learned it.
		if (!mUserLearnedDrawer) {
			mUserLearnedDrawer = true;
			saveDrawerLearned();
		}
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private ActionBar getActionBar() {
		return getActivity().getActionBar();
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when the POI categories change
		 *
		 * @param poiTypesIds the selected POI types
		 */
		void onCategoriesChanged(Set<Integer> poiTypesIds);

		/**
		 * Called when the Drawer is opened
		 */
		void onOpenMenuDrawer();

		/**
		 * Called when the Drawer is closed
		 */
		void onCloseMenuDrawer();

		/**
		 * Called when the map view is changed between map and satellite
		 *
		 * @param mapView the selected view
		 */
		public void onMapViewChange(int mapView);
	}

	public String getDateRestricciones() {
		String result = null;
		// Returns null until a temporary-restrictions dialog has been created. After that it
		// returns the date held by the latest dialog, whichever button was used.
		if (dialog != null) {
			result = dialog.getDate();
		}
		return result;
	}

	public String getHourInitRestricciones() {
		String result = null;
		// Same rule as getDateRestricciones, for the start hour.
		if (dialog != null) {
			result = dialog.getHourInit();
		}
		return result;
	}

	public String getHourEndRestricciones() {
		String result = null;
		// Same rule as getDateRestricciones, for the end hour.
		if (dialog != null) {
			result = dialog.getHourEnd();
		}
		return result;
	}

	/**
	 * Stores the flag on the shared preferences
	 */
	private void saveDrawerLearned() {
		// apply writes the preference asynchronously. The flag is only ever set to true, never
		// reset.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
	}
}
