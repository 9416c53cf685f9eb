/*
 * Container fragment that swaps one child screen in and out of the cercaDeMi_fragment area: the
 * options list by default, and a result list after a search. The options fragment is created once
 * in onCreate and reused each time it is shown. A new result fragment is built for each search
 * from a LatLng and a category. resultActive records which child was last put in place, so the
 * host can ask whether the result list is showing.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.belsator.abertis.aae.R;

public class CercaDeMiFragment extends Fragment {
	
	private static String TAG = "CercaDeMiFragment";
	private CercaDeMiOptionsFragment cercaDeMiOptionsFragment;
	private CercaDeMiResultFragment cercaDeMiResultFragment;
	/**
	 * Set true only by onCercaDeMiFind; cleared by onCercaDeMiReset and whenever the view state is
	 * restored.
	 */
	private boolean resultActive = false;


	public CercaDeMiFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		cercaDeMiOptionsFragment = new CercaDeMiOptionsFragment();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_cerca_de_mi, container, false);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		// Each restore puts the options screen back and discards any earlier result, so the flag
		// is reset to match.
		resultActive = false;
		initFragment();
		try {
			// Errors while hiding the map buttons are only logged, so the options screen still
			// appears.
			MapaFragment.hideMapButtons(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inicializa el fragment options
	 */
	private void initFragment () {
		
		try {

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.cercaDeMi_fragment, cercaDeMiOptionsFragment);
			transaction.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * True from onCercaDeMiFind until the options screen is shown again.
	 */
	public boolean getResultActive () {
		return resultActive;
	}
	
	/**
	 * Drops the result fragment and shows the same options fragment instance created in onCreate.
	 */
	public void onCercaDeMiReset () {
		
		cercaDeMiResultFragment = null;
		resultActive = false;
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.cercaDeMi_fragment, cercaDeMiOptionsFragment);
		transaction.commit();
	
		
	}


	public void onCercaDeMiFind(LatLng position, String category) {
		
		// The center is sent as "latitude,longitude" text; for example, LatLng(40.4, -3.7) becomes
		// "40.4,-3.7".
		cercaDeMiResultFragment = CercaDeMiResultFragment.newInstance(position.latitude + "," + position.longitude, category);
		
		resultActive = true;
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.cercaDeMi_fragment, cercaDeMiResultFragment);
		transaction.commit();
		
	}

}
