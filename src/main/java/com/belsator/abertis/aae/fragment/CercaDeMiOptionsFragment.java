/*
 * Shows the grid of place categories and reports the user's pick to the host activity, which must
 * implement OnFragmentInteractionListener. Views are looked up and click handlers are wired in
 * onActivityCreated, after onCreateView has inflated the layout, because getView() returns null
 * before that. Each of the twelve rows sends a fixed category code and a readable label through
 * OnCercaDeMiFind. On attach, and again on every start, it asks the host to hide the category
 * pictogram, since no category is chosen on this screen.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;

import java.util.ArrayList;
import java.util.List;

public class CercaDeMiOptionsFragment extends Fragment {

	/**
	 * Set in onAttach and cleared in onDetach. The click handlers call it directly, so taps are
	 * expected only while the fragment is attached.
	 */
	private OnFragmentInteractionListener mListener;


	public CercaDeMiOptionsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initObjects();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only on first attach, so the pictogram is hidden whenever this
		// screen becomes visible.
		hidePoiIcon();
	}

	private void hidePoiIcon() {

		if(mListener != null) {
			mListener.hideCatPicto();
		}
	}

	private LinearLayout vAreasServicio;
	private LinearLayout vGasolineras;
	private LinearLayout vTalleresMecanicos;
	private LinearLayout vTruckParck;
	private LinearLayout vPIT;
	private LinearLayout vRestaurantes;
	private LinearLayout vHoteles;
	private LinearLayout vPlayas;
	private LinearLayout vEsqui;
	private LinearLayout vOficinas;
	private LinearLayout vAlquiler;
	private LinearLayout vParques;

	/**
	 * Inicializa los elementos graficos y le asigna los eventos click para seleccionar las opciones de filtro
	 */
	private void initObjects () {

		vAreasServicio = (LinearLayout) getView().findViewById(R.id.cercaDeMi_areasServicio);
		vGasolineras = (LinearLayout) getView().findViewById(R.id.cercaDeMi_gasolineras);
		vTalleresMecanicos = (LinearLayout) getView().findViewById(R.id.cercaDeMi_talleresMecanicos);
		vTruckParck = (LinearLayout) getView().findViewById(R.id.cercaDeMi_truckPark);

		vPIT = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_pit);
		vRestaurantes = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_restaurantes);
		vHoteles = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_hoteles);
		vPlayas = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_playas);
		vEsqui = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_esqui);
		vOficinas = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_oficinas);
		vAlquiler = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_alquiler);
		vParques = (LinearLayout) getView().findViewById(R.id.cercaDeMiTurismo_parques);


		// The first argument is the category code forwarded to the host and the second is a
		// lowercase label; both are passed through unchanged.
		vAreasServicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("9CUASE","areas servicio");
			}
		});
		vGasolineras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("D00GAS","gasolineras");
			}
		});
		vTalleresMecanicos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("C028","talleres mecanicos");
			}
		});
		vTruckParck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("9CUTRP","truck park");
			}
		});
		vPIT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("C037","pit");
			}
		});
		vRestaurantes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("C014","restaurantes");
			}
		});
		vHoteles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("C013","hoteles");
			}
		});
		vPlayas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("C022","playas");
			}
		});
		vEsqui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("9CUESQ","esqui");
			}
		});
		vOficinas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("C029","oficinas");
			}
		});
		vAlquiler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("9CULLO","alquiler");
			}
		});
		vParques.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnCercaDeMiFind("C045","parques");
			}
		});


	}




	private String getOptionsList () {
		List<String> optionList = new ArrayList<>();

		return TextUtils.join(",", optionList);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_cerca_de_mi_options, container, false);
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast enforces the host contract: an activity that does not implement the
			// interface fails at attach time with a message naming it.
			mListener = (OnFragmentInteractionListener) activity;
			hidePoiIcon();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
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
	 * The host activity receives category picks and pictogram-hide requests through this
	 * interface.
	 */
	public interface OnFragmentInteractionListener {
		void OnCercaDeMiFind(String id, String description);
		void hideCatPicto();
	}

}
